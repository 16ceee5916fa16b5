/*
 * Declares a final public class with no members, which cannot be subclassed.
 */
package com.landavex.heehaw;

public final class EmptyHolder {
}
