/*
 * Gives system-wide named subscribers signup, login, password recovery and profile lookup. Each
 * method delegates to SignupServiceImpl, LoginServiceImpl or ProfileServiceImpl with type 0 and
 * empty account and application strings. Methods wrapped in try keep LeapException codes and turn
 * other exceptions into code 0 with the cause attached. existProfile has no such wrapping, so its
 * exceptions pass through unchanged.
 */
package com.nordenia.leaplibrary.impl;

import com.nordenia.leaplibrary.api.SystemWideNamedService;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.log.Logger;

/**
 * Description:<br>
 * The SystemWideNamedService provides services to signup user and generate new system wide named subscribers.
 * No activation code needed.
 */
public class SystemWideNamedServicesImpl extends ServiceBase implements SystemWideNamedService {
	
	public SystemWideNamedServicesImpl() {
		super(LocalizedStringBase.getInstance());
	}
	
	/**
	 * Because type 0 is named, SignupServiceImpl requires a valid mail username and non-empty
	 * alphanumeric name and family name. The username also serves as the corporate id.
	 */
	public void signup(String username, String name, String familiyName, String pin, String secretQuestion, String awnser) throws LeapException {
		Logger.log(0, this, "signup()");
		try {
			SignupServiceImpl signupService = new SignupServiceImpl();
			signupService.signup(username, "", "", "" , name, familiyName, pin, secretQuestion, awnser, username, SignupServiceImpl.SUBSCRIBER_TYPE_SYSTEM_WIDE_NAMED, null);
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

	/**
	 * login is the only method here that passes a caller-supplied account code on to
	 * LoginServiceImpl.
	 */
	public void login(String username, String accountCode, String pin, boolean rememberPin) throws LeapException {
		Logger.log(0, this, "login()");
		try {
			LoginServiceImpl loginService=new LoginServiceImpl();
			loginService.login(username, accountCode, "", pin, rememberPin, SignupServiceImpl.SUBSCRIBER_TYPE_SYSTEM_WIDE_NAMED);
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
	
	/**
	 * Checks the address against system-wide named subscribers only, with blank account and
	 * application values.
	 */
	public boolean isEmailInUse(String email) throws LeapException{
		Logger.log(0, this, "isEmailInUse()");
		try {
			LoginServiceImpl loginS = new LoginServiceImpl();
			return loginS.isEmailInUse(email, "", "", SignupServiceImpl.SUBSCRIBER_TYPE_SYSTEM_WIDE_NAMED);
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
	
	/**
	 * The secret answer is passed along with the address; LoginServiceImpl decides what happens
	 * when the answer does not match.
	 */
	public void resetPassword(String email, String secretAnswer) throws LeapException {
		Logger.log(0, this, "resetPassword()");
		try {
			LoginServiceImpl loginS = new LoginServiceImpl();
			loginS.resetPassword(email, "", "", secretAnswer, SignupServiceImpl.SUBSCRIBER_TYPE_SYSTEM_WIDE_NAMED);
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

	public void recoverPassword(String email) throws LeapException {
		Logger.log(0, this, "recoverPassword()");
		try {
			LoginServiceImpl loginS = new LoginServiceImpl();
			loginS.recoverPassword(email, "", "", SignupServiceImpl.SUBSCRIBER_TYPE_SYSTEM_WIDE_NAMED);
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
	
	@Override
	public String secretQuestion(String email) throws LeapException {
		Logger.log(0, this, "secretQuestion()");
		try {
			LoginServiceImpl loginS = new LoginServiceImpl();
			return loginS.secretQuestion(email, "", "", SignupServiceImpl.SUBSCRIBER_TYPE_SYSTEM_WIDE_NAMED);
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

	@Override
	public boolean existProfile(String profileId) throws LeapException {
		Logger.log(0,this, "existProfile()");
		ProfileServiceImpl profileService = new ProfileServiceImpl();
		return profileService.existProfile(profileId, "", "", SignupServiceImpl.SUBSCRIBER_TYPE_SYSTEM_WIDE_NAMED);
	}
}
