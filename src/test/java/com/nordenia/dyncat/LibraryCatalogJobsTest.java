package com.nordenia.dyncat;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.dynamiccatalogs.CreateCartDialogFragment;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.DynamicCatalogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.nordenia.dyncat.DynCatFlow.*;
import static org.junit.Assert.assertEquals;

/** The library's dynamic catalog, as the page-flip viewer hands a catalog over to it in portrait. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCatalogJobsTest {

    @Test
    public void searchAndCartButtonsCreateACartThenAddToIt() throws Exception {
        Intent intent = openCatalog(signIn(false), "Showroom");
        intent.setClass(RuntimeEnvironment.getApplication(), DynamicCatalogActivity.class);
        DynamicCatalogActivity catalog = Robolectric.buildActivity(DynamicCatalogActivity.class, intent).setup().get();
        final GridView grid = (GridView) catalog.findViewById(R.id.stencil__dynamic_catalog_grid);
        waitUntil(new Condition() {
            public boolean holds() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
            }
        });
        waitUntil(new Condition() {
            public boolean holds() {
                return ((ViewGroup) catalog.findViewById(R.id.stencil__categories_drawer)).getChildCount() == 1;
            }
        });
        SearchView search = (SearchView) catalog.getActionBar().getCustomView().findViewById(R.id.stencil__dynamic_catalog_search);
        search.setQuery("desk", false);
        waitUntil(new Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == 2;
            }
        });

        // No cart yet: a product's cart button creates one with the product.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.stencil__img_add_item_cart).performClick();
        idle();
        fillCart(find(catalog, CreateCartDialogFragment.class), "Visit", "Host");
        final String cartId = value("carts", "cart_id", "name like ?", "Visit - %");
        assertEquals(1, rows("cart_items", "cart_id=?", cartId));

        // The new cart is selected: the next product goes into it.
        final LinearLayout strip = (LinearLayout) catalog.findViewById(R.id.stencil__dynamic_catalog_carts_layout);
        waitUntil(new Condition() {
            public boolean holds() {
                return strip.getChildCount() == 1;
            }
        });
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.stencil__img_add_item_cart).performClick();
        idle();
        assertEquals(2, rows("cart_items", "cart_id=?", cartId));
        assertEquals(235.5, Double.parseDouble(value("carts", "total", "cart_id=?", cartId)), 0.001);
    }
}
