/*
 * Wraps a video or document resource as a ThumbnailItem for the thumbnail library, passing its
 * unread state, preview image path, date and type to the base class.
 */
package com.nordenia.dsa.ui.videos;

import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.ui.resource.ThumbnailItem;

public class VideoThumbnailItem extends ThumbnailItem {

	public VideoThumbnailItem(Resource item) {
		super(false, !item.isReaded(), resolveImagePath(item), item.getDate(), item.getType());
	}

	/**
	 * Both DOCUMENT and VIDEO resources use the resource's preview image path; a null item yields
	 * a null path, and any other type fails with a RuntimeException naming that type.
	 */
	private static String resolveImagePath(Resource item) {
		String imagePath = null;
		if (item != null) {
			Type type = item.getType();
			if (type == Type.DOCUMENT) {
				imagePath = item.getPreviewImagePath();
			} else if (type == Type.VIDEO) {
				imagePath = item.getPreviewImagePath();
			} else {
				throw new RuntimeException("Unknown type '" + type + "'");
			}
		}
		return imagePath;
	}
}
