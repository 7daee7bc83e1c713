/*
 * Gson model holding one exposed event identifier string.
 */
package com.nordenia.dsa.ui.products;

import com.google.gson.annotations.Expose;

public class Event{
	@Expose
	public String eventId;

}
