/*
 * Lists a page-flip catalog's products in page order, narrowed by the search text, and keeps the
 * list at the page the catalog shows. The arguments give the catalog, its starting page, its title
 * and whether the list is visible. showMessage follows page changes, and each finished load calls
 * it again so the position survives a new search. Taps go the other way through the
 * LoadCatalogPageListener, which must be set for them to have any effect.
 */
package com.nordenia.stencil.lib.ui.dynamiccatalogs;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.ProductsQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.widget.ProductListItem;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;

/**
 * Searchable list of a page-flip catalog's products that follows the page shown. A tap on a
 * product moves the catalog to that product's page.
 */
public class ProductListSearchFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    @Inject
    private Application application;

    /**
     * Optional. Without it, taps on products are ignored.
     */
    private Gallery.LoadCatalogPageListener catalogPageListener;
    private String catalogId;
    private int catalogPage;
    /**
     * Null means no filter. Otherwise it holds the raw search text, matched as a substring of the
     * name or sku.
     */
    private String cursorFilter;
    private TextView pageText;
    private ListView productsList;
    private ProductsAdapter adapter;

    public void setCatalogPageListener(Gallery.LoadCatalogPageListener catalogPageListener) {
        this.catalogPageListener = catalogPageListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stencil__fragment_product_list_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        catalogId = args.getString("catalogId");
        catalogPage = args.getInt("catalogPage");

        ((TextView) view.findViewById(R.id.stencil__product_search_title)).setText(args.getString("catalogTitle"));
        pageText = (TextView) view.findViewById(R.id.stencil__product_search_page);
        ((SearchView) view.findViewById(R.id.stencil__product_search_view)).setOnQueryTextListener(this);
        productsList = (ListView) view.findViewById(R.id.stencil__product_search_list);
        adapter = new ProductsAdapter(getActivity(), application.getResources().getBoolean(R.bool.HIDE_PRICE),
                application.getResources().getBoolean(R.bool.HIDE_DISC));
        productsList.setAdapter(adapter);
        productsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Cursor cursor = adapter.getCursor();
                // The row's page is parsed from its string column and passed to the listener.
                if (catalogPageListener != null && cursor.moveToPosition(position)) {
                    catalogPageListener.loadPageCatalog(Integer.parseInt(cursor.getString(ProductsQuery.CATALOGPAGE)));
                }
            }
        });
        // A false or missing bookProducts hides the list. The search view and page label stay, and
        // loads still run.
        if (!args.getBoolean("bookProducts")) {
            productsList.setVisibility(View.GONE);
        }
        // Runs before any load, so the adapter has no cursor yet and only the label changes.
        showMessage(catalogPage);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader, not initLoader, so a recreated view queries again with the current filter
        // instead of reusing an old cursor.
        getLoaderManager().restartLoader(0, null, productsLoaderCallback);
    }

    /**
     * The catalog shows another page: the label follows, and the list scrolls to that page's
     * first product.
     */
    public void showMessage(int page) {
        // The page is stored so the next finished load can move the list back to it.
        catalogPage = page;
        pageText.setText(getString(R.string.stencil__catalog_page, page));
        Cursor cursor = adapter.getCursor();
        if (cursor != null) {
            // CursorAdapter moves the cursor to each row itself before binding, so walking it here
            // does not disturb the list.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Rows are sorted by numeric page, so the first row at or past the page is that
                // page's first product. For page 7 with products on 5, 6 and 9, the list jumps to
                // the page-9 row. If no row reaches the page, the position stays.
                if (Integer.parseInt(cursor.getString(ProductsQuery.CATALOGPAGE)) >= page) {
                    productsList.setSelection(cursor.getPosition());
                    break;
                }
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text clears the filter. Each change restarts loader 0 with the new text.
        cursorFilter = TextUtils.isEmpty(newText) ? null : newText;
        getLoaderManager().restartLoader(0, null, productsLoaderCallback);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView do its default action. Filtering already happened on
        // each change.
        return false;
    }

    private LoaderManager.LoaderCallbacks<Cursor> productsLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String selection = "products.catalogId=? AND prices_lists.priceList=?";
            String[] selectionArgs = new String[]{catalogId, "Base"};
            // For the text "mug", both name and sku are matched against "%mug%". A % or _ in the
            // text acts as a LIKE wildcard.
            if (cursorFilter != null) {
                String like = "%" + cursorFilter + "%";
                selection = "products.catalogId=? AND (products.name like ? OR products.sku like ?) AND prices_lists.priceList=?";
                selectionArgs = new String[]{catalogId, like, like, "Base"};
            }
            // The page column is cast to INTEGER so page 2 sorts before 10, which the scan in
            // showMessage relies on.
            return new CursorLoader(getActivity(), new StencilContentUri(getActivity()).getProductPriceUri(),
                    ProductsQuery.PROJECTION, selection, selectionArgs, "CAST(products.catalogPage AS INTEGER) ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            adapter.swapCursor(data);
            // The list is repositioned after each load, because a new cursor changes where the
            // page's first product sits.
            showMessage(catalogPage);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            adapter.swapCursor(null);
        }
    };

    /**
     * Read-only rows: the add-to-cart icon is hidden and no cart is wired in.
     */
    private static class ProductsAdapter extends CursorAdapter {
        private final boolean hidePrice;
        private final boolean hideDisc;

        ProductsAdapter(Context context, boolean hidePrice, boolean hideDisc) {
            // Starts with no cursor and flags 0, so no auto-requery observer is registered. The
            // loader supplies every cursor.
            super(context, null, 0);
            this.hidePrice = hidePrice;
            this.hideDisc = hideDisc;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            ProductListItem item = new ProductListItem(context);
            item.imgAddItemCart.setVisibility(View.GONE);
            return item;
        }

        /**
         * The price is a double turned into text by String.valueOf, so 12.5 shows as "12.5". The
         * row position is passed along as well.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((ProductListItem) view).set(cursor.getString(ProductsQuery.SKU), cursor.getString(ProductsQuery.NAME),
                    String.valueOf(cursor.getDouble(ProductsQuery.PRICE)), cursor.getString(ProductsQuery.CONTENTPATH),
                    hidePrice, hideDisc, cursor.getString(ProductsQuery.DESCRIMINATOR), cursor.getPosition());
        }
    }
}
