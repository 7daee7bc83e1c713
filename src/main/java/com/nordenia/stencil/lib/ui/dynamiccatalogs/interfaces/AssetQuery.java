package com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces;

/**
 * Columns of the assets table, read by index: 1 content path. Selected by "assetid=?".
 */
public interface AssetQuery {
	String[] PROJECTION = { "assets._id",
			"assets.contentpath"};
}
