/*
 * Models a tree in which each child records its parent, so a node finds its depth by walking up.
 * Each node holds the state a tree view reads and writes: selection, expansion and a view holder.
 * setViewHolder links the holder and the node both ways. The holder builds its view lazily on the
 * first getView, as a vertical wrapper with the node's own view above a hidden children container.
 */
package com.nordenia.stencil.lib.ui.atv.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the category tree: a value, its children, its selected and expanded state, and the
 * holder that draws it. The root has no value and no view; its children are level 1.
 */
public class TreeNode {

    private TreeNode mParent;
    private final List<TreeNode> children = new ArrayList<TreeNode>();
    private Object mValue;
    private boolean mSelected;
    private boolean mExpanded;
    private BaseNodeViewHolder mViewHolder;

    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode(Object value) {
        mValue = value;
    }

    public TreeNode addChild(TreeNode childNode) {
        // Sets the parent without removing the child from an earlier parent's list, so a node
        // added twice appears in both lists with the last parent.
        childNode.mParent = this;
        children.add(childNode);
        // Returns this parent, not the child, so calls chain as root.addChild(a).addChild(b).
        return this;
    }

    public List<TreeNode> getChildren() {
        // Returns the live list; children added straight through it do not get the parent link
        // that addChild sets.
        return children;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public TreeNode getParent() {
        return mParent;
    }

    public Object getValue() {
        return mValue;
    }

    /**
     * Counts the steps up to the root: the root is 0, its children 1 and their children 2.
     */
    public int getLevel() {
        int level = 0;
        TreeNode node = this;
        while (node.mParent != null) {
            node = node.mParent;
            level++;
        }
        return level;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public TreeNode setExpanded(boolean expanded) {
        mExpanded = expanded;
        return this;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder viewHolder) {
        mViewHolder = viewHolder;
        if (viewHolder != null) {
            // The back link lets getView pass this node to createNodeView; a holder set on two
            // nodes points at the last one.
            viewHolder.mNode = this;
        }
        return this;
    }

    public BaseNodeViewHolder getViewHolder() {
        return mViewHolder;
    }

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    /**
     * Draws one node. getView wraps the node's own view with a container for its children.
     */
    public abstract static class BaseNodeViewHolder<E> {
        protected TreeNode mNode;
        protected Context context;
        private View mView;
        private LinearLayout mChildrenContainer;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        public View getView() {
            // Built once and cached, so later calls return the same wrapper and children
            // container.
            if (mView == null) {
                LinearLayout wrapper = new LinearLayout(context);
                wrapper.setOrientation(LinearLayout.VERTICAL);
                // The cast is unchecked because of erasure, so a value of the wrong type fails
                // only where a subclass uses it as E.
                wrapper.addView(createNodeView(mNode, (E) mNode.getValue()));
                mChildrenContainer = new LinearLayout(context);
                mChildrenContainer.setOrientation(LinearLayout.VERTICAL);
                // Hidden until a tree view expands the node.
                mChildrenContainer.setVisibility(View.GONE);
                wrapper.addView(mChildrenContainer);
                mView = wrapper;
            }
            return mView;
        }

        public boolean hasView() {
            return mView != null;
        }

        public ViewGroup getChildrenContainer() {
            // Builds the view first so the container exists; before the first getView the field is
            // still null.
            getView();
            return mChildrenContainer;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /**
         * Empty here, so a holder that does not override it ignores selection mode.
         */
        public void toggleSelectionMode(boolean editModeEnabled) {
        }
    }
}
