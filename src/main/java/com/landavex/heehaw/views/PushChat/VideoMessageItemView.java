/*
 * Chat bubble for a video message: it shows the video thumbnail and the formatted send time, and
 * it aligns and colors itself by message direction. The constructor inflates the layout, looks up
 * the child views and puts a VideoClickListener on the whole view. setMessage then stores the
 * message, binds its data and applies the style.
 */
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
import com.pelvonia.sdk.ChatMessage;
import com.pelvonia.sdk.VideoChatMessage;
import com.squareup.picasso.Picasso;

public class VideoMessageItemView extends RelativeLayout {

    private ImageView thumbnail;
    private ImageView bubbleImage;
    private TextView timeText;
    private RelativeLayout container;
    /**
     * Package-visible so VideoClickListener can read it at click time; a view reused for another
     * message plays the new one.
     */
    VideoChatMessage message;

    public VideoMessageItemView(Context context) {
        this(context, null);
    }

    public VideoMessageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoMessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        setupListeners();
    }

    public void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_video_chat, this, true);
        thumbnail = (ImageView) findViewById(R.id.view_item_video_chat_image);
        timeText = (TextView) findViewById(R.id.view_item_video_chat_time);
        container = (RelativeLayout) findViewById(R.id.view_item_video_chat_container);
        bubbleImage = (ImageView) findViewById(R.id.view_item_video_chat_iv);

    }

    private void applyStyle(){
        // Only OUTGOING gets right alignment, white time text and the orange bubble; any other
        // direction gets the left-aligned white-bubble style.
        if(message.getDirection().equals(ChatMessage.Direction.OUTGOING)) {
            setGravity(Gravity.RIGHT);
            timeText.setTextColor(getResources().getColor(R.color.white));
            bubbleImage.setImageResource(R.drawable.s10_orange_chat);
        }else{
            setGravity(Gravity.LEFT);
            timeText.setTextColor(getResources().getColor(R.color.black_overlay));
            bubbleImage.setImageResource(R.drawable.s10_white_chat);
        }

    }

    public void setupListeners() {
        setOnClickListener(new VideoClickListener(this));
    }

    public void bindData(){
        // Picasso shows the video drawable until the thumbnail arrives, loading it asynchronously
        // into the thumbnail view.
        Picasso.with(getContext()).load(message.getVideoThumbnail()).placeholder(R.drawable.video).into(thumbnail);
        timeText.setText(AppUtils.formatDate(getContext(),message.getDate().getTime()));
    }

    /**
     * message must be non-null, since both bindData and applyStyle dereference it.
     */
    public void setMessage(VideoChatMessage message){
        this.message = message;
        bindData();
        applyStyle();
    }

}
