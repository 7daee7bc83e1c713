package com.nordenia.leaplibrary.impl.communications.vo;

import org.json.JSONObject;

/** Request body of a subscriber registration. */
public class LCSubscriberRegistrationVO {

	/** The profile to register, from Profile.toLCVO(). */
	public JSONObject newProfile;
}
