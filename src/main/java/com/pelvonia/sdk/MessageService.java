/*
 * Runs as a started Android service that moves outgoing chat messages through statuses stored in
 * the message table: PENDING_FOR_UPLOAD to UPLOADING to PENDING for attachments, then PENDING to
 * PROCESSING to SEND for delivery. Each start rebuilds the database, table, uploader and sender
 * helpers and registers one content observer, whose onChange runs a send pass and an upload pass
 * on a new thread. Every transition goes through updateStatusMessage, whose where clause also
 * requires the old status, so a row moves only if it is still where the caller expects. On the
 * first start of a service instance, rows left in PROCESSING or UPLOADING are rolled back so they
 * are retried.
 */
package com.pelvonia.sdk;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class MessageService extends Service implements ChatContentObserver.OnChangeDatabase {

    /**
     * All six fields are replaced on every onStartCommand, and background threads read whichever
     * instances the fields hold when they run.
     */
    private DbChat dbChat;
    private ChatMessageService chatMessageService;
    private ChatUploaderService chatUploaderService;
    private ChatContentObserver chatContentObserver;
    private MessageTable messageTable;
    private Preferences preferences;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; binding yields no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        preferences = new Preferences(this);
        dbChat = new DbChat(this, preferences.getAppId());
        // Read before the observer is replaced: a null observer means this is the first start of
        // this instance, and only then does the status recovery below run.
        boolean firstStart = chatContentObserver == null;
        // Unregistering the previous observer leaves only one registered, so one change does not
        // fire onChange once per earlier start.
        if (chatContentObserver != null) getContentResolver().unregisterContentObserver(chatContentObserver);
        chatContentObserver = new ChatContentObserver(null, this);
        messageTable = new MessageTable(getBaseContext());

        ChatManagerService chatManagerService = new ChatManagerService(getBaseContext());
        chatMessageService = chatManagerService.getChatMessageService();
        chatUploaderService = chatManagerService.getChatUploaderService();

        // The true flag also reports changes to URIs below the table's content URI.
        getContentResolver().registerContentObserver(messageTable.getContentUri(), true, chatContentObserver);

        // The recovery queries run here on the calling thread; only their rollback writes go to
        // separate threads.
        if (firstStart) {
            initMessageDatabase();
            initUploadMessage();
        }

        // Sending runs on its own thread, while uploadFiles below runs on the thread that called
        // onStartCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendPendingMessages();
            }

        }).start();

        uploadFiles();
        return super.onStartCommand(intent, flags, startId);

    }

    // Messages left in PROCESSING by an earlier run are put back to PENDING so they get sent again.
    private void initMessageDatabase() {

        // The direction is appended through its string form rather than name(), so that form must
        // match the value stored in message_direction.
        StringBuilder find = new StringBuilder();
        find.append("message_status")
                .append("=")
                .append("'").append(ChatMessage.MessageStatus.PROCESSING.name()).append("'")
                .append(" AND ")
                .append("message_direction")
                .append("=")
                .append("'").append(ChatMessage.Direction.OUTGOING).append("'");

        // The first argument true asks for distinct rows; the cursor is closed right after, so the
        // list must already hold every row.
        Cursor cursor = dbChat.getReadableDatabase().query(true, messageTable.getTableName(), MessageTable.MessageColumns.ALL_COLUMNS, find.toString(), null, null, null, null, null);
        final ArrayList<BaseMessageModel> list = messageTable.buildFromCursorAllItems(cursor);
        cursor.close();

        // An empty result writes nothing and starts no thread.
        if (!list.isEmpty()) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateStatusMessage(list, ChatMessage.MessageStatus.PROCESSING, ChatMessage.MessageStatus.PENDING);
                }
            }).start();


        }


    }

    // Uploads interrupted by an earlier run are put back to PENDING_FOR_UPLOAD.
    private void initUploadMessage() {

        StringBuilder find = new StringBuilder();
        find.append("message_status")
                .append("=")
                .append("'").append(ChatMessage.MessageStatus.UPLOADING.name()).append("'")
                .append(" AND ")
                .append("message_direction")
                .append("=")
                .append("'").append(ChatMessage.Direction.OUTGOING).append("'");

        Cursor cursor = dbChat.getReadableDatabase().query(true, messageTable.getTableName(), MessageTable.MessageColumns.ALL_COLUMNS, find.toString(), null, null, null, null, null);
        final ArrayList<BaseMessageModel> list = messageTable.buildFromCursorAllItems(cursor);
        cursor.close();

        if (!list.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateStatusMessage(list, ChatMessage.MessageStatus.UPLOADING, ChatMessage.MessageStatus.PENDING_FOR_UPLOAD);
                }
            }).start();

        }

    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(chatContentObserver);
        super.onDestroy();
    }

    @Override
    public void onChange(Uri uri) {
        // Each reported change runs one send pass and then one upload pass; both methods are
        // synchronized on the service, so passes from close changes queue rather than overlap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendPendingMessages();
                uploadFiles();
            }
        }).start();

    }

    /**
     * Rows reach PENDING only after their upload succeeds. Rows whose body is neither a file nor a
     * location are still moved to UPLOADING, and only initUploadMessage resets them, when the
     * service is next created.
     */
    private synchronized void uploadFiles() {

        StringBuilder find = new StringBuilder();
        find.append("message_status")
                .append("=")
                .append("'").append(ChatMessage.MessageStatus.PENDING_FOR_UPLOAD.name()).append("'")
                .append(" AND ")
                .append("message_direction")
                .append("=")
                .append("'").append(ChatMessage.Direction.OUTGOING).append("'");

        Cursor cursor = dbChat.getReadableDatabase().query(true, messageTable.getTableName(), MessageTable.MessageColumns.ALL_COLUMNS, find.toString(), null, null, null, null, null);
        final ArrayList<BaseMessageModel> list = messageTable.buildFromCursorAllItems(cursor);
        cursor.close();

        if (!list.isEmpty()) {
            // Marking the rows UPLOADING before dispatch, inside the synchronized method, keeps a
            // later pass from selecting the same rows while their uploads are in flight.
            updateStatusMessage(list, ChatMessage.MessageStatus.PENDING_FOR_UPLOAD, ChatMessage.MessageStatus.UPLOADING);

            for (final BaseMessageModel messageModel : list) {

                // The branch is chosen by the runtime class of the body's data model, not by its
                // type string.
                if (messageModel.getBody().getMessageBodyDataModel() instanceof FileMessageDataModel) {
                    uploadFile(messageModel);
                } else if (messageModel.getBody().getMessageBodyDataModel() instanceof LocationMessageDataModel) {
                    uploadLocation(messageModel);
                }

            }
        }
    }

    private void uploadLocation(final BaseMessageModel model) {

        final LocationMessageDataModel messageBodyDataModel = (LocationMessageDataModel) model.getBody().getMessageBodyDataModel();

        // Coordinates go to the uploader as strings from String.valueOf, so a latitude of 45.5 is
        // sent as "45.5".
        chatUploaderService.UploadPosition(String.valueOf(messageBodyDataModel.getPosition().getLat()), String.valueOf(messageBodyDataModel.getPosition().getLng()), new UploadFileCallback() {
            @Override
            public void onUploadFile(final UploadFileModel.FileInfo file) {


                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Only the thumbnail from the reply is kept for a location; the status
                        // change below saves it, because toContentValues writes the model along
                        // with the new status.
                        messageBodyDataModel.setThumbnail(file.getThumbnail());
                        model.getBody().setMessageBodyDataModel(messageBodyDataModel);

                        updateStatusMessage(model, ChatMessage.MessageStatus.UPLOADING, ChatMessage.MessageStatus.PENDING);

                    }
                }).start();

            }

            @Override
            public void onError(PelvoniaError error) {


                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the row goes back to PENDING_FOR_UPLOAD, so the next upload
                        // pass retries it.
                        updateStatusMessage(model, ChatMessage.MessageStatus.UPLOADING, ChatMessage.MessageStatus.PENDING_FOR_UPLOAD);
                    }
                }).start();
            }
        });
    }

    private void uploadFile(final BaseMessageModel model) {

        final FileMessageDataModel messageBodyDataModel = (FileMessageDataModel) model.getBody().getMessageBodyDataModel();
        File file = new File(messageBodyDataModel.getLocalPath());

        // Every type other than PICTURE uploads as VIDEO; the type is upper-cased before valueOf,
        // so "picture" gives IMAGE, and a type naming no ChatMessageType constant makes valueOf
        // throw IllegalArgumentException.
        ChatUploaderService.UploadType uploadType = ChatUploaderService.UploadType.VIDEO;

        if (ChatMessage.ChatMessageType.valueOf(model.getBody().getType().toUpperCase()) == ChatMessage.ChatMessageType.PICTURE)
            uploadType = ChatUploaderService.UploadType.IMAGE;

        chatUploaderService.uploadFile(file, uploadType, new UploadFileCallback() {
            @Override
            public void onUploadFile(final UploadFileModel.FileInfo file) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        ((FileMessageDataModel) model.getBody().getMessageBodyDataModel()).setThumbnail(file.getThumbnail());
                        ((FileMessageDataModel) model.getBody().getMessageBodyDataModel()).setUrl(file.getUrl());

                        // The url and thumbnail set just above reach the database through this
                        // status update.
                        updateStatusMessage(model, ChatMessage.MessageStatus.UPLOADING, ChatMessage.MessageStatus.PENDING);
                    }
                }).start();


            }

            @Override
            public void onError(PelvoniaError error) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // As with locations, a failed upload is returned to PENDING_FOR_UPLOAD for
                        // the next pass.
                        updateStatusMessage(model, ChatMessage.MessageStatus.UPLOADING, ChatMessage.MessageStatus.PENDING_FOR_UPLOAD);
                    }
                }).start();


            }
        });
    }

    /**
     * Wraps one message so single and batch transitions share one where clause.
     */
    private void updateStatusMessage(final BaseMessageModel message, ChatMessage.MessageStatus from, ChatMessage.MessageStatus to) {
        final ArrayList<BaseMessageModel> list = new ArrayList<>();
        list.add(message);
        updateStatusMessage(list, from, to);
    }

    // Moves each outgoing message from status "from" to status "to"; rows not in "from" stay untouched.
    private void updateStatusMessage(final ArrayList<BaseMessageModel> list, ChatMessage.MessageStatus from, ChatMessage.MessageStatus to) {

        // One update runs per message; an empty list writes nothing.
        for (final BaseMessageModel messageModel : list) {

            StringBuilder find = new StringBuilder();
            find.append("message_id")
                    .append("=")
                    .append("'").append(messageModel.getBody().getId()).append("'")
                    .append(" AND ")
                    .append("message_status")
                    .append("=")
                    .append("'").append(from.name()).append("'")
                    .append(" AND ")
                    .append("message_direction")
                    .append("=")
                    .append("'").append(ChatMessage.Direction.OUTGOING).append("'");

            // If another thread already moved the row out of from, the where clause matches
            // nothing and the update changes no row.
            getContentResolver().update(messageTable.getContentUri(), messageTable.toContentValues(messageModel, to), find.toString(), null);
        }
    }

    /**
     * Synchronized with uploadFiles on the service, so reading PENDING rows, marking them
     * PROCESSING and handing them to the sender happen as one step for each pass.
     */
    final synchronized void sendPendingMessages() {

        final ArrayList<BaseMessageModel> list = extractMessagesByStatus(ChatMessage.MessageStatus.PENDING);

        if (!list.isEmpty()) {


            // Marking PROCESSING before sending keeps another pass from selecting and sending the
            // same rows twice.
            updateStatusMessage(list, ChatMessage.MessageStatus.PENDING, ChatMessage.MessageStatus.PROCESSING);
            chatMessageService.sendMessages(list, new MessagesCallback() {
                @Override
                public void onMessageStatus(MessageStatusModel status) {

                    Log.d("KAKAKAKAKAKKA-> " + new Gson().toJson(list));

                    // The batch moves to SEND but for the messages the reply lists as failed. They
                    // stay PROCESSING, which the next start's initMessageDatabase sends again.
                    final Map<String, String> failed = status.getFailedMessages();
                    // For a batch with ids a, b and c and failed messages keyed by b, sent holds a
                    // and c; a null map counts every message as sent.
                    final ArrayList<BaseMessageModel> sent = new ArrayList<BaseMessageModel>();
                    for (BaseMessageModel model : list) {
                        if (failed == null || !failed.containsKey(model.getBody().getId()))
                            sent.add(model);
                    }
                    updateStatusMessage(sent, ChatMessage.MessageStatus.PROCESSING, ChatMessage.MessageStatus.SEND);

                }

                @Override
                public void onError(PelvoniaError error) {
                    // A request-level error returns the whole batch to PENDING, so the next change
                    // or start sends it again.
                    updateStatusMessage(list, ChatMessage.MessageStatus.PROCESSING, ChatMessage.MessageStatus.PENDING);
                }
            });

        }
    }


    /**
     * Shared query for outgoing rows in a single status, read through dbChat's readable database.
     */
    private ArrayList<BaseMessageModel> extractMessagesByStatus(ChatMessage.MessageStatus status) {

        StringBuilder find = new StringBuilder();
        find.append("message_status")
                .append("=")
                .append("'").append(status.name()).append("'")
                .append(" AND ")
                .append("message_direction")
                .append("=")
                .append("'").append(ChatMessage.Direction.OUTGOING).append("'");

        Cursor cursor = dbChat.getReadableDatabase().query(true, messageTable.getTableName(), MessageTable.MessageColumns.ALL_COLUMNS, find.toString(), null, null, null, null, null);
        final ArrayList<BaseMessageModel> list = messageTable.buildFromCursorAllItems(cursor);
        cursor.close();

        return list;

    }


}
