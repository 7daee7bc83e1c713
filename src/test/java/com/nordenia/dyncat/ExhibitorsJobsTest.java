/*
 * Drives the exhibitors' screen from the main menu and checks what an unpaid and a paid buyer see.
 * openExhibitors opens the grid and waits for its three tiles. openDetail turns a tile tap into
 * the detail activity it starts, and requestMeeting fills and sends the meeting dialog on that
 * detail screen. The unpaid test narrows the grid by search, including a query with no match, and
 * expects the purchase dialog after sending. The paid test instead checks, through the shared
 * server, that the request was kept.
 */
package com.nordenia.dyncat;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.dynamiccatalogs.DynamicCatalogFragment;
import com.nordenia.dsa.ui.dynamiccatalogs.ProductDetailActivity;
import com.nordenia.dsa.ui.dynamiccatalogs.RequestMeetingDialogFragment;
import com.nordenia.stencil.app.FactoryMenuImpl;
import com.nordenia.stencil.lib.buy.PurchaseDialogFragment;
import com.nordenia.stencil.lib.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.nordenia.dyncat.DynCatFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Exhibitors row: the exhibitors' grid, its search, an exhibitor's detail and the meeting request. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorsJobsTest {

    private static GridView openExhibitors(MainActivity main) {
        openRow(main, FactoryMenuImpl.ExhibitorsItem.class);
        assertTrue(shown(main) instanceof DynamicCatalogFragment);
        final GridView grid = (GridView) main.findViewById(R.id.stencil__dynamic_catalog_grid);
        waitUntil(new Condition() {
            public boolean holds() {
                // Three is the whole list before any search; the null check covers the time before
                // the grid gets its adapter.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
            }
        });
        // Shown over the catalog's own count of products.
        assertEquals("3/3", ((TextView) main.getActionBar().getCustomView().findViewById(R.id.actionbar_items_count)).getText().toString());
        return grid;
    }

    /** The detail screen of the exhibitor at this grid position, as a tap on its tile opens it. */
    private static ProductDetailActivity openDetail(MainActivity main, GridView grid, int position) {
        // The tile's view is built from the adapter and clicked. The activity it starts is only
        // recorded by the shadow, and is read back here.
        grid.getAdapter().getView(position, null, grid).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is used to build and set up the detail activity by hand, because
        // Robolectric records started activities without running them.
        return Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
    }

    /** Opens the meeting request of the detail screen (its button is hidden by design) and sends a message. */
    private static void requestMeeting(ProductDetailActivity detail, String message) {
        // Idling after the click lets the dialog be added before the fragment list is scanned.
        detail.findViewById(R.id.stencil__dynamic_catalog_detail_requestmetting_button).performClick();
        idle();
        RequestMeetingDialogFragment dialog = null;
        // If more than one meeting dialog were present, the last in the list would be used.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof RequestMeetingDialogFragment) dialog = (RequestMeetingDialogFragment) f;
        }
        // The dialog title repeats the exhibitor's name shown on the detail screen, which shows
        // the dialog belongs to that exhibitor.
        assertEquals("Acme Tools", ((TextView) dialog.getView().findViewById(R.id.stencil__suggestions_title)).getText().toString());
        ((EditText) dialog.getView().findViewById(R.id.stencil__suggestions_edit)).setText(message);
        dialog.getView().findViewById(R.id.stencil__suggestions_buttonsend).performClick();
    }

    @Test
    public void browseSearchDetailAndUnpaidMeetingRequest() throws Exception {
        MainActivity main = signIn(false);
        final GridView grid = openExhibitors(main);
        SearchView search = (SearchView) main.getActionBar().getCustomView().findViewById(R.id.stencil__dynamic_catalog_search);
        // Queries are set without submitting, so each wait relies on the grid refiltering as the
        // text changes: one tile, then none, then one again.
        search.setQuery("paint", false);
        waitUntil(new Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == 1;
            }
        });
        search.setQuery("no such exhibitor", false);
        waitUntil(new Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == 0;
            }
        });
        // With zero tiles the not-found view must be visible rather than just an empty grid.
        assertEquals(View.VISIBLE, main.findViewById(R.id.stencil__dynamic_catalog_not_found).getVisibility());
        // The exhibitor's name narrows the grid to a single tile, which openDetail then opens at
        // position 0.
        search.setQuery("Acme", false);
        waitUntil(new Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == 1;
            }
        });

        ProductDetailActivity detail = openDetail(main, grid, 0);
        assertEquals("Acme Tools", ((TextView) detail.findViewById(R.id.stencil__dynamic_catalog_detail_title)).getText().toString());
        assertEquals("Booth: A12", ((TextView) detail.findViewById(R.id.stencil__dynamic_catalog_booth)).getText().toString());

        requestMeeting(detail, "Can we meet on Friday?");
        idle();
        // The flag becomes true if any fragment on the detail screen is a purchase dialog after
        // sending.
        boolean purchase = false;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            purchase |= f instanceof PurchaseDialogFragment;
        }
        assertTrue("the purchase dialog shows while unpaid", purchase);
    }

    @Test
    public void paidMeetingRequestReachesTheServer() throws Exception {
        MainActivity main = signIn(true);
        final GridView grid = openExhibitors(main);
        SearchView search = (SearchView) main.getActionBar().getCustomView().findViewById(R.id.stencil__dynamic_catalog_search);
        search.setQuery("Acme", false);
        waitUntil(new Condition() {
            public boolean holds() {
                return grid.getAdapter().getCount() == 1;
            }
        });
        final ProductDetailActivity detail = openDetail(main, grid, 0);
        requestMeeting(detail, "Can we meet on Friday?");
        // The dialog leaving the fragment list marks the request as handled, so the server is
        // queried only after that.
        waitUntil(new Condition() {
            public boolean holds() {
                for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                    if (f instanceof RequestMeetingDialogFragment) return false;
                }
                return true;
            }
        });
        // The server kept the request: a second one of this buyer to the same exhibitor counts two.
        JsonObject again = new JsonObject();
        again.addProperty("vendor", "Acme Tools");
        again.addProperty("vendorEmail", "sales@acme.example");
        again.addProperty("email", email);
        again.addProperty("comment", "Me too");
        // The handler is called directly with the same exhibitor and buyer. A count of 2 means the
        // request sent through the screen was stored, plus this one; with no stored request the
        // count would be 1.
        JsonObject reply = server.handler(ACCOUNT_CODE + "RequestMeeting").handle(again, server);
        assertEquals(2, reply.get("yourRequests").getAsInt());
    }
}
