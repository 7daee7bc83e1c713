/*
 * Builds the content URIs of StencilContentProvider's tables from the app package name, with one
 * getter per table. It also holds the context for subclasses such as ContentUriCarts.
 */
package com.nordenia.stencil.lib.core.provider;

import android.content.Context;
import android.net.Uri;

/**
 * The addresses of the tables of StencilContentProvider, under the authority
 * "<package>.stencil.provider".
 */
public class StencilContentUri {

    /**
     * Protected so that subclasses can reach the ContentResolver.
     */
    protected final Context context;
    private final String base;

    public StencilContentUri(Context context) {
        this.context = context;
        this.base = "content://" + context.getPackageName() + StencilContentProvider.AUTHORITY_SUFFIX + "/";
    }

    public Uri getCartsUri() {
        // A new Uri is parsed on each call.
        return Uri.parse(base + StencilContentProvider.CARTS);
    }

    public Uri getCartItemsUri() {
        return Uri.parse(base + StencilContentProvider.CART_ITEMS);
    }

    public Uri getPartiesUri() {
        return Uri.parse(base + StencilContentProvider.PARTIES);
    }

    public Uri getAssetUri() {
        return Uri.parse(base + StencilContentProvider.ASSETS);
    }

    public Uri getPriceUri() {
        return Uri.parse(base + StencilContentProvider.PRICES);
    }

    public Uri getProductsUri() {
        return Uri.parse(base + StencilContentProvider.PRODUCTS);
    }

    /**
     * Products with their "Base" price and their picture (asset "<sku>-01").
     */
    public Uri getProductPriceUri() {
        return Uri.parse(base + StencilContentProvider.PRODUCT_PRICE);
    }

    public Uri getDeeplinkingActionsUri() {
        return Uri.parse(base + StencilContentProvider.DEEPLINKING_ACTIONS);
    }
}
