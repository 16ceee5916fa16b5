/*
 * Renders the entries of one history thread, choosing a call row or a message bubble for each
 * entry from its type string. A fresh view is created whenever the recycled one is of the other
 * kind. An SMS counts as outgoing when its sender differs from the selected phone number in the
 * shared data store.
 */
package com.landavex.heehaw.adapters.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.model.Home.HistoricalItemDetail;
import com.landavex.heehaw.views.home.CallType;
import com.landavex.heehaw.views.home.HistoricalItemDetailCallView;
import com.landavex.heehaw.views.home.MessageItemView;

import java.util.ArrayList;
import java.util.Locale;

public class HistoricalItemDetailAdapter extends BaseAdapter {

    private ArrayList<HistoricalItemDetail> items;
    private Context context;

    public HistoricalItemDetailAdapter(Context context, ArrayList<HistoricalItemDetail> items){
        this.context = context;
        this.items   = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(items.get(position).getType() == null){
            // A missing type is written back into the item as CALL_NO_ANSWER, so the model itself
            // changes during rendering.
            items.get(position).setType("CALL_NO_ANSWER");
        }

        // The type is upper-cased in the English locale before valueOf; text that names no
        // constant throws IllegalArgumentException.
        CallType callType = CallType.valueOf(items.get(position).getType().toUpperCase(Locale.ENGLISH));
        View view         = null;

        switch (callType){

            case CALL_CANCELED:
            case CALL_BUSY:
            case CALL_COMPLETED:
            case CALL_FAILED:
            case CALL_NO_ANSWER:
            case VOICE_MAIL:
                // The adapter reports a single view type, so a recycled view may be either kind
                // and is replaced when it is a message view.
                if(convertView == null || convertView instanceof MessageItemView){
                    view = new HistoricalItemDetailCallView(context);
                }
                else{
                    view = convertView;
                }
                ((HistoricalItemDetailCallView) view).setDetail(items.get(position));
                break;
            case SMS:
                if(convertView == null || convertView instanceof HistoricalItemDetailCallView){
                    view = new MessageItemView(context);
                }
                else{
                    view = convertView;
                }
                // getFrom must be non-null; for example, a sender equal to the selected number
                // makes the message incoming.
                boolean outgoing = !(items.get(position).getFrom().equals(HeeHaw.getDataStore().getSelectedPhoneNumber(context).getPhoneNumber()));
                ((MessageItemView) view).setData(items.get(position).getContentMessage(), items.get(position).getDate(), outgoing);
                break;
            default:
                // Any other type hands back the recycled view unchanged, without binding.
                view = convertView;
                break;
        }


        return view;
    }
}
