/*
 * Binds product rows from a cursor into ProductListItem views, looking up each row's local image
 * path from the asset provider with the sku plus "-01". Clicking a row rebuilds that row's
 * ItemCatalog against the current cart. It then starts ProductDetailActivity through the fragment
 * with request code 101, passing the hide-price flag and catalog id. The add button forwards the
 * shared cursor and a position to the registered listener. setCart must be called before row
 * clicks for the ItemCatalog to carry the cart.
 */
package com.nordenia.stencil.lib.ui.dynamiccatalogs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.entity.ItemCatalog;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.AssetQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.ProductsQuery;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.widget.ProductListItem;

/**
 * Reads fixed cursor columns: 3 name, 5 sku, 6 price, 8 discriminator.
 */
public class ProductsListAdapter extends CursorAdapter {

    private DialogCatalogListFragment mFragment;
    private boolean mHidePrice = false;
    private boolean mHideDisc = false;
    private String mCatalogId;
    private Cart mCart;

    public interface OnAddItemCartListener{
        public void onAddItemCart(Cursor cursor, int position);
    }

    private ProductsListAdapter.OnAddItemCartListener onAddItemCartListener;

    public ProductsListAdapter(DialogCatalogListFragment fragment, boolean mHidePrice, boolean mHideDisc, String catalogId) {
        // The adapter starts with no cursor and flags 0, so it does not requery by itself; rows
        // appear once a cursor is swapped in.
        super(fragment.getContext(), null, 0);
        this.mFragment = fragment;
        this.mHidePrice = mHidePrice;
        this.mHideDisc = mHideDisc;
        this.mCatalogId = catalogId;
    }

    public void setOnAddItemCartListener(ProductsListAdapter.OnAddItemCartListener onAddItemCartListener) {
        this.onAddItemCartListener = onAddItemCartListener;
    }

    public void setCart(Cart cart) {
        this.mCart = cart;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new ProductListItem(context);
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        ProductListItem v = (ProductListItem) view;
        String name = cursor.getString(ProductsQuery.NAME);
        final String sku = cursor.getString(ProductsQuery.SKU);
        final String price = String.valueOf(cursor.getDouble(ProductsQuery.PRICE));
        String discriminator = cursor.getString(ProductsQuery.DESCRIMINATOR);
        // Each bind runs a provider query for the row's image path.
        final String pathImage = getPathImageProduct(sku + SUFIX_IMAGE_LARGE);
        v.set(sku, name, price, pathImage, mHidePrice, mHideDisc, discriminator, cursor.getPosition());

        // The row position is kept in the tag because the cursor is shared and moved by later
        // binds.
        v.setTag(cursor.getPosition());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mFragment.getContext(), ProductDetailActivity.class);

                Bundle args = new Bundle();
                args.putBoolean(ProductDetailActivity.HIDEPRICE, mHidePrice);
                args.putString(ProductDetailActivity.CATALOG_ID, mCatalogId);
                // The shared cursor is moved back to this row before it is read, since it may
                // point elsewhere by click time.
                cursor.moveToPosition((Integer) view.getTag());
                ItemCatalog lItemCatalog = ItemCatalog.initWithAttributesByCursor(cursor, mCart);
                lItemCatalog.setPathImageItem(pathImage);
                args.putParcelable(ProductDetailActivity.NAME, lItemCatalog);
                intent.putExtras(args);

                mFragment.startActivityForResult(intent, 101);
            }
        });

        v.imgAddItemCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAddItemCartListener != null) {
                    // The position comes from the button's own tag, not from the row tag set
                    // above.
                    onAddItemCartListener.onAddItemCart(cursor, (Integer) view.getTag());
                }
            }
        });

    }

    private String getPathImageProduct(String sku) {
        StencilContentUri content = new StencilContentUri(mFragment.getContext());
        String selection = "assetid=?";
        Cursor cursor = mFragment.getContext().getContentResolver().query(content.getAssetUri(), AssetQuery.PROJECTION,
                selection, new String[]{sku}, null);

        String path = "";
        // A null cursor or a query with no rows yields the empty string; if several rows match,
        // the last row's path wins.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    path = cursor.getString(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    private static final String SUFIX_IMAGE_LARGE = "-01";

}
