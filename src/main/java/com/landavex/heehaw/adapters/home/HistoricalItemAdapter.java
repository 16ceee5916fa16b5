/*
 * Renders history entries as rows that fade in. Each entry's type string, upper-cased in the
 * English locale, is parsed to a CallType that picks the preview text and icon. The entry's name,
 * formatted date and pending count fill the rest of the row. Entries without a type get icon 0 and
 * an empty message.
 */
package com.landavex.heehaw.adapters.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;

import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.model.Home.HistoricalItem;
import com.landavex.heehaw.views.home.CallType;
import com.landavex.heehaw.views.home.HistoricaltemView;
import com.landavex.hmp.release.R;

import java.util.ArrayList;
import java.util.Locale;

public class HistoricalItemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HistoricalItem> items;

    public HistoricalItemAdapter(Context context, ArrayList<HistoricalItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoricaltemView view;

        if(convertView == null){
            view = new HistoricaltemView(context);
        }
        else{
            // A recycled view is cast to HistoricaltemView, the only kind this adapter creates.
            view = (HistoricaltemView) convertView;
        }

        HistoricalItem item = items.get(position);
        String message       = "";
        // Defaults for a type that matches no branch; CALL_NO_ANSWER keeps this missed-call icon
        // because its case sets only the message.
        int previewMessage   = R.drawable.s03_missing_call ;

        if(items.get(position).getType() != null)
        {
            // valueOf throws IllegalArgumentException if the upper-cased text names no CallType
            // constant; the English locale keeps case mapping independent of the device language.
            CallType callType = CallType.valueOf(items.get(position).getType().toUpperCase(Locale.ENGLISH));

            switch (callType){
                case SMS:
                    message        = items.get(position).getContentMessage();
                    previewMessage = R.drawable.s03_message_small;
                    break;
                case CALL_NO_ANSWER:
                    message        = context.getResources().getString(R.string.strings_calls_missed);
                    break;
                case VOICE_MAIL:
                    message        = context.getResources().getString(R.string.strings_calls_voicemail);
                    previewMessage = R.drawable.s03_voicemail;
                    break;
                case CALL_COMPLETED:
                    message        = context.getResources().getString(R.string.strings_calls_completed_literal);
                    previewMessage = R.drawable.s03_call_small_grey;
                    break;
                default: break;
            }

        }
        else{
            // No type means no preview icon at all.
            previewMessage = 0;
        }
        // getDate must be non-null here because its time is read for formatting.
        view.setData(item.getName(), AppUtils.formatDate(context, item.getDate().getTime()), String.valueOf(item.getPending()), message, previewMessage);

        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(200);
        // Each bind, including a rebind of a recycled row, replays a 200 ms fade from fully
        // transparent.
        view.startAnimation(alphaAnimation);

        return view;
    }
}
