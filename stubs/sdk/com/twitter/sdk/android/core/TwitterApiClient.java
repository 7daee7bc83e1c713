/*
 * Stand-in for the Twitter Kit API client (com.twitter.sdk.android.core.TwitterApiClient), which is not served.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService();
    }
}
