package com.nordenia.networkbuilder.core.myorder.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.OrderItem;
import com.nordenia.networkbuilder.core.common.entity.OrderTotal;
import com.nordenia.networkbuilder.core.common.entity.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * An order: the cart lines handed to the order flows, and the "order" of a CalculateOrder reply.
 */
public class Order {

    @Expose
    public String OrderID;

    @Expose
    public List<OrderItem> OrderItems = new ArrayList<OrderItem>();

    @Expose
    public OrderTotal OrderTotal;

    @Expose
    public ResponseStatus ResponseStatus;
}
