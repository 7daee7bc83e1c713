/*
 * Shows one catalog's products in a grid, filtered by search text or by selected category leaves,
 * next to a cart panel. onViewCreated reads the arguments, sets up the adapter, action bar and
 * cart, and onActivityCreated then starts loader 0 (products), 1 (carts), 2 (parties) and 3
 * (categories). Loaders 0 and 3 can finish in either order; the category tree is built by
 * whichever finishes second, and only from the first product load. Search text (cursorFilter) and
 * tree clicks (cursorCategoryFilter) both feed the selection that loader 0 builds, and both
 * restart it.
 */
package com.nordenia.stencil.lib.ui.dynamiccatalogs;

import android.app.ActionBar;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.catalogs.CatalogsService;
import com.nordenia.stencil.lib.core.catalogs.entity.ProductCategory;
import com.nordenia.stencil.lib.core.dynamiccatalogs.DynamicCatalogService;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.core.resources.entity.Category;
import com.nordenia.stencil.lib.ui.atv.holder.CategoryTreeItemHolder;
import com.nordenia.stencil.lib.ui.atv.holder.HeaderItemHolder;
import com.nordenia.stencil.lib.ui.atv.holder.SelectableItemHolder;
import com.nordenia.stencil.lib.ui.atv.model.TreeNode;
import com.nordenia.stencil.lib.ui.atv.view.AndroidTreeView;
import com.nordenia.stencil.lib.ui.catalogs.ProductCategoryLoader;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.entity.ItemCatalog;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.AssetQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.ProductsQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.widget.ProductListItem;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.NameUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Also acts as the search box's listener, so typing in the action bar search view re-queries the
 * product loader.
 */
public class DynamicCatalogFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    /**
     * Argument key for the catalog id, also forwarded to the product detail activity.
     */
    public static final String EXTRA_CATALOG_ID = "catalogId";

    /**
     * Appended to a SKU to form the asset id of its image, e.g. "A100" looks up asset "A100-01".
     */
    public static final String SUFIX_IMAGE_LARGE = "-01";



    @Inject
    private MobileLibraryManager mobileLibraryManager;

    @Inject
    private DynamicCatalogService dynamicCatalogService;

    //USED TO OPEN RESOURCES OF CURRENT BOOK
    private boolean hasResources;

    @Inject
    private Application application;

    @Inject
    private AuthenticatorService authenticatorService;

    @Inject
    private CatalogsService catalogsService;

    private String catalogName;
    private String catalogTitle;
    /**
     * Used as the first selection argument of every product query and handed to the cart.
     */
    private String catalogId;

    /**
     * Denominator of the "shown/total" label; comes from the "productscount" argument and defaults
     * to 0.
     */
    private int productsCount;

    /**
     * On a tablet, true forces landscape and adds a gallery button to the action bar.
     */
    private boolean bookdynamic = false;
    /**
     * Stays true until loader 0 is created again after a finished load. Only that first result
     * collects category ids and can trigger tree creation. Later reloads (search or category
     * clicks) see it false.
     */
    private boolean firstLoad = true;
    private boolean loadedProducts = false;
    /**
     * Set once the hierarchy maps are filled; together with loadedProducts it lets whichever of
     * loaders 0 and 3 finishes last build the tree.
     */
    private boolean preparedCategories = false;

    private boolean hidePriceCatalog;
    private boolean hideDiscriminators;

    private SearchView searchView;

    private Cart mCart;
    private TextView itemsCount;
    private TextView tvProductsNotFound;

    private ProductsAdapter productsAdapter;

    /**
     * Search text; when non-null it takes precedence over cursorCategoryFilter in the product
     * query.
     */
    private String cursorFilter;
    /**
     * SQL fragment built from selected category leaves, appended as-is after the catalog
     * condition; null means no category filter.
     */
    private String cursorCategoryFilter;

    private GridView productsGridView;
    private AndroidTreeView categoriesTreeView;

    /**
     * Maps keyed by dotted hierarchy strings such as "1.2.3": category id, category name, and (in
     * productCategoriesMatrix) the direct child segments of a prefix, with "root" holding
     * top-level segments.
     */
    private Hashtable<String, String> productCategoriesIdMatrix;
    private Hashtable<String, String> productCategoriesNamesMatrix;
    private Hashtable<String, ArrayList<String>> productCategoriesMatrix;
    /**
     * Distinct category ids seen in the first product load; tree leaves are kept only if their id
     * is listed here.
     */
    private ArrayList<String> catalogCategoriesId;

    private ContentValues valuesCart;

    private ContentValues valuesTotal;

    /**
     * Only created on tablets, so it stays null on phones; refreshCartsListener checks for that.
     */
    Party mParty;

    /**
     * Returns the local path of the asset with the given id, or an empty string if none exists.
     */
    private String getPathImageProduct(String sku) {
        StencilContentUri myContentUri = new StencilContentUri(getActivity());
        final String selection = "assetid=?";
        // Runs synchronously on the calling thread, and bindView calls it once for each row it
        // binds.
        final Cursor cursor = getActivity().getContentResolver().query(
                myContentUri.getAssetUri(),
                AssetQuery.PROJECTION,
                selection,
                new String[]{sku},
                null);
        String path = "";
        // When several rows match, the last row's second column wins; with no rows the path stays
        // "".
        while (cursor.moveToNext()) {
            path = cursor.getString(1);
        }

        cursor.close();
        return path;
    }

    public interface RefreshCartContentListener {
        void refreshCartList();
    }

    public interface NewCartContentListener {
        void newCart(String nameCart);
    }

    /**
     * Each keystroke restarts loader 0. Empty text resets the filter to null so the query falls
     * back to the category or full selection.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        cursorFilter = TextUtils.isEmpty(newText) ? null : newText;
        getLoaderManager().restartLoader(0, null, productsLoaderCallback);

        return true;
    }

    /**
     * Returning false leaves submission to the SearchView's default handling; filtering already
     * happened on text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Binds rows of the products cursor to ProductListItem views. Each click handler moves the
     * shared cursor back to its row before reading it.
     */
    private class ProductsAdapter extends CursorAdapter {

        private int clickedPos = -1;

        public ProductsAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return new ProductListItem(context);
        }

        @Override
        public void bindView(final View view, Context context, final Cursor cursor) {
            ProductListItem v = (ProductListItem) view;


            String name = cursor.getString(ProductsQuery.NAME);
            final String sku = cursor.getString(ProductsQuery.SKU);
            // String.valueOf of a double yields text such as "12.5", so price is never null here.
            String price = String.valueOf(cursor.getDouble(ProductsQuery.PRICE));

            final String path = getPathImageProduct(sku + SUFIX_IMAGE_LARGE);
            String discriminator = cursor.getString(ProductsQuery.DESCRIMINATOR);


            v.set(sku, name, price == null ? "0" : price, path, hidePriceCatalog, hideDiscriminators, discriminator, cursor.getPosition());


            // The adapter moves the cursor while binding other rows, so the row's position is kept
            // on the view for the click handler below.
            v.setTag(cursor.getPosition());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    Bundle args = new Bundle();
                    args.putBoolean("hidePrice", hidePriceCatalog);
                    args.putString(EXTRA_CATALOG_ID, catalogId);
                    args.putBoolean("bookresources", hasResources);

                    // Reposition first, otherwise the detail would be built from whatever row the
                    // cursor was last moved to.
                    cursor.moveToPosition((Integer) view.getTag());
                    ItemCatalog lItemCatalog = ItemCatalog.initWithAttributesByCursor(cursor, mCart);
                    lItemCatalog.setPathImageItem(path);
                    args.putParcelable("name", lItemCatalog);
                    intent.putExtras(args);
                    startActivity(intent);
                }

            });


            v.imgAddItemCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = (Integer) v.getTag();

                    // With a cart selected, the row is added and loader 1 restarts to refresh the
                    // cart list. Otherwise cart creation opens with the item's discriminator and
                    // the item itself.
                    if (cursor.moveToPosition(position)) {
                        if (mCart.hasCartSelected()) {
                            mCart.addItemCart(cursor);
                            if (mCart != null) {
                                getLoaderManager().restartLoader(1, null, mCart.getCartsLoaderCallback);
                            }
                        } else {
                            ItemCatalog itemCatalog = ItemCatalog.initWithAttributesByCursor(cursor);
                            mCart.openCreateCart(true, itemCatalog.getDiscItem(), itemCatalog);
                        }
                    }
                }
            });
        }

        public void setClickedPos(int clickedPos) {
            this.clickedPos = clickedPos;
        }

        public int getClickedPos() {
            return clickedPos;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; all setup happens in onViewCreated once the view exists.
        return inflater.inflate(R.layout.stencil__activity_dynamiccatalog_catalog, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        getString(R.string.stencil__catalog_title);

        if (args != null) {
            catalogId = args.getString(EXTRA_CATALOG_ID);
            if (args.containsKey("name")) {
                catalogName = args.getString("name");
                // "title" must be present whenever "name" is, or replace throws; hyphens become
                // spaces, e.g. "spring-sale" gives "spring sale".
                catalogTitle = args.getString("title").replace('-', ' ');
            } else {
                // Without a name, the title is derived from the catalog id.
                catalogTitle = NameUtils.beautifyCatalogName(catalogId);
            }

            hasResources = args.getBoolean("bookresources", false);
            bookdynamic = args.getBoolean("bookdynamic");
            productsCount = args.getInt("productscount", 0);
            if(bookdynamic){
                if(isTablet()){
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }

        // Created here, before loader 3 can deliver, because prepareProductCategories writes into
        // them.
        productCategoriesIdMatrix = new Hashtable<String, String>();
        productCategoriesNamesMatrix = new Hashtable<String, String>();
        productCategoriesMatrix = new Hashtable<String, ArrayList<String>>();

        tvProductsNotFound = (TextView) view.findViewById(R.id.stencil__dynamic_catalog_not_found);

        // Starts with no cursor; loader 0 swaps one in.
        productsAdapter = new ProductsAdapter(getActivity(), null, 0);
        productsGridView = (GridView) view.findViewById(R.id.stencil__dynamic_catalog_grid);
        productsGridView.setAdapter(productsAdapter);

        // Read before initCart, which passes hidePriceCatalog to the cart; each bound row also
        // receives both flags.
        hidePriceCatalog = application.getResources().getBoolean(R.bool.HIDE_PRICE);
        hideDiscriminators = application.getResources().getBoolean(R.bool.HIDE_DISC);

        // Order matters: drawActionBar assigns itemsCount, which loader 0 writes to, and initCart
        // creates mCart, which onActivityCreated uses right after.
        drawActionBar();
        addBackStack();
        initCart(view);
    }

    /**
     * On tablets a separate cart icon opens cart creation with the catalog's discriminators, and a
     * Party panel and a Cart are created and linked to each other. On phones one Cart lives in the
     * relative container and is marked not stand-alone. Both paths then get the same settings.
     */
    private void initCart(View view) {
        if(isTablet()) {
            ImageView cartIcon = (ImageView) view.findViewById(R.id.stencil__img_add_cart);
            cartIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCart.openCreateCart(false, authenticatorService.getDiscriminators(catalogId), null);
                }
            });
            RelativeLayout relativeContainer = (RelativeLayout) view.findViewById(R.id.stencil__relative_container);
            mParty = new Party(getContext(), relativeContainer);
            mParty.setRefreshCartsListListener(refreshCartsListListener);
            LinearLayout cartsLinearLayout = (LinearLayout) view.findViewById(R.id.stencil__linear_carts_products);
            mCart = new Cart(getActivity(), cartsLinearLayout);
            mParty.setCart(mCart);
            mCart.setParty(mParty);
        }else{
            RelativeLayout relativeContainer = (RelativeLayout) view.findViewById(R.id.stencil__relative_container);
            mCart = new Cart(getActivity(), relativeContainer,isTablet());
            mCart.setStandAlone(false);
            mCart.setTypeCatalog(1);
        }
        // Shared configuration for both layouts; the refresh listener lets the cart ask this
        // fragment to restart loaders 1 and 2.
        mCart.setHidePriceCatalog(hidePriceCatalog);
        mCart.setMobileLibraryManager(mobileLibraryManager);
        mCart.setRefreshCartsListListener(refreshCartsListListener);
        mCart.setDynamicCatalogService(dynamicCatalogService);
        mCart.setCatalogId(catalogId);
        mCart.setShowActionBar(false);
        mCart.setBaseFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is shown only when this fragment's manager has no back stack entries
        // above it.
        if (this.getFragmentManager().getBackStackEntryCount() == 0) {
            showActionBar(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search view lives in the activity's action bar custom view and outlives this
        // fragment's view, so it is hidden here.
        if (searchView != null) {
            searchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader forces fresh product and category queries each time. initLoader for carts
        // and parties reuses loaders that already exist.
        getLoaderManager().restartLoader(0, null, productsLoaderCallback);
        if(getActivity() != null) {
            // A saved party id is handed to the cart once, and the flag is cleared so it is not
            // applied again.
            if(CartPreferences.getPartyHasBeenSaved(getActivity())) {
                String partyId = CartPreferences.getPartyId(getActivity());
                mCart.setPartyId(partyId);
                CartPreferences.setPartyHasBeenSaved(getActivity(), false);
            }
        }

        if (mCart != null) {
            getLoaderManager().initLoader(1, null, mCart.getCartsLoaderCallback);
            getLoaderManager().initLoader(2, null, mCart.getPartiesLoaderCallback);

        }
        getLoaderManager().restartLoader(3, null, productCategoriesLoader);
    }


    private LoaderManager.LoaderCallbacks<Cursor> productsLoaderCallback = new   LoaderManager.LoaderCallbacks<Cursor>(){

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
            // A load has already finished, so this query is a reload: later results no longer
            // collect category ids or build the tree.
            if(loadedProducts){
                firstLoad = false;
            }
            String selection;
            String[] selectionArgs;
            // Search text replaces the category filter entirely, and the price list is fixed to
            // "Base". For example "bolt" becomes "%bolt%", matched against both name and SKU.
            if (cursorFilter != null) {
                // search text is bound as arguments, never concatenated into the SQL
                String likeFilter = "%" + cursorFilter + "%";
                selection = "products.catalogId=? and (products.name like ? OR products.sku like ?) AND prices_lists.priceList=?";
                selectionArgs = new String[]{
                        catalogId,
                        likeFilter,
                        likeFilter,
                        "Base"
                };

            } else {
                if (cursorCategoryFilter != null) {
                    // The price list is compared through a case that turns NULL into '', so with
                    // the "Base" argument rows without a price list still do not match.
                    selection = "products.catalogId=? " + cursorCategoryFilter + " AND (case when prices_lists.priceList is null then '' else prices_lists.priceList end) = ?";
                } else {
                    selection = "products.catalogId=? AND prices_lists.priceList=?";
                }
                selectionArgs = new String[]{
                        catalogId,
                        "Base"
                };
            }
            StencilContentUri myContentUri = new StencilContentUri(getActivity());
            Loader<Cursor> cursorLoader = new CursorLoader(getActivity(),
                    myContentUri.getProductPriceUri(),
                    ProductsQuery.PROJECTION,
                    selection,
                    selectionArgs, null);

            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                productsAdapter.swapCursor(data);
                // Collects distinct category ids from the "|"-separated column, e.g. "12|15" adds
                // "12" and "15".
                if (firstLoad) {
                    catalogCategoriesId = new ArrayList<String>();
                    while (data.moveToNext()) {
                        String[] categoriesId = data.getString(ProductsQuery.PRODUCT_CATEGORY).split("\\|");
                        for (String category : categoriesId) {
                            if (!catalogCategoriesId.contains(category)) {
                                catalogCategoriesId.add(category);
                            }
                        }
                    }
                }
                // Products are in and categories are ready, so the tree is built here; otherwise
                // prepareProductCategories builds it when it finishes.
                if(preparedCategories) {
                    if (firstLoad && categoriesTreeView == null) {
                        createCategoriesTreeView();
                    }
                }
                loadedProducts = true;

                int cPruducts = data != null ? data.getCount() : 0;

                if(cPruducts > 0) {
                    tvProductsNotFound.setVisibility(View.GONE);
                }else{
                    tvProductsNotFound.setVisibility(View.VISIBLE);
                }

                // Label of rows shown over the catalog total, e.g. 8 of 120 gives "8/120".
                String countLab = cPruducts + "/" + productsCount;

                itemsCount.setText(countLab);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's reference so the released cursor is not read.
            productsAdapter.swapCursor(null);
        }
    };

    /**
     * If still attached, marks the cart for refresh and restarts loader 1, and loader 2 only when
     * a Party exists. A pending party-saved flag is cleared first. Null-pointer and illegal-state
     * exceptions are printed instead of propagating.
     */
    DynamicCatalogListFragment.RefreshCartListContentListener refreshCartsListener = new DynamicCatalogListFragment.RefreshCartListContentListener() {

        @Override
        public void refreshCartList() {
            try {
                if (!isDetached()) {
                    if(!CartPreferences.getPartyHasBeenSaved(getActivity())) {
                        mCart.setRefreshCart(true);
                        getLoaderManager().restartLoader(1, null, mCart.getCartsLoaderCallback);
                        if (mParty != null) {
                            getLoaderManager().restartLoader(2, null, mCart.getPartiesLoaderCallback);
                        }
                    }else{
                        CartPreferences.setPartyHasBeenSaved(getActivity(), false);
                        mCart.setRefreshCart(true);
                        getLoaderManager().restartLoader(1, null, mCart.getCartsLoaderCallback);
                        if (mParty != null) {
                            getLoaderManager().restartLoader(2, null, mCart.getPartiesLoaderCallback);
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Passed to both Cart and Party. It always restarts loaders 1 and 2, and prints an
     * IllegalStateException instead of propagating it.
     */
    DynamicCatalogListFragment.RefreshCartListContentListener refreshCartsListListener = new DynamicCatalogListFragment.RefreshCartListContentListener() {

        @Override
        public void refreshCartList() {
            mCart.setRefreshCart(true);
            try {
                getLoaderManager().restartLoader(1, null, mCart.getCartsLoaderCallback);
                getLoaderManager().restartLoader(2, null, mCart.getPartiesLoaderCallback);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };


    private LoaderManager.LoaderCallbacks<List<Category>> productCategoriesLoader = new   LoaderManager.LoaderCallbacks<List<Category>>() {
        @Override
        public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
            // setUpdateThrottle spaces delivered results at least 100 ms apart.
            AsyncTaskLoader<List<Category>> cl = new ProductCategoryLoader(getActivity(), catalogsService);
            cl.setUpdateThrottle(100);
            return cl;
        }


        @Override
        public void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {

            // Only fills the maps; tree creation depends on the products loader having finished
            // too.
            prepareProductCategories(data);
        }

        @Override
        public void onLoaderReset(Loader<List<Category>> loader) {
        }
    };

    /**
     * Fills the three maps from each category's dotted hierarchy. For "1.2.3" the loop records "2"
     * under "1" and "3" under "1.2"; the full string adds nothing. A single segment such as "4" is
     * recorded under "root".
     */
    private void prepareProductCategories(List<Category> data){
        for(Category treeItem : data) {
            String family = treeItem.getHierarchy();
            String name = treeItem.getName();
            productCategoriesIdMatrix.put(family, treeItem.getId());
            productCategoriesNamesMatrix.put(family, name);
            String[] tmpArray;
            String tmpEject = "";
            String hijo = "";
            ArrayList<String> tmpArrayhijo;
            ArrayList<String> tmpHijo;

            tmpArray = family.split("\\.");
            if (tmpArray.length > 1) {
                tmpEject = "";
                for (int j = 0; j < tmpArray.length; j++) {
                    tmpEject += tmpArray[j];
                    hijo = getHijo(family, tmpEject);
                    tmpArrayhijo = productCategoriesMatrix.get(tmpEject);

                    // An empty result means the prefix is the whole hierarchy, so there is no
                    // child to record.
                    if (!hijo.equals("")) {
                        if (tmpArrayhijo != null) {
                            // Duplicate children are skipped; the list is updated in place, so the
                            // put stores the same list again.
                            if (tmpArrayhijo.contains(hijo)) {

                            } else {
                                tmpArrayhijo.add(hijo);
                                productCategoriesMatrix.put(tmpEject, tmpArrayhijo);

                            }
                        } else {
                            tmpHijo = new ArrayList<String>();
                            tmpHijo.add(hijo);
                            productCategoriesMatrix.put(tmpEject, tmpHijo);
                        }
                    }


                    // Holds for every loop step, so a dot follows each segment, e.g. "1." before
                    // "1.2".
                    if ((j + 1) <= tmpArray.length) {
                        tmpEject += ".";
                    }

                }


            } else {
                hijo = tmpArray[0];
                tmpArrayhijo = productCategoriesMatrix.get("root");
                if (tmpArrayhijo != null) {
                    if (tmpArrayhijo.contains(hijo)) {

                    } else {
                        tmpArrayhijo.add(hijo);
                        productCategoriesMatrix.put("root", tmpArrayhijo);
                    }
                } else {
                    tmpHijo = new ArrayList<String>();
                    tmpHijo.add(hijo);
                    productCategoriesMatrix.put("root", tmpHijo);
                }
            }
        }

        // Whichever loader finishes last builds the tree, so the flag is set before checking
        // loadedProducts.
        preparedCategories = true;
        if(loadedProducts){
            if(firstLoad && categoriesTreeView == null){
                createCategoriesTreeView();
            }
        }

    }

    /**
     * Returns the segment that follows the prefix "padres" in "familia". For example, ("A.B.C",
     * "A.") gives "B". It returns "" when the prefix does not occur or nothing follows it.
     * Only the leading prefix is removed, so ("10.101", "10") gives "101".
     */
    private String getHijo(String familia, String padres) {
        int idxFirstDot;
        String hijo = familia.startsWith(padres) ? familia.substring(padres.length()) : familia;
        // Also taken when padres is "", since the whole string then remains.
        if (hijo.equals(familia)) {
            hijo = "";
        } else {
            if (hijo.length() > 0) {
                // Drops the dot after the prefix; callers pass prefixes without a trailing dot,
                // e.g. ("1.2.3", "1") gives ".2.3", then "2.3", then "2".
                hijo = hijo.substring(1);
            }

            idxFirstDot = hijo.indexOf(".");
            // Keeps only the first remaining segment; a dot at index 0 is left in place.
            if (idxFirstDot > 0) {
                hijo = hijo.substring(0, idxFirstDot);
            }
        }
        return hijo;
    }

    /**
     * Builds a three-level tree: top segments, header nodes for their children, and selectable
     * leaves for grandchildren. Levels below that are ignored. Leaves are kept only when their id
     * appeared in the first product load, and headers or parents left without children are
     * dropped, so empty branches never show. The host activity must be a DynamicCatalogActivity,
     * since the view is handed to it.
     */
    private void createCategoriesTreeView(){
        TreeNode rootNode = TreeNode.root();
        ArrayList<String> parents = productCategoriesMatrix.get("root");
        if (parents != null) {
            for (String parent : parents) {
                ProductCategory productCategory = new ProductCategory();
                productCategory.id = productCategoriesIdMatrix.get(parent);
                productCategory.hierarchy = parent;
                productCategory.name = productCategoriesNamesMatrix.get(parent);
                TreeNode parentNode = new TreeNode(productCategory);
                ArrayList<String> childs = productCategoriesMatrix.get(parent);
                if (childs != null) {
                    for (String child : childs) {
                        ProductCategory productCategoryChild = new ProductCategory();
                        productCategoryChild.id = productCategoriesIdMatrix.get(parent + "." + child);
                        productCategoryChild.hierarchy = parent + "." + child;
                        productCategoryChild.name = productCategoriesNamesMatrix.get(parent + "." + child);
                        TreeNode childNode = new TreeNode(productCategoryChild).setViewHolder(new HeaderItemHolder(getActivity()));
                        ArrayList<String> subChilds = productCategoriesMatrix.get(parent + "." + child);
                        if(subChilds != null){
                            for(String subChild : subChilds) {
                                ProductCategory productCategoryInTheFuture = new ProductCategory();
                                productCategoryInTheFuture.id = productCategoriesIdMatrix.get(parent + "." + child + "." + subChild);
                                productCategoryInTheFuture.hierarchy = parent + "." + child +"."+subChild;
                                productCategoryInTheFuture.name = productCategoriesNamesMatrix.get(parent + "." + child+ "." + subChild);
                                TreeNode subChildNode = new TreeNode(productCategoryInTheFuture).setViewHolder(new SelectableItemHolder(getActivity()));
                                // Non-null here, because the tree is built only after the first
                                // product load has collected the ids.
                                if(catalogCategoriesId.contains(productCategoryInTheFuture.id)){
                                    childNode.addChild(subChildNode);
                                }
                            }
                        }

                        if(childNode.getChildren().size() > 0) {
                            parentNode.addChild(childNode);
                        }
                    }

                }
                if(parentNode.getChildren().size() > 0) {
                    rootNode.addChild(parentNode);
                }
            }
        }

        categoriesTreeView = new AndroidTreeView(getActivity(),rootNode);
        categoriesTreeView.setDefaultAnimation(true);
        categoriesTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        categoriesTreeView.setDefaultViewHolder(CategoryTreeItemHolder.class);
        categoriesTreeView.setDefaultNodeClickListener(nodeClickListener);

        // Selection mode is what lets the click handler read the chosen leaves through
        // getSelected.
        categoriesTreeView.setSelectionModeEnabled(true);
        ((DynamicCatalogActivity)getActivity()).setCategoriesView(categoriesTreeView.getView());

    }

    /**
     * A leaf click toggles its selection and text colour, rebuilds cursorCategoryFilter from all
     * selected leaves, and reloads products. Clicking a non-leaf at level 1 clears every selection
     * and reloads only if a filter was active.
     */
    private TreeNode.TreeNodeClickListener nodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {

            if (node.isLeaf()) {
                TextView tvValue = (TextView) node.getViewHolder().getView().findViewById(R.id.node_value);
                node.setSelected(!node.isSelected());
                if (node.isSelected()) {
                    tvValue.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tvValue.setTextColor(getResources().getColor(R.color.stencil__greyhint));
                }


                // With no leaves selected, the filter is cleared and the full catalog is queried.
                List<TreeNode> tmpRoje = categoriesTreeView.getSelected();
                if (tmpRoje.size() > 0) {
                    StringBuilder catAnd = new StringBuilder("");
                    String sqlFilter = "";
                    TreeNode lastNodeSelected = null;
                    for (TreeNode selectedNode : tmpRoje) {
                        // The first selected leaf's parent opens the first group.
                        if(lastNodeSelected == null) {
                            lastNodeSelected = selectedNode.getParent();
                        }
                        if(selectedNode.getParent() != lastNodeSelected){
                            lastNodeSelected = selectedNode.getParent();
                            // Selected leaves are grouped by parent. Consecutive siblings share
                            // one IN list, and each change of parent closes that list with " or ",
                            // since a product has one category. Selecting '5' and '6' under one
                            // parent and '9' under another gives " and
                            // (products.productCategory in ('5','6') or products.productCategory
                            // in ('9')) ". Siblings merge only when getSelected returns them next
                            // to each other.
                            sqlFilter += "products.productCategory in ("+catAnd.toString().substring(1)+") or ";
                            catAnd = new StringBuilder("");
                        }
                        ProductCategory productCategory = (ProductCategory) selectedNode.getValue();
                        // Each id is quoted and comma-prefixed; substring(1) later removes the
                        // leading comma, e.g. ",'5','6'" becomes "'5','6'".
                        catAnd.append(",").append("'").append(productCategory.id).append("'");
                    }
                    // Closes the last group. The leading " and (" lets the fragment follow
                    // "products.catalogId=? " directly in the loader's selection.
                    sqlFilter = " and (" + sqlFilter + "products.productCategory in ("+catAnd.toString().substring(1)+")) ";
                    cursorCategoryFilter = sqlFilter;
                }else{
                    cursorCategoryFilter = null;
                }
                // Because a load has already finished, this restart also clears firstLoad, so the
                // tree is not rebuilt.
                getLoaderManager().restartLoader(0, null, productsLoaderCallback);
            }else{
                if(node.getLevel() == 1) {
                    categoriesTreeView.deselectAll();
                    if(cursorCategoryFilter != null){
                        cursorCategoryFilter = null;
                        getLoaderManager().restartLoader(0, null, productsLoaderCallback);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCart != null) {
            // Releases whatever the cart registered, since the fragment is going away.
            mCart.unregister();
        }
    }

    private void addBackStack() {
        // When the back stack empties again, this fragment's action bar is redrawn over whatever a
        // pushed fragment showed.
        getFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        if (getFragmentManager() != null) {
                            int backCount = getFragmentManager().getBackStackEntryCount();
                            if (backCount == 0) {
                                drawActionBar();
                            }
                        }
                    }
                });
    }

    /**
     * Tablet dynamic books get an extra button that opens the Gallery with the activity's extras
     * and finishes this activity. Both variants toggle the end drawer from the menu icon, and back
     * finishes the activity.
     */
    private void drawActionBar() {
        if(isTablet() && bookdynamic){
            ActionBarCustomizationUtil.makeActionBar(catalogTitle, "", R.drawable.ic_menu, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DrawerLayout dLayout = ((DynamicCatalogActivity) getActivity()).getDrawerLayout();
                    dLayout.closeDrawers();
                    if (dLayout.isDrawerOpen(Gravity.END)) {
                        dLayout.closeDrawer(Gravity.END);
                    } else {
                        dLayout.openDrawer(Gravity.END);
                    }

                }
            }, "", R.drawable.back_big, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent catalogActivity = new Intent(getActivity(), Gallery.class);
                            catalogActivity.putExtras(getActivity().getIntent().getExtras());
                            startActivity(catalogActivity);
                            getActivity().finish();
                        }
                    },
                    true,getActivity());
        }else {
            ActionBarCustomizationUtil.makeDynamicCatalogActionBar(catalogTitle, "", R.drawable.ic_menu, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DrawerLayout dLayout = ((DynamicCatalogActivity) getActivity()).getDrawerLayout();
                    dLayout.closeDrawers();
                    if (dLayout.isDrawerOpen(Gravity.END)) {
                        dLayout.closeDrawer(Gravity.END);
                    } else {
                        dLayout.openDrawer(Gravity.END);
                    }
                }
            }, "", R.drawable.back_big, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            }, true, getActivity());
        }

        // The custom view installed above must contain the count label and search view. The label
        // starts as "total/total" until loader 0 reports.
        ActionBar ab = getActivity().getActionBar();
        View cv = ab.getCustomView();
        itemsCount = (TextView)cv.findViewById(R.id.actionbar_items_count);
        itemsCount.setText(productsCount+"/"+productsCount);


        searchView = (SearchView)cv.findViewById(R.id.stencil__dynamic_catalog_search);
        searchView.setOnQueryTextListener(this);
        searchView.setVisibility(View.VISIBLE);

        // On tablets, expanding the search indents the title by the width of the left area. On
        // phones it hides the title and shifts the search view by that width instead.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView title = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.actionbar_title);

                if(isTablet()) {
                    title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    View left = getActivity().getActionBar().getCustomView().findViewById(R.id.actionbar_left);
                    int leftPadding = left.getWidth();
                    title.setPadding(leftPadding, 0, 0, 0);
                }else{
                    title.setVisibility(View.GONE);

                    View left = getActivity().getActionBar().getCustomView().findViewById(R.id.actionbar_left);
                    int leftPadding = left.getWidth();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
                    params.setMargins(leftPadding, 0, 0, 0);
                    searchView.setLayoutParams(params);
                }
            }
        });

        // Reverses the adjustments made when the search expanded.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                TextView title = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.actionbar_title);
                if(isTablet()) {

                    title.setGravity(Gravity.CENTER);
                    title.setPadding(0, 0, 0, 0);
                }else{
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    searchView.setLayoutParams(params);

                    title.setVisibility(View.VISIBLE);
                }

                // Returning false lets the SearchView clear and collapse itself as usual.
                return false;
            }
        });
        // Looks up the platform's id for the search view's text field so its text can be coloured
        // white.
        int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(searchTextId);
        textView.setTextColor(Color.WHITE);
    }



}
