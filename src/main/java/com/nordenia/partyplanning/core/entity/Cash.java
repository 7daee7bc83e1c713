/*
 * Cash part of a payment; checkout sets it to the order total.
 */
package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;

public class Cash {

    @Expose
    public double Amount;
}
