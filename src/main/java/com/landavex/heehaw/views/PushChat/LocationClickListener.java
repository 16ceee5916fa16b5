/*
 * Opens a tapped location message in a map by converting the message's latitude and longitude to
 * strings and passing them to the item view's openMap.
 */
package com.landavex.heehaw.views.PushChat;

import android.view.View;

class LocationClickListener implements View.OnClickListener{

    final LocationMessageItemView itemView;

    LocationClickListener(LocationMessageItemView itemView){
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        itemView.openMap(String.valueOf(itemView.locationMessage.getLatitude()), String.valueOf(itemView.locationMessage.getLongitude()), itemView.getContext());
    }

}
