/*
 * Holds the signed-in user, their contacts and the selected phone number in memory, loading each
 * lazily from PreferencesManager on first read and writing through to it on save. Getters return
 * the cached object once loaded, so callers share the same instance. clear() resets only the
 * in-memory fields and deletes no stored preferences, so the next getter reloads them.
 */
package com.landavex.heehaw.helpers;

import android.content.Context;

import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.model.User;

import java.util.ArrayList;

public final class UserSession {
    @SuppressWarnings("unused")
    private static final String TAG = UserSession.class.getSimpleName();
    
    private ArrayList<Contact> contacts;
	private User user;
    private TwilioPhoneNumber phoneNumber;
	
	public void saveUser(Context context, User user) {
		this.user = user;
		
		PreferencesManager.saveUser(context, user);
	}
	
	public User getUser(Context context) {
		if (user == null) {
			user = PreferencesManager.loadUser(context);
		}
		
		return user;
	}

    /**
     * Reads the user field directly rather than through getUser, so it returns null until the user
     * has been loaded or saved; it then prefers the stored choice and falls back to the first
     * allocated number.
     */
    public TwilioPhoneNumber getSelectedPhoneNumber(Context context) {
        if (phoneNumber == null) {
            if (user != null && user.getAllocatedPhoneNumbers() != null && user.getAllocatedPhoneNumbers().size() > 0) {
                // Load the phone number from prefs or use the default one
                phoneNumber = PreferencesManager.loadCurrentNumber(context);
                if (phoneNumber == null) {
                    phoneNumber = user.getAllocatedPhoneNumbers().get(0);
                }
            }
        }

        return phoneNumber;
    }
	
	public void setSelectedPhoneNumber(Context context, TwilioPhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;

        PreferencesManager.saveCurrentNumber(context, phoneNumber);
	}
	
	public ArrayList<Contact> getContacts(Context context) {
		if (contacts == null) {
			PreferencesManager.getInstance(context);
			contacts = PreferencesManager.loadContacts();
		}
		
		return contacts;
	}
	
	public void saveContacts(Context context, ArrayList<Contact> contacts) {
		this.contacts = contacts;
		
		PreferencesManager.getInstance(context);
		PreferencesManager.saveContacts(contacts);
	}
	
	public TwilioPhoneNumber findPhoneNumber(Context context, String token) {
		for (TwilioPhoneNumber twilioPhoneNumber : getUser(context).getAllocatedPhoneNumbers()) {
			if (twilioPhoneNumber.getToken().equals(token)) {
				return twilioPhoneNumber;
			}
		}
		
		return null;
	}
	
	/**
	 * Needs an exact, case-sensitive match with a sub-contact's number and returns the first
	 * contact found; null sub-contacts and null numbers are skipped, and a null phoneNumber
	 * returns null.
	 */
	public Contact findContact(Context context, String phoneNumber) {
		if (contacts == null) {
			PreferencesManager.getInstance(context);
			contacts = PreferencesManager.loadContacts();
		}

		if (phoneNumber != null) {
			for (Contact contact : contacts) {
			    
				for(SubContact subContact: contact.getSubContacts()) {
				    if((subContact!=null) 
				            && (subContact.getPhoneNumber()!=null)
				            && phoneNumber.equals(subContact.getPhoneNumber())) {
				        return contact;
				    }
				}
			}
		}
        return null;
	}
	
	/**
	 * True only when a user and wallet are cached and the calling credit is above zero; the
	 * messaging credit stays 0 here, so a calling credit of -1 passes the non-zero check but fails
	 * the sum test and returns false.
	 */
	public boolean hasCallingCredit() {
		// Whether or not the user has any calling credit
		boolean canCall = false;
		
		float twilioCallingCreditInUSD = 0, twilioMessagingCreditInUSD = 0;
		
		if (user != null && user.getWallet() != null && user.getWallet().getTwilioCallingCreditInUSD() != 0) {
				twilioCallingCreditInUSD = user.getWallet().getTwilioCallingCreditInUSD() != 0 ?
						user.getWallet().getTwilioCallingCreditInUSD() : 0;
			
			if (twilioCallingCreditInUSD + twilioMessagingCreditInUSD > 0) {
				canCall = true;
			}
		}
		
		return canCall;
	}
	
	public void clear() {
		phoneNumber = null;
		contacts = null;
		user = null;
	}

    /**
     * from must not be null; returns the first non-null sub-contact whose number equals it
     * exactly.
     */
    public SubContact findSubContact(Contact sender, String from) {
        for (SubContact subcontact: sender.getSubContacts()){
            if (subcontact != null && from.equals(subcontact.getPhoneNumber())) {
                return subcontact;
            }
        }
        return null;
    }
}
