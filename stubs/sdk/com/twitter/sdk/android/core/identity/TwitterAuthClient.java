/*
 * Stand-in for the Twitter Kit authentication client (com.twitter.sdk.android.core.identity.TwitterAuthClient), which is not served.
 * Twitter cannot be reached here, so the e-mail request always reports a failure to its callback.
 */
package com.twitter.sdk.android.core.identity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        callback.failure(new TwitterException("Twitter is not available"));
    }
}
