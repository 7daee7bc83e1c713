package com.nordenia.stencil.lib.core.dynamiccatalogs;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.nordenia.partyplanning.core.checkout.CartUtils;
import com.nordenia.stencil.lib.core.catalogs.entity.ProductItem;
import com.nordenia.stencil.lib.core.provider.ContentUriCarts;

import java.util.List;

/**
 * Writes cart lines and cart totals through the cart arithmetic of {@link CartUtils}: a line is
 * keyed by cart and sku, the total is the sum of price times quantity of the lines, stored as text
 * in carts.total.
 */
@Singleton
public class DynamicCatalogServiceImpl implements DynamicCatalogService {

    private final Application application;
    private final CartUtils cartUtils;

    @Inject
    public DynamicCatalogServiceImpl(Application application) {
        this.application = application;
        this.cartUtils = new CartUtils(application);
    }

    @Override
    public void updateCartItem(String cartId, String sku, String price, String qty) {
        cartUtils.updateCartItem(cartId, sku, price, qty);
    }

    /**
     * Saves the line and the total of the given lines, which already hold the new quantity.
     */
    @Override
    public void updateCartItem(String cartId, String sku, String price, String qty, String isHost, List<ProductItem> items) {
        cartUtils.updateCartItem(cartId, sku, price, qty);
        cartUtils.updateTotalCarts(cartId, items);
    }

    /**
     * Removes the line and saves the total of the given lines; the removed one counts with its
     * quantity, 0.
     */
    @Override
    public void deleteCartItem(String cartId, String sku, String price, String qty, String isHost, List<ProductItem> items) {
        application.getContentResolver().delete(new ContentUriCarts(application).getCartItemsUri(), "cart_id=? AND sku=?", new String[]{cartId, sku});
        cartUtils.updateTotalCarts(cartId, items);
    }

    @Override
    public void updateTotalCarts(String cartId, String total) {
        cartUtils.updateTotalCarts(cartId, total);
    }

    @Override
    public void updateTotalCarts(String cartId, List<ProductItem> items) {
        cartUtils.updateTotalCarts(cartId, items);
    }
}
