/*
 * Robolectric tests of MainActivity's navigation drawer. They cover reaching it from the launcher
 * through SplashActivity, each row replacing the fragment in the content frame and checking
 * itself, and the header, the current row and frozen navigation changing nothing. They also cover
 * badge counts that come from the catalog, resource and message services after a sync, and how the
 * profiling page's WebViewClient routes links. Drawer position 0 is the header and rows start at
 * 1. The tests read the adapter's items as MenuItem and compare the content fragment's identity
 * before and after each tapRow.
 */
package com.nordenia.stencil.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.auth.SplashActivity;
import com.nordenia.stencil.app.FactoryMenuImpl;
import com.nordenia.stencil.app.ProfilingMenuItem;
import com.nordenia.stencil.app.VerticalCatalogMenuItem;
import com.nordenia.stencil.app.VerticalVideoMenuItem;
import com.nordenia.stencil.lib.core.catalogs.CatalogsService;
import com.nordenia.stencil.lib.core.messages.MessagesService;
import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.MessagesFragment;
import com.nordenia.stencil.lib.ui.menu.DrawerItemClickListener;
import com.nordenia.stencil.lib.ui.menu.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its drawer: how it is reached, what its rows open, their badges and index rules. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends UiFlow {

    @Test
    public void anonymousResumeFromTheLauncherReachesTheMainScreenWithItsDrawer() throws Exception {
        anonymousSession();
        // The launcher intent starts the splash screen as a user would. next then waits for the
        // activity the splash starts and builds it, failing unless it is a MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        MainActivity main = next(splash, MainActivity.class);

        assertTrue(main.isAnonymous());
        ListView drawer = drawer(main);
        // With one header, a count above 7 means at least seven menu rows.
        assertEquals(1, drawer.getHeaderViewsCount());
        assertTrue(drawer.getCount() > 7);
        assertNotNull(content(main));
        // Row 1, the first row after the header, is the screen that is checked when the main
        // screen opens.
        assertTrue(((MenuItem) drawer.getAdapter().getItem(1)).isChecked());
    }

    @Test
    public void everyRowOpensItsScreenAndTheIndexRulesHold() throws Exception {
        anonymousSession();
        syncFeeds();
        MainActivity main = openMain(new Intent().putExtra(MainActivity.ANONYMOUS_LOGIN_PARAM, true));
        DrawerItemClickListener listener = inject(DrawerItemClickListener.class);
        ListView drawer = drawer(main);
        Fragment shown = content(main);
        assertNotNull(shown);
        // This assertion requires the injected listener to be the one the drawer reports to, with
        // row 1 as its current item.
        assertSame(drawer.getAdapter().getItem(1), listener.getCurrentMenuItem());

        // The header and the row already open change nothing.
        tapRow(main, 0);
        tapRow(main, 1);
        // The same fragment instance must still be shown after both taps, which proves neither tap
        // replaced it.
        assertSame(shown, content(main));

        // Each tap from position 2 onward must swap in a new, non-null fragment, check its own row
        // and uncheck the row before it. For example, tapping position 3 checks row 3 and clears
        // row 2, which the previous pass had checked. shown is then moved forward so the next
        // comparison uses the latest screen.
        for (int position = 2; position < drawer.getCount(); position++) {
            tapRow(main, position);
            MenuItem item = (MenuItem) drawer.getAdapter().getItem(position);
            assertNotSame("row " + position + " opened nothing", shown, content(main));
            assertNotNull("row " + position, content(main));
            assertTrue(item.isChecked());
            assertFalse(((MenuItem) drawer.getAdapter().getItem(position - 1)).isChecked());
            shown = content(main);
        }

        // While an order is being taken, navigation is frozen.
        listener.setNavigationAllowed(false);
        // The current row is now the last one, so row 1 would normally open a new screen. With
        // navigation disallowed, the content must stay the same.
        tapRow(main, 1);
        assertSame(shown, content(main));
        // Navigation is allowed again before goHome, whose effect on the current item is checked
        // next.
        listener.setNavigationAllowed(true);

        main.goHome();
        assertSame(drawer.getAdapter().getItem(1), listener.getCurrentMenuItem());
    }

    @Test
    public void theCatalogDocumentAndVideoRowsShowTheirCountsWhenTheScreenOpensAfterTheSync() {
        syncFeeds();
        // No anonymous session is opened and the intent is plain. The sync happens before the
        // screen is built, so the rows read their counts when the main screen is created.
        MainActivity main = openMain(new Intent());
        CatalogsService catalogs = inject(CatalogsService.class);
        ResourcesService resources = inject(ResourcesService.class);
        assertTrue(catalogs.countCatalogs() > 0);
        assertEquals(catalogs.countCatalogs(), row(main, VerticalCatalogMenuItem.class).getQuantity());
        // A row with a non-zero count is expected to be marked unread.
        assertTrue(row(main, VerticalCatalogMenuItem.class).isUnreaded());
        assertEquals(resources.count(Type.DOCUMENT), row(main, FactoryMenuImpl.DocumentMenuItem.class).getQuantity());
        assertTrue(resources.count(Type.DOCUMENT) > 0);
        assertEquals(resources.count(Type.VIDEO), row(main, VerticalVideoMenuItem.class).getQuantity());
        assertTrue(resources.count(Type.VIDEO) > 0);
    }

    /**
     * Scans from position 1 to skip the header and returns the first row of the given kind. It
     * throws an AssertionError when no row of that kind exists.
     */
    private static MenuItem row(MainActivity main, Class<? extends MenuItem> kind) {
        for (int position = 1; position < drawer(main).getCount(); position++) {
            if (kind.isInstance(drawer(main).getAdapter().getItem(position))) {
                return (MenuItem) drawer(main).getAdapter().getItem(position);
            }
        }
        throw new AssertionError("no row " + kind.getSimpleName());
    }

    @Test
    public void theMessagesBadgeFollowsTheService() {
        syncFeeds();
        MainActivity main = openMain(new Intent());
        MessagesService messages = inject(MessagesService.class);
        int position = 1;
        // Starts past the header and stops at the first message row.
        while (!(drawer(main).getAdapter().getItem(position) instanceof MenuItem.MessageMenuItem)) {
            position++;
        }
        MenuItem row = (MenuItem) drawer(main).getAdapter().getItem(position);
        assertTrue(messages.count() > 0);
        assertEquals(messages.count(), row.getQuantity());
        assertTrue(row.isUnreaded());
        // Passing a null convertView builds a fresh row view, so the badge text reflects the
        // current count rather than a recycled view.
        TextView badge = (TextView) drawer(main).getAdapter().getView(position, null, drawer(main)).findViewById(R.id.menuitem_count);
        assertEquals(String.valueOf(messages.count()), badge.getText().toString());

        tapRow(main, position);
        assertTrue(content(main) instanceof MessagesFragment);
        ListView list = (ListView) main.findViewById(R.id.stencil__messages_list);
        // Opens each message in turn, letting the looper run until an alert has shown. Once any
        // alert has shown, the wait ends after a single idle.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            waitUntil(new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != null;
                }
            });
        }
        assertFalse(messages.hasUnreaded());
        // This is the row object read before the messages were opened, so its unread flag must
        // have changed in place.
        assertFalse(row.isUnreaded());
    }

    @Test
    public void theProfilingPageKeepsOnlyItsOwnSiteInside() throws Exception {
        anonymousSession();
        MainActivity main = openMain(new Intent().putExtra(MainActivity.ANONYMOUS_LOGIN_PARAM, true));
        openRow(main, ProfilingMenuItem.class);
        // The profiling button loads the web page; the idle lets the view be built before it is
        // looked up.
        content(main).getView().findViewById(R.id.layout_profiling_button).performClick();
        idle();
        WebView web = (WebView) content(main).getView().findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads the profiling details URL itself. The URL is built from
        // the resource format with "sensitive" as its argument.
        assertFalse(client.shouldOverrideUrlLoading(web, main.getString(R.string.URL_PROFILING_DETAILS, "sensitive")));
        // A link to another site opens in the browser, away from the page's bridge.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/offer"));
        // The overridden link is handed to a new activity whose data is the same URL.
        assertEquals("http://www.example.com/offer", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
