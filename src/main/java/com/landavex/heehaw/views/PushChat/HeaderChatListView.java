/*
 * Header row for a chat list: a text view and a progress indicator inside a clickable container.
 * The RefreshListener passed in is stored, and a HeaderChatClickListener given this view is
 * attached to the container.
 */
package com.landavex.heehaw.views.PushChat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.landavex.hmp.release.R;

public class HeaderChatListView extends LinearLayout {
    private Context context;
    View textView;
    View progressView;
    RefreshListener listener;
    private View containerView;

    public HeaderChatListView(Context context, RefreshListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews();
        bindClickListener();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_chat_header, this, true);
        textView = findViewById(R.id.view_chat_header_text);
        progressView = findViewById(R.id.view_chat_header_progress);
        containerView = findViewById(R.id.view_chat_header_container);
    }

    private void bindClickListener() {
        containerView.setOnClickListener(new HeaderChatClickListener(this));

    }

    /**
     * hide and show change only the container, using GONE so a hidden header takes no space in the
     * list.
     */
    public void hide(){
        containerView.setVisibility(GONE);
    }

    public void show(){
        containerView.setVisibility(VISIBLE);
    }

    /**
     * Swaps the progress indicator for the text; no method here switches back.
     */
    public void showText(){
        progressView.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
    }
}
