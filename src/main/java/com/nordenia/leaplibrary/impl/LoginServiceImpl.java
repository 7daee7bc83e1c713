package com.nordenia.leaplibrary.impl;

import android.content.Context;

import com.nordenia.leaplibrary.commons.device.DeviceConnection;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.commons.utils.Validator;
import com.nordenia.leaplibrary.impl.communications.CommunicationHubSync;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.leaplibrary.log.Logger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** Login, logout and the PIN and e-mail look-ups of a subscriber, by subscriber type. */
public class LoginServiceImpl extends ServiceBase {

	public LoginServiceImpl() {
		super(LocalizedStringBase.getInstance());
	}

	/** The username a subscriber type registers under, as SignupServiceImpl builds it. */
	static String username(String email, String accountCode, String applicationCode, int subscriberType) {
		String username = email.toLowerCase(Locale.getDefault());
		if (subscriberType == SignupServiceImpl.SUBSCRIBER_TYPE_ACCOUNT_NAMED || subscriberType == SignupServiceImpl.SUBSCRIBER_TYPE_ACCOUNT_ANONYMOUS) {
			username = username + "#" + accountCode;
		} else if (subscriberType == SignupServiceImpl.SUBSCRIBER_TYPE_APP_SPECIFIC_NAMED || subscriberType == SignupServiceImpl.SUBSCRIBER_TYPE_APP_SPECIFIC_ANONYMOUS) {
			username = username + "#" + accountCode + "#" + applicationCode;
		}
		return username;
	}

	/**
	 * Logs the subscriber in, keeps the profile as the current one and the ids in the "Session"
	 * preferences. An anonymous subscriber gets its id (the username without "anonymous") in the
	 * profile. Returns true when the PIN is a temporary one the subscriber must change.
	 */
	public boolean login(String username, String accountCode, String activationCode, String pin, boolean rememberPin, int subscriberType) throws LeapException {
		Logger.log(0, this, "login()");
		if (username == null || username.length() == 0) throw processException(308);
		if (pin == null || pin.length() == 0) throw processException(304);
		if (!DeviceConnection.networkReachable()) throw processException(318);
		try {
			ProfileServiceImpl profileService = new ProfileServiceImpl();
			profileService.setLogged(false);
			String name = username(username, accountCode, "", subscriberType);
			JSONObject data = CommunicationHubSync.getInstance().getLCLoginService().login(name, pin, accountCode);
			Profile profile = profileService.fromServer(data.getJSONObject("Profile"));
			profile.rememberPin = rememberPin;
			profileService.setActiveProfile(profile);
			if (subscriberType >= SignupServiceImpl.SUBSCRIBER_TYPE_SYSTEM_WIDE_ANONYMOUS && profile.anonymousId == null) {
				profile.anonymousId = name.split("#")[0].substring("anonymous".length());
				profileService.updateProfile(profile);
			}
			MobileLibraryFactory.getInstance().getContext().getSharedPreferences("Session", Context.MODE_PRIVATE).edit()
					.putString("currentSubscriber", profile.subscriberId).putString("currentAccount", accountCode).commit();
			profileService.setLogged(true);
			return data.getBoolean("ChangePin");
		} catch (JSONException e) {
			LeapException be = processException(0);
			be.exception = e;
			throw be;
		} catch (LeapException e) {
			Logger.log(1, this, e.toString());
			throw processException(e);
		}
	}

	public void logout() throws LeapException {
		new ProfileServiceImpl().logout();
	}

	public boolean isEmailInUse(String email, String accountCode, String applicationCode, int subscriberType) throws LeapException {
		checkMail(email);
		return CommunicationHubSync.getInstance().isEmailInUse(username(email, accountCode, applicationCode, subscriberType));
	}

	/** The server mails the subscriber a new, temporary PIN. */
	public void recoverPassword(String email, String accountCode, String applicationCode, int subscriberType) throws LeapException {
		checkMail(email);
		CommunicationHubSync.getInstance().recoverPassword(username(email, accountCode, applicationCode, subscriberType));
	}

	/** With the right answer to the secret question, the server mails the subscriber a new, temporary PIN. */
	public void resetPassword(String email, String accountCode, String applicationCode, String secretAnswer, int subscriberType) throws LeapException {
		checkMail(email);
		CommunicationHubSync.getInstance().resetPassword(username(email, accountCode, applicationCode, subscriberType), secretAnswer);
	}

	public String secretQuestion(String email, String accountCode, String applicationCode, int subscriberType) throws LeapException {
		checkMail(email);
		return CommunicationHubSync.getInstance().secretQuestion(username(email, accountCode, applicationCode, subscriberType));
	}

	private void checkMail(String email) throws LeapException {
		if (email == null || email.length() == 0) throw processException(308);
		if (!Validator.isValidMail(email)) throw processException(307);
	}
}
