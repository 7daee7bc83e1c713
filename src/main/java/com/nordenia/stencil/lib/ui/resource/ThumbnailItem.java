package com.nordenia.stencil.lib.ui.resource;

import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.core.resources.entity.Resource;

/**
 * What a thumbnail is made from: the image (or, for a video, the video file) and its date. toString
 * is the cache key, so a changed file date gives a new thumbnail.
 */
public class ThumbnailItem {

    public final boolean marked;
    public final boolean unread;
    public final String imagePath;
    public final long date;
    private final Type type;

    public ThumbnailItem(boolean marked, boolean unread, String imagePath, long date, Type type) {
        this.marked = marked;
        this.unread = unread;
        this.imagePath = imagePath;
        this.date = date;
        this.type = type;
    }

    /** A null resource (a catalog of no known kind) gives an item with no image. */
    public ThumbnailItem(Resource resource) {
        this(false, resource != null && !resource.isReaded(), resource == null ? null
                : resource.getType() == Type.VIDEO ? resource.getFilePath() : resource.getPreviewImagePath(),
                resource == null ? 0 : resource.getDate(), resource == null ? null : resource.getType());
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return imagePath + "_" + date;
    }

    public String getImagePath() {
        return imagePath;
    }
}
