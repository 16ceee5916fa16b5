/*
 * Logging helper that writes only error messages to Logcat under one tag. Each message is wrapped
 * in a banner and long output is split into chunks. The verbose, debug, info and warning methods
 * do nothing.
 */
package com.pelvonia.sdk;

class Log {
    private static final String TAG = "PelvoNia";
    private static final boolean MODE_DEBUG;
    /**
     * Maximum number of characters sent in a single Logcat call.
     */
    private static final int MAX_LOG_SIZE = 4000;
    /**
     * Banner text added both before and after every error message, so its length counts toward the
     * total that decides whether chunking happens.
     */
    private static String pushLogoAsci =
            ".\n" +
                    ". \n" +
                    "------------------------------------------------------------\n" +
                    "|        ___  __  ________ ________        __               |\n" +
                    "|       / _ \\/ / / / __/ // /_  __/__ ____/ /  Tm           |\n" +
                    "|      / ___/ /_/ /\\ \\/ _  / / / / -_) __/ _ \\              |\n" +
                    "|     /_/   \\____/___/_//_/ /_/  \\__/\\__/_//_/              |\n" +
                    "|                                                           |\n" +
                    "|                                                           |\n" +
                    "|    Developer guide: https://developers.sdk.example        |\n" +
                    "|                                                           |\n" +
                    "-------------------------------------------------------------\n";

    public static void v(String msg) {
    }

    public static void d(String msg) {
    }

    public static void i(String msg) {
    }

    public static void e(String msg) {
        StringBuilder builder = new StringBuilder();
        builder.append(pushLogoAsci).append(msg).append(pushLogoAsci);
        msg = builder.toString();
        // Logcat truncates long entries, so the message is split into chunks
        if (msg.length() > MAX_LOG_SIZE) {
            // For example, a 9000-character wrapped message is logged as pieces starting at 0,
            // 4000 and 8000. The last piece holds the remaining 1000 characters.
            for (int i = 0; i < msg.length(); i += MAX_LOG_SIZE) {
                if (i + MAX_LOG_SIZE < msg.length())
                    android.util.Log.e(TAG, msg.substring(i, i + MAX_LOG_SIZE));
                else
                    android.util.Log.e(TAG, msg.substring(i, msg.length()));
            }
        } else {
            android.util.Log.e(TAG, msg);
        }
    }

    public static void w(String msg) {
    }

    static {
        //Always change this to false for releasing
        MODE_DEBUG = false;
    }

    /**
     * The private constructor keeps this a static-only helper.
     */
    private Log() {
    }
}
