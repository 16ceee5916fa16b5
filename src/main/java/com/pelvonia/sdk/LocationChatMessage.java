/*
 * A chat message that adds latitude, longitude and a thumbnail URL to ChatMessage. It can be
 * filled either from a parsed message model or from a database row. Each build method first runs
 * the superclass version so the shared fields are set, then reads the location-specific values and
 * returns the same instance.
 */
package com.pelvonia.sdk;

import android.database.Cursor;

/**
 * Class representing a location chat message
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class LocationChatMessage extends ChatMessage {
    private double latitude;
    private double longitude;
    private String locationThumbnail;

    /**
     * Returns latitude
     *
     * @return latitude
     */
    public double getLatitude() {
        return latitude;
    }

    private void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns longitude
     *
     * @return longitude
     */
    public double getLongitude() {
        return longitude;
    }

    private void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns thumbnail
     *
     * @return thumbnail   url
     */
    public String getLocationThumbnail() {
        return locationThumbnail;
    }

    private void setLocationThumbnail(String locationThumbnail) {
        this.locationThumbnail = locationThumbnail;
    }

    @Override
    ChatMessage buildMessage(BaseMessageModel baseMessageModel) {
        // The body data must be a LocationMessageDataModel with a non-null position, otherwise the
        // cast or the getLat call fails.
        super.buildMessage(baseMessageModel);
        this.setLatitude(((LocationMessageDataModel) baseMessageModel.getBody().getMessageBodyDataModel()).getPosition().getLat());
        this.setLongitude(((LocationMessageDataModel) baseMessageModel.getBody().getMessageBodyDataModel()).getPosition().getLng());
        this.setLocationThumbnail(((LocationMessageDataModel) baseMessageModel.getBody().getMessageBodyDataModel()).getThumbnail());
        return this;
    }

    @Override
    public ChatMessage buildFromCursor(Cursor cursor) {
        // Reads the columns that HistoricMessages writes for a location. getColumnIndex returns -1
        // when the cursor lacks one of them.
        super.buildFromCursor(cursor);
        this.setLatitude(cursor.getDouble(cursor.getColumnIndex("message_latitude")));
        this.setLongitude(cursor.getDouble(cursor.getColumnIndex("message_longitude")));
        this.setLocationThumbnail(cursor.getString(cursor.getColumnIndex("message_thumbnail_url")));
        return this;
    }

}
