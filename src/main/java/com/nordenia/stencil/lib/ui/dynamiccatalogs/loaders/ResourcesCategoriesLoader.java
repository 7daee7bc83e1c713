/*
 * Collects, off the main thread, the names of the document-and-video categories that hold at least
 * one resource whose custom3 lists the given SKU. The match uses ResourcesLoader.isLinked, so both
 * loaders agree on what links a resource to a product. Names come back in the service's category
 * order, each one at most once.
 */
package com.nordenia.stencil.lib.ui.dynamiccatalogs.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.core.resources.entity.Category;
import com.nordenia.stencil.lib.core.resources.entity.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the resource categories that hold a resource linked to one product of a catalog.
 */
public class ResourcesCategoriesLoader extends AsyncTaskLoader<List<String>> {

    private final ResourcesService resourcesService;
    private final String sku;

    public ResourcesCategoriesLoader(Context context, ResourcesService resourcesService, String catalogId, String sku) {
        super(context);
        this.resourcesService = resourcesService;
        this.sku = sku;
    }

    @Override
    protected void onStartLoading() {
        // No result is kept between starts, so every start reloads from the service.
        forceLoad();
    }

    @Override
    public List<String> loadInBackground() {
        List<String> categories = new ArrayList<String>();
        for (Category category : resourcesService.getCategories(Type.DOCUMENT_AND_VIDEO)) {
            for (Resource resource : category.getResources()) {
                // The contains check keeps a category's name once even when several of its
                // resources match.
                if (ResourcesLoader.isLinked(resource, sku) && !categories.contains(category.getName())) {
                    categories.add(category.getName());
                }
            }
        }
        return categories;
    }
}
