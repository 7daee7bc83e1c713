/*
 * Stand-in for the Twitter Kit session manager (com.twitter.sdk.android.core.SessionManager), which is not served.
 * Twitter sign-in is not available here, so there is never an active session.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    public T getActiveSession() {
        return null;
    }
}
