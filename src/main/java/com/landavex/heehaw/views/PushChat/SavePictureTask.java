/*
 * Runs on a background thread and writes a loaded picture as a JPEG into a folder named after the
 * app under the public Pictures directory. It then asks the item view to open the written file.
 */
package com.landavex.heehaw.views.PushChat;

import android.graphics.Bitmap;
import android.os.Environment;

import com.landavex.hmp.release.R;

import java.io.File;
import java.io.FileOutputStream;

class SavePictureTask implements Runnable {

    final PictureTarget target;
    final Bitmap bitmap;

    SavePictureTask(PictureTarget target, Bitmap bitmap){
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        File sdCardUri = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + target.itemView.getContext().getString(R.string.app_name));
        if (!sdCardUri.exists()) {
            // mkdir creates only this last folder level, and its result is not checked.
            sdCardUri.mkdir();
        }
        // The name comes from the item view's pendingFileName plus .jpg, so a second picture with
        // the same name overwrites the first.
        File imageFile = new File(sdCardUri.getAbsolutePath() + File.separator + target.itemView.pendingFileName + ".jpg");
        try {
            imageFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                // Quality 75 on the 0 to 100 JPEG scale; the finally block closes the stream even
                // if compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            } finally {
                fos.close();
            }
            target.itemView.openImage(imageFile.getAbsolutePath());
        } catch (Exception ex) {
            // Any failure while creating or writing the file is only printed, and the image is
            // then not opened.
            ex.printStackTrace();
        }
    }

}
