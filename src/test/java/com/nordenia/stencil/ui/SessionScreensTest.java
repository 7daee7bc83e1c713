/*
 * Robolectric tests of the screens around a named session: changing a PIN after it has been reset,
 * and unlocking after the session has timed out. namedUser signs up a fresh user through
 * AuthenticatorService, which leaves that user logged in. One test then drives ChangePinActivity,
 * CheckVersionActivity and MainActivity in that order. The other locks MainActivity and drives
 * UnlockActivity, using ScreenDriver's next, alert and waitUntil to wait for screens and dialogs.
 */
package com.nordenia.stencil.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.authenticator.ChangePinActivity;
import com.nordenia.stencil.lib.ui.authenticator.CheckVersionActivity;
import com.nordenia.stencil.lib.ui.authenticator.UnlockActivity;
import com.nordenia.testsupport.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens around a named session: change of a reset PIN, and the lock after a time-out. */
@RunWith(RobolectricTestRunner.class)
public class SessionScreensTest extends UiFlow {

    /**
     * The sign-up uses this PIN, and the unlock test types it to get back in.
     */
    private static final String PIN = "246802";

    /** Signs a new named user up; the sign-up leaves it logged in. */
    private static String namedUser(String name) throws Exception {
        String email = name + "." + System.nanoTime() + "@example.com";
        // The email is passed both as the fourth and the last argument, and the activation code
        // comes from the app's resources.
        inject(AuthenticatorService.class).signup(name, "Tester", PIN, email,
                RuntimeEnvironment.getApplication().getString(R.string.ACTIVATION_CODE), email);
        return email;
    }

    /**
     * Fills the PIN field and its confirmation on any screen, given the ids of the two fields.
     */
    private static void typePins(android.app.Activity screen, int pin, int confirm, String first, String second) {
        ((EditText) screen.findViewById(pin)).setText(first);
        ((EditText) screen.findViewById(confirm)).setText(second);
    }

    @Test
    public void aResetPinIsChangedThenTheVersionCheckOpensTheMainScreen() throws Exception {
        String email = namedUser("pia");
        AuthenticatorService auth = inject(AuthenticatorService.class);
        auth.recoverPassword(email);
        // The assertions read login's result as whether the PIN must be changed: true with the
        // mailed PIN here, and false with the new PIN at the end of the test.
        assertTrue("a mailed PIN must be changed", auth.login(email, TestServer.start().lastMailedPin(email)));

        ChangePinActivity change = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        typePins(change, R.id.stencil__changepin_pin, R.id.stencil__changepin_confirm, "111111", "222222");
        change.findViewById(R.id.stencil__changepin_button).performClick();
        // Mismatched entries must show the not-match alert and start no other screen.
        assertEquals(change.getString(R.string.stencil__changepin_not_match), alertMessage());
        assertNull(shadowOf(change).getNextStartedActivity());

        typePins(change, R.id.stencil__changepin_pin, R.id.stencil__changepin_confirm, "135790", "135790");
        change.findViewById(R.id.stencil__changepin_button).performClick();
        // A valid change leads to the version check, which in turn must open the main screen.
        next(next(change, CheckVersionActivity.class), MainActivity.class);
        assertFalse(auth.login(email, "135790"));
    }

    @Test
    public void aTimedOutNamedSessionIsUnlockedWithItsPin() throws Exception {
        namedUser("uma");
        MainActivity main = openMain(new Intent());
        assertFalse(main.isAnonymous());

        // The library calls its time-out listener, the main screen.
        main.lockApp();
        // lockApp must start UnlockActivity with the SessionExpired extra set to true.
        final UnlockActivity unlock = next(main, UnlockActivity.class);
        assertTrue(unlock.getIntent().getBooleanExtra("SessionExpired", false));

        ((EditText) unlock.findViewById(R.id.stencil__unlock_pin)).setText("999999");
        AlertDialog refused = alert();
        assertFalse(unlock.isFinishing());
        assertEquals("", ((EditText) unlock.findViewById(R.id.stencil__unlock_pin)).getText().toString());
        // The refusal is closed and the looper flushed before the right PIN is typed.
        refused.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) unlock.findViewById(R.id.stencil__unlock_pin)).setText(PIN);
        // The right PIN must make the unlock screen finish.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return unlock.isFinishing();
            }
        });
    }
}
