/*
 * Feeds a ListView with an order summary built from a mixed list. OrderItem entries become plain
 * rows with quantity, description and line amount, and any other object becomes a bold header row
 * showing its string value. Both kinds share the same recycled TextView.
 */
package com.nordenia.partyplanning.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordenia.partyplanning.core.entity.OrderItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of an order summary: a String is a section header, an OrderItem (or Special) a line
 * "quantity x description" with its amount.
 */
public class CartItemSummaryAdapter extends BaseAdapter {
    private static final int HEADER = 0;
    private static final int ITEM = 1;

    private final Context context;
    /**
     * A private copy, so changes to the caller's list show only after reloadItems.
     */
    private final List<Object> items = new ArrayList<Object>();

    public CartItemSummaryAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items.addAll(items);
    }

    public void reloadItems(List<Object> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an OrderItem counts as a header.
        return getItem(position) instanceof OrderItem ? ITEM : HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 8 dp in pixels, so 16 px at density 2.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        Object item = getItem(position);
        if (item instanceof OrderItem) {
            OrderItem line = (OrderItem) item;
            // Reset because a recycled view may have been a bold header.
            view.setTypeface(Typeface.DEFAULT);
            // The amount is quantity times price, so 3 at 2.50 gives 3 x Cups   7.50.
            view.setText(String.format(Locale.US, "%d x %s   %.2f", line.Qty, line.Description, line.Qty * line.Price));
        } else {
            view.setTypeface(Typeface.DEFAULT_BOLD);
            view.setText(String.valueOf(item));
        }
        return view;
    }
}
