/*
 * Shows one user in a search result list as a single line of text, the user's chat user name.
 * setUser stores the user and writes the name right away.
 */
package com.landavex.heehaw.views.PushChat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavex.heehaw.model.User;
import com.landavex.hmp.release.R;

public class SearchResultItemView extends LinearLayout {
    private TextView nameView;
    private User user;

    public SearchResultItemView(Context context) {
        this(context, null);
    }

    public SearchResultItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchResultItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_result_item, this, true);
        nameView = (TextView) findViewById(R.id.view_search_result_item_text);
    }

    public void setUser(User u){
        this.user = u;
        bindName();
    }

    private void bindName() {
        // The user is read only when setUser runs, so changes to the User object afterward appear
        // only after setUser is called again.
        nameView.setText(this.user.getChatUserName());
    }
}
