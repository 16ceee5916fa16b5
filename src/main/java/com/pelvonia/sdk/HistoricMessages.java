/*
 * Holds one message from a fetched history and turns it into ContentValues for a message row. Most
 * fields map straight to columns. Direction, status and chat type are derived by comparing the
 * sender and the chat JID passed in by the caller.
 */
package com.pelvonia.sdk;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Locale;

class HistoricMessages {

    private String type;
    private String date;
    private String id;
    private String from;
    private String text;
    private String url;
    private String thumbnail;
    private Position position;
    private String name;
    private String vcard;
    private String sharing_url;
    private String custom_data;

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Position getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public String getVcard() {
        return vcard;
    }

    public String getSharing_url() {
        return sharing_url;
    }

    public String getCustom_data() {
        return custom_data;
    }

    /**
     * Builds the row for the chat identified by contact_jid. type and from must be non-null, since
     * toUpperCase and equals are called on them. The type is upper-cased with Locale.ROOT so the
     * stored value does not depend on the device locale.
     */
    public ContentValues getContentValues(String contact_jid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("message_type", type.toUpperCase(Locale.ROOT));
        contentValues.put("message_date", date);
        contentValues.put("message_id", id);
        contentValues.put("message_from_jid", from);
        // A message whose sender equals the chat's own JID is stored as incoming and already read.
        // Any other sender makes it outgoing with status SEND.
        if(from.equals(contact_jid)){
            contentValues.put("message_direction", ChatMessage.Direction.INCOMING.name());
            contentValues.put("message_status", ChatMessage.MessageStatus.READ.name());
        }else{
            contentValues.put("message_direction", ChatMessage.Direction.OUTGOING.name());
            contentValues.put("message_status", ChatMessage.MessageStatus.SEND.name());
        }
        contentValues.put("message_text", text);
        contentValues.put("message_url", url);
        contentValues.put("message_chat_jid", contact_jid);
        // The chat type comes from the JID text alone. A JID containing "@groups" yields group,
        // while a null, empty or plain user JID yields chat.
        if(!TextUtils.isEmpty(contact_jid) && contact_jid.contains("@groups")){
            contentValues.put("message_chat_type", BaseMessageModel.ChatType.group.name());
        }else{
            contentValues.put("message_chat_type", BaseMessageModel.ChatType.chat.name());
        }
        contentValues.put("message_thumbnail_url", thumbnail);
        // Without a position, the latitude and longitude keys are left out of the row entirely
        // rather than being stored as zero.
        if (position != null) {
            contentValues.put("message_latitude", Double.valueOf(position.getLat()));
            contentValues.put("message_longitude", Double.valueOf(position.getLng()));
        }
        contentValues.put("message_contact_name", name);
        contentValues.put("message_contact_vcard", vcard);
        contentValues.put("message_custom_data", custom_data);
        return contentValues;
    }
}
