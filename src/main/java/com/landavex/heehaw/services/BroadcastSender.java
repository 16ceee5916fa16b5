/*
 * Sends an operation status as a broadcast inside the app's process through LocalBroadcastManager;
 * receivers register for the action BROADCAST_ACTION and read the int extra EXTENDED_DATA_STATUS.
 */
package com.landavex.heehaw.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastSender{

	private LocalBroadcastManager broadcastManager;
	
	public BroadcastSender(Context context){
		super();
		this.broadcastManager = LocalBroadcastManager.getInstance(context);
	}
	
	public void sendStatus(int operationStatus, Intent intent){
		if(intent == null){
			intent = new Intent();
		}
		// Any action already set on the passed intent is replaced, while its other extras are
		// kept.
		intent.setAction("BROADCAST_ACTION");
		intent.putExtra("EXTENDED_DATA_STATUS", operationStatus);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		this.broadcastManager.sendBroadcast(intent);
	}
	
}
