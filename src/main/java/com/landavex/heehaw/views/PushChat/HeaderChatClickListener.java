/*
 * Handles a tap on the chat list header: it shows the header's progress view, hides its text and
 * then calls the header's listener.
 */
package com.landavex.heehaw.views.PushChat;

import android.view.View;

class HeaderChatClickListener implements View.OnClickListener{

    final HeaderChatListView headerView;

    HeaderChatClickListener(HeaderChatListView headerView){
        this.headerView = headerView;
    }

    @Override
    public void onClick(View v) {
        headerView.progressView.setVisibility(View.VISIBLE);
        headerView.textView.setVisibility(View.GONE);
        headerView.listener.onComplete();
    }

}
