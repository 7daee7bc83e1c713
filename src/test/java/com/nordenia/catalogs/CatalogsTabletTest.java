package com.nordenia.catalogs;

import android.content.Intent;
import android.widget.GridView;

import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        assertEquals(7, catalogList(main).getAdapter().getCount());
        Intent intent = tap(main, "Spring Book");
        assertEquals(Gallery.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, pages(Robolectric.buildActivity(Gallery.class, intent).setup().get()).getAdapter().getCount());
    }
}
