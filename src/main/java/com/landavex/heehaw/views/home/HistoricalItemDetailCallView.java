/*
 * Renders one call-history detail row with an icon, a type label and a time. setDetail stores the
 * HistoricalItemDetail and calls updateView, which maps the detail's type string to a CallType. It
 * then picks the icon and label, attaches a voicemail click handler only for voicemail entries,
 * and formats the date through AppUtils. The view is meant to be refilled, so each update starts
 * by clearing any earlier click handler.
 */
package com.landavex.heehaw.views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.model.Home.HistoricalItemDetail;
import com.landavex.hmp.release.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class HistoricalItemDetailCallView extends LinearLayout
{
    private ImageView iconView;
    private TextView typeView;
    private TextView timeView;

    private HistoricalItemDetail detail;

    public HistoricalItemDetailCallView(Context context)
    {
        this(context, null);
    }

    public HistoricalItemDetailCallView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HistoricalItemDetailCallView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
        setupListeners();
    }


    public void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.view_historical_item_detail_call, this, true);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        iconView = (ImageView) findViewById(R.id.view_historical_item_detail_call_iv);
        typeView = (TextView) findViewById(R.id.view_historical_item_detail_call_tv_type);
        timeView = (TextView) findViewById(R.id.view_historical_item_detail_call_tv_hour);
    }

    public void setupListeners()
    {
    }

    /**
     * Requires setDetail to have supplied a detail first. A type string that matches no CallType
     * name makes valueOf throw IllegalArgumentException.
     */
    public void updateView()
    {
        // Default icon, kept for every type the switch does not handle. Those types also leave the
        // type label's text unchanged.
        int iconRes = R.drawable.s08_miss_call;
        CallType callType = CallType.valueOf(detail.getType().toUpperCase(Locale.ENGLISH));


        // Drops any voicemail listener from a previously shown detail, so a reused row does not
        // play an old voicemail.
        setOnClickListener(null);

        switch (callType)
        {
            case CALL_COMPLETED:
                // For example, a duration of 125 gives sec 5 and mins 2, both padded to two digits
                // as "02" and "05".
                int sec = detail.getDuration() % 60;
                int mins = detail.getDuration() / 60;
                NumberFormat formatter = new DecimalFormat("00");

                String secFormat = formatter.format(mins);
                String minFormat = formatter.format(sec);

                // The string resource receives the padded minutes as its first argument and the
                // padded seconds as its second.
                typeView.setText(getResources().getString(R.string.strings_calls_completed, secFormat, minFormat));
                break;

            case CALL_NO_ANSWER:
                typeView.setText(getResources().getString(R.string.strings_calls_missed));
                iconRes = R.drawable.s08_miss_call2;
                break;

            case VOICE_MAIL:
                typeView.setText(getResources().getString(R.string.strings_calls_voicemail));
                iconRes = R.drawable.s03_voicemail;
                // Passes this view so the listener can take its Context, and passes the URL
                // captured now, not read at click time.
                setOnClickListener(new VoicemailClickListener(this, detail.getVoiceMailUrl()));

                break;
        }

        iconView.setImageResource(iconRes);

        String timeString = AppUtils.formatDate(getContext(), detail.getDate().getTime());

        timeView.setText(timeString);
    }

    /**
     * Stores the detail and redraws at once, so it is the only call a caller needs.
     */
    public void setDetail(HistoricalItemDetail detail)
    {
        this.detail = detail;
        updateView();
    }
}
