package com.nordenia.leaplibrary.feeding.api;

import com.nordenia.leaplibrary.feeding.impl.FeedServiceSync;

/** The feeding module of the library. */
public class FeedingModuleManager {

	private final FeedServiceSync feedService = new FeedServiceSync();

	public FeedServiceSync getFeedService() {
		return feedService;
	}
}
