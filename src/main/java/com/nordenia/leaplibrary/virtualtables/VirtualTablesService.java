/*
 * Each call creates a new FeedServiceSync and asks it for the subscribed feeds of type "Table".
 */
package com.nordenia.leaplibrary.virtualtables;

import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.feeding.api.vo.FeedVOList;
import com.nordenia.leaplibrary.feeding.impl.FeedServiceSync;

/** Virtual tables are the feeds of type "Table". */
public class VirtualTablesService {

	public FeedVOList retrieveSubscribedTableFeeds() throws LeapException {
		return new FeedServiceSync().retrieveSubscribedFeeds("Table");
	}
}
