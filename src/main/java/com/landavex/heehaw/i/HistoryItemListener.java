/*
 * Receives each history item that NotificationHelper announces before it shows a notification.
 */
package com.landavex.heehaw.i;

import com.landavex.heehaw.model.Home.HistoricalItemDetail;

public interface HistoryItemListener {
    public void onHistoryItem(HistoricalItemDetail item);
}
