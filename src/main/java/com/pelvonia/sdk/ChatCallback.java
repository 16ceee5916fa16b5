/*
 * Callback that delivers a single chat's info or a PelvoniaError.
 */
package com.pelvonia.sdk;

interface ChatCallback extends BaseCallback {

    void onChatInfoAvailable(SingleChat chatInfo);

}
