package com.nordenia.stencil.lib.core.resources.entity;

import com.nordenia.stencil.lib.core.assets.entity.Asset;
import com.nordenia.stencil.lib.core.resources.Type;

import java.io.File;
import java.io.Serializable;

/**
 * A document or video: its asset, whose contentPath is the downloaded file, and whether the
 * user has opened it. The preview image lies beside the file as "<file>.png".
 */
public class Resource implements Serializable {

    private Type type;
    private Asset content;
    private boolean readed;
    private String assetType;

    public static Resource create(Type type, Asset asset, boolean readed, String assetType) {
        Resource resource = new Resource();
        resource.type = type;
        resource.content = asset;
        resource.readed = readed;
        resource.assetType = assetType;
        return resource;
    }

    public Asset getContent() {
        return content;
    }

    public Type getType() {
        return type;
    }

    public String getFilePath() {
        return content.contentPath;
    }

    public String getPreviewImagePath() {
        return content.contentPath == null ? null : content.contentPath + ".png";
    }

    public boolean isReaded() {
        return readed;
    }

    /**
     * When the file arrived on the device, 0 while it is not there.
     */
    public long getDate() {
        return content.contentPath == null ? 0 : new File(content.contentPath).lastModified();
    }
}
