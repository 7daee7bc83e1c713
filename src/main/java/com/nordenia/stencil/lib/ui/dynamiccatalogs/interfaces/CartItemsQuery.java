package com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces;

/**
 * Columns of the cart_items table, read by index: 1 product_name, 2 quantity, 3 unit_price,
 * 4 origin_price, 5 sku, 6 drawable_path, 7 buyerType.
 */
public interface CartItemsQuery {
	String[] PROJECTION = { "cart_items._id",
			"cart_items.product_name",
			"cart_items.quantity",
			"cart_items.unit_price",
			"cart_items.origin_price",
			"cart_items.sku",
			"cart_items.drawable_path",
			"cart_items.buyerType"};
}
