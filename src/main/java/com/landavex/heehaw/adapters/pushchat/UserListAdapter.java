/*
 * Adapts a list of users for a list view: getCount and getItem read the list directly, and getView
 * fills one search result row per position, reusing a recycled row when the list view passes one.
 */
package com.landavex.heehaw.adapters.pushchat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.landavex.heehaw.model.User;
import com.landavex.heehaw.views.PushChat.SearchResultItemView;

import java.util.ArrayList;

/**
 * User search results, one SearchResultItemView per user. The list is held by reference, so
 * positions match the caller's list.
 */
public class UserListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<User> users;

    public UserListAdapter(Context context, ArrayList<User> users) {
        this.context = context;
        this.users = users;
    }

    public int getCount() {
        return this.users.size();
    }

    public Object getItem(int position) {
        return this.users.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id is not tied to a user and changes when the list
        // changes.
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        // A recycled row is reused and only its user is replaced; the cast assumes every
        // convertView came from this adapter.
        if (convertView == null) {
            rootView = new SearchResultItemView(this.context);
        } else {
            rootView = convertView;
        }
        ((SearchResultItemView) rootView).setUser(this.users.get(position));
        return rootView;
    }
}
