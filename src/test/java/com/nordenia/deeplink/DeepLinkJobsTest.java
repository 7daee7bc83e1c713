/*
 * Robolectric tests checking that campaign deep links and install-referrer broadcasts store a
 * campaign's deeplinking actions, and that the main shell runs a stored action. setUp starts the
 * test server and resolves the actions URI that every query and insert uses. pending() counts rows
 * with executed=0, and each test asserts on that count. When a change is expected, tests poll with
 * waitUntil. When no change is expected, they instead idle the main looper for a fixed time,
 * because there is no condition to wait for.
 */
package com.nordenia.deeplink;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.nordenia.dsa.ui.auth.SplashActivity;
import com.nordenia.stencil.lib.core.analytics.LFCampaignTrackingReceiver;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.shopfactor.ui.WSHMainActivity;
import com.nordenia.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.nordenia.testsupport.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Campaign deep links and install referrers store the campaign's actions; the main shell runs them once. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobsTest {

    private Application app;
    private Uri actions;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Resolved once per test from the application context; every query and insert in the class
        // uses this URI.
        actions = new StencilContentUri(app).getDeeplinkingActionsUri();
    }

    private int pending() {
        // The "executed=0" selection leaves out rows the shell has already run. The cursor is
        // closed after counting.
        Cursor c = app.getContentResolver().query(actions, DeeplinkingQuery.PROJECTION, "executed=0", null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void aCampaignLinkStoresItsActionsAndLandsOnTheSplashWhenNobodyIsLoggedIn() throws Exception {
        // The link carries the campaign name as the last path segment. Finishing the activity is
        // taken as the signal that it has done its work.
        final DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("salesfactor://campaign/autumn-fair"))).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return link.isFinishing();
            }
        });
        // The autumn-fair campaign stores two actions. With nobody logged in, the next activity
        // started is the splash screen.
        assertEquals(2, pending());
        assertEquals(SplashActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInstallReferrerStoresTheActionsOfAKnownCampaignOnly() throws Exception {
        LFCampaignTrackingReceiver receiver = new LFCampaignTrackingReceiver();
        // The first utm_campaign pair with a value wins.
        receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=shop&utm_campaign=&utm_campaign=spring-school"));
        // The referrer's first non-empty utm_campaign is spring-school, which stores one action
        // and records its name as attributionId in the Session preferences.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pending() == 1;
            }
        });
        assertEquals("spring-school", app.getSharedPreferences("Session", Context.MODE_PRIVATE).getString("attributionId", null));

        receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_campaign=no-such-campaign"));
        // A broadcast without a referrer carries no campaign.
        receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER"));
        // Fifty rounds of idling plus 20 ms sleeps give about one second (50 × 20 ms) for any
        // background work to land before the count is checked.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Neither the unknown campaign nor the empty broadcast changed the single pending row.
        assertEquals(1, pending());

        // A campaign without actions replaces the stored ones with none; one whose actions Gson
        // cannot read is refused.
        receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_campaign=winter-news"));
        // winter-news has no actions, so the stored row is replaced by none and the count drops
        // from 1 to 0.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pending() == 0;
            }
        });
        receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_campaign=summer-sale"));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // summer-sale is refused, so the count stays at 0.
        assertEquals(0, pending());
    }

    @Test
    public void theMainShellRunsAPendingActionOnceAndMarksItExecuted() throws Exception {
        // Inserts a pending row by hand: open HelpActivity with option "0", with delay, login and
        // executed all set to 0.
        ContentValues values = new ContentValues();
        values.put("action", "open");
        values.put("parameters", "{\"option\":\"0\"}");
        values.put("module", "com.nordenia.stencil.lib.ui.authenticator.HelpActivity");
        values.put("delay", 0);
        values.put("login", 0);
        values.put("executed", 0);
        app.getContentResolver().insert(actions, values);

        // The extra sets ANONYMOUS_LOGIN_PARAM to true when the shell starts.
        Robolectric.buildActivity(WSHMainActivity.class, new Intent().putExtra(MainActivity.ANONYMOUS_LOGIN_PARAM, true)).setup();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Other activities may be started before the help screen, so started intents are drained
        // until one whose class name ends in HelpActivity.
        while (opened != null && !opened.getComponent().getClassName().endsWith("HelpActivity")) {
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("0", opened.getStringExtra("option"));
        // After running, the row is marked executed, so nothing is left pending.
        assertEquals(0, pending());
    }

    @Test
    public void aCampaignWithoutActionsOrWithUnreadableActionsStillLandsOnTheSplash() throws Exception {
        // Neither campaign stores any actions, but each link still lands on the splash screen, so
        // the count stays at 0 after both.
        for (String campaign : new String[]{"winter-news", "summer-sale"}) {
            final DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("salesfactor://campaign/" + campaign))).setup().get();
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return link.isFinishing();
                }
            });
            assertEquals(SplashActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(0, pending());
    }
}
