/*
 * Wrapper for the campaign Content; the field name matches the JSON key.
 */
package com.nordenia.deeplink.entity;

public class Data {
	
	public Content Content;
	
}
