/*
 * Stand-in for the Twitter Kit consumer key and secret holder (com.twitter.sdk.android.core.TwitterAuthConfig), which is not served.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
