/*
 * Forwards content change notifications to an OnChangeDatabase listener, passing the changed Uri
 * when the platform provides one.
 */
package com.pelvonia.sdk;

import android.annotation.TargetApi;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class ChatContentObserver extends ContentObserver {

    private ChatContentObserver.OnChangeDatabase listener;

    public ChatContentObserver(Handler handler, OnChangeDatabase listener) {
        super(handler);
        this.listener = listener;
    }

    @TargetApi(16)
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        this.listener.onChange(uri);
    }

    @Override
    public void onChange(boolean selfChange) {
        // The listener receives a null Uri on this path, and it must itself be non-null.
        this.onChange(selfChange, null);
    }

    interface OnChangeDatabase {
        public void onChange(Uri uri);
    }
}
