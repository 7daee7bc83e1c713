package com.nordenia.networkbuilder.core.enroll.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.myorder.entity.Order;

/**
 * An order of the enrollment: its lines, totals and status, priced at PriceType.
 */
public class AutoshipOrder extends Order {

    @Expose
    public String ShipMethod;

    @Expose
    public String PriceType;

    @Expose
    public String CartID;
}
