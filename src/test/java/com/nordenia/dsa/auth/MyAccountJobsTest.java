/*
 * Drives the account screen, reached from the main drawer, after a real sign-up and login made
 * with the helpers of SignInJobsTest. The first test reads the stored profile back, edits and
 * saves it, sets a new PIN and logs out, then proves the new PIN by logging in with it. The second
 * taps reconcile offline and then online, holding the FeedSync class lock so the background sync
 * cannot finish until the test lets go, and checks the messages and the button before and after.
 * Both tests enter the screen through openAccount, which asserts which fragment fills the content
 * frame.
 */
package com.nordenia.dsa.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.auth.LoginActivity;
import com.nordenia.dsa.ui.auth.MyAccountFragment;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.stencil.lib.core.director.FeedSync;
import com.nordenia.stencil.lib.core.messages.MessagesService;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.menu.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccountJobsTest extends AuthFlow {

    /** The drawer's Account row (the seventh row after the header). */
    static View openAccount(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Header rows count as adapter positions, so they are added first; with one header row,
        // for example, the Account row is position 7.
        int position = drawer.getHeaderViewsCount() + 6;
        // No row view is passed, so the drawer's item listener gets only the position and the id,
        // which here are the same number.
        drawer.performItemClick(null, position, position);
        // Runs the main looper's queued work so the click's fragment change lands before the
        // content frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyAccountFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /**
     * Reads a TextView's text by id; it throws a ClassCastException if the id names another kind
     * of view.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void myAccountShowsAndUpdatesTheDataChangesThePinAndLogsOut() {
        String email = newEmail("dora");
        // The phone and company checked below are the fixed values that stepTwo types into every
        // sign-up.
        MainActivity main = SignInJobsTest.logIn(SignInJobsTest.signUp("Dora", "Vega", email, "314159"), email, "314159");
        final View account = openAccount(main);
        assertEquals("Dora", text(account, R.id.stencil__myaccount_first_name_edit));
        assertEquals("Vega", text(account, R.id.stencil__myaccount_last_name_edit));
        assertEquals(email, text(account, R.id.stencil__myaccount_email_edit));
        assertEquals("555-0100", text(account, R.id.stencil__myaccount_phone_edit));
        assertEquals("Nordenia", text(account, R.id.stencil__myaccount_company_edit));

        ((TextView) account.findViewById(R.id.stencil__myaccount_first_name_edit)).setText("");
        // An empty first name must switch the update button off, so a blank profile cannot be
        // saved.
        assertFalse(account.findViewById(R.id.stencil__myaccount_update1_button).isEnabled());
        ((TextView) account.findViewById(R.id.stencil__myaccount_first_name_edit)).setText("Dorotea");
        ((TextView) account.findViewById(R.id.stencil__myaccount_phone_edit)).setText("555-0199");
        account.findViewById(R.id.stencil__myaccount_update1_button).performClick();
        // The save does not finish within the click; the test takes the update button turning off
        // again, after the edits, as the sign that it is done.
        waitUntil(new Condition() {
            public boolean holds() {
                return !account.findViewById(R.id.stencil__myaccount_update1_button).isEnabled();
            }
        });
        // Opening the row again builds the form anew, so the new values show what was saved and
        // not just what was typed.
        View reopened = openAccount(main);
        assertEquals("Dorotea", text(reopened, R.id.stencil__myaccount_first_name_edit));
        assertEquals("555-0199", text(reopened, R.id.stencil__myaccount_phone_edit));

        ((TextView) reopened.findViewById(R.id.stencil__pin)).setText("271828");
        ((TextView) reopened.findViewById(R.id.stencil__confirmpin)).setText("271828");
        reopened.findViewById(R.id.stencil__myaccount_reset_button).performClick();
        // The confirm alert must carry the reset text before the new PIN is accepted.
        assertEquals(main.getString(R.string.stencil__myaccount_resetpin_reset), alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);

        // The logout control is the right-hand view inside the action bar's custom view.
        main.getActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        assertEquals(main.getString(R.string.stencil__myaccount_logout_dialog), alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // This login with 271828 succeeds only if the reset changed the stored PIN.
        SignInJobsTest.logIn(next(main, LoginActivity.class), email, "271828");
    }

    @Test
    public void reconcileRefusesOfflineElseReturnsAtOnceAndTheButtonStaysOffWhileTheFeedsSyncInTheBackground() {
        String email = newEmail("rita");
        MainActivity main = SignInJobsTest.logIn(SignInJobsTest.signUp("Rita", "Mora", email, "777111"), email, "777111");
        final MessagesService messages = RoboGuice.getInjector(main).getInstance(MessagesService.class);
        // The message count after login is the baseline; it must be above zero, or the restore
        // checked at the end would prove nothing.
        final int count = messages.count();
        assertTrue(count > 0);
        View account = openAccount(main);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Holding the one sync lock keeps the reconcile's sync waiting, as a sync under way would.
        synchronized (FeedSync.class) {
            // With no active network the reconcile must be refused, so conciliation mode stays
            // off.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            account.findViewById(R.id.stencil__myaccount_reconcilite_button).performClick();
            // The first alert is the confirmation; accepting it brings up the error alert read
            // next.
            clickAlert(DialogInterface.BUTTON_POSITIVE);
            assertEquals(main.getString(R.string.stencil__myaccount_reconcilite_Error), alertMessage());
            assertFalse(MobileLibraryFactory.getInstance().isConciliationMode());
            clickAlert(DialogInterface.BUTTON_POSITIVE);
            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Leaving the row and coming back builds the fragment anew with the network restored.
            account = reopenAccount(main);
            account.findViewById(R.id.stencil__myaccount_reconcilite_button).performClick();
            clickAlert(DialogInterface.BUTTON_POSITIVE);
            // Conciliation mode is on as soon as the confirm returns, while the sync itself still
            // waits on the lock.
            assertTrue(MobileLibraryFactory.getInstance().isConciliationMode());
            assertFalse(reopenAccount(main).findViewById(R.id.stencil__myaccount_reconcilite_button).isEnabled());
            // Deleting the messages feed drops the count to zero, which shows that the service
            // reads that file and that nothing has rewritten it yet.
            assertTrue(new File(main.getFilesDir(), "feeds/DSA_Messages.json").delete());
            assertEquals(0, messages.count());
        }
        // Leaving the synchronized block frees the lock; the sync then runs, and conciliation mode
        // ends when it is done.
        waitUntil(new Condition() {
            public boolean holds() {
                return !MobileLibraryFactory.getInstance().isConciliationMode();
            }
        });
        // The count is back to the baseline, so the sync wrote the feed again.
        assertEquals(count, messages.count());
        assertTrue(reopenAccount(main).findViewById(R.id.stencil__myaccount_reconcilite_button).isEnabled());
    }

    /** A tap on the row already shown changes nothing: another row first, then the account anew. */
    private static View reopenAccount(MainActivity main) {
        openRow(main, MenuItem.MessageMenuItem.class);
        return openAccount(main);
    }
}
