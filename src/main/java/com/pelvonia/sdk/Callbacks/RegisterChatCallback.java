/*
 * Callback that receives a BaseManager for chat once registration completes.
 */
package com.pelvonia.sdk.Callbacks;

import com.pelvonia.sdk.BaseCallback;
import com.pelvonia.sdk.BaseManager;

public interface RegisterChatCallback extends BaseCallback {

    void onRegisterChat(BaseManager chatManager);

}
