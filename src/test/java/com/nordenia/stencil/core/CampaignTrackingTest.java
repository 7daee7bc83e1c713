package com.nordenia.stencil.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.nordenia.deeplink.DeeplinkingQuery;
import com.nordenia.stencil.lib.core.analytics.LFCampaignTrackingReceiver;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.testsupport.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The install referrer: the campaign of the referrer is confirmed with the server and its deep-link
 * actions are stored.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignTrackingTest {

    @Test
    public void referrerStoresTheCampaignActions() throws Exception {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=web&utm_campaign=autumn-fair");
        new LFCampaignTrackingReceiver().onReceive(app, referrer);

        Cursor cursor = null;
        for (int i = 0; i < 100 && (cursor == null || cursor.getCount() == 0); i++) {
            if (cursor != null) {
                cursor.close();
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            cursor = app.getContentResolver().query(new StencilContentUri(app).getDeeplinkingActionsUri(), DeeplinkingQuery.PROJECTION,
                    "executed=0", null, null);
        }
        assertEquals(2, cursor.getCount());
        cursor.moveToNext();
        assertEquals("open", cursor.getString(DeeplinkingQuery.ACTION));
        cursor.close();
        assertEquals("autumn-fair", app.getSharedPreferences("Session", Context.MODE_PRIVATE).getString("attributionId", null));
        assertTrue(app.getSharedPreferences("Session", Context.MODE_PRIVATE).getBoolean("isCampaignRegistered", false));
    }
}
