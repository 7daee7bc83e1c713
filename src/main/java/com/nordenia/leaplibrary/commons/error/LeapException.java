package com.nordenia.leaplibrary.commons.error;

/**
 * The error of a library or server call: a numeric code, its text, the domain that raised it and
 * the exception that caused it, if any.
 */
public class LeapException extends Exception {

	private static final long serialVersionUID = 1L;

	public int code;
	public String description;
	public String domain;
	public Exception exception;

	public LeapException() {
	}

	public LeapException(int code, String description, String domain) {
		this.code = code;
		this.description = description;
		this.domain = domain;
	}

	@Override
	public String getMessage() {
		return description;
	}

	@Override
	public String toString() {
		return "LeapException " + code + " (" + domain + "): " + description + (exception != null ? " caused by " + exception : "");
	}
}
