/*
 * Checks the sign-up form's rules on both steps. The personal step refuses an empty company and a
 * malformed e-mail by starting no next screen. The PIN step refuses a PIN shorter than six digits,
 * and then two PINs that differ, each with its own alert message.
 */
package com.nordenia.dsa.auth;

import android.content.DialogInterface;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.auth.FirstTimeActivity;
import com.nordenia.dsa.ui.auth.SignupActivity;
import com.nordenia.dsa.ui.auth.SignupPersonalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpFormRulesTest extends AuthFlow {

    @Test
    public void signUpRefusesAnEmptyFieldABadEmailAShortPinAndMismatchedPins() {
        FirstTimeActivity firstTime = next(launch(), FirstTimeActivity.class);
        click(firstTime, R.id.firsttime_signup);
        SignupPersonalActivity personal = next(firstTime, SignupPersonalActivity.class);
        type(personal, R.id.stencil__signup_personal_firstname, "Eva");
        type(personal, R.id.stencil__signup_personal_lastname, "Mora");
        type(personal, R.id.stencil__signup_personal_email, newEmail("eva"));
        type(personal, R.id.stencil__signup_personal_phone, "555-0101");
        click(personal, R.id.stencil__signup_personal_next);
        // Company is the one field left empty, so this refusal is due to it alone.
        assertNull("an empty company passed", shadowOf(personal).getNextStartedActivity());
        type(personal, R.id.stencil__signup_personal_company, "Nordenia");
        // With the company filled in, the malformed address is now the only fault.
        type(personal, R.id.stencil__signup_personal_email, "eva@");
        click(personal, R.id.stencil__signup_personal_next);
        assertNull("a bad e-mail passed", shadowOf(personal).getNextStartedActivity());
        type(personal, R.id.stencil__signup_personal_email, newEmail("eva"));
        click(personal, R.id.stencil__signup_personal_next);

        SignupActivity signup = next(personal, SignupActivity.class);
        // Four digits with the confirmation left empty still gives the format alert, not the
        // mismatch alert.
        type(signup, R.id.stencil__signup_pin, "1234");
        click(signup, R.id.stencil__signup_finish);
        assertEquals(signup.getString(R.string.stencil__authenticator_invalidformat), alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        type(signup, R.id.stencil__signup_pin, "123456");
        // Both PINs have six digits but differ, which gives the mismatch alert, and no screen
        // starts.
        type(signup, R.id.stencil__signup_confirmPin, "654321");
        click(signup, R.id.stencil__signup_finish);
        assertEquals(signup.getString(R.string.stencil__authenticator_pin_not_match), alertMessage());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }
}
