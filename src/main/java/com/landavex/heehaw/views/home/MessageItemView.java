/*
 * Draws one chat message bubble with its text and formatted time, styled by direction. setData
 * stores the text, date and direction, then fills the text views with updateView. applyStyle then
 * sets alignment, text colours and the bubble image, with outgoing messages on the right in white
 * text and incoming ones on the left in dark text.
 */
package com.landavex.heehaw.views.home;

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

public class MessageItemView extends RelativeLayout
{
    private String text;
    private Date date;
    /**
     * Boxed Boolean, but it is only read in applyStyle after setData has assigned it from a
     * primitive, so it is not null there.
     */
    private Boolean incoming;

    private TextView messageView;
    private TextView timeView;

    private RelativeLayout containerView;

    private ImageView iconView;


    public MessageItemView(Context context)
    {
        this(context, null);
    }

    public MessageItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
        setupListeners();
    }


    public void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.view_message_item, this, true);

        messageView = (TextView) findViewById(R.id.view_item_video_chat_image);
        timeView = (TextView) findViewById(R.id.view_item_video_chat_time);
        containerView = (RelativeLayout) findViewById(R.id.view_item_video_chat_container);

        iconView = (ImageView) findViewById(R.id.view_item_video_chat_iv);
    }

    /**
     * Every branch sets gravity, both colours and the icon, so a reused view carries no style from
     * its previous message.
     */
    private void applyStyle()
    {
        if (!incoming)
        {
            setGravity(Gravity.RIGHT);
            messageView.setTextColor(getResources().getColor(R.color.white));
            timeView.setTextColor(getResources().getColor(R.color.white));

            iconView.setImageResource(R.drawable.s10_orange_chat);
        }
        else
        {
            setGravity(Gravity.LEFT);
            messageView.setTextColor(getResources().getColor(R.color.black_overlay));
            timeView.setTextColor(getResources().getColor(R.color.black_overlay));

            iconView.setImageResource(R.drawable.s10_white_chat);
        }
    }

    public void setupListeners()
    {
    }

    /**
     * A null date makes getTime throw NullPointerException.
     */
    public void updateView()
    {
        messageView.setText(text);

        String timeString = AppUtils.formatDate(getContext(), date.getTime());
        timeView.setText(timeString);
    }

    /**
     * All three fields are assigned before either update step runs, because both steps read them.
     */
    public void setData(String text, Date date, boolean incoming)
    {
        this.text = text;
        this.incoming = incoming;
        this.date = date;

        updateView();
        applyStyle();
    }
}
