/*
 * Shows the products of a page-flip catalog's current spread and lets the buyer put them into
 * carts. onViewCreated reads catalogId and catalogPage from the arguments, builds a Cart over the
 * container's strip and wires it to the product adapter. onActivityCreated then starts loader 0
 * for the products and loader 1 for the carts. Cart changes restart loader 1, either directly or
 * through the refresh listener handed to Cart, so the strip redraws.
 */
package com.nordenia.stencil.lib.ui.dynamiccatalogs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.dynamiccatalogs.DynamicCatalogService;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.entity.ItemCatalog;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.ProductsQuery;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;

/**
 * The products on one spread of the page-flip catalog (the page and the next), with the buyer's
 * carts; a product's cart button adds it to the selected cart or creates a cart with it.
 */
public class DialogCatalogListFragment extends BaseFragment implements ProductsListAdapter.OnAddItemCartListener {

    @Inject
    private Application application;

    @Inject
    private MobileLibraryManager mobileLibraryManager;

    @Inject
    private DynamicCatalogService dynamicCatalogService;

    private String catalogId;
    private int catalogPage;
    private ProductsListAdapter adapter;
    private Cart mCart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stencil__fragment_dialog_catalog_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments must not be null. A missing catalogPage reads as 0.
        catalogId = getArguments().getString("catalogId");
        catalogPage = getArguments().getInt("catalogPage");
        // Both flags come from resources, not from the catalog's data.
        boolean hidePrice = application.getResources().getBoolean(R.bool.HIDE_PRICE);
        boolean hideDisc = application.getResources().getBoolean(R.bool.HIDE_DISC);

        ((TextView) view.findViewById(R.id.stencil__catalog_list_title)).setText(getString(R.string.stencil__catalog_page, catalogPage));
        view.findViewById(R.id.stencil__catalog_list_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pops the fragment manager's back stack rather than removing this
                // fragment directly.
                getFragmentManager().popBackStack();
            }
        });

        // Cart finds its strip and add icon inside this container. With standAlone false, an
        // opened cart is added over this list instead of replacing it.
        mCart = new Cart(getActivity(), (RelativeLayout) view.findViewById(R.id.stencil__relative_container), isTablet());
        mCart.setStandAlone(false);
        mCart.setHidePriceCatalog(hidePrice);
        mCart.setMobileLibraryManager(mobileLibraryManager);
        mCart.setDynamicCatalogService(dynamicCatalogService);
        mCart.setCatalogId(catalogId);
        mCart.setBaseFragment(this);
        // The isAdded check keeps a late refresh, arriving after this fragment left its activity,
        // from touching the loader manager.
        mCart.setRefreshCartsListListener(new DynamicCatalogListFragment.RefreshCartListContentListener() {
            @Override
            public void refreshCartList() {
                if (isAdded()) {
                    getLoaderManager().restartLoader(1, null, mCart.getCartsLoaderCallback);
                }
            }
        });

        adapter = new ProductsListAdapter(this, hidePrice, hideDisc, catalogId);
        adapter.setCart(mCart);
        adapter.setOnAddItemCartListener(this);
        ((ListView) view.findViewById(R.id.stencil__catalog_list_products)).setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader makes the products be queried again for the current arguments. initLoader
        // reuses an existing carts load if one exists.
        getLoaderManager().restartLoader(0, null, productsLoaderCallback);
        getLoaderManager().initLoader(1, null, mCart.getCartsLoaderCallback);
    }

    @Override
    public void onAddItemCart(Cursor cursor, int position) {
        // A position the cursor cannot reach does nothing.
        if (cursor.moveToPosition(position)) {
            if (mCart.hasCartSelected()) {
                // The row is written to the selected cart, then loader 1 reloads so the strip
                // shows the new total. addItemCart has set refreshCart, so this load also drops a
                // selection that no longer exists.
                mCart.addItemCart(cursor);
                getLoaderManager().restartLoader(1, null, mCart.getCartsLoaderCallback);
            } else {
                // With no cart selected, the item's discriminator value and the item itself go to
                // the create-cart dialog, so the item can go into the new cart.
                ItemCatalog itemCatalog = ItemCatalog.initWithAttributesByCursor(cursor);
                mCart.openCreateCart(true, itemCatalog.getDiscItem(), itemCatalog);
            }
        }
    }

    /**
     * The detail screen returns the id of a cart it created; that cart becomes the selected one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 with RESULT_OK and data selects the returned cart. Any other outcome for 101
        // only reloads the carts. Other request codes are ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            mCart.selectCart(data.getStringExtra("cartId"));
        } else if (requestCode == 101) {
            getLoaderManager().restartLoader(1, null, mCart.getCartsLoaderCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mCart is null if the view was never created. Otherwise only its back-references are
        // dropped.
        if (mCart != null) {
            mCart.unregister();
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> productsLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Two pages are loaded. For catalogPage 4 the arguments are "4" and "5", limited to
            // the "Base" price list. No sort order is given.
            return new CursorLoader(getActivity(), new StencilContentUri(getActivity()).getProductPriceUri(),
                    ProductsQuery.PROJECTION,
                    "products.catalogId=? AND products.catalogPage in (?,?) AND prices_lists.priceList=?",
                    new String[]{catalogId, String.valueOf(catalogPage), String.valueOf(catalogPage + 1), "Base"}, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // swapCursor hands back the old cursor without closing it; the loader closes it.
            adapter.swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            adapter.swapCursor(null);
        }
    };
}
