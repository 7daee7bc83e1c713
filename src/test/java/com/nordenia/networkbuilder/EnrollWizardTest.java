/*
 * Walks the enrollment wizard from its drawer row through personal information, initial order,
 * summary and payment. It also checks single widgets the wizard uses: the summary's product rows,
 * the card expiry picker and the totals panel. The helpers inherited from NetworkBuilderFlow type
 * into fields, press next and read alerts. They poll with waitUntil wherever a value appears only
 * after later work runs. Tests that start at a later step build that step with show(), which gives
 * the fragment the Promoter member type.
 */
package com.nordenia.networkbuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.networkbuilder.core.common.entity.Product;
import com.nordenia.networkbuilder.core.enroll.EnrollmentNavegationManager;
import com.nordenia.networkbuilder.ui.enroll.InitialOrderFragment;
import com.nordenia.networkbuilder.ui.enroll.PaymentFragment;
import com.nordenia.networkbuilder.ui.enroll.PersonalInformationFragment;
import com.nordenia.networkbuilder.ui.enroll.SummaryFragment;
import com.nordenia.networkbuilder.ui.enroll.adapters.SummaryProductsAdapter;
import com.nordenia.networkbuilder.ui.widget.PopupEditExpDate;
import com.nordenia.networkbuilder.ui.widget.TotalsView;
import com.nordenia.networkbuilder.util.TotalsHelper;
import com.nordenia.stencil.app.FactoryMenuImpl;
import com.nordenia.stencil.lib.ui.widget.PopupEditAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The enrollment wizard, opened from its drawer row, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class EnrollWizardTest extends NetworkBuilderFlow {

    @Test
    public void enrollsTwoMembers() {
        openRow(FactoryMenuImpl.EnrollItem.class);
        // Two enrollments run in one test. After the first success alert is dismissed, the wizard
        // must be back on personal information with the same sponsor, M1000.
        for (int enrollee = 0; enrollee < 2; enrollee++) {
            step(PersonalInformationFragment.class);
            assertEquals("M1000", text(R.id.networkbuilder__enroll_sponsor_id));
            if (enrollee == 0) {
                // the sponsor's leads, sorted by name: Anna Bell, Diego Ruiz
                click(R.id.networkbuilder__enroll_lookup_leads);
                // Index 1 of the name-sorted leads is the second lead, and that lead's first name
                // fills the form.
                pick(1);
                assertEquals("Diego", text(R.id.networkbuilder__enroll_first_name));
            } else {
                type(R.id.networkbuilder__enroll_first_name, "Fay");
                type(R.id.networkbuilder__enroll_last_name, "Green");
                // nanoTime makes the address new on every run, so it never matches an existing
                // member's email, which the server refuses.
                type(R.id.networkbuilder__enroll_email, "fay.green." + System.nanoTime() + "@example.com");
                typeAddress(R.id.networkbuilder__enroll_mail_address, "3 Hill St", "New York", "NY", "10001");
            }
            type(R.id.networkbuilder__enroll_password, "secret");
            type(R.id.networkbuilder__enroll_password_confirm, "secret");
            typeAddress(R.id.networkbuilder__enroll_ship_address, "40 Oak St", "Salt Lake City", "UT", "84101");
            sign(R.id.networkbuilder__enroll_sign);
            sign(R.id.networkbuilder__enroll_sign_term);
            // Once the form is signed, the signature button's text switches to the re-sign label.
            assertEquals(main.getString(R.string.stencil__enroll_resign), text(R.id.networkbuilder__enroll_sign));
            next();

            InitialOrderFragment initialOrder = step(InitialOrderFragment.class);
            // Pressing next before a kit is picked raises the kit-required alert, and the test
            // goes on picking products on the same step.
            next();
            assertEquals(main.getString(R.string.stencil__enroll_initial_order_kit_required), alertMessage());
            clickAlert(DialogInterface.BUTTON_POSITIVE);
            tapRow(R.id.networkbuilder__enroll_featured_list, 0);
            tapRow(R.id.networkbuilder__enroll_products_list, 0);
            ((PopupEditAdapter) initialOrder.getView().findViewById(R.id.stencil__enroll_shipping_method)).setOption(1);
            next();

            // 49.00 + 19.50, tax 6.1 % in UT, express 19.00
            step(SummaryFragment.class);
            // The subtotal is 49.00 + 19.50 = 68.50. Tax at 6.1 % of 68.50 is 4.1785, rounded to
            // 4.18. The total is 68.50 + 4.18 + 19.00 = 91.68. The total is polled for because it
            // appears only after the calculation comes back.
            waitUntil(new Condition() {
                public boolean holds() {
                    return totals().contains("91.68");
                }
            });
            assertTrue(totals(), totals().contains("Subtotal: $68.50"));
            next();

            step(PaymentFragment.class);
            type(R.id.networkbuilder__payment_card_number, "4111111111111111");
            // With a Visa number typed, the Visa image carries a light grey MULTIPLY filter, and
            // the two filters are compared by value.
            assertEquals(new PorterDuffColorFilter(Color.rgb(230, 230, 230), PorterDuff.Mode.MULTIPLY),
                    ((ImageView) current().getView().findViewById(R.id.stencil__payment_image_visa)).getColorFilter());
            type(R.id.networkbuilder__payment_card_month, "12");
            type(R.id.networkbuilder__payment_card_year, "2030");
            type(R.id.networkbuilder__payment_card_cvv, "123");
            type(R.id.networkbuilder__payment_card_name, "Member " + enrollee);
            next();
            String success = alertMessage();
            // The new member's id is M followed by digits. Pressing OK on this alert leads to the
            // next enrollee's personal information step.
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
        // Only the last name is left empty, so next marks that field with an error and does not
        // leave the step.
        next();
        assertNotNull(((TextView) current().getView().findViewById(R.id.networkbuilder__enroll_last_name)).getError());
        assertTrue(current() instanceof PersonalInformationFragment);

        type(R.id.networkbuilder__enroll_last_name, "Hart");
        // With the last name filled in, the mail address's zip 99999 is the only fault, and the
        // server's message is shown as it comes.
        next();
        assertEquals("A01-ZIP 99999 not found", alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(current() instanceof PersonalInformationFragment);

        // an enrollee whose email a member has: the server's error is shown
        typeAddress(R.id.networkbuilder__enroll_mail_address, "1 Elm St", "Austin", "TX", "73301");
        // The mail zip is valid again, so the known member's email is the only fault.
        type(R.id.networkbuilder__enroll_email, "ana.lopez@example.com");
        next();
        assertEquals("A member with the email ana.lopez@example.com exists", alertMessage());
        assertTrue(current() instanceof PersonalInformationFragment);
        clickAlert(DialogInterface.BUTTON_POSITIVE);

        // the ship address, the server's first result, rejected
        type(R.id.networkbuilder__enroll_email, "gil." + System.nanoTime() + "@example.com");
        // Only the ship zip is bad now, and its refusal is shown the same way as the mail zip's.
        typeAddress(R.id.networkbuilder__enroll_ship_address, "1 Elm St", "Austin", "TX", "99998");
        next();
        assertEquals("A01-ZIP 99998 not found", alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(current() instanceof PersonalInformationFragment);

        // a refusal without a message shows the general one
        ((PersonalInformationFragment) current()).onResponse("ValidateEnrollee", "{\"ResponseStatus\":{\"ErrorCode\":\"3001\"}}");
        assertEquals(main.getString(R.string.stencil__enroll_summary_error), alertMessage());
    }

    @Test
    public void summaryKeepsEachOrdersPricesForASkuInBoth() {
        // NB-300 in both orders: 2.50 at the initial order's Promoter price, 3.00 at the autoship order's Customer price
        String line = "[{\"Sku\":\"NB-300\",\"Qty\":1}]";
        // The saved wizard data puts one NB-300 line in both order lists and in SubmitEnroll. The
        // initial order is priced as Promoter and the autoship order as Customer, so the summary
        // built on this data must price each list by its own price type.
        new EnrollmentNavegationManager(main).setJsonData("{\"InitialOrderProducts\":" + line + ",\"AutoshipOrderProducts\":" + line
                + ",\"SubmitEnroll\":{\"InitialOrder\":{\"PriceType\":\"Promoter\",\"OrderItems\":" + line + "},"
                + "\"AutoshipOrder\":{\"PriceType\":\"Customer\",\"OrderItems\":" + line + "}}}");
        final ListView rows = (ListView) show(new SummaryFragment()).getView().findViewById(R.id.summary_initial_order_lv);
        // rows: initial order header, NB-300, autoship order header, NB-300
        waitUntil(new Condition() {
            public boolean holds() {
                return ((Product) rows.getAdapter().getItem(3)).Price == 3.0;
            }
        });
        assertEquals(2.5, ((Product) rows.getAdapter().getItem(1)).Price, 0.001);
    }

    @Test
    public void aSubmitReplyWithoutTheNewMemberIsNoSuccess() {
        PaymentFragment payment = show(new PaymentFragment());
        // An empty reply and one whose Consultant is null both count as a failure. Both show the
        // payment error, because neither names a new member.
        payment.onResponse("SubmitEnroll", "{}");
        assertEquals(main.getString(R.string.stencil__enroll_payment_error), alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        payment.onResponse("SubmitEnroll", "{\"Consultant\":null}");
        assertEquals(main.getString(R.string.stencil__enroll_payment_error), alertMessage());
    }

    @Test
    public void aSummaryRowOfAProductWithoutPictureShowsNone() {
        Product kit = new Product("Starter kit");
        kit.Sku = "NB-KIT-1";
        kit.path = "/kit.png";
        Product tea = new Product("Herbal tea");
        tea.Sku = "NB-400";
        SummaryProductsAdapter adapter = new SummaryProductsAdapter(main, Arrays.<Object>asList(kit, tea));
        ListView parent = new ListView(main);
        View row = adapter.getView(0, null, parent);
        ImageView image = (ImageView) row.findViewById(R.id.limu__product_image);
        // the kit's picture, as the loader shows it
        image.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The row view built for the kit, which has a picture path, is reused for the tea, which
        // has none. After pending work runs, the kit's bitmap must be gone rather than left on the
        // recycled row.
        adapter.getView(1, row, parent);
        idle();
        assertNull(image.getDrawable());
    }

    @Test
    public void cardExpiryFieldKeepsThePickedMonth() {
        PopupEditExpDate expiry = new PopupEditExpDate(main);
        expiry.setExpirationDate(true);
        for (int open = 0; open < 2; open++) {
            // An ACTION_UP touch opens the picker dialog, which is found by its tag DateDialog in
            // the framework fragment manager. The loop opens it twice.
            expiry.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            idle();
            // opening the picker leaves a closed keyboard closed
            assertFalse(shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
            View picker = main.getFragmentManager().findFragmentByTag("DateDialog").getView();
            NumberPicker month = (NumberPicker) picker.findViewById(R.id.picker_month);
            if (open == 0) {
                // Only the first opening picks March, value 3. The second opening must show 3
                // again without any pick.
                month.setValue(3);
            }
            // opened again, the picker shows the month picked
            assertEquals(3, month.getValue());
            picker.findViewById(R.id.dlgDatePickerBtnDone).performClick();
            idle();
        }
        // Picker month 3 is one-based and becomes text starting with 03-. Calendar months are
        // zero-based, so the date's MONTH is Calendar.MARCH, which is 2.
        assertTrue(expiry.getText().toString(), expiry.getText().toString().startsWith("03-"));
        assertEquals(Calendar.MARCH, expiry.getDate().get(Calendar.MONTH));
    }

    /** Opens a step of the wizard on its own, for a member type. */
    private <T extends Fragment> T show(T step) {
        Bundle args = new Bundle();
        // Every step shown this way gets MemberType Promoter.
        args.putString("MemberType", "Promoter");
        step.setArguments(args);
        main.addFragment(step);
        idle();
        // The same instance is returned, so a test can feed replies to its onResponse directly.
        step(step.getClass());
        return step;
    }

    @Test
    public void totalsPanelOpensAndCloses() {
        openRow(FactoryMenuImpl.EnrollItem.class);
        step(PersonalInformationFragment.class);
        // The panel and the bar holding the open button take each other's place: one is visible
        // while the other is gone.
        final View panel = current().getView().findViewById(R.id.networkbuilder__TotalsView);
        final View bar = current().getView().findViewById(R.id.networkbuilder__myorder_totals_button_layout);
        assertEquals(View.GONE, panel.getVisibility());
        for (int setUp = 0; setUp < 2; setUp++) {
            // The second round clears the panel's listener and wires the view again with
            // TotalsHelper's one-argument onViewCreated. The panel must then open and close just
            // as before.
            if (setUp == 1) {
                // the same panel set up by the helper's one-argument overload
                ((TotalsView) panel).setTotalsViewListener(null);
                new TotalsHelper().onViewCreated(current().getView());
            }
            click(R.id.networkbuilder__myorder_totals_button);
            // Visibility is polled, since the panel may become visible only after the click's
            // posted work runs.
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
    }

    /**
     * Reads the totals panel text, where the summary's subtotal, tax and total appear.
     */
    private String totals() {
        return text(R.id.networkbuilder__totals_text);
    }
}
