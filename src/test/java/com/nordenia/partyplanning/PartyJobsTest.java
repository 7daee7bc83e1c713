/*
 * Exercises the party list that the last drawer row opens, from sign-up through to a placed order.
 * It covers creating parties, filtering the list by state, a party's carts, cart quantity
 * arithmetic, and the checkout's address, totals, donations and payment steps. Most tests build a
 * party with createParty, open it and add a cart with newCart, then change lines through CartUtils
 * with item. Results are checked in the carts provider's total and extra_data JSON. Checkout steps
 * are fragments in their own frame, read by step(). The JSON returned by getJsonData holds the
 * totals and the donations made so far.
 */
package com.nordenia.partyplanning;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.dynamiccatalogs.CreateCartDialogFragment;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.leaplibrary.impl.SystemWideNamedServicesImpl;
import com.nordenia.partyplanning.core.checkout.BaseFragmentCheckOut;
import com.nordenia.partyplanning.core.checkout.CartUtils;
import com.nordenia.partyplanning.core.checkout.CheckOutCartSummaryFragment;
import com.nordenia.partyplanning.core.checkout.CheckOutInfoFragment;
import com.nordenia.partyplanning.core.checkout.CheckOutPaymentFragment;
import com.nordenia.partyplanning.core.checkout.entity.CheckOutPojo;
import com.nordenia.partyplanning.ui.CreatePartyFragment;
import com.nordenia.partyplanning.ui.PartyCardsOrderFragment;
import com.nordenia.partyplanning.ui.PartyPartiesOrdersFragment;
import com.nordenia.partyplanning.ui.StatusPartyDialogFragment;
import com.nordenia.stencil.app.PartiesMenuItem;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.entity.ItemCatalog;
import com.nordenia.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static com.nordenia.testsupport.ScreenDriver.alertMessage;
import static com.nordenia.testsupport.ScreenDriver.grantPermissions;
import static com.nordenia.testsupport.ScreenDriver.idle;
import static com.nordenia.testsupport.ScreenDriver.syncFeeds;
import static com.nordenia.testsupport.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The party list from its drawer row: create, filter, legend, a party's carts, and the cart arithmetic. */
@RunWith(RobolectricTestRunner.class)
public class PartyJobsTest {

    /**
     * The activity built in signIn. Every helper finds its fragments through it.
     */
    private MainActivity main;

    /**
     * A fresh email per run gives a new signed-in host for each test. Feeds are synced before
     * MainActivity is built so the drawer is filled.
     */
    @Before
    public void signIn() throws Exception {
        TestServer.start();
        grantPermissions();
        MobileLibraryFactory.init(RuntimeEnvironment.getApplication());
        String email = "host." + System.nanoTime() + "@example.com";
        SystemWideNamedServicesImpl named = new SystemWideNamedServicesImpl();
        named.signup(email, "Eva", "Ruiz", "123456", null, null);
        named.login(email, "NordeNia", "123456", false);
        syncFeeds();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The parties row is expected to be the last one in the drawer. The assert fails early if
        // the drawer order is different.
        int row = drawer.getAdapter().getCount() - 1;
        assertTrue(drawer.getAdapter().getItem(row) instanceof PartiesMenuItem);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        idle();
        assertTrue(shown() instanceof PartyPartiesOrdersFragment);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ListView parties() {
        return (ListView) shown().getView().findViewById(R.id.partyplanning__view_list_party);
    }

    /**
     * Fills every field of the new-party form and saves. The form may refuse the data, so callers
     * check which fragment is shown afterwards.
     */
    private void createParty(String name, String host) {
        shown().getView().findViewById(R.id.partyplanning__new_party).performClick();
        idle();
        Fragment form = shown();
        assertTrue(form instanceof CreatePartyFragment);
        ((EditText) form.getView().findViewById(R.id.partyplanning__party_name)).setText(name);
        ((EditText) form.getView().findViewById(R.id.partyplanning__host_firstname)).setText(host);
        ((EditText) form.getView().findViewById(R.id.partyplanning__party_address1)).setText("1 Main St");
        ((EditText) form.getView().findViewById(R.id.partyplanning__party_city)).setText("Austin");
        ((EditText) form.getView().findViewById(R.id.partyplanning__party_state)).setText("TX");
        ((EditText) form.getView().findViewById(R.id.partyplanning__party_zip)).setText("73301");
        form.getView().findViewById(R.id.partyplanning__save_party).performClick();
        idle();
    }

    @Test
    public void createsAPartyAndRefusesOneWithoutAName() {
        // An empty party name keeps the form on screen. Saving once the name is set returns to the
        // list with one party.
        createParty("", "Ana");
        assertTrue("the form stays", shown() instanceof CreatePartyFragment);
        ((EditText) shown().getView().findViewById(R.id.partyplanning__party_name)).setText("Spring party");
        shown().getView().findViewById(R.id.partyplanning__save_party).performClick();
        idle();
        assertTrue(shown() instanceof PartyPartiesOrdersFragment);
        assertEquals(1, parties().getAdapter().getCount());
    }

    @Test
    public void filtersTheListByStateAndShowsTheLegend() {
        createParty("Alpha", "Ana");
        createParty("Beta", "Bea");
        createParty("Gamma", "Gil");
        // States are written straight into the parties provider, by name, to get one closed party
        // (Beta) and one synchronized party (Gamma). Alpha keeps the state it was created with.
        ContentValues closed = new ContentValues();
        closed.put("state", PartyPartiesOrdersFragment.STATUS_CLOSE);
        main.getContentResolver().update(new StencilContentUri(main).getPartiesUri(), closed, "name=?", new String[]{"Beta"});
        ContentValues synced = new ContentValues();
        synced.put("state", PartyPartiesOrdersFragment.STATUS_SYNCHRONIZED);
        main.getContentResolver().update(new StencilContentUri(main).getPartiesUri(), synced, "name=?", new String[]{"Gamma"});
        ListView filter = main.getMenuListRight();
        // closed, open (not closed), synchronized, all
        for (int[] rowAndCount : new int[][]{{3, 1}, {2, 2}, {4, 1}, {1, 3}}) {
            // Each pair is a filter row and the party count expected. Closed matches only Beta and
            // open matches Alpha and Gamma. Synchronized matches Gamma, and all shows 3.
            filter.performItemClick(filter.getAdapter().getView(rowAndCount[0], null, filter), rowAndCount[0], rowAndCount[0]);
            idle();
            assertEquals(rowAndCount[1], parties().getAdapter().getCount());
        }
        // The help button shows the state legend as a dialog fragment found by its tag.
        shown().getView().findViewById(R.id.partyplanning__help_party).performClick();
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(StatusPartyDialogFragment.TAG));
    }

    /** Opens the first party of the list and makes it a cart for the host; the cart's id. */
    private String newCart() {
        // Opens row 0 of the party list. The new cart is then read as the first row of the carts
        // provider, which is its only row in these tests.
        ListView list = parties();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        assertTrue(shown() instanceof PartyCardsOrderFragment);
        shown().getView().findViewById(R.id.partyplanning__party_new_cart).performClick();
        idle();
        CreateCartDialogFragment dialog = (CreateCartDialogFragment) main.getSupportFragmentManager().findFragmentByTag("newCart");
        ((EditText) dialog.getView().findViewById(R.id.stencil__shoppingcart_name)).setText("Ana's cart");
        dialog.getView().findViewById(R.id.stencil__shoppingcart_save_button).performClick();
        idle();
        Cursor cart = main.getContentResolver().query(new StencilContentUri(main).getCartsUri(), new String[]{"carts.cart_id"}, null, null, null);
        assertTrue(cart.moveToNext());
        String cartId = cart.getString(0);
        cart.close();
        return cartId;
    }

    /** A catalog product added to the cart (ProductDetailActivity's "Add"), or its quantity changed by one. */
    private void item(String cartId, String sku, String price, Boolean added) {
        ItemCatalog item = new ItemCatalog();
        item.setCartId(cartId);
        item.setSkuItem(sku);
        item.setNameItem(sku);
        item.setPriceItem(price);
        item.setDiscItem("Host|Guest");
        item.setTotalCart("0");
        // A null flag adds the item as a new line. Otherwise modifyCartItem raises (true) or
        // lowers (false) that SKU's quantity by one.
        if (added == null) {
            new CartUtils(main).addItemCart(item);
        } else {
            new CartUtils(main).modifyCartItem(item, added);
        }
    }

    /**
     * Reads one column of the first carts row, such as total or extra_data, where the cart's order
     * is kept as JSON.
     */
    private String cartColumn(String column) {
        Cursor c = main.getContentResolver().query(new StencilContentUri(main).getCartsUri(), new String[]{"carts." + column}, null, null, null);
        assertTrue(c.moveToNext());
        String value = c.getString(0);
        c.close();
        return value;
    }

    @Test
    public void cartArithmeticAddsRaisesAndLowersQuantitiesAndKeepsTheTotal() {
        createParty("Alpha", "Ana");
        String cartId = newCart();
        // Two adds of SR-100 and one of SR-200 make 200 + 200 + 35.50 = 435.50.
        item(cartId, "SR-100", "200.00", null);
        item(cartId, "SR-100", "200.00", null);
        item(cartId, "SR-200", "35.50", null);
        assertEquals(435.5, Double.parseDouble(cartColumn("total")), 0.001);
        // Lowering SR-100 and raising SR-200 gives 200 + 2 × 35.50 = 271.00. The two lines then
        // hold quantities 1 and 2, so their sum minus 2 is 1.
        item(cartId, "SR-100", "200.00", false);
        item(cartId, "SR-200", "35.50", true);
        assertEquals(271.0, Double.parseDouble(cartColumn("total")), 0.001);
        CheckOutPojo data = new Gson().fromJson(cartColumn("extra_data"), CheckOutPojo.class);
        assertEquals(2, data.order.OrderItems.size());
        assertEquals(1, data.order.OrderItems.get(0).Qty + data.order.OrderItems.get(1).Qty - 2);
        // an item whose discriminators leave out the cart's buyer type is not taken
        ItemCatalog sofa = new ItemCatalog();
        sofa.setCartId(cartId);
        sofa.setSkuItem("SR-400");
        sofa.setPriceItem("480.00");
        sofa.setDiscItem("Guest");
        sofa.setTotalCart("0");
        // SR-400 is offered only to "Guest". It is not added, so the total stays at 271.00.
        new CartUtils(main).addItemCart(sofa);
        assertEquals(271.0, Double.parseDouble(cartColumn("total")), 0.001);
        // back on the list, the party counts its cart and its total
        main.getSupportFragmentManager().popBackStackImmediate();
        idle();
        View row = parties().getAdapter().getView(0, null, parties());
        // The list row shows the cart count, and the price text ends in the cart's total of 271.
        assertEquals("1 cart", ((TextView) row.findViewById(R.id.partyplanning__quantity_cards)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.partyplanning__price)).getText().toString().endsWith("271"));
        // removing the last unit of a line drops the line and its price
        item(cartId, "SR-100", "200.00", false);
        // SR-100 had one unit left. Lowering it drops the line, leaving 2 × 35.50 = 71.00 and a
        // single order line.
        assertEquals(71.0, Double.parseDouble(cartColumn("total")), 0.001);
        assertEquals(1, new Gson().fromJson(cartColumn("extra_data"), CheckOutPojo.class).order.OrderItems.size());
    }

    /**
     * Checkout steps live in their own frame, not in content_frame, so they are looked up there.
     */
    private Fragment step() {
        return main.getSupportFragmentManager().findFragmentById(R.id.stencil_frame_check_out);
    }

    private void next() {
        main.getActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
        idle();
    }

    /**
     * Child 0 of the donation dialog is the amount and child 1 is the round-up box. The value
     * returned is the donations total from the step's JSON, and it adds up over calls.
     */
    private double donate(String amount, boolean roundUp) {
        step().getView().findViewById(R.id.networkbuilder__totals_donations_button).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(amount);
        ((CheckBox) form.getChildAt(1)).setChecked(roundUp);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        step().getView();
        CheckOutPojo data = new Gson().fromJson(((BaseFragmentCheckOut) step()).getJsonData(), CheckOutPojo.class);
        return data.totals.partyOrderTotals.Donations;
    }

    /**
     * The summary step is only ready once the server's totals have arrived and marked it valid, so
     * a step of the right class alone is not waited on.
     */
    private void toSummary() {
        next();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return step() instanceof CheckOutCartSummaryFragment && ((BaseFragmentCheckOut) step()).isValidInfo;
            }
        });
    }

    /** Opened in landscape on a phone: the checkout holds portrait until it is left. */
    @Test
    @Config(qualifiers = "land")
    public void checksOutTheCartThroughAddressTotalsAndDonationsAndPlacesTheOrder() throws Exception {
        createParty("Alpha", "Ana");
        String cartId = newCart();
        item(cartId, "SR-100", "200.00", null);
        item(cartId, "SR-200", "30.00", null);
        // the party's host, who is not the buyer typed below
        CheckOutPojo cart = new Gson().fromJson(cartColumn("extra_data"), CheckOutPojo.class);
        // The host id is written into the cart's JSON so the test can later check that the
        // submitted order carries it.
        cart.hostId = "H-1";
        new CartUtils(main).updateExtraData(cartId, new Gson().toJson(cart));
        ListView carts = (ListView) shown().getView().findViewById(R.id.partyplanning__party_carts);
        carts.performItemClick(carts.getAdapter().getView(0, null, carts), 0, 0);
        idle();
        assertTrue(step() instanceof CheckOutInfoFragment);
        // the host's address is taken; a ZIP of another state is refused by the address check
        ((EditText) step().getView().findViewById(R.id.partyplanning__host_lastname)).setText("Ruiz");
        ((EditText) step().getView().findViewById(R.id.partyplanning__party_zip)).setText("10001");
        next();
        assertEquals("ZIP 10001 is not in TX", alertMessage());
        assertTrue(step() instanceof CheckOutInfoFragment);
        ((EditText) step().getView().findViewById(R.id.partyplanning__party_zip)).setText("73301");
        toSummary();
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        ((BaseFragmentCheckOut) step()).hideKeyBoard();
        assertFalse("hiding leaves a closed keyboard closed", shadowOf(keyboard).isSoftInputVisible());
        // 235.50 at Texas tax 6.25 %, shipping free over 150
        CheckOutPojo data = new Gson().fromJson(((BaseFragmentCheckOut) step()).getJsonData(), CheckOutPojo.class);
        // The server's prices give a subtotal of 235.50, not the catalog's 230.00. Tax at 6.25 %
        // is 14.72 and shipping is free above 150, so the total is 250.22.
        assertEquals(235.5, data.totals.partyOrderTotals.SubtotalAmount, 0.001);
        assertEquals(250.22, data.totals.partyOrderTotals.TotalAmount, 0.01);
        // the server's price replaces the catalog's on the line and in the cart's total
        assertEquals(235.5, Double.parseDouble(cartColumn("total")), 0.001);
        // Donations add up: 5, then 3 more makes 8, so the total becomes 250.22 + 8 = 258.22. Two
        // more, with round-up checked, brings the donations to 10.
        assertEquals(5.0, donate("5", false), 0.001);
        assertEquals(8.0, donate("3", false), 0.001);
        data = new Gson().fromJson(((BaseFragmentCheckOut) step()).getJsonData(), CheckOutPojo.class);
        assertEquals(258.22, data.totals.partyOrderTotals.TotalAmount, 0.01);
        assertEquals(10.0, donate("2", true), 0.001);
        // back to the address step and on again: the totals come anew, the donations made stay
        main.getActionBar().getCustomView().findViewById(R.id.actionbar_left).performClick();
        idle();
        assertTrue(step() instanceof CheckOutInfoFragment);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        toSummary();
        // Totals are fetched again, but the 10 already donated stay, so one more makes 11 and the
        // total is 250.22 + 11 = 261.22.
        assertEquals(11.0, donate("1", false), 0.001);
        data = new Gson().fromJson(((BaseFragmentCheckOut) step()).getJsonData(), CheckOutPojo.class);
        assertEquals(261.22, data.totals.partyOrderTotals.TotalAmount, 0.01);
        next();
        assertTrue(step() instanceof CheckOutPaymentFragment);
        step().getView().findViewById(R.id.partyplanning__payment_submit).performClick();
        // Submitting runs asynchronously. The cart's JSON marks the order as no longer editable
        // once it is placed, and after that the order id and the host sent with it can be read.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !new Gson().fromJson(cartColumn("extra_data"), CheckOutPojo.class).editableOrder;
            }
        });
        CheckOutPojo placed = new Gson().fromJson(cartColumn("extra_data"), CheckOutPojo.class);
        assertNotNull(placed.order.OrderID);
        assertEquals("the order names the party's host, as its totals did", "H-1", placed.submitOrder.HostId);
    }

    @Test
    public void totalsRefusedByTheServerShowItsMessageAndHoldTheStep() throws Exception {
        createParty("Alpha", "Ana");
        String cartId = newCart();
        item(cartId, "EX-100", "10.00", null);
        ListView carts = (ListView) shown().getView().findViewById(R.id.partyplanning__party_carts);
        carts.performItemClick(carts.getAdapter().getView(0, null, carts), 0, 0);
        idle();
        ((EditText) step().getView().findViewById(R.id.partyplanning__host_lastname)).setText("Ruiz");
        next();
        // The server refuses the totals for EX-100. Its message is shown, and the summary step
        // stays with isValidInfo false, so the flow cannot go on.
        assertEquals("Item EX-100 is not sold at price type Customer", alertMessage());
        assertTrue(step() instanceof CheckOutCartSummaryFragment);
        assertTrue(!((BaseFragmentCheckOut) step()).isValidInfo);
    }

    @Test
    public void opensAPartyAndAddsACartWhoseItemsCountInTheList() {
        createParty("Alpha", "Ana");
        newCart();
        // The party's cart list shows the one cart that newCart made.
        ListView carts = (ListView) shown().getView().findViewById(R.id.partyplanning__party_carts);
        assertEquals(1, carts.getAdapter().getCount());
    }
}
