/*
 * Renders a TreeNode tree as nested vertical LinearLayouts inside a ScrollView. The root's
 * children are added at once, and an expanded node's children are added the first time it expands,
 * into its holder's children container. A node without a holder gets one built by reflection from
 * the default holder class. Collapsing only hides the container, so child views and holders are
 * kept for the next expand. getSelected and deselectAll walk the whole tree from the root,
 * including nodes never shown.
 */
package com.nordenia.stencil.lib.ui.atv.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nordenia.stencil.lib.ui.atv.model.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a scrollable view of a TreeNode tree. A tap on a node reports it to the click listener
 * and expands or collapses its children.
 */
public class AndroidTreeView {

    private final Context mContext;
    private final TreeNode mRoot;
    private boolean mUseDefaultAnimation;
    /**
     * Style resource whose paddingLeft indents child containers; 0 means no indent.
     */
    private int containerStyle;
    private Class<? extends TreeNode.BaseNodeViewHolder> defaultViewHolderClass;
    private TreeNode.TreeNodeClickListener nodeClickListener;
    private boolean mSelectionModeEnabled;

    public AndroidTreeView(Context context, TreeNode root) {
        mContext = context;
        mRoot = root;
    }

    public void setDefaultAnimation(boolean defaultAnimation) {
        mUseDefaultAnimation = defaultAnimation;
    }

    public void setDefaultContainerStyle(int style) {
        containerStyle = style;
    }

    public void setDefaultViewHolder(Class<? extends TreeNode.BaseNodeViewHolder> viewHolder) {
        defaultViewHolderClass = viewHolder;
    }

    public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
        nodeClickListener = listener;
    }

    public void setSelectionModeEnabled(boolean selectionModeEnabled) {
        mSelectionModeEnabled = selectionModeEnabled;
    }

    /**
     * The default holder class must be set before this call when any shown node lacks a holder,
     * because views are built here.
     */
    public View getView() {
        ScrollView scrollView = new ScrollView(mContext);
        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container);
        for (TreeNode child : mRoot.getChildren()) {
            addNode(container, child);
        }
        return scrollView;
    }

    private void addNode(ViewGroup container, final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = getViewHolder(node);
        View nodeView = holder.getView();
        container.addView(nodeView);
        // Only turns selection mode on; while it is off, holders are left as they were built.
        if (mSelectionModeEnabled) {
            holder.toggleSelectionMode(true);
        }
        nodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears every tap, leaf or not, before the node toggles.
                if (nodeClickListener != null) {
                    nodeClickListener.onClick(node, node.getValue());
                }
                // Leaves only report the tap; a node with children flips between expanded and
                // collapsed on each tap.
                if (!node.isLeaf()) {
                    if (node.isExpanded()) {
                        collapseNode(node);
                    } else {
                        expandNode(node);
                    }
                }
            }
        });
        // A node already marked expanded opens as soon as it is added, which in turn builds its
        // expanded descendants.
        if (node.isExpanded()) {
            expandNode(node);
        }
    }

    private TreeNode.BaseNodeViewHolder getViewHolder(TreeNode node) {
        // Only missing holders are filled in, so a holder set on a node beforehand takes
        // precedence over the default class.
        if (node.getViewHolder() == null) {
            try {
                // Needs a public constructor that takes just a Context. A missing constructor, a
                // throwing one or a null default class is rethrown as a RuntimeException that
                // names the class.
                node.setViewHolder(defaultViewHolderClass.getConstructor(Context.class).newInstance(mContext));
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate " + defaultViewHolderClass, e);
            }
        }
        return node.getViewHolder();
    }

    private void expandNode(TreeNode node) {
        node.setExpanded(true);
        ViewGroup children = node.getViewHolder().getChildrenContainer();
        // The transition is attached once, so children fade in and out on later expands and
        // collapses.
        if (mUseDefaultAnimation && children.getLayoutTransition() == null) {
            children.setLayoutTransition(new LayoutTransition());
        }
        // Children are built only while the container is empty, so later expands reuse them, and
        // children added to the node after its first expand do not appear.
        if (children.getChildCount() == 0) {
            if (containerStyle != 0) {
                // The container style gives the children's indent.
                TypedArray style = mContext.obtainStyledAttributes(containerStyle, new int[]{android.R.attr.paddingLeft});
                // Sets only the left padding and resets the other sides to 0; a style without
                // paddingLeft gives 0.
                children.setPadding(style.getDimensionPixelSize(0, 0), 0, 0, 0);
                // recycle hands the TypedArray back to the system, so it must not be read after
                // this.
                style.recycle();
            }
            for (TreeNode child : node.getChildren()) {
                addNode(children, child);
            }
        }
        children.setVisibility(View.VISIBLE);
    }

    private void collapseNode(TreeNode node) {
        node.setExpanded(false);
        // Only hides the container; descendants keep their expanded flags and reopen as they were.
        node.getViewHolder().getChildrenContainer().setVisibility(View.GONE);
    }

    /**
     * The selected nodes in tree order, so siblings come next to each other.
     */
    public List<TreeNode> getSelected() {
        List<TreeNode> selected = new ArrayList<TreeNode>();
        collectSelected(mRoot, selected);
        return selected;
    }

    /**
     * Depth-first, with each node before its own children; the root itself is never checked.
     */
    private void collectSelected(TreeNode node, List<TreeNode> selected) {
        for (TreeNode child : node.getChildren()) {
            if (child.isSelected()) {
                selected.add(child);
            }
            collectSelected(child, selected);
        }
    }

    /**
     * Clears the selection on every node below the root, whether shown or not.
     */
    public void deselectAll() {
        deselect(mRoot);
    }

    private void deselect(TreeNode node) {
        for (TreeNode child : node.getChildren()) {
            child.setSelected(false);
            // Skips nodes whose holder has built no view; holders with a view are told the current
            // selection mode again.
            if (child.getViewHolder() != null && child.getViewHolder().hasView()) {
                child.getViewHolder().toggleSelectionMode(mSelectionModeEnabled);
            }
            deselect(child);
        }
    }
}
