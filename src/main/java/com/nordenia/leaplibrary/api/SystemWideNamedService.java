/*
 * Account operations of named subscribers, identified by username or e-mail: signup with a secret
 * question and answer, login, password reset and recovery, look-ups, and logout, each able to fail
 * with LeapException.
 */
package com.nordenia.leaplibrary.api;

import com.nordenia.leaplibrary.commons.error.LeapException;

public interface SystemWideNamedService {

	void signup(String username, String name, String familiyName, String pin, String secretQuestion, String awnser) throws LeapException;

	void login(String username, String accountCode, String pin, boolean rememberPin) throws LeapException;

	boolean isEmailInUse(String email) throws LeapException;

	void resetPassword(String email, String secretAnswer) throws LeapException;

	void recoverPassword(String email) throws LeapException;

	String secretQuestion(String email) throws LeapException;

	void logout() throws LeapException;

	boolean existProfile(String profileId) throws LeapException;
}
