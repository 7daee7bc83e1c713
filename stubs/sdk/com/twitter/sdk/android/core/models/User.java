/*
 * Stand-in for the Twitter Kit user model (com.twitter.sdk.android.core.models.User), which is not served.
 */
package com.twitter.sdk.android.core.models;

public class User {

    public final String name;

    public User(String name) {
        this.name = name;
    }
}
