package com.pelvonia.sdk;

/**
 * ChatWebSocket calls startTyping and stopTyping on the main thread. friendId is the jid taken
 * from the typing event.
 */
@SuppressWarnings("unused")
public interface CommunicationServiceCallbacks {

    /**
     * New message received!
     */
    void newChatMessage(ChatMessage message);

    /**
     * Fired when the contact or contacts start typing to you
     *
     * @param friendId Contact who sends message to us
     */
    void startTyping(String friendId);


    /**
     * Fired when the contact or contacts stop typing to you (erased a message not sended)
     *
     * @param friendId Contact who sends message to us
     */
    void stopTyping(String friendId);


    /**
     * Fired when you have been  invited to a Group
     */
    void onJoinGroup(GroupChat group);

    /**
     * Fired when other user or yourself leaves a group
     */
    void onLeaveGroup(GroupChat group);

    /**
     * Fired when you invite to a friend to a group and you are responsible also to send friend invitations
     */
    void onInviteAGroup(GroupChat group);

}
