/*
 * Rebuilds Resource objects from the rows of the "Resource" feed on every call. Each asset's
 * contentPath is set to the downloaded file from FeedSync, and its read flag comes from the
 * preferences file "readed". Queries filter by Type through matches. One Notifier is kept per
 * Type, and a "Resource" feed change or a new read mark fires all of them, each with its own Type
 * as data.
 */
package com.nordenia.stencil.lib.core.resources;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.nordenia.stencil.lib.core.assets.entity.Asset;
import com.nordenia.stencil.lib.core.director.FeedSync;
import com.nordenia.stencil.lib.core.resources.entity.Category;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.core.utils.Notifier;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The documents and videos of the "Resource" feeds. A row is {"type": "DOCUMENT"|"VIDEO",
 * "category": {"id", "name", "hierarchy"}, "content": {asset}, "file": server name}; its preview
 * is the file "<file>.png". Read marks are kept in preferences.
 */
@Singleton
public class ResourcesServiceImpl implements ResourcesService, Observer {

    private final FeedSync feeds;
    private final SharedPreferences readed;
    /**
     * Filled for every Type in the constructor, so registering, unregistering and firing never
     * meet a missing entry.
     */
    private final Map<Type, Notifier> observers = new EnumMap<Type, Notifier>(Type.class);
    private final Gson gson = new Gson();

    @Inject
    public ResourcesServiceImpl(Application application, FeedSync feeds) {
        this.feeds = feeds;
        // Shared with MessagesServiceImpl; read marks here use the "resource:" key prefix.
        this.readed = application.getSharedPreferences("readed", Context.MODE_PRIVATE);
        for (Type type : Type.values()) {
            observers.put(type, new Notifier());
        }
        feeds.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object type) {
        if ("Resource".equals(type)) {
            for (Type each : Type.values()) {
                // All three fire because one change can alter the DOCUMENT, VIDEO and combined
                // views alike.
                observers.get(each).fire(each);
            }
        }
    }

    private static boolean matches(Type wanted, Type type) {
        // DOCUMENT_AND_VIDEO accepts every resource; DOCUMENT accepts only DOCUMENT rows and VIDEO
        // only VIDEO rows.
        return wanted == Type.DOCUMENT_AND_VIDEO || wanted == type;
    }

    @Override
    public List<Category> getCategories(Type type) {
        // Keyed by category id; insertion order lists the categories in the order their first
        // resource appears.
        Map<String, Category> categories = new LinkedHashMap<String, Category>();
        for (JSONObject row : feeds.rows("Resource")) {
            Resource resource = toResource(row);
            if (!matches(type, resource.getType())) {
                continue;
            }
            JSONObject json = row.optJSONObject("category");
            // Resources that share a category id go into one Category, which Gson builds from the
            // first such row; rows d1 and d2 in category c give one Category c holding both.
            Category category = categories.get(json.optString("id"));
            if (category == null) {
                category = gson.fromJson(json.toString(), Category.class);
                categories.put(category.getId(), category);
            }
            category.getResources().add(resource);
        }
        return new ArrayList<Category>(categories.values());
    }

    private Resource toResource(JSONObject row) {
        Asset asset = gson.fromJson(row.optJSONObject("content").toString(), Asset.class);
        // The path comes from the row's "file" name as resolved by FeedSync, and it replaces any
        // contentPath in the content JSON.
        asset.contentPath = feeds.file(row.optString("file")).getAbsolutePath();
        // The row's type must be a constant name of Type for valueOf; the asset's custom4 becomes
        // the resource's assetType.
        return Resource.create(Type.valueOf(row.optString("type")), asset,
                readed.getBoolean("resource:" + asset.assetId, false), asset.custom4);
    }

    @Override
    public Collection<Resource> getResources() {
        List<Resource> resources = new ArrayList<Resource>();
        for (JSONObject row : feeds.rows("Resource")) {
            resources.add(toResource(row));
        }
        return resources;
    }

    @Override
    public void setAsReaded(Type type, String assetId) {
        readed.edit().putBoolean("resource:" + assetId, true).commit();
        // The type argument does not narrow this; the observers of every Type are told.
        for (Type each : Type.values()) {
            observers.get(each).fire(each);
        }
    }

    @Override
    public int count(Type type) {
        int count = 0;
        for (Resource resource : getResources()) {
            // Two documents and one video give DOCUMENT 2, VIDEO 1 and DOCUMENT_AND_VIDEO 3.
            count += matches(type, resource.getType()) ? 1 : 0;
        }
        return count;
    }

    @Override
    public boolean hasUnreaded(Type type) {
        for (Resource resource : getResources()) {
            if (matches(type, resource.getType()) && !resource.isReaded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void registerObserver(Type type, Observer observer) {
        observers.get(type).addObserver(observer);
    }

    @Override
    public void unregisterObserver(Type type, Observer observer) {
        observers.get(type).deleteObserver(observer);
    }
}
