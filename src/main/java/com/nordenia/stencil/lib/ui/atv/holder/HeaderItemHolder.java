/*
 * Renders a tree node as a plain header row: it inflates the header layout, shows the node's value
 * as text, swallows taps on the row and marks the node expanded as soon as its view is built.
 */
package com.nordenia.stencil.lib.ui.atv.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.atv.model.TreeNode;

public class HeaderItemHolder extends TreeNode.BaseNodeViewHolder<Object> {
    private TextView tvValue;
    private Context mContext;

    public HeaderItemHolder(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View createNodeView(TreeNode node, Object value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.stencil__tree_header_item, null, false);
        tvValue = (TextView) view.findViewById(R.id.node_value);
        // String.valueOf turns a null value into the text "null" instead of throwing.
        tvValue.setText(String.valueOf(value));
        // Consumes clicks on the header view
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        node.setExpanded(true);
        return view;
    }
}
