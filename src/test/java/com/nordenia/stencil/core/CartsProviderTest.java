/*
 * Writes carts and cart lines through the carts content provider, then checks how the catalog
 * service updates quantities, totals and deletions. It also checks the selections the screens run:
 * by name, by buyer and sync state, and products joined with their prices. Each test inserts its
 * own rows through the two helpers or direct inserts, and then reads them back through
 * ContentUriCarts or the content resolver.
 */
package com.nordenia.stencil.core;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.nordenia.stencil.lib.core.catalogs.entity.ProductItem;
import com.nordenia.stencil.lib.core.dynamiccatalogs.DynamicCatalogService;
import com.nordenia.stencil.lib.core.provider.ContentUriCarts;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.entity.CartItem;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.CartsQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.ProductsQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Carts and their lines as the cart screens write and read them through the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class CartsProviderTest {

    /**
     * The injected DynamicCatalogService changes lines and totals; carts reads them back.
     */
    private Application app;
    private ContentUriCarts carts;
    private DynamicCatalogService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        carts = new ContentUriCarts(app);
        service = RoboGuice.getInjector(app).getInstance(DynamicCatalogService.class);
    }

    /**
     * creation_date is set to the id, so ordering by creation_date follows the id strings. Every
     * cart is a Guest cart of buyer S1 with total "0".
     */
    private void cart(String id, String name, int sincronized) {
        ContentValues values = new ContentValues();
        values.put("cart_id", id);
        values.put("name", name);
        values.put("total", "0");
        values.put("buyerType", "Guest");
        values.put("buyer", "S1");
        values.put("sincronized", sincronized);
        values.put("creation_date", id);
        carts.insert(values);
    }

    /**
     * The line's unit price also serves as its origin price.
     */
    private void line(String cartId, String sku, String price, String qty) {
        ContentValues values = new ContentValues();
        values.put("cart_id", cartId);
        values.put("sku", sku);
        values.put("product_name", sku + " name");
        values.put("quantity", qty);
        values.put("unit_price", price);
        values.put("origin_price", price);
        values.put("buyerType", "Host|Guest");
        app.getContentResolver().insert(carts.getCartItemsUri(), values);
    }

    @Test
    public void cartLinesAreUpdatedTotalledAndDeleted() {
        cart("100", "Anna - party", 0);
        line("100", "A1", "10.5", "2");
        line("100", "B2", "4", "1");

        // B2 started at quantity 1, and the assertion below expects "3" after the call.
        service.updateCartItem("100", "B2", "4", "-3");
        List<ProductItem> items = carts.getCartItems("100");
        assertEquals("3", items.get(1).qty);
        // The total is recomputed from the list read back: 10.5 × 2 + 4 × 3 = 21 + 12 = 33.0.
        service.updateTotalCarts("100", items);
        assertEquals("33.0", carts.getCartItemById("100").getTotal());

        // The list passed to deleteCartItem gives A1 quantity 0, so the recomputed total counts
        // only B2: 4 × 3 = 12.0.
        items.get(0).qty = "0";
        service.deleteCartItem("100", "A1", "10.5", "1", "0", items);
        items = carts.getCartItems("100");
        assertEquals(1, items.size());
        assertEquals("B2", items.get(0).sku);
        CartItem cart = carts.getCartItemById("100");
        assertEquals("12.0", cart.getTotal());
        // The cart keeps its own buyer type. The lines' "Host|Guest" does not make it a host cart.
        assertEquals("Guest", cart.getBuyerType());
        assertFalse(cart.isHostCart());

        // The extra data is a free JSON string, stored and returned unchanged.
        carts.setExtraData("100", "{\"cartId\":\"100\"}");
        assertEquals("{\"cartId\":\"100\"}", carts.getExtraData("100"));
    }

    @Test
    public void selectionsOfTheScreens() {
        // Sync states 0, 1 and 4 let the selections below include or leave out carts by state.
        cart("1", "Anna", 0);
        cart("2", "Bert", 1);
        cart("3", "Carl", 4);
        // lower() on both sides makes "ANNA" match "Anna". States 0 or 4 are allowed, and Carl has
        // state 4 but another name, so only Anna is counted.
        Cursor cursor = carts.query(CartsQuery.PROJECTION, "lower(name) = lower(?) AND (sincronized=? OR (sincronized = 4 ))",
                new String[]{"ANNA", "0"}, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        // Buyer S1 with state 0 leaves only Anna. Column 3 of the projection is the cart name.
        cursor = carts.query(CartsQuery.PROJECTION, "buyer=? AND sincronized=?", new String[]{"S1", "0"}, "creation_date DESC");
        assertTrue(cursor.moveToNext());
        assertEquals("Anna", cursor.getString(3));
        cursor.close();

        // The same ContentValues is reused for the second product, with sku and category
        // overwritten.
        ContentValues product = new ContentValues();
        product.put("catalogId", "c");
        product.put("sku", "P1");
        product.put("productCategory", "1|2");
        app.getContentResolver().insert(carts.getProductsUri(), product);
        product.put("sku", "P2");
        product.put("productCategory", "3");
        app.getContentResolver().insert(carts.getProductsUri(), product);
        // P1 gets two price rows, Base at 9.00 and Member at 6.00; P2 gets none.
        for (String list : new String[]{"Base", "Member"}) {
            ContentValues price = new ContentValues();
            price.put("sku", "P1");
            price.put("priceList", list);
            price.put("ammount", list.equals("Base") ? "9.00" : "6.00");
            app.getContentResolver().insert(carts.getPriceUri(), price);
        }
        // A missing price list is turned into '' by the case expression. P2, which has no price,
        // therefore fails the Base filter, and only P1's Base row remains.
        cursor = app.getContentResolver().query(carts.getProductPriceUri(), ProductsQuery.PROJECTION,
                "products.catalogId=? and products.productCategory in ('1|2','3') AND (case when prices_lists.priceList is null then '' else prices_lists.priceList end) = ?",
                new String[]{"c", "Base"}, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToNext();
        assertEquals("9.00", cursor.getString(ProductsQuery.PRICE));
        cursor.close();
        cursor = app.getContentResolver().query(carts.getProductPriceUri(), ProductsQuery.PROJECTION, "products.catalogId=?",
                new String[]{"c"}, null);
        assertEquals(2, cursor.getCount());
        cursor.close();
    }
}
