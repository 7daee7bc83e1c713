/*
 * Stand-in for the Twitter Kit (com.twitter.sdk.android.Twitter), which is not served.
 * Nobody can sign in to Twitter here: the session manager never holds an active session.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    private static final SessionManager<TwitterSession> SESSION_MANAGER = new SessionManager<TwitterSession>();

    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return SESSION_MANAGER;
    }

    public static TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }
}
