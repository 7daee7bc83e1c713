/*
 * Drives the party-planning variant of the enrolment and my-order wizards through the shared
 * NetworkBuilderFlow helpers, with a Robolectric shadow that makes Utils.hasPP report the variant
 * on. Each test opens a drawer row, fills each step and moves on with next(). It waits for totals
 * worked out from server replies, switches the shipping method, and checks the message that
 * confirms the enrolment or order. The sign-in, product sync and main screen come from the base
 * class's @Before method, so every test starts on MainActivity.
 */
package com.nordenia.networkbuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.networkbuilder.ui.enroll.InitialOrderFragment;
import com.nordenia.networkbuilder.ui.enroll.PaymentFragment;
import com.nordenia.networkbuilder.ui.enroll.PersonalInformationFragment;
import com.nordenia.networkbuilder.ui.enroll.SummaryFragment;
import com.nordenia.networkbuilder.ui.myorder.MyOrderInfoFragment;
import com.nordenia.networkbuilder.ui.myorder.ProductsFragment;
import com.nordenia.stencil.app.FactoryMenuImpl;
import com.nordenia.stencil.lib.ui.gallery3d.utils.Utils;
import com.nordenia.stencil.lib.ui.widget.PopupEditAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The party-planning variant of the wizards (bool partyPlanning, off in this build): ZIP lookup,
 * address verification, the server's totals and shipping methods, submit without card tokenisation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PartyPlanningVariantTest.PartyPlanningOn.class,
        instrumentedPackages = "com.nordenia.stencil.lib.ui.gallery3d.utils")
public class PartyPlanningVariantTest extends NetworkBuilderFlow {

    /** Turns the party-planning variant on. */
    @Implements(Utils.class)
    public static class PartyPlanningOn {
        @Implementation
        public static boolean hasPP(Context context) {
            return true;
        }
    }

    @Test
    public void looksUpZipsAndEnrollsWithAServerShippingMethod() {
        openRow(FactoryMenuImpl.EnrollItem.class);
        step(PersonalInformationFragment.class);
        // The mailing address form is an included layout, so its street, city and ZIP fields are
        // looked up inside it, not in the whole step.
        View mail = current().getView().findViewById(R.id.networkbuilder__enroll_mail_address);
        // fewer than five digits: nothing is asked
        ((TextView) mail.findViewById(R.id.networkbuilder__address_zip)).setText("841");
        click(R.id.stencil__enroll_mailing_lookup_zip);
        // A wait cannot show that a dialog never opens. So the loop runs ten idle-and-sleep
        // rounds, about 300 ms in all, to give a lookup time to fail before the check that no
        // alert appeared.
        for (int i = 0; i < 10; i++) {
            idle();
            SystemClock.sleep(30);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((TextView) mail.findViewById(R.id.networkbuilder__address_zip)).setText("84101");
        click(R.id.stencil__enroll_mailing_lookup_zip);
        // A five-digit ZIP brings up a list alert of cities. Row 1 fills the city with "South Salt
        // Lake", and the lookup button's label turns to the clear text.
        pick(1);
        assertEquals("South Salt Lake", ((TextView) mail.findViewById(R.id.networkbuilder__address_city)).getText().toString());
        assertEquals(main.getString(R.string.stencil__enroll_lookup_zip_clear), text(R.id.stencil__enroll_mailing_lookup_zip));

        type(R.id.networkbuilder__enroll_first_name, "Ivy");
        type(R.id.networkbuilder__enroll_last_name, "Jones");
        type(R.id.networkbuilder__enroll_email, "ivy." + System.nanoTime() + "@example.com");
        type(R.id.networkbuilder__enroll_password, "pw");
        type(R.id.networkbuilder__enroll_password_confirm, "pw");
        ((TextView) mail.findViewById(R.id.networkbuilder__address1)).setText("8 Pine St");
        typeAddress(R.id.networkbuilder__enroll_ship_address, "8 Pine St", "New York", "NY", "10001");
        sign(R.id.networkbuilder__enroll_sign);
        sign(R.id.networkbuilder__enroll_sign_term);
        next();

        step(InitialOrderFragment.class);
        // The initial order step hides the shipping-method picker; it first appears on the
        // summary.
        assertEquals(View.GONE, current().getView().findViewById(R.id.stencil__enroll_shipping_method).getVisibility());
        tapRow(R.id.networkbuilder__enroll_featured_list, 1);
        next();

        // 99.00, tax 8.875 % in NY; standard 7.50, then express 19.00
        step(SummaryFragment.class);
        // Totals come from the server asynchronously, so the test waits for the text. The assert
        // after it carries the shown text as its message. Worked: 99.00 + 8.79 tax (8.875 % of
        // 99.00, rounded) + 7.50 = 115.29.
        waitUntil(new Condition() {
            public boolean holds() {
                return text(R.id.networkbuilder__totals_text).contains("Total: $115.29");
            }
        });
        assertTrue(text(R.id.networkbuilder__totals_text), text(R.id.networkbuilder__totals_text).contains("Total: $115.29"));
        ((PopupEditAdapter) current().getView().findViewById(R.id.stencil__enroll_shipping_method)).onItemClick(null, null, 1, 1);
        // Row 1 of the shipping-method popup is express. 99.00 + 8.79 + 19.00 = 126.79, so only
        // the shipping part of the total changes.
        waitUntil(new Condition() {
            public boolean holds() {
                return text(R.id.networkbuilder__totals_text).contains("Total: $126.79");
            }
        });
        assertTrue(text(R.id.networkbuilder__totals_text), text(R.id.networkbuilder__totals_text).contains("Total: $126.79"));
        next();

        step(PaymentFragment.class);
        type(R.id.networkbuilder__payment_card_number, "4111111111111111");
        type(R.id.networkbuilder__payment_card_month, "12");
        type(R.id.networkbuilder__payment_card_year, "2030");
        type(R.id.networkbuilder__payment_card_cvv, "123");
        next();
        // The enrolment ends in an alert naming the new member as "M" followed by digits. Its
        // positive button is pressed to close it.
        String success = alertMessage();
        assertTrue(success, success.matches("The new member M\\d+ is enrolled."));
        clickAlert(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void ordersWithTheServersTotalsAndAnotherShippingMethod() {
        openRow(FactoryMenuImpl.MyOrderItem.class);
        step(MyOrderInfoFragment.class);
        // The customer step fills in the signed-in member, so the test waits for that before it
        // moves on.
        waitForSignedInMember();
        next();
        step(ProductsFragment.class);
        // Each tap adds one unit, so two taps on row 0 give quantity 2.
        tapRow(R.id.networkbuilder__myorder_products_list, 0);
        tapRow(R.id.networkbuilder__myorder_products_list, 0);
        next();

        // 2 x 2.50 (NB-300), tax 6.1 % in UT; standard 7.50, then express 19.00
        step(com.nordenia.networkbuilder.ui.myorder.SummaryFragment.class);
        // 2 × 2.50 = 5.00. Tax at 6.1 % is 0.305, shown as 0.31. With 7.50 standard shipping that
        // gives 12.81.
        waitUntil(new Condition() {
            public boolean holds() {
                return text(R.id.networkbuilder__totals_text).contains("Total: $12.81");
            }
        });
        assertTrue(text(R.id.networkbuilder__totals_text), text(R.id.networkbuilder__totals_text).contains("Total: $12.81"));
        ((PopupEditAdapter) current().getView().findViewById(R.id.stencil__enroll_shipping_method)).onItemClick(null, null, 1, 1);
        // Express shipping gives 5.00 + 0.31 + 19.00 = 24.31.
        waitUntil(new Condition() {
            public boolean holds() {
                return text(R.id.networkbuilder__totals_text).contains("Total: $24.31");
            }
        });
        assertTrue(text(R.id.networkbuilder__totals_text), text(R.id.networkbuilder__totals_text).contains("Total: $24.31"));
        next();
        // The my-order wizard reports a placed order as a toast, "O" followed by digits, not as an
        // alert.
        waitForToast();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("The order O\\d+ is placed."));
    }
}
