/*
 * Stand-in for the Facebook SDK's com.facebook.share.ShareApi (not served). Without a Facebook
 * sign-in nothing can be posted: the share reports an error to its callback, if one is given.
 */
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {

    private ShareApi() {
    }

    public static void share(ShareLinkContent content, FacebookCallback<?> callback) {
        if (callback != null)
            callback.onError(new FacebookException("Facebook sign-in is not available"));
    }
}
