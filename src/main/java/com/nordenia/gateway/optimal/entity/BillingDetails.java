/*
 * Address fields of a billing record; @Expose keeps each in Gson output.
 */
package com.nordenia.gateway.optimal.entity;

import com.google.gson.annotations.Expose;

public class BillingDetails {

    @Expose
    public String street;

    @Expose
    public String state;

    @Expose
    public String city;

    @Expose
    public String zip;
}
