package com.nordenia.leaplibrary.commons.error;

/** An error handed to a callback instead of being thrown. */
public class LeapError {

	public int code;
	public String domain;
	public String description;

	public LeapError(int code, String domain, String description) {
		this.code = code;
		this.domain = domain;
		this.description = description;
	}

	public LeapError(LeapException e) {
		this(e.code, e.domain, e.description);
	}
}
