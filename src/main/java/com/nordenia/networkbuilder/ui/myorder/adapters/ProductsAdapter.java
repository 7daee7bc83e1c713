/*
 * Keeps one Product per SKU in an insertion-ordered map that outlives cursor swaps, and a shown
 * list that maps each row of the current cursor to its Product, from which rows are bound.
 * Whenever a cursor with rows is set, the two-argument swapCursor has to be used, since bindView
 * reads shown by position. A quantity change calls notifyDataSetChanged, which reaches any
 * registered observer.
 */
package com.nordenia.networkbuilder.ui.myorder.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.networkbuilder.core.common.entity.OrderItem;
import com.nordenia.networkbuilder.core.common.entity.Product;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.util.bitmaps.util.ImageLoader;
import com.nordenia.stencil.lib.ui.widget.PriceView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products of the cursor, each with its quantity: a tap on a row adds one, its minus button
 * takes one off. Quantities are kept by SKU across cursors (a search shows a part of them); a
 * product first seen takes the quantity of the order's line with its SKU, else none (one if required).
 */
public class ProductsAdapter extends CursorAdapter {

    /**
     * Keyed by SKU in first-seen order; getItems and getTotalItems read every entry, shown or not.
     */
    private final Map<String, Product> products = new LinkedHashMap<String, Product>();
    /**
     * Entry i is the Product for row i of the current cursor.
     */
    private final List<Product> shown = new ArrayList<Product>();
    /**
     * Cap on one product's units for plus taps; unlimited until setMaxItems.
     */
    private int maxItems = Integer.MAX_VALUE;

    public ProductsAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    public Cursor swapCursor(Cursor cursor, List<OrderItem> orderItems) {
        shown.clear();
        // Visits rows by position until moveToPosition fails; a null cursor leaves shown empty.
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            Product product = new Product(mContext, cursor, false);
            // A SKU seen before keeps its Product and quantity, and the new row's data is dropped.
            if (!products.containsKey(product.Sku)) {
                // A required product keeps the quantity read from the cursor; any other starts at
                // 0.
                product.Qty = product.isRequired ? product.Qty : 0;
                // Each matching line is applied in turn, so with duplicate SKUs the last one wins,
                // required products included: lines A:2 then A:5 give A a quantity of 5.
                for (OrderItem item : orderItems) {
                    if (product.Sku.equals(item.Sku)) {
                        product.Qty = item.Qty;
                    }
                }
                products.put(product.Sku, product);
            }
            shown.add(products.get(product.Sku));
        }
        // The base swapCursor notifies observers, so a load reaches the totals observer.
        return swapCursor(cursor);
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    /** Every product seen, the ones a search hides included. */
    public List<Product> getItems() {
        // A new list, so callers can't change the map, though the Product objects are shared.
        return new ArrayList<Product>(products.values());
    }

    /** The number of units chosen. */
    public int getTotalItems() {
        int total = 0;
        for (Product product : products.values()) {
            // Sums the quantities of all products seen: A:2 and B:3 give 5.
            total += product.Qty;
        }
        return total;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_product_enroll, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Binds from shown rather than the cursor, so quantities persist across swaps.
        final Product product = shown.get(cursor.getPosition());
        ((PriceView) view.findViewById(R.id.limu__product_price)).setPrice(product.Price);
        ((TextView) view.findViewById(R.id.limu__product_title)).setText(product.name);
        ((TextView) view.findViewById(R.id.limu__product_sku)).setText("SKU: " + product.Sku);
        ((TextView) view.findViewById(R.id.limu__product_pv)).setText("PV: " + product.PV);
        ((TextView) view.findViewById(R.id.limu__product_quantity)).setText(String.valueOf(product.Qty));
        ImageView image = (ImageView) view.findViewById(R.id.limu__product_image);
        // A null or empty path both load with null.
        if (product.path != null && !product.path.isEmpty()) {
            ImageLoader.loadBitmap(context.getResources(), product.path, image);
        } else {
            ImageLoader.loadBitmap(context.getResources(), null, image);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before increase: with maxItems 3 and Qty 3 the tap is ignored. increase
                // may refuse too, and only a change notifies.
                if (product.Qty < maxItems && product.increase()) {
                    notifyDataSetChanged();
                }
            }
        });
        view.findViewById(R.id.limu__product_substract_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies only when decrease reports a change.
                if (product.decrease()) {
                    notifyDataSetChanged();
                }
            }
        });
    }
}
