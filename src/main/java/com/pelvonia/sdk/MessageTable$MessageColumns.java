package com.pelvonia.sdk;

import android.provider.BaseColumns;

/**
 * This class represents the message object in the SQLite database in form of a table.
 * 
 */
abstract class MessageTable$MessageColumns implements BaseColumns {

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
