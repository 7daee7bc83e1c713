/*
 * Exercises the account flows against the test server, using helpers inherited from ShopfactorFlow
 * such as openShell, type, click, waitUntil and extension, and its fields me and guid. Naming an
 * anonymous shopper goes through UpdateAccountFragment and is checked in the AnonymousUserInfo
 * extension that the server keeps for the subscriber. The known-shopper test first creates and
 * names a second subscriber on the server, so that typing that subscriber's email makes the app
 * ask and then switch the current profile. The PIN test turns on PIN security in SettingsManager
 * before opening settings and checks the hash the server stores.
 */
package com.nordenia.shopfactor;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonObject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.commons.error.LeapException;
import com.nordenia.leaplibrary.commons.utils.SHA2;
import com.nordenia.leaplibrary.impl.ProfileServiceImpl;
import com.nordenia.leaplibrary.impl.entities.Profile;
import com.nordenia.shopfactor.settings.AnonymousToNamedActivity;
import com.nordenia.shopfactor.settings.SettingsManager;
import com.nordenia.shopfactor.settings.UpdateAccountFragment;
import com.nordenia.shopfactor.ui.WSHMainActivity;
import com.nordenia.stencil.app.SettingsMenuItem;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.authenticator.UserDataUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account: anonymous to named (and the "are you this?" case), and the PIN change. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ShopfactorFlow {

    /**
     * Fills the four fields and presses update; callers then wait on the server, because the
     * result appears there only later.
     */
    private static void fill(Fragment account, String first, String last, String email, String mobile) {
        type(account, R.id.shopfactor__update_account_firstname, first);
        type(account, R.id.shopfactor__update_account_lastname, last);
        type(account, R.id.shopfactor__update_account_email, email);
        type(account, R.id.shopfactor__update_account_mobile_phone, mobile);
        click(account, R.id.shopfactor__button_update);
    }

    private void waitForUserInfo(final String text) {
        // Polls the server's copy of the subscriber rather than the screen; the assert after the
        // wait shows the stored value as its message if the text never arrived.
        waitUntil(new Condition() {
            public boolean holds() {
                String info = extension(me, "AnonymousUserInfo");
                return info != null && info.contains(text);
            }
        });
        assertTrue(extension(me, "AnonymousUserInfo"), extension(me, "AnonymousUserInfo").contains(text));
    }

    @Test
    public void anAnonymousShopperNamesTheAccount() {
        openShell("Riverside Primary");
        AnonymousToNamedActivity act = Robolectric.buildActivity(AnonymousToNamedActivity.class).setup().get();
        Fragment account = act.getSupportFragmentManager().findFragmentById(R.id.shopfactor__anonymous_to_named_account);
        assertTrue(account instanceof UpdateAccountFragment);
        // Building the email from guid keeps it apart from the emails of other subscribers on the
        // server.
        String email = "eva." + guid + "@example.com";
        fill(account, "Eva", "Ross", email, "5550004444");
        waitForUserInfo(email);
        assertEquals("Eva", me.get("FirstName").getAsString());
    }

    @Test
    public void aKnownShopperIsAskedAreYouThisAndTheDeviceSwitchesToHim() throws Exception {
        // The other shopper's device signed up as the app does, then named him.
        final String other = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(AuthenticatorService.class)
                .anonymousSignup("000000", RuntimeEnvironment.getApplication().getString(R.string.ACTIVATION_CODE_ANONYMOUS), new JSONArray());
        String email = "ana." + other + "@example.com";
        JsonObject known = new JsonObject();
        known.addProperty("AnonymousId", other);
        known.addProperty("FirstName", "Ana");
        known.addProperty("LastName", "Lopez");
        known.addProperty("Email", email);
        known.addProperty("Mobile", "5550005555");
        // Calls the server's AnonymousNamed handler directly, so the other subscriber is named
        // without going through any screen.
        server.handler("AnonymousNamed").handle(known, server);

        WSHMainActivity shell = openShell("Riverside Primary");
        openRow(shell, SettingsMenuItem.class);
        click(top(shell), R.id.shopfactor__button_update_account);
        // The email is the known shopper's, but the names and the phone number differ, and this is
        // what makes the app ask.
        fill(top(shell), "Anna", "Lopes", email, "5550006666");
        // The alert names the stored shopper, Ana Lopez, and not the typed Anna Lopes.
        assertEquals("Ana Lopez", alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // The id is read before the switch; the wait below ends once the current profile carries a
        // different subscriber id.
        final String mine = me.get("SubscriberId").getAsString();
        waitUntil(new Condition() {
            public boolean holds() {
                try {
                    Profile now = new ProfileServiceImpl().getCurrentProfile();
                    return now != null && !mine.equals(now.subscriberId);
                } catch (LeapException e) {
                    // A failed profile read counts as not switched yet, so the wait keeps polling.
                    return false;
                }
            }
        });
        // me is pointed at the subscriber that is now current, so extension reads that
        // subscriber's info from here on.
        me = server.subscriberById(new ProfileServiceImpl().getCurrentProfile().subscriberId);
        waitForUserInfo(other);
        assertEquals(other, new UserDataUtil(RuntimeEnvironment.getApplication()).getGuid());
    }

    @Test
    public void theShopperChangesThePin() throws Exception {
        WSHMainActivity shell = openShell("Riverside Primary");
        keepUserInfo(guid, "5550007777");
        SettingsManager sm = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(SettingsManager.class);
        // PIN security is turned on with a known current PIN hash before settings are opened, and
        // the assert below expects the change-PIN layout to be visible.
        sm.setAnonymousSecurity("YES");
        sm.setAnonymousPin(SHA2.createHash("111111"));
        openRow(shell, SettingsMenuItem.class);
        click(top(shell), R.id.shopfactor__button_update_account);
        Fragment account = top(shell);
        assertEquals(View.VISIBLE, account.getView().findViewById(R.id.shopfactor_change_pin_layput).getVisibility());
        type(account, R.id.shopfactor_chenge_pin, "246802");
        type(account, R.id.shopfactor_change_pin_conf, "246802");
        click(account, R.id.shopfactor__chenge_pin_save);
        assertEquals(shell.getString(R.string.stencil__authenticator_reset_pin_successful), alertMessage());
        // The server keeps the SHA2 hash of the new PIN and not its digits.
        assertEquals(SHA2.createHash("246802"), extension(me, "AnonymousPin"));
    }
}
