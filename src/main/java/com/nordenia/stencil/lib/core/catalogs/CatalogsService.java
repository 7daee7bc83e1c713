package com.nordenia.stencil.lib.core.catalogs;

import android.os.ResultReceiver;

import com.nordenia.stencil.lib.core.catalogs.entity.Catalog;
import com.nordenia.stencil.lib.core.resources.entity.Category;

import java.util.List;
import java.util.Observer;

public interface CatalogsService {

    /**
     * A read-only view of the current download state and unread count.
     */
    public static interface Notification {
        public boolean isDownloading();

        public String getDownloadingName();

        public float getDownloadingPercentage();

        public int getCount();

        public boolean hasUnread();
    }

    //TODO: Unify constants
    public final int UPDATE_PROGRESS = 8344;

    public List<Catalog> getCatalogs();

    public boolean hasUnreadedCatalog();

    public int countCatalogs();

    public void setAsReaded(String catalogId);

    public Catalog getCatalog(int position); // TODO: remove after ask

    public void setClearanceFilter(String clearanceLevel); //TODO: Remove this method

    //Registers
    public void registerObserver(Observer observer);

    public void unregisterObserver(Observer observer);

    //Feeds
    public void registerFeedsObserver(Observer observer);

    public void unregisterFeedsObserver(Observer observer);

    //Result Receiver
    public void registerResultReceiver(ResultReceiver receiver);

    public void unRegisterResultReceiver(ResultReceiver receiver);

    /**
     * When triggered will return a list of categories from the available catalogs
     *
     * @return a list of catalog categories
     */
    public List<Category> getProductCategories();

    /**
     * Returns the id of the donations catalog
     */
    public String getDonationsCatalogId();

}
