package com.landavex.heehaw.views.PushChat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.hmp.release.R;

import java.util.Date;

/**
 * Chat bubble for a plain text message. The constructors inflate view_message_item and look up the
 * child views. setMessage stores the text, time and direction, fills in the text and formatted
 * time, then sets alignment, text colors and bubble drawable from the direction. Both
 * refreshContent and updateStyle read fields that start null, so they need setMessage to have run
 * first.
 */
public class TextMessageItemView extends RelativeLayout {

    private TextView messageText, timeText;
    private RelativeLayout container;
    private ImageView bubbleImage;

    /**
     * Boxed flag that stays null until setMessage sets it; updateStyle unboxes it, so it must only
     * run after that.
     */
    private Boolean incoming;

    private Date time;
    private String text;

    public TextMessageItemView(Context context) {
        this(context, null);
    }

    public TextMessageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextMessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        setupListeners();
    }

    public void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_message_item, this, true);
        messageText = (TextView) findViewById(R.id.view_item_video_chat_image);
        timeText = (TextView) findViewById(R.id.view_item_video_chat_time);
        container = (RelativeLayout) findViewById(R.id.view_item_video_chat_container);
        bubbleImage = (ImageView) findViewById(R.id.view_item_video_chat_iv);
    }

    private void updateStyle(){
        // Outgoing messages get right gravity, white text and the orange bubble; incoming ones get
        // left gravity, dark text and the white bubble.
        if(!incoming) {
            setGravity(Gravity.RIGHT);
            messageText.setTextColor(getResources().getColor(R.color.white));
            timeText.setTextColor(getResources().getColor(R.color.white));
            bubbleImage.setImageResource(R.drawable.s10_orange_chat);
        }else{
            setGravity(Gravity.LEFT);
            messageText.setTextColor(getResources().getColor(R.color.black_overlay));
            timeText.setTextColor(getResources().getColor(R.color.black_overlay));
            bubbleImage.setImageResource(R.drawable.s10_white_chat);
        }
    }

    /**
     * Attaches no listeners; the constructor still calls it.
     */
    public void setupListeners() {

    }

    public void refreshContent(){
        messageText.setText(text);
        // time must be non-null; its millisecond value is turned into display text by
        // AppUtils.formatDate.
        timeText.setText(AppUtils.formatDate(getContext(),time.getTime()));
    }

    public void setMessage(String text, Date time, boolean incoming) {
        this.text = text;
        this.incoming = incoming;
        this.time = time;
        refreshContent();
        updateStyle();
    }
}
