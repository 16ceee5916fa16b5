/*
 * Renders one history list entry with a name, a time, a detail line, a type icon and an optional
 * notification badge. setData stores all five values and then calls updateView, which copies them
 * into the child views. The badge is shown only when the notification string's numeric value is
 * non-zero. hideTypeIcon removes the icon from layout independently of the data.
 */
package com.landavex.heehaw.views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.hmp.release.R;

import java.math.BigDecimal;

public class HistoricaltemView extends RelativeLayout
{
    private TextView nameView;
    private TextView timeView;
    private TextView notificationsView;

    private TextView detailView;

    private ImageView typeIconView;

    private String name;
    private String time;
    private String notifications;

    private String detail;

    private int typeIconRes;


    public HistoricaltemView(Context context)
    {
        this(context, null);
    }

    public HistoricaltemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HistoricaltemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
        setupListeners();
    }


    public void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.view_historical_item, this, true);

        // Uses one dimension for all four sides of the padding.
        int px = getResources().getDimensionPixelSize(R.dimen.margin_max);
        setPadding(px, px, px, px);
        setBackgroundColor(getResources().getColor(R.color.white));

        nameView = (TextView) findViewById(R.id.view_historical_item_tv_name);
        detailView = (TextView) findViewById(R.id.view_historical_item_tv_detail);
        timeView = (TextView) findViewById(R.id.view_historical_item_tv_time);
        notificationsView = (TextView) findViewById(R.id.view_historical_item_tv_notifications);

        typeIconView = (ImageView) findViewById(R.id.view_historical_item_iv_type);
    }

    public void setupListeners()
    {
    }

    /**
     * Must run after setData. A null notification string makes the BigDecimal constructor throw
     * NullPointerException, and a non-numeric one makes it throw NumberFormatException.
     */
    public void updateView()
    {
        nameView.setText(name);
        timeView.setText(time);

        BigDecimal value = new BigDecimal(notifications);

        // compareTo ignores scale, so "0", "0.0" and "0.00" all hide the badge, while "3" shows
        // "3" as given.
        if (value.compareTo(BigDecimal.ZERO) == 0)
        {
            // INVISIBLE keeps the badge's space in the layout, so the other texts do not shift
            // between rows with and without a count.
            notificationsView.setVisibility(INVISIBLE);
        }
        else
        {
            notificationsView.setVisibility(VISIBLE);
            notificationsView.setText(notifications);
        }

        detailView.setText(detail);

        typeIconView.setImageResource(typeIconRes);
    }

    /**
     * The string passed as notifs must parse as a decimal number. updateView runs immediately, so
     * all values must be set together.
     */
    public void setData(String name, String time, String notifs, String detail, int iconRes)
    {
        this.name = name;
        this.time = time;
        this.notifications = notifs;
        this.detail = detail;
        this.typeIconRes = iconRes;

        updateView();
    }

    public void hideTypeIcon()
    {
        // GONE removes the icon's space as well. Nothing here makes it visible again, since
        // updateView only sets the image.
        typeIconView.setVisibility(GONE);
    }
}
