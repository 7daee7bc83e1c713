/*
 * Finds the SKUs of the products that a caller-given selection matches on the product-price URI.
 * It then gathers, in a background load, the resources of the one named document-and-video
 * category that link to any of those SKUs. The static isLinked test is shared with
 * ResourcesCategoriesLoader. Each start forces a new load.
 */
package com.nordenia.stencil.lib.ui.dynamiccatalogs.loaders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.core.resources.entity.Category;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.ProductsQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The resources of one category linked to the products that the selection finds.
 */
public class ResourcesLoader extends AsyncTaskLoader<List<Resource>> {

    private final String category;
    private final ResourcesService resourcesService;
    private final String selection;
    private final String[] selectionArgs;

    public ResourcesLoader(Context context, String category, ResourcesService resourcesService, String selection, String[] selectionArgs) {
        super(context);
        this.category = category;
        this.resourcesService = resourcesService;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    /**
     * A resource is linked to the SKUs that its custom3 lists after a 4-character prefix,
     * separated by "|".
     */
    static boolean isLinked(Resource resource, String sku) {
        // Example: custom3 "abcd123|456" gives "123|456" after the prefix, then ["123", "456"], so
        // SKU "456" links but "45" does not. A value of four characters or fewer never links.
        String custom3 = resource.getContent().custom3;
        return custom3 != null && custom3.length() > 4 && Arrays.asList(custom3.substring(4).split("\\|")).contains(sku);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<Resource> loadInBackground() {
        List<String> skus = new ArrayList<String>();
        Cursor cursor = getContext().getContentResolver().query(new StencilContentUri(getContext()).getProductPriceUri(),
                ProductsQuery.PROJECTION, selection, selectionArgs, null);
        while (cursor.moveToNext()) {
            // The column index comes from ProductsQuery.SKU, so it must stay in step with that
            // projection.
            skus.add(cursor.getString(ProductsQuery.SKU));
        }
        cursor.close();

        List<Resource> resources = new ArrayList<Resource>();
        for (Category c : resourcesService.getCategories(Type.DOCUMENT_AND_VIDEO)) {
            // The category is matched by exact name; if none matches, the result is empty.
            if (c.getName().equals(category)) {
                for (Resource resource : c.getResources()) {
                    for (String sku : skus) {
                        // The contains check keeps a resource once even when it links to several
                        // of the SKUs. Order follows the category's resource order.
                        if (isLinked(resource, sku) && !resources.contains(resource)) {
                            resources.add(resource);
                        }
                    }
                }
            }
        }
        return resources;
    }
}
