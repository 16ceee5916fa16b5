/*
 * Keeps a presence websocket open to the chat server, answers its heartbeats and passes typing
 * notifications to registered listeners on the main thread. On start and on every "poke" message
 * it fetches the roster. onRosterAvailable then syncs events from the last stored event id and
 * bulk-inserts chats, users and members through the content resolver. start() opens the socket
 * only when none is connected. stop() sets forceDisconnect, so later disconnect or error callbacks
 * do not reconnect. Listeners live in a lazily created list that the typing, event and removal
 * paths all share.
 */
package com.pelvonia.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class ChatWebSocket implements EventsCallback,
        RosterCallback, WebSocketClient.WebSocketCallbacks {
    private final String JID = "jid";
    private final String API_TOKEN = "api-token";
    private final String HEARTBEAT_MSG = "hb";
    private final String HEARTBEAT__ACK_MSG = "hb-ack";
    private final String POKE = "poke";
    /**
     * Typing callbacks are posted to this main-looper handler, so listeners run on the UI thread
     * whatever thread delivers socket messages.
     */
    private final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    WebSocketClient webSocketClient;
    private List<BasicNameValuePair> headers;
    private Context ctx;
    /**
     * Records what start() or stop() asked for, not the live socket state; isSocketConnected()
     * asks the client instead.
     */
    private boolean connected;
    /**
     * Set only by stop(); while true, onDisconnect and onError skip reconnecting.
     */
    private boolean forceDisconnect;
    private ChatManagerService chatManagerService;
    ChatPreferences preferences;
    ArrayList<CommunicationServiceCallbacks> listeners;

    private final String IS_TYPING_EVENT = "typing";
    private final String STARTED_TYPING = "begin";
    private final String STOPPED_TYPING = "end";
    private final String TYPING_EVENT_CONTENT_SEPARATOR = ":";
    /**
     * Built as "typing:begin:", so startTyping("u1") sends "typing:begin:u1"; the stop form
     * likewise yields "typing:end:u1".
     */
    private final String STARTED_TYPING_EVENT = IS_TYPING_EVENT + TYPING_EVENT_CONTENT_SEPARATOR + STARTED_TYPING + TYPING_EVENT_CONTENT_SEPARATOR;
    private final String STOPPED_TYPING_EVENT = IS_TYPING_EVENT + TYPING_EVENT_CONTENT_SEPARATOR + STOPPED_TYPING + TYPING_EVENT_CONTENT_SEPARATOR;

    private ChatTable chatTable;
    private UsersTable usersTable ;
    private MembersTable membersTable ;

    ChatWebSocket(Context context) {
        ctx = context;
        preferences = new ChatPreferences(context);
        headers = new ArrayList<>();
        chatManagerService = new ChatManagerService(context);
        chatTable = new ChatTable(ctx);
        usersTable = new UsersTable(ctx);
        membersTable = new MembersTable(ctx);
    }

    /**
     * The list is created on first use and duplicates are not checked, so a listener added twice
     * gets each callback twice.
     */
    void setListener(CommunicationServiceCallbacks listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * The roster is requested even when the socket was already connected, so every start refreshes
     * it.
     */
    void start() {
        connected = true;
        forceDisconnect = false;
        Log.d("ChatWebSocket start");
        if (!isSocketConnected()) {
            init();
        }
        getRoster();
    }

    void stop() {
        connected = false;
        forceDisconnect = true;
        if (isSocketConnected()) webSocketClient.disconnect();
    }

    private void init() {
        Log.d("ChatWebSocket init");
        setupHeaders();
        // The https scheme becomes wss, a trailing slash is added only if missing, and
        // "presence/app" is appended, so a base URL with or without a final slash gives exactly
        // one slash before "presence".
        String url = preferences.getChatUrl().replace("https://", "wss://");
        if (!url.endsWith("/")) url += "/";
        url += "presence/app";
        Log.d("ChatWebSocket --> URL:" + url);
        URI uri;

        // On a malformed URI this logs and returns before creating a client or starting
        // MessageService, so webSocketClient keeps its previous value.
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            Log.d("ChatWebSocket error-->" + e.getMessage());
            e.printStackTrace();
            return;
        }

        // The client calls back into this object and sends the jid and api-token headers just
        // built by setupHeaders().
        webSocketClient = new WebSocketClient(uri, this,  headers);
        webSocketClient.connect();

        //Start MessageService

        Intent messageService = new Intent(ctx, MessageService.class);
        // MessageService is started on each init, which happens whenever start() finds no
        // connected socket.
        ctx.startService(messageService);
    }

    private void setupHeaders() {
        // headers are rebuilt on every init, so drop the ones of an earlier connection
        headers.clear();
        Log.d("ChatWebSocket JID-->" + preferences.getJid());
        headers.add(new BasicNameValuePair(JID, preferences.getJid()));
        headers.add(new BasicNameValuePair(API_TOKEN, preferences.getApiToken()));
    }

    @Override
    public final void onConnect () {
        Log.d("ChatWebSocket onConnect");
    }

    @Override
    public final void onMessage (String message) {
        Log.d("ChatWebSocket onMEssage-->" + message);
        // "hb" is answered with "hb-ack", "poke" triggers a roster refetch, and any other text is
        // checked as a typing event.
        switch (message) {
            case HEARTBEAT_MSG:
                webSocketClient.send(HEARTBEAT__ACK_MSG);
                break;
            case POKE:
                getRoster();
                break;
            default:
                typingEventProcess(message);
                break;
        }
    }

    /**
     * The result arrives asynchronously in onRosterAvailable, which also starts the event sync.
     */
    private void getRoster() {
        chatManagerService.roster(this);

    }

    private boolean isSocketConnected() {
        return (webSocketClient != null && webSocketClient.isConnected());
    }

    boolean isConnected() {
        return connected;
    }

    /**
     * Reuses the existing client, so an earlier init() must have created it.
     */
    void connectSocket() {
        webSocketClient.connect();
    }

    boolean hasListener() {
        return ((listeners != null) && listeners.size() > 0);
    }

    // event format: typing:<begin|end>:<jid>
    private void typingEventProcess(final String eventContent) {
        // For "typing:begin:u1", splitting on ":" gives "begin" at index 1 and "u1" at index 2;
        // any type other than "begin" is delivered as stopTyping.
        if ((eventContent.contains(IS_TYPING_EVENT)) && this.hasListener()) {
            final String typingEventType = eventContent.split(TYPING_EVENT_CONTENT_SEPARATOR)[1];
            final String friendJid = eventContent.split(TYPING_EVENT_CONTENT_SEPARATOR)[2];
            if (typingEventType.equals(STARTED_TYPING)) {
                MAIN_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener list is checked again when the runnable runs, because
                        // listeners may be removed between posting and running.
                        if ((listeners != null && listeners.size() > 0)) {
                            for (CommunicationServiceCallbacks l : listeners) {
                                l.startTyping(friendJid);
                            }
                        }
                    }
                });
            } else {
                MAIN_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        if ((listeners != null && listeners.size() > 0)) {
                            for (CommunicationServiceCallbacks l : listeners) {
                                l.stopTyping(friendJid);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Nothing is sent and nothing is queued while the socket is down.
     */
    void startTyping(String friendId) {
        if (isSocketConnected()) {
            webSocketClient.send(STARTED_TYPING_EVENT + friendId);
        }
    }

    void stopTyping(String friendId) {
        if (isSocketConnected()) {
            webSocketClient.send(STOPPED_TYPING_EVENT + friendId);
        }

    }

    /**
     * With no stored event id, the first sync passes no id and the count argument 5; later syncs
     * pass the stored id and -1.
     */
    private void synNewEvents() {
        final String LAST_EVENT_ID = preferences.getLastEventId();
        if (TextUtils.isEmpty(LAST_EVENT_ID)){
            chatManagerService.getEventsService().getEvents( null, null, 5, this);
        }else{
            chatManagerService.getEventsService().getEvents(LAST_EVENT_ID, null, -1, this);
        }
    }

    @Override
    public final void onMessage ( byte[] data){

    }

    @Override
    public final void onDisconnect ( int code, String reason){
        Log.d("ChatWebSocket onDisconnect");
        if (!forceDisconnect) {
            Log.d("ChatWebSocket reconnect");
            connectSocket();
        }
    }

    @Override
    public final void onError (Exception error){
        // Reconnects on an error unless stop() set forceDisconnect.
        Log.d("ChatWebSocket onError" + error.getMessage());
        if (!forceDisconnect) {
            connectSocket();
        }
    }


    @Override
    public final void onError (PelvoniaError error){
    }


    @Override
    public final void onEventsAvailable (EventsModel eventsModel){
        if (eventsModel.getEvent() != null) {
            preferences.setLastEventId(eventsModel.getEvent().getEventId());
            eventsModel.getEvent().processEvent(eventsModel.getEvent(), ctx, this.listeners);
        } else {
            if (eventsModel.getEvents() != null) {
                for (EventModel eventModel : eventsModel.getEvents()) {
                    eventModel.processEvent(eventModel, ctx, this.listeners);
                }
                if (eventsModel.getEvents().size() > 0) {
                    preferences.setLastEventId(eventsModel.getEvents().get(0).getEventId());
                }
            }
        }
    }

    @Override
    public void onRosterAvailable(ArrayList<ChatRoster> rosters) {
        this.synNewEvents();
        ContentValues[] values = chatTable.toContentValuesArray(rosters);
        ctx.getContentResolver().bulkInsert(chatTable.getContentUri(), values);
        /// Now , we need to extract the  User from rosters and insert into UserTable
        ArrayList<User> users = new ArrayList<User>();
        ArrayList<ContentValues> members = new ArrayList<ContentValues>();
        populateArrays(rosters, users, members);
        ContentValues[] membersArray = convertListToArray(members);
        ctx.getContentResolver().bulkInsert(usersTable.getContentUri(), usersTable.toArrayContentValues(users));
        ctx.getContentResolver().bulkInsert(membersTable.getContentUri(), membersArray);
    }

    private ContentValues[] convertListToArray(ArrayList<ContentValues> membersList){
        ContentValues[] arrayList = new ContentValues[membersList.size()];
        for (int i = 0; i < membersList.size(); i++) {
            arrayList[i] = membersList.get(i);
        }
        return arrayList;
    }
    /**
     * A group roster adds all its members to users and one member row per member under the group
     * jid. A one-to-one roster builds a User from the friend fields and adds a member row whose
     * chat jid and member jid are both that jid, for example (u1, u1).
     */
    private void populateArrays(ArrayList<ChatRoster> rosters, ArrayList<User> users, ArrayList<ContentValues> members){
        for(ChatRoster r : rosters){
            if(r.getType().equals(RosterModel.chatType.GROUP)){
                users.addAll(r.getInfo().getMembers());
                members.addAll(Arrays.asList(membersTable.toContentValuesArray(r.getInfo().getJid(),r.getInfo().getMembers())));
            }else{
                User user = new User();
                user.setName(r.getInfo().getFriendName());
                user.setAvatarPicture(r.getInfo().getFriendPicture());
                user.setAvatarIcon(r.getInfo().getFriendIcon());
                user.setJid(r.getInfo().getJid());
                users.add(user);
                members.add(membersTable.toContentValues(r.getInfo().getJid(), r.getInfo().getJid()));
            }
        }
    }

    /**
     * ArrayList.remove removes only the first matching entry, so a listener added twice stays
     * registered once.
     */
    void removeListener(CommunicationServiceCallbacks listener) {
        if (listeners != null && listeners.size() > 0)
            listeners.remove(listener);
    }
}
