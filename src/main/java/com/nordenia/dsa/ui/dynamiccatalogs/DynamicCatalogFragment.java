/*
 * Shows one catalog's products in a grid that can be filtered by search text, next to a strip of
 * carts for the current profile that have not been synced, and lets the user drag a product onto a
 * cart to add it. Two loaders feed the screen: loader 0 queries products by catalogId plus an
 * optional name or SKU pattern, and loader 1 queries carts by subscriber id. A long press stores
 * the grid position in the adapter and starts a drag. MyDragListener calls putItem on enter to
 * check the cart's buyer type, and again on drop to insert the item or raise its quantity. A drop
 * on the add-cart icon keeps the pending item in valuesCart and valuesTotal and opens a
 * create-cart dialog, whose newCartContentListener callback inserts the item once the new cart id
 * is known.
 */
package com.nordenia.dsa.ui.dynamiccatalogs;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.dynamiccatalogs.widget.ProductItemView;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.catalogs.entity.ProductItem;
import com.nordenia.stencil.lib.core.dynamiccatalogs.DynamicCatalogService;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.AssetQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.CartItemsQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.CartsQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.ProductsQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.widget.CartView;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;
import com.nordenia.stencil.lib.ui.util.NameUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements the search listener itself, so each change to the query text restarts the products
 * loader with a new filter.
 */
public class DynamicCatalogFragment extends BaseFragment implements SearchView.OnQueryTextListener {

    @Inject
    private Application application;

    @Inject
    private DynamicCatalogService dynamicCatalogService;

    @Inject
    private MobileLibraryManager mobileLibraryManager;

    @Inject
    private AuthenticatorService authenticatorService;

    private TextView itemsCount;

    private SearchView searchView;

    private ImageView cartIcon;

    /**
     * Read from the fragment arguments in onViewCreated and passed on to CartFragment when a cart
     * is opened; catalogId also keys the products query and the product detail extras.
     */
    private String catalogId, catalogName, catalogTitle;

    /**
     * hidePriceCatalog and hideCart are read from boolean resources at the end of onViewCreated;
     * hasResources and isFromCatalog come from the arguments and default to false.
     */
    private boolean hidePriceCatalog, isFromCatalog, hasResources, hideCart;

    /**
     * Total product count from the arguments, used as the right side of the "matches/total" label
     * in the action bar.
     */
    private int productsCount;

    private boolean bookdynamic = false;

    /**
     * Appended to a SKU to form the asset id of a product's image, so SKU "A100" is looked up as
     * asset id "A100-01".
     */
    private static final String SUFIX_IMAGE_LARGE = "-01";
    public static final String EXTRA_CATALOG_ID = "catalogId";

    /**
     * Null means no filter. onQueryTextChange sets it and the products loader reads it when it
     * builds its selection.
     */
    private String cursorFilter;

    private TextView tvProductsNotFound;

    private GridView productsGridView;

    private LinearLayout cartsLinearLayout;

    /**
     * Rebuilt by every putItem call, on drag enter as well as on drop. newCartContentListener
     * reads these same objects later, so the values it inserts are the ones from the last putItem
     * call.
     */
    private ContentValues valuesCart, valuesTotal;

    // Drag and drop
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        /**
         * Enabling the drawing cache here lets onDrawShadow take the view's bitmap from
         * getDrawingCache.
         */
        public MyDragShadowBuilder(View v) {
            super(v);
            v.setDrawingCacheEnabled(true);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Draws the dragged view's cache, half transparent
            View v = getView();
            if (v != null) {
                Bitmap b = v.getDrawingCache(true);
                Paint p = new Paint();
                p.setAlpha(128);
                canvas.drawBitmap(b, 0, 0, p);
            } else {
                Log.e("MyDragShadowBuilder", "Asked to draw drag shadow but no view");
            }
        }
    }

    /**
     * Attached to the add-cart icon and to every CartView. v is the drop target, and the local
     * state is the grid cell that was passed to startDrag.
     */
    private class MyDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {

            View view = (View) event.getLocalState();
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Every registered listener receives DRAG_STARTED, so the dragged cell may be
                    // hidden more than once; ACTION_DRAG_ENDED makes it visible again.
                    view.setVisibility(View.INVISIBLE);
                    break;
                case DragEvent.ACTION_DROP:
                    // addItem is set on enter only when the target accepts the product and is
                    // cleared on exit, so a drop writes only to the last target entered that
                    // passed the check.
                    if (addItem) {
                        putItem(v, true);
                        addItem = false;
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Clears the highlight that ACTION_DRAG_ENTERED set, whether the drop landed
                    // or not.
                    v.setBackgroundColor(Color.TRANSPARENT);
                    view.setVisibility(View.VISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setBackgroundResource(0);
                    addItem = false;
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // putItem with add=false only checks the target: it always returns true for
                    // the add-cart icon and, for a cart, returns whether the cart's buyer type
                    // matches the product.
                    if (putItem(v, false)) {
                        v.setBackgroundResource(R.drawable.stencil__navbar_topbg);
                        addItem = true;
                    } else {
                        v.setBackgroundColor(Color.RED);
                        addItem = false;
                    }
                    break;
            }
            // Returning true for every event, DRAG_STARTED included, keeps this view registered
            // for the rest of the drag.
            return true;
        }
    }

    /**
     * A fragment field shared by all MyDragListener instances, so the icon and the carts all read
     * and clear the same flag.
     */
    private boolean addItem = false;

    /**
     * Reads the dragged product from the adapter cursor and builds valuesCart and valuesTotal.
     * With add=false it only reports whether the target can take the product. With add=true on a
     * cart it writes the item and the new total, or, on the add-cart icon, opens the create-cart
     * dialog instead.
     */
    private boolean putItem(View v, boolean add) {

        // Cart variables
        String cartId = (String) v.getTag(R.id.stencil__cart_id);
        String cartName = (String) v.getTag(R.id.stencil__cart_name);
        String cartTotal = (String) v.getTag(R.id.stencil__cart_amount);

        // Get product info
        Cursor cursor = productsAdapter.getCursor();
        // The long-click handler stores this position before startDrag, so the row read here is
        // the dragged product. The column indexes follow the order of ProductsQuery.PROJECTION.
        cursor.moveToPosition(productsAdapter.getClickedPos());
        // String.valueOf on the double gives text such as "12.5" for 12.5, which sum later parses
        // with '.' as the decimal separator.
        String productPrice = String.valueOf(cursor.getDouble(6));
        String productName = cursor.getString(3);
        String productSku = cursor.getString(5);
        String productDescription = cursor.getString(4);
        String productCatalog = cursor.getString(1);
        String productCatalogPage = cursor.getString(2);

        String productImagePath = cursor.getString(7);
        
        String buyerType = cursor.getString(8);
        if (productImagePath == null)
            productImagePath = "";

        // The add-cart icon is the only ImageView that gets a MyDragListener; existing carts are
        // CartView items. A new cart's total is the product price alone. An existing cart adds
        // the price to the total stored in its tag.
        if (v instanceof ImageView) { // new cart

            if (productPrice == null) {
                cartTotal = "0";
            } else {
                cartTotal = productPrice;
            }
        } else { // exists cart
            if (productPrice == null) {
                productPrice = "0";
            }
            // Worked example: the cart tag total "10.50" plus a product price of "2.5" gives
            // "13.00" from sum, and that value goes into valuesTotal.
            cartTotal = sum(cartTotal, productPrice);
        }

        valuesCart = new ContentValues();
        valuesCart.put("drawable_path", productImagePath);
        valuesCart.put("product_name", productName);
        valuesCart.put("description", productDescription);
        valuesCart.put("catalog_id", productCatalog);
        valuesCart.put("catalog_page", productCatalogPage);
        valuesCart.put("sku", productSku);
        valuesCart.put("origin_price", productPrice);
        valuesCart.put("unit_price", productPrice);
        valuesCart.put("customs", "");
        valuesCart.put("buyerType", buyerType);
        valuesCart.put("uom", "USD");

        valuesTotal = new ContentValues();
        valuesTotal.put("total", cartTotal);

        // Nothing is written here for the add-cart icon. On drop the dialog opens with
        // newCartContentListener, which later inserts valuesCart as the new cart's first item.
        if (v instanceof ImageView) {
            if (add)
                openCreateCart(true, buyerType);
            return true;
        }
        if (add) {
            // Writes only when the cart's stored buyer type is one of the product's pipe-separated
            // buyer types.
            if (isValidProductInCart(cartId, buyerType)) {

                StencilContentUri introContentUri = new StencilContentUri(getActivity());

                String PROJECTION[] = new String[] {
                        "cart_items.quantity"
                };

                Cursor cursorItems =
                        getActivity().getContentResolver().query(introContentUri.getCartItemsUri(),
                                PROJECTION, "cart_id=? AND sku=?",
                                new String[] {
                                        cartId, productSku
                                }, null);

                // A missing row leaves quantity at 1, which leads to an insert; an existing row is
                // incremented, so a stored "2" becomes 3 and the row is updated.
                int quantity = 1;
                if (cursorItems.moveToNext()) {
                    String r_qty = cursorItems.getString(0);
                    quantity = Integer.parseInt(r_qty) + 1;
                }
                cursorItems.close();

                valuesCart.put("cart_id", cartId);
                valuesCart.put("quantity", String.valueOf(quantity));

                valuesTotal.put("cart_id", cartId);

                if (quantity > 1) {
                    // The update rewrites every column in valuesCart, so the prices are reset to
                    // the product's current price along with the new quantity.
                    getActivity().getContentResolver().update(introContentUri.getCartItemsUri(),
                            valuesCart,
                            "cart_id=? AND sku=?", new String[] {
                                    cartId, productSku
                            });
                } else {
                    getActivity().getContentResolver().insert(introContentUri.getCartItemsUri(),
                            valuesCart);
                }
                // Stores the total computed from the tag on the cart row before the service calls
                // below.
                getActivity().getContentResolver().update(introContentUri.getCartsUri(),
                        valuesTotal,
                        "cart_id=?", new String[] {
                                cartId,
                        });
                // Re-reads each item of the cart, resets its price to its origin price, and pushes
                // each item and then the whole list to DynamicCatalogService so it can update the
                // cart total.
                List<ProductItem> items = getCartItems(cartId);
                for (ProductItem productItem : items) {
                    productItem.price = productItem.originPrice;
                    dynamicCatalogService.updateCartItem(cartId, productItem.sku, productItem.originPrice,
                            productItem.qty);
                }
                dynamicCatalogService.updateTotalCarts(cartId, items);
                // Loader 1 is the carts strip. Restarting it rebuilds the CartView items, so
                // their amount tags hold the new total for the next drop.
                getLoaderManager().restartLoader(1, null, cartsLoaderCallback);
                Toast.makeText(getActivity(), productName + " added to " + cartName,
                        Toast.LENGTH_SHORT).show();
                // The drop case in MyDragListener ignores this return value, so returning false
                // after a write does not affect the drag.
                return false;
            } else {
                return false;
            }
        } else {
            // The check made on drag enter: it reads the database but writes nothing.
            return isValidProductInCart(cartId, buyerType);
        }
    }

    /**
     * Builds one ProductItem for each cart_items row with the given cart id, picking columns by
     * their position in CartItemsQuery.PROJECTION. It returns an empty list when the cart has no
     * items.
     */
    private List<ProductItem> getCartItems(String id) {

        StencilContentUri introContentUri = new StencilContentUri(getActivity());

        List<ProductItem> list = new ArrayList<ProductItem>();

        String selection = "cart_id=?";
        Cursor cursor =
                getActivity().getContentResolver().query(introContentUri.getCartItemsUri(),
                        CartItemsQuery.PROJECTION, selection, new String[] {
                                id
                        }, null);
        while (cursor.moveToNext()) {
            ProductItem item = new ProductItem(cursor.getString(5), cursor.getString(1),
                    cursor.getString(6), cursor.getString(3), cursor.getString(4),
                    cursor.getString(2), cursor.getString(7));
            list.add(item);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns column 1 of the last asset row that matches the id, or "" when no row matches.
     */
    private String getPathImageProduct(String assetId) {
        StencilContentUri introContentUri = new StencilContentUri(getActivity());

        String selection = "assetid=?";
        Cursor cursor =
                getActivity().getContentResolver().query(introContentUri.getAssetUri(),
                        AssetQuery.PROJECTION, selection, new String[] {
                                assetId
                        }, null);

        String path = "";
        while (cursor.moveToNext()) {
            path = cursor.getString(1);
        }
        cursor.close();
        return path;
    }

    /**
     * Looks up a string under the given key in the application's manifest meta-data. It returns
     * null when the context is null, the package is not found, there is no meta-data, or the key
     * is absent.
     */
    public String loadActivityFromMetadata(Context context, String key) {
        String activityName = null;
        if (context != null) {
            ApplicationInfo ai = null;
            try {
                ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                return activityName;
            }
            if (ai != null) {
                if (ai.metaData != null) {
                    activityName = ai.metaData.getString(key);
                }
            }
        }
        return activityName;
    }

    /**
     * Callbacks for loader 0, which fills the product grid and the matches label.
     */
    private LoaderManager.LoaderCallbacks<Cursor> productsLoaderCallback =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    final String selection;
                    final String[] selectionArgs;
                    // With filter "shi" the pattern is "%shi%", which matches products of this
                    // catalog whose name or SKU contains "shi"; without a filter every product of
                    // the catalog is selected.
                    if (cursorFilter != null) {
                        selection = "products.catalogId=? and (" +
                                "products.name like ? " +
                                "OR products.sku like ?)";
                        String pattern = "%" + cursorFilter + "%";
                        selectionArgs = new String[] {
                                catalogId, pattern, pattern
                        };
                    }
                    else {
                        selection = "products.catalogId=?";
                        selectionArgs = new String[] {
                                catalogId
                        };
                    }

                    StencilContentUri introContentUri = new StencilContentUri(getActivity());
                    
                    return new CursorLoader(getActivity(),
                            introContentUri.getProductPriceUri(),
                            ProductsQuery.PROJECTION,
                            selection,
                            selectionArgs,
                            null);
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    // swapCursor, unlike changeCursor, does not close the old cursor; the loader
                    // keeps ownership of both cursors.
                    productsAdapter.swapCursor(data);
                    int count = 0;
                    if (data != null)
                        count = data.getCount();
                    if (count > 0) {
                        tvProductsNotFound.setVisibility(View.GONE);
                    } else {
                        tvProductsNotFound.setVisibility(View.VISIBLE);
                    }
                    if (itemsCount != null) {
                        // If 12 of 80 products match, the label shows "12/80".
                        itemsCount.setText(count + "/" + productsCount);
                    }

                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    // Drops the adapter's reference before the loader releases the cursor.
                    productsAdapter.swapCursor(null);
                }
            };

    @Override
    public boolean onQueryTextChange(String pattern) {
        // Empty text becomes null, so the loader uses the selection with no filter.
        cursorFilter = TextUtils.isEmpty(pattern) ? null : pattern;
        // Loader 0 is the products loader. Restarting it discards the running query and builds a
        // new one from cursorFilter.
        getLoaderManager().restartLoader(0, null, productsLoaderCallback);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {
        // can ignore this since results are interactively displayed via onQueryTextChange
        return false;
    }

    /**
     * Callbacks for loader 1, which rebuilds the strip of CartView items.
     */
    private LoaderManager.LoaderCallbacks<Cursor> cartsLoaderCallback =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {

                    // If the profile lookup throws LeapException, the query still runs with this
                    // initial buyer value.
                    String buyer = "";

                    try {
                        Profile profile = mobileLibraryManager.getProfileService().getCurrentProfile();
                        buyer = profile.subscriberId;
                    } catch (LeapException e) {
                        e.printStackTrace();
                    }

                    // Selects carts whose sincronized column is 0 for this buyer, newest first by
                    // creation_date.
                    String selection = "buyer=? AND sincronized=?";

                    StencilContentUri introContentUri = new StencilContentUri(getActivity());

                    return new CursorLoader(getActivity(), introContentUri.getCartsUri(),
                            CartsQuery.PROJECTION, selection, new String[] {
                                    buyer,
                                    String.valueOf(0)
                            }, "creation_date DESC");
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    // Rebuilds the strip from scratch on every load, so carts that are gone
                    // disappear and the tags carry fresh totals.
                    cartsLinearLayout.removeAllViews();

                    // Columns 1, 3, 4 and 5 are the cart id, name, total and buyer type, in the
                    // order of CartsQuery.PROJECTION.
                    while (data.moveToNext()) {
                        CartView v = new CartView(getActivity());
                        final String id = data.getString(1);
                        final String name = data.getString(3);
                        final String total = data.getString(4);
                        String buyerType = data.getString(5);
                        v.set(name, total, hidePriceCatalog, buyerType);
                        // putItem reads these tags from the drop target to get the cart id, its
                        // name for the toast and its current total.
                        v.setTag(R.id.stencil__cart_id, id);
                        v.setTag(R.id.stencil__cart_name, name);
                        v.setTag(R.id.stencil__cart_amount, total);
                        v.setTag(R.id.stencil__cart_buyer_type, buyerType);
                        // Drag and drop arrived with API 11, so carts only accept drops on later
                        // versions.
                        if (Build.VERSION.SDK_INT > 10) {
                            v.setOnDragListener(new MyDragListener());
                        }
                        v.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // id, name and total are final copies taken from this row, so each
                                // click opens the cart it was built for.
                                openCart(id, name, total);
                            }
                        });
                        cartsLinearLayout.addView(v);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    cartsLinearLayout.removeAllViews();
                }
            };

    private ProductsAdapter productsAdapter;

    /**
     * Passed to CartFragment and to the create-cart dialog so they can restart loader 1 after they
     * change carts.
     */
    public interface RefreshCartContentListener {
        public void refreshCartList();
    }

    RefreshCartContentListener refreshCartsListener = new RefreshCartContentListener() {

        @Override
        public void refreshCartList() {
            getLoaderManager().restartLoader(1, null, cartsLoaderCallback);
        }
    };

    public interface NewCartContentListener {
        public void newCart(String cartId);
    }

    /**
     * Called with the id of a newly created cart. It depends on valuesCart and valuesTotal from
     * the putItem call that opened the dialog with newCart=true.
     */
    NewCartContentListener newCartContentListener = new NewCartContentListener() {

        @Override
        public void newCart(String cartId) {

            StencilContentUri introContentUri = new StencilContentUri(getActivity());

            // The product is the first item of a new cart, so its quantity is 1 and the cart total
            // is the product price set in putItem.
            valuesCart.put("cart_id", cartId);
            valuesCart.put("quantity", String.valueOf(1));

            valuesTotal.put("cart_id", cartId);

            getActivity().getContentResolver().insert(introContentUri.getCartItemsUri(), valuesCart);
            getActivity().getContentResolver().update(introContentUri.getCartsUri(), valuesTotal,
                    "cart_id=?", new String[] {
                            cartId,
                    });
        }

    };

    /**
     * Puts CartFragment over content_frame on the back stack and hides the action bar. The
     * arguments carry the catalog fields, the cart's id, name and total, and the DYNAMIC_CATALOG
     * type.
     */
    private void openCart(String id, String name, String total) {
        CartFragment cartFragment = new CartFragment();
        cartFragment.setRefreshCartContentListener(refreshCartsListener);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CATALOG_ID, catalogId);
        bundle.putString("name", catalogName);
        bundle.putString("title", catalogTitle);
        bundle.putString("cartId", id);
        bundle.putString("cartName", name);
        bundle.putString("total", total);
        bundle.putInt("type", CartFragment.DYNAMIC_CATALOG);

        cartFragment.setArguments(bundle);
        getActivity().getActionBar().hide();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        // add, rather than replace, keeps this fragment and its loaders under the cart fragment;
        // pressing back pops the cart fragment.
        fm.beginTransaction().add(R.id.content_frame, cartFragment).addToBackStack(null).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stencil__activity_dynamiccatalog_catalog, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();

        String catalogTitleDisplay = getString(R.string.stencil__catalog_title);

        if (arguments != null) {
            catalogId = arguments.getString("catalogId");
            if (arguments.containsKey("name")) {
                catalogName = arguments.getString("name");
                // When a "name" argument is present the title comes from "title" with dashes
                // turned into spaces, so "spring-sale" becomes "spring sale"; otherwise it is
                // derived from catalogId.
                catalogTitleDisplay = arguments.getString("title");
                catalogTitleDisplay = catalogTitleDisplay.replace('-', ' ');
            }
            else {
                catalogTitleDisplay = NameUtils.beautifyCatalogName(catalogId);
            }
            catalogTitle = catalogTitleDisplay;
            hasResources = arguments.getBoolean("bookresources", false);
            bookdynamic = arguments.getBoolean("bookdynamic");
            productsCount = arguments.getInt("productscount", 0);
            isFromCatalog = arguments.getBoolean("fromcatalog", false);
        }

        // Three action bar variants: a tablet book with a back button and a gallery button, a
        // plain title bar, or, when opened from a catalog, a back button that finishes the
        // activity.
        if (isTablet() && bookdynamic) {
            ActionBarCustomizationUtil.makeActionBar(catalogTitleDisplay, null, 0, null, null,
                    R.drawable.back_big, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), Gallery.class);
                            // The gallery is started with the same extras the current activity
                            // received, and then this activity finishes.
                            intent.putExtras(getActivity().getIntent().getExtras());
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }, true, getActivity());
        }
        else {
            if (!isFromCatalog) {
                ActionBarCustomizationUtil.makeActionBar(catalogTitleDisplay, "", 0, null,
                        getActivity());
            }
            else {
                ActionBarCustomizationUtil.makeActionBar(catalogTitleDisplay, null, 0, null, null,
                        R.drawable.back_big, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        }, getActivity());
            }
        }

        tvProductsNotFound = (TextView) view.findViewById(R.id.stencil__dynamic_catalog_not_found);

        productsAdapter = new ProductsAdapter(getActivity(), null, 0);
        productsGridView = (GridView) view.findViewById(R.id.stencil__dynamic_catalog_grid);
        productsGridView.setAdapter(productsAdapter);

        // From API 11 a long press starts a drag. On older versions it only shows a dialog whose
        // buttons have no listeners.
        if (Build.VERSION.SDK_INT > 10) {
            productsGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                    // This must come before startDrag, because putItem reads the dragged product
                    // from this position on enter and on drop.
                    productsAdapter.setClickedPos(pos);
                    
                    // The clip data is empty; the drop handling gets the product from the adapter
                    // position and the cell from the local state.
                    ClipData data = ClipData.newPlainText("", "");
                    MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(view);
                    // Passing the cell as local state lets MyDragListener hide it during the drag
                    // and show it again at the end.
                    view.startDrag(data, shadowBuilder, view, 0);
                    view.setVisibility(View.VISIBLE);
                    return true;
                }
            });
        } else {
            productsGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                    new AlertDialog.Builder(getActivity()).setMessage("Agregar a carrito")
                            .setCancelable(false)
                            .setPositiveButton(R.string.stencil__ok, null)
                            .setNegativeButton(R.string.stencil__cancel, null).show();

                    return true;
                }
            });
        }

        cartIcon = (ImageView) view.findViewById(R.id.stencil__dynamic_catalog_addcart_icon);
        LinearLayout cartLinear = (LinearLayout) view.findViewById(R.id.stencil__dynamic_catalog_carts_main_layout);

        // A drop on the icon creates a new cart for the dragged product. A tap opens the same
        // dialog with no pending item, using this catalog's discriminators as the buyer type.
        cartIcon.setOnDragListener(new MyDragListener());

        cartIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCreateCart(false, authenticatorService.getDiscriminators(catalogId));
            }
        });

        cartsLinearLayout =
                (LinearLayout) view.findViewById(R.id.stencil__dynamic_catalog_carts_layout);

        ActionBar actionBar = getActivity().getActionBar();

        // itemsCount and searchView live in the action bar custom view that makeActionBar set
        // above, so these lookups must come after it.
        itemsCount = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_items_count);
        // Starts as "total/total", for example "80/80", and stays hidden here; the products loader
        // updates the text on each load.
        itemsCount.setText(productsCount + "/" + productsCount);
        itemsCount.setVisibility(View.GONE);

        searchView = (SearchView) actionBar.getCustomView().findViewById(R.id.stencil__dynamic_catalog_search);
        searchView.setOnQueryTextListener(this);
        searchView.setVisibility(View.VISIBLE);
        searchView
                .setOnSearchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When search opens, tablets left-align the title past the width of the
                        // left action bar area, while phones hide the title and shift the search
                        // view right by that width.
                        TextView title = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.actionbar_title);
                        if (isTablet()) {
                            title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            title.setPadding(getActivity().getActionBar().getCustomView().findViewById(R.id.actionbar_left).getWidth(), 0, 0, 0);
                        }
                        else {
                            title.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
                            params.setMargins(getActivity().getActionBar().getCustomView().findViewById(R.id.actionbar_left).getWidth(), 0, 0, 0);
                            searchView.setLayoutParams(params);
                        }
                    }
                });
        searchView
                .setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        // Reverses what the search click listener did; returning false lets
                        // SearchView carry out its normal close.
                        TextView title = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.actionbar_title);
                        if (isTablet()) {
                            title.setGravity(Gravity.CENTER);
                            title.setPadding(0, 0, 0, 0);
                        }
                        else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            searchView.setLayoutParams(params);

                            title.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                });
        // Looks up the platform's id for the search text field by name so its text can be set to
        // white.
        int textViewId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(textViewId);
        textView.setTextColor(Color.WHITE);

        hidePriceCatalog = application.getResources().getBoolean(R.bool.HIDE_PRICE);
        hideCart = application.getResources().getBoolean(com.nordenia.stencil.lib.R.bool.HIDE_CART);

        // When HIDE_CART is true only the add-cart icon is hidden; otherwise the carts main layout
        // is hidden and the icon stays.
        if (hideCart) {
            cartIcon.setVisibility(View.GONE);
        }
        else {
            cartLinear.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // searchView belongs to the activity's action bar and outlives this fragment's view, so it
        // is hidden here.
        if (searchView != null)
            searchView.setVisibility(View.GONE);
    }

    /**
     * Hides the action bar search, then pops the back stack right away instead of scheduling the
     * pop.
     */
    private void closeFragment() {
        searchView.setVisibility(View.GONE);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStackImmediate();
    }

    /**
     * newCart is true only for a drop on the add-cart icon; that attaches newCartContentListener
     * so the pending item is inserted once the cart exists. A tap passes null instead. The buyer
     * type and type 1 go to the dialog as arguments.
     */
    @SuppressWarnings("deprecation")
    private void openCreateCart(boolean newCart, String buyerType) {

        CreateCartDialogFragment shopCartDialogFragment = new CreateCartDialogFragment();
        shopCartDialogFragment.setRefreshCartContentListener(refreshCartsListener);
        if (newCart)
            shopCartDialogFragment.seNewCartContentListener(newCartContentListener);
        else
            shopCartDialogFragment.seNewCartContentListener(null);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("buyerType", buyerType);
        shopCartDialogFragment.setArguments(bundle);

        showDialogOnTop(shopCartDialogFragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loaders start here, after onViewCreated has created the views that both callbacks
        // write to. restartLoader runs fresh queries rather than reusing earlier results.
        getLoaderManager().restartLoader(0, null, productsLoaderCallback);
        getLoaderManager().restartLoader(1, null, cartsLoaderCallback);
    }

    /**
     * Adds two decimal values given as text and formats the result with two decimals.
     */
    private String sum(String valueToSum, String valueSum) {
        // '.' as the decimal separator matches String.valueOf(double) output. Parsing reads every
        // fraction digit whatever the "0.#" pattern says.
        DecimalFormatSymbols customSymbol = new DecimalFormatSymbols(Locale.getDefault());
        customSymbol.setDecimalSeparator('.');
        DecimalFormat format = new DecimalFormat("0.#", customSymbol);
        double valueToSumD = 0.0;
        double valueSumD = 0.0;
        try {
            valueToSumD = format.parse(valueToSum).doubleValue();
            valueSumD = format.parse(valueSum).doubleValue();
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        Locale currentLocal = getResources().getConfiguration().locale;
        // Formats the sum with two decimals in the device locale, so 13.0 gives "13.00" in English
        // and "13,00" in a locale that uses a comma.
        String totalfmt = String.format(currentLocal, "%.2f", valueToSumD + valueSumD);

        return totalfmt;
    }

    /**
     * Adapter for the product grid.
     */
    private class ProductsAdapter extends CursorAdapter {

        /**
         * -1 until the first long press stores a grid position.
         */
        private int clickedPos = -1;

        public ProductsAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The cast holds because newView always creates a ProductItemView.
            ProductItemView v = (ProductItemView) view;

            final String name = cursor.getString(3);
            final String sku = cursor.getString(5);
            final String price = String.valueOf(cursor.getDouble(6));
            final String path = getPathImageProduct(sku + SUFIX_IMAGE_LARGE);
            final String desc = cursor.getString(4);
            // Column 8 is the product's buyer type list, the same column putItem passes to
            // isValidProductInCart.
            final String discriminator = cursor.getString(8);
            final String custom1 = cursor.getString(11);
            getPathImageProduct(sku + SUFIX_IMAGE_LARGE);

            if (price == null) {
                v.set(sku, name, "0", path, hidePriceCatalog, discriminator, hideCart);
            } else {
                v.set(sku, name, price, path, hidePriceCatalog, discriminator, hideCart);
            }

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String detailClassName;
                    // load from metadata if exists
                    detailClassName = loadActivityFromMetadata(getActivity(), "com.nordenia.stencil.ProductDetailClass");
                    Intent intent;
                    // Without a ProductDetailClass entry in the manifest meta-data, the detail
                    // screen is ProductDetailActivity; otherwise the named class is started within
                    // this application's package.
                    if (detailClassName == null) {
                        intent = new Intent(getActivity(), ProductDetailActivity.class);
                    }
                    else {
                        intent = new Intent();
                        intent.setComponent(new ComponentName(application, detailClassName));
                    }
                    // The image path is looked up again at click time and sent with the product
                    // fields, the price flag and the catalog id.
                    String path2 = getPathImageProduct(sku + SUFIX_IMAGE_LARGE);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    bundle.putString("sku", sku);
                    bundle.putString("price", price);
                    bundle.putString("path", path2);
                    bundle.putString("detail", desc);
                    bundle.putString("discriminator", discriminator);
                    bundle.putBoolean("hidePrice", hidePriceCatalog);
                    bundle.putString("catalogId", catalogId);
                    bundle.putBoolean("bookresources", hasResources);
                    bundle.putString("custom1", custom1);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return new ProductItemView(context);
        }

        public void setClickedPos(int clickedPos) {
            this.clickedPos = clickedPos;
        }

        public int getClickedPos() {
            return clickedPos;
        }
    }

    /**
     * Splits the product's buyer types on '|', so "retail|wholesale" gives two entries. It returns
     * true only when the cart row exists and its buyerType equals one of them.
     */
    private boolean isValidProductInCart(String cartId, String discriminator) {
        // "[|]" is a character class that matches a literal pipe, whereas a bare "|" would be a
        // regex alternation.
        String[] myList = discriminator.split("[|]");
        List<String> discriminators = Arrays.asList(myList);

        StencilContentUri introContentUri = new StencilContentUri(getActivity());

        final String PROJECTION[] =
                {
                        "carts.cart_id",
                        "carts.buyerType"
                };

        Cursor cursor =
                getActivity().getContentResolver().query(introContentUri.getCartsUri(),
                        PROJECTION, "cart_id=? ", new String[] {
                                cartId
                        }, null);
        String cartButerType = null;
        if (cursor.moveToNext()) {
            cartButerType = cursor.getString(1);
        }
        if (cursor != null) {
            cursor.close();
        }
        // A cart id with no matching row leaves the buyer type null, so the product is rejected.
        return cartButerType != null && discriminators.contains(cartButerType);
    }
}
