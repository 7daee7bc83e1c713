/*
 * Adapts a list of strings to single-choice rows for an AdapterView, keeping the checked row as an
 * index in the adapter. getView reads that index to check at most one row. A row click moves the
 * index, asks for a redraw with notifyDataSetChanged, and then passes the position and name to the
 * listener if one is set.
 */
package com.nordenia.stencil.lib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * The buyer types a cart can be made for, one checkable row each; a tap checks that row alone and
 * tells the listener. With selectDefault the first type starts checked.
 */
public class BuyerTypeAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> buyerTypes;
    /**
     * Position of the checked row; -1 checks no row because no position equals it.
     */
    private int selected;
    private OnBuyerTypeClickListener onBuyerTypeClickListener;

    public BuyerTypeAdapter(Context context, List<String> buyerTypes, boolean selectDefault) {
        this.context = context;
        this.buyerTypes = buyerTypes;
        this.selected = selectDefault ? 0 : -1;
    }

    public void setOnBuyerTypeClickListener(OnBuyerTypeClickListener listener) {
        this.onBuyerTypeClickListener = listener;
    }

    @Override
    public int getCount() {
        return buyerTypes.size();
    }

    @Override
    public String getItem(int position) {
        return buyerTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. The cast holds only because every row this
        // adapter makes comes from the single-choice layout, whose root is a CheckedTextView.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(buyerTypes.get(position));
        // Set on every bind, since a recycled row would otherwise keep the checked state of the
        // position it showed before.
        row.setChecked(position == selected);
        // A new listener per bind captures this position, so a recycled row reports the position
        // it now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                // Redraws every row so the row checked before is unchecked; the listener is called
                // only after the state has changed.
                notifyDataSetChanged();
                if (onBuyerTypeClickListener != null) {
                    onBuyerTypeClickListener.OnBuyerTypeClick(position, buyerTypes.get(position));
                }
            }
        });
        return row;
    }

    public interface OnBuyerTypeClickListener {
        void OnBuyerTypeClick(int position, String name);
    }
}
