/*
 * Places one LinearLayout inside the scroll view and fills it with the adapter's view for each
 * position. setAdapter moves the data observer from the old adapter to the new one and rebuilds
 * the row, and any change or invalidation the adapter reports rebuilds it again. Each child gets
 * its own click handler that reports its position and item id.
 */
package com.nordenia.stencil.lib.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * One horizontal row of the adapter's views, rebuilt whenever the adapter's data changes.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

    private final LinearLayout row;
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView can host only one direct child, so all item views go into this
        // row rather than into the scroll view.
        addView(row);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops later changes in the old adapter from rebuilding a row that
        // now shows another adapter.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRow();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void fillRow() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Passing null as convertView makes the adapter build a new view for each position;
            // the old views were already dropped by removeAllViews.
            final View child = adapter.getView(i, null, row);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The item id is looked up from the current adapter at tap time, not when
                        // the row was built.
                        onItemClickListener.onItemClick(TwoWayGridView.this, child, position, adapter.getItemId(position));
                    }
                }
            });
            row.addView(child);
        }
    }
}
