/*
 * Bridges WebView JavaScript to native code: processClearance lowercases its argument and forwards
 * it to the registered WebNotification, doing nothing if none is set.
 */
package com.nordenia.dsa.ui.htmlviewver;

import android.webkit.JavascriptInterface;

public class WebAppInterface {

	private WebNotification notification;
	
    @JavascriptInterface
    public void processClearance(String clearance){
    	if(notification != null)
    		notification.notify(clearance.toLowerCase());
    }
    
    public void setNotification(WebNotification notification){
    	this.notification = notification;
    }
	
	public interface WebNotification{
		void notify(String clearance);
	}
}
