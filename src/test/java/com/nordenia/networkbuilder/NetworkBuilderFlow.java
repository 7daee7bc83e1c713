package com.nordenia.networkbuilder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.leaplibrary.impl.SystemWideNamedServicesImpl;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.authenticator.CheckVersionActivity;
import com.nordenia.stencil.lib.ui.menu.MenuItem;
import com.nordenia.stubs.server.PlatformServer;
import com.nordenia.testsupport.ScreenDriver;
import com.nordenia.testsupport.TestServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Walks the network builder screens as a member does: signed in (member M1000, purchase paid -
 * set here, in test code), products brought from the server, and the main screen that the app opens
 * after the version check (the shell).
 */
public abstract class NetworkBuilderFlow extends ScreenDriver {

    static final String ACCOUNT_CODE = "c35f0d93-1907-4ab9-a0f9-a33c5d36d02c";

    MainActivity main;

    @Before
    public void signInAndOpenMain() throws Exception {
        PlatformServer server = TestServer.start();
        grantPermissions();
        MobileLibraryFactory.init(RuntimeEnvironment.getApplication());
        String email = "member." + System.nanoTime() + "@example.com";
        SystemWideNamedServicesImpl named = new SystemWideNamedServicesImpl();
        named.signup(email, "Ana", "Lopez", "123456", null, null);
        JsonObject me = server.subscriber(email);
        JsonObject account = new JsonObject();
        account.addProperty("AccountCode", ACCOUNT_CODE);
        account.addProperty("CorporateId", "M1000");
        me.getAsJsonArray("SubscribedAccounts").add(account);
        assignPurchase(me);
        named.login(email, "NordeNia", "123456", false);
        syncFeeds();
        main = next(Robolectric.buildActivity(CheckVersionActivity.class).setup().get(), MainActivity.class);
    }

    /** Taps the drawer row of this kind (row 0 is the header). */
    void openRow(Class<? extends MenuItem> kind) {
        openRow(main, kind);
    }

    /** The step shown, once it is of this class. */
    <T extends Fragment> T step(final Class<T> kind) {
        waitUntil(new Condition() {
            public boolean holds() {
                return kind.isInstance(current());
            }
        });
        assertTrue("shown: " + current(), kind.isInstance(current()));
        return kind.cast(current());
    }

    Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The action bar's right button (Next / Done). */
    void next() {
        main.getActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        idle();
    }

    void type(int id, String text) {
        ((TextView) current().getView().findViewById(id)).setText(text);
    }

    /** Types into a field of an address form included as {@code address}. */
    void typeAddress(int address, String street, String city, String state, String zip) {
        View form = current().getView().findViewById(address);
        ((TextView) form.findViewById(R.id.networkbuilder__address1)).setText(street);
        ((TextView) form.findViewById(R.id.networkbuilder__address_city)).setText(city);
        ((TextView) form.findViewById(R.id.networkbuilder__address_state)).setText(state);
        ((TextView) form.findViewById(R.id.networkbuilder__address_zip)).setText(zip);
    }

    /** The order's customer form once the member placing the order (Ana Lopez) is looked up and filled in. */
    void waitForSignedInMember() {
        waitUntil(new Condition() {
            public boolean holds() {
                return text(R.id.networkbuilder__myorder_last_name).equals("Lopez");
            }
        });
    }

    /** Until a toast has shown. */
    static void waitForToast() {
        waitUntil(new Condition() {
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    String text(int id) {
        return ((TextView) current().getView().findViewById(id)).getText().toString();
    }

    void click(int id) {
        current().getView().findViewById(id).performClick();
        idle();
    }

    /** Taps a row of a product list (a tap adds one unit). */
    void tapRow(int list, final int row) {
        final ListView listView = (ListView) current().getView().findViewById(list);
        waitUntil(new Condition() {
            public boolean holds() {
                return listView.getAdapter().getCount() > row;
            }
        });
        listView.getAdapter().getView(row, null, listView).performClick();
        idle();
    }

    /** Opens a signature dialog, draws a stroke on its pad and accepts. */
    void sign(int button) {
        click(button);
        AlertDialog dialog = alert();
        View pad = ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 20, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks row {@code which} of the list alert shown last. */
    static void pick(int which) {
        AlertDialog dialog = alert();
        shadowOf(dialog).clickOnItem(which);
        idle();
    }
}
