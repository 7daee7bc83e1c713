package com.nordenia.stencil.core;

import android.app.Application;
import android.database.Cursor;

import com.nordenia.leaplibrary.commons.error.LeapError;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.stencil.lib.core.catalogs.CatalogsServiceImpl;
import com.nordenia.stencil.lib.core.catalogs.entity.Catalog;
import com.nordenia.stencil.lib.core.director.DirectorServiceImpl;
import com.nordenia.stencil.lib.core.director.FeedSync;
import com.nordenia.stencil.lib.core.director.callback.StartCallback;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.ProductsQuery;
import com.nordenia.stubs.server.PlatformServer;
import com.nordenia.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DirectorServiceTest {

    private Application app;
    private FeedSync feeds;
    private DirectorServiceImpl director;
    private final List<Object> results = new ArrayList<Object>();

    private final StartCallback callback = new StartCallback() {
        public void startSuccess() {
            results.add("success");
        }

        public void startFailed(LeapError error) {
            results.add(error);
        }
    };

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        MobileLibraryFactory.init(app);
        feeds = new FeedSync(app);
        director = new DirectorServiceImpl(feeds, MobileLibraryFactory.getInstance());
    }

    @Test
    public void startBringsCatalogsProductsAndFiles() {
        CatalogsServiceImpl catalogs = new CatalogsServiceImpl(app, feeds);

        director.start(callback);

        assertEquals(1, results.size());
        assertEquals("success", results.get(0));
        Catalog book = null;
        for (Catalog catalog : catalogs.getCatalogs()) {
            assertFalse(catalog.isDownloading());
            if (catalog.getContent().assetname.equals("spring-book.ziplf")) {
                book = catalog;
            }
        }
        assertTrue(new File(book.getPreviewImagePath()).exists());
        String pages = book.getContent().contentPath.replace(".ziplf", "_zip");
        assertTrue(new File(pages, "page_2.jpglf").exists());
        assertTrue(new File(pages + "_single", "page_0.jpglf").exists());

        Cursor cursor = app.getContentResolver().query(new StencilContentUri(app).getProductPriceUri(), ProductsQuery.PROJECTION,
                "products.catalogId=? AND products.catalogPage in (?,?)", new String[]{"product-book", "2", "3"}, null);
        assertTrue(cursor.moveToNext());
        assertEquals("PB-200", cursor.getString(ProductsQuery.SKU));
        assertEquals("40.50", cursor.getString(ProductsQuery.PRICE));
        assertTrue(new File(cursor.getString(ProductsQuery.CONTENTPATH)).exists());
        assertFalse(cursor.moveToNext());
        cursor.close();
    }

    @Test
    public void startFailsOnceWhenTheServerIsDown() throws Exception {
        PlatformServer server = TestServer.start();
        server.stop();
        try {
            director.start(callback);
        } finally {
            server.start(PlatformServer.PORT);
        }
        assertEquals(1, results.size());
        LeapError error = (LeapError) results.get(0);
        assertEquals("LeapMobileLibrary", error.domain);
        assertNotNull(error.description);
    }
}
