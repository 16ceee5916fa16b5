/*
 * Keeps the chat session in a private SharedPreferences file: the server URL, API token, JID, the
 * user as Gson JSON, the last event id and a contacts-synced flag. Setters write through an
 * editor, and getters return null or false when a key is absent. clean removes every key to end
 * the session.
 */
package com.pelvonia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * This class store all preferences of the user.
 */
public class ChatPreferences {

    SharedPreferences sharedPref;
    private Gson gson;
    //Key
    private String KEY_FILE_SHARED = "pelvoNiaChatPreferencesSDK";

    private String KEY_API_TOKEN = "keyApiToken";
    private String KEY_CHAT_URL = "keyChatUrl";
    private String KEY_JID = "keyJid";
    private String KEY_USER = "keyUser";
    private String KEY_LAST_EVENT_ID = "timeLastEventId";
    private String KEY_FIRST_SYNC_CONTACTS = "firstSyncContacts";


    /**
     * ChatPreferences requires a Context as a parameter.
     */
    public ChatPreferences(Context context) {
        // The file is opened through the application context, so keeping sharedPref does not hold
        // on to a passed-in Activity.
        sharedPref = context.getApplicationContext().getSharedPreferences(KEY_FILE_SHARED, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    String getApiToken() {
        return sharedPref.getString(KEY_API_TOKEN, null);
    }

    /**
     * apply writes to disk in the background, while setChatUrl, setLastEventId and clean use
     * commit, which writes synchronously before returning; in-memory reads see either kind of
     * change at once.
     */
    void setApiToken(String apiToken){
        sharedPref.edit().putString(KEY_API_TOKEN,apiToken).apply();
    }


    String getChatUrl() {
        return sharedPref.getString(KEY_CHAT_URL, null);
    }

    void setChatUrl(String chatUrl){
        sharedPref.edit().putString(KEY_CHAT_URL,chatUrl).commit();
    }

    public String getJid(){
        return sharedPref.getString(KEY_JID,null);
    }

    /**
     * True only when both the token and the JID are stored, as they are after a successful chat
     * registration.
     */
    public boolean isUserRegister(){
        return sharedPref.getString(KEY_API_TOKEN,null)!=null && sharedPref.getString(KEY_JID,null)!=null;
    }

    public User getUser(){
        String user = sharedPref.getString(KEY_USER,null);
        // A missing or empty stored string gives null, and no parse is attempted.
        return !TextUtils.isEmpty(user)?gson.fromJson(user,User.class):null;
    }

    void setUser(User data){
        String user = gson.toJson(data);
        sharedPref.edit().putString(KEY_USER,user).apply();
    }

    void setJid(String jid){
        sharedPref.edit().putString(KEY_JID,jid).apply();
    }

    void setLastEventId(String lastEventId){
        sharedPref.edit().putString(KEY_LAST_EVENT_ID,lastEventId).commit();
    }

    String getLastEventId(){
        return sharedPref.getString(KEY_LAST_EVENT_ID,null);
    }


    /**
     * This method only ever sets the flag to true; clean is the only place that resets it.
     */
    void setSyncContacts(){
        sharedPref.edit().putBoolean(KEY_FIRST_SYNC_CONTACTS, true).apply();
    }


    boolean isSynContacts(){
        return sharedPref.getBoolean(KEY_FIRST_SYNC_CONTACTS, false);
    }

    void clean(){

        sharedPref.edit().remove(KEY_CHAT_URL).commit();
        sharedPref.edit().remove(KEY_API_TOKEN).commit();
        sharedPref.edit().remove(KEY_JID).commit();
        sharedPref.edit().remove(KEY_USER).commit();
        sharedPref.edit().remove(KEY_LAST_EVENT_ID).commit();
        sharedPref.edit().remove(KEY_FIRST_SYNC_CONTACTS).commit();

    }

}
