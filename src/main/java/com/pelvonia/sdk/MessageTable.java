package com.pelvonia.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

/**
 * 
 * This table holds all the meta-data related to the message object that is going to be
 * stored into the SQLite database. All the data here includes information about the client that is
 * sending the message or that is receiving the message.
 * 
 */
class MessageTable extends Table {

    /**
     * Path code used when registering this table with a UriMatcher. It stays 0 until setPathCode
     * is called, and addUri registers whatever value it holds at that moment.
     */
    int pathCode;

    final String path = MessageTable.MessageColumns.TABLE_NAME;

    /**
     * Built from the table name, so the type ends in ".messages"; renaming TABLE_NAME changes the
     * type as well.
     */
    final String contentType = "vnd.android.cursor.dir/vnd.com.pustech.sdk."
            + MessageTable.MessageColumns.TABLE_NAME;

    /**
     * MESSAGE_ID is the primary key, so a second row with the same message id breaks the key. _ID
     * is a plain INTEGER column, not the row key, and toContentValues never fills it. Latitude and
     * longitude are stored in TEXT columns, and buildFromCursor reads them back with getDouble.
     */
    private final String sqlCreateEntries = "CREATE TABLE " + getTableName() + " ( "
            + MessageTable.MessageColumns._ID + " INTEGER " + "," + MessageTable.MessageColumns.MESSAGE_ID + " TEXT "
            + " PRIMARY KEY" + "," + MessageTable.MessageColumns.CHAT_TYPE + " TEXT " + ","
            + MessageTable.MessageColumns.CHAT_JID + " TEXT " + "," + MessageTable.MessageColumns.MESSAGE_TYPE + " TEXT "
            + "," + MessageTable.MessageColumns.TO + " TEXT " + "," + MessageTable.MessageColumns.FROM + " TEXT " + ","
            + MessageTable.MessageColumns.TARGET + " TEXT " + "," + MessageTable.MessageColumns.DATE + " TEXT "
            + "," + MessageTable.MessageColumns.STATUS + " TEXT " + "," + MessageTable.MessageColumns.TEXT + " TEXT " + ","
            + MessageTable.MessageColumns.URL + " TEXT " + "," + MessageTable.MessageColumns.THUMBNAIL_URL + " TEXT " + ","
            + MessageTable.MessageColumns.LOCAL_PATH + " TEXT " + "," + MessageTable.MessageColumns.LATITUDE + " TEXT " + ","
            + MessageTable.MessageColumns.LONGITUDE + " TEXT " + "," + MessageTable.MessageColumns.CONTACT_NAME + " TEXT "
            + "," + MessageTable.MessageColumns.CONTACT_VCARD + " TEXT " + "," + MessageTable.MessageColumns.DIRECTION + " TEXT " + ","
            + MessageTable.MessageColumns.CUSTOM_DATA + " TEXT " + "," + MessageTable.MessageColumns.CUSTOM_DESCRIPTION + " TEXT " + ","
            + MessageTable.MessageColumns.CUSTOM_SHARE_URL + " TEXT " + "," + MessageTable.MessageColumns.CUSTOM_THUMBNAIL_URL + " TEXT " + ","
            + MessageTable.MessageColumns.CUSTOM_TITLE + " TEXT " + ");";

    /**
     * getTableName returns a constant, so calling it while fields are being initialised does not
     * depend on any field that is not yet set.
     */
    private final String sqlDeleteEntries = "DROP TABLE IF EXISTS " + getTableName();

    private Uri contentUri;

    private ChatPreferences preferences;

    private String chatJid;

    /**
     * 
     * @param context is the current android context, it is used to gather the different values from
     *        the current instance of the application.
     */
    MessageTable(Context context) {
        super(context);

        // The user's jid is read once, here. toContentValues compares senders against this copy,
        // so a jid stored later is not seen by this instance.
        preferences = new ChatPreferences(context);
        chatJid = preferences.getJid();
    }

    @Override
    void createTable(SQLiteDatabase db) {
        db.execSQL(sqlCreateEntries);
    }

    @Override
    void removeTable(SQLiteDatabase db) {
        db.execSQL(sqlDeleteEntries);
    }

    @Override
    void addUri(UriMatcher uriMatcher) {
        uriMatcher.addURI(getAuthority(), path, getPathCode());
    }

    @Override
    void createContentUri(Uri baseUri) {
        contentUri = baseUri.buildUpon().appendPath(path).build();
    }

    @Override
    Uri getContentUri() {
        // The content uri is built lazily from the base uri on first use and then reused.
        if (contentUri == null) {
            createContentUri(getBaseUri());
        }
        return contentUri;
    }

    @Override
    int getPathCode() {
        return pathCode;
    }

    @Override
    String getTableName() {
        return MessageTable.MessageColumns.TABLE_NAME;
    }

    @Override
    void setPathCode(int pathCode) {
        this.pathCode = pathCode;

    }

    /**
     * The cursor must already sit on a row of this table. MESSAGE_TYPE and CHAT_TYPE must hold
     * enum constant names: valueOf throws IllegalArgumentException on an unknown name and
     * NullPointerException on null.
     */
    public BaseMessageModel buildFromCursor(Cursor cursor) {
        MessageBodyModel msgBody = new MessageBodyModel();

        msgBody.setId(cursor.getString(cursor.getColumnIndex(MessageTable.MessageColumns.MESSAGE_ID)));

        ChatMessage.ChatMessageType type = ChatMessage.ChatMessageType.valueOf(cursor.getString(cursor
                .getColumnIndex(MessageTable.MessageColumns.MESSAGE_TYPE)));

        msgBody.setType(type);

        // This plain model stays in place for any type without a case below.
        MessageBodyDataModel dataModel = new MessageBodyDataModel();

        switch (type) {
            case TEXT:
                dataModel = new TextMessageBodyDataModel();
                ((TextMessageBodyDataModel) dataModel).setText(cursor.getString(cursor
                        .getColumnIndex(MessageTable.MessageColumns.TEXT)));
                break;

            // Pictures and videos share the same three file columns.
            case PICTURE:
            case VIDEO:
                dataModel = new FileMessageDataModel();
                ((FileMessageDataModel) dataModel).setThumbnail(cursor.getString(cursor
                        .getColumnIndex(MessageTable.MessageColumns.THUMBNAIL_URL)));
                ((FileMessageDataModel) dataModel).setUrl(cursor.getString(cursor
                        .getColumnIndex(MessageTable.MessageColumns.URL)));
                ((FileMessageDataModel) dataModel).setLocalPath(cursor.getString(cursor
                        .getColumnIndex(MessageTable.MessageColumns.LOCAL_PATH)));
                break;

            case LOCATION:
                dataModel = new LocationMessageDataModel();
                Position position = new Position();

                // The TEXT columns are converted by getDouble. For example, a stored "41.38" reads
                // back as 41.38.
                position
                        .setLat(cursor.getDouble(cursor.getColumnIndex(MessageTable.MessageColumns.LATITUDE)));
                position.setLng(cursor
                        .getDouble(cursor.getColumnIndex(MessageTable.MessageColumns.LONGITUDE)));
                ((LocationMessageDataModel) dataModel).setPosition(position);
                ((LocationMessageDataModel) dataModel).setThumbnail(cursor.getString(cursor
                        .getColumnIndex(MessageTable.MessageColumns.THUMBNAIL_URL)));
                break;

            case CONTACT:
                dataModel = new ContactMessageDataModelModel();
                ((ContactMessageDataModelModel) dataModel).setName(cursor.getString(cursor
                        .getColumnIndex(MessageTable.MessageColumns.CONTACT_NAME)));
                ((ContactMessageDataModelModel) dataModel).setVcard(cursor.getString(cursor
                        .getColumnIndex(MessageTable.MessageColumns.CONTACT_VCARD)));
                break;

            case CUSTOM:
                dataModel = new CustomMessageDataModel();
                ((CustomMessageDataModel) dataModel).setDescription(cursor.getString(cursor.getColumnIndex(MessageTable.MessageColumns.CUSTOM_DESCRIPTION)));
                ((CustomMessageDataModel) dataModel).setSharing_url(cursor.getString(cursor.getColumnIndex(MessageTable.MessageColumns.CUSTOM_SHARE_URL)));
                ((CustomMessageDataModel) dataModel).setThumbnail( cursor.getString(cursor.getColumnIndex(MessageTable.MessageColumns.CUSTOM_THUMBNAIL_URL)));
                ((CustomMessageDataModel) dataModel).setCustom_data( cursor.getString(cursor.getColumnIndex(MessageTable.MessageColumns.CUSTOM_DATA)));
                ((CustomMessageDataModel) dataModel).setTitle( cursor.getString(cursor.getColumnIndex(MessageTable.MessageColumns.CUSTOM_TITLE)));
                break;
            default:
                break;
        }

        msgBody.setMessageBodyDataModel(dataModel);

        BaseMessageModel baseMessage = new BaseMessageModel();

        // STATUS and DIRECTION are not read back into the model.
        baseMessage.setDate(cursor.getString(cursor.getColumnIndex(MessageTable.MessageColumns.DATE)));
        baseMessage.setChatType(BaseMessageModel.ChatType.valueOf(cursor.getString(cursor
                .getColumnIndex(MessageTable.MessageColumns.CHAT_TYPE))));
        baseMessage.setTo(cursor.getString(cursor.getColumnIndex(MessageTable.MessageColumns.TO)));
        baseMessage.setFrom(cursor.getString(cursor.getColumnIndex(MessageTable.MessageColumns.FROM)));
        baseMessage.setBody(msgBody);
        baseMessage.setTarget(cursor.getString(cursor.getColumnIndex(MessageTable.MessageColumns.TARGET)));

        return baseMessage;
    }

    /**
     * Reads from the first row whatever the current cursor position. An empty cursor gives an
     * empty list. The cursor is left open for the caller.
     */
    public ArrayList<BaseMessageModel> buildFromCursorAllItems(Cursor cursor) {

        ArrayList<BaseMessageModel> items = new ArrayList<BaseMessageModel>();

        if (cursor.moveToFirst()) {
            do {
                items.add(buildFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        return items;
    }

    @Override
    String getContentType() {
        return contentType;
    }

    /**
     * model.getFrom() must not be null, because equals is called on it. The row is OUTGOING when
     * the sender is this user's jid and INCOMING otherwise. _ID is not filled.
     */
    public ContentValues toContentValues(BaseMessageModel model, ChatMessage.MessageStatus messageStatus) {

        ContentValues values = new ContentValues();

        if (model.getFrom().equals(chatJid)) {
            values.put(MessageTable.MessageColumns.DIRECTION, ChatMessage.Direction.OUTGOING.name());
        } else {
            values.put(MessageTable.MessageColumns.DIRECTION, ChatMessage.Direction.INCOMING.name());
        }

        values.put(MessageTable.MessageColumns.CHAT_TYPE, model.getChatType());

        // the chat is identified by the "to" address when there is one, otherwise by the "from" address
        values.put(MessageTable.MessageColumns.CHAT_JID, model.getTo() != null ? model.getTo() : model.getFrom());
        values.put(MessageTable.MessageColumns.TARGET, model.getTarget());
        // The stored type must be an enum constant name, because valueOf below and buildFromCursor
        // both parse it back.
        values.put(MessageTable.MessageColumns.MESSAGE_TYPE, model.getBody().getType());
        values.put(MessageTable.MessageColumns.MESSAGE_ID, model.getBody().getId());
        values.put(MessageTable.MessageColumns.FROM, model.getFrom());
        values.put(MessageTable.MessageColumns.TO, model.getTo());
        values.put(MessageTable.MessageColumns.DATE, model.getDate());

        // messageStatus must be non-null; it is stored by its name.
        values.put(MessageTable.MessageColumns.STATUS, messageStatus.name());

        ChatMessage.ChatMessageType type = ChatMessage.ChatMessageType.valueOf(model.getBody().getType());

        // Each case casts the body data to the class that buildFromCursor creates for that type. A
        // model whose data class does not match its type throws ClassCastException.
        switch (type) {
            case TEXT:
                values.put(MessageTable.MessageColumns.TEXT, (((TextMessageBodyDataModel) model.getBody()
                        .getMessageBodyDataModel()).getText()));
                break;

            case PICTURE:
            case VIDEO:
                values.put(MessageTable.MessageColumns.THUMBNAIL_URL, (((FileMessageDataModel) model.getBody()
                        .getMessageBodyDataModel()).getThumbnail()));
                values.put(MessageTable.MessageColumns.URL, (((FileMessageDataModel) model.getBody()
                        .getMessageBodyDataModel()).getUrl()));
                values.put(MessageTable.MessageColumns.LOCAL_PATH, (((FileMessageDataModel) model.getBody()
                        .getMessageBodyDataModel()).getLocalPath()));

                break;

            case LOCATION:
                values.put(MessageTable.MessageColumns.THUMBNAIL_URL, (((LocationMessageDataModel) model
                        .getBody().getMessageBodyDataModel()).getThumbnail()));
                // The numbers are written into TEXT columns.
                values.put(MessageTable.MessageColumns.LATITUDE, (((LocationMessageDataModel) model.getBody()
                        .getMessageBodyDataModel()).getPosition().getLat()));
                values.put(MessageTable.MessageColumns.LONGITUDE, (((LocationMessageDataModel) model.getBody()
                        .getMessageBodyDataModel()).getPosition().getLng()));

                break;

            case CONTACT:
                values.put(MessageTable.MessageColumns.CONTACT_NAME, (((ContactMessageDataModelModel) model
                        .getBody().getMessageBodyDataModel()).getName()));
                values.put(MessageTable.MessageColumns.CONTACT_VCARD, (((ContactMessageDataModelModel) model
                        .getBody().getMessageBodyDataModel()).getVcard()));
                break;

            case CUSTOM:
                values.put(MessageTable.MessageColumns.CUSTOM_DESCRIPTION, ((CustomMessageDataModel) model.getBody().getMessageBodyDataModel()).getDescription());
                values.put(MessageTable.MessageColumns.CUSTOM_SHARE_URL, ((CustomMessageDataModel) model.getBody().getMessageBodyDataModel()).getSharing_url());
                values.put(MessageTable.MessageColumns.CUSTOM_THUMBNAIL_URL, ((CustomMessageDataModel) model.getBody().getMessageBodyDataModel()).getThumbnail());
                values.put(MessageTable.MessageColumns.CUSTOM_DATA, ((CustomMessageDataModel) model.getBody().getMessageBodyDataModel()).getCustom_data());
                values.put(MessageTable.MessageColumns.CUSTOM_TITLE, ((CustomMessageDataModel) model.getBody().getMessageBodyDataModel()).getTitle());
                break;

            // Other types store only the shared columns set above.
            default:
                break;
        }
        return values;
    }

    /**
     * This class represents the message object in the SQLite database in form of a table.
     * 
     */
    static abstract class MessageColumns implements BaseColumns {

        /**
         * Also used as the content uri path segment and as the content type suffix. _ID comes from
         * BaseColumns.
         */
        static final String TABLE_NAME = "messages";

        /**
         * This column stores in string format the id of the message. It is the primary key of the
         * table, so it must be unique for each message.
         */
        static final String MESSAGE_ID = "message_id";

        /**
         * This column represents the type of the message.
         */
        static final String MESSAGE_TYPE = "message_type";

        /**
         * This column represents the type of chat that is being used to send the messages.
         */
        static final String CHAT_TYPE = "message_chat_type";

        /**
         * This column holds the jid that identifies the chat.
         */
        static final String CHAT_JID = "message_chat_jid";

        /**
         * This field represents the jid of the client that is sending the message.
         */
        static final String FROM = "message_from_jid";

        /**
         * This field represents the jid of the client that is receiving the message.
         */
        static final String TO = "message_to_jid";

        /**
         * This field represents the target jid of the message.
         */
        static final String TARGET = "message_target_jid";

        /**
         * This column represents the date when the message was sent or received.
         */
        static final String DATE = "message_date";

        /**
         * This column represents the status of the message.
         */
        static final String STATUS = "message_status";

        /**
         * Holds the name of ChatMessage$Direction.OUTGOING or INCOMING, set by comparing the sender with
         * the user's jid.
         */
        static final String DIRECTION = "message_direction";

        /**
         * In the case of a text message this column will hold the text that is being sent by the client.
         */
        static final String TEXT = "message_text";

        /**
         * In the case of a file message this column will hold the url in where the file was uploaded by
         * the sender.
         */
        static final String URL = "message_url";

        /**
         * In the case of a file or location message this column will hold the url of the thumbnail.
         */
        static final String THUMBNAIL_URL = "message_thumbnail_url";

        /**
         * In the case of having a file this column will hold in String the current path of the file into
         * the storage.
         */
        static final String LOCAL_PATH = "message_local_path";

        /**
         * In the case of having a location in this field the latitude will be saved
         */
        static final String LATITUDE = "message_latitude";

        /**
         * In the case of having a location in this field the longitude will be saved
         */
        static final String LONGITUDE = "message_longitude";

        /**
         * In the case of having a contact as the current chat message, this field will hold the contact
         * name.
         */
        static final String CONTACT_NAME = "message_contact_name";

        /**
         * Holds the vcard of a shared contact. It is written and read together with CONTACT_NAME.
         */
        static final String CONTACT_VCARD = "message_contact_vcard";

        /**
         * The CUSTOM_ columns are written by toContentValues and read by buildFromCursor only when the
         * message type is CUSTOM.
         */
        static final String CUSTOM_DATA = "message_custom_data";

        static final String CUSTOM_DESCRIPTION = "message_custom_description";

        static final String CUSTOM_SHARE_URL = "message_custom_share_url";

        static final String CUSTOM_THUMBNAIL_URL = "message_custom_thumbnail_url";

        static final String CUSTOM_TITLE = "message_custom_title";

        /**
         * the array with all the columns of the table used to control all the fields
         */
        static final String[] ALL_COLUMNS =
                {_ID, CHAT_TYPE, CHAT_JID, MESSAGE_TYPE, MESSAGE_ID, FROM, TARGET,
                        TO, DATE, STATUS, TEXT, URL, THUMBNAIL_URL, LOCAL_PATH, LATITUDE, LONGITUDE, CONTACT_NAME,
                        CONTACT_VCARD, DIRECTION, CUSTOM_DATA, CUSTOM_DESCRIPTION, CUSTOM_SHARE_URL, CUSTOM_THUMBNAIL_URL,
                        CUSTOM_TITLE};

    }
}
