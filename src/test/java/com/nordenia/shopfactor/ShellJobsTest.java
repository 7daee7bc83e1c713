/*
 * Covers the shop's start-up path: choosing a school on the launcher, the anonymous shell's login
 * button leading back to the login screen, the school's campaign data reaching the subscriber, and
 * the school catalog drawer row. The tests build on ShopfactorFlow's helpers and the shared test
 * server. The last test swaps one server handler for a reply without affiliates, and it catches
 * uncaught exceptions from any thread so a background crash fails the test. Both replacements are
 * undone in finally.
 */
package com.nordenia.shopfactor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.auth.FirstTimeActivity;
import com.nordenia.shopfactor.ui.SchoolActivity;
import com.nordenia.shopfactor.ui.WSHMainActivity;
import com.nordenia.dsa.ui.auth.LoginActivity;
import com.nordenia.stubs.server.MessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** School pick, the shell's login / logout and the campaign registration on start. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest extends ShopfactorFlow {

    @Test
    public void pickASchoolAndContinue() {
        SchoolActivity act = shopLauncher();
        ListView list = schools(act);
        // The server offers three schools. Row 1 is read through the adapter's getView to check
        // the label the list shows.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Lake View Academy", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Pressing continue before any school is picked must start no activity.
        act.findViewById(R.id.shopfactor__schools_continue_button).performClick();
        assertNull(shadowOf(act).getNextStartedActivity());
        pickSchool(act, "Lake View Academy");
        // Picking the school stores its id in default preferences. That stored id is what later
        // start-up steps read.
        assertEquals("SCH-002", android.preference.PreferenceManager.getDefaultSharedPreferences(act).getString("SCHOOL_DATA_ID", null));
    }

    @Test
    public void anonymousShellLogsOutToTheLogin() {
        WSHMainActivity shell = openShell("Riverside Primary");
        assertTrue(shell.isAnonymous());
        Button login = (Button) shell.findViewById(R.id.stencil__menu_login_button);
        assertEquals(shell.getString(R.string.stencil__menu_login), login.getText().toString());
        login.performClick();
        idle();
        // Confirms the dialog raised by the login button before the next activity is started.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        Intent next = nextStarted(shell);
        assertEquals(com.nordenia.dsa.ui.auth.LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so false is only returned when the extra is present and set to
        // false.
        assertFalse(next.getBooleanExtra(LoginActivity.ANONYMOUS_LOGIN_PARAM, true));
        assertTrue(shell.isFinishing());
    }

    @Test
    public void theChosenSchoolIsRegisteredOnStart() {
        openShell("Lake View Academy");
        // The campaign data is stored as a JSON string on the subscriber, and it must carry the
        // chosen school's merchant user.
        assertTrue(extension(me, "CampaignData").contains("\"MerchantUser\":\"lakeview\""));
    }

    @Test
    public void theSchoolCatalogRowListsTheCatalogs() {
        WSHMainActivity shell = openShell("Riverside Primary");
        final android.support.v4.app.Fragment list = openRow(shell, com.nordenia.stencil.app.AffiliateCatalogsMenuItem.class);
        assertTrue(list instanceof com.nordenia.shopfactor.vcatalogs.VerticalCatalogsFragment);
        // Catalogs arrive in the background, so the test waits for the adapter to exist and have
        // at least one row.
        waitUntil(new Condition() {
            public boolean holds() {
                ListView rows = (ListView) list.getView().findViewById(R.id.listview);
                return rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
            }
        });
        assertTrue(((ListView) list.getView().findViewById(R.id.listview)).getAdapter().getCount() > 0);
    }

    @Test
    public void aSchoolReplyWithoutAffiliatesLeavesTheShellRunning() throws Exception {
        // The original handler is kept so that finally can put it back for the other tests.
        MessageHandler affiliate = server.handler("PPGetAffiliate");
        final boolean[] asked = {false};
        // Replies with an empty object, a school reply with no affiliates. The flag shows when the
        // app has asked.
        server.register("PPGetAffiliate", (message, s) -> {
            asked[0] = true;
            return new JsonObject();
        });
        final Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A crash inside a background task would not fail the test on its own. Recording it here
        // lets the assertion below catch it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            FirstTimeActivity firstTime = pickSchool(shopLauncher(), "Riverside Primary");
            firstTime.findViewById(R.id.firsttime_anonymous).performClick();
            WSHMainActivity shell = next(firstTime, WSHMainActivity.class);
            waitUntil(() -> asked[0]);
            // The reply reaches the campaign task; a task queued after it runs once it has ended.
            for (int i = 0; i < 50; i++) {
                idle();
                Thread.sleep(20);
            }
            final boolean[] ended = {false};
            // SERIAL_EXECUTOR runs tasks one at a time in order, so this runnable only runs after
            // the campaign task has ended.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> ended[0] = true);
            waitUntil(() -> ended[0]);
            assertNull(String.valueOf(crash[0]), crash[0]);
            // With no affiliates, the campaign must not be marked as set in the Session
            // preferences.
            assertFalse(shell.getSharedPreferences("Session", 0).getBoolean("campaignSetted", false));
        } finally {
            // Restored in this order so a failed assertion cannot leave the handlers replaced.
            Thread.setDefaultUncaughtExceptionHandler(before);
            server.register("PPGetAffiliate", affiliate);
        }
    }
}
