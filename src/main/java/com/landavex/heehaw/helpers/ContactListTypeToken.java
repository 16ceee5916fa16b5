/*
 * Captures the ArrayList<Contact> type so Gson can rebuild typed contact lists.
 */
package com.landavex.heehaw.helpers;

import com.google.gson.reflect.TypeToken;
import com.landavex.heehaw.model.Contact.Contact;

import java.util.ArrayList;

final class ContactListTypeToken extends TypeToken<ArrayList<Contact>> {
}
