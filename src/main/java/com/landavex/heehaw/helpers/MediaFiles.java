package com.landavex.heehaw.helpers;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files the camera writes into. Photos go to the shared Pictures directory, so they survive the
 * app and the gallery can show them.
 */
public final class MediaFiles {

    /**
     * Creates an empty, uniquely named JPEG file for the camera to fill.
     */
    public static File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The directory may not exist yet; if it still cannot be made, createTempFile throws.
        storageDir.mkdirs();
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }
}
