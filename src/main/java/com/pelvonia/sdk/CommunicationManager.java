package com.pelvonia.sdk;

import android.content.Context;

/**
 * Public facade. Each call delegates to the single ChatWebSocket built from the given context.
 */
@SuppressWarnings("unused")
public class CommunicationManager {

    private Context ctx;
    private ChatWebSocket chatWebSocket;

    CommunicationManager(Context context) {
        chatWebSocket = new ChatWebSocket(context);

    }

    /**
     * Set one listener (providing callback methods). Interface defined
     * in CommunicationServiceCallbacks
     *
     * @param l the listener that you have to implement
     */
    public void setListener(CommunicationServiceCallbacks l) {
        chatWebSocket.setListener(l);
    }

    public void removeListener(CommunicationServiceCallbacks l) {
        chatWebSocket.removeListener(l);
    }

    void connectSocket() {
        chatWebSocket.connectSocket();
    }

    /**
     * Start me!
     */
    public void start() {
        chatWebSocket.start();
    }

    /**
     * Stop me!
     */
    public void stop() {
        chatWebSocket.stop();
    }


    /**
     * Advice your friend that you are typing
     */
    public void startTyping(String friendId) {
        // The typing notice is sent only while the socket is open and is otherwise dropped.
        chatWebSocket.startTyping(friendId);
    }

    /**
     * Advice your friend that you are no longer typing.
     */
    public void stopTyping(String friendId) {
        chatWebSocket.stopTyping(friendId);
    }

    /**
     * Check if you are connected to the server
     */
    public boolean isConnected() {
        // Reports whether start() ran more recently than stop(), not whether the socket is open
        // right now.
        return chatWebSocket.isConnected();
    }
}
