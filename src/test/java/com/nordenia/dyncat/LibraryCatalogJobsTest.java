/*
 * Opens the Showroom catalog the way the page-flip viewer hands it over, then drives the library's
 * dynamic catalog activity. openShowroom reroutes the catalog's intent and waits until four
 * products and the category tree are shown. The first test searches and uses the product cart
 * buttons: the first click creates a cart through the dialog, and the second adds to that cart.
 * The second test writes its own category feed before opening the catalog and checks that leaves
 * picked from two groups widen the grid together. pick and named find tree rows by their text.
 */
package com.nordenia.dyncat;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.dynamiccatalogs.CreateCartDialogFragment;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.DynamicCatalogActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.nordenia.dyncat.DynCatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The library's dynamic catalog, as the page-flip viewer hands a catalog over to it in portrait. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCatalogJobsTest {

    /** The Showroom catalog with its four products and its category tree shown. */
    private static DynamicCatalogActivity openShowroom(MainActivity main) {
        // openCatalog returns the viewer's intent; setClass keeps its extras but sends it to the
        // dynamic catalog activity.
        Intent intent = openCatalog(main, "Showroom");
        intent.setClass(RuntimeEnvironment.getApplication(), DynamicCatalogActivity.class);
        final DynamicCatalogActivity catalog = Robolectric.buildActivity(DynamicCatalogActivity.class, intent).setup().get();
        final GridView grid = (GridView) catalog.findViewById(R.id.stencil__dynamic_catalog_grid);
        waitUntil(new Condition() {
            public boolean holds() {
                // Four is the catalog's full product count before any search or category filter.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 4;
            }
        });
        waitUntil(new Condition() {
            public boolean holds() {
                // The drawer is expected to hold exactly one child, the tree view that the second
                // test searches.
                return ((ViewGroup) catalog.findViewById(R.id.stencil__categories_drawer)).getChildCount() == 1;
            }
        });
        return catalog;
    }

    @Test
    public void searchAndCartButtonsCreateACartThenAddToIt() throws Exception {
        DynamicCatalogActivity catalog = openShowroom(signIn(false));
        final GridView grid = (GridView) catalog.findViewById(R.id.stencil__dynamic_catalog_grid);
        SearchView search = (SearchView) catalog.getActionBar().getCustomView().findViewById(R.id.stencil__dynamic_catalog_search);
        // "desk" leaves two products, which the cart clicks below use at positions 0 and 1.
        search.setQuery("desk", false);
        waitUntil(new Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == 2;
            }
        });

        // No cart yet: a product's cart button creates one with the product.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.stencil__img_add_item_cart).performClick();
        idle();
        // Fills and saves the create-cart dialog that the cart click opened.
        fillCart(find(catalog, CreateCartDialogFragment.class), "Visit", "Host");
        // The stored cart name begins with the entered name followed by " - ", so a like pattern
        // finds the new cart's id.
        final String cartId = value("carts", "cart_id", "name like ?", "Visit - %");
        assertEquals(1, rows("cart_items", "cart_id=?", cartId));

        // The new cart is selected: the next product goes into it.
        final LinearLayout strip = (LinearLayout) catalog.findViewById(R.id.stencil__dynamic_catalog_carts_layout);
        // One chip in the carts strip means the new cart is shown as selected. The second click is
        // made only after that.
        waitUntil(new Condition() {
            public boolean holds() {
                return strip.getChildCount() == 1;
            }
        });
        // With a cart selected, this click adds to it instead of opening the dialog again, so the
        // cart holds 2 items.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.stencil__img_add_item_cart).performClick();
        idle();
        assertEquals(2, rows("cart_items", "cart_id=?", cartId));
        // The stored total covers both products, and it is parsed as a double so that 235.5
        // compares within 0.001.
        assertEquals(235.5, Double.parseDouble(value("carts", "total", "cart_id=?", cartId)), 0.001);
    }

    @Test
    public void leavesOfTwoGroupsWithNestedNumericCodesFilterTheGridTogether() throws Exception {
        MainActivity main = signIn(false);
        // A category feed as the sync stores it; code 10 also stands inside code 101.
        String[][] tree = {{"Rooms", "10", "r"}, {"Office", "10.101", "o"}, {"Desks", "10.101.5", "1"},
                {"Lounge", "10.20", "l"}, {"Chairs", "10.20.6", "1.2"}};
        JSONArray rows = new JSONArray();
        for (String[] category : tree) {
            rows.put(new JSONObject().put("name", category[0]).put("hierarchy", category[1]).put("id", category[2]));
        }
        // The file goes into the feeds folder under the catalog's Rooms name, before the catalog
        // opens, so the catalog reads this tree and not a synced one.
        try (FileOutputStream out = new FileOutputStream(new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "feeds"), "Rooms.json"))) {
            out.write(new JSONObject().put("Id", "Rooms").put("Type", "ProductCategory").put("Rows", rows).toString().getBytes("UTF-8"));
        }
        DynamicCatalogActivity catalog = openShowroom(main);
        final GridView grid = (GridView) catalog.findViewById(R.id.stencil__dynamic_catalog_grid);
        View categories = ((ViewGroup) catalog.findViewById(R.id.stencil__categories_drawer)).getChildAt(0);
        // Rooms is picked first. Desks alone then leaves 2 products, and adding Chairs from the
        // other group raises the grid to 4.
        pick(categories, "Rooms");
        pick(categories, "Desks");
        waitUntil(new Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        pick(categories, "Chairs");
        waitUntil(new Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == 4;
            }
        });
    }

    /** Taps the row of the category tree with this name. */
    private static void pick(View categories, String name) {
        View row = named(categories, name);
        assertNotNull("no category " + name, row);
        // Climbs from the label up to the nearest ancestor with a click listener, because the text
        // view itself may not be the clickable row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
    }

    private static View named(View view, String name) {
        // Depth-first search that returns the view itself on an exact text match, otherwise the
        // first match among its children in order, or null.
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = named(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
