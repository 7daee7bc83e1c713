/*
 * Holds a comparator that orders resources by file date, newest first; resources without a file
 * have date 0 and sort last.
 */
package com.nordenia.stencil.lib.core.resources.entity;

import java.util.Comparator;

/**
 * Newest first.
 */
public class ResourceComparator {

    public static final Comparator<Resource> comparator = new Comparator<Resource>() {
        @Override
        public int compare(Resource a, Resource b) {
            return Long.compare(b.getDate(), a.getDate());
        }
    };
}
