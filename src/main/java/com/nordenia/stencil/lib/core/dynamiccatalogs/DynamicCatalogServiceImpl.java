package com.nordenia.stencil.lib.core.dynamiccatalogs;

import android.app.Application;
import android.content.ContentValues;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.nordenia.stencil.lib.core.catalogs.entity.ProductItem;
import com.nordenia.stencil.lib.core.provider.ContentUriCarts;

import java.util.List;

/**
 * Writes cart lines and cart totals: a line is keyed by cart and sku, the total is the sum of
 * price times quantity of the lines, stored as text in carts.total.
 */
@Singleton
public class DynamicCatalogServiceImpl implements DynamicCatalogService {

    private final Application application;
    private final ContentUriCarts carts;

    @Inject
    public DynamicCatalogServiceImpl(Application application) {
        this.application = application;
        this.carts = new ContentUriCarts(application);
    }

    @Override
    public void updateCartItem(String cartId, String sku, String price, String qty) {
        ContentValues values = new ContentValues();
        values.put("quantity", qty.replace("-", ""));
        values.put("unit_price", price);
        application.getContentResolver().update(carts.getCartItemsUri(), values, "cart_id=? AND sku=?", new String[]{cartId, sku});
    }

    /**
     * Saves the line and the total of the given lines, which already hold the new quantity.
     */
    @Override
    public void updateCartItem(String cartId, String sku, String price, String qty, String isHost, List<ProductItem> items) {
        updateCartItem(cartId, sku, price, qty);
        updateTotalCarts(cartId, items);
    }

    /**
     * Removes the line and saves the total of the given lines; the removed one counts with its
     * quantity, 0.
     */
    @Override
    public void deleteCartItem(String cartId, String sku, String price, String qty, String isHost, List<ProductItem> items) {
        application.getContentResolver().delete(carts.getCartItemsUri(), "cart_id=? AND sku=?", new String[]{cartId, sku});
        updateTotalCarts(cartId, items);
    }

    @Override
    public void updateTotalCarts(String cartId, String total) {
        ContentValues values = new ContentValues();
        values.put("total", total);
        carts.updateByCartId(values, cartId);
    }

    @Override
    public void updateTotalCarts(String cartId, List<ProductItem> items) {
        double total = 0;
        if (items != null) {
            for (ProductItem item : items) {
                total += Double.parseDouble(item.price) * Integer.parseInt(item.qty);
            }
        }
        updateTotalCarts(cartId, String.valueOf(total));
    }
}
