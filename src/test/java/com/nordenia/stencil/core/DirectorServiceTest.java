/*
 * Starts the director against the test server and checks both its outcomes through a callback that
 * records each result in order. On success it checks that catalogs, catalog pages, previews and
 * product prices are on disk and in the provider. On failure it checks that one error is reported.
 * The first test also checks the injector's wiring: the library manager is the factory's instance,
 * and each service can be resolved.
 */
package com.nordenia.stencil.core;

import android.app.Application;
import android.database.Cursor;

import com.google.inject.Injector;
import com.nordenia.leaplibrary.api.MobileLibraryManager;
import com.nordenia.leaplibrary.commons.error.LeapError;
import com.nordenia.leaplibrary.impl.MobileLibraryFactory;
import com.nordenia.stencil.lib.core.account.AccountService;
import com.nordenia.stencil.lib.core.analytics.LFCampaignData;
import com.nordenia.stencil.lib.core.authenticator.AuthenticatorService;
import com.nordenia.stencil.lib.core.catalogs.CatalogsService;
import com.nordenia.stencil.lib.core.catalogs.entity.Catalog;
import com.nordenia.stencil.lib.core.commons.CommonsService;
import com.nordenia.stencil.lib.core.director.DirectorService;
import com.nordenia.stencil.lib.core.director.callback.StartCallback;
import com.nordenia.stencil.lib.core.dynamiccatalogs.DynamicCatalogService;
import com.nordenia.stencil.lib.core.messages.MessagesService;
import com.nordenia.stencil.lib.core.polls.PollsService;
import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.ProductsQuery;
import com.nordenia.stencil.lib.ui.menu.DrawerItemClickListener;
import com.nordenia.stencil.lib.ui.menu.FactoryMenu;
import com.nordenia.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DirectorServiceTest {

    private Application app;
    private Injector injector;
    private DirectorService director;
    /**
     * Filled by the callback: the string "success" or the LeapError. The assertions rely on
     * exactly one entry per start.
     */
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
        injector = RoboGuice.getInjector(app);
        director = injector.getInstance(DirectorService.class);
    }

    /**
     * Through the app's wiring (AppModule): the services are single objects that share the feeds.
     */
    @Test
    public void startBringsCatalogsProductsAndFiles() {
        // The injector must hand out the factory's own manager instance, not a new one.
        assertSame(MobileLibraryFactory.getInstance(), injector.getInstance(MobileLibraryManager.class));
        assertSame(injector.getInstance(DrawerItemClickListener.class), injector.getInstance(DrawerItemClickListener.class));
        for (Class<?> type : new Class<?>[]{AuthenticatorService.class, AccountService.class, CommonsService.class, ResourcesService.class,
                MessagesService.class, PollsService.class, DynamicCatalogService.class, LFCampaignData.class, FactoryMenu.class}) {
            assertNotNull(injector.getInstance(type));
        }
        CatalogsService catalogs = injector.getInstance(CatalogsService.class);

        // The checks that follow read results at once, so they rely on the callback having run
        // before start returns.
        director.start(callback);

        assertEquals(1, results.size());
        assertEquals("success", results.get(0));
        // Stays null if no catalog has that asset name, and the file check below then fails with a
        // NullPointerException.
        Catalog book = null;
        for (Catalog catalog : catalogs.getCatalogs()) {
            assertFalse(catalog.isDownloading());
            if (catalog.getContent().assetname.equals("spring-book.ziplf")) {
                book = catalog;
            }
        }
        assertTrue(new File(book.getPreviewImagePath()).exists());
        // The page folder is the content path with ".ziplf" replaced, e.g. "spring-book.ziplf"
        // becomes "spring-book_zip". The single-page folder adds "_single" to that.
        String pages = book.getContent().contentPath.replace(".ziplf", "_zip");
        assertTrue(new File(pages, "page_2.jpglf").exists());
        assertTrue(new File(pages + "_single", "page_0.jpglf").exists());

        // Pages 2 or 3 of the product-book catalog must yield exactly one product, PB-200 at
        // 40.50, with its content file present.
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
        // Stops the server so start cannot reach it. The finally restarts it, so the other tests
        // find it running.
        TestServer.start().stop();
        try {
            director.start(callback);
        } finally {
            TestServer.start();
        }
        // A failed start must call the callback once, with an error from the library's domain and
        // a description.
        assertEquals(1, results.size());
        LeapError error = (LeapError) results.get(0);
        assertEquals("LeapMobileLibrary", error.domain);
        assertNotNull(error.description);
    }
}
