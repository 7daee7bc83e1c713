/*
 * Shows one catalog item's detail screen, built from the ItemCatalog parcel in the launching
 * intent: name, description, sku, buyer-type discounts, an optional split price, and a local image
 * taken from the item's own path or found by an asset lookup on the sku. Tapping the add label
 * either adds the item to its existing cart and closes, or opens a new-cart dialog; that dialog's
 * listener adds the item to the created cart and returns the cart id as the activity result. When
 * the "bookresources" extra is set, two loaders share currentCategory. The categories loader
 * builds clickable labels and clicks the first one, which sets currentCategory and restarts the
 * resources loader with it. Each label picks its colour from that same field when drawn.
 */
package com.nordenia.stencil.lib.ui.dynamiccatalogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nordenia.partyplanning.core.checkout.CartUtils;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.catalogs.entity.CustomerTypes;
import com.nordenia.stencil.lib.core.director.TTAHelper;
import com.nordenia.stencil.lib.core.provider.ContentUriCarts;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.ui.authenticator.UnlockActivity;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.entity.CartItem;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.entity.ItemCatalog;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.AssetQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.loaders.ResourcesCategoriesLoader;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.loaders.ResourcesLoader;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.resource.Helper;
import com.nordenia.stencil.lib.ui.resource.ResourceItemAdapter;
import com.nordenia.stencil.lib.ui.resource.ResourceType;
import com.nordenia.stencil.lib.ui.util.NumberUtils;
import com.nordenia.stencil.lib.ui.util.Utils;
import com.nordenia.stencil.lib.ui.util.bitmaps.util.ImageFetcherUsingThumbnailGenerator;
import com.nordenia.stencil.lib.ui.widget.TwoWayAdapterView;
import com.nordenia.stencil.lib.ui.widget.TwoWayGridView;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ProductDetailActivity extends BaseFragmentActivity implements TwoWayAdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Constantes para representar el item a mostrar
     */
    public static final String DISCRIMINATOR = "discriminator";
    public static final String PATH = "path";
    public static final String DETAIL = "detail";
    public static final String PRICE = "price";
    public static final String NAME = "name";
    public static final String SKU = "sku";
    public static final String HIDEPRICE = "hidePrice";
    public static final String CATALOG_ID = "catalogId";
    public static final String CART_ID = "catalogId";
    private String catalogId;
    private boolean hasResources;
    private ImageView close;
    private TextView mLabAddTo;
    private TextView title;
    private CartUtils mCartUtils;
    private TextView totalCents, price, cents;
    private TextView detail, sku;
    private boolean hasShopFactor;
    private LinearLayout linearBuyerType;
    private ItemCatalog itemCatalog;
    private LinearLayout categoriesLayout;
    private View resLinearLayout;
    private TwoWayGridView resourcesList;
    private ResourceItemAdapter catGridAdapter;
    private ImageView thumbnail;

    private ImageFetcherUsingThumbnailGenerator imageFetcher;
    private String currentCategory;

    @Inject
    private ResourcesService resourceService;
    @Inject
    private TTAHelper ttaService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are locked to sensor landscape and phones to portrait before the layout is
        // inflated.
        setRequestedOrientation(this.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.stencil__detail_dialog);
        // This resource flag decides whether the buyer-type row is filled in or only reserves its
        // space.
        hasShopFactor = getResources().getBoolean(R.bool.hasShopFactor);
        close = (ImageView) findViewById(R.id.img_product_detail_close);
        title = (TextView) findViewById(R.id.stencil__dynamic_catalog_detail_title);
        thumbnail = (ImageView) findViewById(R.id.stencil__dynamic_catalog_detail_image);
        totalCents = (TextView) findViewById(R.id.textViewPriceViewCurrencySymbol);
        price = (TextView) findViewById(R.id.textViewPriceViewPrice);
        cents = (TextView) findViewById(R.id.textViewPriceViewCents);
        detail = (TextView) findViewById(R.id.stencil__dynamic_catalog_detail_desc);
        sku = (TextView) findViewById(R.id.stencil__dynamic_catalog_detail_sku);
        linearBuyerType = (LinearLayout) findViewById(R.id.stencil__dynamic_catalog_buyer_type);
        categoriesLayout = (LinearLayout) findViewById(R.id.stencil__dynamic_catalog_resources_categories);
        resourcesList = ((TwoWayGridView) findViewById(R.id.stencil__dynamic_catalog_list_resources));
        mLabAddTo = (TextView) findViewById(R.id.stencil__lab_add_to);
        // getExtras returns null when the intent carries no extras, so this activity must always
        // be started with a bundle like the one ProductsListAdapter builds.
        Bundle args = getIntent().getExtras();
        // The NAME key carries the whole ItemCatalog parcel, not a name string; a missing parcel
        // skips all item setup below, leaving only the action bar hiding.
        itemCatalog = args.getParcelable(NAME);
        catalogId = args.getString(CATALOG_ID);
        boolean hidePrice = args.getBoolean(HIDEPRICE);
        // Defaults to false, and only when true are the resources grid and the two loaders in
        // onStart set up.
        hasResources = args.getBoolean("bookresources", false);

        mCartUtils = new CartUtils(this);
        // Registered before any click so that the new-cart dialog opened from onClick reports the
        // created cart back to newCartWithItemListener.
        mCartUtils.setNewCartWithItemListener(newCartWithItemListener);
        if (itemCatalog != null) {
            // The price is split into two strings shown in separate views; the split runs even
            // when the price is hidden.
            String[] numberParts = NumberUtils.getDecimalNumberParts(itemCatalog.getPriceItem());
            String priceValue = numberParts[0];
            String centsValue = numberParts[1];

            title.setText(itemCatalog.getNameItem());
            detail.setText(itemCatalog.getDetailItem());
            sku.setText(itemCatalog.getSkuItem());

            // With no discriminator the buyer-type row is left at its layout default.
            if (itemCatalog.getDiscItem() != null) {

                if (hasShopFactor) {
                    // INVISIBLE, unlike GONE, keeps the row's space in the layout.
                    linearBuyerType.setVisibility(View.INVISIBLE);
                } else {
                    linearBuyerType.setVisibility(View.VISIBLE);
                    CustomerTypes.fillBuyerTypeLinearlayout(linearBuyerType, itemCatalog.getDiscItem());
                }
            }

            // Hiding the price also hides the currency symbol view, so no part of the price row is
            // left showing.
            if (hidePrice) {
                totalCents.setVisibility(View.GONE);
                price.setVisibility(View.GONE);
                cents.setVisibility(View.GONE);
            } else {
                totalCents.setVisibility(View.VISIBLE);
                price.setVisibility(View.VISIBLE);
                cents.setVisibility(View.VISIBLE);

                price.setText(priceValue);
                cents.setText(centsValue);
            }

            String imagePath = itemCatalog.getPathImageItem();

//            checking if pathImage is null or empty
            if (imagePath == null || imagePath.isEmpty()) {
                // getPathImageProduct returns an empty string, not null, when no asset row
                // matches; the null check below then passes and new File("") does not exist, so no
                // image is set.
                imagePath = getPathImageProduct(itemCatalog.getSkuItem());
            }
            if (imagePath != null) {
                File imgFile = new File(imagePath);

                // When the file is missing, whatever image the layout already shows stays in
                // place.
                if (imgFile.exists()) {
                    thumbnail.setImageDrawable(null);
                    // The file is decoded at full size, with no sampling options.
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    thumbnail.setImageBitmap(myBitmap);
                }

            }

            // Only items already tied to a cart get their label rewritten to name that cart;
            // otherwise the layout's own label text stays.
            if (itemCatalog.getCartId() != null) {
                ContentUriCarts contentUriCarts = new ContentUriCarts(this);
                CartItem cartItem = contentUriCarts.getCartItemById(itemCatalog.getCartId());
                String nameLabAdd = String.format(Locale.getDefault(), getString(R.string.stencil__detail_item_add), cartItem.getName());
                mLabAddTo.setText(nameLabAdd);
            }

            // The click listener is set in both cases, and onClick decides between adding to the
            // existing cart and creating a new one.
            mLabAddTo.setOnClickListener(this);

            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            if (hasResources) {
                // resLinearLayout is only assigned here, and the categories loader later makes it
                // visible once at least one category exists.
                resLinearLayout = findViewById(R.id.stencil__dynamic_catalog_resources_layout);
                imageFetcher = Helper.createImageFetcher(this, getSupportFragmentManager(), ResourceType.DOCUMENT_AND_VIDEO);
                catGridAdapter = new ResourceItemAdapter(this, imageFetcher);
                if (isTablet()) {
                    // On tablets the adapter draws its items for a white background.
                    catGridAdapter.isWhiteBG = true;
                }
                resourcesList.setAdapter(catGridAdapter);
                resourcesList.setOnItemClickListener(this);
            }
        }

        //call actionbar
        Handler h = new Handler();
        // Posting defers the hide to a later pass of the main looper, after onCreate has returned.
        h.post(new Runnable() {

            @Override
            public void run() {
                showActionBar(false);
            }
        });
    }

    /**
     * Metodo que recibe el sku del producto y devuelve el path
     * donde está la imagen si es que esta en el dispositivo
     *
     * @param sku: String
     * @return String
     */
    private String getPathImageProduct(String sku) {
        StencilContentUri content = new StencilContentUri(this);
        String selection = "assetid=?";

        // Only the part before the first "#" is used, so a sku "AB12#3" is looked up as asset id
        // "AB12-01".
        if (sku.contains("#")) sku = sku.substring(0, sku.indexOf("#"));
        Cursor cursor = this.getContentResolver().query(content.getAssetUri(), AssetQuery.PROJECTION,
                selection, new String[]{sku + "-01"}, null);

        String path = "";

        // If several rows match, the path from the last row wins; with none, the empty string is
        // returned.
        while (cursor.moveToNext()) {
            path = cursor.getString(1);
        }
        cursor.close();
        return path;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mobileLibraryManager.trackActivityStart(this);
        // currentCategory stays null until the first category label is clicked. Loader id 0 fills
        // the category labels and id 1 fills the resources grid, which each category click
        // restarts.
        if (hasResources && currentCategory == null) {
            getSupportLoaderManager().initLoader(0, null, categoriesLoader);
            getSupportLoaderManager().initLoader(1, null, resourcesLoader);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mobileLibraryManager.trackActivityStop(this);
        // The action bar is hidden again, deferred to a later looper pass, after the activity
        // stops.
        Handler h = new Handler();
        h.post(new Runnable() {

            @Override
            public void run() {
                showActionBar(false);
            }
        });
    }

    public void showActionBar(boolean isVisible) {
        if (getActionBar() != null) {
            try {
                // Reflection switches off the show/hide animation. If the method cannot be found
                // or invoked, the exception is only printed and the show or hide below still runs.
                getActionBar().getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class).invoke(getActionBar(), false);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (isVisible) {
                getActionBar().show();
            } else {
                getActionBar().hide();
            }
        }
    }

    /**
     * Resources Load.
     */

    private LoaderManager.LoaderCallbacks<List<Resource>> resourcesLoader = new LoaderManager.LoaderCallbacks<List<Resource>>() {

        @Override
        public Loader<List<Resource>> onCreateLoader(int id, Bundle args) {

            // The catalog and sku filter the products, while currentCategory is passed to the
            // loader separately; on the first load it is still null.
            String selection = "products.catalogId=? AND products.sku=?";

            AsyncTaskLoader<List<Resource>> cl =
                    new ResourcesLoader(ProductDetailActivity.this, currentCategory, resourceService,
                            selection, new String[]{catalogId, itemCatalog.getSkuItem()});
            // The throttle limits how often reloaded results are delivered to 100 ms.
            cl.setUpdateThrottle(100L);
            return cl;
        }

        @Override
        public void onLoadFinished(Loader<List<Resource>> loader,
                                   List<Resource> data) {
            // Each delivered list replaces the grid's contents.
            catGridAdapter.swap(data);
        }

        @Override
        public void onLoaderReset(Loader<List<Resource>> loader) {
            // Swapping in null on reset drops the adapter's reference to the loader's old data.
            catGridAdapter.swap(null);
        }
    };

    /**
     * Category titles loader.
     */

    private LoaderManager.LoaderCallbacks<List<String>> categoriesLoader = new LoaderManager.LoaderCallbacks<List<String>>() {

        @Override
        public Loader<List<String>> onCreateLoader(int id, Bundle args) {
            // Categories are loaded for the same catalog and sku as the resources.
            AsyncTaskLoader<List<String>> cl = new ResourcesCategoriesLoader(ProductDetailActivity.this,
                    resourceService, catalogId, itemCatalog.getSkuItem());
            cl.setUpdateThrottle(100L);
            return cl;
        }

        @Override
        public void onLoadFinished(Loader<List<String>> loader,
                                   final List<String> categories) {
            // The old labels are removed first so that a reload does not duplicate them.
            categoriesLayout.removeAllViews();
            for (final String category : categories) {
                CategoryTextView child = new CategoryTextView(ProductDetailActivity.this);
                child.setText(category);
                child.setPadding(10, 10, 40, 10);
                child.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The clicked label becomes the current category, the resources loader is
                        // restarted with it, and every label is redrawn so that onDraw recolours
                        // them.
                        currentCategory = category;
                        getSupportLoaderManager().restartLoader(1, null, resourcesLoader);
                        LinearLayout layout = categoriesLayout;
                        parseLayoutEntity(layout);
                    }

                });
                categoriesLayout.addView(child);
            }
            // The first label is clicked programmatically, so the grid starts with the first
            // category. With an empty list nothing is selected and the resources layout keeps its
            // layout visibility.
            if (categoriesLayout.getChildCount() > 0) {
                categoriesLayout.getChildAt(0).performClick();
                resLinearLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<String>> loader) {
        }

        /**
         * Recorre un layout en busca de las subcategorias
         * para repintarlas con el color de la categoria actual.
         *
         * @param le Recibe un LayoutEntity
         */
        public void parseLayoutEntity(Object le) {
            // Only LinearLayouts are searched, recursively; other non-label views are ignored.
            if (le instanceof LinearLayout) {
                int childcount = ((LinearLayout) le).getChildCount();
                for (int i = 0; i < childcount; i++) {
                    View v = ((LinearLayout) le).getChildAt(i);

                    if (v instanceof CategoryTextView) {
                        ((CategoryTextView) v).postInvalidate();
                    } else {
                        parseLayoutEntity(v);
                    }
                }
            }
        }
    };

    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View v, int position, long id) {
        // The opened item is logged with two events, but only when Utils.openFile reports success.
        Resource item = (Resource) parent.getItemAtPosition(position);

        if (Utils.openFile(this, item.getContent().contentPath, ttaService, item)) {
            ttaService.sendLog("ViewContent", item.getType().toString(),
                    item.getContent().assetname, "", item.getFilePath(), "");
            ttaService.sendLog("UseFeature", "Resource", item.getContent().assetname,
                    "action=thumbnails;", "", "");
        }
    }

    /**
     * The item is added to the newly created cart, and the new cart id is returned as the result.
     * The result goes to the parent activity when this one is embedded, otherwise to itself, and
     * then the screen closes.
     */
    DynamicCatalogListFragment.NewCartListContentListener newCartWithItemListener = new DynamicCatalogListFragment.NewCartListContentListener() {
        @Override
        public void newCart(String newCartId) {
            mCartUtils.addItemNewCart(newCartId, itemCatalog);
            Intent data = new Intent();
            data.putExtra("cartId", newCartId);
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, data);
            } else {
                getParent().setResult(Activity.RESULT_OK, data);
            }
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        // Without a cart, the dialog built by CartUtils creates one, and its completion comes back
        // through newCartWithItemListener. With a cart, the item is added directly and the screen
        // closes without setting a result.
        if (itemCatalog.getCartId() == null) {
            showDialogOnTop(mCartUtils.newCartWithItem(itemCatalog.getPartyId(), itemCatalog.getDiscItem()));
        } else {
            mCartUtils.addItemCart(itemCatalog);
            finish();
        }
    }

    class CategoryTextView extends TextView {
        public CategoryTextView(Context context) {
            super(context);
            setTextAppearance(context, R.style.Stencil_AssociatedResourceCategory_TextView);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The labels are first drawn after onLoadFinished has clicked the first one, and that
            // click sets currentCategory; a label matching currentCategory is shown blue and the
            // others grey.
            if (currentCategory.equals(getText().toString())) {
                setTextColor(getResources().getColor(R.color.stencil__blue));
            } else {
                setTextColor(getResources().getColor(R.color.stencil__grey));
            }
            super.onDraw(canvas);
        }
    }

    @Override
    public void lockApp() {
        super.lockApp();
        System.out.println("@@@CLoseApp-MainActivity");
        // Anonymous users are not sent to the unlock screen. Other users get the activity named in
        // metadata, falling back to UnlockActivity, flagged as an expired session.
        if (!isUserAnonymous()) {
            Intent intent = loadActivityFromMetadata(this, "com.nordenia.stencil.UnlockActivity");
            if (intent == null) {
                intent = new Intent(this, UnlockActivity.class);
            }
            intent.putExtra("SessionExpired", true);
            startActivity(intent);
        }
    }

}
