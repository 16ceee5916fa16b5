/*
 * Describes one menu option: a text id, an optional drawable id, the Class to open and an optional
 * action code compared against the ACTION constants.
 */
package com.landavex.heehaw.model;

public class OptionItem {
    public static final int ACTION_LOGOUT = 20;
    public static final int ACTION_CONTACTS = 30;
    public static final int ACTION_STORE = 40;
    public static final int ACTION_CHAT_LIST = 50;

    private int mDrawableId;
    private int mTextId;
    private Class mFragmentClass;
    private int mAction;

    /**
     * Leaves the drawable id and action at 0, which matches none of the ACTION constants.
     */
    public OptionItem(final int textId, final Class fragmentClass) {
        mFragmentClass = fragmentClass;
        mTextId = textId;
    }

    /**
     * Action stays 0 here; the four-argument constructor chains to this one and then sets it.
     */
    public OptionItem(final int textId, final int drawableId, final Class fragmentClass) {
        super();
        mTextId = textId;
        mDrawableId = drawableId;
        mFragmentClass = fragmentClass;
    }

    public OptionItem(final int textId, final int drawableId, final Class fragmentClass, final int action) {
        this(textId, drawableId, fragmentClass);
        mAction = action;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public int getTextId() {
        return mTextId;
    }

    public Class getFragmentClass(){
        return mFragmentClass;
    }

    public int getAction() {
        return mAction;
    }
}
