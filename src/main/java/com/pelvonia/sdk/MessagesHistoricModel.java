/*
 * Holds a list of historic messages and converts them into an array of content values, one per
 * message, in list order.
 */
package com.pelvonia.sdk;

import android.content.ContentValues;

import java.util.ArrayList;

class MessagesHistoricModel extends BaseModel {

    private ArrayList<HistoricMessages> messages;

    public ArrayList<HistoricMessages> getMessages() {
        return messages;
    }

    /**
     * Builds each entry at the same index as its message, passing userName through unchanged; an
     * empty list gives an empty array.
     */
    public ContentValues[] getMessagesContentValues(String userName) {
        ContentValues[] entries = new ContentValues[messages.size()];

        for (int i = 0; i < messages.size(); i++) {
            entries[i] = messages.get(i).getContentValues(userName);
        }
        return entries;
    }

}
