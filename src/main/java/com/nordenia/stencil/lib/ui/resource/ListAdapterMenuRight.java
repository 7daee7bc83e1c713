/*
 * Keeps the rows in mData and the indices of header rows in sectionHeaders: addSectionHeaderItem
 * appends a row and records its new last index, while addItem only appends. The view type of a
 * position follows from that index list, and it decides the layout, whether the row can be tapped
 * and what a recycled view is cast to.
 */
package com.nordenia.stencil.lib.ui.resource;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the right drawer's filter list: section headers and selectable rows. An item's id is
 * its index in the list.
 */
public class ListAdapterMenuRight extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private final LayoutInflater mInflater;
    private ArrayList<ItemMenuRight> mData = new ArrayList<ItemMenuRight>();
    /**
     * Stores positions, not items: adding A and then header H records 1, so position 1 is a header
     * and position 0 an item.
     */
    private final ArrayList<Integer> sectionHeaders = new ArrayList<Integer>();

    public ListAdapterMenuRight(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addItem(ItemMenuRight item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(ItemMenuRight item) {
        mData.add(item);
        sectionHeaders.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    public ArrayList<ItemMenuRight> getmData() {
        return mData;
    }

    /**
     * Replaces the list without touching sectionHeaders or notifying, so headers must sit at the
     * recorded indices and the caller must call notifyDataSetChanged.
     */
    public void setmData(ArrayList<ItemMenuRight> mData) {
        this.mData = mData;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeaders.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two type values, 0 and 1, that getItemViewType returns.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be tapped or selected.
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ItemMenuRight getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, not ItemMenuRight.getId; callers that need the item's own id must
        // read it from getItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemMenuRight item = getItem(position);
        if (getItemViewType(position) == TYPE_SEPARATOR) {
            // A recycled view here was created for the same view type, so the casts below hold.
            if (convertView == null)
                convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            TextView header = (TextView) convertView;
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setText(item.getTitle());
        } else {
            if (convertView == null)
                convertView = mInflater.inflate(android.R.layout.simple_list_item_checked, parent, false);
            CheckedTextView row = (CheckedTextView) convertView;
            row.setText(item.getTitle());
            // The checkmark mirrors the item's selected flag; changing it needs setSelected and a
            // redraw.
            row.setChecked(item.isSelected());
        }
        return convertView;
    }

    public static class ItemMenuRight {
        private final int id;
        private final String title;
        private boolean selected;

        public ItemMenuRight(int id, String title, boolean selected) {
            this.id = id;
            this.title = title;
            this.selected = selected;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
