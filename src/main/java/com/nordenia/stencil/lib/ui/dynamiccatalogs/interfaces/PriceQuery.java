package com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces;

/**
 * Columns of the prices_lists table, read by index: 1 amount. Selected by "sku=? AND priceList=?".
 */
public interface PriceQuery {
	String[] PROJECTION = { "prices_lists._id",
			"prices_lists.ammount"};
}
