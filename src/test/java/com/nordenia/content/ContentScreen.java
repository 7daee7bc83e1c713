/*
 * Test helpers that put the app into a signed-in, synced state under Robolectric and then inspect
 * the main screen. signUpAndSync starts the in-process server, grants calendar permissions,
 * installs the in-memory Calendar provider and resets its static state, signs up a fresh user,
 * adds a company extension and syncs the feeds. After that, openMain builds MainActivity, and row
 * and shown look into its drawer and content frame. Calendar keeps its events and calendar count
 * in static fields, so every test shares them until the next sign-up resets them.
 */
package com.nordenia.content;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Extension;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.menu.MenuItem;
import com.nordenia.testsupport.ScreenDriver;
import com.nordenia.testsupport.TestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the content screens as a user does: a signed-up user, the feeds from the in-process
 * server, the main screen, its drawer rows. The device calendar is a small in-memory provider.
 */
final class ContentScreen extends ScreenDriver {

    static final String EMAIL_PREFIX = "eva.";

    private ContentScreen() {
    }

    /**
     * Fetches the instance from the RoboGuice injector of the Robolectric application, so tests
     * get the same injector the app resolves from.
     */
    static <T> T service(Class<T> type) {
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    /** A new user (with a company) signed up and logged in, the feeds synced, the calendar there. */
    static String signUpAndSync() throws Exception {
        TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        // Registers Calendar under the "com.android.calendar" authority, so resolver calls to that
        // authority reach the in-memory provider.
        Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
        // The static fields outlive a single test, so they are reset here: no events and one
        // calendar.
        Calendar.events.clear();
        Calendar.calendars = 1;
        String email = EMAIL_PREFIX + System.nanoTime() + "@example.com";
        AuthenticatorService auth = service(AuthenticatorService.class);
        // The activation code is read from the app's own resources rather than written into the
        // test.
        auth.signup("Eva", "Stone", "135790", email, RuntimeEnvironment.getApplication().getString(R.string.ACTIVATION_CODE), email);
        ProfileServiceImpl profiles = (ProfileServiceImpl) MobileLibraryFactory.getInstance().getProfileService();
        Profile profile = profiles.getCurrentProfile();
        // The company extension is written onto the current profile and then handed back to
        // updateProfile before the feeds sync.
        profile.writeExtension((Extension) auth.createExtension("company", "string", "Nordenia"));
        profiles.updateProfile(profile);
        syncFeeds();
        return email;
    }

    static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static MenuItem row(MainActivity main, Class<? extends MenuItem> row) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Scanning starts at adapter position 1, so position 0 is never matched. The first row of
        // the requested class is returned; if none matches, the AssertionError names the class.
        for (int p = 1; p < drawer.getAdapter().getCount(); p++) {
            if (row.isInstance(drawer.getAdapter().getItem(p)))
                return (MenuItem) drawer.getAdapter().getItem(p);
        }
        throw new AssertionError("no drawer row " + row.getSimpleName());
    }

    /**
     * Returns whatever fragment currently sits in the content frame, or null if none has been
     * added.
     */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The device calendar: one calendar, and the events the app inserts. */
    public static class Calendar extends ContentProvider {
        /**
         * Collects every inserted ContentValues in order; only signUpAndSync empties it.
         */
        static final List<ContentValues> events = new ArrayList<ContentValues>();
        /** How many calendars the device has; below 0, the provider answers no cursor at all. */
        static int calendars = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A negative count returns no cursor at all, while 0 returns an empty cursor. The uri,
            // projection and selection are ignored.
            if (Calendar.calendars < 0)
                return null;
            MatrixCursor calendars = new MatrixCursor(new String[]{"_id", "calendar_displayName"});
            // With calendars = 2 the cursor holds (1, "Personal") and (2, "Personal").
            for (int id = 1; id <= Calendar.calendars; id++)
                calendars.addRow(new Object[]{id, "Personal"});
            return calendars;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
            // The id is the list size after the add, so the first insert returns the given uri
            // with /1 appended and the second with /2.
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is stored beyond the events list, so deletes and updates change nothing and
            // report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
