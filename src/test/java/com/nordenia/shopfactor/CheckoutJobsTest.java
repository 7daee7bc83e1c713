/*
 * Runs a cart through the checkout end to end against the test server, using helpers inherited
 * from ShopfactorFlow. namedShopperOfASchool must run first, because it sets shell. sendCart then
 * uses shell to store the cart and its items, open the send screen and build CheckoutActivity into
 * checkout. step, toSummary and toPayment move forward one screen at a time, each waiting for the
 * top fragment of that activity. orderPlaced checks the success alert and the cart's sincronized
 * flag. The tests vary the card, the billing address, the PIN and the totals handler.
 */
package com.nordenia.shopfactor;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.commons.utils.SHA2;
import com.nordenia.partyplanning.core.checkout.JsonExtraData;
import com.nordenia.partyplanning.core.checkout.entity.CheckOutPojo;
import com.nordenia.shopfactor.checkout.CheckoutActivity;
import com.nordenia.shopfactor.checkout.CheckoutNavegationManager;
import com.nordenia.shopfactor.checkout.InfoFragment;
import com.nordenia.shopfactor.checkout.PaymentFragment;
import com.nordenia.shopfactor.checkout.SummaryFragment;
import com.nordenia.shopfactor.settings.PaymentMethodsFragment;
import com.nordenia.shopfactor.settings.SettingsManager;
import com.nordenia.shopfactor.ui.WSHMainActivity;
import com.nordenia.stencil.app.SettingsMenuItem;
import com.nordenia.stencil.lib.core.provider.ContentUriCarts;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.SendCartFragment;
import com.nordenia.stubs.server.MessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A cart sent from the send screen goes through the checkout: information with the address check,
 * summary with the server's totals, payment through the card gateway, the order placed and the
 * cart marked sent; then the saved card, a refused card and the payment methods.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest extends ShopfactorFlow {

    private WSHMainActivity shell;
    /**
     * Replaced on each sendCart call, so a second cart in the same test is driven through a fresh
     * checkout activity.
     */
    private CheckoutActivity checkout;

    /** A named shopper of the school SCH-001 (tax 8 %, shipping 6.50) in the shell. */
    private void namedShopperOfASchool() throws Exception {
        shell = openShell("Spring Hill School");
        keepUserInfo(guid, "5550003333");
        // Copies the AnonymousUserInfo string from the default shared preferences into
        // SettingsManager's anonymous info.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(SettingsManager.class)
                .setAnonymousInfo(android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                        .getString("AnonymousUserInfo", null));
    }

    /** A cart of 2 x 10.00 and 1 x 5.50, sent: the send screen hands it to the checkout. */
    private void sendCart(String cartId) {
        ContentValues cart = new ContentValues();
        cart.put("cart_id", cartId);
        cart.put("name", "Cart " + cartId);
        // 25.50 is 2 x 10.00 plus 1 x 5.50, the two lines inserted below.
        cart.put("total", "25.50");
        new ContentUriCarts(shell).insert(cart);
        String[][] lines = {{"PB-100", "Notebook", "2", "10.00"}, {"PB-200", "Pencil", "1", "5.50"}};
        for (String[] line : lines) {
            ContentValues item = new ContentValues();
            item.put("cart_id", cartId);
            item.put("sku", line[0]);
            item.put("product_name", line[1]);
            item.put("quantity", line[2]);
            item.put("unit_price", line[3]);
            item.put("origin_price", line[3]);
            shell.getContentResolver().insert(new StencilContentUri(shell).getCartItemsUri(), item);
        }
        // What the cart screen hands to the send screen.
        Bundle args = new Bundle();
        args.putString("cartId", cartId);
        args.putString("cartName", "Cart " + cartId);
        // The extras JSON is built from the items read back from the provider, so the items must
        // be inserted before this line.
        args.putString("CART_EXTRAS", JsonExtraData.getJsonItems(new ContentUriCarts(shell).getCartItems(cartId), "0", cartId));
        SendCartFragment send = new SendCartFragment();
        send.setArguments(args);
        shell.addFragment(send);
        // Lets the fragment attach and lay out before its checkout button is clicked.
        idle();
        click(send, R.id.stencil__send_cart_checkout);
        // The send screen only records the started intent, so the test builds CheckoutActivity
        // from that intent itself.
        Intent intent = nextStarted(shell);
        assertEquals(CheckoutActivity.class.getName(), intent.getComponent().getClassName());
        checkout = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Waits until the checkout's top fragment is of the given class, then returns it cast; if the
     * wait gives up, the assert message names the fragment that is shown.
     */
    private <T extends Fragment> T step(final Class<T> kind) {
        waitUntil(new Condition() {
            public boolean holds() {
                return kind.isInstance(top(checkout));
            }
        });
        assertTrue("shown: " + top(checkout), kind.isInstance(top(checkout)));
        return kind.cast(top(checkout));
    }

    /**
     * fields holds the ids for street, city, state and zip in that order; city and state are
     * always New York and NY.
     */
    private static void address(Fragment info, int[] fields, String street, String zip) {
        type(info, fields[0], street);
        type(info, fields[1], "New York");
        type(info, fields[2], "NY");
        type(info, fields[3], zip);
    }

    private static final int[] SHIPPING = {R.id.shopfactor__info_shipping_adderss1, R.id.shopfactor__info_shipping_city,
            R.id.shopfactor__info_shipping_state, R.id.shopfactor__info_shipping_zip};

    /** Information (address checked by the server), then the summary. */
    private SummaryFragment toSummary() {
        // Zip 10001 passes the server's address check, whereas the billing test shows that 99999
        // fails it.
        address(step(InfoFragment.class), SHIPPING, "5 Main St", "10001");
        actionBar(checkout, R.id.actionbar_right);
        return step(SummaryFragment.class);
    }

    /** Information, then the summary with the server's totals. */
    private PaymentFragment toPayment() {
        final SummaryFragment summary = toSummary();
        // 25.50 + 8 % tax (2.04) + 6.50 shipping
        waitUntil(new Condition() {
            public boolean holds() {
                // Polls with contains because the totals arrive from the server after the screen
                // shows; the exact text with its currency sign is checked next.
                return String.valueOf(((TextView) summary.getView().findViewById(R.id.networkbuilder__myorder_totals_button_ammount)).getText()).contains("34.04");
            }
        });
        assertEquals("$ 34.04", String.valueOf(((TextView) summary.getView().findViewById(R.id.networkbuilder__myorder_totals_button_ammount)).getText()));
        actionBar(checkout, R.id.actionbar_right);
        return step(PaymentFragment.class);
    }

    private void payWithNewCard(PaymentFragment payment, String number) {
        // The new-card option is chosen before typing, so the fields filled are the new card's.
        click(payment, R.id.networkbuilder__payment__new_card);
        type(payment, R.id.shopfactor__credit_card_number, number);
        // The expiry is typed as month and year joined by a dash.
        type(payment, R.id.shopfactor__credit_card_exp_date, "12-2031");
        type(payment, R.id.shopfactor__credit_card_verification, "123");
        type(payment, R.id.shopfactor__credit_card_zip, "10001");
        actionBar(checkout, R.id.actionbar_right);
    }

    private void orderPlaced(String cartId) {
        assertEquals(checkout.getString(R.string.shopfactor__order_success), alertMessage());
        // Reads the cart's sincronized column; a value of 1 means the cart was marked as sent.
        android.database.Cursor c = new ContentUriCarts(checkout).query(new String[]{"carts.sincronized"}, "cart_id=?", new String[]{cartId}, null);
        assertTrue(c.moveToNext());
        assertEquals(1, c.getInt(0));
        c.close();
        // The positive button of the success alert must finish the checkout activity.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(checkout.isFinishing());
    }

    /** A named shopper of the school who paid a sent cart with a new card, which the app saves. */
    private void paidWithANewCard(String cartId, String number) throws Exception {
        namedShopperOfASchool();
        sendCart(cartId);
        payWithNewCard(toPayment(), number);
        orderPlaced(cartId);
    }

    @Test
    public void aSentCartIsPaidWithANewCardThenWithTheSavedOne() throws Exception {
        paidWithANewCard("cart-new", "4111111111111111");
        // The saved card keeps only its last four digits visible, in the form XXXXXXXXXXXX1111.
        assertTrue(extension(me, "AnonymousCreditCards").contains("XXXXXXXXXXXX1111"));

        sendCart("cart-saved");
        PaymentFragment payment = toPayment();
        // The spinner holds exactly the card saved by the first order, and pressing next pays with
        // it without any typing.
        assertEquals(1, ((android.widget.Spinner) payment.getView().findViewById(R.id.stencil__payment_credit_cards)).getCount());
        actionBar(checkout, R.id.actionbar_right);
        orderPlaced("cart-saved");
    }

    @Test
    public void aCardTheGatewayRefusesIsNotCharged() throws Exception {
        namedShopperOfASchool();
        sendCart("cart-refused");
        // The gateway is expected to refuse this number: the alert shows it masked, and the server
        // keeps no saved card.
        payWithNewCard(toPayment(), "4111111111111112");
        assertEquals(checkout.getString(R.string.shopfactor__error_processing_payments_messages, "XXXXXXXXXXXX1112"), alertMessage());
        assertEquals(null, extension(me, "AnonymousCreditCards"));
    }

    @Test
    public void anEmptyCardFieldIsNotSentAsTheSavedCard() throws Exception {
        namedShopperOfASchool();
        sendCart("cart-empty");
        PaymentFragment payment = toPayment();
        click(payment, R.id.networkbuilder__payment__new_card);
        // With the new-card option chosen but no number typed, pressing next must not open the PIN
        // dialog and must leave the number field editable.
        actionBar(checkout, R.id.actionbar_right);
        idle();
        assertEquals(null, checkout.getSupportFragmentManager().findFragmentByTag("fragment_pin"));
        assertTrue(payment.getView().findViewById(R.id.shopfactor__credit_card_number).isEnabled());
    }

    @Test
    public void paymentMethodsListAndDeleteTheSavedCards() throws Exception {
        paidWithANewCard("cart-methods", "5555555555554444");
        openRow(shell, SettingsMenuItem.class);
        click(top(shell), R.id.shopfactor__button_payment_method);
        final Fragment methods = top(shell);
        assertTrue(methods instanceof PaymentMethodsFragment);
        final ListView list = (ListView) methods.getView().findViewById(R.id.shopfactor__payment_methods_list);
        waitUntil(new Condition() {
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        // Each row's text ends with the masked card number.
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).endsWith("XXXXXXXXXXXX4444"));
        // Clicking the row deletes the card; the server then holds an empty JSON array rather than
        // losing the extension.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitUntil(new Condition() {
            public boolean holds() {
                return "[]".equals(extension(me, "AnonymousCreditCards"));
            }
        });
        assertEquals("[]", extension(me, "AnonymousCreditCards"));
    }

    @Test
    public void aDifferentBillingAddressAfterAFailedCheckKeepsTheShippingAddress() throws Exception {
        namedShopperOfASchool();
        sendCart("cart-billing");
        InfoFragment info = step(InfoFragment.class);
        // Zip 99999 fails the server's address check, and the alert names that zip.
        address(info, SHIPPING, "5 Main St", "99999");
        actionBar(checkout, R.id.actionbar_right);
        assertTrue(alertMessage(), alertMessage().contains("99999"));
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        ((RadioGroup) info.getView().findViewById(R.id.rdgShippingAddress)).check(R.id.rdbCADifferentAddress);
        type(info, R.id.shopfactor__info_shipping_zip, "10001");
        address(info, new int[]{R.id.shopfactor__info_billing_adderss1, R.id.shopfactor__info_billing_city,
                R.id.shopfactor__info_billing_state, R.id.shopfactor__info_billing_zip}, "9 Oak Ave", "10001");
        actionBar(checkout, R.id.actionbar_right);
        step(SummaryFragment.class);
        // Reads the data the checkout assembled, to confirm that the shipping and billing
        // addresses were kept apart.
        CheckOutPojo data = new Gson().fromJson(new CheckoutNavegationManager(checkout).getJsonData(), CheckOutPojo.class);
        assertEquals("5 Main St", data.Customer.ShipAddress.Address1);
        assertEquals("9 Oak Ave", data.Customer.BillAddress.Address1);
    }

    @Test
    public void aFailedTotalsRequestKeepsTheCheckoutAtTheSummary() throws Exception {
        namedShopperOfASchool();
        sendCart("cart-no-totals");
        // The real handler is kept so the finally block can put it back for whatever uses the
        // server next.
        MessageHandler totals = server.handler("PPGetTotals");
        // The replacement throws on every PPGetTotals call, so the summary's totals request fails.
        server.register("PPGetTotals", (message, s) -> {
            throw new IllegalStateException("The totals service is down");
        });
        try {
            toSummary();
            // Waits for the error alert; after it is dismissed, pressing next must leave the
            // summary showing.
            alert();
            clickAlert(DialogInterface.BUTTON_POSITIVE);
            actionBar(checkout, R.id.actionbar_right);
            assertTrue("shown: " + top(checkout), top(checkout) instanceof SummaryFragment);
        } finally {
            server.register("PPGetTotals", totals);
        }
    }

    @Test
    public void aSavedCardChargedAfterThePinKeepsTheCardFieldsLocked() throws Exception {
        paidWithANewCard("cart-pin", "4111111111111111");
        SettingsManager sm = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(SettingsManager.class);
        sm.setAnonymousSecurity("YES");
        // PIN security is turned on only after the first order, so only the second payment asks
        // for the PIN.
        sm.setAnonymousPin(SHA2.createHash("135790"));

        sendCart("cart-pin-saved");
        PaymentFragment payment = toPayment();
        // With the saved card already selected, pressing next opens the PIN fragment tagged
        // fragment_pin.
        actionBar(checkout, R.id.actionbar_right);
        Fragment pin = checkout.getSupportFragmentManager().findFragmentByTag("fragment_pin");
        ((TextView) pin.getView().findViewById(R.id.stencil__authenticator_login_pin_edit)).setText("135790");
        // Typing the PIN starts the charge with the saved card; idling lets it finish before the
        // card fields are checked.
        idle();
        // A retry after a refused charge would take the new-card path while they are open.
        assertFalse(payment.getView().findViewById(R.id.shopfactor__credit_card_number).isEnabled());
        orderPlaced("cart-pin-saved");
    }
}
