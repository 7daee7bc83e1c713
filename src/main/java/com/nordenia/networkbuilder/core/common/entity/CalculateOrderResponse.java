/*
 * A calculated order with its line items, which Gson returns as generic maps and lists because
 * they are typed Object.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.myorder.entity.Order;

import java.util.List;

/**
 * Reply to "CalculateOrder".
 */
public class CalculateOrderResponse {

    @Expose
    public List<Object> items;

    @Expose
    public Order order;
}
