package com.landavex.heehaw.activities;

import com.landavex.heehaw.model.Home.HistoricalItemDetail;

/**
 * Appends an entry that arrived live to the shown history.
 */
class NewHistoryItemRunnable implements Runnable {
	final HistoryDetailActivity activity;
	final HistoricalItemDetail item;

	NewHistoryItemRunnable(HistoryDetailActivity activity, HistoricalItemDetail item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.historyItems.add(item);
		activity.historyAdapter.notifyDataSetChanged();
	}
}
