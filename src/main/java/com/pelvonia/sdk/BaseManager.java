/*
 * Entry point to the SDK managers for one Context. The constructor builds the chat service and
 * both preference stores at once. The message, communication, user and chat managers are created
 * on first request, and the same instance is returned afterwards. The collector manager comes from
 * DataCollectorManager.getInstance on every call.
 */
package com.pelvonia.sdk;

import android.content.Context;

public class BaseManager {

    private Context ctx;

    private MessageManager messageManager;

    private CommunicationManager communicationManager;

    private UserManager userManager;

    private ChatManager chatManager;

    private ChatManagerService chatManagerService;

    private Preferences preferences;

    private ChatPreferences chatPreferences;

    /**
     * Package-private, so instances are created only inside the SDK package.
     */
    BaseManager(Context ctx) {
        this.ctx = ctx;
        this.chatManagerService = new ChatManagerService(ctx);
        this.preferences = new Preferences(ctx);
        this.chatPreferences = new ChatPreferences(ctx);
    }

    public MessageManager getMessageManager() {
        if (messageManager == null) {
            messageManager = new MessageManager(ctx);
        }
        return messageManager;
    }

    public CommunicationManager getCommunicationManager() {
        if (communicationManager == null) {
            communicationManager = new CommunicationManager(ctx);
        }
        return communicationManager;
    }

    public UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(ctx);
        }
        return userManager;
    }

    public ChatManager getChatManager() {
        if (chatManager == null) {
            chatManager = new ChatManager(ctx);
        }
        return chatManager;
    }

    public DataCollectorManager getCollectorManager() {
        return DataCollectorManager.getInstance(ctx);
    }

}
