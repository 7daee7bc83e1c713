package com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces;

/**
 * Columns of the carts table, read by index: 1 cart_id, 3 name, 4 total, 5 buyerType.
 */
public interface CartsQuery {
	String[] PROJECTION = { "carts._id",
			"carts.cart_id",
			"carts.party_id",
			"carts.name",
			"carts.total",
			"carts.buyerType"};
}
