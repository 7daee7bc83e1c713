/*
 * Keeps a local cart store in step with catalog actions, reading and writing carts and cart items
 * through the content resolver of the Context given to the constructor. Items are added to a cart,
 * or their quantity changed by one, keyed on cart_id and sku. After each such change every item of
 * the cart is reread, its unit price is reset to its origin price, the cart total is recomputed
 * from price times quantity, and the cart's extra_data JSON is rewritten with the fresh item list.
 * It also builds the dialog used to create a new cart together with an item.
 */
package com.nordenia.partyplanning.core.checkout;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.google.gson.Gson;
import com.nordenia.partyplanning.core.checkout.entity.CheckOutPojo;
import com.nordenia.partyplanning.core.entity.OrderItem;
import com.nordenia.stencil.lib.core.catalogs.entity.ProductItem;
import com.nordenia.stencil.lib.core.provider.ContentUriCarts;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.dsa.ui.dynamiccatalogs.CreateCartDialogFragment;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.DynamicCatalogListFragment;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.entity.ItemCatalog;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.CartItemsQuery;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CartUtils {
    private Context fragmentActivity;
    private DynamicCatalogListFragment.NewCartListContentListener newCartWithItemListener;
    /**
     * Created once in the constructor and used by getListProducts, updateExtraData and
     * getExtraData; updateTotalCarts(String) makes its own instance instead.
     */
    private ContentUriCarts mContentUriCarts;


    /**
     * The stored listener is handed to each dialog built later by newCartWithItem; setting it
     * after a dialog was built does not reach that dialog.
     */
    public void setNewCartWithItemListener(DynamicCatalogListFragment.NewCartListContentListener newCartWithItemListener) {
        this.newCartWithItemListener = newCartWithItemListener;
    }

    public CartUtils(Context fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
        mContentUriCarts=new ContentUriCarts(fragmentActivity);
    }

    /**
     * Inserts the item with quantity 1 and sets the cart's total to that item's price alone, so
     * any earlier total is replaced rather than added to; unlike addItemCart it neither checks
     * buyer type nor rebuilds extra_data.
     */
    public void addItemNewCart(String cartId,ItemCatalog itemCatalog){

        StencilContentUri content = new StencilContentUri(getActivity());

        ContentValues valuesCart = getValuesCart(itemCatalog);
        valuesCart.put("cart_id",cartId);
        valuesCart.put("quantity",String.valueOf(1));

        String  productPrice = itemCatalog.getPriceItem();
        ContentValues valuesTotal= new ContentValues();
        valuesTotal.put("total",productPrice);
        valuesTotal.put("cart_id",cartId);


        getActivity().getContentResolver().insert(content.getCartItemsUri(), valuesCart);
        getActivity().getContentResolver().update(content.getCartsUri(), valuesTotal,"cart_id=?", new String[]{cartId});
    }
    /**
     * Builds the item columns shared by every insert and update: origin_price and unit_price both
     * start at the catalog price, uom is fixed to USD, buyerType takes the item's discriminator
     * string, and callers must add cart_id and quantity themselves.
     */
    public ContentValues getValuesCart(ItemCatalog itemCatalog){
        ContentValues valuesCart = new ContentValues();
        valuesCart.put("drawable_path",  itemCatalog.getPathImageItem());
        valuesCart.put("product_name",  itemCatalog.getNameItem());
        valuesCart.put("description",  itemCatalog.getDetailItem());
        valuesCart.put("catalog_id",  itemCatalog.getCatalogId());
        valuesCart.put("catalog_page",  itemCatalog.getCatalogPage());
        valuesCart.put("sku",  itemCatalog.getSkuItem());
        valuesCart.put("origin_price",  itemCatalog.getPriceItem());
        valuesCart.put("unit_price",  itemCatalog.getPriceItem());
        valuesCart.put("customs", "");
        valuesCart.put("buyerType", itemCatalog.getDiscItem());
        valuesCart.put("uom", "USD");
        return valuesCart;
    }
    public Context getActivity() {
        return fragmentActivity;
    }

    /**
     * Returns the dialog without showing it; partyStatus is always 0 here, and the listener is
     * attached only if one was set beforehand.
     */
    public CreateCartDialogFragment newCartWithItem(String partyId, String buyerType) {
        CreateCartDialogFragment shopCartDialogFragment = new CreateCartDialogFragment();

        if (null != newCartWithItemListener) {
            shopCartDialogFragment.setNewCartListContentListener(newCartWithItemListener);
        }

        Bundle args = new Bundle();
        // type 2: create a cart together with an item
        args.putInt("type", 2);
        args.putString("buyerType", buyerType);
        args.putString("partyId", partyId);
        args.putInt("partyStatus", 0);

        shopCartDialogFragment.setArguments(args);
        return shopCartDialogFragment;
    }
    /**
     * Adds one unit of the item to its cart, but only if the cart's stored buyerType is one of the
     * item's discriminators; otherwise nothing is written.
     */
    public void addItemCart(ItemCatalog itemCatalog) {

        // Computed before the buyer-type check; the total written from it is later replaced by
        // updateTotalCarts, which recomputes from every item in the cart.
        String cartTotalAmount = sum(itemCatalog.getTotalCart(), itemCatalog.getPriceItem());
        ContentValues valuesCart = getValuesCart(itemCatalog);
        ContentValues valuesTotal = new ContentValues();
        ContentValues valuesDataExtra = new ContentValues();
        valuesTotal.put("total", cartTotalAmount);
        String cartId = itemCatalog.getCartId();
        String discCart = itemCatalog.getDiscItem();
        if (isValidProductInCart(cartId,discCart)) {

            StencilContentUri content = new StencilContentUri(getActivity());

            final String[] PROJECTION = {"cart_items.quantity"};
            Cursor cursorItems = getActivity().getContentResolver().query(content.getCartItemsUri(), PROJECTION, "cart_id=? AND sku=?", new String[]{cartId, itemCatalog.getSkuItem()}, null);
            // Stays 1 when no row matches the cart and sku, which selects the insert branch below;
            // an existing quantity of 2 becomes 3 and takes the update branch.
            int quantity = 1;
            if (cursorItems != null) {
                if (cursorItems.moveToNext()) {
                    String qty = cursorItems.getString(0);
                    quantity = Integer.parseInt(qty) + 1;
                }
                cursorItems.close();
            }
            valuesCart.put("cart_id", cartId);
            valuesCart.put("quantity", String.valueOf(quantity));
            valuesTotal.put("cart_id", cartId);

            if (quantity > 1) {
                getActivity().getContentResolver().update(content.getCartItemsUri(), valuesCart, "cart_id=? AND sku=?", new String[]{cartId, itemCatalog.getSkuItem()});
            } else {
                getActivity().getContentResolver().insert(content.getCartItemsUri(), valuesCart);
            }
            getActivity().getContentResolver().update(content.getCartsUri(), valuesTotal, "cart_id=?", new String[]{cartId});

            // Rereads every item of the cart so the price reset and extra_data rewrite cover items
            // not touched by this call.
            List<ProductItem> items = getCartItems(cartId);
            List<OrderItem> orderItems = new ArrayList<>();

            for (ProductItem productItem : items) {
                // The OrderItem is built before price is reset to originPrice, so it reflects the
                // price as read from the row.
                OrderItem orderItem = OrderItem.getOrderByObject(productItem);
                orderItems.add(orderItem);
                productItem.price = productItem.originPrice;

                updateCartItem(cartId, productItem.sku, productItem.originPrice, productItem.qty);

            }

            //update total to carts
            updateTotalCarts(cartId, items);
            //update extra_data
            CheckOutPojo dataCart = new Gson().fromJson(getExtraData(cartId), CheckOutPojo.class);
            // extra_data must already hold a CheckOutPojo with a non-null order, since both Items
            // and order.OrderItems are replaced with the same list before it is written back.
            dataCart.Items = orderItems;
            dataCart.order.OrderItems = orderItems;
            String data = new Gson().toJson(dataCart);
            valuesDataExtra.put("extra_data", data);
            getActivity().getContentResolver().update(content.getCartsUri(), valuesDataExtra, "cart_id=?", new String[]{cartId});
        }
    }

    /**
     * Changes the item's quantity by one: hasAdded true adds a unit, false removes one; unlike
     * addItemCart there is no buyer-type check.
     */
    public void modifyCartItem(ItemCatalog itemCatalog, boolean hasAdded) {

        String cartTotalAmount = sum(itemCatalog.getTotalCart(), itemCatalog.getPriceItem());
        ContentValues valuesCart = getValuesCart(itemCatalog);
        ContentValues valuesTotal = new ContentValues();
        ContentValues valuesDataExtra = new ContentValues();
        valuesTotal.put("total", cartTotalAmount);
        String cartId = itemCatalog.getCartId();

        StencilContentUri content = new StencilContentUri(getActivity());

        final String[] PROJECTION = {"cart_items.quantity"};
        Cursor cursorItems = getActivity().getContentResolver().query(content.getCartItemsUri(), PROJECTION, "cart_id=? AND sku=?", new String[]{cartId, itemCatalog.getSkuItem()}, null);
        // When no row exists, quantity stays 1 whatever hasAdded is; an existing 1 with hasAdded
        // false becomes 0 and the row is deleted below, while an existing 3 with hasAdded true
        // becomes 4 and is updated.
        int quantity = 1;
        if (cursorItems != null) {
            if (cursorItems.moveToNext()) {
                String qty = cursorItems.getString(0);
                if (hasAdded) {
                    quantity = Integer.parseInt(qty) + 1;
                } else {
                    quantity = Integer.parseInt(qty) - 1;
                }
            }
            cursorItems.close();
        }
        valuesCart.put("cart_id", cartId);
        valuesCart.put("quantity", String.valueOf(quantity));
        valuesTotal.put("cart_id", cartId);

        // A quantity above 1 updates the existing row. A quantity of 1 inserts a row when adding
        // and updates one when removing. Zero or below deletes the row.
        if (quantity > 1) {
            getActivity().getContentResolver().update(content.getCartItemsUri(), valuesCart, "cart_id=? AND sku=?", new String[]{cartId, itemCatalog.getSkuItem()});
        } else if (quantity == 1 && hasAdded) {
            getActivity().getContentResolver().insert(content.getCartItemsUri(), valuesCart);
        } else if (quantity == 1) {
            getActivity().getContentResolver().update(content.getCartItemsUri(), valuesCart, "cart_id=? AND sku=?", new String[]{cartId, itemCatalog.getSkuItem()});
        } else {
            getActivity().getContentResolver().delete(content.getCartItemsUri(), "cart_id=? AND sku=?", new String[]{cartId, itemCatalog.getSkuItem()});
        }
        getActivity().getContentResolver().update(content.getCartsUri(), valuesTotal, "cart_id=?", new String[]{cartId});

        // As in addItemCart, the remaining items are reread to reset prices, recompute the total
        // and rebuild extra_data; a deleted row is no longer among them.
        List<ProductItem> items = getCartItems(cartId);
        List<OrderItem> orderItems = new ArrayList<>();

        for (ProductItem productItem : items) {
            OrderItem orderItem = OrderItem.getOrderByObject(productItem);
            orderItems.add(orderItem);
            productItem.price = productItem.originPrice;

            updateCartItem(cartId, productItem.sku, productItem.originPrice, productItem.qty);

        }

        //update total to carts
        updateTotalCarts(cartId, items);
        //update extra_data
        CheckOutPojo dataCart = new Gson().fromJson(getExtraData(cartId), CheckOutPojo.class);
        dataCart.Items = orderItems;
        dataCart.order.OrderItems = orderItems;
        String data = new Gson().toJson(dataCart);
        valuesDataExtra.put("extra_data", data);
        getActivity().getContentResolver().update(content.getCartsUri(), valuesDataExtra, "cart_id=?", new String[]{cartId});
    }

    /**
     * Writes quantity and unit_price for one cart_id and sku pair; any minus signs in qty are
     * removed, so "-2" is stored as "2".
     */
    public void updateCartItem(String cartId, String sku, String price, String qty) {

        StencilContentUri content = new StencilContentUri(fragmentActivity);

        String whereUpdateItem = "cart_id=? AND sku=?";
        ContentValues values = new ContentValues();

        values.put("quantity", qty.replace("-", ""));
        values.put("unit_price", price);
        fragmentActivity.getContentResolver().update(content.getCartItemsUri(), values, whereUpdateItem, new String[]{cartId, sku});

    }

    /**
     * Sums price times qty over the items, parsing qty as an integer; a null or empty list gives
     * "0.0", and items with price "2.5" and qty "3" plus price "1" and qty "2" give "9.5".
     */
    public void updateTotalCarts(String cartId, List<ProductItem> items) {
        double totalProducts = 0;
        if (null != items) {
            for (ProductItem productItem : items) {
                totalProducts = totalProducts + ((Double.parseDouble(productItem.price)) * (Integer.parseInt(productItem.qty)));
            }
        }
        updateTotalCarts(cartId, String.valueOf(totalProducts));
    }

    /**
     * Overwrites the cart's total column with the given string as is, without formatting it.
     */
    public void updateTotalCarts(String cartId, String total) {
        ContentUriCarts content = new ContentUriCarts(fragmentActivity);
        String whereUpdate = "cart_id=?";
        ContentValues values = new ContentValues();
        values.put("total", total);
        content.update(values, whereUpdate, new String[]{cartId});
    }

    /**
     * Splits the discriminator on the pipe character and reports whether the cart's buyerType
     * equals one of the parts; for "A|B" a cart of type "B" passes, while a missing cart or a null
     * buyerType gives false.
     */
    private boolean isValidProductInCart(String cartId, String discriminator) {
        String[] list = discriminator.split("[|]");
        List<String> discriminators = Arrays.asList(list);

        StencilContentUri content = new StencilContentUri(getActivity());
        final String[] PROJECTION = {"carts.cart_id", "carts.buyerType"};
        Cursor cursor = getActivity().getContentResolver().query(content.getCartsUri(), PROJECTION, "cart_id=? ", new String[]{cartId}, null);
        String buyerTypeFromCart = null;
        if (null != cursor) {
            if (cursor.moveToNext()) {
                buyerTypeFromCart = cursor.getString(1);
            }
            cursor.close();
        }
        return (buyerTypeFromCart != null && discriminators.contains(buyerTypeFromCart));
    }

    /**
     * Loads every row of the cart into ProductItem objects; the list is empty when the query
     * returns no rows or a null cursor.
     */
    private List<ProductItem> getCartItems(String cartId) {
        StencilContentUri content = new StencilContentUri(getActivity());

        List<ProductItem> listProductItems = new ArrayList<>();
        String selection = "cart_id=?";
        Cursor cursor = getActivity().getContentResolver().query(content.getCartItemsUri(), CartItemsQuery.PROJECTION, selection, new String[]{cartId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ProductItem item = ProductItem.initWithCursor(cursor);
                listProductItems.add(item);
            }
            cursor.close();
        }
        return listProductItems;
    }

    /**
     * Recomputes the total from the item rows, parsing quantity as a double here, and returns it
     * unformatted, for example "7.5"; nothing is written back to the cart.
     */
    public String getCartTotal(String cartId) {
        StencilContentUri content = new StencilContentUri(getActivity());

        List<ProductItem> listProductItems = new ArrayList<>();
        double totalItem = 0;
        String selection = "cart_id=?";
        Cursor cursor = getActivity().getContentResolver().query(content.getCartItemsUri(), CartItemsQuery.PROJECTION, selection, new String[]{cartId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ProductItem item = ProductItem.initWithCursor(cursor);
                totalItem = totalItem + ((Double.parseDouble(item.getPrice())) * (Double.parseDouble(item.getQty())));
            }
            cursor.close();
        }
        return String.valueOf(totalItem);
    }

    /**
     * Parses both strings with '.' as the decimal separator and returns the sum to two places, so
     * "10.5" and "2.25" give "12.75"; the output is formatted with the default locale and may
     * carry a different separator.
     */
    private String sum(String valueA, String valueB) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("0.#", otherSymbols);
        double valueAd = 0;
        double valueBd = 0;
        try {
            valueAd = df.parse(valueA).doubleValue();
            valueBd = df.parse(valueB).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.format(Locale.getDefault(), "%.2f", valueAd + valueBd);
    }
    public List<ProductItem> getListProducts(String cartId){
        return mContentUriCarts.getCartItems(cartId);
    }
    /**
     * Stores the string as the cart's extra_data; getExtraData reads the same column, which
     * addItemCart and modifyCartItem parse as CheckOutPojo JSON.
     */
    public void updateExtraData(String cartId,String data){
        mContentUriCarts.setExtraData(cartId,data);
    }

    public String getExtraData(String cartId){
        return mContentUriCarts.getExtraData(cartId);
    }
}
