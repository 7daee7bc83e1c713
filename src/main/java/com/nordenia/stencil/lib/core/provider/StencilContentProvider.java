/*
 * SQLite-backed ContentProvider whose tables are named by the last path segment of each content
 * URI. Queries go through SQLiteQueryBuilder, with the products_prices segment swapped for a join,
 * and every cursor watches its own URI. Inserts, updates and deletes notify the URI they used.
 * Writes to products, prices or assets also notify products_prices, so views on the join reload.
 * The database file stencil.db is created with all tables the first time it is opened.
 */
package com.nordenia.stencil.lib.core.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * The app's tables on SQLite: carts and their lines, parties, the products, prices and assets
 * the feeds deliver, and the deep-link actions. Each path of StencilContentUri is one table;
 * "products_prices" is the products joined with their "Base" price and their picture.
 */
public class StencilContentProvider extends ContentProvider {

    /**
     * Appended to the app package name to form the authority, e.g.
     * "com.example.app.stencil.provider".
     */
    public static final String AUTHORITY_SUFFIX = ".stencil.provider";

    static final String CARTS = "carts";
    static final String CART_ITEMS = "cart_items";
    static final String PARTIES = "parties";
    static final String ASSETS = "assets";
    static final String PRICES = "prices_lists";
    static final String PRODUCTS = "products";
    static final String PRODUCT_PRICE = "products_prices";
    static final String DEEPLINKING_ACTIONS = "deeplinking_actions";

    /**
     * The LEFT JOINs keep a product that has no Base price or no picture, with nulls in those
     * columns. The picture's asset id is the sku plus "-01", so sku A12 joins asset A12-01.
     */
    private static final String PRODUCT_PRICE_TABLES = "products"
            + " LEFT JOIN prices_lists ON prices_lists.sku = products.sku AND prices_lists.priceList = 'Base'"
            + " LEFT JOIN assets ON assets.assetid = products.sku || '-01'";

    /**
     * Run in this order by the helper's onCreate, and only when the database does not exist yet.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE carts (_id INTEGER PRIMARY KEY AUTOINCREMENT, cart_id TEXT, cart_type TEXT, party_id TEXT,"
                    + " is_host INTEGER DEFAULT 0, creation_date TEXT, name TEXT, total TEXT, buyerType TEXT, buyer TEXT,"
                    + " type_order INTEGER DEFAULT 0, sincronized INTEGER DEFAULT 0, extra_data TEXT)",
            "CREATE TABLE cart_items (_id INTEGER PRIMARY KEY AUTOINCREMENT, cart_id TEXT, quantity TEXT, drawable_path TEXT,"
                    + " product_name TEXT, description TEXT, catalog_id TEXT, catalog_page TEXT, sku TEXT, origin_price TEXT,"
                    + " unit_price TEXT, customs TEXT, buyerType TEXT, uom TEXT, backOrder INTEGER DEFAULT 0)",
            "CREATE TABLE parties (_id INTEGER PRIMARY KEY AUTOINCREMENT, party_id INTEGER, subscriber_id TEXT, state INTEGER,"
                    + " name TEXT, host TEXT, json_data TEXT, creation_date INTEGER)",
            "CREATE TABLE assets (_id INTEGER PRIMARY KEY AUTOINCREMENT, assetid TEXT, contentpath TEXT)",
            "CREATE TABLE prices_lists (_id INTEGER PRIMARY KEY AUTOINCREMENT, sku TEXT, priceList TEXT, ammount TEXT)",
            "CREATE TABLE products (_id INTEGER PRIMARY KEY AUTOINCREMENT, catalogId TEXT, catalogPage TEXT, name TEXT,"
                    + " description TEXT, sku TEXT, quantity TEXT, discriminator TEXT, productCategory TEXT, custom1 TEXT,"
                    + " custom2 TEXT, custom3 TEXT, custom4 TEXT, custom5 TEXT, custom6 TEXT)",
            "CREATE TABLE deeplinking_actions (_id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT, login INTEGER,"
                    + " parameters TEXT, delay INTEGER, module TEXT, executed INTEGER DEFAULT 0)"};

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database is not opened here but by the first getReadableDatabase or
        // getWritableDatabase call.
        helper = new SQLiteOpenHelper(getContext(), "stencil.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (PRODUCT_PRICE.equals(table)) {
            return PRODUCT_PRICE_TABLES;
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        // There is no grouping or having; selection and sort order come straight from the caller.
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // Lets the cursor's observers hear the notifyChange calls that changed sends for this URI
        // after writes.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values);
        changed(uri);
        // The new row's _id is appended to the URI, e.g. .../carts/7.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Observers are notified even when the count is zero.
        int count = helper.getWritableDatabase().update(uri.getLastPathSegment(), values, selection, selectionArgs);
        changed(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
        changed(uri);
        return count;
    }

    /**
     * A change to products, prices or assets also changes the joined view.
     */
    private void changed(Uri uri) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
        String table = uri.getLastPathSegment();
        // The joined view has its own URI, so notifying .../products alone would not reach cursors
        // opened on .../products_prices.
        if (PRODUCTS.equals(table) || PRICES.equals(table) || ASSETS.equals(table)) {
            context.getContentResolver().notifyChange(new StencilContentUri(context).getProductPriceUri(), null);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
