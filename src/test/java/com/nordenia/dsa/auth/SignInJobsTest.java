/*
 * Walks the sign-up and login screens from the launcher; each step is an activity that next(...)
 * checks and returns from the one before it. The static helpers build on each other in the order
 * stepTwo, answerTerms, signUp, logIn, and the account tests use them too. signUp leaves a fresh
 * account on the login screen. The tests cover a full sign-up, a splash left and resumed while its
 * start waits on the FeedSync lock, refusal of the terms, a wrong PIN, and a PIN from the
 * forgot-PIN screen, checked against TestServer.
 */
package com.nordenia.dsa.auth;

import android.content.DialogInterface;
import android.content.Intent;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.auth.FirstTimeActivity;
import com.nordenia.dsa.ui.auth.ForgotPinActivity;
import com.nordenia.dsa.ui.auth.LoginActivity;
import com.nordenia.dsa.ui.auth.SignupActivity;
import com.nordenia.dsa.ui.auth.SignupPersonalActivity;
import com.nordenia.dsa.ui.auth.SignupTermsActivity;
import com.nordenia.dsa.ui.auth.SplashActivity;
import com.nordenia.stencil.lib.core.director.FeedSync;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.authenticator.ChangePinActivity;
import com.nordenia.stencil.lib.ui.authenticator.CheckVersionActivity;
import com.nordenia.stencil.lib.ui.authenticator.MessageToUserActivity;
import com.nordenia.testsupport.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends AuthFlow {

    /** Fresh install: first time, sign-up in two steps, the terms accepted, the message, then the login screen. */
    static LoginActivity signUp(String first, String last, String email, String pin) {
        // Accepting the terms is what creates the account; the message screen then leads on to
        // login.
        SignupActivity signup = stepTwo(first, last, email, pin);
        answerTerms(signup, R.id.stencil__term_conditions_progress_accept);
        MessageToUserActivity message = next(signup, MessageToUserActivity.class);
        click(message, R.id.stencil__message_to_user_ok);
        return next(message, LoginActivity.class);
    }

    /** From the launcher to step 2 of the sign-up with both PINs typed. */
    static SignupActivity stepTwo(String first, String last, String email, String pin) {
        // On a fresh install the launcher leads to the first-time screen, not to login.
        FirstTimeActivity firstTime = next(launch(), FirstTimeActivity.class);
        click(firstTime, R.id.firsttime_signup);
        SignupPersonalActivity personal = next(firstTime, SignupPersonalActivity.class);
        type(personal, R.id.stencil__signup_personal_firstname, first);
        type(personal, R.id.stencil__signup_personal_lastname, last);
        type(personal, R.id.stencil__signup_personal_email, email);
        // Phone and company are the same for every account made here, and the account test reads
        // them back.
        type(personal, R.id.stencil__signup_personal_phone, "555-0100");
        type(personal, R.id.stencil__signup_personal_company, "Nordenia");
        click(personal, R.id.stencil__signup_personal_next);
        SignupActivity signup = next(personal, SignupActivity.class);
        type(signup, R.id.stencil__signup_pin, pin);
        type(signup, R.id.stencil__signup_confirmPin, pin);
        return signup;
    }

    /** Finishes step 2, which shows the terms; taps a button there and hands its answer back as the system does. */
    static void answerTerms(SignupActivity signup, int button) {
        click(signup, R.id.stencil__signup_finish);
        // The terms screen is started for a result; its request intent is kept so the answer can
        // be delivered against it below.
        Intent request = shadowOf(signup).peekNextStartedActivityForResult().intent;
        SignupTermsActivity terms = next(signup, SignupTermsActivity.class);
        click(terms, button);
        // The result code set by the terms screen comes back with no data intent, and idle runs
        // the queued work so step 2 acts on it.
        shadowOf(signup).receiveResult(request, shadowOf(terms).getResultCode(), null);
        idle();
    }

    /** Types the user and the PIN; a full PIN logs in, and a good login passes the version check to the main screen. */
    static MainActivity logIn(LoginActivity login, String email, String pin) {
        type(login, R.id.stencil__authenticator_login_username_edit, email);
        // No login button is tapped, because typing the PIN starts the login, so the user must be
        // typed before the PIN.
        type(login, R.id.stencil__authenticator_login_pin_edit, pin);
        return next(next(login, CheckVersionActivity.class), MainActivity.class);
    }

    @Test
    public void signUpFromFreshInstallThenLogInWithTheNewPin() {
        String email = newEmail("ana");
        LoginActivity login = signUp("Ana", "Lopez", email, "246810");
        logIn(login, email, "246810");
    }

    @Test
    public void leavingTheSplashWhileItStartsAndComingBackGoesOnOnce() {
        // The controller is not yet created, so the lifecycle can be stepped by hand.
        ActivityController<SplashActivity> splash = launcher();
        // Holding the one sync lock keeps the start under way, as a slow network would.
        synchronized (FeedSync.class) {
            // The whole leave-and-return cycle runs while the start is held; once the lock is
            // free, the first-time screen must follow.
            splash.setup().pause().stop().restart().start().resume();
        }
        next(splash.get(), FirstTimeActivity.class);
    }

    @Test
    public void onlyAcceptingTheTermsMakesTheAccount() {
        String email = newEmail("eva");
        SignupActivity signup = stepTwo("Eva", "Soto", email, "864200");
        answerTerms(signup, R.id.stencil__term_conditions_progress_back);
        // Backing out of the terms leaves step 2 open and starts no other screen.
        assertFalse(signup.isFinishing());
        assertNull(shadowOf(signup).getNextStartedActivity());
        // the server keeps a named subscriber as "<e-mail>#<account code>"
        String username = email + "#" + signup.getString(R.string.ACCOUNT_CODE);
        assertNull(TestServer.start().subscriber(username));
        // The same step 2 screen can answer the terms again, and this time the account appears on
        // the server.
        answerTerms(signup, R.id.stencil__term_conditions_progress_accept);
        next(signup, MessageToUserActivity.class);
        assertNotNull(TestServer.start().subscriber(username));
    }

    @Test
    public void knownUserLogsInFromTheLauncherAndAWrongPinIsShownAsAnError() {
        String email = newEmail("bea");
        signUp("Bea", "Ruiz", email, "135791");
        // With an account already made, the launcher goes straight to login.
        LoginActivity login = next(launch(), LoginActivity.class);
        type(login, R.id.stencil__authenticator_login_username_edit, email);
        type(login, R.id.stencil__authenticator_login_pin_edit, "999999");
        // The alert's text is not compared here; the checks that follow are what matter.
        alertMessage();
        assertNull(shadowOf(login).getNextStartedActivity());
        // The refused PIN is cleared from its field, so the later login types into an empty field.
        assertEquals("", ((android.widget.EditText) login.findViewById(R.id.stencil__authenticator_login_pin_edit)).getText().toString());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        logIn(login, email, "135791");
    }

    @Test
    public void forgotPinSendsANewOne() {
        String email = newEmail("carla");
        LoginActivity login = signUp("Carla", "Diaz", email, "112233");
        click(login, R.id.stencil__authenticator_login_forgot_button);
        ForgotPinActivity forgot = next(login, ForgotPinActivity.class);
        type(forgot, R.id.popupEditTextEmail, email);
        click(forgot, R.id.buttonResetForgotPin);
        assertEquals(forgot.getString(R.string.stencil__authenticator_forgotpin_request), alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        LoginActivity again = next(forgot, LoginActivity.class);
        type(again, R.id.stencil__authenticator_login_username_edit, email);
        // The PIN mailed by the test server is typed as it is; logging in with it leads to the
        // change-PIN screen instead of the main screen.
        type(again, R.id.stencil__authenticator_login_pin_edit, TestServer.start().lastMailedPin(email));
        next(again, ChangePinActivity.class);
    }
}
