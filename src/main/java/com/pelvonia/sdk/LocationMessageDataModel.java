/*
 * Body data for a location message: a thumbnail URL plus a Position, which LocationChatMessage
 * reads its coordinates from.
 */
package com.pelvonia.sdk;

class LocationMessageDataModel extends MessageBodyDataModel {

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    private String thumbnail;
    private Position position;

    public String getThumbnail() {
        return thumbnail;
    }

    public Position getPosition() {
        return position;
    }
}
