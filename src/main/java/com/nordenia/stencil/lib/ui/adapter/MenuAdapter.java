/*
 * Adapts a list of MenuItem objects to drawer rows. Each row is inflated from the layout resource
 * its item names, and its icon, title, count badge and selected marker are filled through fixed
 * view ids. The list is held by reference, so items added or changed in it show after the next
 * redraw.
 */
package com.nordenia.stencil.lib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.menu.MenuItem;

import java.util.List;

/**
 * Draws the drawer rows, each in its item's layout: icon (the "on" icon when checked), title,
 * badge and the selected indicator. Binds itself to the items so they can ask for a redraw.
 */
public class MenuAdapter extends BaseAdapter {

    private final Context context;
    private final List<MenuItem> items;

    public MenuAdapter(Context context, List<MenuItem> items) {
        this.context = context;
        this.items = items;
        // Only items in the list at construction get the adapter; items added later are not bound.
        for (MenuItem item : items) {
            item.setAdapter(this);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem item = items.get(position);
        View view = convertView;
        // A recycled view is kept only when its tag holds the same layout id as this item's
        // layout. Items may use different layouts, so a view from another layout could lack the
        // ids looked up below. A null tag also fails the equals check, which forces an inflate.
        // Integer.valueOf boxes the id so it compares with the Integer tag set on inflation.
        if (view == null || !Integer.valueOf(item.getLayout()).equals(view.getTag())) {
            view = LayoutInflater.from(context).inflate(item.getLayout(), parent, false);
            view.setTag(item.getLayout());
        }
        // Every layout an item uses must contain all four ids, or the lookup returns null and the
        // calls below throw.
        ImageView icon = (ImageView) view.findViewById(R.id.menuitem_icon);
        TextView title = (TextView) view.findViewById(R.id.menuitem_title);
        TextView count = (TextView) view.findViewById(R.id.menuitem_count);
        ImageView selected = (ImageView) view.findViewById(R.id.menuitem_selected);

        icon.setImageResource(item.getIcon());
        title.setText(item.getTitle());
        // getTextColor gives a color resource id, which is resolved to a color value here.
        title.setTextColor(context.getResources().getColor(item.getTextColor()));
        // A value of zero skips the call, leaving the view's current background as it is.
        if (item.getBackgroundColor() != 0) {
            view.setBackgroundResource(item.getBackgroundColor());
        }
        // The badge shows only when quantities are enabled and the quantity is positive; for
        // example, a quantity of 0 hides it even when enabled. GONE also frees its space in the
        // row.
        if (item.isQuantityEnabled() && item.getQuantity() > 0) {
            count.setVisibility(View.VISIBLE);
            count.setText(String.valueOf(item.getQuantity()));
            count.setBackgroundResource(item.getCountBackground());
        } else {
            count.setVisibility(View.GONE);
        }
        selected.setImageResource(item.getSelectedIndicator());
        // INVISIBLE, unlike GONE, keeps the marker's space, so rows line up whether or not they
        // are checked.
        selected.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
