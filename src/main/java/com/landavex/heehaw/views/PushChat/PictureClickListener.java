/*
 * Handles a tap on a picture message by choosing between two item-view actions.
 */
package com.landavex.heehaw.views.PushChat;

import android.text.TextUtils;
import android.view.View;

class PictureClickListener implements View.OnClickListener{

    final PictureMessageItemView itemView;

    PictureClickListener(PictureMessageItemView itemView){
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        // With no local path, the image is fetched from its URL under the message id; once a local
        // path is set, the saved file is opened.
        if(TextUtils.isEmpty(itemView.pictureMessage.getLocalPath())) {
            itemView.loadImage(itemView.pictureMessage.getId(), itemView.pictureMessage.getPictureUrl());
        }else{
            itemView.openImage(itemView.pictureMessage.getLocalPath());
        }
    }

}
