/*
 * Represents a catalog product that feeds order building. The cursor constructor reads one row
 * shaped by ProductsQuery.PROJECTION and derives order type, featured and required flags, a
 * starting quantity and an optional maximum. increase and decrease then move Qty within the bounds
 * those flags and limits set. createOrderItem and createPPOrderItem copy the product into the two
 * order item types. Equality depends only on SKU.
 */
package com.nordenia.networkbuilder.core.common.entity;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.nordenia.stencil.lib.core.provider.StencilContentUri;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.AssetQuery;

import java.io.Serializable;

/**
 * Domain class for Product
 * Basic entity for POJO . For create order , catalogs
 */
public class Product implements Serializable {

    private static final long serialVersionUID = 5497449268811086737L;

    public interface ProductsQuery {

        /**
         * The index constants below must match this column order: PRICE, 7, reads
         * prices_lists.ammount, and CUSTOM6, 15, is the last column. Inserting or moving a column
         * means renumbering them.
         */
        String[] PROJECTION = {
                "products._id",
                "products.catalogId",
                "products.catalogPage",
                "products.name",
                "products.description",
                "products.sku",
                "products.quantity",

                "prices_lists.ammount",
                "assets.contentpath",
                "products.custom5",
                "prices_lists.priceList",

                "products.custom1", //orderType
                "products.custom2", //UV
                "products.custom3", //PV
                "products.custom4",
                "products.custom6"
        };

        int ID = 0;
        int CATALOGID = 1;
        int CATALOGPAGE = 2;
        int NAME = 3;
        int DESCRIPTION = 4;
        int SKU = 5;
        int QUANTITY = 6;
        int PRICE = 7;
        int CONTENTPATH = 8;
        int CUSTOM5 = 9;
        int PRICELIST = 10;
        int CUSTOM1 = 11;
        int CUSTOM2 = 12;
        int CUSTOM3 = 13;
        int CUSTOM4 = 14;
        int CUSTOM6 = 15;
    }

    // Looks up the content path of the product's first asset ("<sku>-01")
    private String getPathProduct(Context context, String sku) {
        // For SKU "A100" the assetid searched is "A100-01"; a null SKU gives "null-01".
        sku += "-01";
        StencilContentUri scu = new StencilContentUri(context);
        String select = "assetid=?";
        Cursor cursor = context.getContentResolver()
                .query(scu.getAssetUri(), AssetQuery.PROJECTION,
                        select,
                        new String[]{sku},
                        null);
        String path = null;
        if (cursor != null && cursor.moveToNext()) {
            // Only the first matching row is used, and column 1 of AssetQuery.PROJECTION is taken
            // as the path.
            path = cursor.getString(1);
        }
        if (cursor != null)
            cursor.close();
        return path;
    }

    @Expose
    public String PromoItemId;

    @Expose
    public double PromoPrice;

    /**
     * cursor must already be on a row. When requiredDisabled is true, a required product keeps its
     * stored quantity instead of being forced to 1.
     */
    public Product(Context context, Cursor cursor, boolean requiredDisabled) {
        name = cursor.getString(ProductsQuery.NAME);
        Sku = cursor.getString(ProductsQuery.SKU);
        Price = cursor.getDouble(ProductsQuery.PRICE);
        path = cursor.getString(ProductsQuery.CONTENTPATH);
        // Falls back to the asset lookup only when the row's content path is null.
        if (path == null)
            path = getPathProduct(context, Sku);
        Description = cursor.getString(ProductsQuery.DESCRIPTION);

        customerType = cursor.getString(ProductsQuery.CUSTOM5);

        PV = cursor.getDouble(ProductsQuery.CUSTOM3);
        UV = cursor.getDouble(ProductsQuery.CUSTOM2);

        // CUSTOM1 holds colon-separated parts: orderType, then an "F" flag, then an "R" flag. For
        // example, "X:F:R" gives orderType "X" with isFeatured and isRequired both true. "X" alone
        // leaves both flags false, and "X:F" leaves isRequired false.
        String customString = cursor.getString(ProductsQuery.CUSTOM1);
        if (customString != null) {
            String[] split = TextUtils.split(customString, "\\:");
            if (split.length > 1) {
                isFeatured = "F".equals(split[1]);
                isRequired = split.length > 2 && "R".equals(split[2]);
            }
            orderType = split[0];
            // With "X:F:R" and requiredDisabled false, Qty becomes 1; with requiredDisabled true,
            // it is read from the quantity column. When CUSTOM1 is null, Qty stays 0 and orderType
            // stays null.
            if (isRequired && !requiredDisabled) {
                Qty = 1;
            } else
                Qty = cursor.getInt(ProductsQuery.QUANTITY);
        }

        // This row has no stock data, so both stock counts start at zero.
        bkOdrQty = 0;
        availQty = 0;
        try {
            // A value such as " 12 " is trimmed and parsed to 12. A null column fails on trim and
            // non-numeric text fails to parse.
            maxQty = Integer.parseInt(cursor.getString(ProductsQuery.CUSTOM6).trim());
        } catch (NumberFormatException | NullPointerException e) {
            // keep the default maximum
        }
    }
    //For data pojo
    public Product(String prodName) {
        // Only name is set here: Qty is 0, maxQty is unbounded, both flags are false and path is
        // null.
        this.name = prodName;
    }

    public boolean increase() {
        // Capped at maxQty: with maxQty 3 and Qty 3, this returns false and leaves Qty unchanged.
        if (Qty < maxQty) {
            Qty = Qty + 1;
            return true;
        }
        return false;
    }
    public boolean decrease() {
        // A required product can't go below 1 and any other product can't go below 0, so a
        // required product at Qty 1 returns false.
        int minQty = isRequired ? 1 : 0;

        if (Qty > minQty) {
            Qty = Qty - 1;
            return true;
        }
        return false;
    }

    public boolean isRequired = false; //Must and cannot be removed in application
    public boolean isFeatured = false; //Selectable options, default is off
    /**
     * Field initializers run before either constructor's body, so these defaults are already set
     * when the cursor constructor overrides them.
     */
    public int maxQty = Integer.MAX_VALUE;
    public String orderType;
    public String customerType;
    public boolean hasConflict;

    @Expose
    @SerializedName("Name")
    public String name;

    @Expose
    public String Sku;

    @Expose
    public int Qty;

    @Expose
    public double PV;

    @Expose
    public double UV;

    @Expose
    public double Price;

    @Expose
    public String Description;

    public String orderItemID = "";

    public int availQty;

    public int bkOdrQty;

    @Expose
    @SerializedName("Path")
    public String path;

    @Expose
    @SerializedName("Tax")
    public double tax;

    @Expose
    @SerializedName("TaxCode")
    public String taxCode;


    @Override
    public String toString() {
        return name;
    }

    /**
     * Create generic order item from current object
     */
    public OrderItem createOrderItem() {
        OrderItem orderItem = new OrderItem();
        // The order item's Description comes from name, not from this product's Description.
        orderItem.Description = this.name;
        orderItem.Qty = this.Qty;
        orderItem.Sku = this.Sku;
        orderItem.Price = this.Price;
        orderItem.UV = this.UV;
        orderItem.PV = this.PV;
        orderItem.AvailQty = this.availQty;
        orderItem.BkOdrQty = this.bkOdrQty;
        orderItem.Path = this.path;
        orderItem.Tax = this.tax;
        orderItem.TaxCode = this.taxCode;
        return orderItem;
    }

    /**
     * Create party planning order item from current object
     */
    public com.nordenia.partyplanning.core.entity.OrderItem createPPOrderItem() {
        com.nordenia.partyplanning.core.entity.OrderItem orderItem =
                new com.nordenia.partyplanning.core.entity.OrderItem();
        // Unlike createOrderItem, this copy leaves out UV, tax and taxCode.
        orderItem.Description = this.name;
        orderItem.Qty = this.Qty;
        orderItem.Sku = this.Sku;
        orderItem.Price = this.Price;
        orderItem.PV = this.PV;
        orderItem.AvailQty = this.availQty;
        orderItem.BkOdrQty = this.bkOdrQty;
        orderItem.Path = this.path;
        return orderItem;
    }

    /**
     * Products are equal when their SKUs match.
     */
    @Override
    public boolean equals(Object obj) {
        // Products with the same SKU, or both without one, are equal even if their price, quantity
        // or name differ.
        boolean isEqual = false;
        if (obj instanceof Product) {
            Product prod = (Product) obj;
            isEqual = TextUtils.equals(this.Sku, prod.Sku);
        }

        return isEqual;
    }
}
