/*
 * Keyboard kinds that EditDialog maps to platform input type flags.
 */
package com.landavex.heehaw.dialogs;

public enum InputType {
    TEXT, NUMBER, EMAIL, PHONE
}
