/*
 * Maps push deliveries to and from rows of the deliveries table. toContentValues writes the type,
 * title, text, thumbnail URL, URL and received date, and buildFromCursor reads them back along
 * with _id. The type is kept as its enum name and the date as epoch milliseconds.
 */
package com.pelvonia.sdk;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

public class PushDeliveriesContentValuesOps {

    public PushDelivery buildFromCursor(Cursor cursor) {
        // Always rebuilds a CampaignDelivery, whatever type the row holds; the campaign id is not
        // among the stored columns.
        PushDelivery obj = new CampaignDelivery();
        obj.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // valueOf throws IllegalArgumentException when the stored name matches no Type constant.
        obj.setType(PushDelivery.Type.valueOf(cursor.getString(cursor.getColumnIndex("deliveries_type"))));
        obj.setTitle(cursor.getString(cursor.getColumnIndex("deliveries_title")));
        obj.setText(cursor.getString(cursor.getColumnIndex("deliveries_text")));
        obj.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("deliveries_thumbnail_url")));
        obj.setUrl(cursor.getString(cursor.getColumnIndex("deliveries_url")));

        Date d = new Date();
        d.setTime(cursor.getLong(cursor.getColumnIndex("deliveries_received_date")));
        obj.setReceivedDate(d);
        return obj;
    }

    ContentValues toContentValues(PushDelivery pushDelivery){
        ContentValues values = new ContentValues();

        // No _id is set here; the provider's insert assigns it.
        values.put("deliveries_type", pushDelivery.getType().name());
        values.put("deliveries_title", pushDelivery.getTitle());
        values.put("deliveries_text", pushDelivery.getText());
        values.put("deliveries_thumbnail_url", pushDelivery.getThumbnailUrl());
        values.put("deliveries_url", pushDelivery.getUrl());
        values.put("deliveries_received_date", pushDelivery.getReceivedDate().getTime());

        return values;
    }
}
