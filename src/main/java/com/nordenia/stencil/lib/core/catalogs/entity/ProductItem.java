package com.nordenia.stencil.lib.core.catalogs.entity;

import android.database.Cursor;

/**
 * One line of a cart, as read with CartItemsQuery. Numbers are kept as the text stored.
 */
public class ProductItem {
    public String sku;
    public String title;
    public String drawablePath;
    public String price;
    public String originPrice;
    public String qty;
    public String discriminator;

    public ProductItem(String sku, String title, String drawablePath, String price, String originPrice, String qty, String discriminator) {
        this.sku = sku;
        this.title = title;
        this.drawablePath = drawablePath;
        this.price = price;
        this.originPrice = originPrice;
        this.qty = qty;
        this.discriminator = discriminator;
    }

    /**
     * The cursor must hold the columns of CartItemsQuery.PROJECTION.
     */
    public static ProductItem initWithCursor(Cursor cursor) {
        return new ProductItem(cursor.getString(5), cursor.getString(1), cursor.getString(6), cursor.getString(3),
                cursor.getString(4), cursor.getString(2), cursor.getString(7));
    }

    public String getPrice() {
        return price;
    }

    public String getQty() {
        return qty;
    }
}
