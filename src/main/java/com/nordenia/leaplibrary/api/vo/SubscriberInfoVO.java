package com.nordenia.leaplibrary.api.vo;

/** A subscriber known on this device. */
public class SubscriberInfoVO {

	public String username;
	public String subscriberId;
	public String email;
	public String anonymousId;
}
