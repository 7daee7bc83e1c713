package com.nordenia.dsa.ui.catalogs;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.nordenia.stencil.lib.ui.util.bitmaps.util.ImageFetcherUsingThumbnailGenerator;

/**
 * Loads the thumbnails of catalogs, documents and videos ({@link com.nordenia.stencil.lib.ui.resource.ThumbnailItem})
 * made by {@link VerticalCatalogThumbnailGenerator}, cached in memory and in the given cache folder.
 */
public class VerticalCatalogImageFetcherUsingThumbnailGenerator extends ImageFetcherUsingThumbnailGenerator {

    private VerticalCatalogImageFetcherUsingThumbnailGenerator(Context context, String cacheDir) {
        super(context, new VerticalCatalogThumbnailGenerator(), cacheDir);
    }

    public static VerticalCatalogImageFetcherUsingThumbnailGenerator createGenerator(Context context,
            FragmentManager fragmentManager, String cacheDir) {
        return new VerticalCatalogImageFetcherUsingThumbnailGenerator(context, cacheDir);
    }
}
