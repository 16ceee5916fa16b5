/*
 * Holds one roster entry's chat type string and info, exposing the type as a roster enum.
 */
package com.pelvonia.sdk;

class ChatRoster {

    private String type;
    private ChatInfoRoster info;

    public RosterModel.chatType getType() {
        return RosterModel.chatType.valueOf(type.toUpperCase());
    }

    public ChatInfoRoster getInfo() {
        return info;
    }
}
