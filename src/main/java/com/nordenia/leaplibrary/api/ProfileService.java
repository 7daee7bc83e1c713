package com.nordenia.leaplibrary.api;

import com.nordenia.leaplibrary.api.vo.SubscriberInfoVOList;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.entities.Profile;

/** The profile of the subscriber logged in on this device, and the profiles kept on it. */
public interface ProfileService {

	Profile getCurrentProfile() throws LeapException;

	boolean isLogged() throws LeapException;

	void logout() throws LeapException;

	SubscriberInfoVOList localProfileEmailList() throws LeapException;
}
