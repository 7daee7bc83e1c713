package com.nordenia.stencil.lib.core.resources.entity;

import com.nordenia.stencil.lib.core.catalogs.entity.ProductCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of resources or of products. The hierarchy is dotted, "A.B.C".
 */
public class Category extends ProductCategory {

    private final List<Resource> resources = new ArrayList<Resource>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHierarchy() {
        return hierarchy;
    }

    public List<Resource> getResources() {
        return resources;
    }
}
