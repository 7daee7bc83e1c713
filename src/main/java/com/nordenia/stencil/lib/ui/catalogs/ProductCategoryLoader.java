/*
 * Loads the catalogs' product categories on a background thread and caches the last list, so a
 * restarted loader hands it back without asking the service again. It registers no observer, so it
 * loads only while nothing is cached.
 */
package com.nordenia.stencil.lib.ui.catalogs;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.nordenia.stencil.lib.core.catalogs.CatalogsService;
import com.nordenia.stencil.lib.core.resources.entity.Category;

import java.util.List;

/**
 * Loads the product categories of the catalogs off the UI thread.
 */
public class ProductCategoryLoader extends AsyncTaskLoader<List<Category>> {
    private final CatalogsService catalogsService;
    private List<Category> categories;

    public ProductCategoryLoader(Context context, CatalogsService catalogsService) {
        super(context);
        this.catalogsService = catalogsService;
    }

    @Override
    public List<Category> loadInBackground() {
        return catalogsService.getProductCategories();
    }

    @Override
    public void deliverResult(List<Category> data) {
        categories = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // A cached list is delivered again as is. Only an empty cache, on the first start, after a
        // reset, or after a stop cancelled the first load, starts a query.
        if (categories != null) {
            deliverResult(categories);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        categories = null;
    }
}
