/*
 * Runnable that asks the feed service to subscribe to one feed, given by its id and type; it can
 * be handed to Executor.add, which runs it on that executor's single background thread.
 */
package com.nordenia.stencil.lib.core.executor;

import android.util.Log;

import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.feeding.impl.FeedServiceSync;

/**
 * Subscribes the logged-in subscriber to one feed.
 */
public class SubscribeToFeedCommand implements Runnable {

    private final FeedServiceSync feedService;
    private final String feedId;
    private final String feedType;

    public SubscribeToFeedCommand(FeedServiceSync feedService, String feedId, String feedType) {
        this.feedService = feedService;
        this.feedId = feedId;
        this.feedType = feedType;
    }

    @Override
    public void run() {
        // A failure is only logged with the feed id; the command then ends normally and nothing
        // here retries it.
        try {
            feedService.subscribeToFeed(feedId, feedType);
        } catch (LeapException e) {
            Log.e("SubscribeToFeed", feedId + ": " + e.description);
        }
    }
}
