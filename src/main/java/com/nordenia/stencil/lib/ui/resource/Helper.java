/*
 * Creates an ImageFetcherUsingThumbnailGenerator whose generator turns a ThumbnailItem into a
 * bitmap, and names its cache after the resource type, so VIDEO uses "thumb.video".
 */
package com.nordenia.stencil.lib.ui.resource;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.content.res.Resources;

import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.ui.util.bitmaps.util.ImageFetcherUsingThumbnailGenerator;
import com.nordenia.stencil.lib.ui.util.bitmaps.util.ImageResizer;
import com.nordenia.stencil.lib.ui.util.bitmaps.util.ThumbnailGenerator;

/**
 * Builds the thumbnail loaders of the resource screens.
 */
public class Helper {

    /**
     * Requested width and height passed to ImageResizer for previews that are not videos.
     */
    private static final int THUMBNAIL_WIDTH = 240;
    private static final int THUMBNAIL_HEIGHT = 184;

    /**
     * A loader of ThumbnailItem thumbnails, cached per resource kind: a frame of a video, the
     * preview image of anything else.
     */
    public static ImageFetcherUsingThumbnailGenerator createImageFetcher(FragmentActivity activity,
            FragmentManager fragmentManager, ResourceType type) {
        return new ImageFetcherUsingThumbnailGenerator(activity, new ThumbnailGenerator() {
            @Override
            public String getCacheKey(Object data) {
                // The item's toString is the cache key, so two items with equal strings share one
                // cached bitmap.
                return data.toString();
            }

            @Override
            public Bitmap getBitmap(Resources res, Object data) {
                ThumbnailItem item = (ThumbnailItem) data;
                // A missing path gives no thumbnail rather than an error.
                if (item.imagePath == null)
                    return null;
                if (item.getType() == Type.VIDEO)
                    return ThumbnailUtils.createVideoThumbnail(item.imagePath, MediaStore.Video.Thumbnails.MINI_KIND);
                return ImageResizer.decodeSampledBitmapFromFile(item.imagePath, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
            }
        }, "thumb." + type.name().toLowerCase());
    }
}
