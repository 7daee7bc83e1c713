/*
 * Wraps one CalculateOrder under the key order; the field stays null until setOrder stores it.
 */
package com.nordenia.networkbuilder.core.myorder.entity;

import com.google.gson.annotations.Expose;

/**
 * Body of "CalculateOrder": {"order":{...}}.
 */
public class CalculateOrderPOJO {

    @Expose
    private CalculateOrder order;

    public CalculateOrderPOJO() {
    }

    public void setOrder(CalculateOrder order) {
        this.order = order;
    }
}
