/*
 * Stand-in for the Twitter Kit account service (com.twitter.sdk.android.core.services.AccountService), which is not served.
 * Twitter cannot be reached here, so the credentials are never verified: the callback gets a failure.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, Callback<User> callback) {
        callback.failure(new TwitterException("Twitter is not available"));
    }
}
