/*
 * Signup, login and logout of anonymous subscribers; signup needs only a PIN, login a short GUID.
 */
package com.nordenia.leaplibrary.api;

import com.nordenia.leaplibrary.commons.error.LeapException;

public interface SystemWideAnonymousService {

	String signup(String pin) throws LeapException;

	void login(String shortGUID, String accountCode, String pin, boolean rememberPin) throws LeapException;

	void logout() throws LeapException;
}
