package com.nordenia.stencil.lib.ui.util.bitmaps.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Makes the thumbnail of one item for an {@link ImageFetcherUsingThumbnailGenerator}.
 */
public interface ThumbnailGenerator {

    /**
     * The key the thumbnail is cached under.
     */
    public String getCacheKey(Object data);

    /**
     * Builds the thumbnail; runs off the UI thread.
     */
    public Bitmap getBitmap(Resources res, Object data);
}
