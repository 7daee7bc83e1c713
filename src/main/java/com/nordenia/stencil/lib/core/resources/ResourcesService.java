/*
 * Contract for reading documents and videos, either grouped in categories or as one flat
 * collection, together with their read marks. Counts and unread checks are filtered by Type, and
 * observers are registered per Type.
 */
package com.nordenia.stencil.lib.core.resources;

import com.nordenia.stencil.lib.core.resources.entity.Category;
import com.nordenia.stencil.lib.core.resources.entity.Resource;

import java.util.Collection;
import java.util.List;
import java.util.Observer;

/**
 * Documents and videos delivered by the resources feed, grouped in categories.
 */
public interface ResourcesService {

    public List<Category> getCategories(Type type);

    public Collection<Resource> getResources();

    public void setAsReaded(Type type, String assetId);

    public int count(Type type);

    public boolean hasUnreaded(Type type);

    public void registerObserver(Type type, Observer observer);

    public void unregisterObserver(Type type, Observer observer);
}
