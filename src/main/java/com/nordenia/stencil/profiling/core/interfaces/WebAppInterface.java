package com.nordenia.stencil.profiling.core.interfaces;

import android.webkit.JavascriptInterface;

public class WebAppInterface {

	/**
	 * Receiver of calls made by the profiling page's JavaScript.
	 */
	public interface WebNotification {

		/**
		 * Notify if the user select Preferences
		 * 
		 * @param preferences
		 */
		public void notify(String preferences);

		public void notifyClose();

	}

	private final WebNotification mNotification;

	/** Instantiate the interface with the receiver of the notifications */
	public WebAppInterface(WebNotification signinActivity) {
		mNotification = signinActivity;
	}

	/** Pass the preferences from the web page to the receiver */
	@JavascriptInterface
	public void processPreferences(String preferences) {
		mNotification.notify(preferences);
	}
	
	/**
	 * Only annotated methods are reachable from JavaScript, and they are called off the main
	 * thread.
	 */
	@JavascriptInterface
	public void processClose() {
		mNotification.notifyClose();
	}
}
