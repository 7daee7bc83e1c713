package com.nordenia.stencil.lib.ui.resource;

import com.nordenia.stencil.lib.core.resources.Type;

/**
 * The resource kinds a resource screen shows; type is the service's own kind.
 */
public enum ResourceType {
    DOCUMENT(Type.DOCUMENT), VIDEO(Type.VIDEO), DOCUMENT_AND_VIDEO(Type.DOCUMENT_AND_VIDEO);

    public final Type type;

    ResourceType(Type type) {
        this.type = type;
    }
}
