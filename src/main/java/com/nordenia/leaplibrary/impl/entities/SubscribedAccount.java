/*
 * An account link of a profile, built by Profile.fromJSON from each entry of its
 * SubscribedAccounts array.
 */
package com.nordenia.leaplibrary.impl.entities;

import com.nordenia.leaplibrary.api.vo.SubscribedAccountVO;

public class SubscribedAccount extends SubscribedAccountVO {

	public SubscribedAccount(String accountCode, String corporateId) {
		this.accountCode = accountCode;
		this.corporateId = corporateId;
	}
}
