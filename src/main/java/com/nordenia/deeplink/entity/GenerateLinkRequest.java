package com.nordenia.deeplink.entity;

/**
 * POJO for the Generate Link API request
 *
 */
public class GenerateLinkRequest {

	/**
	 * Gson uses these capitalised field names as the JSON keys.
	 */
	public String GooglePlayUrl;
	
	public Data Data;
	
}
