package com.pelvonia.sdk;

/**
 * Besides these two outcomes, failures arrive through the onError inherited from BaseCallback.
 */
public interface HistoricCallback extends BaseCallback {
	/**
	 * This callback is called when you send a fetch history command and there
	 * are data available
	 * 
	 * @param messageHistoric
	 */
	void onSuccessHistoric(int messageHistoric);

	/**
	 * This callback is called when you send a fetch history command and there
	 * no more data
	 */
	void onNoMoreMessages();
}
