/*
 * Stand-in for the Twitter Kit error (com.twitter.sdk.android.core.TwitterException), which is not served. Unchecked, as callers expect.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
