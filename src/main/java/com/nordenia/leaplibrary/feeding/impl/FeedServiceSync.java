package com.nordenia.leaplibrary.feeding.impl;

import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.feeding.api.vo.FeedVO;
import com.nordenia.leaplibrary.feeding.api.vo.FeedVOList;
import com.nordenia.leaplibrary.impl.communications.CommunicationHubSync;

import org.json.JSONArray;
import org.json.JSONObject;

/** The feeds of the subscriber logged in: subscribing, listing and reading them, synchronously. */
public class FeedServiceSync {

	public void subscribeToFeed(String feedId, String feedType) throws LeapException {
		CommunicationHubSync.getInstance().subscribeToFeed(feedId, feedType);
	}

	/** The feeds the subscriber logged in is subscribed to, of every type when feedType is null. */
	public FeedVOList retrieveSubscribedFeeds(String feedType) throws LeapException {
		JSONArray feeds = CommunicationHubSync.getInstance().listFeeds();
		FeedVOList list = new FeedVOList();
		for (int i = 0; i < feeds.length(); i++) {
			JSONObject jo = feeds.optJSONObject(i);
			FeedVO feed = new FeedVO();
			feed.feedId = jo.optString("FeedId");
			feed.name = jo.optString("Name");
			feed.type = jo.optString("Type");
			if (jo.optBoolean("Subscribed") && (feedType == null || feedType.equals(feed.type))) list.add(feed);
		}
		return list;
	}

	/** The content of a feed (a JSONObject or JSONArray, as its data file holds it). */
	public Object getFeedContent(String feedId) throws LeapException {
		return CommunicationHubSync.getInstance().feedContent(feedId);
	}
}
