/*
 * Kinds of history entry, matched by name against upper-cased type strings from call details.
 */
package com.landavex.heehaw.views.home;

public enum CallType
{
    MISS_CALL,
    SMS,
    CALL_COMPLETED,
    CALL_BUSY,
    CALL_FAILED,
    CALL_NO_ANSWER,
    CALL_CANCELED,
    VOICE_MAIL
}
