package com.nordenia.partyplanning.core.entity;

import com.google.gson.annotations.Expose;
import com.nordenia.stencil.lib.core.catalogs.entity.ProductItem;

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
    public double QV;
    @Expose
    public int AvailQty;
    @Expose
    public int BkOdrQty;
    @Expose
    public String Path;

    /** The order line of a cart line: its SKU, title, quantity, price and picture. */
    public static OrderItem getOrderByObject(ProductItem productItem) {
        OrderItem orderItem = new OrderItem();
        orderItem.Sku = productItem.sku;
        orderItem.Description = productItem.title;
        orderItem.Qty = Integer.parseInt(productItem.qty);
        orderItem.Price = Double.parseDouble(productItem.price);
        orderItem.Path = productItem.drawablePath;
        return orderItem;
    }
}
