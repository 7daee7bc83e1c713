package com.nordenia.leaplibrary.impl;

import com.nordenia.leaplibrary.commons.error.LeapException;

/** Named subscribers of one account (usernames "email#account"). */
public class AccountNamedServiceImpl extends ServiceBase {

	public AccountNamedServiceImpl() {
		super(LocalizedStringBase.getInstance());
	}

	/** The server mails the subscriber a new, temporary PIN. */
	public void recoverPassword(String email, String accountCode) throws LeapException {
		new LoginServiceImpl().recoverPassword(email, accountCode, "", SignupServiceImpl.SUBSCRIBER_TYPE_ACCOUNT_NAMED);
	}
}
