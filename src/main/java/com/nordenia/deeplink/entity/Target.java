package com.nordenia.deeplink.entity;

/**
 * POJO for the Target definition for the Generate Link API request
 *
 */
public class Target {

	/**
	 * Content holds a list of these; Gson leaves missing fields null.
	 */
	public String corporateId;
	
	public String subscriberAccountId;
	
	public String name;
	
	public String email;
	
	public String phone;
}
