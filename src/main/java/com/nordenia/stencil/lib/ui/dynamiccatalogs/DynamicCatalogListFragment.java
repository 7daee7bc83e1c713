package com.nordenia.stencil.lib.ui.dynamiccatalogs;

/**
 * Listener contracts between the cart screens and the product lists that show the carts.
 */
public class DynamicCatalogListFragment {

    /**
     * Called when the carts changed and the cart list must be reloaded.
     */
    public interface RefreshCartListContentListener {
        void refreshCartList();
    }

    /**
     * Called with the id of a cart that was just created.
     */
    public interface NewCartListContentListener {
        void newCart(String cartId);
    }
}
