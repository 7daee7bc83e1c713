/*
 * Opens the Product Book catalog in the gallery, and a double tap on its first page shows the list
 * of that spread's products. Clicking a product opens its detail screen for a result. There the
 * add button creates a cart through the dialog, and the detail screen finishes with the cart's id.
 * That result is handed back to the gallery, after which the list's cart button adds the next
 * product to the same cart. The provider is queried to check the quantity, the item count and the
 * total.
 */
package com.nordenia.dyncat;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.dynamiccatalogs.CreateCartDialogFragment;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.DialogCatalogListFragment;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.ProductDetailActivity;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.nordenia.dyncat.DynCatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The products of a page-flip catalog's spread: the detail screen and the list add them to carts. */
@RunWith(RobolectricTestRunner.class)
public class PageProductsJobsTest {

    /**
     * Finds a product row by its SKU text, building each row from the adapter. Throws an
     * AssertionError if no row has that SKU.
     */
    private static View row(ListView products, String sku) {
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            View row = products.getAdapter().getView(i, null, products);
            if (sku.equals(((TextView) row.findViewById(R.id.stencil__view_dynamicacatlog_listitem_sku)).getText().toString())) return row;
        }
        throw new AssertionError("no product " + sku);
    }

    @Test
    public void detailScreenCreatesACartWithTheProductAndTheListAddsTheNext() throws Exception {
        Gallery gallery = Robolectric.buildActivity(Gallery.class, openCatalog(signIn(false), "Product Book")).setup().get();
        // The first child of the pages container is taken to be the pager, and the double tap on
        // it brings up the product list.
        doubleTap((ViewPager) ((ViewGroup) gallery.findViewById(R.id.stencil__gallery_pages)).getChildAt(0));
        DialogCatalogListFragment list = (DialogCatalogListFragment) shown(gallery);
        final ListView products = (ListView) list.getView().findViewById(R.id.stencil__catalog_list_products);
        waitUntil(new Condition() {
            public boolean holds() {
                // The spread has two products, PB-100 and PB-200, used below.
                return products.getAdapter().getCount() == 2;
            }
        });

        row(products, "PB-100").performClick();
        // Clicking the row starts the detail screen for a result; the recorded request is kept so
        // that its intent can be used to return the result later.
        ShadowActivity.IntentForResult opened = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(ProductDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, opened.intent).setup().get();
        assertEquals("Blue Vase", ((TextView) detail.findViewById(R.id.stencil__dynamic_catalog_detail_title)).getText().toString());
        detail.findViewById(R.id.stencil__lab_add_to).performClick();
        idle();
        fillCart(find(detail, CreateCartDialogFragment.class), "Visit", "Host");
        // Saving the new cart finishes the detail screen, and its result intent carries the new
        // cart's id under "cartId".
        assertTrue(detail.isFinishing());
        Intent result = shadowOf(detail).getResultIntent();
        final String cartId = result.getStringExtra("cartId");
        assertEquals("1", value("cart_items", "quantity", "cart_id=? AND sku=?", cartId, "PB-100"));

        // Back in the list, the new cart is the selected one: the next product's cart button adds there.
        shadowOf(gallery).receiveResult(opened.intent, Activity.RESULT_OK, result);
        // One chip in the strip shows that the gallery's list took the returned cart as the
        // selected one.
        final LinearLayout strip = (LinearLayout) list.getView().findViewById(R.id.stencil__dynamic_catalog_carts_layout);
        waitUntil(new Condition() {
            public boolean holds() {
                return strip.getChildCount() == 1;
            }
        });
        row(products, "PB-200").findViewById(R.id.stencil__img_add_item_cart).performClick();
        idle();
        assertEquals(2, rows("cart_items", "cart_id=?", cartId));
        // The second product is added to the same cart, giving 2 items and a stored total of 65.5.
        assertEquals(65.5, Double.parseDouble(value("carts", "total", "cart_id=?", cartId)), 0.001);
    }
}
