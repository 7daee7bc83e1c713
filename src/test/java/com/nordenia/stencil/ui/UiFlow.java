/*
 * Base of the UI flow tests. Before each test, it starts the in-process TestServer and grants the
 * permissions that the splash screen would ask for. Its static helpers fetch services from
 * RoboGuice's injector for the Robolectric application, open an anonymous session and build
 * MainActivity. They also find the drawer list and the fragment in the content frame. Tests that
 * want the main screen to treat the user as anonymous call anonymousSession before openMain.
 */
package com.nordenia.stencil.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.authenticator.UserDataUtil;
import com.nordenia.testsupport.ScreenDriver;
import com.nordenia.testsupport.TestServer;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import static org.robolectric.Shadows.shadowOf;

/** Drives the main screen and the session screens as a user does, against the in-process server. */
public abstract class UiFlow extends ScreenDriver {

    @Before
    public void startServer() {
        TestServer.start();
        grantPermissions();
    }

    static <T> T inject(Class<T> type) {
        // The injector is looked up on the Robolectric application for every call.
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    /** Opens an anonymous session on the server, as AnonymousSignupOrLoginTask does, and keeps its guid. */
    static void anonymousSession() throws Exception {
        AuthenticatorService auth = inject(AuthenticatorService.class);
        String pin = RuntimeEnvironment.getApplication().getString(R.string.app_anonymous_def_pin);
        // The anonymous PIN and activation code come from the app's string resources, and an empty
        // JSON array is passed with them.
        String guid = auth.anonymousSignup(pin,
                RuntimeEnvironment.getApplication().getString(R.string.ACTIVATION_CODE_ANONYMOUS), new JSONArray());
        auth.anonymousLoginAndNotify(guid, pin, true);
        // Saving the guid lets later screens find the anonymous session.
        new UserDataUtil(RuntimeEnvironment.getApplication()).saveGuid(guid);
    }

    static MainActivity openMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static ListView drawer(Activity main) {
        return (ListView) main.findViewById(R.id.left_drawer);
    }

    /** Taps the drawer row at this list position (0 is the header). */
    static void tapRow(Activity main, int position) {
        ListView drawer = drawer(main);
        // getView with a null convertView builds the row's view, and the position doubles as its
        // id. The idle lets the fragment transaction the tap posts run before content is read.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment content(MainActivity main) {
        // Returns the fragment in the content frame, or null when none has been added.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
