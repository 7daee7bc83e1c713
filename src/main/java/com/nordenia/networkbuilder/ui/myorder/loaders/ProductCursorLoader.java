/*
 * Reads the order state JSON from MyOrderNavegationManager once, at construction, and copies its
 * lines into this package's OrderItem type: the submit order's items when there are any, else the
 * lines of data.order. The two-slot array is filled in two places: slot 1 from resources at
 * construction, slot 0 after each background load.
 */
package com.nordenia.networkbuilder.ui.myorder.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.google.gson.Gson;
import com.nordenia.networkbuilder.core.common.entity.OrderItem;
import com.nordenia.networkbuilder.core.myorder.MyOrderNavegationManager;
import com.nordenia.partyplanning.core.myorder.entity.OrderPojo;
import com.nordenia.stencil.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the products of the order and the lines already ordered: the order's items, else the
 * lines of the cart it came from.
 */
public class ProductCursorLoader extends CursorLoader {

    private final List<OrderItem> orderItems = new ArrayList<OrderItem>();
    private final int[] maxItems = new int[2];

    public ProductCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        OrderPojo data = new Gson().fromJson(new MyOrderNavegationManager(context).getJsonData(), OrderPojo.class);
        // An empty Items list falls back to data.order, and with neither present no lines load;
        // the JSON must parse to an object, and Items must be non-null when submitOrder is.
        if (data.submitOrder != null && !data.submitOrder.Items.isEmpty()) {
            for (com.nordenia.partyplanning.core.entity.OrderItem item : data.submitOrder.Items) {
                // Only the SKU and the quantity are carried over from the party planning item.
                OrderItem orderItem = new OrderItem();
                orderItem.Sku = item.Sku;
                orderItem.Qty = item.Qty;
                orderItems.add(orderItem);
            }
        } else if (data.order != null) {
            orderItems.addAll(data.order.OrderItems);
        }
        // Slot 1 is the per-product cap from resources.
        maxItems[1] = context.getResources().getInteger(R.integer.networkbuilder_max_item_qty);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        // A null cursor counts as 0 products; written on the loader's background thread.
        maxItems[0] = cursor == null ? 0 : cursor.getCount();
        return cursor;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    /** The number of products loaded and the most units of one product an order may take. */
    public int[] getMaxItems() {
        // Returns the array itself, so a caller holding it sees slot 0 change after a later load.
        return maxItems;
    }
}
