/*
 * A chat message that carries a contact name and vCard on top of the base message fields. It fills
 * them either from a parsed message model or from a cursor row.
 */
package com.pelvonia.sdk;

import android.database.Cursor;

@SuppressWarnings("unused")
public class ContactChatMessage extends ChatMessage {


    private String name;
    private String vCard;

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getvCard() {
        return vCard;
    }

    private void setvCard(String vCard) {
        this.vCard = vCard;
    }

    @Override
    ChatMessage buildMessage(BaseMessageModel baseMessageModel) {
        // The base fields are filled first. The body data is then cast to
        // ContactMessageDataModelModel, which throws ClassCastException if the body holds another
        // type.
        super.buildMessage(baseMessageModel);
        this.setName(((ContactMessageDataModelModel) baseMessageModel.getBody().getMessageBodyDataModel()).getName());
        this.setvCard(((ContactMessageDataModelModel) baseMessageModel.getBody().getMessageBodyDataModel()).getVcard());
        return this;
    }

    @Override
    public ChatMessage buildFromCursor(Cursor cursor) {
        super.buildFromCursor(cursor);
        // Reads the message_contact_name and message_contact_vcard columns, which must exist in
        // the cursor's projection.
        this.setName(cursor.getString(cursor.getColumnIndex("message_contact_name")));
        this.setvCard(cursor.getString(cursor.getColumnIndex("message_contact_vcard")));
        return this;
    }
}
