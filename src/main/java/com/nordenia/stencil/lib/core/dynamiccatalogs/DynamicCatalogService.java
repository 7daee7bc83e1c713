/*
 * Each line write is keyed by cart id and sku, and the variants taking a list also recompute the
 * stored cart total from the lines passed.
 */
package com.nordenia.stencil.lib.core.dynamiccatalogs;

import com.nordenia.stencil.lib.core.catalogs.entity.ProductItem;

import java.util.List;

/**
 * Cart lines and cart totals kept in the provider's carts and cart_items tables.
 */
public interface DynamicCatalogService {

    public void updateCartItem(String cartId, String sku, String price, String qty);

    public void updateCartItem(String cartId, String sku, String price, String qty, String isHost, List<ProductItem> items);

    /**
     * The total is recomputed from items, so items must already reflect the removal.
     */
    public void deleteCartItem(String cartId, String sku, String price, String qty, String isHost, List<ProductItem> items);

    public void updateTotalCarts(String cartId, String total);

    public void updateTotalCarts(String cartId, List<ProductItem> items);
}
