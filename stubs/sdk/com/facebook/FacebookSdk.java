/*
 * Stand-in for the Facebook SDK (com.facebook.FacebookSdk), which is not served. Facebook sign-in
 * cannot be had here: every login reports an error (see login.LoginManager).
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Nothing to set up: the stand-in talks to no server. */
    public static void sdkInitialize(Context context) {
    }
}
