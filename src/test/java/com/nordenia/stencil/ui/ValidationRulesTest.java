/*
 * Tests of the form-field rules: what each validator returns for blank, malformed and valid text,
 * and how ValidatorUtils.check reports errors and moves focus. They also cover a popup-list field
 * that must open again after an opening failed, and the month picker's close button. The field
 * tests build a LinearLayout of PopupEditText views in a bare Robolectric activity. They then call
 * the validators or ValidatorUtils directly and read each field's error and focus.
 */
package com.nordenia.stencil.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.partyplanning.core.checkout.entity.PopUpMenuItem;
import com.nordenia.stencil.lib.ui.util.ValidatorUtils;
import com.nordenia.stencil.lib.ui.widget.MonthYearPickerDialog;
import com.nordenia.stencil.lib.ui.widget.PopupEditAdapter;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;
import com.nordenia.stencil.lib.ui.widget.validator.EmailValidator;
import com.nordenia.stencil.lib.ui.widget.validator.EmptyValidator;
import com.nordenia.stencil.lib.ui.widget.validator.NameValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the form fields: each validator's messages, and the two senses of
 * ValidatorUtils.check (the list form says "valid", the array form says "has errors").
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationRulesTest {

    @Test
    public void validatorsGiveTheRequiredOrInvalidMessage() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        EmailValidator email = new EmailValidator(res, R.string.stencil__authenticator_email_required,
                R.string.stencil__authenticator_email_invalid);
        // Whitespace alone counts as a missing value and gives the required message, not the
        // invalid one.
        assertEquals(res.getString(R.string.stencil__authenticator_email_required), email.validate("  "));
        // An address with no dotted domain after the @ is rejected, while one with a dotted domain
        // passes with null.
        assertEquals(res.getString(R.string.stencil__authenticator_email_invalid), email.validate("ann@shop"));
        assertNull(email.validate("ann.lee@shop.example.com"));

        NameValidator name = new NameValidator(res, R.string.stencil__authenticator_firstname_required,
                R.string.stencil__authenticator_firstname_invalid);
        assertEquals(res.getString(R.string.stencil__authenticator_firstname_required), name.validate(""));
        // Digits are refused. Hyphens, apostrophes, spaces and accented letters are all accepted.
        assertEquals(res.getString(R.string.stencil__authenticator_firstname_invalid), name.validate("Ann2"));
        assertNull(name.validate("Mary-Ann O'Neil"));
        assertNull(name.validate("José"));

        EmptyValidator empty = new EmptyValidator(res, R.string.stencil__authenticator_phone_required);
        // A single space counts as empty, while digits with a space pass.
        assertEquals(res.getString(R.string.stencil__authenticator_phone_required), empty.validate(" "));
        assertNull(empty.validate("555 0100"));
    }

    @Test
    public void checkValidatesEveryFieldAndFocusesTheFirstError() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Resources res = activity.getResources();
        LinearLayout form = new LinearLayout(activity);
        PopupEditText name = new PopupEditText(activity);
        PopupEditText mail = new PopupEditText(activity);
        // This field has no validator, so it must never contribute an error.
        PopupEditText free = new PopupEditText(activity);
        name.setValidator(new NameValidator(res, R.string.stencil__authenticator_firstname_required,
                R.string.stencil__authenticator_firstname_invalid));
        mail.setValidator(new EmailValidator(res, R.string.stencil__authenticator_email_required,
                R.string.stencil__authenticator_email_invalid));
        form.addView(name);
        form.addView(mail);
        form.addView(free);
        activity.setContentView(form);

        // The lookup must find all three fields under the layout, including the one without a
        // validator.
        List<PopupEditText> fields = ValidatorUtils.getAllPopupEditTextFromView(form);
        assertEquals(3, fields.size());
        name.setText("Ann");
        mail.setText("wrong");
        assertFalse(ValidatorUtils.check(fields, true));
        // With the mail field invalid, the list form reports false and the array form reports
        // true. Afterwards only the mail field carries an error, and it holds focus as the first
        // field in error.
        assertTrue(ValidatorUtils.check(new PopupEditText[] { name, mail, free }, false));
        assertNull(name.getError());
        assertEquals(res.getString(R.string.stencil__authenticator_email_invalid), mail.getError().toString());
        assertTrue(mail.hasFocus());

        mail.setText("ann@shop.com");
        // Once the mail is valid, both forms flip: the list form reports true and the array form
        // reports false. The error is also cleared from the field.
        assertTrue(ValidatorUtils.check(fields, false));
        assertFalse(ValidatorUtils.check(new PopupEditText[] { name, mail }, false));
        assertNull(mail.getError());
    }

    @Test
    public void aPopupFieldOpensAgainAfterAFailedOpeningAndShowsThePick() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout form = new LinearLayout(activity);
        PopupEditAdapter shipping = new PopupEditAdapter(activity);
        form.addView(shipping);
        activity.setContentView(form);
        // Popup mode set before the popup is built: the tap opens nothing.
        shipping.setPopUpMenuHasChanged(true);
        shipping.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));

        // Setting the items builds the popup. Focus arriving afterwards must open it even though
        // the earlier tap failed.
        shipping.setPopUpMenu(new PopUpMenuItem[] { item("std", "Standard"), item("exp", "Express") });
        // Focus comes from the field before, as its Next key moves it.
        shipping.requestFocus();
        // Robolectric records the last popup window shown by the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        ListView items = (ListView) popup.getContentView().findViewById(R.id.lv_states);
        // Picking row 1 must fill the field with that item's title, Express, and keep its id, exp.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        assertEquals("Express", shipping.getText().toString());
        assertEquals("exp", shipping.getIdPopUp());
    }

    /**
     * toString returns the title, the same text the field is expected to show after a pick.
     */
    private static PopUpMenuItem item(final String id, final String title) {
        return new PopUpMenuItem() {
            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String toString() {
                return title;
            }
        };
    }

    @Test
    public void theMonthPickerClosesWithOnlyItsDoneListenerSet() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MonthYearPickerDialog picker = new MonthYearPickerDialog();
        // Only the date listener is set, and it does nothing; no cancel or other listener is
        // given.
        picker.setDateListener((view, year, month, day) -> { });
        picker.show(activity.getFragmentManager(), "month");
        // Executing the transaction at once makes getDialog return the shown dialog.
        activity.getFragmentManager().executePendingTransactions();
        Dialog dialog = picker.getDialog();
        dialog.findViewById(R.id.dlgDatePickerBtnClose).performClick();
        // The close button must dismiss the dialog even with only the date listener set.
        assertFalse(dialog.isShowing());
    }
}
