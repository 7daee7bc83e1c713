/*
 * Card expiry month and year as strings, both marked @Expose.
 */
package com.nordenia.gateway.optimal.entity;

import com.google.gson.annotations.Expose;

public class CardExpiry {

    @Expose
    public String month;

    @Expose
    public String year;
}
