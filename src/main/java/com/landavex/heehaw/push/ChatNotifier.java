package com.landavex.heehaw.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.landavex.heehaw.activities.HistoryDetailActivity;
import com.landavex.heehaw.activities.pushChat.ConversationActivity;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.helpers.NotificationUtils;
import com.landavex.hmp.release.R;
import com.pelvonia.sdk.Chat;
import com.pelvonia.sdk.ChatMessage;
import com.pelvonia.sdk.CommunicationServiceCallbacks;
import com.pelvonia.sdk.GroupChat;
import com.pelvonia.sdk.PelvoniaApp;
import com.pelvonia.sdk.TextChatMessage;

/**
 * Singleton that gets chat callbacks from the pelvonia communication manager and posts one
 * notification per chat, except for the chat open on screen.
 */
public class ChatNotifier implements CommunicationServiceCallbacks {

    private static final String tag = ChatNotifier.class.getSimpleName();

    /**
     * volatile is required for the double-checked locking in getInstance.
     */
    private static volatile ChatNotifier instance;
    private Context context;
    private String currentJid;
    private TypingListener typingListener;

    private ChatNotifier(Context context) {
        this.context = context;
        // The listener is registered once, when the singleton is first created.
        PelvoniaApp.with(context).getBaseManager().getCommunicationManager().setListener(this);
    }

    public static ChatNotifier getInstance(Context context) {
        // Copying to a local means the common path does a single volatile read.
        ChatNotifier localInstance = instance;
        if (localInstance == null) {
            synchronized (ChatNotifier.class) {
                localInstance = instance;
                if (localInstance == null) {
                    // The first caller's context is kept for the life of the process; contexts
                    // passed later are ignored.
                    instance = localInstance = new ChatNotifier(context);
                }
            }
        }
        return localInstance;
    }

    @Override
    public void newChatMessage(ChatMessage chatMessage) {
        // Messages from the open chat (currentJid) are skipped; all others notify. Messages with
        // no matching Chat are dropped.
        if ((currentJid == null) || (currentJid != null && !currentJid.equals(chatMessage.getFrom()))) {
            Chat chat = PelvoniaApp.with(context).getBaseManager().getChatManager().getChatByJid(chatMessage.getFrom());
            if (chat != null) {
                // Non-text messages notify with empty text.
                String message = "";
                if (chatMessage instanceof TextChatMessage) {
                    message = ((TextChatMessage) chatMessage).getMessage();
                }

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this.context)
                                .setSmallIcon(R.drawable.notificacions_icon)
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                        R.drawable.notificacions_icon2))
                                .setContentTitle(chat.getChatName())
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_ALL);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // Back navigation from ConversationActivity goes through HistoryDetailActivity's
                // parent stack.
                stackBuilder.addParentStack(HistoryDetailActivity.class);

                Intent resultIntent = new Intent(context, ConversationActivity.class);
                resultIntent.putExtra("intent_chat_jid", chat.getJid());
                resultIntent.putExtra("intent_chat_name", chat.getChatName());

                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);

                // The id is the JID's hash, so each chat keeps one notification that later
                // messages replace. setActiveChat cancels it by the same hash.
                int mNotificationId = chat.getJid().hashCode();
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.notify("messageReceived", mNotificationId, mBuilder.build());
                AppUtils.wakeScreen(context);
            }

        }
    }

    @Override
    public void startTyping(String s) {
        // Typing events reach the listener only for the open chat. The listener is set together
        // with currentJid in setActiveChat.
        if (currentJid != null && s.equals(currentJid)) {
            typingListener.startTyping(s);
        }
    }

    @Override
    public void stopTyping(String s) {
        if (currentJid != null && s.equals(currentJid)) {
            typingListener.stopTyping(s);
        }
    }

    @Override
    public void onInviteAGroup(GroupChat groupChat) {

    }

    @Override
    public void onJoinGroup(GroupChat groupChat) {

    }

    @Override
    public void onLeaveGroup(GroupChat groupChat) {

    }

    /**
     * Cancels this chat's notification, using the same hash id as newChatMessage, and suppresses
     * new ones until clearActiveChat.
     */
    public void setActiveChat(String chatJid, TypingListener typingListener) {
        NotificationUtils.cancelNotification(context, chatJid.hashCode());
        this.currentJid = chatJid;
        this.typingListener = typingListener;
    }

    public void clearActiveChat() {
        // typingListener is kept, but with currentJid null no typing events reach it.
        this.currentJid = null;
    }
}
