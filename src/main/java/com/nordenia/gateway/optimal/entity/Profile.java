/*
 * Customer first and last name and e-mail, each marked @Expose.
 */
package com.nordenia.gateway.optimal.entity;

import com.google.gson.annotations.Expose;

public class Profile {

    @Expose
    public String firstName;

    @Expose
    public String lastName;

    @Expose
    public String email;
}
