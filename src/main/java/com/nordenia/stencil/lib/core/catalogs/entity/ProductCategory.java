/*
 * Holds a product category's id, name and hierarchy; toString shows only the name.
 */
package com.nordenia.stencil.lib.core.catalogs.entity;

public class ProductCategory {

    public String id;
    public String name;
    public String hierarchy;

    @Override
    public String toString() {
        return name;
    }
}
