/*
 * Renders a tree node as a text row whose colour follows selection. createNodeView inflates the
 * row and keeps its TextView in a field, and toggleSelectionMode later recolours that same
 * TextView, so the view must be created before selection mode is toggled.
 */
package com.nordenia.stencil.lib.ui.atv.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.atv.model.TreeNode;

public class SelectableItemHolder extends TreeNode.BaseNodeViewHolder<Object> {
    private TextView tvValue;
    private Context mContext;

    public SelectableItemHolder(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View createNodeView(TreeNode node, Object value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.stencil__tree_selectable_item, null, false);
        tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(String.valueOf(value));
        return view;
    }

    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        // The colour depends only on the node's selected flag: white when selected, the grey hint
        // colour otherwise, both read through the stored context's resources.
        if (mNode.isSelected()) {
            tvValue.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            tvValue.setTextColor(mContext.getResources().getColor(R.color.stencil__greyhint));
        }
    }
}
