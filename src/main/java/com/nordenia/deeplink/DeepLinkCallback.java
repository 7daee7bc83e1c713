package com.nordenia.deeplink;

import com.nordenia.deeplink.entity.Action;
import com.nordenia.deeplink.entity.Content;

import java.util.List;

/**
* A callback interface to be used by SDK consumers
*
*/
public interface DeepLinkCallback {
	/**
	 * DeepLinkActivity calls this on its background thread, after stored actions are replaced.
	 */
	void processContent(Content content);
	void requestAction(Action action);
	void requestActions(List<Action> actions);
	void processError(String message);
}
