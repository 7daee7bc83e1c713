/*
 * Wraps ContentResolver calls on the carts and cart_items addresses of StencilContentProvider,
 * using the context held by StencilContentUri. Carts are found by their cart_id column, not by
 * _id. Each read opens a cursor, copies out the needed values and closes it.
 */
package com.nordenia.stencil.lib.core.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.nordenia.stencil.lib.core.catalogs.entity.ProductItem;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.entity.CartItem;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.CartItemsQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * The carts table and the lines of one cart.
 */
public class ContentUriCarts extends StencilContentUri {

    public ContentUriCarts(Context context) {
        super(context);
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(getCartsUri(), projection, selection, selectionArgs, sortOrder);
    }

    public Uri insert(ContentValues values) {
        return context.getContentResolver().insert(getCartsUri(), values);
    }

    public int update(ContentValues values, String where, String[] selectionArgs) {
        return context.getContentResolver().update(getCartsUri(), values, where, selectionArgs);
    }

    /**
     * Every row whose cart_id equals the given value is changed; the result is how many rows that
     * was.
     */
    public int updateByCartId(ContentValues values, String cartId) {
        return update(values, "cart_id=?", new String[]{cartId});
    }

    /**
     * The cart row itself, or null when there is none.
     */
    public CartItem getCartItemById(String cartId) {
        // CartItem is built from the columns by position, so the projection order must match its
        // constructor arguments.
        Cursor cursor = query(new String[]{"carts.cart_id", "carts.name", "carts.total", "carts.buyerType", "carts.is_host"},
                "cart_id=?", new String[]{cartId}, null);
        CartItem cart = null;
        if (cursor != null) {
            // Only the first matching row is read, and is_host is true only when it is stored as
            // 1.
            if (cursor.moveToNext()) {
                cart = new CartItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4) == 1);
            }
            cursor.close();
        }
        return cart;
    }

    public List<ProductItem> getCartItems(String cartId) {
        List<ProductItem> items = new ArrayList<ProductItem>();
        // Lines are queried on the cart_items address with the projection that
        // ProductItem.initWithCursor expects; no match gives an empty list.
        Cursor cursor = context.getContentResolver().query(getCartItemsUri(), CartItemsQuery.PROJECTION, "cart_id=?",
                new String[]{cartId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(ProductItem.initWithCursor(cursor));
            }
            cursor.close();
        }
        return items;
    }

    public String getExtraData(String cartId) {
        Cursor cursor = query(new String[]{"carts.extra_data"}, "cart_id=?", new String[]{cartId}, null);
        String data = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                // The result is null both when no cart row exists and when extra_data was never
                // set.
                data = cursor.getString(0);
            }
            cursor.close();
        }
        return data;
    }

    public void setExtraData(String cartId, String data) {
        ContentValues values = new ContentValues();
        values.put("extra_data", data);
        // When no cart has this id, nothing is written.
        updateByCartId(values, cartId);
    }
}
