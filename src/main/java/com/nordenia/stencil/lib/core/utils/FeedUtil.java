package com.nordenia.stencil.lib.core.utils;

import com.nordenia.leaplibrary.feeding.api.vo.FeedVO;
import com.nordenia.leaplibrary.feeding.api.vo.FeedVOList;

/**
 * The platform names each feed by its id, so the id of a feed name is the name itself.
 */
public class FeedUtil {

    public static String name2Id(String name) {
        return name;
    }

    public static boolean isFeedIdSubscribed(String feedId, FeedVOList feeds) {
        for (FeedVO feed : feeds) {
            if (feedId.equals(feed.feedId)) {
                return true;
            }
        }
        return false;
    }
}
