/*
 * A coupon code paired with its amount as a double.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

public class Coupon {

    @Expose
    public String Code;

    @Expose
    public double Amount;
}
