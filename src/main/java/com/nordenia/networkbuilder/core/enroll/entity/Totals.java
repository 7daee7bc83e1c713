/*
 * Keeps a flow's order totals and flattens them for the cart. Only the initial and autoship totals
 * feed the flat fields; the party and order-send totals are kept but not read here. The flat
 * fields are copies, so calculate must run again after the nested totals change, or they go stale.
 */
package com.nordenia.networkbuilder.core.enroll.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.networkbuilder.core.common.entity.OrderTotal;

/**
 * Totals of the orders of a flow, kept under "TOTALS" in the flow's JSON. calculate() copies the
 * initial and autoship order totals into the flat fields the cart JSON names.
 */
public class Totals {

    @Expose
    public OrderTotal initialOrderTotals = new OrderTotal();

    @Expose
    public OrderTotal autoshipOrderTotals = new OrderTotal();

    @Expose
    public OrderTotal partyOrderTotals = new OrderTotal();

    @Expose
    public OrderTotal orderSendOrderTotals = new OrderTotal();

    /** The amount charged now: the initial order's total. */
    @Expose
    public double total;

    @Expose
    public double subtotal;

    @Expose
    public double initialOrderSubtotal, initialOrderTaxesAmount, initialOrderTaxesPercent,
            initialOrderShippingCost, initialOrderShippingTax, initialOrderShipTaxPercent,
            initialOrderPv, initialOrderUv, initialOrderTotal;

    @Expose
    public double autoshipOrderSubtotal, autoshipOrderTaxesAmount, autoshipOrderTaxesPercent,
            autoshipOrderShippingCost, autoshipOrderShippingTax, autoshipOrderShipTaxPercent,
            autoshipOrderPv, autoshipOrderUv, autoshipOrderTotal;

    @Expose
    public double totalPv, totalUv;

    /**
     * An order total of 0 after a local re-sum becomes subtotal + tax + shipping.
     */
    public void calculate() {
        // A JSON null for either order leaves the field null, and fillTotal would then dereference
        // it; an empty OrderTotal takes its place.
        if (initialOrderTotals == null) {
            initialOrderTotals = new OrderTotal();
        }
        if (autoshipOrderTotals == null) {
            autoshipOrderTotals = new OrderTotal();
        }
        // This must run before the copying below, so the flat totals see the filled-in amount. It
        // also changes the nested OrderTotal in place.
        fillTotal(initialOrderTotals);
        fillTotal(autoshipOrderTotals);

        initialOrderSubtotal = initialOrderTotals.SubtotalAmount;
        initialOrderTaxesAmount = initialOrderTotals.TaxAmount;
        initialOrderTaxesPercent = initialOrderTotals.TaxPercent;
        initialOrderShippingCost = initialOrderTotals.ShippingCost;
        initialOrderShippingTax = initialOrderTotals.ShippingTax;
        initialOrderShipTaxPercent = initialOrderTotals.ShipTaxPercent;
        initialOrderPv = initialOrderTotals.TotalPV;
        initialOrderUv = initialOrderTotals.TotalUV;
        initialOrderTotal = initialOrderTotals.TotalAmount;

        autoshipOrderSubtotal = autoshipOrderTotals.SubtotalAmount;
        autoshipOrderTaxesAmount = autoshipOrderTotals.TaxAmount;
        autoshipOrderTaxesPercent = autoshipOrderTotals.TaxPercent;
        autoshipOrderShippingCost = autoshipOrderTotals.ShippingCost;
        autoshipOrderShippingTax = autoshipOrderTotals.ShippingTax;
        autoshipOrderShipTaxPercent = autoshipOrderTotals.ShipTaxPercent;
        autoshipOrderPv = autoshipOrderTotals.TotalPV;
        autoshipOrderUv = autoshipOrderTotals.TotalUV;
        autoshipOrderTotal = autoshipOrderTotals.TotalAmount;

        // PV and UV add up both orders, while total takes only the initial order.
        totalPv = initialOrderPv + autoshipOrderPv;
        totalUv = initialOrderUv + autoshipOrderUv;
        total = initialOrderTotal;
    }

    private static void fillTotal(OrderTotal orderTotal) {
        // Example: subtotal 50, tax 4, shipping 6, shipping tax 0.5 and discount 5 give 55.5. A
        // nonzero TotalAmount is kept as it is.
        if (orderTotal.TotalAmount == 0) {
            orderTotal.TotalAmount = orderTotal.SubtotalAmount + orderTotal.TaxAmount
                    + orderTotal.ShippingCost + orderTotal.ShippingTax - orderTotal.Discount;
        }
    }
}
