package com.pelvonia.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Methods used to gather and send messages.
 */
@SuppressWarnings("UnusedDeclaration")
public class MessageManager {
    MessageTable messageTable;
    ChatPreferences preferences;
    Context ctx;

    private ChatMessageService chatMessageService;

    MessageManager(Context ctx) {
        this.ctx = ctx;
        this.preferences = new ChatPreferences(ctx);
        this.messageTable = new MessageTable(ctx);
        this.chatMessageService = new ChatManagerService(ctx).getChatMessageService();
    }


    /**
     * Get the message history for a chat.
     *
     * @param chatJid  The chat id to get from.
     * @param isGroup  Is this chat a group?
     * @param callback Methods to handle the response.
     */
    public void getHistoricMessages(String chatJid, boolean isGroup, HistoricCallback callback) {
        // Defaults to pages of 20 messages.
        getHistoricMessages(chatJid, isGroup, 20, callback);
    }

    public void getHistoricMessages(final String chatJid, boolean isGroup, int nMessages, final HistoricCallback callback) {
        final String type = isGroup ? "groupchat" : "chat";
        // The oldest stored message of this chat is the anchor for the next page
        Cursor temp = ctx.getContentResolver().query(
                messageTable.getContentUri(),
                MessageTable.MessageColumns.ALL_COLUMNS,
                "message_chat_jid=?",
                new String[]{chatJid},
                "message_date"
        );
        if (temp != null && temp.moveToFirst()) {
            BaseMessageModel baseModel = messageTable.buildFromCursor(temp);
            if (baseModel != null) {
                final String lastMessageId = baseModel.getBody().getId();
                messageHistoricRequest(chatJid, nMessages, callback, type, lastMessageId);
            }
        } else {
            // With no stored message for this chat (or no cursor at all), the request is sent with
            // a null anchor.
            messageHistoricRequest(chatJid, nMessages, callback, type, null);
        }
        if (temp != null) {
            temp.close();
        }

    }

    /**
     * Send the HistoricRequest and manage the response
     *
     * @param chatJid  The chat in which the request is made
     * @param callback Methods to handle the response
     */
    private void messageHistoricRequest(final String chatJid, int nMessages, final HistoricCallback callback, final String type, final String lastMessageId) {
        // lastMessageId is null when no message of this chat is stored yet
        chatMessageService.getMessageHistory(type, chatJid, String.valueOf(nMessages), lastMessageId, new InternalHistoricCallback() {
            @Override
            public void onHistoricAvailable(MessagesHistoricModel model) {
                // Rows are stored before the callback runs, so a cursor requeried inside
                // onSuccessHistoric already sees the new page.
                ctx.getContentResolver().bulkInsert(messageTable.getContentUri(), model.getMessagesContentValues(chatJid));
                // Reports only how many messages arrived, not the messages themselves.
                callback.onSuccessHistoric(model.getMessages().size());
            }

            @Override
            public void onNoMoreMessages() {
                callback.onNoMoreMessages();
            }

            @Override
            public void onError(PelvoniaError error) {
                callback.onError(error);
            }
        });
    }


    /**
     * Get a cursor with all the messages in a chat.
     *
     * @param chatJid The chat to get messages from.
     * @return An instance of <code>Cursor</code> To read messages from.
     */
    public Cursor getMessagesFromChat(String chatJid) {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("message_chat_jid");
        selectionBuilder.append(" =?");
        return ctx.getContentResolver().query(messageTable.getContentUri(),
                MessageTable.MessageColumns.ALL_COLUMNS,
                selectionBuilder.toString(),
                new String[]{chatJid},
                "message_date");
    }

    /**
     * Mark all messages from a chat as "Read".
     *
     * @param chatJid Chat from where the messages will be marked.
     */
    public void markAllMessageRead(String chatJid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("message_status", ChatMessage.MessageStatus.READ.name());
        // Matched on the string form of INCOMING, so the stored direction column must use that
        // same form. Outgoing messages keep their status.
        String direction = String.valueOf(ChatMessage.Direction.INCOMING);
        ctx.getContentResolver().update(
                messageTable.getContentUri(),
                contentValues,
                "message_chat_jid=? AND message_direction=?", new String[]{chatJid, direction});
    }

    /**
     * New message of given type
     *
     * @param to Recipient jid.
     * @return instance of a TextMessage by which can send a text message
     */
    public TextMessage newTextMessage(String to) {
        return new TextMessage(to);
    }

    /**
     * New message of given type
     *
     * @param to Recipient jid.
     * @return instance of a PictureMessage which can send a picture to user
     */
    public PictureMessage newPictureMessage(String to) {
        return new PictureMessage(to);
    }

    /**
     * New message of given type
     *
     * @param to Recipient jid.
     * @return instance of a LocationMessage which can send a position
     */
    public LocationMessage newLocationMessage(String to) {
        return new LocationMessage(to);
    }

    /**
     * New message of given type
     *
     * @param to Recipient jid.
     * @return instance of a VideoMessage which can send a video
     */
    public VideoMessage newVideoMessage(String to) {
        return new VideoMessage(to);
    }

    /**
     * New message of given type
     *
     * @param to Recipient jid.
     * @return instance of a ContactMessage which can send a contact vcard
     */
    public ContactMessage newContactMessage(String to) {
        return new ContactMessage(to);
    }

    class BaseMessage {
        MessageBodyModel messageBodyModel;
        BaseMessageModel baseMessageModel;
        MessageBodyDataModel messageBodyData;

        /**
         * The date is taken when the message object is built, not when send is called.
         */
        BaseMessage(ChatMessage.ChatMessageType type, String to) {
            this.baseMessageModel = new BaseMessageModel();
            this.baseMessageModel.setDate(TimeUtils.DateToISO8061(new Date()));

            this.messageBodyModel = new MessageBodyModel();
            this.messageBodyModel.setType(type);

            switch (type) {
                case CONTACT:
                    this.messageBodyData = new ContactMessageDataModelModel();
                    break;
                case LOCATION:
                    this.messageBodyData = new LocationMessageDataModel();
                    break;
                case TEXT:
                    this.messageBodyData = new TextMessageBodyDataModel();
                    break;
                case VIDEO:
                case PICTURE:
                    this.messageBodyData = new FileMessageDataModel();
                    break;
                case CUSTOM:
                    this.messageBodyData = new CustomMessageDataModel();
                    break;
            }
            setTo(to);
        }

        @SuppressWarnings("all")
        BaseMessage setTo(String to) {
            baseMessageModel.setTo(to);
            // The sender is read from preferences each time the recipient is set, so a later setTo
            // also refreshes the sender and the id.
            baseMessageModel.setFrom(preferences.getJid());

            // Any underscore in the recipient makes this a group chat; every other recipient is a
            // one-to-one chat.
            if (to.contains("_")) {
                baseMessageModel.setChatType(BaseMessageModel.ChatType.groupchat);
            } else {
                baseMessageModel.setChatType(BaseMessageModel.ChatType.chat);
            }

            // The id is the current time in milliseconds, an underscore, and the recipient up to
            // its first "@". For example, "user1@host" at 1700000000000 gives
            // "1700000000000_user1". A recipient without "@" is used whole.
            final String[] strings = to.split("@");
            final String idMess = Calendar.getInstance().getTimeInMillis() + "_" + strings[0];
            messageBodyModel.setId(idMess);
            return this;
        }

        /**
         * The body and its data are attached here, so whatever the setters stored up to this call
         * is what gets written.
         */
        void insertInDatabase(ChatMessage.MessageStatus status) {
            messageBodyModel.setMessageBodyDataModel(messageBodyData);
            baseMessageModel.setBody(messageBodyModel);
            MessageTable messageTable = new MessageTable(ctx);
            ctx.getContentResolver().insert(messageTable.getContentUri(), messageTable.toContentValues(baseMessageModel, status));
        }

        /**
         * Returns null when the resolver gives no cursor; checkFile then turns that null into a
         * FileError.
         */
        File getFileToUri(Uri uri) {
            File file = null;
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = ctx.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                cursor.moveToFirst();
                String filePath = cursor.getString(index);
                cursor.close();
                file = new File(filePath);
            }
            return file;
        }

        void checkFile(File file) throws FileError {
            if (file == null) {
                throw new FileError("Invalid file");
            }
            // The limit is 18 * 1024 * 1024 = 18,874,368 bytes; anything larger is rejected.
            if (file.length() > 18 * 1024 * 1024) { // MAXIMO 18 MB
                throw new FileError("File too large, MAX 18 MB");
            }
        }
    }

    /**
     * New message of given type.
     */
    public class TextMessage extends BaseMessage {

        TextMessage(String to) {
            super(ChatMessage.ChatMessageType.TEXT, to);
        }

        /**
         * Set the text of the message
         *
         * @param text The string that will be sent to the user.
         * @return Self
         */
        public TextMessage setText(String text) {
            TextMessageBodyDataModel dataModel = (TextMessageBodyDataModel) messageBodyData;
            dataModel.setText(text);
            return this;
        }

        /**
         * Write the message and make it available for sending.
         */
        public void send() {
            messageBodyModel.setMessageBodyDataModel(messageBodyData);
            this.insertInDatabase(ChatMessage.MessageStatus.PENDING);
        }
    }

    /**
     * New message of given type.
     */
    public class PictureMessage extends BaseMessage {
        String localPath;

        PictureMessage(String to) {
            super(ChatMessage.ChatMessageType.PICTURE, to);
        }


        /**
         * Set a File for the message
         *
         * @param imageFile A valid file reference.
         * @return Self
         */
        public PictureMessage setImage(File imageFile) throws FileError {
            // Throws before localPath changes, so a rejected file leaves any earlier accepted path
            // in place.
            this.checkFile(imageFile);
            this.localPath = imageFile.getAbsolutePath();
            return this;
        }

        /**
         * Set an Uri for obtaining the file that will be sent.
         *
         * @param uri The uri from where the file can be loaded.
         * @return Self
         */
        public PictureMessage setImage(Uri uri) throws FileError {
            // Goes through setImage(File), so the Uri path gets the same null and size checks.
            File imageFile = this.getFileToUri(uri);
            this.setImage(imageFile);
            return this;
        }

        /**
         * Write the message and make it available for sending.
         */
        public void send() {
            FileMessageDataModel dataModel = (FileMessageDataModel) messageBodyData;
            // Picture and video messages are stored as PENDING_FOR_UPLOAD, unlike text, contact
            // and custom messages, which are stored as PENDING.
            dataModel.setLocalPath(localPath);
            this.insertInDatabase(ChatMessage.MessageStatus.PENDING_FOR_UPLOAD);
        }
    }

    /**
     * New message of given type.
     */
    public class VideoMessage extends BaseMessage {
        String localPath;

        VideoMessage(String to) {
            super(ChatMessage.ChatMessageType.VIDEO, to);
        }

        /**
         * Set a File for the message
         *
         * @param imageFile A valid file reference.
         * @return Self
         */
        public VideoMessage setVideo(File imageFile) throws FileError {
            this.checkFile(imageFile);
            this.localPath = imageFile.getAbsolutePath();
            return this;
        }

        /**
         * Set an Uri for obtaining the file that will be sent.
         *
         * @param uri The uri from where the file can be loaded.
         * @return Self
         */
        public VideoMessage setVideo(Uri uri) throws FileError {
            // Goes through setVideo(File), so the same null and size checks apply.
            File videoFile = this.getFileToUri(uri);
            return this.setVideo(videoFile);
        }

        /**
         * Write the message and make it available for sending.
         */
        public void send() {
            FileMessageDataModel dataModel = (FileMessageDataModel) messageBodyData;
            dataModel.setLocalPath(localPath);
            this.insertInDatabase(ChatMessage.MessageStatus.PENDING_FOR_UPLOAD);
        }
    }

    public class ContactMessage extends BaseMessage {
        private String name;
        private String vCardString;

        ContactMessage(String to) {
            super(ChatMessage.ChatMessageType.CONTACT, to);
        }

        /**
         * Set the vcard for this ContactMessage
         * <p />
         * It is assumed that there is a valid vcard format.
         *
         * @param vCard String in the vcard format.
         * @return Self
         */
        public ContactMessage setVCard(String vCard) {
            // Stored as given, with no format check; name stays unset on this path.
            this.vCardString = vCard;
            return this;
        }

        /**
         * Set a contact's uri for getting its vcard.
         *
         * @param contactUri Uri from where the vcard can be extracted.
         * @return Self
         */
        public ContactMessage setVCard(Uri contactUri) throws FileError {
            String lookupKey;

            Cursor cursor = ctx.getContentResolver().query(contactUri, null, null, null, null);
            // No cursor or no row for this contact fails with the same FileError as a read failure.
            if (cursor != null && cursor.moveToFirst()) {
                lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                this.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // The vCard is fetched through the contact's lookup key rather than the Uri that
                // was passed in.
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                try {
                    AssetFileDescriptor fd = ctx.getContentResolver().openAssetFileDescriptor(uri, "r");
                    FileInputStream fis = fd.createInputStream();
                    // Read to the end, since a streamed vCard declares no length.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    for (int readNum; (readNum = fis.read(buf)) != -1; ) {
                        bos.write(buf, 0, readNum);
                    }
                    // Decoded with the platform default charset.
                    this.vCardString = new String(bos.toByteArray());
                } catch (FileNotFoundException e) {
                    // Open and read failures all surface as one FileError message, so the cause
                    // cannot be told apart.
                    throw new FileError("Couldn't create a contact message");
                } catch (IOException e) {
                    throw new FileError("Couldn't create a contact message");
                }
            } else {
                throw new FileError("Couldn't create a contact message");
            }
            return this;
        }

        /**
         * Write the message and make it available for sending.
         */
        public void send() {
            ContactMessageDataModelModel dataModel = (ContactMessageDataModelModel) messageBodyData;
            dataModel.setName(name);
            dataModel.setVcard(vCardString);
            this.insertInDatabase(ChatMessage.MessageStatus.PENDING);
        }
    }

    public class LocationMessage extends BaseMessage {
        private Position position;

        LocationMessage(String to) {
            super(ChatMessage.ChatMessageType.LOCATION, to);
            // Created up front so the coordinate setters can be chained in any order. A coordinate
            // never set keeps the Position default.
            this.position = new Position();
        }

        /**
         * Set the latitude for the position in this message.
         *
         * @param latitude Location's latitude.
         * @return Self
         */
        public LocationMessage setLatitude(double latitude) {
            this.position.setLat(latitude);
            return this;
        }

        /**
         * Set the longitude for the position in this message.
         *
         * @param longitude Location's longitude.
         * @return Self
         */
        public LocationMessage setLongitude(double longitude) {
            this.position.setLng(longitude);
            return this;
        }

        /**
         * Write the message and make it available for sending.
         */
        public void send() {
            final LocationMessageDataModel dataModel = (LocationMessageDataModel) messageBodyData;
            dataModel.setPosition(position);
            // Locations are stored as PENDING_FOR_UPLOAD, the same as file messages.
            this.insertInDatabase(ChatMessage.MessageStatus.PENDING_FOR_UPLOAD);
        }
    }

    public class CustomMessage extends BaseMessage {
        private String title;
        private String description;
        private String thumbnail;
        private String sharingUrl;
        private String customData;

        CustomMessage(String to) {
            super(ChatMessage.ChatMessageType.CUSTOM, to);
        }

        /**
         * Set the description.
         *
         * @return Self
         */
        public CustomMessage setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Set the thumbnail.
         *
         * @return Self
         */
        public CustomMessage setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        /**
         * Set the custom_data
         *
         * @return Self
         */
        public CustomMessage setCustomData(String customData) {
            this.customData = customData;
            return this;
        }

        /**
         * Set the sharing url
         *
         * @return Self
         */
        public CustomMessage setSharingUrl(String sharingUrl) {
            this.sharingUrl = sharingUrl;
            return this;
        }

        /**
         * Set the title
         *
         * @return Self
         */
        public CustomMessage setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Write the message and make it available for sending.
         */
        public void send() {
            // Each field is copied only at send time, so setters may be called in any order
            // beforehand.
            CustomMessageDataModel dataModel = (CustomMessageDataModel) messageBodyData;
            dataModel.setDescription(description);
            dataModel.setThumbnail(thumbnail);
            dataModel.setCustom_data(customData);
            dataModel.setSharing_url(sharingUrl);
            dataModel.setTitle(title);
            this.insertInDatabase(ChatMessage.MessageStatus.PENDING);
        }
    }
}
