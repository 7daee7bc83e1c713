/*
 * Runs two queries on the same URI, projection and sort order: first the featured selection, whose
 * cursor is kept for getFeaturedCursor, then the main selection through CursorLoader. The order
 * lines are built once, in the constructor, from the InitialOrderProducts of the enrollment JSON.
 */
package com.nordenia.networkbuilder.ui.enroll.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.google.gson.Gson;
import com.nordenia.networkbuilder.core.cashcarry.entity.EnrollPojo;
import com.nordenia.networkbuilder.core.common.entity.OrderItem;
import com.nordenia.networkbuilder.core.common.entity.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the initial-order products and, apart, the featured ones (the kits), with the lines the
 * enrollment already holds.
 */
public class ProductCursorLoader extends CursorLoader {

    private final String featuredSelection;
    private final List<OrderItem> orderItems = new ArrayList<OrderItem>();
    private Cursor featuredCursor;

    public ProductCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, boolean requiredDisabled,
            String featuredSelection, String enrollJson) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.featuredSelection = featuredSelection;
        // enrollJson must hold an object: a null string makes Gson return null, and the next line
        // then throws NullPointerException.
        EnrollPojo data = new Gson().fromJson(enrollJson, EnrollPojo.class);
        if (data.InitialOrderProducts != null) {
            for (Product product : data.InitialOrderProducts) {
                orderItems.add(product.createOrderItem());
            }
        }
    }

    @Override
    public Cursor loadInBackground() {
        featuredCursor = getContext().getContentResolver().query(getUri(), getProjection(),
                featuredSelection, null, getSortOrder());
        // The main query runs after the featured one, on the same background thread.
        return super.loadInBackground();
    }

    public Cursor getFeaturedCursor() {
        // Null until loadInBackground has run.
        return featuredCursor;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }
}
