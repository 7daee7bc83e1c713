package com.nordenia.shopfactor;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.shopfactor.ui.WSHMainActivity;
import com.nordenia.stencil.lib.ui.authenticator.UserDataUtil;
import com.nordenia.stubs.server.PlatformServer;
import com.nordenia.testsupport.ScreenDriver;
import com.nordenia.testsupport.TestServer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * A shopper as the app makes one: from the shop's launcher, a school picked and on without an
 * account to the shell (the anonymous subscriber the app signs up, the school's campaign
 * registered), the feeds synchronised; helpers to drive screens and wait for background work.
 */
public abstract class ShopfactorFlow extends ScreenDriver {

    PlatformServer server;
    String guid;
    JsonObject me;

    @Before
    public void startServer() {
        server = TestServer.start();
        grantPermissions();
    }

    /** The shell of a new shopper of that school, from the shop's launcher; guid and me are the shopper's. */
    WSHMainActivity openShell(String school) {
        WSHMainActivity shell = openShop(school);
        guid = new UserDataUtil(RuntimeEnvironment.getApplication()).getGuid();
        try {
            me = server.subscriberById(new ProfileServiceImpl().getCurrentProfile().subscriberId);
        } catch (LeapException e) {
            throw new AssertionError(e);
        }
        syncFeeds();
        return shell;
    }

    /** Taps the drawer row of this kind (row 0 is the header) and gives the screen it shows. */
    static Fragment openRow(WSHMainActivity shell, Class<?> kind) {
        ScreenDriver.openRow(shell, kind);
        return top(shell);
    }

    /** The anonymous info a named shopper keeps on the device. */
    static void keepUserInfo(String guid, String mobile) {
        setPref("AnonymousUserInfo", "{\"AnonymousId\":\"" + guid + "\",\"FirstName\":\"Eva\",\"LastName\":\"Ross\","
                + "\"Email\":\"eva." + guid + "@example.com\",\"Mobile\":\"" + mobile + "\"}");
    }

    static void setPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** The value of the subscriber's extension on the server, or null. */
    static String extension(JsonObject subscriber, String name) {
        for (JsonElement e : subscriber.getAsJsonArray("Extensions")) {
            JsonObject x = e.getAsJsonObject();
            if (name.equals(x.get("Name").getAsString())) return x.get("Value").getAsString();
        }
        return null;
    }

    static Fragment top(FragmentActivity act) {
        return act.getSupportFragmentManager().findFragmentById(com.nordenia.dsa.phone.salesfactor.R.id.content_frame);
    }

    static void type(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
    }

    static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    /** The action bar's left or right button. */
    static void actionBar(Activity act, int id) {
        act.getActionBar().getCustomView().findViewById(id).performClick();
        idle();
    }

    static Intent nextStarted(final Activity from) {
        waitUntil(new Condition() {
            public boolean holds() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }
}
