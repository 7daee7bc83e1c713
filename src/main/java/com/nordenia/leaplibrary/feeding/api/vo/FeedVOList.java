/*
 * A typed list of FeedVO, as retrieveSubscribedFeeds returns it.
 */
package com.nordenia.leaplibrary.feeding.api.vo;

import java.util.ArrayList;

public class FeedVOList extends ArrayList<FeedVO> {

	private static final long serialVersionUID = 1L;
}
