// Stand-in for the obfuscated DragSortListView: a ListView whose rows, while dragging is enabled
// (b(true)), can be held (long press) and dragged; the held row follows the finger, and on
// release the drop listener set by a(l) is told the row's adapter position and the one where it
// was dropped. It does not reorder the adapter itself: the listener does.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

    private final StartDragRunnable startDrag = new StartDragRunnable(this);
    private l dropListener;
    private boolean dragEnabled;
    private boolean dragging;
    private int fromPosition = INVALID_POSITION;
    private float downY;
    private View draggedView;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the drop listener. */
    public void a(l listener) {
        dropListener = listener;
    }

    /** Enables or disables dragging. */
    public void b(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled) {
            endDrag();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (dragEnabled) {
            trackTouch(event);
        }
        return dragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragEnabled) {
            trackTouch(event);
        }
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            drop(event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            endDrag();
        }
        return true;
    }

    private void trackTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                endDrag();
                downY = event.getY();
                fromPosition = pointToPosition((int) event.getX(), (int) downY);
                if (fromPosition != INVALID_POSITION) {
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The held row itself is shifted by translation and the other rows stay put,
                    // whereas the library's DragSortListView draws a floating copy of the row and
                    // moves the other rows aside to open a gap.
                    draggedView.setTranslationY(event.getY() - downY);
                } else if (Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(startDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                break;
        }
    }

    void startDrag() {
        draggedView = getChildAt(fromPosition - getFirstVisiblePosition());
        dragging = draggedView != null;
        if (dragging && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void drop(float y) {
        int from = fromPosition;
        endDrag();
        int to = pointToPosition(getWidth() / 2, (int) y);
        if (to == INVALID_POSITION) {
            to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        to = Math.max(first, Math.min(last, to));
        if (dropListener != null && from >= first && from <= last) {
            dropListener.a(from - first, to - first);
        }
    }

    private void endDrag() {
        removeCallbacks(startDrag);
        if (draggedView != null) {
            draggedView.setTranslationY(0);
        }
        draggedView = null;
        dragging = false;
    }

    private static class StartDragRunnable implements Runnable {
        private final DragSortListView list;

        StartDragRunnable(DragSortListView list) {
            this.list = list;
        }

        @Override
        public void run() {
            list.startDrag();
        }
    }
}
