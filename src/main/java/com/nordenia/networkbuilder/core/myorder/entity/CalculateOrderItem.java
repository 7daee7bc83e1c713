/*
 * One line to price: a product SKU and its unit count.
 */
package com.nordenia.networkbuilder.core.myorder.entity;

import com.google.gson.annotations.Expose;

public class CalculateOrderItem {

    @Expose
    public String sku;

    @Expose
    public int qty;
}
