/*
 * Static helpers shared across the app: phone-number and country handling through libphonenumber's
 * PhoneNumberUtil, ISO date parsing and day counts, contact-name lookup, opening a chat, waking
 * the screen, formatting the user's credit and building a device key. Methods that need the user,
 * wallet or contacts read them from the shared data store, and those that show prompts go through
 * DialogManager. Apart from the Timer each wakeScreen call creates, nothing is kept between calls.
 */
package com.landavex.heehaw.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.pushChat.ConversationActivity;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.heehaw.model.Country;
import com.landavex.heehaw.model.User;
import com.landavex.hmp.release.R;
import com.pelvonia.sdk.ChatManager;
import com.pelvonia.sdk.ChatPreferences;
import com.pelvonia.sdk.PelvoniaApp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Check user's allocated number and credit status
     * and display an appropriate prompt if there's any problem
     * 
     * @param context
     * @return 1 if no number is allocated, 2 if there is no calling credit, otherwise 0
     */
    public static int checkPhoneNumberStatus(Context context) {
        // If the user hasn't been allocated any phone numbers, show a friendly prompt that they need
        // to allocate
        if (HeeHaw.getDataStore().getUser(context).getAllocatedPhoneNumbers() == null 
                || HeeHaw.getDataStore().getUser(context).getAllocatedPhoneNumbers().size() == 0) {
            // The no-number check runs first, so a user with no number and no credit gets result 1
            // and the false-flag prompt, never 2.
            DialogManager.showCreditsPrompt(context, false);
            return 1;
        }
        // Let the user know if they have no credits
        else if (!HeeHaw.getDataStore().hasCallingCredit()) {
            DialogManager.showCreditsPrompt(context, true);
            return 2;
        }
        else if(HeeHaw.getDataStore().getSelectedPhoneNumber(context) != null) {
            
        }
        return 0;
    }
    
    /**
     * Extract the country code from a phone number or phone number prefix string
     * 
     * @param number
     * @return
     */
    public static int countryCodeOf(String number) {
        int countryCode = 0;
        
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            // With an empty default region only numbers in international form with a leading + can
            // parse: "+44 20 7946 0000" gives 44, while "020 7946 0000" throws and leaves 0.
            countryCode = phoneNumberUtil.parse(number, "").getCountryCode();
        }
        catch (NumberParseException npe) {
            // Numbers that cannot be parsed give 0
        }
        
        return countryCode;
    }
    
    /**
     * Check if two phone numbers or phone number prefixes belong to the same country 
     * 
     * @param number
     * @param anotherNumber
     * @return
     */
    public static boolean sameCountry(String number, String anotherNumber) {
        // Two numbers that both fail to parse each give 0 and so count as the same country, e.g. a
        // local-format number and an empty string return true.
        return AppUtils.countryCodeOf(number) == AppUtils.countryCodeOf(anotherNumber);
    }
    
    @SuppressLint("SimpleDateFormat")
    public static Date parseIsoDate(String isoDate) throws ParseException {
        // Rewrites the ISO 8601 zone suffix into the "GMT±hh:mm" form the z pattern letter
        // accepts: "10:20:30Z" becomes "10:20:30GMT-00:00" and "10:20:30+02:00" becomes
        // "10:20:30GMT+02:00". Input must end in Z or a six-character offset; a shorter string
        // without Z throws StringIndexOutOfBoundsException.
        isoDate = isoDate.endsWith("Z")
                ? isoDate.substring(0, isoDate.length()-1) + "GMT-00:00" 
                : isoDate.substring(0, isoDate.length()-6 ) + "GMT" + isoDate.substring(isoDate.length()-6, isoDate.length());
        
        String iso8601Format = "yyyy-MM-dd'T'HH:mm:ssz";
        // Locale.US keeps parsing independent of the device locale; the pattern has no fractional
        // seconds, so a value like "10:20:30.123Z" fails with ParseException.
        return new SimpleDateFormat(iso8601Format, Locale.US).parse(isoDate);
    }
    
    public static List<Country> getCountries() {
        List<Country> countries = new ArrayList<Country>();
        // Builds a fresh list on each call with one entry per supported region, e.g. "GB" gets
        // prefix 44 and its name in the default locale.
        for (final String cCode : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            
            // Generate labels for each country
            final Country e = new Country();
            final Locale l = new Locale("", cCode);
            e.setCountryCode(cCode);
            e.setCountryPrefix(PhoneNumberUtil.getInstance().getCountryCodeForRegion(cCode));
            e.setCountry(l.getDisplayCountry());
            countries.add(e);
        }
        
        // Sort the list of countries by name
        Collections.sort(countries, new CountryNameComparator());
        
        return countries;
    }

	public static int daysBetween(Date earlier, Date later) {
		// Divides the millisecond gap by 86,400,000 and truncates toward zero: 36 hours gives 1,
		// and a later date before earlier gives a negative count.
		return (int)((later.getTime() - earlier.getTime()) / (1000L * 60 * 60 * 24));
	}
	
	public static final String formatDate(Context context, long time)
	{
	    // Shows both date and time in the device locale's format and 12/24-hour setting.
	    int flag = DateUtils.FORMAT_SHOW_DATE | 
	                DateUtils.FORMAT_SHOW_TIME;
	    
	    return DateUtils.formatDateTime(context, time, flag);
	}

    /**
     * Joins ANDROID_ID with the first-install time in milliseconds of the package named by
     * R.string.android_package_name, so reinstalling changes the key; if that package isn't found
     * the time stays 0 and the key ends in "0".
     */
    public static String getDeviceKey(Context context) {
	    // Retrieve a unique, stable ID for the device
	    String uniqueID = Settings.Secure.getString(context.getContentResolver(), 
	            Settings.Secure.ANDROID_ID);
	    long firstInstallTime = 0L;
	    try {
	        firstInstallTime = context.
	                getPackageManager().
	                 getPackageInfo(context.getString(R.string.android_package_name), 0).firstInstallTime;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    
	    return uniqueID + firstInstallTime;
	}

	/**
	 * Encrypts the text with the public key of an X.509 certificate bundled in the app's assets
	 * and returns it Base64-encoded; each checked exception is printed and the method carries on
	 * with the values it has so far.
	 */
	public static String encryptForAuth(Context context, String plaintext) {
	    BufferedInputStream certificateStream = null;
        try {
            certificateStream = new BufferedInputStream(context.getAssets().open("landavex-auth-api.crt"));
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        CertificateFactory certificateFactory = null;
        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        
        X509Certificate certificate = null;
        try {
            certificate = (X509Certificate) certificateFactory.generateCertificate(certificateStream);
        } catch (CertificateException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here whether or not certificate parsing succeeded.
            if (certificateStream != null) {
                try {
                    certificateStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        PublicKey publicKey = certificate.getPublicKey();
        
        Cipher cipher = null;
        try {
            // RSA with PKCS#1 v1.5 padding caps one doFinal at the key size in bytes minus 11,
            // e.g. 245 bytes of UTF-8 text for a 2048-bit key; longer text throws and leaves
            // encBytes empty.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        byte[] encBytes = new byte[0];
        try {
            encBytes = cipher.doFinal(plaintext.getBytes("UTF-8"));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        // Base64.DEFAULT wraps lines every 76 characters and ends with a newline, so the returned
        // text contains those breaks.
        return Base64.encodeToString(encBytes, Base64.DEFAULT);
	}

	public static void shareInvite(Context context) {
		// Create a subject and body for the sharing email/SMS
		Intent sendIntent = new Intent(Intent.ACTION_SEND);               
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.invite_friend_subject));
		sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_friend_body));

		// Present the Intent to the user, for sharing via email or SMS
		context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.add_chat_invite_friends)));
	}

	/**
	 * Looks the number up first in the app's stored contacts, then in the device address book,
	 * returning the first name found, null if neither has it, or an empty string for null or empty
	 * input.
	 */
	public static String findContactName(Context context, final String phoneNumber) {

		if (!TextUtils.isEmpty(phoneNumber)) {
		    final ArrayList<Contact> contacts = HeeHaw.getDataStore().getContacts(context);

		    for (Contact contact : contacts) {
                for (SubContact subContact : contact.getSubContacts()) {
                    // Both sides are trimmed and compared ignoring case, so " +15551234 " matches
                    // "+15551234", but inner spaces or a missing + do not.
                    if (phoneNumber.trim().equalsIgnoreCase(subContact.getPhoneNumber().trim())) {
                        return contact.getName();
                     }
                }
		    }

			// PhoneLookup matches the encoded number with the contacts provider's own phone
			// matching rather than exact text; only the first row's name is used.
			Uri lookupUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));

			Cursor mcursor = context.getContentResolver().query(lookupUri,
					new String[] { ContactsContract.Data.DISPLAY_NAME }, null,
					null, null);

			String name = null;
			
			if (mcursor != null && mcursor.moveToFirst()) {
			    int columnIndex = mcursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                name = mcursor.getString(columnIndex);
			}
			
			if (mcursor != null) {
			    mcursor.close();
			}

			return name;
		} else {
			return "";
		}
	}

    /**
     * Keeps, in input order, the contacts whose isChatContact() is true, in a new list; the input
     * list is left unchanged.
     */
    public static List<Contact> filterChatContacts(List<Contact> contacts) {
        List<Contact> chatContacts = new ArrayList<Contact>();

        for (Contact contact : contacts) {
            if (contact.isChatContact()) {
                chatContacts.add(contact);
            }
        }

        return chatContacts;
    }

	public static boolean hasChatContact(Context context, String jabberId) {
	    // A null id returns false without reading the contacts; otherwise each contact's push chat
	    // username is compared ignoring case.
	    if (jabberId!=null) {
		for(Contact contact: HeeHaw.getDataStore().getContacts(context)) {
		        if(jabberId.equalsIgnoreCase(contact.getPushChatUsername()))
		            return true;
		    }
		}
	    return false;
	}

	/**
	 * An existing chat for the contact's JID opens the conversation screen at once; otherwise a
	 * loading dialog is shown and, if the user is registered with the chat SDK, the contact is
	 * added to the SDK's user store before createNewChat is asked to continue through
	 * OpenConversationCallback. An unregistered user gets the loading dialog dismissed and an
	 * error dialog instead.
	 */
	public static void openChat(final Context context, final Contact contact) {
	    ChatManager chatManager = PelvoniaApp.with(context).getBaseManager().getChatManager();
        ChatPreferences chatPreferences= new ChatPreferences(context);
                
        User user=new User();
        user.setChatJid(contact.getPushApiJid());
        user.setChatUserName(contact.getPushChatUsername());
        
        if(chatManager.getChatByJid(user.getChatJid()) != null) {
            //open chat
            Intent openChattingWindowIntent = new Intent(context, ConversationActivity.class);
            openChattingWindowIntent.putExtra("keyBundleUser", user);
            context.startActivity(openChattingWindowIntent);
        }else{
            DialogManager.showLoading(context);
            if (chatPreferences.isUserRegister()) {
                final com.pelvonia.sdk.User toUser=new com.pelvonia.sdk.User();
                toUser.setJid(user.getChatJid());
                toUser.setName(user.getChatUserName());
                PelvoniaApp.with(context).getBaseManager().getUserManager().create(toUser);
                chatManager.createNewChat(user.getChatJid(), new OpenConversationCallback(context, user));
            } else {
                DialogManager.dismissDialog();
                DialogManager.showErrorDialog(context, context.getResources().getString(R.string.chat_dialog_error_title),
                        context.getResources().getString(R.string.chat_dialog_error_text));            
            }

        }
    }

    public static void wakeScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean inKeyguardRestrictedInputMode = km.inKeyguardRestrictedInputMode();

        // An unlocked, lit screen is left alone; a dark screen or one showing the keyguard is
        // woken for about three seconds.
        if (isScreenOn && !inKeyguardRestrictedInputMode) {
            Log.d(TAG, "Screen was on. No lock necessary");
       }
        else {
            Log.d(TAG, "Waking up screen");

            final int SCREEN_WAKE_MILLIS = 3000;
            // ACQUIRE_CAUSES_WAKEUP makes acquire turn the screen on rather than only keeping it
            // on.
            PowerManager.WakeLock keyguardLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");

            keyguardLock.acquire();
            // Each call makes its own Timer; cancelling it in finally after the one run ends the
            // timer's thread even if the task throws.
            final Timer timer = new Timer();
            final ReleaseWakeLockTask timerTask = new ReleaseWakeLockTask(keyguardLock);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        timerTask.run();
                    } finally {
                        timer.cancel();
                    }
                }
            }, SCREEN_WAKE_MILLIS);
        }
    }
    
    /**
     * Converts the USD calling credit with a stored rate and swaps the formatter's currency symbol
     * for a chosen one. A stored currency of three characters or fewer uses "exchangeRate" with
     * "$"; otherwise, including the "Play Store Currency" default, it uses "exchangeRateSimulated"
     * and "deviceCurrencySymbol". Both rates default to 1.
     */
    public static String formatCredit(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        float globalCredit = HeeHaw.getDataStore().getUser(context).getWallet().getTwilioCallingCreditInUSD();
        String deviceCurrency = prefs.getString("exchangeRateCurrency", "Play Store Currency");
        String deviceCurrencySymbol ="$";
        float deviceExchange = 1;
        if(!deviceCurrency.equals("Play Store Currency") && deviceCurrency.length()<=3) {
            deviceCurrencySymbol = "$";
            deviceExchange = prefs.getFloat("exchangeRate", 1);
        } else {
            deviceCurrencySymbol = prefs.getString("deviceCurrencySymbol", "$");
            deviceExchange = prefs.getFloat("exchangeRateSimulated", 1);
        }
        
        // Arabic locales format with the German currency format, turn commas into dots and get a
        // left-to-right mark (U+200E) prefixed so the symbol stays beside the number in
        // right-to-left text.
        if(Locale.getDefault().getLanguage().equals("ar")) {
            String result = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(globalCredit * deviceExchange).replace(',', '.');
            String translitterednumbers = result.replaceAll("[0-9.,: ]", "");
            result = result.replace(translitterednumbers, deviceCurrencySymbol);
            return "\u200e"+result;
        } else {
            String result = NumberFormat.getCurrencyInstance().format(globalCredit * deviceExchange);
            // Stripping digits, dots, commas, colons and spaces leaves the symbol text: credit 2.5
            // at rate 0.9 in US English formats "$2.25", leaving "$", which is then replaced.
            String translitterednumbers = result.replaceAll("[0-9.,: ]", "");
            return result.replace(translitterednumbers, deviceCurrencySymbol);
        }
    }
    
    public static int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Tries the locale's country, then the SIM's, then the network's, returning the first
     * non-empty one, which can still be empty; the locale gives uppercase codes like "US" while
     * the telephony values are lowercase like "us".
     */
    public static String getCountryCode2(Activity activity) {
        String countryCode = activity.getResources().getConfiguration().locale.getCountry();

        if (TextUtils.isEmpty(countryCode)) {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

            countryCode = telephonyManager.getSimCountryIso();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = telephonyManager.getNetworkCountryIso();
            }
        }

        Log.d(TAG, "Returning user country code " + countryCode);

        return countryCode;
    }
}
