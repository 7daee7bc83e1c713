package com.nordenia.leaplibrary.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordenia.leaplibrary.api.ProfileService;
import com.nordenia.leaplibrary.api.vo.SubscriberInfoVO;
import com.nordenia.leaplibrary.api.vo.SubscriberInfoVOList;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.commons.utils.Validator;
import com.nordenia.leaplibrary.impl.communications.CommunicationHubSync;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.leaplibrary.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profiles of this device, kept in the preferences "LeapProfiles" (one JSON per username,
 * the username of the current profile and whether it is logged in), and their copies on the
 * platform server.
 */
public class ProfileServiceImpl extends ServiceBase implements ProfileService {

	private static final String PROFILE = "profile.";

	public ProfileServiceImpl() {
		super(LocalizedStringBase.getInstance());
	}

	private SharedPreferences store() {
		return MobileLibraryFactory.getInstance().getContext().getSharedPreferences("LeapProfiles", Context.MODE_PRIVATE);
	}

	@Override
	public Profile getCurrentProfile() throws LeapException {
		String username = store().getString("current", null);
		return username == null ? null : load(store().getString(PROFILE + username, null));
	}

	@Override
	public boolean isLogged() {
		return store().getBoolean("logged", false);
	}

	public void setLogged(boolean logged) {
		store().edit().putBoolean("logged", logged).commit();
	}

	/** Keeps the profile on this device and makes it the current one. */
	public void setActiveProfile(Profile profile) throws LeapException {
		save(profile);
		store().edit().putString("current", profile.username).commit();
	}

	@Override
	public void logout() throws LeapException {
		Logger.log(0, this, "logout()");
		setLogged(false);
		CommunicationHubSync.getInstance().getLCLoginService().logout();
	}

	@Override
	public SubscriberInfoVOList localProfileEmailList() throws LeapException {
		SubscriberInfoVOList list = new SubscriberInfoVOList();
		for (String key : store().getAll().keySet()) {
			if (key.startsWith(PROFILE)) {
				Profile profile = load(store().getString(key, null));
				SubscriberInfoVO info = new SubscriberInfoVO();
				info.username = profile.username;
				info.subscriberId = profile.subscriberId;
				info.email = profile.email;
				info.anonymousId = profile.anonymousId;
				list.add(info);
			}
		}
		return list;
	}

	/** A new profile to register; the e-mail is the username without its account and app codes. */
	public Profile createProfile(String username, String name, String familyName, String pin, String secretQuestion, String secretAnswer) {
		Profile profile = new Profile();
		profile.username = username;
		String email = username.split("#")[0];
		profile.email = Validator.isValidMail(email) ? email : null;
		profile.firstName = name;
		profile.lastName = familyName;
		profile.pin = pin;
		profile.secretQuestion = secretQuestion;
		profile.secretAnswer = secretAnswer;
		return profile;
	}

	/** Logs in on the server and returns the subscriber's profile; the device keeps its rememberPin. */
	public Profile subscriberLogin(String username, String pin, String accountCode) throws LeapException {
		try {
			return fromServer(CommunicationHubSync.getInstance().getLCLoginService().login(username, pin, accountCode).getJSONObject("Profile"));
		} catch (JSONException e) {
			throw failure(e);
		}
	}

	/** Saves the profile's names, ids and extensions on the server and on this device. */
	public void updateProfile(Profile profile) throws LeapException {
		try {
			Profile saved = fromServer(CommunicationHubSync.getInstance().updateProfile(profile.toJSON()));
			saved.rememberPin = profile.rememberPin;
			save(saved);
		} catch (JSONException e) {
			throw failure(e);
		}
	}

	/** Reads the profile of the subscriber logged in from the server and makes it the current one. */
	public Profile retrieveProfile() throws LeapException {
		Profile profile = fromServer(CommunicationHubSync.getInstance().retrieveProfile());
		setActiveProfile(profile);
		return profile;
	}

	public boolean existProfile(String profileId, String accountCode, String applicationCode, int subscriberType) throws LeapException {
		return CommunicationHubSync.getInstance().existProfile(LoginServiceImpl.username(profileId, accountCode, applicationCode, subscriberType));
	}

	/** Gives the subscriber logged in a new PIN. */
	public void changePassword(String pin) throws LeapException {
		if (pin == null || pin.length() == 0) throw processException(304);
		if (!Validator.validationPin(pin)) throw processException(303);
		CommunicationHubSync.getInstance().getLCLoginService().changePassword(pin);
	}

	/** A profile read from the server, with the rememberPin this device keeps for it. */
	Profile fromServer(JSONObject jo) throws LeapException {
		Profile profile = load(jo.toString());
		Profile local = load(store().getString(PROFILE + profile.username, null));
		profile.rememberPin = local != null && local.rememberPin;
		return profile;
	}

	private void save(Profile profile) throws LeapException {
		try {
			store().edit().putString(PROFILE + profile.username, profile.toJSON().toString()).commit();
		} catch (JSONException e) {
			throw failure(e);
		}
	}

	private Profile load(String json) throws LeapException {
		if (json == null) return null;
		try {
			Profile profile = new Profile();
			profile.fromJSON(new JSONObject(json));
			return profile;
		} catch (JSONException e) {
			throw failure(e);
		}
	}

	private LeapException failure(Exception e) {
		LeapException le = processException(0);
		le.exception = e;
		return le;
	}
}
