package com.nordenia.networkbuilder.core.enroll.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.OrderItem;
import com.nordenia.networkbuilder.core.common.entity.OrderTotal;
import com.nordenia.networkbuilder.core.common.entity.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

public class InitialOrder {

    @Expose
    public String ShipMethod;

    @Expose
    public String PriceType;

    @Expose
    public String CartID;

    @Expose
    public List<OrderItem> OrderItems = new ArrayList<OrderItem>();

    @Expose
    public OrderTotal OrderTotal;

    @Expose
    public ResponseStatus ResponseStatus;

    /** Ship methods of the reply, as {ShipMethodId, Description} objects. */
    @Expose
    public List<Object> ShippingMethods;
}
