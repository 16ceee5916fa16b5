/*
 * Classifies a contact as unknown, blocked, known, or a known favourite.
 */
package com.landavex.heehaw.views.contacts;

public enum  ContactStatus
{
    UNKNOWN,
    BLOCKED,
    KNOWN,
    KNOWN_FAV
}
