package com.nordenia.shopfactor.settings;

/**
 * The Facebook profile kept in the Session preference facebookProfileJson.
 */
public class FacebookProfile {

	public String email;
	public String name;

}
