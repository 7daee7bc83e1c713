/*
 * Reads and saves the names and e-mail of the signed-in subscriber; either call can fail with
 * LeapException.
 */
package com.nordenia.stencil.lib.core.account;

import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.stencil.lib.core.account.entity.MyData;
import com.nordenia.stencil.lib.core.account.entity.MyDataInformation;

/**
 * The signed-in subscriber's personal data.
 */
public interface AccountService {

    /**
     * The shown implementation throws when no subscriber is signed in.
     */
    public MyData getMyData() throws LeapException;

    public void updateMyInformationData(MyDataInformation information) throws LeapException;
}
