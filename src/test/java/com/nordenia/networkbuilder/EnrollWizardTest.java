package com.nordenia.networkbuilder;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.networkbuilder.ui.enroll.InitialOrderFragment;
import com.nordenia.networkbuilder.ui.enroll.PaymentFragment;
import com.nordenia.networkbuilder.ui.enroll.PersonalInformationFragment;
import com.nordenia.networkbuilder.ui.enroll.SummaryFragment;
import com.nordenia.stencil.app.FactoryMenuImpl;
import com.nordenia.stencil.lib.ui.widget.PopupEditAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The enrollment wizard, opened from its drawer row, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class EnrollWizardTest extends NetworkBuilderFlow {

    @Test
    public void enrollsTwoMembers() {
        openRow(FactoryMenuImpl.EnrollItem.class);
        for (int enrollee = 0; enrollee < 2; enrollee++) {
            step(PersonalInformationFragment.class);
            assertEquals("M1000", text(R.id.networkbuilder__enroll_sponsor_id));
            if (enrollee == 0) {
                // the sponsor's leads, sorted by name: Anna Bell, Diego Ruiz
                click(R.id.networkbuilder__enroll_lookup_leads);
                pick(1);
                assertEquals("Diego", text(R.id.networkbuilder__enroll_first_name));
            } else {
                type(R.id.networkbuilder__enroll_first_name, "Fay");
                type(R.id.networkbuilder__enroll_last_name, "Green");
                type(R.id.networkbuilder__enroll_email, "fay.green." + System.nanoTime() + "@example.com");
                typeAddress(R.id.networkbuilder__enroll_mail_address, "3 Hill St", "New York", "NY", "10001");
            }
            type(R.id.networkbuilder__enroll_password, "secret");
            type(R.id.networkbuilder__enroll_password_confirm, "secret");
            typeAddress(R.id.networkbuilder__enroll_ship_address, "40 Oak St", "Salt Lake City", "UT", "84101");
            sign(R.id.networkbuilder__enroll_sign);
            sign(R.id.networkbuilder__enroll_sign_term);
            assertEquals(main.getString(R.string.stencil__enroll_resign), text(R.id.networkbuilder__enroll_sign));
            next();

            InitialOrderFragment initialOrder = step(InitialOrderFragment.class);
            next();
            assertEquals(main.getString(R.string.stencil__enroll_initial_order_kit_required), alertMessage());
            clickAlert(DialogInterface.BUTTON_POSITIVE);
            tapRow(R.id.networkbuilder__enroll_featured_list, 0);
            tapRow(R.id.networkbuilder__enroll_products_list, 0);
            ((PopupEditAdapter) initialOrder.getView().findViewById(R.id.stencil__enroll_shipping_method)).setOption(1);
            next();

            // 49.00 + 19.50, tax 6.1 % in UT, express 19.00
            step(SummaryFragment.class);
            waitUntil(new Condition() {
                public boolean holds() {
                    return totals().contains("91.68");
                }
            });
            assertTrue(totals(), totals().contains("Subtotal: $68.50"));
            next();

            step(PaymentFragment.class);
            type(R.id.networkbuilder__payment_card_number, "4111111111111111");
            assertEquals(new PorterDuffColorFilter(Color.rgb(230, 230, 230), PorterDuff.Mode.MULTIPLY),
                    ((ImageView) current().getView().findViewById(R.id.stencil__payment_image_visa)).getColorFilter());
            type(R.id.networkbuilder__payment_card_month, "12");
            type(R.id.networkbuilder__payment_card_year, "2030");
            type(R.id.networkbuilder__payment_card_cvv, "123");
            type(R.id.networkbuilder__payment_card_name, "Member " + enrollee);
            next();
            String success = alertMessage();
            assertTrue(success, success.matches("The new member M\\d+ is enrolled."));
            clickAlert(DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Test
    public void refusesAnEmptyRequiredFieldAndAnAddressTheServerRejects() {
        openRow(FactoryMenuImpl.EnrollItem.class);
        step(PersonalInformationFragment.class);
        type(R.id.networkbuilder__enroll_first_name, "Gil");
        type(R.id.networkbuilder__enroll_email, "gil." + System.nanoTime() + "@example.com");
        type(R.id.networkbuilder__enroll_password, "pw");
        type(R.id.networkbuilder__enroll_password_confirm, "pw");
        typeAddress(R.id.networkbuilder__enroll_mail_address, "1 Elm St", "Austin", "TX", "99999");
        typeAddress(R.id.networkbuilder__enroll_ship_address, "1 Elm St", "Austin", "TX", "73301");
        sign(R.id.networkbuilder__enroll_sign);
        sign(R.id.networkbuilder__enroll_sign_term);
        next();
        assertNotNull(((TextView) current().getView().findViewById(R.id.networkbuilder__enroll_last_name)).getError());
        assertTrue(current() instanceof PersonalInformationFragment);

        type(R.id.networkbuilder__enroll_last_name, "Hart");
        next();
        assertEquals("A01-ZIP 99999 not found", alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(current() instanceof PersonalInformationFragment);

        // an enrollee whose email a member has: the server's error is shown
        typeAddress(R.id.networkbuilder__enroll_mail_address, "1 Elm St", "Austin", "TX", "73301");
        type(R.id.networkbuilder__enroll_email, "ana.lopez@example.com");
        next();
        assertEquals("A member with the email ana.lopez@example.com exists", alertMessage());
        assertTrue(current() instanceof PersonalInformationFragment);
    }

    @Test
    public void totalsPanelOpensAndCloses() {
        openRow(FactoryMenuImpl.EnrollItem.class);
        step(PersonalInformationFragment.class);
        final View panel = current().getView().findViewById(R.id.networkbuilder__TotalsView);
        final View bar = current().getView().findViewById(R.id.networkbuilder__myorder_totals_button_layout);
        assertEquals(View.GONE, panel.getVisibility());
        click(R.id.networkbuilder__myorder_totals_button);
        waitUntil(new Condition() {
            public boolean holds() {
                return panel.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        click(R.id.networkbuilder__totals_close_button);
        waitUntil(new Condition() {
            public boolean holds() {
                return panel.getVisibility() == View.GONE;
            }
        });
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    private String totals() {
        return text(R.id.networkbuilder__totals_text);
    }
}
