package com.pelvonia.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class DeliveryManager {

	public enum DELIVERIES_TYPE{
		ALL,PLATFORM,BACKEND
	}

	DeliveryManager(){
	}

	/**
	 * Returns a cursor object that allows the developer to iterate over deliveries. The cursor returned contains all the data that matches the criteria in addition to all columns of the deliveries table.
	 *
	 * You can populate data within a listview or recyclerview to show them to a final user or to whatever you like.
	 *
	 * @param context the context in which this method is called.
	 * @param deliveriesType The criteria to use to filter the output.
	 */
	public Cursor getDeliveryCursor(Context context,DELIVERIES_TYPE deliveriesType){
		DeliveriesTable pushDeliveryTable = new DeliveriesTable(context);
		String selection = null;
		// ALL leaves selection null, so no filter is applied.
		switch (deliveriesType){
			case ALL:
				//nothing to do
				break;
			default:
				// The enum name is embedded as a literal. For example, PLATFORM gives
				// deliveries_type='PLATFORM', so stored types must match the enum names exactly.
				selection = DeliveriesTable.DeliveriesColumns.TYPE + "='"+deliveriesType.name()+"'";
		}
		ContentResolver cr = context.getContentResolver();
		// Newest deliveries come first.
		Cursor deliveriesCursor = cr.query(pushDeliveryTable.getContentUri(),
				DeliveriesTable.DeliveriesColumns.ALL_COLUMNS,
				selection,
				null,
				DeliveriesTable.DeliveriesColumns.RECEIVED_DATE + " DESC");
		return deliveriesCursor;
	}

	/**
	 * Return a list of all deliveries according with the criteria specified with {@param deliveriesType}.
	 */
	public ArrayList<PushDelivery> getDeliveries(Context context,DELIVERIES_TYPE deliveriesType){
		Cursor cursor = getDeliveryCursor(context,deliveriesType);
		PushDeliveriesContentValuesOps pushNotificationContentValuesOps = new PushDeliveriesContentValuesOps();
		ArrayList<PushDelivery> pushDeliveries = new ArrayList<PushDelivery>();
		// An empty cursor gives an empty list.
		if (cursor.moveToFirst()) {
			do {
				PushDelivery pushDelivery = pushNotificationContentValuesOps.buildFromCursor(cursor);
				pushDeliveries.add(pushDelivery);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return pushDeliveries;
	}


	/**
	 * Deletes the row of {@param pushDelivery} from the deliveries table, matched by its id.
	 */
	public void remove(Context context,PushDelivery pushDelivery){
		DeliveriesTable pushDeliveryTable = new DeliveriesTable(context);
		long deliveryID = pushDelivery.getId();
		// For id 42 this is _id='42'. The column has integer affinity, so SQLite compares the
		// quoted text as a number.
		String selection = DeliveriesTable.DeliveriesColumns._ID + "='"+deliveryID+"'";
		ContentResolver cr = context.getContentResolver();
		cr.delete(pushDeliveryTable.getContentUri(),selection,null);
		return;
	}
}
