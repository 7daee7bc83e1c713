/*
 * Robolectric tests of three dialog behaviours over the main screen: a pending poll that shows as
 * a list dialog and is cleared by an answer, the purchase notice, and a dialog requested by a
 * fragment that has already been removed. Each test opens an anonymous session on the in-process
 * server, which UiFlow starts before every test, and then builds MainActivity. It then idles the
 * main looper so that posted fragment transactions and dialog shows run. Only after that does it
 * read the result from ShadowAlertDialog or the fragment manager.
 */
package com.nordenia.stencil.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.polls.PollsService;
import com.nordenia.stencil.lib.core.polls.entity.Poll;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.fragment.BaseFragment;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.fragment.MyAlertDialogFragment;
import com.nordenia.stencil.lib.ui.poll.PollDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app-wide dialogs shown over the main screen: a pending poll and the purchase notice. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends UiFlow {

    @Test
    public void aPendingPollShowsAndItsAnswerClearsIt() throws Exception {
        anonymousSession();
        // The synced feeds are what bring the poll; the count of one below depends on the server's
        // data.
        syncFeeds();
        MainActivity main = openMain(new Intent().putExtra(MainActivity.ANONYMOUS_LOGIN_PARAM, true));
        PollsService polls = inject(PollsService.class);
        List<Poll> pending = polls.findPolls();
        assertEquals(1, pending.size());

        // As the catalogs screen does once the feeds are quiet.
        PollDialogFragment poll = freshPollDialog();
        // The poll is shown the way the catalogs screen shows it, through MainActivity's support
        // fragment manager.
        poll.show(main.getSupportFragmentManager(), "dialog");
        // Showing a DialogFragment only commits a transaction. Without idling, the latest alert
        // dialog could be missing or could be one left from an earlier step.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pending.get(0).getQuestion(), shadowOf(dialog).getTitle().toString());
        // Each option of the poll is one row of the dialog's list, so the row count must equal the
        // option count.
        assertEquals(pending.get(0).getOptions().size(), dialog.getListView().getCount());

        // Picks the second option. The idle lets the answer be handled before the service is asked
        // again. After that, findPolls is expected to return null rather than an empty list.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(polls.findPolls());
    }

    @Test
    public void thePurchaseNoticeShowsWhenThePurchaseHasExpired() throws Exception {
        anonymousSession();
        MainActivity main = openMain(new Intent().putExtra(MainActivity.ANONYMOUS_LOGIN_PARAM, true));
        // As the order and request screens do before they act.
        assertTrue(inject(AuthenticatorService.class).validatePurchaseExpiration());
        // The call is static and names no activity. The dialog is therefore found through
        // ShadowAlertDialog after idling rather than through the main screen.
        BaseFragmentActivity.notifyPurchase();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.stencil__purchase_expired),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A screen of the library whose answer comes back after the user has left it. */
    public static class LateScreen extends BaseFragment {
        /**
         * The dialog has no listener. It is requested through BaseFragment's showDialogOnTop,
         * which is the path a screen takes when its answer returns.
         */
        void answer() {
            showDialogOnTop(MyAlertDialogFragment.newInstance(0, "Late", "The answer came late.", "OK", null));
        }
    }

    @Test
    public void aDialogForAScreenThatHasBeenLeftIsDropped() throws Exception {
        anonymousSession();
        MainActivity main = openMain(new Intent().putExtra(MainActivity.ANONYMOUS_LOGIN_PARAM, true));
        FragmentManager fm = main.getSupportFragmentManager();
        LateScreen late = new LateScreen();
        fm.beginTransaction().add(late, "late").commit();
        // Each commit is executed at once. This makes the fragment truly added and then removed
        // before answer runs; otherwise both transactions could still be pending.
        fm.executePendingTransactions();
        fm.beginTransaction().remove(late).commit();
        fm.executePendingTransactions();

        // The fragment is detached at this point, so the request comes from a screen the user has
        // already left.
        late.answer();
        shadowOf(Looper.getMainLooper()).idle();
        // No fragment in the manager may be the alert. The loop also passes when the manager holds
        // no fragments at all.
        for (Fragment f : fm.getFragments()) {
            assertFalse(f instanceof MyAlertDialogFragment);
        }
    }
}
