/*
 * Shows a catalog book as a paged photo view by starting a PhotoPage state on the state manager,
 * with paths built from the intent's "file" extra and a suffix chosen by orientation, and by
 * attaching tap and page-change listeners to that state. A single tap opens a product list or
 * top-bar fragment for the current page, and a double tap opens a catalog list for a page with
 * products; both check for products by querying the product content provider. Phones that show
 * non-dynamic books number pages one per item, while tablets and dynamic books number them as
 * spreads; loadPageCatalog converts back from page to index. Rotation either hands a dynamic book
 * to DynamicCatalogActivity or rebuilds the photo state with the other suffix. Fragments are
 * stacked in content_frame over the gallery, and the back key pops them before it leaves the
 * activity.
 */
package com.nordenia.stencil.lib.ui.gallery3d;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.widget.Toast;

import com.google.inject.Inject;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.partyplanning.core.checkout.CheckOutCartFragment;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.catalogs.CatalogTopBarFragment;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.DialogCatalogListFragment;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.DynamicCatalogActivity;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.ProductListSearchFragment;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.ProductsQuery;
import com.nordenia.stencil.lib.ui.gallery3d.utils.GalleryUtils;
import com.nordenia.stencil.lib.ui.gallery3d.utils.ThreadPool;
import com.nordenia.stencil.lib.ui.interfaces.IMenuActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class Gallery extends AbstractGalleryActivity implements
        DialogInterface.OnCancelListener, IMenuActivity {

    private static final String TAG = "Gallery";
    public static final String EXTRA_SLIDESHOW = "slideshow";
    public static final String EXTRA_CROP = "crop";
    public static final String KEY_TYPE_BITS = "type-bits";
    public static final String KEY_GET_CONTENT = "get-content";
    public static final String KEY_GET_ALBUM = "get-album";
    public static final String ACTION_REVIEW = "com.android.camera.action.REVIEW";
    public static final String KEY_MEDIA_TYPES = "mediaTypes";
    public static final String EXTRA_DREAM = "dream";
    /**
     * Read from the "bookdynamic" extra; selects spread page numbering, lets phones rotate freely,
     * and makes a rotation to portrait hand the book to DynamicCatalogActivity.
     */
    protected boolean bookdynamic;
    /**
     * Set from "bookproduct" on a fresh start, then overwritten at the end of onCreate with
     * "bookproduct" OR "bookdynamic"; when true, a single tap opens the product list.
     */
    protected boolean bookProducts;
    /**
     * From the "bookresources" extra; passed to the detail fragments, and when true it also makes
     * a single tap open the product list.
     */
    protected boolean hasResources;
    /**
     * The intent's "file" extra; its ".ziplf" part is replaced by ext to build the media paths,
     * and it is kept so rotation can rebuild them.
     */
    protected String fileName;

    /**
     * When set, it is shown on each resume and dismissed on each pause; onCancel clears it so that
     * it is not shown again.
     */
    private Dialog mVersionCheckDialog;
    /**
     * Created lazily by getThreadPool.
     */
    private ThreadPool mThreadPool;
    /**
     * Suffix that replaces ".ziplf" in the file name: "_zip" in landscape or an undefined
     * orientation, "_zip_single" in portrait.
     */
    private String ext;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected DrawerLayout mDrawerLayout;
    /**
     * onCreate reads its flags from these extras on both paths, so the launching intent is
     * expected to carry extras.
     */
    private Bundle mExtras;
    
    private boolean mIsSwicth;

    /**
     * Told about each start and stop of this activity.
     */
    @Inject protected MobileLibraryManager mobileLibraryManager;

    /**
     * show the detail page from dynamic catalog
     */
    private PhotoPage.TapListener tapListener = new PhotoPage.TapListener() {

        @Override
        public void onSingeTap(int mCurrentIndex) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            // Only acts when no fragment is on the back stack, so tapping while a detail fragment
            // is open does not stack another one.
            if (fragmentManager.getBackStackEntryCount() == 0) {
                // As for the double tap: on phones outside bookdynamic each item is a single page
                // numbered from 1 (item 0 is page 1); otherwise a spread, so item 3 maps to page 6.
                int page = (!isTablet() && !bookdynamic) ? mCurrentIndex + 1 : mCurrentIndex * 2;
                // Checks the catalog as a whole, any page, unlike the page-specific check used by
                // the double tap.
                boolean isProductCatalog = containsProductInCatalog(
                        getIntent().getStringExtra("catalogId"));
                // The product list is used when the catalog has any product rows or either flag is
                // set; otherwise the top-bar fragment is shown.
                if ((isProductCatalog) || hasResources || bookProducts) {
                    Bundle bundle = new Bundle();
                    bundle.putString("catalogId",
                            getIntent().getStringExtra("catalogId"));
                    bundle.putString("catalogTitle",
                            getIntent().getStringExtra("name"));
                    bundle.putString("catalogTitle",
                            getIntent().getStringExtra("title"));
                    bundle.putInt("catalogPage", page);
                    bundle.putBoolean("hasResources", hasResources);
                    // Carries the query result, not the bookProducts field, so a book flagged only
                    // by hasResources or bookProducts passes false here.
                    bundle.putBoolean("bookProducts", isProductCatalog);

                    ProductListSearchFragment detailsFragment = new ProductListSearchFragment();
                    detailsFragment.setArguments(bundle);
                    detailsFragment
                    .setCatalogPageListener(loadCatalogPageListener);

                    FragmentTransaction ft = fragmentManager
                            .beginTransaction();
                    // Added over the gallery rather than replacing it, and put on the back stack
                    // so back removes it and re-enables single taps.
                    ft.add(R.id.content_frame, detailsFragment, "order");
                    ft.addToBackStack(null);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.commit();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("catalogId",
                            getIntent().getStringExtra("catalogId"));
                    bundle.putString("catalogTitle",
                            getIntent().getStringExtra("name"));
                    bundle.putString("catalogTitle",
                            getIntent().getStringExtra("title"));
                    bundle.putInt("catalogPage", page);
                    bundle.putBoolean("hasResources", hasResources);
                    bundle.putBoolean("bookProducts", false);

                    CatalogTopBarFragment detailsFragment = new CatalogTopBarFragment();
                    detailsFragment.setArguments(bundle);

                    FragmentTransaction ft = fragmentManager
                            .beginTransaction();
                    ft.add(R.id.content_frame, detailsFragment, "order");
                    ft.addToBackStack(null);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.commit();
                }
            }
        }

        @Override
        public void onDoubleTap(int mCurrentIndex) {

            int page;
            if (!isTablet() && !bookdynamic) {
                page = mCurrentIndex + 1;
            } else {
                page = mCurrentIndex * 2;
            }
            DialogCatalogListFragment frag = new DialogCatalogListFragment();
            // Looks for products on the page and the next one; for example, index 3 in spread
            // numbering gives page 6, and pages 6 and 7 are queried.
            boolean isProductCatalog = containsProductInCatalog(
                    getIntent().getStringExtra("catalogId"),page);
            if (isProductCatalog) {
                Bundle bundle = new Bundle();
                bundle.putString("catalogId",
                        getIntent().getStringExtra("catalogId"));
                bundle.putInt("catalogPage", page);
                frag.setArguments(bundle);
                FragmentManager fm = getSupportFragmentManager();
                // Pops whatever detail fragment is open first, and does it immediately, so the
                // list takes its place instead of stacking on top of it.
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStackImmediate();
                }
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.content_frame, frag);
                transaction.addToBackStack(null);
                transaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commit();
            } else {
                // No product on either page, so the user only gets a short message and no fragment
                // is opened.
                Toast.makeText(Gallery.this, getString(R.string.stencil__catalog_no_product_page), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private LoadCatalogPageListener loadCatalogPageListener = new LoadCatalogPageListener() {

        /**
         * move the gallery to the given catalog page
         */
        @Override
        public void loadPageCatalog(int page) {
            Bundle data = new Bundle();
            int pageCurrent = 0;
            // Converts a page back to a gallery index: a portrait phone with a non-dynamic book
            // maps page 5 to index 4, while landscape or spreads map page 6 to index 3, which
            // undoes the tap numbering of index 3 to page 6.
            if (!isTablet() && !bookdynamic) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    data.putInt("index-hint", page / 2);
                    pageCurrent = page / 2;
                } else {
                    page = page - 1;
                    data.putInt("index-hint", page);
                    pageCurrent = page;
                }
            } else {
                data.putInt("index-hint", page / 2);
                pageCurrent = page / 2;
            }
            // The top state is the PhotoPage started in initializeByIntent, which receives the
            // computed index.
            getStateManager().getTopState().movePage(pageCurrent);
        }
    };

    public interface LoadCatalogPageListener {
        public void loadPageCatalog(int page);
    }

    PhotoPage.OnPageChangedListener onPageChangedListener = new PhotoPage.OnPageChangedListener() {

        @Override
        public void onPageChanged(int mCurrentIndex) {

            int page;
            // The same page numbering as the taps.
            page = (!isTablet() && !bookdynamic) ? mCurrentIndex + 1 : mCurrentIndex * 2;
            try {
                // The cast throws when content_frame holds another fragment type, such as
                // CatalogTopBarFragment; that is caught, so only the product list receives the
                // page message.
                ProductListSearchFragment fragList = (ProductListSearchFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame);
                if (fragList != null) {
                    fragList.showMessage(page);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        boolean hasProduct = false;
        // The suffix must be set before initializeByIntent, which builds the media paths from it.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                this.ext = "_zip";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                this.ext = "_zip_single";
                break;
            default:
                this.ext = "_zip";
                break;
        }
        if (getIntent().getExtras() != null) {
            this.mExtras = getIntent().getExtras();
        }
        // On recreation the state stack is restored, and the intent is not used to rebuild it;
        // the book's file and kind are read from it again, and the restored page gets the
        // listeners.
        if (savedInstanceState != null) {
            getStateManager().restoreFromState(savedInstanceState);
            // Only bookdynamic is re-read here; bookProducts and hasResources are set for both
            // paths below.
            bookdynamic = mExtras.getBoolean("bookdynamic", false);
            fileName = getIntent().getStringExtra("file");
            getStateManager().getTopState().setTapListener(tapListener);
            getStateManager().getTopState().setOnPageChangedListener(onPageChangedListener);
        } else {

            bookdynamic = mExtras.getBoolean("bookdynamic", false);
            bookProducts = mExtras.getBoolean("bookproduct", false);
            mIsSwicth = mExtras.getBoolean("switch", false);
            // Tablets are locked to sensor landscape for every book; phones rotate freely for
            // dynamic books, so a portrait turn can trigger the switch, and are kept in portrait
            // otherwise.
            if (isTablet()) {
                if (bookdynamic) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            } else {
                if (bookdynamic) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            // Initialized before the first PhotoPage state is started.
            GalleryUtils.initialize(this);
            fileName = getIntent().getStringExtra("file");
            try {
                // The exception is only logged, so the activity stays open without a photo state
                // if encoding fails.
                initializeByIntent(fileName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        hasProduct = getIntent().getBooleanExtra("bookproduct", false);
        // A dynamic book counts as having products, so this overrides the bookProducts value read
        // on the fresh-start path.
        hasProduct = getIntent().getBooleanExtra("bookdynamic", false) || hasProduct;
        bookProducts = hasProduct;
        hasResources = getIntent().getBooleanExtra("bookresources", false);
        // Exposed through getDrawerLayout for IMenuActivity callers.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mobileLibraryManager.trackActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mobileLibraryManager.trackActivityStop(this);
    }

    /**
     * replace the content with the fragment and add it to the back stack
     * 
     * @param fragment
     */
    public void addFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
        .setCustomAnimations(R.anim.slide_left_in,
                R.anim.slide_left_out, R.anim.slide_right_in,
                R.anim.slide_right_out)
                .replace(R.id.content_frame, fragment).addToBackStack(null)
                .commit();
    }

    /**
     * The tag lets the fragment be found later, for example as "CheckOut" in onBackPressed.
     */
    public void addFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
        .setCustomAnimations(R.anim.slide_left_in,
                R.anim.slide_left_out, R.anim.slide_right_in,
                R.anim.slide_right_out)
                .replace(R.id.content_frame, fragment, tag)
                .addToBackStack(null).commit();
    }

    /**
     * Adds instead of replacing, so the current fragment stays underneath and comes back when this
     * one is popped.
     */
    public void addFragmentOnTop(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
        .setCustomAnimations(R.anim.slide_left_in,
                R.anim.slide_left_out, R.anim.slide_right_in,
                R.anim.slide_right_out)
                .add(R.id.content_frame, fragment).addToBackStack(null)
                .commit();
    }

    /**
     * Pops up to and including the first entry, which empties the back stack; popBackStack is not
     * immediate, so the pop runs after this returns. An empty stack is left alone.
     */
    public void initialFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Clears the stack first, then replaces without a back-stack entry, so a back press with
     * nothing to pop falls through to the default handling.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Drops the current top state, if there is one, so a rebuild after rotation replaces the photo
     * page instead of stacking a second one, and then starts a new PhotoPage at index 0.
     */
    private void initializeByIntent(String fileName)
            throws UnsupportedEncodingException {
        StateManager stateManager = getStateManager();

        if (!stateManager.getStacks().isEmpty()) {
            stateManager.getStacks().pop();
        }

        Bundle data = new Bundle();
        data.putInt("index-hint", 0);

        // Encoding turns characters such as '/' or spaces into escapes so the name forms a single
        // path segment; for example, "book.ziplf" in portrait becomes
        // "/local/image/book_zip_single".
        String path = "/local/image/"
                + URLEncoder.encode(fileName.replace(".ziplf", this.ext));

        data.putString("media-set-path", path);

        // The item path points at page_0 inside the same set, which matches the index hint of 0.
        path = LocalImage.ITEM_PATH
                + URLEncoder.encode(fileName.replace(".ziplf", this.ext))
                + "/page_0.jpglf";

        data.putString("media-item-path", path);

        // The listeners are set after startState because getTopState returns the page that was
        // just started.
        stateManager.startState(PhotoPage.class, data);
        stateManager.getTopState().setTapListener(tapListener);
        stateManager.getTopState().setOnPageChangedListener(
                onPageChangedListener);
        showActionBar(false);
    }

    public void notifyPurchase() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden again on each resume.
        showActionBar(false);
        if (mVersionCheckDialog != null) {
            mVersionCheckDialog.show();
        }
    }

    public boolean isTablet() {
        // True for the large and xlarge screen-size buckets, which the mask isolates from the
        // other layout bits.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVersionCheckDialog != null) {
            mVersionCheckDialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog == mVersionCheckDialog) {
            mVersionCheckDialog = null;
        }
    }

    @Override
    public synchronized ThreadPool getThreadPool() {
        if (mThreadPool == null) {
            mThreadPool = new ThreadPool();
        }
        return mThreadPool;
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // The checkout fragment handles the back key itself; otherwise one fragment is popped, and
        // only when nothing was popped does the default back handling run.
        CheckOutCartFragment checkOut =
                (CheckOutCartFragment)manager.findFragmentByTag("CheckOut");
        if(checkOut != null){
            checkOut.OnBackStack();
        }else{
            boolean clearBackStack = manager.popBackStackImmediate();
            if(!clearBackStack){
                super.onBackPressed();
            }
        }
    }

    /**
     * whether the catalog has products on the given page or the next one
     * @param inntId
     * @param page
     * @return
     */
    private boolean containsProductInCatalog(final String inntId, int page) {
        boolean result = false;

        StencilContentUri mContentUri = new StencilContentUri(this);

        // Matches rows of the catalog on either of two consecutive pages.
        final String selection = "products.catalogId=? AND products.catalogPage in (?,?)";

        final Cursor cursor = getContentResolver().query(
                mContentUri.getProductPriceUri(), ProductsQuery.PROJECTION,
                selection,
                new String[] { inntId, String.valueOf(page),
                        String.valueOf(page + 1) }, null);

        // One row is enough to return true; a null cursor counts as having no products, and the
        // cursor is closed in both outcomes.
        if (cursor != null) {
            if (cursor.moveToNext()) {
                result = true;
            }
            cursor.close();
        }

        return result;
    }

    private boolean containsProductInCatalog(final String inntId) {
        boolean result = false;

        StencilContentUri mContentUri = new StencilContentUri(this);

        final String selection = "products.catalogId=?";

        final Cursor cursor = getContentResolver().query(
                mContentUri.getProductPriceUri(), ProductsQuery.PROJECTION,
                selection,
                new String[] { inntId }, null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                result = true;
            }
            cursor.close();
        }

        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the intent has the "checkOut" flag set, rotation rebuilds nothing and leaves the
        // action bar as it is.
        boolean checkOut = getIntent().getExtras().getBoolean("checkOut", false);
        if(!checkOut){
            showActionBar(false);
            // In effect, any portrait rotation of a dynamic book switches activities, portrait on
            // a phone with a non-dynamic book rebuilds with the single suffix, landscape rebuilds
            // with the spread suffix, and portrait on a tablet with a non-dynamic book changes
            // nothing.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                    && bookdynamic && !isTablet()) {
                setBookDynamic();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                    && bookdynamic) {
                setBookDynamic();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                    && bookdynamic && isTablet()) {
                setBookDynamic();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                    && !isTablet()) {
                this.ext = "_zip_single";
                try {
                    // The rebuild starts again at page_0 with index 0, so the reader goes back to
                    // the first page.
                    initializeByIntent(fileName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.ext = "_zip";
                try {
                    initializeByIntent(fileName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setBookDynamic() {
        // Passes on all of this activity's extras with "switch" set to false, and finishes this
        // activity so that back does not return to the gallery.
        Intent dyanamicIntent = new Intent(this, DynamicCatalogActivity.class);
        dyanamicIntent.putExtras(getIntent().getExtras());
        dyanamicIntent.putExtra("switch", false);
        startActivity(dyanamicIntent);
        this.finish();

    }

    public void showActionBar(boolean isVisible){
        // Does nothing when the window has no action bar.
        if(getActionBar() != null){
            if(isVisible){
                getActionBar().show();
            }else{
                getActionBar().hide();
            }
        }
    }

}
