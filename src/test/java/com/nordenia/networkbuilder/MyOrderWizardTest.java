/*
 * Runs the member order wizard from its drawer row, through information, products and summary, and
 * the two cash and carry orders, against the test server. An order starts from the drawer, from a
 * cart saved in the Session preferences, or from a cart given to a navigation manager. Every order
 * then goes through the same ProductsFragment and SummaryFragment. Totals are read from the panel
 * text and polled with waitUntil, and products(), item(), row() and tap() reach the product list
 * by SKU.
 */
package com.nordenia.networkbuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.networkbuilder.core.cashcarry.OrderNavegationManager;
import com.nordenia.networkbuilder.core.cashcarry.PrivateOrderNavegationManager;
import com.nordenia.networkbuilder.core.common.entity.Product;
import com.nordenia.networkbuilder.ui.cashcarry.order.OrderInfoFragment;
import com.nordenia.networkbuilder.ui.cashcarry.order.PrivateOrderInfoFragment;
import com.nordenia.networkbuilder.ui.myorder.MyOrderInfoFragment;
import com.nordenia.networkbuilder.ui.myorder.ProductsFragment;
import com.nordenia.networkbuilder.ui.myorder.SummaryFragment;
import com.nordenia.networkbuilder.ui.myorder.adapters.ProductsAdapter;
import com.nordenia.stencil.app.FactoryMenuImpl;
import com.nordenia.stencil.lib.ui.menu.DrawerItemClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The member order wizard and the cash & carry order, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderWizardTest extends NetworkBuilderFlow {

    /** A cart as the cart screen hands it on: CartId, Order.OrderItems and TOTALS. */
    private static final String CART = "{\"CartId\":\"7\",\"Order\":{\"OrderItems\":["
            + "{\"Sku\":\"NB-300\",\"Qty\":3,\"PV\":0,\"AvailQty\":0,\"UV\":0,\"BkOdrQty\":0,\"Price\":2.5}]},"
            + "\"TOTALS\":{\"subtotal\":7.5,\"total\":0.0}}";

    @Test
    public void placesAnOrderForASearchedMember() {
        openRow(FactoryMenuImpl.MyOrderItem.class);
        step(MyOrderInfoFragment.class);
        // without a ship address the member placing the order is looked up and filled in
        waitForSignedInMember();
        // Searching with the first name empty fills in no one, so the last name stays empty.
        click(R.id.stencil__myorder_personal_search_btn);
        assertEquals("", text(R.id.networkbuilder__myorder_last_name));
        type(R.id.networkbuilder__myorder_first_name, "Ben");
        // A search for the first name Ben finds Miller, and the polling waits for that reply.
        click(R.id.stencil__myorder_personal_search_btn);
        waitUntil(new Condition() {
            public boolean holds() {
                return text(R.id.networkbuilder__myorder_last_name).equals("Miller");
            }
        });
        // Ben has no billing address: the shipping one is used
        assertEquals("5 Park Ave", ((TextView) current().getView().findViewById(R.id.networkbuilder__myorder_bill_address)
                .findViewById(R.id.networkbuilder__address1)).getText().toString());
        next();

        step(ProductsFragment.class);
        ListView list = products();
        // The row is found by its rendered SKU text rather than by position, so the catalogue's
        // order does not matter.
        int energyBar = row(list, "NB-300");
        tap(list, energyBar);
        // Two taps put two NB-300 in the order, shown in the panel as 2 x 2.50 = 5.00.
        tap(list, energyBar);
        // the panel's total follows every tap
        assertTrue(text(R.id.networkbuilder__totals_text), text(R.id.networkbuilder__totals_text).contains("Total: $5.00"));
        DrawerItemClickListener drawer = RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                .getInstance(DrawerItemClickListener.class);
        // While the wizard runs, the drawer refuses navigation. Placing the order allows
        // navigation again.
        assertFalse(drawer.isNavigationAllowed());
        next();

        // 2 x 2.50, tax 8.875 % in NY, standard shipping 7.50
        step(SummaryFragment.class);
        // 2 x 2.50 = 5.00. Tax at 8.875 % of 5.00 is 0.44375, rounded to 0.44. The total is 5.00 +
        // 0.44 + 7.50 = 12.94.
        waitUntil(new Condition() {
            public boolean holds() {
                return text(R.id.networkbuilder__totals_text).contains("Total: $12.94");
            }
        });
        assertTrue(text(R.id.networkbuilder__totals_text), text(R.id.networkbuilder__totals_text).contains("Tax: $0.44"));
        next();
        waitForToast();
        // The order number is O followed by digits. After it, the drawer works again and the
        // summary step is gone.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("The order O\\d+ is placed."));
        assertTrue(drawer.isNavigationAllowed());
        assertFalse(current() instanceof SummaryFragment);
    }

    @Test
    public void refusesAnEmptyRequiredFieldAndAnAddressTheServerRejects() throws Exception {
        openRow(FactoryMenuImpl.MyOrderItem.class);
        step(MyOrderInfoFragment.class);
        waitForSignedInMember();
        // Clearing the last name that was filled in from the signed-in member makes it the empty
        // required field.
        type(R.id.networkbuilder__myorder_last_name, "");
        next();
        assertNotNull(((TextView) current().getView().findViewById(R.id.networkbuilder__myorder_last_name)).getError());

        type(R.id.networkbuilder__myorder_last_name, "Lopez");
        // With the last name back, the ship zip 99999 is the only fault, and the server's text
        // shows in the alert.
        typeAddress(R.id.networkbuilder__myorder_ship_address, "12 Main St", "Salt Lake City", "UT", "99999");
        next();
        assertEquals("A01-ZIP 99999 not found", alertMessage());
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // a log-out that OK started would end here, its progress gone
        waitUntil(new Condition() {
            public boolean holds() {
                return !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
            }
        });
        // OK must only close the alert: the activity keeps running, the profile stays logged in
        // and the information step stays current.
        assertFalse(main.isFinishing());
        assertTrue(MobileLibraryFactory.getInstance().getProfileService().isLogged());
        assertTrue(current() instanceof MyOrderInfoFragment);
    }

    @Test
    public void aSentCartBecomesTheOrder() {
        // The cart is committed under TO_NB and TO_NB_DATA before the drawer row is opened, since
        // the order picks it up from there.
        main.getSharedPreferences("Session", Context.MODE_PRIVATE).edit().putBoolean("TO_NB", true)
                .putString("TO_NB_DATA", CART).commit();
        openRow(FactoryMenuImpl.MyOrderItem.class);
        step(MyOrderInfoFragment.class);
        waitForSignedInMember();
        next();
        step(ProductsFragment.class);
        ListView list = products();
        assertEquals(3, item(list, "NB-300").Qty);
        // After use, TO_NB_DATA is overwritten with {}, so the cart is taken only once.
        assertEquals("{}", main.getSharedPreferences("Session", Context.MODE_PRIVATE).getString("TO_NB_DATA", null));

        // 3 x 2.50, tax 6.1 % in UT, standard shipping 7.50; then a calculation that comes back empty holds the order
        next();
        SummaryFragment summary = step(SummaryFragment.class);
        // 3 x 2.50 = 7.50. Tax at 6.1 % of 7.50 is 0.4575, rounded to 0.46. The total is 7.50 +
        // 0.46 + 7.50 = 15.46.
        waitUntil(new Condition() {
            public boolean holds() {
                return text(R.id.networkbuilder__totals_text).contains("Total: $15.46");
            }
        });
        // An empty CalculateOrder reply is fed straight to the summary. After it, next must
        // neither leave the step nor show an order toast.
        summary.onResponse("CalculateOrder", "");
        next();
        // Ten rounds of idling with 30 ms sleeps, about 300 ms in all, give any order placement
        // time to show. Nothing else can be waited on, because the expected outcome is that
        // nothing happens.
        for (int i = 0; i < 10; i++) {
            idle();
            SystemClock.sleep(30);
        }
        assertTrue(current() instanceof SummaryFragment);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cashAndCarryOrderOfAnAnonymousBuyerAndOfAMember() {
        // anonymous buyer: customer price 3.00; UT tax 6.1 %, shipping 7.50
        new OrderNavegationManager(main).setJsonData(CART);
        // The cart at the customer price of 3.00: 3 x 3.00 = 9.00. Tax at 6.1 % is 0.549, rounded
        // to 0.55. The total is 9.00 + 0.55 + 7.50 = 17.05.
        cashAndCarry(new OrderInfoFragment(), "Total: $17.05");
        // member: member price 2.50
        new PrivateOrderNavegationManager(main).setJsonData(CART);
        // The same cart at the member price of 2.50 gives 15.46, as in the sent-cart test.
        cashAndCarry(new PrivateOrderInfoFragment(), "Total: $15.46");
    }

    /**
     * Starts at the given first step and takes the cart through products and summary. The cart set
     * on the navigation manager beforehand supplies the three NB-300.
     */
    private void cashAndCarry(Fragment first, final String total) {
        main.addFragment(first);
        idle();
        step(first.getClass());
        waitForSignedInMember();
        next();
        step(ProductsFragment.class);
        assertEquals(3, item(products(), "NB-300").Qty);
        next();
        step(SummaryFragment.class);
        waitUntil(new Condition() {
            public boolean holds() {
                return text(R.id.networkbuilder__totals_text).contains(total);
            }
        });
        assertTrue(text(R.id.networkbuilder__totals_text), text(R.id.networkbuilder__totals_text).contains(total));
        // Toasts are reset so the toast awaited next belongs to this order and not to one left by
        // an earlier call.
        ShadowToast.reset();
        next();
        waitForToast();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The order O"));
    }

    private ListView products() {
        // Polls until the adapter has rows, because the list is empty when the step first shows.
        final ListView list = (ListView) current().getView().findViewById(R.id.networkbuilder__myorder_products_list);
        waitUntil(new Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    private static Product item(ListView list, String sku) {
        // Looks a product up in the adapter's items by SKU. A missing SKU fails the test with an
        // AssertionError.
        for (Product product : ((ProductsAdapter) list.getAdapter()).getItems()) {
            if (product.Sku.equals(sku)) {
                return product;
            }
        }
        throw new AssertionError("no product " + sku);
    }

    private static int row(ListView list, String sku) {
        // Renders each row afresh, with no recycled view, and matches its label "SKU: " plus the
        // SKU, returning that row's position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView skuView = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.limu__product_sku);
            if (skuView.getText().toString().equals("SKU: " + sku)) {
                return i;
            }
        }
        throw new AssertionError("no product " + sku);
    }

    private static void tap(ListView list, int row) {
        // Clicks a freshly rendered row view, then idles so the click's posted work, such as the
        // totals update, runs.
        list.getAdapter().getView(row, null, list).performClick();
        idle();
    }
}
