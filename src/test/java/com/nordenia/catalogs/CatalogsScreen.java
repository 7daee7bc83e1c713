package com.nordenia.catalogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.menu.MenuItem;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.testsupport.ScreenDriver;
import com.nordenia.testsupport.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the catalog screens as a user does: the feeds are brought from the in-process server,
 * the main screen opens on its first drawer row, rows and pages are tapped.
 */
final class CatalogsScreen extends ScreenDriver {

    private CatalogsScreen() {
    }

    /** A user signed up (and so logged in) the first time; then the feeds, as the splash screen brings them. */
    static void signUpAndSync() {
        TestServer.start();
        AuthenticatorService auth = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(AuthenticatorService.class);
        try {
            if (MobileLibraryFactory.getInstance().getProfileService().getCurrentProfile() == null) {
                String email = "cat." + System.nanoTime() + "@example.com";
                auth.signup("Cat",
                        "Reader", "135790", email, RuntimeEnvironment.getApplication().getString(R.string.ACTIVATION_CODE), email);
            }
        } catch (LeapException e) {
            throw new AssertionError(e);
        }
        syncFeeds();
    }

    /** The main screen after a tap on the first drawer row, with the catalogs listed. */
    static MainActivity openCatalogs() {
        signUpAndSync();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        final MainActivity shown = main;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                AbsListView list = catalogList(shown);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return main;
    }

    static AbsListView catalogList(Activity main) {
        return (AbsListView) main.findViewById(R.id.listview);
    }

    static MenuItem catalogsMenuItem(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        return (MenuItem) drawer.getAdapter().getItem(1);
    }

    /** The row of the catalog with this title, laid out by the list's adapter. */
    static View row(Activity main, String title) {
        AbsListView list = catalogList(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.stencil__catalog_image_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no catalog row " + title);
    }

    /** Taps a row's thumbnail and returns the screen that it started. */
    static Intent tap(Activity main, String title) {
        row(main, title).findViewById(R.id.stencil__catalog_image).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static ViewPager pages(Activity gallery) {
        return (ViewPager) ((android.view.ViewGroup) gallery.findViewById(R.id.stencil__gallery_pages)).getChildAt(0);
    }

    static void singleTap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, 10);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, 10);
        idle(Duration.ofMillis(500));
    }

    static void doubleTap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, 10);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, 10);
        touch(view, t + 150, t + 150, MotionEvent.ACTION_DOWN, 10);
        touch(view, t + 150, t + 200, MotionEvent.ACTION_UP, 10);
        idle(Duration.ofMillis(500));
    }

    /** A right-to-left swipe over the whole width. */
    static void swipeLeft(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        int w = view.getWidth();
        touch(view, t, t, MotionEvent.ACTION_DOWN, w - 10);
        for (int i = 1; i <= 5; i++) {
            touch(view, t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 5);
        }
        touch(view, t, t + 60, MotionEvent.ACTION_UP, 10);
        idle(Duration.ofMillis(1000));
    }

    private static void touch(View view, long down, long at, int action, float x) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lets time pass as on a device, where a delayed task runs a little after its time. */
    static void letTimePass(Duration duration) {
        ShadowSystemClock.advanceBy(duration);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The view an activity set as its content. */
    static View content(Activity activity) {
        return ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
