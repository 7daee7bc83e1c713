/*
 * Carries the cart lines, the shipping address and method, and the buyer's corporate id, first and
 * last name and price type, which together make one order to price, each field marked @Expose for
 * Gson.
 */
package com.nordenia.networkbuilder.core.myorder.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.Address;

import java.util.ArrayList;
import java.util.List;

public class CalculateOrder {

    @Expose
    public List<CalculateOrderItem> orderItems = new ArrayList<CalculateOrderItem>();

    @Expose
    public Address shippingAddress;

    @Expose
    public String shipMethod;

    @Expose
    public String CorporateID;

    @Expose
    public String FirstName;

    @Expose
    public String LastName;

    @Expose
    public String PriceType;
}
