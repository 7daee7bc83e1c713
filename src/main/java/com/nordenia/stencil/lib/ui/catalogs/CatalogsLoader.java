package com.nordenia.stencil.lib.ui.catalogs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

import com.nordenia.stencil.lib.core.catalogs.CatalogsService;
import com.nordenia.stencil.lib.core.catalogs.entity.Catalog;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Loads the catalogs off the UI thread, and loads them again whenever the catalogs service
 * reports a change (a download's progress, a catalog read).
 */
public class CatalogsLoader extends AsyncTaskLoader<List<Catalog>> implements Observer {
    private final CatalogsService catalogsService;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<Catalog> catalogs;
    private volatile boolean observing;

    public CatalogsLoader(Context context, CatalogsService catalogsService) {
        super(context);
        this.catalogsService = catalogsService;
    }

    @Override
    public List<Catalog> loadInBackground() {
        return catalogsService.getCatalogs();
    }

    @Override
    public void deliverResult(List<Catalog> data) {
        catalogs = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (!observing) {
            catalogsService.registerObserver(this);
            observing = true;
        }
        if (catalogs != null) {
            deliverResult(catalogs);
        }
        if (takeContentChanged() || catalogs == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        catalogs = null;
        if (observing) {
            catalogsService.unregisterObserver(this);
            observing = false;
        }
    }

    /**
     * May be called from any thread. The state the service hands over while the loader registers
     * is skipped: the loader loads right after registering.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (!observing) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                onContentChanged();
            }
        });
    }
}
