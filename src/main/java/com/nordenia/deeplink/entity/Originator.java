package com.nordenia.deeplink.entity;

/**
 * POJO for the Originator definition for the Generate Link API request
 *
 */
public class Originator {

	public String appCode;
	
	/**
	 * Gson leaves any field that is absent from the JSON null.
	 */
	public String corporateId;
	
	public String subscriberAccountId;
	
	public String name;
	
	public String email;
	
	public String welcomeMessage;
}
