package com.nordenia.stencil.lib.ui.dynamiccatalogs.entity;

/**
 * One row of the carts table: its id, name, total, buyer type and whether it is the host's cart.
 */
public class CartItem {

	private String cartId;
	private String name;
	private String total;
	private String buyerType;
	private boolean hostCart;

	public CartItem(String cartId, String name, String total, String buyerType, boolean hostCart) {
		this.cartId = cartId;
		this.name = name;
		this.total = total;
		this.buyerType = buyerType;
		this.hostCart = hostCart;
	}

	public String getCartId() {
		return cartId;
	}

	public String getName() {
		return name;
	}

	public String getTotal() {
		return total;
	}

	public String getBuyerType() {
		return buyerType;
	}

	public boolean isHostCart() {
		return hostCart;
	}
}
