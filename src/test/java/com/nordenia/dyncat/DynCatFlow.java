/*
 * Static helpers shared by the dynamic catalog tests, built on ScreenDriver. signIn has to run
 * first in each test: it starts the in-process server and keeps it and the new buyer's address in
 * static fields, which tests read later to call server handlers directly. The other helpers open
 * rows and catalogs, tap, drag and fill dialogs on the activities that signIn and its callers
 * return. rows and value then read carts and cart items back through the app's content provider,
 * so a test can check what the screens stored.
 */
package com.nordenia.dyncat;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.dynamiccatalogs.CreateCartDialogFragment;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.leaplibrary.impl.SystemWideNamedServicesImpl;
import com.nordenia.stencil.app.VerticalCatalogMenuItem;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stubs.server.PlatformServer;
import com.nordenia.testsupport.ScreenDriver;
import com.nordenia.testsupport.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signs a buyer in (paid or not: the purchase clearance is set here, in test code), brings the
 * feeds from the in-process server and drives the dynamic catalog screens as a user does.
 */
final class DynCatFlow extends ScreenDriver {

    /**
     * The catalog account's code; ExhibitorsJobsTest joins it to a handler name to reach that
     * server handler directly.
     */
    static final String ACCOUNT_CODE = "c35f0d93-1907-4ab9-a0f9-a33c5d36d02c";

    /**
     * Set by every signIn call and replaced by the next one; null until the first call.
     */
    static PlatformServer server;
    static String email;

    private DynCatFlow() {
    }

    /** A new buyer signed in, the feeds synced; the main screen shown. */
    static MainActivity signIn(boolean paid) throws Exception {
        server = TestServer.start();
        grantPermissions();
        MobileLibraryFactory.init(RuntimeEnvironment.getApplication());
        // nanoTime makes each address new, so every call signs up a fresh subscriber instead of
        // meeting one left by an earlier test.
        email = "buyer." + System.nanoTime() + "@example.com";
        SystemWideNamedServicesImpl named = new SystemWideNamedServicesImpl();
        named.signup(email, "Eva", "Ruiz", "123456", null, null);
        // Only a paid buyer gets the purchase clearance, and it is granted before login. An unpaid
        // buyer is left without it, which is the case where a meeting request leads to the
        // purchase dialog.
        if (paid) {
            assignPurchase(server.subscriber(email));
        }
        named.login(email, "NordeNia", "123456", false);
        // The main activity is set up only after the sync call returns, so the catalogs it lists
        // come from the feeds synced here.
        syncFeeds();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the catalogs row and taps the catalog with this title; the screen it starts. */
    static Intent openCatalog(MainActivity main, String title) {
        openRow(main, VerticalCatalogMenuItem.class);
        final AbsListView catalogs = (AbsListView) main.findViewById(R.id.listview);
        // The list fills after the row opens; the adapter is checked for null and for at least one
        // row before the loop reads it.
        waitUntil(new Condition() {
            public boolean holds() {
                return catalogs.getAdapter() != null && catalogs.getAdapter().getCount() > 0;
            }
        });
        // Each row view is built fresh from the adapter, and its image is clicked only on an exact
        // title match. Every row is checked, so a title that appears twice is clicked twice.
        for (int i = 0; i < catalogs.getAdapter().getCount(); i++) {
            View row = catalogs.getAdapter().getView(i, null, catalogs);
            if (title.equals(((TextView) row.findViewById(R.id.stencil__catalog_image_title)).getText().toString())) {
                row.findViewById(R.id.stencil__catalog_image).performClick();
            }
        }
        // Null when no click started an activity, for instance when no row has this title.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Two quick taps in the middle of the view. */
    static void doubleTap(View view) {
        // Two down/up pairs 150 ms apart, each up 50 ms after its down, at x 10 and the view's
        // vertical middle. For a view 800 high the touches land at y 400, at times t, t+50, t+150
        // and t+200.
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 150}) {
            MotionEvent down = MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, view.getHeight() / 2f, 0);
            MotionEvent up = MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(down);
            view.dispatchTouchEvent(up);
        }
        // Moves the main looper 500 ms ahead so that messages posted with delays up to that long
        // run before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Returns the first fragment of the given type that the support manager holds, or null when it
     * holds none.
     */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> kind) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return kind.cast(f);
        }
        return null;
    }

    /** In the create-cart dialog: types the name, picks the buyer type and saves. */
    static void fillCart(CreateCartDialogFragment dialog, String name, String buyerType) {
        ((EditText) dialog.getView().findViewById(R.id.stencil__shoppingcart_name)).setText(name);
        // A buyer type is matched by equals against the adapter's items, so it has to equal an
        // item exactly; with no match nothing is clicked.
        ListView types = (ListView) dialog.getView().findViewById(R.id.stencil__dynamic_catalog_buyer_type);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (buyerType.equals(types.getAdapter().getItem(i))) types.getAdapter().getView(i, null, types).performClick();
        }
        // Save is clicked even when no buyer type matched; idle then lets the save's posted work
        // finish before the caller queries the provider.
        dialog.getView().findViewById(R.id.stencil__shoppingcart_save_button).performClick();
        idle();
    }

    /**
     * The fragment currently placed in the content frame, or null when none is.
     */
    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The rows of carts or cart_items that match. */
    static int rows(String table, String selection, String... args) {
        StencilContentUri uri = new StencilContentUri(RuntimeEnvironment.getApplication());
        // Any table name other than "carts" reads cart items. The selection and its arguments go
        // to the provider unchanged.
        android.net.Uri which = table.equals("carts") ? uri.getCartsUri() : uri.getCartItemsUri();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(which, null, selection, args, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /** One column of the first matching row. */
    static String value(String table, String column, String selection, String... args) {
        StencilContentUri uri = new StencilContentUri(RuntimeEnvironment.getApplication());
        android.net.Uri which = table.equals("carts") ? uri.getCartsUri() : uri.getCartItemsUri();
        // The column is qualified by the table: value("carts", "total", ...) projects
        // "carts.total". The result is null when no row matches, and when several match, only the
        // first is read.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(which, new String[]{table + "." + column}, selection, args, null);
        String value = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** Delivers one drag event, whose local state is the dragged view, to a drop target. */
    static void drag(View target, int action, View dragged) throws Exception {
        // obtain is looked up by reflection with its full parameter list. The permissions type is
        // named by a string because it belongs to the platform's internal packages.
        Method obtain = DragEvent.class.getMethod("obtain", int.class, float.class, float.class, float.class, float.class,
                int.class, Object.class, ClipDescription.class, ClipData.class, android.view.SurfaceControl.class,
                Class.forName("com.android.internal.view.IDragAndDropPermissions"), boolean.class);
        // All coordinates are zero and the clip data and description are null. The dragged view
        // goes in as the event's local state, which is where a drop target finds it.
        DragEvent event = (DragEvent) obtain.invoke(null, action, 0f, 0f, 0f, 0f, 0, dragged, null, null, null, null, false);
        target.dispatchDragEvent(event);
        if (action == DragEvent.ACTION_DRAG_ENDED) {
            // As the window does when a drag ends: the next drop enters its target afresh.
            target.getViewRootImpl().setDragFocus(null, event);
        }
    }
}
