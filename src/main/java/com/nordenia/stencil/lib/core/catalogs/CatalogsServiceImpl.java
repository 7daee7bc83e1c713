/*
 * Builds the catalog list from the rows of the "Catalog" feed, filtered by an optional clearance
 * realm. It tells three kinds of listeners about changes: observers get a Notification snapshot,
 * feed observers get the feed type, and result receivers get UPDATE_PROGRESS. Feed updates, new
 * read marks and a new filter all go through notifyChange. Every query rebuilds the list from the
 * feed, so positions follow the feed's row order and the current filter.
 */
package com.nordenia.stencil.lib.core.catalogs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.nordenia.stencil.lib.core.catalogs.entity.Catalog;
import com.nordenia.stencil.lib.core.director.FeedSync;
import com.nordenia.stencil.lib.core.resources.entity.Category;
import com.nordenia.stencil.lib.core.utils.Notifier;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The catalogs of the "Catalog" feeds. A row is a Catalog in JSON ({"content": {asset},
 * "dynamic", "bookDynamic", "bookWithProducts", "resources"}) plus the server names of its file
 * ("file") and preview ("previewFile"), and an optional "realm" for the clearance filter. A catalog
 * is downloading until its file is on the device. Read marks are kept in preferences.
 */
@Singleton
public class CatalogsServiceImpl implements CatalogsService, Observer {

    private final FeedSync feeds;
    /**
     * The "readed" preferences file: a true value under "catalog:" plus the asset name marks a
     * catalog as read.
     */
    private final SharedPreferences readed;
    private final Notifier observers = new Notifier();
    private final Notifier feedsObservers = new Notifier();
    private final List<ResultReceiver> receivers = new ArrayList<ResultReceiver>();
    private final Gson gson = new Gson();
    /**
     * Null shows every catalog; otherwise only rows whose realm is empty or equal to this value
     * are shown.
     */
    private String clearanceLevel;

    @Inject
    public CatalogsServiceImpl(Application application, FeedSync feeds) {
        this.feeds = feeds;
        this.readed = application.getSharedPreferences("readed", Context.MODE_PRIVATE);
        // Registered in the constructor, so feed changes reach update for the life of this
        // singleton.
        feeds.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object type) {
        // Other feed types are ignored; the feed observers receive the type name itself.
        if ("Catalog".equals(type) || "ProductCategory".equals(type)) {
            notifyChange();
            feedsObservers.fire(type);
        }
    }

    private void notifyChange() {
        observers.fire(getNotification());
        // Iterates a copy, so a receiver that registers or unregisters during send does not
        // disturb the loop.
        for (ResultReceiver receiver : new ArrayList<ResultReceiver>(receivers)) {
            receiver.send(UPDATE_PROGRESS, null);
        }
    }

    @Override
    public List<Catalog> getCatalogs() {
        List<Catalog> catalogs = new ArrayList<Catalog>();
        for (JSONObject row : feeds.rows("Catalog")) {
            String realm = row.optString("realm");
            // With filter "Gold", a row with realm "Silver" is skipped, while rows with realm
            // "Gold" or no realm are kept.
            if (clearanceLevel != null && realm.length() > 0 && !realm.equals(clearanceLevel)) {
                continue;
            }
            Catalog catalog = gson.fromJson(row.toString(), Catalog.class);
            File file = feeds.file(row.optString("file"));
            // The path is set whether or not the file exists yet; the downloading flag below says
            // which.
            catalog.getContent().contentPath = file.getAbsolutePath();
            if (row.has("previewFile")) {
                catalog.previewImagePath = feeds.file(row.optString("previewFile")).getAbsolutePath();
            }
            // A catalog counts as downloading until its file is on the device.
            catalog.downloading = !file.exists();
            catalogs.add(catalog);
        }
        return catalogs;
    }

    private Notification getNotification() {
        // The list is taken once, so the notification describes the catalogs as they are now; only
        // the read marks are looked up on each call.
        final List<Catalog> catalogs = getCatalogs();
        return new Notification() {
            public boolean isDownloading() {
                return getDownloadingName() != null;
            }

            public String getDownloadingName() {
                for (Catalog catalog : catalogs) {
                    if (catalog.isDownloading()) {
                        return catalog.getContent().assetname;
                    }
                }
                return null;
            }

            public float getDownloadingPercentage() {
                int done = 0;
                for (Catalog catalog : catalogs) {
                    done += catalog.isDownloading() ? 0 : 1;
                }
                // The share of catalogs already on the device: 3 of 4 gives 75, and an empty list
                // counts as complete, 100.
                return catalogs.isEmpty() ? 100f : 100f * done / catalogs.size();
            }

            /** The unread catalogs, as the interface says: the drawer badge. */
            public int getCount() {
                int unread = 0;
                for (Catalog catalog : catalogs) {
                    // Keyed by asset name, so setAsReaded must receive the asset name to lower
                    // this count.
                    if (!readed.getBoolean("catalog:" + catalog.getContent().assetname, false)) {
                        unread++;
                    }
                }
                return unread;
            }

            public boolean hasUnread() {
                return getCount() > 0;
            }
        };
    }

    @Override
    public boolean hasUnreadedCatalog() {
        return getNotification().hasUnread();
    }

    @Override
    public int countCatalogs() {
        return getCatalogs().size();
    }

    @Override
    public void setAsReaded(String catalogId) {
        readed.edit().putBoolean("catalog:" + catalogId, true).commit();
        notifyChange();
    }

    @Override
    public Catalog getCatalog(int position) {
        // Rebuilds the list each time; the position must be valid under the current filter, or get
        // throws IndexOutOfBoundsException.
        return getCatalogs().get(position);
    }

    @Override
    public void setClearanceFilter(String clearanceLevel) {
        this.clearanceLevel = clearanceLevel;
        // Listeners get a new snapshot built with the new filter.
        notifyChange();
    }

    /** The new observer is told the current state at once, as later changes are. */
    @Override
    public void registerObserver(Observer observer) {
        observers.addObserver(observer);
        observer.update(observers, getNotification());
    }

    @Override
    public void unregisterObserver(Observer observer) {
        observers.deleteObserver(observer);
    }

    @Override
    public void registerFeedsObserver(Observer observer) {
        feedsObservers.addObserver(observer);
    }

    @Override
    public void unregisterFeedsObserver(Observer observer) {
        feedsObservers.deleteObserver(observer);
    }

    @Override
    public void registerResultReceiver(ResultReceiver receiver) {
        receivers.add(receiver);
    }

    @Override
    public void unRegisterResultReceiver(ResultReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * The product categories of the "ProductCategory" feeds, rows {"id", "name", "hierarchy"}.
     */
    @Override
    public List<Category> getProductCategories() {
        List<Category> categories = new ArrayList<Category>();
        for (JSONObject row : feeds.rows("ProductCategory")) {
            // Each row maps onto Category by Gson field names.
            categories.add(gson.fromJson(row.toString(), Category.class));
        }
        return categories;
    }

    /**
     * The id of the catalog whose row is marked "donations".
     */
    @Override
    public String getDonationsCatalogId() {
        for (JSONObject row : feeds.rows("Catalog")) {
            // The first row marked donations wins; with none marked, the result is null.
            if (row.optBoolean("donations")) {
                String name = row.optJSONObject("content").optString("assetname");
                // Strips the ".ziplf" suffix from the asset name, so "spring.ziplf" gives
                // "spring".
                return name.substring(0, name.length() - ".ziplf".length());
            }
        }
        return null;
    }
}
