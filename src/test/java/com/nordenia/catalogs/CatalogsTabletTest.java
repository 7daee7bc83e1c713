/*
 * Robolectric tests run under the xlarge-land qualifiers; they use the CatalogsScreen helpers to
 * open the catalog list and tap a row, then build the Gallery activity from the Intent that the
 * tap started. They check that the tablet shows a GridView, that a viewer rebuilt from saved state
 * survives two orientation changes, and, under a phone configuration set per test, which page
 * number the single and double taps pass on.
 */
package com.nordenia.catalogs;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.catalogs.CatalogTopBarFragment;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.nordenia.catalogs.CatalogsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The catalogs of the first drawer row on a tablet: a grid, whose page catalogs open as spreads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class CatalogsTabletTest {

    @Test
    public void gridShowsTheCatalogsAndOpensThePageViewer() {
        MainActivity main = openCatalogs();
        assertTrue(catalogList(main) instanceof GridView);
        // Seven is the number of catalogs the test server's feeds hold, the same count the phone
        // tests expect from the list.
        assertEquals(7, catalogList(main).getAdapter().getCount());
        Intent intent = tap(main, "Spring Book");
        assertEquals(Gallery.class.getName(), intent.getComponent().getClassName());
        // The Spring Book viewer is expected to hold three pages in its ViewPager.
        assertEquals(3, pages(Robolectric.buildActivity(Gallery.class, intent).setup().get()).getAdapter().getCount());
    }

    @Test
    public void theViewerRecreatedFromItsSavedStateTurnsAndAnswersTaps() {
        Intent intent = tap(openCatalogs(), "Spring Book");
        Bundle saved = new Bundle();
        // Only the Bundle filled by saveInstanceState is kept from this first viewer; the
        // controller below creates a new activity from the same Intent plus that state.
        Robolectric.buildActivity(Gallery.class, intent).setup().saveInstanceState(saved);
        // As after the process was ended in the background: a new viewer from the saved state.
        ActivityController<Gallery> again = Robolectric.buildActivity(Gallery.class, intent).setup(saved);
        // The recreated viewer goes to portrait and back to landscape, passing through two
        // configuration changes before its pages are counted and tapped.
        RuntimeEnvironment.setQualifiers("+port");
        again.configurationChange();
        RuntimeEnvironment.setQualifiers("+land");
        again.configurationChange();
        assertEquals(3, pages(again.get()).getAdapter().getCount());
        singleTap(pages(again.get()));
        assertTrue(again.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CatalogTopBarFragment);
    }

    /** On a phone a page catalog shows one page an item, numbered from 1: both taps name that page. */
    @Test
    @Config(qualifiers = "normal-port")
    public void onAPhoneTheSingleAndTheDoubleTapNameTheSamePage() {
        Gallery gallery = Robolectric.buildActivity(Gallery.class, tap(openCatalogs(), "Product Book")).setup().get();
        singleTap(pages(gallery));
        // The fragment that the single tap put in the content frame carries its page in the
        // catalogPage argument; that value is read before onBackPressed removes the fragment.
        int single = gallery.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getInt("catalogPage");
        gallery.onBackPressed();
        doubleTap(pages(gallery));
        // The double tap on the same first item must name page 1 as well, so both gestures count
        // pages from 1.
        assertEquals(1, gallery.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getInt("catalogPage"));
        assertEquals(1, single);
    }
}
