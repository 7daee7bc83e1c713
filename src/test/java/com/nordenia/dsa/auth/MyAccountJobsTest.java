package com.nordenia.dsa.auth;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.auth.LoginActivity;
import com.nordenia.dsa.ui.auth.MyAccountFragment;
import com.nordenia.stencil.lib.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccountJobsTest extends AuthFlow {

    /** The drawer's Account row (the seventh row after the header). */
    static View openAccount(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        int position = drawer.getHeaderViewsCount() + 6;
        drawer.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyAccountFragment);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void myAccountShowsAndUpdatesTheDataChangesThePinAndLogsOut() {
        String email = newEmail("dora");
        MainActivity main = SignInJobsTest.logIn(SignInJobsTest.signUp("Dora", "Vega", email, "314159"), email, "314159");
        final View account = openAccount(main);
        assertEquals("Dora", text(account, R.id.stencil__myaccount_first_name_edit));
        assertEquals("Vega", text(account, R.id.stencil__myaccount_last_name_edit));
        assertEquals(email, text(account, R.id.stencil__myaccount_email_edit));
        assertEquals("555-0100", text(account, R.id.stencil__myaccount_phone_edit));
        assertEquals("Nordenia", text(account, R.id.stencil__myaccount_company_edit));

        ((TextView) account.findViewById(R.id.stencil__myaccount_first_name_edit)).setText("");
        assertFalse(account.findViewById(R.id.stencil__myaccount_update1_button).isEnabled());
        ((TextView) account.findViewById(R.id.stencil__myaccount_first_name_edit)).setText("Dorotea");
        ((TextView) account.findViewById(R.id.stencil__myaccount_phone_edit)).setText("555-0199");
        account.findViewById(R.id.stencil__myaccount_update1_button).performClick();
        waitUntil(new Condition() {
            public boolean holds() {
                return !account.findViewById(R.id.stencil__myaccount_update1_button).isEnabled();
            }
        });
        View reopened = openAccount(main);
        assertEquals("Dorotea", text(reopened, R.id.stencil__myaccount_first_name_edit));
        assertEquals("555-0199", text(reopened, R.id.stencil__myaccount_phone_edit));

        ((TextView) reopened.findViewById(R.id.stencil__pin)).setText("271828");
        ((TextView) reopened.findViewById(R.id.stencil__confirmpin)).setText("271828");
        reopened.findViewById(R.id.stencil__myaccount_reset_button).performClick();
        assertEquals(main.getString(R.string.stencil__myaccount_resetpin_reset), alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);

        main.getActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        assertEquals(main.getString(R.string.stencil__myaccount_logout_dialog), alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        SignInJobsTest.logIn(next(main, LoginActivity.class), email, "271828");
    }
}
