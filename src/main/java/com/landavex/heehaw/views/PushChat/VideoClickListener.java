package com.landavex.heehaw.views.PushChat;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class VideoClickListener implements View.OnClickListener{

    final VideoMessageItemView itemView;

    VideoClickListener(VideoMessageItemView itemView){
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        // Does nothing until a message with a video URL is bound.
        if(itemView.message != null && itemView.message.getVideoUrl() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(itemView.message.getVideoUrl()), "video/*");
            itemView.getContext().startActivity(intent);
        }
    }

}
