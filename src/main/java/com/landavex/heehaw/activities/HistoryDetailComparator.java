package com.landavex.heehaw.activities;

import com.landavex.heehaw.model.Home.HistoricalItemDetail;

import java.util.Comparator;

/**
 * Oldest first, so the newest entry sits at the bottom next to the message field. Entries without
 * a date go first.
 */
class HistoryDetailComparator implements Comparator<HistoricalItemDetail> {
	final HistoryDetailActivity activity;

	HistoryDetailComparator(HistoryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(HistoricalItemDetail lhs, HistoricalItemDetail rhs) {
		if (lhs.getDate() == null || rhs.getDate() == null) {
			return lhs.getDate() == null ? (rhs.getDate() == null ? 0 : -1) : 1;
		}
		return lhs.getDate().compareTo(rhs.getDate());
	}
}
