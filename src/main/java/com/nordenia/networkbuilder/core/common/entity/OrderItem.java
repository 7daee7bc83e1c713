/*
 * Holds one line of an order for Gson, with its quantities, price, UV and PV points, tax and extra
 * data. It can also be copied into the party-planning OrderItem type.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class OrderItem {

    @Expose
    public String OrderItemID;

    @Expose
    public String Description;

    @Expose
    public String Sku;

    @Expose
    public int Qty;

    @Expose
    public double Price;

    @Expose
    public double UV;

    @Expose
    public double PV;

    @Expose
    public int AvailQty;

    @Expose
    public int BkOdrQty;

    @Expose
    public String Path;

    @Expose
    public List<AdditionalData> AdditionalData = new ArrayList<AdditionalData>();

    @Expose
    public double Tax;

    public String TaxCode;

    @Expose
    public int Delivered;

    /**
     * Copies description, quantity, SKU, price, PV, available and backorder quantities and path.
     * OrderItemID, UV, Tax, TaxCode, Delivered and AdditionalData are not carried over.
     */
    public com.nordenia.partyplanning.core.entity.OrderItem createPPOrderItem() {
        com.nordenia.partyplanning.core.entity.OrderItem orderItem =
                new com.nordenia.partyplanning.core.entity.OrderItem();
        orderItem.Description = this.Description;
        orderItem.Qty = this.Qty;
        orderItem.Sku = this.Sku;
        orderItem.Price = this.Price;
        orderItem.PV = this.PV;
        orderItem.AvailQty = this.AvailQty;
        orderItem.BkOdrQty = this.BkOdrQty;
        orderItem.Path = this.Path;
        return orderItem;
    }
}
