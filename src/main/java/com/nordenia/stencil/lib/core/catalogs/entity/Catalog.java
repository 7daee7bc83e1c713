package com.nordenia.stencil.lib.core.catalogs.entity;

import com.nordenia.stencil.lib.core.assets.entity.Asset;

import java.io.File;

/**
 * A catalog of the catalogs feed. Its asset's contentPath is the downloaded file (for a page
 * catalog "X.ziplf", unpacked beside it into X_zip/ and X_zip_single/); the flags come with the
 * feed row.
 */
public class Catalog {

    public Asset content;
    public String previewImagePath;
    public boolean downloading;
    public boolean dynamic;
    public boolean bookDynamic;
    public boolean bookWithProducts;
    public boolean resources;

    public Asset getContent() {
        return content;
    }

    public Asset getAsset() {
        return content;
    }

    public String getPreviewImagePath() {
        return previewImagePath;
    }

    public long getDate() {
        return content.contentPath == null ? 0 : new File(content.contentPath).lastModified();
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public boolean isBookDynamic() {
        return bookDynamic;
    }

    public boolean isBookWithProducts() {
        return bookWithProducts;
    }

    public boolean hasReources() {
        return resources;
    }
}
