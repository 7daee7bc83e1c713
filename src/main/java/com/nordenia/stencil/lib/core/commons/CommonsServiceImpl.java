package com.nordenia.stencil.lib.core.commons;

import android.util.Log;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.device.DeviceConnection;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.LocalizedStringBase;
import com.nordenia.leaplibrary.impl.communications.CommunicationHubSync;
import com.nordenia.stencil.lib.core.commons.entity.Reward;
import com.nordenia.stencil.lib.core.commons.entity.Setting;
import com.nordenia.stencil.lib.core.director.FeedSync;
import com.nordenia.stencil.lib.core.utils.Notifier;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Settings ("Setting" feeds, rows {"key", "value"}), brand images (a feed whose rows name their
 * "file"), rewards ("Reward" feeds, rows with a "type") and the re-sync of every feed.
 */
@Singleton
public class CommonsServiceImpl implements CommonsService, Observer {

    private final FeedSync feeds;
    private final MobileLibraryManager mobileLibraryManager;
    private final Notifier feedsObservers = new Notifier();
    private final Gson gson = new Gson();

    @Inject
    public CommonsServiceImpl(FeedSync feeds, MobileLibraryManager mobileLibraryManager) {
        this.feeds = feeds;
        this.mobileLibraryManager = mobileLibraryManager;
        feeds.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object type) {
        if (!"Poll".equals(type) && !"Message".equals(type)) {
            feedsObservers.fire(type);
        }
    }

    /**
     * The local path of the file named imageExt in the feed imageUri, or null while the feed or
     * the file is not on the device.
     */
    @Override
    public String getImagePath(String imageUri, String imageExt) {
        JSONObject feed = feeds.feed(imageUri);
        JSONArray rows = feed == null ? null : feed.optJSONArray("Rows");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            File file = feeds.file(imageExt);
            if (imageExt.equals(rows.optJSONObject(i).optString("file")) && file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    @Override
    public List<Setting> getSettings() {
        List<Setting> settings = new ArrayList<Setting>();
        for (JSONObject row : feeds.rows("Setting")) {
            settings.add(gson.fromJson(row.toString(), Setting.class));
        }
        return settings;
    }

    private String setting(String key) {
        for (Setting setting : getSettings()) {
            if (setting.key.equals(key)) {
                return setting.value;
            }
        }
        return null;
    }

    @Override
    public String getLoginIcon(String initial) {
        return feeds.file(setting("LoginIcon" + initial)).getAbsolutePath();
    }

    @Override
    public String getLoginBackground(String initial) {
        return feeds.file(setting("LoginBackground" + initial)).getAbsolutePath();
    }

    @Override
    public String getEnrollTermsConditions(String email_or_url) {
        return setting("EnrollTermsConditions");
    }

    @Override
    public List<Reward> getRewards(String filter) {
        List<Reward> rewards = new ArrayList<Reward>();
        for (JSONObject row : feeds.rows("Reward")) {
            if (filter == null || filter.equals(row.optString("type"))) {
                rewards.add(gson.fromJson(row.toString(), Reward.class));
            }
        }
        return rewards;
    }

    @Override
    public List<Reward> getRewards() {
        return getRewards(null);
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
    public boolean hasRewards() {
        return !getRewards().isEmpty();
    }

    /**
     * Fetches every feed again from the server in the background and returns at once; the library
     * is in conciliation mode while the sync runs. Without a network connection it refuses at once
     * (318) and starts nothing; a sync that fails later is logged.
     */
    @Override
    public void reconciliate() throws LeapException {
        if (!DeviceConnection.networkReachable()) {
            throw new LeapException(318, LocalizedStringBase.getInstance().getString(318, null), CommunicationHubSync.DOMAIN);
        }
        mobileLibraryManager.setConciliationMode(true);
        new Thread(new Runnable() {
            public void run() {
                try {
                    feeds.sync();
                } catch (Exception e) {
                    Log.e("CommonsService", "reconcile failed", e);
                } finally {
                    mobileLibraryManager.setConciliationMode(false);
                }
            }
        }).start();
    }
}
