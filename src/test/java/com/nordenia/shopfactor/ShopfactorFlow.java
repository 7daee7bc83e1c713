package com.nordenia.shopfactor;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.leaplibrary.impl.SystemWideAnonymousServicesImpl;
import com.nordenia.shopfactor.ui.WSHMainActivity;
import com.nordenia.stencil.lib.ui.authenticator.UserDataUtil;
import com.nordenia.stubs.server.PlatformServer;
import com.nordenia.testsupport.ScreenDriver;
import com.nordenia.testsupport.TestServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * A shopper as the app makes one: an anonymous subscriber signed up and logged in (default PIN),
 * the feeds synchronised; helpers to drive screens and wait for background work.
 */
public abstract class ShopfactorFlow extends ScreenDriver {

    PlatformServer server;
    String guid;
    JsonObject me;

    @Before
    public void signInAnonymous() throws Exception {
        server = TestServer.start();
        grantPermissions();
        MobileLibraryFactory.init(RuntimeEnvironment.getApplication());
        SystemWideAnonymousServicesImpl anonymous = new SystemWideAnonymousServicesImpl();
        guid = anonymous.signup("000000");
        anonymous.login(guid, "NordeNia", "000000", false);
        new UserDataUtil(RuntimeEnvironment.getApplication()).saveGuid(guid);
        me = server.subscriber("anonymous" + guid);
        syncFeeds();
    }

    /** The shell as the anonymous path starts it. */
    static WSHMainActivity openShell() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WSHMainActivity.class)
                .putExtra(com.nordenia.dsa.ui.auth.LoginActivity.ANONYMOUS_LOGIN_PARAM, true);
        WSHMainActivity shell = Robolectric.buildActivity(WSHMainActivity.class, intent).setup().get();
        idle();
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
