/*
 * Keeps local chat, message and member tables in step with a remote chat service, reaching every
 * table through the app's ContentResolver. Reads either use plain selections on a table's content
 * URI or build raw SELECT strings with the short table aliases below, which go through chatTable's
 * raw-query URI. Create, delete and group actions call the services held by chatManagerService
 * first and change local rows inside their callbacks. The one exception is createNewChat, which
 * also writes locally before the server answers. Methods returning a Cursor hand it to the caller
 * to close; the list-returning variants close it themselves.
 */
package com.pelvonia.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvonia.sdk.Callbacks.GenericCallback;

import java.util.ArrayList;

public class ChatManager {



    /**
     * Aliases for chats, messages, users and members in the raw queries.
     * convertArrayToRawQuerySelectString gives each aliased column its bare name back, so result
     * cursors can be read with the plain column names.
     */
    private String tableTmpNameChat = "c";
    private String tableTmpNameMessages = "m";
    private String tableTmpNameUser = "u";
    private String tableTmpMembers = "me";
    // Handle context
    Context ctx;

    /**
     * Source of the remote single-chat and group-chat services. Every network action in this class
     * goes through it.
     */
    private ChatManagerService chatManagerService;


    //SQLite Table
    ChatTable chatTable;

    private MessageTable messageTable;
    MembersTable membersTable;


    /**
     * Package-private, so instances are made inside the SDK package. All table helpers are built
     * once here from the same context.
     */
    ChatManager(Context context) {
        this.ctx = context;
        this.chatManagerService = new ChatManagerService(context);

        this.chatTable = new ChatTable(context);
        this.messageTable = new MessageTable(context);
       this.membersTable = new MembersTable(context);


    }

    /**
     * Zeroes the chat's counter and marks as READ only messages that are incoming and still
     * RECEIVED. Outgoing messages and other statuses keep their status.
     */
    public void resetUnreadMessages(String jid) {
        ContentValues values = new ContentValues();
        values.put("chat_unread_messages", 0);
        this.ctx.getContentResolver().update(chatTable.getContentUri(), values, "chat_jid" + "=?", new String[] {jid});

        ContentValues valuesM = new ContentValues();
        valuesM.put("message_status", ChatMessage.MessageStatus.READ.name());

        // Only the jid is bound through "?"; the enum constants are inlined as quoted literals. So
        // the single-element argument array matches the single placeholder.
        String where =  "message_chat_jid" + "=?" +
                " AND " + "message_status" + "='" + ChatMessage.MessageStatus.RECEIVED.name() +"'" +
                " AND " + "message_direction" + "='" + ChatMessage.Direction.INCOMING +"'";
        this.ctx.getContentResolver().update(messageTable.getContentUri(), valuesM,where, new String[] {jid});

    }


    /**
     * Returns 0 when no chat row has this jid or the query yields no cursor.
     */
    public int getUnreadMessages(String jid) {

        int totalMessage = 0;

        Cursor cursorChat = this.ctx.getContentResolver().query(chatTable.getContentUri(), new String[] {"chat_unread_messages"},
                "chat_jid" + "=?", new String[] {jid}, null);
        if (cursorChat != null && cursorChat.moveToFirst()) {
            totalMessage = cursorChat.getInt(cursorChat.getColumnIndex("chat_unread_messages"));
        }
        if (cursorChat != null) {
            cursorChat.close();
        }
        return totalMessage;
    }


    /**
     * Returns null when the chat is missing. Because the three-table join is an inner join, it
     * also returns null when the chat has no member rows. The cursor is closed on both paths.
     */
    public Chat getChatByJid(String jid) {

        StringBuilder queryBuilder = new StringBuilder();

        // The comma-separated FROM with the equality conditions below joins chat to members to
        // users. A chat with three members yields three rows, and only the first-positioned cursor
        // is handed to Chat.buildFromCursorWithMembers.
        queryBuilder.append("SELECT ")
                .append(convertArrayToRawQuerySelectString(tableTmpNameChat, ChatTable.ChatColumns.ALL_COLUMNS))
                .append(" , ")
                .append(convertArrayToRawQuerySelectString(tableTmpNameUser, UsersTable.UserColumns.ALL_COLUMNS))
                .append(" FROM ")
                .append("chats")
                .append(" ")
                .append(tableTmpNameChat)
                .append(", ")
                .append("users")
                .append(" ")
                .append(tableTmpNameUser)
                .append(", ")
                .append("members")
                .append(" ")
                .append(tableTmpMembers)

                .append(" WHERE ")
                .append(tableTmpNameChat).append(".").append("chat_jid").append("=").append("'").append(escapeSqlLiteral(jid)).append("'")

                .append(" AND ")

                .append(tableTmpNameChat).append(".").append("chat_jid").append("=").append(tableTmpMembers)
                .append(".")
                .append("member_chat_jid")

                .append(" AND ")

                .append(tableTmpMembers).append(".").append("member_user_jid").append("=")
                .append(tableTmpNameUser)
                .append(".")
                .append("user_jid");
       Log.d("getChatByJid-->" + queryBuilder.toString());

        // The whole SQL statement travels in the selection argument, with no projection or
        // selection args, to the raw-query URI.
        Cursor cursor = this.ctx.getContentResolver().query(chatTable.getRawQueryUri(), null, queryBuilder.toString(), null, null);
        if (cursor != null && cursor.moveToFirst()) {

            Chat chat = Chat.buildFromCursorWithMembers(cursor);
            cursor.close();
            return chat;
        }
        if (cursor != null) {
            cursor.close();
        }

        return null;
    }

    /**
     * One row per chat with its newest message. The caller must close the returned cursor.
     */
    public Cursor getChatsWithLastMessages() {
        StringBuilder query = getRawQueryChatsWithLastMessages(null);
        Cursor cursor = this.ctx.getContentResolver().query(chatTable.getRawQueryUri(), null, query.toString(), null, null);
        return cursor;
    }

    /**
     * LEFT JOIN keeps chats with no messages; their message columns are null. Grouping by chat jid
     * yields one row per chat, with its newest message. whereQuery is appended verbatim, so the
     * caller must escape it.
     */
    private StringBuilder getRawQueryChatsWithLastMessages(String whereQuery) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ")
                .append(convertArrayToRawQuerySelectString(tableTmpNameMessages, MessageTable.MessageColumns.ALL_COLUMNS))
                .append(" , ")
                .append(convertArrayToRawQuerySelectString(tableTmpNameChat, ChatTable.ChatColumns.ALL_COLUMNS))
                // SQLite takes the other columns of a group from the row holding the MAX: the last message
                .append(" , MAX(").append(tableTmpNameMessages).append(".message_date)")
                .append(" FROM ")
                .append("chats")
                .append(" ")
                .append(tableTmpNameChat)
                .append(" LEFT JOIN ")
                .append("messages")
                .append(" ")
                .append(tableTmpNameMessages)
                .append(" ON (")
                .append(tableTmpNameChat)
                .append(".")
                .append("chat_jid")
                .append("=")
                .append(tableTmpNameMessages)
                .append(".")
                .append("message_chat_jid")
                .append(")");


        // A null or empty filter adds no WHERE clause, so every chat is listed.
        if(!TextUtils.isEmpty(whereQuery)) {
            query.append(" WHERE ").append(whereQuery);
        }

        // Sorting by the newest message's date puts recently active chats first. In SQLite NULL
        // sorts below any value, so with DESC chats without messages end up last.
        query.append(" group BY ")
                .append(tableTmpNameChat)
                .append(".")
                .append("chat_jid")
                .append(" ORDER BY ")
                .append(tableTmpNameMessages  ).append(".")
                .append("message_date").append(" DESC");


        //c" ist ein temporärer name vergibt man für dei tabelle.
        Log.d("RawwQuery =" + query.toString());
        return query;
    }

    /**
     * Substring match on chat_user_name through LIKE. Any % or _ typed in the name still acts as a
     * wildcard.
     */
    public Cursor getChatsFilterByName(String name) {
        StringBuilder whereBuilder = new StringBuilder();
        // Quotes in the name are doubled so they stay inside the SQL string literal
        whereBuilder.append(tableTmpNameChat).append(".").append("chat_user_name")
                .append(" LIKE '%")
                .append(name != null ? name.replace("'", "''") : null)
                .append("%'");


        StringBuilder queryBuilder = getRawQueryChatsWithLastMessages(whereBuilder.toString());
        Cursor cursor = this.ctx.getContentResolver().query(chatTable.getRawQueryUri(), null, queryBuilder.toString(), null, null);

        return cursor;
    }


    /**
     * Users with no member row for this chat. The caller closes the cursor.
     */
    public Cursor getUserNotIncludeInChat(String chatJid) {
        String rawQuery = createUserQueryInOrNotInChat(chatJid, false);
        Cursor cursor = this.ctx.getContentResolver().query(chatTable.getRawQueryUri(), null,
                rawQuery, null, null);
        return cursor;
    }

    /**
     * An empty result gives an empty list. The cursor is closed after the loop in both cases.
     */
    public ArrayList<User> getUserNotIncludeInChatList(String chatJid) {
        Cursor cursorUserNotIncludeInChat = getUserNotIncludeInChat(chatJid);
        ArrayList<User> users = new ArrayList<>();
        if (cursorUserNotIncludeInChat.moveToFirst()) {
            do {

                User user = User.buildFromCursor(cursorUserNotIncludeInChat);
                users.add(user);

            } while (cursorUserNotIncludeInChat.moveToNext());
        }
        cursorUserNotIncludeInChat.close();
        return users;
    }


    /**
     * Users that do have a member row for this chat. The caller closes the cursor.
     */
    public Cursor getCursorUserIncludeInChat(String chatJid) {
        String rawQuery = createUserQueryInOrNotInChat(chatJid, true);
        Cursor cursor = this.ctx.getContentResolver().query(chatTable.getRawQueryUri(), null,
                rawQuery, null, null);
        return cursor;
    }

    /**
     * Same loop as getUserNotIncludeInChatList, but over the IN variant of the query.
     */
    public ArrayList<User> getUserIncludeInChat(String chatJid) {

        Cursor cursorUserIncludeInChat = getCursorUserIncludeInChat(chatJid);
        ArrayList<User> users = new ArrayList<>();
        if (cursorUserIncludeInChat.moveToFirst()) {
            do {
                User user = User.buildFromCursor(cursorUserIncludeInChat);
                users.add(user);

            } while (cursorUserIncludeInChat.moveToNext());
        }
        cursorUserIncludeInChat.close();
        return users;

    }


    /**
     * Add +1 to chat unread messages
     */
    protected void addUnreadMessagesCount(String chatJid) {
        addUnreadMessagesCount(chatJid, 1);
    }

    /**
     * Add value to chat unread messages
     */
    protected void addUnreadMessagesCount(String chatJid, long count) {

        // Read-then-write on the same selection. With 3 stored and count 1, the row is updated to
        // 4. When no chat row matches, nothing is written.
        StringBuilder selection = new StringBuilder();
        selection.append("chat_jid").append("=?");
        String[] selectionArgs = new String[] {chatJid};
        Cursor cursor = this.ctx.getContentResolver().query(chatTable.getContentUri(), ChatTable.ChatColumns.ALL_COLUMNS, selection.toString(), selectionArgs, null);
        if (cursor.moveToFirst()) {
            long actualCount = cursor.getLong(cursor.getColumnIndex("chat_unread_messages"));
            long finally_count = count + actualCount;
            //Update count
            ContentValues finalCountValues = new ContentValues();
            finalCountValues.put("chat_unread_messages", finally_count);
            this.ctx.getContentResolver().update(chatTable.getContentUri(), finalCountValues, selection.toString(), selectionArgs);
        }
        cursor.close();
    }


    /**
     * in_chat chooses whether the outer condition is IN or NOT IN the members of chatJid.
     * chatJid is inlined with its quotes doubled.
     */
    private String createUserQueryInOrNotInChat(String chatJid, boolean in_chat) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ")
                .append(convertArrayToRawQuerySelectString(null, UsersTable.UserColumns.ALL_COLUMNS))
                .append(" FROM ")
                .append("users")
                .append(" WHERE ")
                .append("user_jid")
                .append(in_chat ? " IN (" : " NOT IN (")
                .append(" SELECT ")
                .append("member_user_jid")
                .append(" FROM ")
                .append("members")
                .append(" WHERE ")
                .append("member_chat_jid");
        // Closes both the quoted jid literal and the subquery's parenthesis opened by IN or NOT
        // IN.
        query.append("='").append(escapeSqlLiteral(chatJid)).append("')");
        return query.toString();
    }

    /**
     * Doubles single quotes so the value stays one SQL string literal; O'Brien becomes O''Brien. A
     * null value is passed through as null.
     */
    private static String escapeSqlLiteral(String value) {
        return value != null ? value.replace("'", "''") : null;
    }

    /**
     * With alias "c" and columns {"a","b"} the result is "c.a 'a' ,c.b 'b'". Without an alias it
     * is "a ,b". The quoted names become the column names seen in the cursor.
     */
    private String convertArrayToRawQuerySelectString(String tableTmpName, String[] columns) {


        StringBuilder query = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (!TextUtils.isEmpty(tableTmpName)) {
                query.append(tableTmpName)
                        .append(".")
                        .append(columns[i])
                        .append(" ")
                        .append("'")
                        .append(columns[i])
                        .append("'");

            } else {
                query.append(columns[i]);
            }
            if (i < columns.length - 1) {
                query.append(" ,");
            }

        }
        return query.toString();
    }

    /* CREATE CHAT WORKFLOW*/
    void insertSingleInDatabase(SingleChat singleChat) {

        // Wraps the chat in the base model that ChatTable.toContentValues takes.
        SingleChatBaseModel single = new SingleChatBaseModel();
        single.setChatInfo(singleChat);

        ContentValues cv = chatTable.toContentValues(single);
        this.ctx.getContentResolver().insert(chatTable.getContentUri(), cv);

        // A single chat's member row pairs the chat jid with itself as user jid. That lets the
        // member join in getChatByJid find a row for it.
        this.ctx.getContentResolver().insert(membersTable.getContentUri(), membersTable.toContentValues(singleChat.getJid(),singleChat.getJid()));

    }

    /**
     * A local row is written before the server call, so the chat exists locally at once. On
     * success the server's chat info is inserted again. On error the chat and its messages are
     * deleted and the caller is told.
     */
    public void createNewChat(final String jid, final GenericCallback callback) {


        final SingleChat chat = new SingleChat();
        chat.setJid(jid);

        // insert in Database
        insertSingleInDatabase(chat);

        chatManagerService.getChatService().CreateChat(jid, new ChatCallback(){
            @Override
            public void onChatInfoAvailable(SingleChat chat) {
                // We Will insert in Database
                insertSingleInDatabase(chat);
                //Success
                callback.onSuccess();
            }

            @Override
            public void onError(PelvoniaError error) {
                deleteChatFromDatabase(jid);
                callback.onError(error);
            }
        });


    }

    /**
     * Deletes the chat row and every message for the jid, each with a bound argument. Member rows
     * are left in place.
     */
    final void deleteChatFromDatabase(String jid) {
        StringBuilder whereBuilder = new StringBuilder();
        whereBuilder.append("chat_jid").append("=?");
        this.ctx.getContentResolver().delete(chatTable.getContentUri(), whereBuilder.toString(), new String[] {jid});

        // we delete all messages from this
        StringBuilder whereBuilderM = new StringBuilder();
        whereBuilderM.append("message_chat_jid").append("=?");
        this.ctx.getContentResolver().delete(messageTable.getContentUri(), whereBuilderM.toString(), new String[] {jid});
    }

    /**
     * Group chats are left and single chats are deleted on the server. Local rows go only after
     * the server reports success, through deleteCallback.
     */
    public void deleteChat(final Chat chat, final GenericCallback callback) {
        if(chat.isGroupChat()) {
            chatManagerService.getGroupChatService().leaveGroup(chat.getJid(), deleteCallback(chat, callback));
        }else {
            chatManagerService.getChatService().DeleteChat(chat.getJid(),deleteCallback(chat, callback));
        }
    }

    /**
     * Same as the callback version, but passes a null callback, which deleteCallback skips.
     */
    public void deleteChat(final Chat chat) {
        if(chat.isGroupChat()) {
            chatManagerService.getGroupChatService().leaveGroup(chat.getJid(), deleteCallback(chat, null));
        }else {
            chatManagerService.getChatService().DeleteChat(chat.getJid(),deleteCallback(chat, null));
        }
    }

    /**
     * Wraps the caller's callback so local deletion runs before onSuccess is forwarded. On error
     * nothing local changes. A null callback is allowed on both paths.
     */
    private GenericCallback deleteCallback(final Chat chat, final GenericCallback callback) {
        return new GenericCallback() {
            @Override
            public void onSuccess() {
                deleteChatFromDatabase(chat.getJid());
                if(callback != null) {
                    callback.onSuccess();
                }

            }

            @Override
            public void onError(PelvoniaError error) {
                if(callback != null) {
                    callback.onError(error);
                }

            }
        };
    }

    /**
     * Nothing is stored locally until the server returns the group. Then the group and its members
     * are written before the caller hears of it.
     */
    public void createNewGroupChat(final String groupName, final String picture, final GroupDataCallback callback) {

        chatManagerService.getGroupChatService().createGroup(groupName, null,picture, new GroupDataCallback() {
            @Override
            public void onGroupDataAvailable(GroupChat groupChat) {
                insertGroupInDatabase(groupChat);
                callback.onGroupDataAvailable(groupChat);
            }

            @Override
            public void onError(PelvoniaError error) {
                callback.onError(error);
            }
        });
    }

     /**
      * Builds its own ChatTable and MembersTable from ctx instead of the fields. It writes one
      * member row per member in groupChat.getMembers(). An empty member list gives an empty bulk
      * insert.
      */
     final void insertGroupInDatabase(GroupChat groupChat) {
        // We Will make values from Base Model
        GroupChatBaseModel groupBase = new GroupChatBaseModel();
        groupBase.setGroupInfo(groupChat);

        // We Will insert Chat Table
        ChatTable chatTable = new ChatTable(this.ctx);
        MembersTable membersTable = new MembersTable(this.ctx);
        ContentValues[] membersCvs = new ContentValues[groupChat.getMembers().size()];
        for (int i = 0; i < groupChat.getMembers().size() ; i++) {
            membersCvs[i] = membersTable.toContentValues(groupChat.getJid(),groupChat.getMembers().get(i).getJid());
        }
        this.ctx.getContentResolver().insert(chatTable.getContentUri(), chatTable.toContentValues(groupBase));
        // Member rows are bulk-inserted after the chat row.
        this.ctx.getContentResolver().bulkInsert(membersTable.getContentUri(), membersCvs);
    }

    /**
     * The local member row is added only after the server accepts the new member. On error the
     * caller is told and nothing local changes.
     */
    public void addMemberInGroup(final String groupChatJid, final String userJid, final GenericCallback genericCallback) {
        chatManagerService.getGroupChatService().addMember(groupChatJid, userJid, new GenericCallback() {
            @Override
            public void onSuccess() {
                ctx.getContentResolver().insert(membersTable.getContentUri(), membersTable.toContentValues(groupChatJid, userJid));
                genericCallback.onSuccess();
            }
            @Override
            public void onError(PelvoniaError error) {
                genericCallback.onError(error);
            }
        });
    }

    /**
     * Fetches the group from the server and rewrites its chat and member rows locally. There is no
     * callback, and errors are dropped.
     */
    public void showGroupInfo(final String groupChatJid) {
        chatManagerService.getGroupChatService().showGroupInfo(groupChatJid,new GroupDataCallback() {
            @Override
            public void onGroupDataAvailable(GroupChat groupChat) {
                insertGroupInDatabase(groupChat);
            }

            @Override
            public void onError(PelvoniaError error) {
            }
        });
    }


    /**
     * On success only the chat row is removed. Messages and member rows for the group are not
     * deleted here, unlike deleteChatFromDatabase.
     */
    public void leaveGroup(final String groupJid, final GenericCallback callback) {
        chatManagerService.getGroupChatService().leaveGroup(groupJid, new GenericCallback() {
            @Override
            public void onSuccess() {
                //delete in local
                ctx.getContentResolver().delete(chatTable.getContentUri(), "chat_jid" + "=?", new String[] {groupJid});
                callback.onSuccess();
            }

            @Override
            public void onError(PelvoniaError error) {
                callback.onError(error);
            }
        });
    }
}
