/*
 * Registers new subscribers for six subscriber types, which differ in scope (system wide, account,
 * app specific) and in whether name fields are required. signup() lets only one run at a time
 * through a static flag. It checks the network, validates the activation code for non system-wide
 * types and checks every field. It then logs out any earlier session, builds the subscriber
 * username and registers it. Account and app-specific types go through signupWithActivationCode,
 * which registers, logs in via loginSignup and activates the account; system-wide types only
 * create and register the profile.
 */
package com.nordenia.leaplibrary.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.device.DeviceConnection;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.commons.utils.Validator;
import com.nordenia.leaplibrary.impl.communications.CommunicationHubSync;
import com.nordenia.leaplibrary.impl.communications.vo.LCSubscriberRegistrationVO;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.leaplibrary.log.Logger;

import java.util.Locale;

import org.json.JSONArray;

/**
 * Description:<br>
 * The SignupService provides services to signup user and generate new subscribers.
 */
public class SignupServiceImpl extends ServiceBase {
	
	/**
	 * Set while a signup() call is running, so an overlapping call fails with 335. The finally
	 * block of the running call clears it on every exit path.
	 */
	private static boolean signupFlag=false;

	/**
	 * Types 0 to 2 are named and 3 to 5 anonymous; signup() skips the mail, name and family name
	 * checks for the anonymous ones.
	 */
	public static final int SUBSCRIBER_TYPE_SYSTEM_WIDE_NAMED=0;
	public static final int SUBSCRIBER_TYPE_ACCOUNT_NAMED=1;
	public static final int SUBSCRIBER_TYPE_APP_SPECIFIC_NAMED=2;
	public static final int SUBSCRIBER_TYPE_SYSTEM_WIDE_ANONYMOUS=3;
	public static final int SUBSCRIBER_TYPE_ACCOUNT_ANONYMOUS=4;
	public static final int SUBSCRIBER_TYPE_APP_SPECIFIC_ANONYMOUS=5;
	
	public SignupServiceImpl() {
		super(LocalizedStringBase.getInstance());
	}
	
	public void signup(String username, String accountCode, String activationCode, String applicationNumber, String name, String familyName, String pin, String secretQuestion, String secretAnswer, String corporateId, int subscriberType, JSONArray clearances) throws LeapException {
		Logger.log(0, this, "signup()");
		// The check and the set happen under the class lock, so two callers cannot both pass. A
		// call rejected with 335 throws before the try, so its finally never clears the flag held
		// by the running call.
		synchronized (SignupServiceImpl.class) {
			if (signupFlag) throw processException(335);
			signupFlag=true;
		}
		try {
			boolean anonymous=false;
			if ((subscriberType==SUBSCRIBER_TYPE_SYSTEM_WIDE_ANONYMOUS) || (subscriberType==SUBSCRIBER_TYPE_ACCOUNT_ANONYMOUS) || (subscriberType==SUBSCRIBER_TYPE_APP_SPECIFIC_ANONYMOUS)) anonymous=true;
			if (!DeviceConnection.networkReachable()) throw processException(318);
			// System-wide types (0 and 3) need no activation code. For the others, any exception
			// from the server check becomes 374, and a false result becomes 373.
			if ((subscriberType!=SUBSCRIBER_TYPE_SYSTEM_WIDE_NAMED) && (subscriberType!=SUBSCRIBER_TYPE_SYSTEM_WIDE_ANONYMOUS)) {
				boolean validationCode;
				try {
					validationCode=CommunicationHubSync.getInstance().getLCLoginService().validateActivationCode(activationCode, accountCode);
				}catch (Exception e) {
					LeapException be=processException(374);
					be.exception=e;
					Logger.log(1, this, be.toString());
					throw processException(be);
				}
				if (!validationCode) throw processException(373);
			}
			// A username is required for every type, but only named types must give a valid mail
			// address.
			if (username==null || username.length()==0) throw processException(308);
			if (!anonymous && !Validator.isValidMail(username)) throw processException(307);
			if (!anonymous && (name==null || name.length()==0)) throw processException(306);
			if (!anonymous && !Validator.isValidAlphanumericWithSpaces(name)) throw processException(333);
			if (!anonymous && (familyName==null || familyName.length() == 0)) throw processException(305);
			if (!anonymous && !Validator.isValidAlphanumericWithSpaces(familyName)) throw processException(332);
			if (pin==null || pin.length()==0) throw processException(304);
			if (!Validator.validationPin(pin)) throw processException(303);
			// Question and answer must come together: a question without an answer gives 301, and
			// an answer without a question gives 302. Both empty or null is accepted, and each
			// non-empty one must be alphanumeric with spaces.
			if (secretQuestion!=null&&secretQuestion.length()!=0) {
				if (secretAnswer==null || secretAnswer.length() == 0) throw processException(301);
				if (!Validator.isValidAlphanumericWithSpaces(secretQuestion)) throw processException(334);
			}
			if (secretAnswer!=null && secretAnswer.length()!=0) {
				if (secretQuestion==null || secretQuestion.length() == 0) throw processException(302);
				if (!Validator.isValidAlphanumericWithSpaces(secretAnswer)) throw processException(325);
			}

			//Need to logout if a login was previously done
			try {
				// Logout runs only after all checks have passed, so rejected input leaves an
				// existing session in place.
				CommunicationHubSync.getInstance().getLCLoginService().logout();
				ProfileServiceImpl profileService = new ProfileServiceImpl();
				profileService.setLogged(false);
			}catch (Exception e) {
				LeapException be=processException(374);
				be.exception=e;
				Logger.log(1, this, be.toString());
				throw processException(be);
			}

			String username2=username.toLowerCase(Locale.getDefault());
			
			//Create subscriber username
			if ((subscriberType==SUBSCRIBER_TYPE_ACCOUNT_NAMED) || (subscriberType==SUBSCRIBER_TYPE_ACCOUNT_ANONYMOUS)) {
				username2=username2+"#"+accountCode;
				signupWithActivationCode(activationCode, accountCode, username2, name, familyName, pin, secretQuestion, secretAnswer, corporateId, clearances);
			}else if ((subscriberType==SUBSCRIBER_TYPE_APP_SPECIFIC_NAMED) || (subscriberType==SUBSCRIBER_TYPE_APP_SPECIFIC_ANONYMOUS)) {
				username2=username2+"#"+accountCode+"#"+applicationNumber;
				signupWithActivationCode(activationCode, accountCode, username2, name, familyName, pin, secretQuestion, secretAnswer, corporateId, clearances);
			}else if ((subscriberType==SUBSCRIBER_TYPE_SYSTEM_WIDE_NAMED) || (subscriberType==SUBSCRIBER_TYPE_SYSTEM_WIDE_ANONYMOUS)) {
				MobileLibraryManager manager = MobileLibraryFactory.getInstance();
				ProfileServiceImpl profileService = (ProfileServiceImpl) manager.getProfileService();
				Profile profile = profileService.createProfile(username2, name, familyName, pin, secretQuestion, secretAnswer);
				LCSubscriberRegistrationVO lcSubscriberRegistrationV = new LCSubscriberRegistrationVO();
				lcSubscriberRegistrationV.newProfile = profile.toLCVO();
				CommunicationHubSync.getInstance().getLCRegistrationnService().registerSubscriber(lcSubscriberRegistrationV);
			}
		}catch (LeapException e){
			Logger.log(1, this, e.toString());
			throw processException(e);
		}catch (Exception e){
			LeapException be = processException(0);
			be.exception=e;
			Logger.log(1, this, be.toString());
			throw processException(be);
		}finally {
			signupFlag=false;
		}
	}

	/**
	 * Steps run in order: create and register the profile, log in with the new username and PIN,
	 * then activate the account with the activation code, corporate id and clearances. Activation
	 * comes after the login that loginSignup sets up.
	 */
	private void signupWithActivationCode(String activationCode, String accountCode, String username, String name, String familyName, String pin, String secretQuestion, String secretAnswer, String corporateId, JSONArray clearances) throws Exception {
		try {
			MobileLibraryManager manager = MobileLibraryFactory.getInstance();
			ProfileServiceImpl profileService = (ProfileServiceImpl) manager.getProfileService();
			Profile profile = profileService.createProfile(username, name, familyName, pin, secretQuestion, secretAnswer);
			LCSubscriberRegistrationVO lcSubscriberRegistrationV = new LCSubscriberRegistrationVO();
			lcSubscriberRegistrationV.newProfile = profile.toLCVO();
			CommunicationHubSync.getInstance().getLCRegistrationnService().registerSubscriber(lcSubscriberRegistrationV);
			loginSignup(username, pin, "NordeNia");
			AccountHandlingServiceImpl accountHandlingService = new AccountHandlingServiceImpl();
			accountHandlingService.activateAccount(accountCode, activationCode, corporateId, clearances);
		}catch (LeapException e){
			// 6: subscriber already registered, passed on as is
			if (e.code==6) throw processException(e);
			else throw processException(374);
		}catch (Exception e){
			// Any LeapException except code 6 is replaced by 374 and its original code is lost.
			// Non-Leap exceptions become 0 with the cause attached.
			LeapException be = processException(0);
			be.exception=e;
			Logger.log(1, this, be.toString());
			throw processException(be);
		}
	}

	/**
	 * Logs the new subscriber in with a fixed account code literal rather than the caller's
	 * account code. It sets the active profile and current account and stores the subscriber id
	 * and account in the private "Session" preferences. Only then does it mark the session logged
	 * in and save the profile with rememberPin off. Any failure becomes 374 with the cause
	 * attached.
	 */
	private void loginSignup(String username, String pin, String accountCode) throws Exception	{
		try {
			ProfileServiceImpl profileService = new ProfileServiceImpl();
			profileService.setLogged(false);
			Profile profile = profileService.subscriberLogin(username, pin, accountCode);
			profileService.setActiveProfile(profile);
			AccountHandlingServiceImpl accountHandli=new AccountHandlingServiceImpl();
			accountHandli.setCurrentAccountInternal(accountCode);
			// commit() writes synchronously, so the preferences are stored before setLogged(true)
			// runs.
			SharedPreferences session = MobileLibraryFactory.getInstance().getContext().getSharedPreferences("Session", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = session.edit();
			prefsEditor.putString("currentSubscriber", profile.subscriberId);
			prefsEditor.putString("currentAccount", accountCode);
			prefsEditor.commit();
			profileService.setLogged(true);
			profile.rememberPin=false;
			profileService.updateProfile(profile);
		}catch (Exception e) {
			LeapException be=processException(374);
			be.exception=e;
			Logger.log(1, this, be.toString());
			throw processException(be);
		}
	}

}
