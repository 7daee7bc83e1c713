/*
 * Keeps the buyer's cart selection for a product screen. The carts loader callbacks query unsent
 * carts into mCarts, showCarts turns each row into a CartView, and taps or selectCart move the
 * selection. The host must set its collaborators through the setters before starting a loader,
 * because getBuyer reads the profile from mobileLibraryManager. Adding an item writes through
 * CartUtils and then reads the stored total back. refreshCart makes the next load drop a selection
 * whose cart is gone. The parties callback only forwards its cursor to the attached Party panel.
 */
package com.nordenia.stencil.lib.ui.dynamiccatalogs;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordenia.dsa.ui.dynamiccatalogs.CartFragment;
import com.nordenia.dsa.ui.dynamiccatalogs.CreateCartDialogFragment;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.partyplanning.core.checkout.CartUtils;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.dynamiccatalogs.DynamicCatalogService;
import com.nordenia.stencil.lib.core.provider.ContentUriCarts;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.entity.CartItem;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.entity.ItemCatalog;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.CartsQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.PartyQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.widget.CartView;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;

import roboguice.RoboGuice;

/**
 * The buyer's open carts beside a product list: lists them, keeps the selected one, adds products
 * to it, creates carts and opens a cart's screen.
 */
public class Cart {

    public interface OnCartCreatedListener {
        void OnCartCreated(CartItem cartItem);
    }

    private final FragmentActivity mActivity;
    private final LinearLayout mCartsLayout;
    private Party mParty;
    /**
     * When true, openCart replaces the content frame with the cart. When false, it adds the cart
     * over the current content.
     */
    private boolean standAlone = true;
    private int typeCatalog = CartFragment.DYNAMIC_CATALOG_LIST;
    private boolean hidePriceCatalog;
    private boolean showActionBar = true;
    /**
     * Set by addItemCart or setRefreshCart. The next carts load reads it and clears it.
     */
    private boolean refreshCart;
    private MobileLibraryManager mobileLibraryManager;
    private DynamicCatalogService dynamicCatalogService;
    private DynamicCatalogListFragment.RefreshCartListContentListener refreshCartsListListener;
    private BaseFragment baseFragment;
    private String catalogId;

    /**
     * Null means no cart is selected. hasCartSelected and the highlight in showCarts both compare
     * against it.
     */
    private String mCartId;
    /**
     * Kept as the string the cart rows and CartItem give. It is refreshed by readSelectedCart and
     * whenever showCarts reaches the selected row.
     */
    private String mCartTotalAmount;
    /**
     * The carts loader owns this cursor. It is set in onLoadFinished and nulled on reset, so it
     * must not be closed here.
     */
    private Cursor mCarts;
    private String mPartyId;

    /**
     * Tablet: the carts are listed in the given layout.
     */
    public Cart(FragmentActivity activity, LinearLayout cartsLayout) {
        mActivity = activity;
        mCartsLayout = cartsLayout;
    }

    /**
     * Phone: the carts strip and its add icon are found inside the given container.
     */
    public Cart(FragmentActivity activity, RelativeLayout container, boolean isTablet) {
        mActivity = activity;
        // The casts assume both views exist under these ids in the container's layout.
        mCartsLayout = (LinearLayout) container.findViewById(R.id.stencil__dynamic_catalog_carts_layout);
        ImageView addCart = (ImageView) container.findViewById(R.id.stencil__dynamic_catalog_addcart_icon);
        addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authenticator is looked up from the RoboGuice injector on each tap. The
                // discriminators for the current catalogId go to the create-cart dialog. No item
                // is passed, so the dialog creates an empty cart.
                AuthenticatorService authenticatorService = RoboGuice.getInjector(mActivity).getInstance(AuthenticatorService.class);
                openCreateCart(false, authenticatorService.getDiscriminators(catalogId), null);
            }
        });
    }

    public void setParty(Party party) {
        mParty = party;
    }

    public void setStandAlone(boolean standAlone) {
        this.standAlone = standAlone;
    }

    public void setTypeCatalog(int typeCatalog) {
        this.typeCatalog = typeCatalog;
    }

    public void setHidePriceCatalog(boolean hidePriceCatalog) {
        this.hidePriceCatalog = hidePriceCatalog;
    }

    public void setMobileLibraryManager(MobileLibraryManager mobileLibraryManager) {
        this.mobileLibraryManager = mobileLibraryManager;
    }

    public void setRefreshCartsListListener(DynamicCatalogListFragment.RefreshCartListContentListener listener) {
        this.refreshCartsListListener = listener;
    }

    public void setDynamicCatalogService(DynamicCatalogService dynamicCatalogService) {
        this.dynamicCatalogService = dynamicCatalogService;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setShowActionBar(boolean showActionBar) {
        this.showActionBar = showActionBar;
    }

    public void setBaseFragment(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    /**
     * Limits the carts to one party's; a saved party is picked up this way.
     */
    public void setPartyId(String partyId) {
        mPartyId = partyId;
    }

    /**
     * Asks the next carts load to check that the selected cart still exists.
     */
    public void setRefreshCart(boolean refreshCart) {
        this.refreshCart = refreshCart;
    }

    public boolean hasCartSelected() {
        return mCartId != null;
    }

    public String getCartId() {
        return mCartId;
    }

    public String getPartyId() {
        return mPartyId;
    }

    public String getCartTotalAmount() {
        return mCartTotalAmount;
    }

    /**
     * Order matters. readSelectedCart first takes the total from storage. showCarts then redraws
     * from the current cursor and overwrites that total if the cart is among its rows. A cart
     * created after the last load is not in mCarts yet, so only the storage read gives its total.
     */
    public void selectCart(String cartId) {
        mCartId = cartId;
        readSelectedCart();
        showCarts();
    }

    /**
     * Adds the product under the cursor (a ProductsQuery row) to the selected cart.
     */
    public void addItemCart(Cursor cursor) {
        // The item is built from the cursor row with this Cart passed along and written through
        // CartUtils. Only then is the stored total read again, so it includes the new product.
        new CartUtils(mActivity).addItemCart(ItemCatalog.initWithAttributesByCursor(cursor, this));
        readSelectedCart();
        // The next carts load will check the selection. Callers such as DialogCatalogListFragment
        // restart loader 1 right after adding.
        refreshCart = true;
    }

    /**
     * The selected cart's total as stored now, so the next product adds to the right total
     * before the carts list has reloaded.
     */
    private void readSelectedCart() {
        // A new ContentUriCarts is made on each call. If no cart comes back, the previous total is
        // kept.
        CartItem cart = new ContentUriCarts(mActivity).getCartItemById(mCartId);
        if (cart != null) {
            mCartTotalAmount = cart.getTotal();
        }
    }

    /**
     * Opens the create-cart dialog. With an item, the item goes into the new cart.
     */
    public void openCreateCart(boolean withItem, String discriminators, final ItemCatalog itemCatalog) {
        final CartUtils cartUtils = new CartUtils(mActivity);
        // The listener is set only when an item is both requested and given. withItem with a null
        // item falls back to an empty cart.
        if (withItem && itemCatalog != null) {
            cartUtils.setNewCartWithItemListener(new DynamicCatalogListFragment.NewCartListContentListener() {
                @Override
                public void newCart(String cartId) {
                    cartUtils.addItemNewCart(cartId, itemCatalog);
                }
            });
        }
        // A null discriminators string becomes empty before it reaches CartUtils. mPartyId is
        // passed along and is null when no party is set.
        CreateCartDialogFragment dialog = cartUtils.newCartWithItem(mPartyId, discriminators == null ? "" : discriminators);
        dialog.setRefreshCartListContentListener(refreshCartsListListener);
        // A cart reported by the dialog becomes the selection. A null cart leaves the selection
        // unchanged.
        dialog.setOnCartCreatedListener(new OnCartCreatedListener() {
            @Override
            public void OnCartCreated(CartItem cartItem) {
                if (cartItem != null) {
                    selectCart(cartItem.getCartId());
                }
            }
        });
        // commitAllowingStateLoss lets the dialog open even after the activity saved its state.
        // The transaction is then lost if that saved state is restored.
        mActivity.getSupportFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
    }

    /**
     * Drops the references to the screen that created this cart.
     */
    public void unregister() {
        // Only these back-references are cleared. mActivity and mCartsLayout are final and stay
        // held, and the loader callbacks remain usable.
        mParty = null;
        baseFragment = null;
        refreshCartsListListener = null;
    }

    private void openCart(String cartId, String cartName, String total) {
        CartFragment cartFragment = new CartFragment();
        cartFragment.setRefreshCartListContentListener(refreshCartsListListener);
        Bundle bundle = new Bundle();
        bundle.putString("catalogId", catalogId);
        bundle.putString(CartFragment.EXTRA_CART_ID, cartId);
        bundle.putString(CartFragment.EXTRA_CART_NAME, cartName);
        bundle.putString(CartFragment.EXTRA_CART_TOTAL, total);
        bundle.putInt(CartFragment.EXTRA_TYPE_DYNAMICCATALOG, typeCatalog);
        cartFragment.setArguments(bundle);
        // The action bar is only hidden and never shown again here. With showActionBar true it is
        // left untouched.
        if (!showActionBar && mActivity.getActionBar() != null) {
            mActivity.getActionBar().hide();
        }
        // Inside a catalog the cart opens over it, and Back returns to the catalog.
        if (standAlone) {
            mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, cartFragment).addToBackStack(null).commit();
        } else {
            mActivity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, cartFragment).addToBackStack(null).commit();
        }
    }

    /**
     * One CartView per loaded cart, the selected one marked.
     */
    private void showCarts() {
        // The strip is rebuilt from scratch on each call, one CartView per row.
        mCartsLayout.removeAllViews();
        if (mCarts == null) {
            return;
        }
        // Rewinding to -1 is needed because onLoadFinished already walked this cursor to its end.
        mCarts.moveToPosition(-1);
        while (mCarts.moveToNext()) {
            // Columns are read by position in CartsQuery.PROJECTION: 1 is the id, 3 the name, 4
            // the total and 5 the buyer type. Reordering the projection breaks this and the check
            // in onLoadFinished.
            final String id = mCarts.getString(1);
            final String name = mCarts.getString(3);
            final String total = mCarts.getString(4);
            String buyerType = mCarts.getString(5);
            CartView v = new CartView(mActivity);
            // A null buyer type is shown as empty text.
            v.set(name, total, hidePriceCatalog, buyerType == null ? "" : buyerType);
            if (id.equals(mCartId)) {
                // The selected row's total replaces the one read from storage, so
                // getCartTotalAmount matches what is drawn.
                mCartTotalAmount = total;
                v.setBackgroundResource(R.drawable.stencil__cart_selected);
            }
            // A first tap selects the cart; a tap on the selected cart opens it.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mCartId is read at tap time, not when the view was built.
                    if (id.equals(mCartId)) {
                        openCart(id, name, total);
                    } else {
                        selectCart(id);
                    }
                }
            });
            mCartsLayout.addView(v);
        }
    }

    /**
     * Gives the buyer id for both loader queries: the current profile's subscriberId. If the
     * profile service throws, it returns an empty string, and the SQL equality then matches only
     * rows stored with an empty buyer.
     */
    private String getBuyer() {
        try {
            return mobileLibraryManager.getProfileService().getCurrentProfile().subscriberId;
        } catch (LeapException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Loader 1: the buyer's carts not yet sent (of the party, if one is set), newest first.
     */
    public LoaderManager.LoaderCallbacks<Cursor> getCartsLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only rows whose sincronized column is "0" are listed. With mPartyId "p7" the
            // arguments become {buyer, "0", "p7"} for the extra party_id clause. In that case
            // getBuyer is called twice.
            String selection = "buyer=? AND sincronized=?";
            String[] selectionArgs = new String[]{getBuyer(), "0"};
            if (mPartyId != null) {
                selection += " AND party_id=?";
                selectionArgs = new String[]{getBuyer(), "0", mPartyId};
            }
            return new CursorLoader(mActivity, new StencilContentUri(mActivity).getCartsUri(),
                    CartsQuery.PROJECTION, selection, selectionArgs, "creation_date DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The cursor is kept for showCarts. The loader owns it and replaces it on the next
            // load.
            mCarts = data;
            boolean selectedFound = false;
            // Scans every row for the selected id. A null mCartId never matches, so selectedFound
            // stays false, which changes nothing because the selection is already null.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                selectedFound |= data.getString(1).equals(mCartId);
            }
            // Without refreshCart, a selected cart missing from the rows is kept, for example one
            // created before its row arrives. With refreshCart, it is deselected together with its
            // total.
            if (refreshCart && !selectedFound) {
                mCartId = null;
                mCartTotalAmount = null;
            }
            // The check runs once. Later loads keep the selection until refreshCart is set again.
            refreshCart = false;
            showCarts();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // The loader is about to close the cursor, so the reference and the views built from
            // it are dropped.
            mCarts = null;
            mCartsLayout.removeAllViews();
        }
    };

    /**
     * Loader 2: the buyer's parties that are not closed; the party panel shows the current one.
     */
    public LoaderManager.LoaderCallbacks<Cursor> getPartiesLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Parties are matched on subscriber_id using the same buyer id as the carts, and
            // listed by name.
            return new CursorLoader(mActivity, new StencilContentUri(mActivity).getPartiesUri(),
                    PartyQuery.PROJECTION, "subscriber_id=? AND state!=?", new String[]{getBuyer(), "3"}, "name ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Without a Party set, as in DialogCatalogListFragment, the loaded parties are
            // ignored.
            if (mParty != null) {
                mParty.showParty(data, mPartyId);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };
}
