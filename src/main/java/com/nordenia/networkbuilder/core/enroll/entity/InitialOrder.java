package com.nordenia.networkbuilder.core.enroll.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The first order of the enrollment; a PP reply adds the shipping methods to choose from.
 */
public class InitialOrder extends AutoshipOrder {

    /** Ship methods of the reply, as {ShipMethodId, Description} objects. */
    @Expose
    public List<Object> ShippingMethods;
}
