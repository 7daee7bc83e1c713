/*
 * Gson model of the top-level response, wrapping Data and its Content.
 */
package com.nordenia.deeplink.entity;

public class CampaignResponse {
	
	public Data Data;
	
}
