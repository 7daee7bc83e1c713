package com.nordenia.leaplibrary.api.vo;

/** An account the subscriber is activated in, with the subscriber's id there. */
public class SubscribedAccountVO {

	public String accountCode;
	public String corporateId;

	public String getAccountCode() {
		return accountCode;
	}

	public String getCorporateId() {
		return corporateId;
	}
}
