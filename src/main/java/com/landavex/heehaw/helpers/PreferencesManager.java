/*
 * Stores app objects in the default SharedPreferences as Gson JSON, one key each: the contact
 * list, the user and the current phone number. The contact methods read the static context stored
 * by the first getInstance call, so getInstance must run before them. The user and number methods
 * take a context on each call instead. Every save ends in commit, which writes synchronously.
 */
package com.landavex.heehaw.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PreferencesManager 
{
	private static volatile PreferencesManager instance = null;
	private static Context context;
	private static final String tag = PreferencesManager.class.getSimpleName();

	private PreferencesManager(Context context)
	{
		PreferencesManager.context = context;
	}

	/**
	 * Double-checked locking on the volatile field creates a single instance. Contexts passed
	 * after the first call are ignored, and the first one stays in a static field.
	 */
	public static PreferencesManager getInstance(Context context) 
	{
		if (instance == null) 
		{
			synchronized (PreferencesManager.class) 
			{
				if (instance == null) 
				{
					instance = new PreferencesManager(context);
				}
			}
		}
		return instance;
	}
	
    public static void saveContacts(ArrayList<Contact> contactList) 
    {  
        Gson gson = new Gson();
        String json = gson.toJson(contactList);  

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        
        try 
        {  
        	editor.putString("keyPreferencesContacts", json);  
        } 
        catch (Exception e) 
        {  
        	
        }
        
        editor.commit();  

    }  
  
    public static ArrayList<Contact> loadContacts()
    {
    	Gson gson = new Gson();
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The "[]" default makes a first run return an empty list instead of null.
        // ContactListTypeToken gives Gson the element type, so it builds Contact objects.
        String json = prefs.getString("keyPreferencesContacts", "[]");  
      
    	Type listType = new ContactListTypeToken().getType();
        ArrayList<Contact> contactsList = gson.fromJson(json, listType);    
            
        return contactsList;
    } 
	
    public static void saveUser(Context context, User user) 
    {  
        Gson gson = new Gson();
        String json = gson.toJson(user);  

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        
        try 
        {  
        	editor.putString("keyPreferencesUser", json);  
        } 
        catch (Exception e) 
        {  
        	e.printStackTrace();
        }
        
        editor.commit();  

    }
    public static User loadUser(Context context) 
    {  
    	Gson gson = new Gson();
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing saved, or after logoutAndRestart removes keyPreferencesUser, the null
        // default makes Gson return a null user, so callers must handle null.
        String json = prefs.getString("keyPreferencesUser", null);  
        
    	User user = gson.fromJson(json, User.class);  
      
        return user;
    }
    
    public static void saveCurrentNumber(Context context, TwilioPhoneNumber twilioPhoneNumber) 
    {  
        Gson gson = new Gson();
        String json = gson.toJson(twilioPhoneNumber);  

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        
        try 
        {  
        	editor.putString("prefsCurrentNumber", json);  
        } 
        catch (Exception e) 
        {  
        	
        }
        
        editor.commit();  

    }
    
    public static TwilioPhoneNumber loadCurrentNumber(Context context) 
    {  
    	Gson gson = new Gson();
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The same null-when-missing rule as loadUser applies to the current number.
        String json = prefs.getString("prefsCurrentNumber", null);  
        
        TwilioPhoneNumber currentNumber = gson.fromJson(json, TwilioPhoneNumber.class);  
      
        return currentNumber;
    }
 }
