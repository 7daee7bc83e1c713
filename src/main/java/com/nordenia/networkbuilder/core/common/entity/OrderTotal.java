/*
 * The money figures of one order as doubles, with its order number. Totals.calculate replaces a
 * TotalAmount of 0 with the subtotal plus tax, shipping and shipping tax, minus the discount.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

public class OrderTotal {

    @Expose
    public double SubtotalAmount;

    @Expose
    public double TaxAmount;

    @Expose
    public double TaxPercent;

    @Expose
    public double ShippingCost;

    @Expose
    public double ShippingTax;

    @Expose
    public double ShipTaxPercent;

    @Expose
    public double TotalAmount;

    @Expose
    public double TotalPV;

    @Expose
    public double TotalUV;

    @Expose
    public double Discount;

    @Expose
    public double Donations;

    @Expose
    public String OrderNumber;

    public OrderTotal() {
    }
}
