package com.nordenia.stencil.lib.core.director;

import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.api.vo.SubscriberInfoVO;
import com.nordenia.leaplibrary.commons.error.LeapError;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.LocalizedStringBase;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.stencil.lib.core.director.callback.StartCallback;
import com.nordenia.stencil.lib.core.director.callback.StopCallback;

/**
 * start brings the feeds of the platform server to the device and then fires exactly one of
 * its callbacks: startFailed when the server cannot be reached or answers wrongly.
 */
@Singleton
public class DirectorServiceImpl implements DirectorService {

    /** The library's code for a server that cannot be reached. */
    private static final int NO_INTERNET_CONNECTION = 318;

    private final FeedSync feeds;
    private final MobileLibraryManager mobileLibraryManager;

    @Inject
    public DirectorServiceImpl(FeedSync feeds, MobileLibraryManager mobileLibraryManager) {
        this.feeds = feeds;
        this.mobileLibraryManager = mobileLibraryManager;
    }

    @Override
    public void start(StartCallback callback) {
        try {
            feeds.sync();
        } catch (Exception e) {
            Log.e("DirectorService", "start failed", e);
            callback.startFailed(new LeapError(NO_INTERNET_CONNECTION, "LeapMobileLibrary",
                    LocalizedStringBase.getInstance().getString(NO_INTERNET_CONNECTION, e.toString())));
            return;
        }
        callback.startSuccess();
    }

    /**
     * Waits for a sync under way to finish, so that no download is cut off, then reports.
     */
    @Override
    public void stop(StopCallback callback) {
        synchronized (FeedSync.class) {
            callback.stopSucessful();
        }
    }

    /**
     * The subscriber of the profile last made current on this device, or null.
     */
    @Override
    public SubscriberInfoVO getLastSubscriberLoggedIn() {
        try {
            Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
            if (profile == null) {
                return null;
            }
            SubscriberInfoVO info = new SubscriberInfoVO();
            info.username = profile.username;
            info.subscriberId = profile.subscriberId;
            info.email = profile.email;
            info.anonymousId = profile.anonymousId;
            return info;
        } catch (LeapException e) {
            return null;
        }
    }
}
