/*
 * Each check returns false for null and uses matches(), so the whole string must fit the pattern,
 * not just part of it.
 */
package com.nordenia.leaplibrary.commons.utils;

import java.util.regex.Pattern;

/** Format checks of the values the library sends. */
public class Validator {

	private static final Pattern ACCOUNT_CODE = Pattern.compile("[A-Za-z0-9_\\-]{1,50}");
	/**
	 * 22 characters of the URL-safe base64 alphabet, the length and letters ShortGUID produces.
	 */
	private static final Pattern SHORT_GUID = Pattern.compile("[A-Za-z0-9_\\-]{22}");
	private static final Pattern MAIL = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");
	/**
	 * \p{L} and \p{N} also accept non-ASCII letters and digits.
	 */
	private static final Pattern ALPHANUMERIC_WITH_SPACES = Pattern.compile("[\\p{L}\\p{N} ]+");
	/** Printable ASCII without spaces, 4 to 64 characters (a PIN may also be a hash of one). */
	private static final Pattern PIN = Pattern.compile("[\\x21-\\x7E]{4,64}");

	public static boolean isValidAccountCode(String accountCode) {
		return accountCode != null && ACCOUNT_CODE.matcher(accountCode).matches();
	}

	public static boolean isValidShortGuid(String shortGuid) {
		return shortGuid != null && SHORT_GUID.matcher(shortGuid).matches();
	}

	public static boolean isValidMail(String mail) {
		return mail != null && MAIL.matcher(mail).matches();
	}

	public static boolean isValidAlphanumericWithSpaces(String text) {
		return text != null && ALPHANUMERIC_WITH_SPACES.matcher(text).matches();
	}

	public static boolean validationPin(String pin) {
		return pin != null && PIN.matcher(pin).matches();
	}
}
