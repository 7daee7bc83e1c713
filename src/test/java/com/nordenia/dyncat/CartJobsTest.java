/*
 * Exercises the cart strip of a dynamic catalog on a live DynamicCatalogActivity, built from the
 * intent that openCatalog returns after signIn. The paid flag chooses whether checkout shows the
 * purchase dialog or the send screen. openShowroom stores the activity and its product grid in
 * fields that the other helpers read, so each test calls it first. Carts are made through the
 * create dialog, filled by sending drag events to a strip cell and opened into a CartFragment, and
 * checks read the carts and cart_items tables through value and rows. In these numbers SR-100
 * costs 200.00 and SR-200 costs 35.50.
 */
package com.nordenia.dyncat;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.dynamiccatalogs.CartFragment;
import com.nordenia.dsa.ui.dynamiccatalogs.CreateCartDialogFragment;
import com.nordenia.dsa.ui.dynamiccatalogs.DynamicCatalogActivity;
import com.nordenia.dsa.ui.dynamiccatalogs.ProductDetailActivity;
import com.nordenia.stencil.lib.buy.PurchaseDialogFragment;
import android.widget.EditText;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.SendCartFragment;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static com.nordenia.dyncat.DynCatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The carts of the dynamic catalog "Showroom" opened from the catalogs row: create carts, add
 * products by drag, work on a cart's lines and total, delete, send.
 */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    private DynamicCatalogActivity catalog;
    private GridView grid;

    private void openShowroom(boolean paid) throws Exception {
        Intent intent = openCatalog(signIn(paid), "Showroom");
        assertEquals(DynamicCatalogActivity.class.getName(), intent.getComponent().getClassName());
        catalog = Robolectric.buildActivity(DynamicCatalogActivity.class, intent).setup().get();
        grid = (GridView) catalog.findViewById(R.id.stencil__dynamic_catalog_grid);
        // Products load after setup; the grid is ready once its adapter exists and holds four
        // rows.
        waitUntil(new Condition() {
            public boolean holds() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
            }
        });
    }

    /** Taps the add-cart icon, types the name, picks a buyer type and saves. */
    private void createCart(String name, String buyerType) {
        catalog.findViewById(R.id.stencil__dynamic_catalog_addcart_icon).performClick();
        // Runs queued work so the dialog fragment is attached before find looks for it.
        idle();
        fillCart(find(catalog, CreateCartDialogFragment.class), name, buyerType);
    }

    private LinearLayout strip() {
        return (LinearLayout) catalog.findViewById(R.id.stencil__dynamic_catalog_carts_layout);
    }

    /** The cart of the strip with this name (the strip shows the name without its date). */
    private View cart(final String name) {
        // A new cart may show up in the strip only after createCart returns, so this waits for the
        // name before the second loop picks the cell.
        waitUntil(new Condition() {
            public boolean holds() {
                for (int i = 0; i < strip().getChildCount(); i++) {
                    if (name.equals(String.valueOf(((TextView) strip().getChildAt(i).findViewById(R.id.stencil__dynamic_cart_name)).getText()))) return true;
                }
                return false;
            }
        });
        for (int i = 0; i < strip().getChildCount(); i++) {
            View cart = strip().getChildAt(i);
            if (name.equals(String.valueOf(((TextView) cart.findViewById(R.id.stencil__dynamic_cart_name)).getText()))) return cart;
        }
        return null;
    }

    /** Long-presses the product's tile and drags it over the cart, then drops it there. */
    private void dragInto(String sku, View cart) throws Exception {
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Column 5 of the product cursor is compared with the SKU; the last matching row wins,
            // and position stays -1 when no row matches.
            if (sku.equals(((Cursor) grid.getAdapter().getItem(i)).getString(5))) position = i;
        }
        // The tile is built from the adapter rather than taken from the grid's children, so the
        // product need not be on screen.
        View tile = grid.getAdapter().getView(position, null, grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, tile, position, position);
        // Start, drop and end are sent to the cart cell in that order; the drop is what adds the
        // product, if the cart's buyer type allows it.
        drag(cart, DragEvent.ACTION_DRAG_STARTED, tile);
        drag(cart, DragEvent.ACTION_DROP, tile);
        drag(cart, DragEvent.ACTION_DRAG_ENDED, tile);
        idle();
    }

    @Test
    public void aProductWithoutCustom1OpensItsDetailWithAnEmptyBooth() throws Exception {
        openShowroom(false);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("SR-100".equals(((Cursor) grid.getAdapter().getItem(i)).getString(5))) {
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }
        ProductDetailActivity detail = next(catalog, ProductDetailActivity.class);
        assertEquals("Oak Desk", text(detail, R.id.stencil__dynamic_catalog_detail_title));
        assertEquals("Solid oak desk, 140 x 70 cm.", text(detail, R.id.stencil__dynamic_catalog_detail_desc));
        // With no custom1 value the booth label keeps its prefix, with nothing after it.
        assertEquals("Booth: ", text(detail, R.id.stencil__dynamic_catalog_booth));
    }

    private static String text(ProductDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private String cartId(String name) {
        // Stored cart names have " - " and a suffix after the typed name, so the lookup matches
        // that prefix.
        return value("carts", "cart_id", "name like ?", name + " - %");
    }

    @Test
    public void createCartsWithBuyerTypesRefuseDuplicateNameAndAddByDrag() throws Exception {
        openShowroom(false);
        createCart("Fair", "Host");
        createCart("Expo", "Guest");
        assertEquals("Host", value("carts", "buyerType", "name like ?", "Fair - %"));
        assertEquals("Guest", value("carts", "buyerType", "name like ?", "Expo - %"));
        // The same name in another case leaves the lower(name) count at 1, so the check ignores
        // case, and an alert gives the reason.
        createCart("fair", "Guest");
        assertEquals(1, rows("carts", "lower(name) like ?", "fair - %"));
        assertEquals("A cart with this name already exists.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        String fair = cartId("Fair");
        dragInto("SR-100", cart("Fair"));
        dragInto("SR-200", cart("Fair"));
        // Dropping a product already in the cart raises that line's quantity and adds no new line.
        dragInto("SR-200", cart("Fair"));
        assertEquals("2", value("cart_items", "quantity", "cart_id=? AND sku=?", fair, "SR-200"));
        // Total: 200.00 + 2 x 35.50 = 271.00.
        assertEquals(271.0, Double.parseDouble(value("carts", "total", "cart_id=?", fair)), 0.001);
        // A product only for guests is refused by the host's cart.
        dragInto("SR-400", cart("Fair"));
        assertEquals(0, rows("cart_items", "cart_id=? AND sku=?", fair, "SR-400"));
        // The same guest-only product is taken by the cart whose buyer type is Guest.
        dragInto("SR-400", cart("Expo"));
        assertEquals(1, rows("cart_items", "cart_id=?", cartId("Expo")));
    }

    /** Opens the cart of the strip with this name. */
    private CartFragment openCart(String name) {
        cart(name).performClick();
        idle();
        // Tapping a strip cell shows that cart in a CartFragment, and the assert fails if none is
        // attached.
        CartFragment cart = find(catalog, CartFragment.class);
        assertTrue(cart != null);
        return cart;
    }

    private View line(CartFragment cart, String sku) {
        ListView lines = (ListView) cart.getView().findViewById(R.id.stencil_cart_items_list);
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            // Each row is built anew from the adapter, so callers fetch it again after every
            // change, as the test does with line(...).
            View row = lines.getAdapter().getView(i, null, lines);
            if (sku.equals(((TextView) row.findViewById(R.id.stencil__dynamic_catalog_detail_sku)).getText().toString())) return row;
        }
        return null;
    }

    private static void done(TextView field, String text) {
        field.setText(text);
        // IME_ACTION_DONE runs the field's editor-action handling, and idle lets its effects land
        // before the checks.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** Holds a finger on the line shown in the list until the long press fires, then lifts it; the line. */
    private static View longPress(CartFragment cart, String sku) {
        ListView lines = (ListView) cart.getView().findViewById(R.id.stencil_cart_items_list);
        // Only rows laid out in the list take touch events, so the list's children are searched
        // and not its adapter.
        for (int i = 0; i < lines.getChildCount(); i++) {
            View row = lines.getChildAt(i);
            if (sku.equals(((TextView) row.findViewById(R.id.stencil__dynamic_catalog_detail_sku)).getText().toString())) {
                View parent = row.findViewById(R.id.stencil__layout_parent);
                long t = SystemClock.uptimeMillis();
                parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
                // Moving the clock one second on while the finger is down lets the long press fire
                // before the lift.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
                idle();
                return row;
            }
        }
        throw new AssertionError("no line " + sku);
    }

    private int light(CartFragment cart, int id) {
        // Returns the drawable resource the light was made from, so a light's state is checked by
        // which icon it shows.
        return shadowOf(((ImageView) cart.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void workOnCartLinesPricesAndTotalThenDeleteLineAndCart() throws Exception {
        openShowroom(false);
        createCart("Fair", "Host");
        String fair = cartId("Fair");
        dragInto("SR-100", cart("Fair"));
        dragInto("SR-200", cart("Fair"));

        CartFragment cart = openCart("Fair");
        // A tap on a line adds one unit, so SR-100 goes to 2 and the total to 2 x 200.00 + 35.50 =
        // 435.50.
        line(cart, "SR-100").findViewById(R.id.stencil__layout_parent).performClick();
        assertEquals("2", value("cart_items", "quantity", "cart_id=? AND sku=?", fair, "SR-100"));
        assertEquals(435.5, Double.parseDouble(value("carts", "total", "cart_id=?", fair)), 0.001);
        // The label shows 435, without the fraction.
        assertEquals("435", ((TextView) cart.getView().findViewById(R.id.stencil__total_textview)).getText().toString());
        assertEquals(R.drawable.ic_light_green_on, light(cart, R.id.stencil__light_green));

        // A long press opens the discount choices; neither it nor one more, with them shown, adds a unit.
        assertEquals(View.VISIBLE, longPress(cart, "SR-200").findViewById(R.id.layout_percentage).getVisibility());
        longPress(cart, "SR-200");
        assertEquals("1", value("cart_items", "quantity", "cart_id=? AND sku=?", fair, "SR-200"));

        // 10 % off the origin price of a line, then back to the origin price.
        line(cart, "SR-200").findViewById(R.id.layout_percentage_2).performClick();
        // 10 % off 35.50 is 31.95, so the total is 400.00 + 31.95 = 431.95.
        assertEquals(31.95, Double.parseDouble(value("cart_items", "unit_price", "cart_id=? AND sku=?", fair, "SR-200")), 0.001);
        assertEquals(431.95, Double.parseDouble(value("carts", "total", "cart_id=?", fair)), 0.001);
        line(cart, "SR-200").findViewById(R.id.stencil__dynamic_reset_price).performClick();
        assertEquals(35.5, Double.parseDouble(value("cart_items", "unit_price", "cart_id=? AND sku=?", fair, "SR-200")), 0.001);

        // A typed price: the margin falls to red (2 x 10 + 35.50 over a suggested 2 x 200 + 35.50),
        // then yellow (2 x 50 + 35.50 is 31 %).
        View desk = line(cart, "SR-100");
        desk.findViewById(R.id.stencil__dynamic_edit_price).performClick();
        done((TextView) desk.findViewById(R.id.stencil__edit_price), "10");
        // 2 x 10 + 35.50 = 55.50, about 13 % of the suggested 435.50.
        assertEquals(55.5, Double.parseDouble(value("carts", "total", "cart_id=?", fair)), 0.001);
        assertEquals(R.drawable.ic_light_red_on, light(cart, R.id.stencil__light_red));
        desk = line(cart, "SR-100");
        desk.findViewById(R.id.stencil__dynamic_edit_price).performClick();
        done((TextView) desk.findViewById(R.id.stencil__edit_price), "50");
        assertEquals(R.drawable.ic_light_yellow_on, light(cart, R.id.stencil__light_yellow));

        // The total typed by hand, then reset to the sum of the lines.
        cart.getView().findViewById(R.id.stencil__dynamic_edit_price_total_image).performClick();
        done((TextView) cart.getView().findViewById(R.id.stencil__dynamic_edit_price_total_edit), "70");
        // A typed total is stored exactly as typed, and the reset icon appears.
        assertEquals("70", value("carts", "total", "cart_id=?", fair));
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.stencil__dynamic_reset_price_total_image).getVisibility());
        cart.getView().findViewById(R.id.stencil__dynamic_reset_price_total_image).performClick();
        // Reset gives back the sum of the lines, 2 x 50 + 35.50 = 135.50.
        assertEquals(135.5, Double.parseDouble(value("carts", "total", "cart_id=?", fair)), 0.001);

        // The delete icon takes one unit off; at none the line goes.
        line(cart, "SR-200").findViewById(R.id.stencil__dynamic_catalog_delete).performClick();
        assertEquals(0, rows("cart_items", "cart_id=? AND sku=?", fair, "SR-200"));
        // Only SR-100 is left: 2 x 50 = 100.00.
        assertEquals(100.0, Double.parseDouble(value("carts", "total", "cart_id=?", fair)), 0.001);

        cart.getView().findViewById(R.id.stencil__delete_imageview).performClick();
        // The cart's delete is confirmed with the dialog's negative button, and the cart's rows in
        // both tables go.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, rows("carts", "cart_id=?", fair));
        assertEquals(0, rows("cart_items", "cart_id=?", fair));
    }

    @Test
    public void startedWithoutExtrasItHandsOnToThePageViewer() {
        DynamicCatalogActivity bare = Robolectric.buildActivity(DynamicCatalogActivity.class, new Intent()).setup().get();
        // An empty intent names no catalog, so the activity starts the Gallery and finishes
        // itself.
        assertEquals(Gallery.class.getName(), shadowOf(bare).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bare.isFinishing());
    }

    @Test
    public void sendCartShowsPurchaseDialogWhileUnpaid() throws Exception {
        openShowroom(false);
        createCart("Fair", "Host");
        dragInto("SR-100", cart("Fair"));
        CartFragment cart = openCart("Fair");
        cart.getView().findViewById(R.id.stencil__checkout_background).performClick();
        idle();
        // While unpaid, checkout shows the purchase dialog and no send screen.
        assertTrue(find(catalog, PurchaseDialogFragment.class) != null);
        assertNull(find(catalog, SendCartFragment.class));
    }

    @Test
    public void sendCartWhenPaidMailsItsLinesAndClosesIt() throws Exception {
        openShowroom(true);
        createCart("Fair", "Host");
        String fair = cartId("Fair");
        dragInto("SR-100", cart("Fair"));
        CartFragment cart = openCart("Fair");
        cart.getView().findViewById(R.id.stencil__checkout_background).performClick();
        idle();
        SendCartFragment send = find(catalog, SendCartFragment.class);
        // The summary lists each line as quantity x title (SKU) price.
        assertTrue(((TextView) send.getView().findViewById(R.id.stencil__send_cart_summary)).getText().toString().contains("1 x Oak Desk (SR-100) 200.00"));
        ((EditText) send.getView().findViewById(R.id.stencil__send_cart_email)).setText("buyer@shop.example");
        send.getView().findViewById(R.id.stencil__send_cart_send).performClick();
        idle();
        Intent mail = shadowOf(catalog).getNextStartedActivity();
        // Sending starts a mail intent whose mailto URI holds the typed address.
        assertEquals("mailto:buyer@shop.example", mail.getDataString());
        // After sending, the cart is flagged in its sincronized column and the back stack is
        // empty.
        assertEquals("1", value("carts", "sincronized", "cart_id=?", fair));
        assertTrue(catalog.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }
}
