package com.pelvonia.sdk;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.pelvonia.sdk.Callbacks.GenericCallback;
import com.pelvonia.sdk.Callbacks.UserProfileCallback;

import java.io.File;
import java.util.ArrayList;

public class UserManager implements ContactsCallback {

  ChatManagerService chatManagerService;
  Preferences preferences;
  ChatPreferences chatPreferences;
  UsersTable usersTable;
  Context ctx;

  UserManager(Context ctx) {
    this.ctx = ctx;
    chatManagerService = new ChatManagerService(ctx);
    usersTable = new UsersTable(ctx);
    preferences = new Preferences(ctx);
    chatPreferences = new ChatPreferences(ctx);
  }

  /**
   * Logout from chat, clean preferences and delete databases (chat & push).
   *
   * @param callback for receiving responses of type:
   *                 <ul>
   *                 <li>{@link com.pelvonia.sdk.Callbacks.GenericCallback#onSuccess()}</li>
   *                 <li>{@link com.pelvonia.sdk.Callbacks.GenericCallback#onError(PelvoniaError)}</li>
   *                 </ul>
   */
    public void logout(final GenericCallback callback) {
        // Collection and messaging are stopped before the server call, so nothing new is received
        // while logging out.
        DataCollectorManager.getInstance(ctx).logout();
        Intent i = new Intent(ctx, MessageService.class);
        ctx.stopService(i);
        PelvoniaApp.with(ctx).getBaseManager().getCommunicationManager().stop();
        // Local data is wiped only inside the callbacks, because the unregister request still
        // reads the push token from preferences. Both outcomes clean up, so a failed unregister
        // still logs the user out locally.
        chatManagerService.getUserChatService().removeDeviceRegistration(new GenericCallback() {
          @Override
          public void onSuccess() {
            cleanData();
            if (callback != null) {
              callback.onSuccess();
            }
          }

          @Override
          public void onError(PelvoniaError error) {
            cleanData();
            if (callback != null) {
              callback.onError(error);
            }
          }
        });
    }

    /**
     * The app id is read for the database names before preferences.clean() runs. Reversing the
     * order would lose the prefix, e.g. "<appId>chat.db".
     */
    final void cleanData() {
    ctx.deleteDatabase(preferences.getAppId() + "chat.db");
    ctx.deleteDatabase(preferences.getAppId() + "push.db");
    preferences.clean();
    chatPreferences.clean();
  }

  /**
   * Get my user entity from shared preferences
   */
  public User getMyUser() {
    return chatPreferences.getUser();
  }

  /**
   * Get contact by its jid
   */
  public User getUserInformationByJid(String jid) {
    StringBuilder clause = new StringBuilder();
    // Single quotes are doubled so the jid stays inside the SQL literal
    clause.append("user_jid").append("='").append(jid == null ? null : jid.replace("'", "''")).append("'");
    Cursor cursor = ctx.getContentResolver().query(usersTable.getContentUri(),
        UsersTable.UserColumns.ALL_COLUMNS, clause.toString(), null, null);
    // Returns null when no row matches the jid.
    User user = cursor.moveToFirst() ? User.buildFromCursor(cursor) : null;
    cursor.close();
    return user;
  }

  /**
   * Build contacts
   */
  public void buildContacts() {
    // Phone numbers are joined with commas and the trailing comma is removed, e.g. "111,222,".
    // becomes "111,222". With no contacts an empty string is sent.
    final StringBuilder contactNumbers = new StringBuilder();
    Cursor cursor = ctx.getContentResolver().query(
        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
    while (cursor.moveToNext()) {
      contactNumbers.append(cursor.getString(0)).append(",");
    }
    cursor.close();
    if (contactNumbers.length() > 0) {
      contactNumbers.deleteCharAt(contactNumbers.length() - 1);
    }
    // The full list is requested only until the first successful sync sets the flag in
    // onContactsAvailable.
    chatManagerService.getUserChatService().rebuildContacts(contactNumbers.toString(),
        !chatPreferences.isSynContacts(), this);
  }

  /**
   * Update the profile's name of the active user.
   *
   * @param userProfileName string for the active user profile
   * @param callback for receiving responses of type:
   *                 <ul>
   *                 <li>{@link com.pelvonia.sdk.Callbacks.UserProfileCallback#onUserProfileAvailable(UserData)}</li>
   *                 <li>{@link com.pelvonia.sdk.Callbacks.UserProfileCallback#onError(PelvoniaError)}</li>
   *                 </ul>
   */
  public void updateProfileName(String userProfileName, final UserProfileCallback callback) {
    chatManagerService.getUserChatService().userProfileUpdate(userProfileName, null, new UserDataCallback() {
      @Override
      public void onUserDataAvailable(UserData user) {
        chatPreferences.setUser(user);
        if (callback != null) {
          callback.onUserProfileAvailable(user);
        }
      }

      @Override
      public void onError(PelvoniaError error) {
        if (callback != null) {
          callback.onError(error);
        }
      }
    });
  }

  /**
   * Update the profile's image of the active user.
   *
   * @param userProfileImage file (the new profile image)
   * @param callback for receiving responses of type:
   *                 <ul>
   *                 <li>{@link com.pelvonia.sdk.Callbacks.UserProfileCallback#onUserProfileAvailable(UserData)}</li>
   *                 <li>{@link com.pelvonia.sdk.Callbacks.UserProfileCallback#onError(PelvoniaError)}</li>
   *                 </ul>
   */
  public void updateProfileImage(File userProfileImage, final UserProfileCallback callback) {
    chatManagerService.getUserChatService().userProfileUpdate(null, userProfileImage, new UserDataCallback() {
      @Override
      public void onUserDataAvailable(UserData user) {
        chatPreferences.setUser(user);
        callback.onUserProfileAvailable(user);
      }

      @Override
      public void onError(PelvoniaError error) {
        callback.onError(error);
      }
    });
  }

  /**
   * Returns a cursor with all available contacts
   *
   * @return cursor with all available contacts
   */
  public Cursor getAllContactsCursor() {
    return ctx.getContentResolver().query(usersTable.getContentUri(),
        UsersTable.UserColumns.ALL_COLUMNS, null, null, null);
  }

  /**
   * Creates a new contact in the database.
   *
   * @param user the new contact to create in the database
   */
  public void create(User user) {
    ctx.getContentResolver().insert(usersTable.getContentUri(), usersTable.toContentValues(user));
  }

    /**
     * Retrieves all contacts which do not have a (private) chat.
     *
     * @return Cursor of {@link com.pelvonia.sdk.User} rows
     */
    public Cursor getContactsWithoutChat() {

      StringBuilder sb = new StringBuilder();

      // Group chat rows are filtered out of members first. A user who only shares a group with us
      // still counts as having no chat.
      sb.append("SELECT *")
              .append(" FROM ")
              .append("users")
              .append(" u ")
              .append("WHERE NOT EXISTS ( ")
              .append(" SELECT *")
              .append(" FROM (")
              .append(" SELECT * FROM ")
              .append("members")
              .append(" WHERE ")
              .append("member_chat_jid")
              .append(" NOT LIKE '%@groups%' )") //Do not get JID which belong to groups
              .append(" m ")
              .append(" WHERE u.")
              .append("user_jid")
              .append(" = m.")
              .append("member_user_jid")
              .append(" );");


      return ctx.getContentResolver().query(usersTable.getRawQueryUri(), null, sb.toString(), null, null);

    }

  @Override
  public void onContactsAvailable(ArrayList<User> users, ArrayList<User> newFriends, ArrayList<User> deletedFriends) {
    // Marks the first sync as done, so later rebuilds ask for incremental changes.
    if (!chatPreferences.isSynContacts()) {
      chatPreferences.setSyncContacts();
    }
    updateDatabase(users, newFriends, deletedFriends);
  }

  /**
   * Errors from contact sync are ignored.
   */
  @Override
  public void onError(PelvoniaError error) {

  }

  /**
   * Saves contacts in the user table
   *
   * @param users          List with contacts
   * @param newFriends     Contacts to add
   * @param deletedFriends Contacts to remove
   */
  private void updateDatabase(ArrayList<User> users, ArrayList<User> newFriends, ArrayList<User> deletedFriends) {
    // Inserts run before deletes, so a user listed both as a new friend and as deleted ends up
    // removed.
    if (users != null) {
      ctx.getContentResolver().bulkInsert(usersTable.getContentUri(), usersTable.toArrayContentValues(users));
    }
    if (newFriends != null) {
      ctx.getContentResolver().bulkInsert(usersTable.getContentUri(), usersTable.toArrayContentValues(newFriends));
    }
    if (deletedFriends != null) {
      for (User user : deletedFriends) {
        String jid = user.getJid();
        // Single quotes are doubled so the jid stays inside the SQL literal, e.g. a'b becomes
        // a''b.
        ctx.getContentResolver().delete(usersTable.getContentUri(),
            " user_jid" +
                " = '" + (jid == null ? null : jid.replace("'", "''")) + "'", null);
      }
    }
  }
}
