/*
 * Creates and logs in system-wide anonymous subscribers, which need only a PIN. signup makes a
 * random short identifier, registers the username "anonymous" plus that identifier through
 * SignupServiceImpl with type 3, and returns the identifier. The caller must keep the identifier,
 * because login rebuilds the same username from it. login and logout delegate to LoginServiceImpl.
 * Each method keeps LeapException codes and turns other exceptions into code 0.
 */
package com.nordenia.leaplibrary.impl;

import com.nordenia.leaplibrary.api.SystemWideAnonymousService;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.commons.utils.GUID;
import com.nordenia.leaplibrary.commons.utils.ShortGUID;
import com.nordenia.leaplibrary.commons.utils.Validator;
import com.nordenia.leaplibrary.log.Logger;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Description:<br>
 * The SystemWideAnonymousService provides services to generate new system wide anonymous subscribers.
 * No profile data needed to make use of the Leap Library.
 */
public class SystemWideAnonymousServicesImpl extends ServiceBase implements SystemWideAnonymousService {
	
	public SystemWideAnonymousServicesImpl() {
		super(LocalizedStringBase.getInstance());
	}
	
	public String signup(String pin) throws LeapException{
		Logger.log(0, this, "signup()");
		try {
			SecureRandom random = new SecureRandom();
			// The remainder of a long by 2^32 lies strictly between -2^32 and 2^32, so abs gives 0
			// to 2^32-1. For example, a remainder of -5 becomes 5.
			long longValue = Math.abs(random.nextLong() % 4294967296L);
			GUID guid = new GUID(longValue);
			String onlyStartString = ShortGUID.convertGUIDToShortGUID(guid.toString());
			// Lowercasing matches the lowercasing signup applies to the username, so the returned
			// identifier rebuilds the stored name.
			onlyStartString = onlyStartString.toLowerCase(Locale.getDefault());
			String username="anonymous"+onlyStartString;
			SignupServiceImpl signupService =  new SignupServiceImpl();
			// Account, activation and application fields are blank because the system-wide type
			// skips activation. The name fields are blank because anonymous types skip the name
			// checks, and corporateId is set to the username.
			signupService.signup(username, "", "", "", "", "", pin, null, null, username, SignupServiceImpl.SUBSCRIBER_TYPE_SYSTEM_WIDE_ANONYMOUS, null);
			return onlyStartString;
		}catch (LeapException e) {
			Logger.log(1, this, e.toString());
			throw processException(e);
		}catch (Exception e) {
			LeapException be=processException(0);
			be.exception=e;
			Logger.log(1, this, be.toString());
			throw processException(be);
		}
	}
	
	public void login(String shortGUID, String accountCode, String pin, boolean rememberPin) throws LeapException {
		Logger.log(0, this, "login()");
		try {
			// The username is built before the checks, which run in order: account code present
			// (313) and valid (311), then short identifier present (370) and valid (369).
			String username="anonymous"+shortGUID;
			if(accountCode==null || accountCode.length()==0) throw processException(313);
			if(!Validator.isValidAccountCode(accountCode)) throw processException(311);
			if(shortGUID==null||shortGUID.length()==0) throw processException(370);
			if(!Validator.isValidShortGuid(shortGUID)) throw processException(369);
			LoginServiceImpl loginService =  new LoginServiceImpl();
			loginService.login(username, accountCode, "", pin, rememberPin, SignupServiceImpl.SUBSCRIBER_TYPE_SYSTEM_WIDE_ANONYMOUS);
		}catch (LeapException e) {
			Logger.log(1, this, e.toString());
			throw processException(e);
		}catch (Exception e) {
			LeapException be=processException(0);
			be.exception=e;
			Logger.log(1, this, be.toString());
			throw processException(be);
		}
	}
	
	public void logout() throws LeapException {
		Logger.log(0, this, "logout()");
		try {
			LoginServiceImpl loginService =  new LoginServiceImpl();
			loginService.logout();
		}catch (LeapException e) {
			Logger.log(1, this, e.toString());
			throw processException(e);
		}catch (Exception e) {
			LeapException be=processException(0);
			be.exception=e;
			Logger.log(1, this, be.toString());
			throw processException(be);
		}
	}
}
