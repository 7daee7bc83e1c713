/*
 * A HorizontalScrollView base that declares an item-click callback and maps positions to adapter
 * items through the subclass's getAdapter.
 */
package com.nordenia.stencil.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * A scrolling view whose children come from an adapter and report taps by position.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public Object getItemAtPosition(int position) {
        T adapter = getAdapter();
        // A null adapter or a negative position gives null; a position past the adapter's count is
        // passed to getItem unchanged.
        return adapter == null || position < 0 ? null : adapter.getItem(position);
    }
}
