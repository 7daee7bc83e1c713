/*
 * Lists the columns of a products query joined with price lists and assets, with each column's
 * position in that projection for use with Cursor getters.
 */
package com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces;

public interface ProductsQuery {
	String[] PROJECTION = { "products._id",
			"products.catalogId",
			"products.catalogPage", 
			"products.name",
			"products.description", "products.sku", 
			"prices_lists.ammount", "assets.contentpath", "products.discriminator",
			"prices_lists.priceList", "products.productCategory",
			"products.custom1"};

	String[] PROJECTION_SEARCH = { "products._id",
			"products.catalogId",
			"products.catalogPage", 
			"products.name",
			"products.description", "products.sku", 
			"prices_lists.ammount", "assets.contentpath", "products.discriminator",
			"prices_lists.priceList", "products.productCategory",
			"products.custom1"};
	
	/**
	 * Each constant is the index of its column in PROJECTION and PROJECTION_SEARCH, which list the
	 * same columns in the same order; PRICE is 6, for example, the place of prices_lists.ammount.
	 */
	int ID = 0;
	int CATALOGID = 1;
	int CATALOGPAGE = 2;
	int NAME = 3;
	int DESCRIPTION = 4;
	int SKU = 5;
	int PRICE = 6;
	int CONTENTPATH = 7;
	int DESCRIMINATOR = 8;
	int PRICE_LIST = 9;
	int PRODUCT_CATEGORY = 10;
	int CUSTOM1 = 11;
}
