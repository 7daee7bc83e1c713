/*
 * Loads the categories of one resource type on a background loader, then rebuilds a tree whose
 * header node has one child per category name, and lists the chosen category's resources in a
 * grid. The type comes from the arguments set by newInstance and must be read in onViewCreated
 * before the title, the image fetcher or the loader use it. While the screen is resumed, an
 * observer on the service restarts the loader, and each load keeps the previous choice when that
 * name is still present. Grid taps open a file and, only when opening succeeds, mark it read and
 * log the view.
 */
package com.nordenia.stencil.lib.ui.resource;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.director.TTAHelper;
import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.core.resources.entity.Category;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.core.resources.entity.ResourceComparator;
import com.nordenia.stencil.lib.ui.atv.holder.HeaderItemHolder;
import com.nordenia.stencil.lib.ui.atv.holder.SelectableItemHolder;
import com.nordenia.stencil.lib.ui.atv.model.TreeNode;
import com.nordenia.stencil.lib.ui.atv.view.AndroidTreeView;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Resources of one kind by category: a tree of the categories above the resources of the chosen
 * one. A tap on a resource opens it and marks it read; the screen reloads when the resources
 * change.
 */
public class CategoryTreeFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Category>>,
        AdapterView.OnItemClickListener, TreeNode.TreeNodeClickListener {

    private static final String ARG_RESOURCE_TYPE = "resourceType";

    @Inject
    private ResourcesService resourcesService;

    @Inject
    private TTAHelper ttaService;

    /**
     * Read from the arguments in onViewCreated; its type field keys both the service's categories
     * and its observers.
     */
    private ResourceType resourceType;
    private ResourceItemAdapter adapter;
    private ViewGroup treeContainer;
    private TextView emptyText;
    /**
     * Never null after a load: a null result becomes an empty list, which showCategory iterates.
     */
    private List<Category> categories = new ArrayList<Category>();
    private TreeNode header;
    /**
     * Kept across reloads so onLoadFinished can reselect the same name; null before the first
     * load.
     */
    private String selectedCategory;

    public static CategoryTreeFragment newInstance(ResourceType type) {
        CategoryTreeFragment fragment = new CategoryTreeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RESOURCE_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stencil__fragment_category_tree, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resourceType = (ResourceType) getArguments().getSerializable(ARG_RESOURCE_TYPE);
        ActionBarCustomizationUtil.makeActionBar(getTitle(), getActivity());
        treeContainer = (ViewGroup) view.findViewById(R.id.stencil__category_tree_container);
        emptyText = (TextView) view.findViewById(R.id.stencil__resource_available_text);
        adapter = new ResourceItemAdapter(getActivity(),
                Helper.createImageFetcher(getActivity(), getFragmentManager(), resourceType));
        GridView grid = (GridView) view.findViewById(R.id.stencil__resource_main_list);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onViewCreated has built the tree container and the adapter that
        // onLoadFinished writes to.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the service holds the observer only while the screen is resumed.
        resourcesService.registerObserver(resourceType.type, resourcesObserver);
    }

    @Override
    public void onPause() {
        resourcesService.unregisterObserver(resourceType.type, resourcesObserver);
        super.onPause();
    }

    private String getTitle() {
        return getString(resourceType == ResourceType.VIDEO ? R.string.stencil__item_video : R.string.stencil__item_document);
    }

    /** Notifications may come from any thread; the reload runs on the UI thread. */
    private final Observer resourcesObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached between the notification and this
                        // run, and then the loader is not touched.
                        if (isAdded())
                            getLoaderManager().restartLoader(0, null, CategoryTreeFragment.this);
                    }
                });
            }
        }
    };

    @Override
    public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
        // Copied to locals so loadInBackground uses the values fixed when the loader was created
        // rather than the fragment's fields.
        final ResourcesService service = resourcesService;
        final ResourceType type = resourceType;
        return new AsyncTaskLoader<List<Category>>(getActivity()) {
            @Override
            protected void onStartLoading() {
                // Loads on every start and keeps no cached result, so each start queries the
                // service again.
                forceLoad();
            }

            @Override
            public List<Category> loadInBackground() {
                return service.getCategories(type.type);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {
        categories = data != null ? data : new ArrayList<Category>();
        TreeNode root = TreeNode.root();
        // A new header is made on each load; onClick compares parents against this field, so
        // clicks on nodes of an older tree are ignored.
        header = new TreeNode(getTitle()).setViewHolder(new HeaderItemHolder(getActivity()));
        root.addChild(header);
        String selection = null;
        for (Category category : categories) {
            header.addChild(new TreeNode(category.getName()).setViewHolder(new SelectableItemHolder(getActivity())));
            // Picks the first category unless a later one matches the previous choice. With A, B,
            // C and selectedCategory B, the loop takes A, switches to B and keeps it; with Z it
            // stays on A; with no categories selection stays null and the grid is empty.
            if (selection == null || category.getName().equals(selectedCategory))
                selection = category.getName();
        }
        AndroidTreeView treeView = new AndroidTreeView(getActivity(), root);
        treeView.setDefaultNodeClickListener(this);
        // The old tree is removed first, since each load builds a complete new one.
        treeContainer.removeAllViews();
        treeContainer.addView(treeView.getView());
        showCategory(selection);
    }

    @Override
    public void onLoaderReset(Loader<List<Category>> loader) {
        // Empties the grid when the loader's data is released.
        adapter.swap(null);
    }

    @Override
    public void onClick(TreeNode node, Object value) {
        // Only category nodes, the header's children, change the grid; a click on the header
        // itself does nothing.
        if (node.getParent() == header)
            showCategory((String) value);
    }

    /** Marks the chosen category in the tree and lists its resources in the service's order. */
    private void showCategory(String name) {
        selectedCategory = name;
        for (TreeNode node : header.getChildren()) {
            // Compares by name, so a null name selects no node.
            node.setSelected(node.getValue().equals(name));
            TextView text = (TextView) node.getViewHolder().getView().findViewById(R.id.node_value);
            text.setTextColor(getResources().getColor(node.isSelected() ? R.color.white : R.color.stencil__greyhint));
        }
        List<Resource> resources = new ArrayList<Resource>();
        for (Category category : categories) {
            // Categories that share the chosen name have their resources merged into one list.
            if (category.getName().equals(name))
                resources.addAll(category.getResources());
        }
        // Sorted with ResourceComparator.comparator before display.
        Collections.sort(resources, ResourceComparator.comparator);
        adapter.swap(resources);
        emptyText.setVisibility(resources.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Resource item = adapter.getItem(position);
        // openFile reports whether the file opened; only then is the resource marked read by its
        // type and asset id, and a ViewContent log sent.
        if (Utils.openFile(getActivity(), item.getContent().contentPath, ttaService, item)) {
            resourcesService.setAsReaded(item.getType(), item.getContent().assetId);
            ttaService.sendLog("ViewContent", item.getType().toString(), item.getContent().assetname, "",
                    item.getFilePath(), "");
        }
    }
}
