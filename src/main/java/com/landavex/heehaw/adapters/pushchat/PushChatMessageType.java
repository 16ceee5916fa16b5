/*
 * Pairs each message kind with a numeric index from 0 to 4 and the SDK's matching ChatMessage
 * type.
 */
package com.landavex.heehaw.adapters.pushchat;

import com.pelvonia.sdk.ChatMessage;

public enum PushChatMessageType {

    TEXT(0, ChatMessage.ChatMessageType.TEXT),
    PICTURE(1, ChatMessage.ChatMessageType.PICTURE),
    VIDEO(2, ChatMessage.ChatMessageType.VIDEO),
    LOCATION(3, ChatMessage.ChatMessageType.LOCATION),
    CONTACT(4, ChatMessage.ChatMessageType.CONTACT);

    /**
     * The index is package-visible only and has no getter.
     */
    int typeIndex;
    ChatMessage.ChatMessageType chatMessageType;

    PushChatMessageType(int index, ChatMessage.ChatMessageType messageType){
        this.typeIndex       = index;
        this.chatMessageType = messageType;
    }

    public ChatMessage.ChatMessageType getChatMessageType(){
        return chatMessageType;
    }

}
