package com.nordenia.leaplibrary.impl;

import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.communications.CommunicationHubSync;

/** The base of the library's services: it builds their LeapExceptions. */
public abstract class ServiceBase {

	protected final LocalizedStringBase localizedStrings;

	public ServiceBase(LocalizedStringBase localizedStrings) {
		this.localizedStrings = localizedStrings;
	}

	protected LeapException processException(int code) {
		return new LeapException(code, localizedStrings.getString(code, null), CommunicationHubSync.DOMAIN);
	}

	/** Completes an exception from a lower layer with the library's domain and text. */
	protected LeapException processException(LeapException e) {
		if (e.domain == null) e.domain = CommunicationHubSync.DOMAIN;
		if (e.description == null) e.description = localizedStrings.getString(e.code, null);
		return e;
	}
}
