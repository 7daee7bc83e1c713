/*
 * Tree node holder that inflates the category row layout and writes the node's value into its
 * node_value text.
 */
package com.nordenia.stencil.lib.ui.atv.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.atv.model.TreeNode;

/**
 * Tree row for a top-level category; shows the node's value as text.
 */
public class CategoryTreeItemHolder extends TreeNode.BaseNodeViewHolder<Object> {

    public CategoryTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, Object value) {
        // Inflated with no parent because the base holder adds this view to its own wrapper.
        final View view = LayoutInflater.from(context).inflate(R.layout.stencil__tree_category_item, null, false);
        TextView tvValue = (TextView) view.findViewById(R.id.node_value);
        // String.valueOf shows a null value as the text null instead of throwing.
        tvValue.setText(String.valueOf(value));
        return view;
    }
}
