package com.nordenia.leaplibrary.impl;

import android.content.Context;

import com.nordenia.leaplibrary.api.vo.ClearanceLevelVOList;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.communications.CommunicationHubSync;
import com.nordenia.leaplibrary.impl.communications.vo.LCActivationWithClearancesVO;
import com.nordenia.leaplibrary.impl.communications.vo.LCClearanceLevelVOList;
import com.nordenia.leaplibrary.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/** The accounts and clearances of the subscriber logged in. */
public class AccountHandlingServiceImpl extends ServiceBase {

	public AccountHandlingServiceImpl() {
		super(LocalizedStringBase.getInstance());
	}

	/**
	 * Activates the subscriber logged in in the account with its activation code, under the
	 * corporate id, with the given clearances; the profile then lists the account.
	 */
	public void activateAccount(String accountCode, String activationCode, String corporateId, JSONArray clearances) throws LeapException {
		Logger.log(0, this, "activateAccount()");
		try {
			LCActivationWithClearancesVO activation = new LCActivationWithClearancesVO();
			activation.accountCode = accountCode;
			activation.subscriberAlias = corporateId;
			activation.activationCode = activationCode;
			activation.clearances = new LCClearanceLevelVOList();
			if (clearances != null) activation.clearances.fromJSON(clearances);
			CommunicationHubSync.getInstance().activateAccount(activation.toJSON());
			new ProfileServiceImpl().retrieveProfile();
		} catch (JSONException e) {
			LeapException be = processException(0);
			be.exception = e;
			throw be;
		}
	}

	public void setCurrentAccountInternal(String accountCode) {
		MobileLibraryFactory.getInstance().getContext().getSharedPreferences("LeapSession", Context.MODE_PRIVATE)
				.edit().putString("account", accountCode).commit();
	}

	/** The clearances of the subscriber logged in. */
	public ClearanceLevelVOList getClearances() throws LeapException {
		try {
			ClearanceLevelVOList list = new ClearanceLevelVOList();
			list.fromJSON(CommunicationHubSync.getInstance().getClearances());
			return list;
		} catch (JSONException e) {
			LeapException be = processException(0);
			be.exception = e;
			throw be;
		}
	}

	/** Applies clearances [{Action: Assign|Revoke, Realm, Ring, ExpiresAt}] to the subscriber logged in. */
	public void assignClearances(JSONArray clearances) throws LeapException {
		CommunicationHubSync.getInstance().assignClearances(clearances);
	}
}
