/*
 * Picasso target for a picture message that hands each loaded bitmap to a SavePictureTask, which
 * saves and opens it; failure and prepare callbacks do nothing.
 */
package com.landavex.heehaw.views.PushChat;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class PictureTarget implements Target {

    final PictureMessageItemView itemView;

    PictureTarget(PictureMessageItemView itemView){
        this.itemView = itemView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Picasso delivers this callback on the main thread, so the disk write runs on its own new
        // thread.
        Thread saveImageTask = new Thread(new SavePictureTask(this, bitmap));
        saveImageTask.start();
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {}

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {}

}
