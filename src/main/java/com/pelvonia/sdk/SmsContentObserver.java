package com.pelvonia.sdk;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * Watches the SMS store and hands the newest received SMS to the listener on every change.
 */
class SmsContentObserver extends ContentObserver {

    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

    private Context ctx;
    private OnSMSUpdateDatabase listener;

    SmsContentObserver(Context ctx, Handler handler, OnSMSUpdateDatabase listener) {
        super(handler);
        this.ctx = ctx;
        this.listener = listener;
    }

    Uri getSMSURI() {
        return SMS_URI;
    }

    @Override
    public void onChange(boolean selfChange) {
        Cursor cursor;
        try {
            cursor = ctx.getContentResolver().query(INBOX_URI, new String[]{"address", "body"}, null, null, "date DESC");
        } catch (SecurityException e) {
            // The app does not hold READ_SMS, so the SMS store may refuse the query.
            return;
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                listener.onReceiveSmS(new Sms(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
    }

    interface OnSMSUpdateDatabase {
        void onReceiveSmS(Sms sms);
    }
}
