package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;

/**
 * A line of a party or member order.
 */
public class OrderItem {

    @Expose
    public String Description;
    @Expose
    public String Sku;
    @Expose
    public int Qty;
    @Expose
    public double Price;
    @Expose
    public double PV;
    @Expose
    public int AvailQty;
    @Expose
    public int BkOdrQty;
    @Expose
    public String Path;
}
