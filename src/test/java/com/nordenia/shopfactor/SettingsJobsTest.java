/*
 * Drives the settings screen of an anonymous shopper who has a stored mobile number. It turns PIN
 * security on through the confirmation-code screen, turns it off by entering the PIN, and covers
 * the forgot-PIN path. Each step waits for background work by polling conditions, and it confirms
 * the outcome by reading the subscriber's extensions held by the test server. The helpers read
 * views of whatever fragment is on top, so every test must bring the settings fragment to the top
 * before it touches the switch.
 */
package com.nordenia.shopfactor;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.Switch;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.commons.utils.SHA2;
import com.nordenia.shopfactor.settings.ConfirmationCodeFragment;
import com.nordenia.shopfactor.settings.PinDialogFragment;
import com.nordenia.shopfactor.settings.SettingsFragment;
import com.nordenia.shopfactor.ui.WSHMainActivity;
import com.nordenia.stencil.app.SettingsMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings: PIN security on with the confirmation code, off with the PIN, and forgot PIN. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends ShopfactorFlow {

    /**
     * Set by each test from openShell. The helpers read it, so they are only usable after that
     * call.
     */
    private WSHMainActivity shell;

    private Switch security() {
        // Looks the switch up in the top fragment, so it only works while the settings fragment is
        // the one shown.
        return (Switch) top(shell).getView().findViewById(R.id.shopfactor__switch_active_security);
    }

    private PinDialogFragment pinDialog() {
        // The dialog is added asynchronously after the switch changes, so this polls for its tag
        // before returning it.
        waitUntil(new Condition() {
            public boolean holds() {
                return shell.getSupportFragmentManager().findFragmentByTag("fragment_pin") != null;
            }
        });
        return (PinDialogFragment) shell.getSupportFragmentManager().findFragmentByTag("fragment_pin");
    }

    private void typePin(PinDialogFragment dialog, String pin) {
        ((TextView) dialog.getView().findViewById(R.id.stencil__authenticator_login_pin_edit)).setText(pin);
        // No button is pressed. The tests rely on the text change alone to submit the PIN, and
        // afterwards they only wait for the server's extension to change.
        idle();
    }

    private void waitForExtension(final String name, final String value) {
        // Polls until the extension holds the value. The assertion that follows makes a timeout
        // show the value actually found.
        waitUntil(new Condition() {
            public boolean holds() {
                return value.equals(extension(me, name));
            }
        });
        assertEquals(value, extension(me, name));
    }

    @Test
    public void securityOnWithTheCodeThenOffWithThePin() throws Exception {
        shell = openShell("Riverside Primary");
        // A non-empty mobile is what lets the confirmation-code path start; the empty-mobile test
        // shows the opposite.
        keepUserInfo(guid, "5550001111");
        assertTrue(openRow(shell, SettingsMenuItem.class) instanceof SettingsFragment);
        security().setChecked(true);
        waitUntil(new Condition() {
            public boolean holds() {
                return top(shell) instanceof ConfirmationCodeFragment;
            }
        });
        // Dismisses the alert that comes with the confirmation-code screen before its fields are
        // filled.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        Fragment code = top(shell);
        // The code the screen expects is taken from its own arguments, so the test needs no
        // channel outside the app.
        type(code, R.id.shopfactor__conf_code, code.getArguments().getString("ConfirmationCode"));
        type(code, R.id.shopfactor_pin, "135790");
        type(code, R.id.shopfactor_conf_pin, "135790");
        click(code, R.id.shopfactor__button_save);
        // The server must hold the PIN's hash, never the typed digits.
        waitForExtension("AnonymousPin", SHA2.createHash("135790"));
        waitForExtension("AnonymousSecurity", "YES");

        // security() reads the top fragment, so the test waits for settings to come back before
        // unchecking the switch.
        waitUntil(new Condition() {
            public boolean holds() {
                return top(shell) instanceof SettingsFragment;
            }
        });
        security().setChecked(false);
        typePin(pinDialog(), "135790");
        waitForExtension("AnonymousSecurity", "NO");
    }

    @Test
    public void anEmptyMobileKeepsSecurityOffWithoutAskingThePin() {
        shell = openShell("Riverside Primary");
        keepUserInfo(guid, "");
        openRow(shell, SettingsMenuItem.class);
        security().setChecked(true);
        // Lets the alert be shown. The switch is then expected to have flipped back off, and no
        // PIN dialog should have been added.
        alert();
        assertEquals(false, security().isChecked());
        assertEquals(null, shell.getSupportFragmentManager().findFragmentByTag("fragment_pin"));
    }

    @Test
    public void forgotPinSendsANewPinThatTurnsSecurityOff() throws Exception {
        shell = openShell("Riverside Primary");
        keepUserInfo(guid, "5550002222");
        // Uses the SettingsManager from the application's injector to seed local state before the
        // screen opens.
        final com.nordenia.shopfactor.settings.SettingsManager sm = roboguice.RoboGuice.getInjector(org.robolectric.RuntimeEnvironment.getApplication())
                .getInstance(com.nordenia.shopfactor.settings.SettingsManager.class);
        // Security on with the hash of a known PIN, so the switch opens checked and unchecking it
        // asks for a PIN.
        sm.setAnonymousSecurity("YES");
        sm.setAnonymousPin(SHA2.createHash("111111"));
        openRow(shell, SettingsMenuItem.class);
        assertTrue(security().isChecked());
        security().setChecked(false);
        PinDialogFragment dialog = pinDialog();
        dialog.getView().findViewById(R.id.stencil__authenticator_login_forgot_button).performClick();
        waitUntil(new Condition() {
            public boolean holds() {
                // The test server records the last PIN mailed per username. A non-null value means
                // the reset request has been handled.
                return server.lastMailedPin(me.get("Username").getAsString()) != null;
            }
        });
        final String pin = server.lastMailedPin(me.get("Username").getAsString());
        assertEquals(SHA2.createHash(pin), extension(me, "AnonymousPin"));
        // The app reloads the profile after the reset: the new PIN's hash is then the one it checks.
        waitUntil(new Condition() {
            public boolean holds() {
                try {
                    // Returns false while the hash read fails or does not match yet, so the loop
                    // keeps polling.
                    return SHA2.createHash(pin).equals(sm.getAnonymousPin());
                } catch (Exception e) {
                    return false;
                }
            }
        });
        // The dialog opened before the reset is reused. Its check must now accept the new PIN.
        typePin(dialog, pin);
        waitForExtension("AnonymousSecurity", "NO");
    }
}
