/*
 * Catalog product built from a products/assets query row, with its custom1 column parsed into a
 * Pojo; two products are equal when their Sku values match.
 */
package com.nordenia.dsa.core.products;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.nordenia.stencil.lib.core.resources.entity.Resource;

import java.io.Serializable;
import java.util.List;

/**
 * A Product can be represented by a name, SKU and a content path
 * to be presented in the UI
 * 
 */
// START:PRODUCT_CLASS
public class Product implements Serializable {
	/**
	 * Fixed so that serialized Products stay readable while the class keeps this value.
	 */
	private static final long serialVersionUID = 5497449268811086737L;
	/**
	 * Column indexes match the positions in PROJECTION; the constructor reads its columns by these
	 * indexes.
	 */
	public interface ProductsQuery {
		int ID = 0;
		int CATALOGID = 1;
		int NAME = 2;
		int DESCRIPTION = 3;
		int SKU = 4;
		int CONTENTPATH = 5;
		int CUSTOM1 = 6;
		String[] PROJECTION = { "products._id", "products.catalogId",
				"products.name", "products.description", "products.sku",
				"assets.contentpath", "products.custom1" };
	}

	/**
	 * Same columns and order as ProductsQuery.
	 */
	public interface ResourceQuery {
		int ID = 0;
		int CATALOGID = 1;
		int NAME = 2;
		int DESCRIPTION = 3;
		int SKU = 4;
		int CONTENTPATH = 5;
		int CUSTOM1 = 6;
		String[] PROJECTION = { "products._id", "products.catalogId",
				"products.name", "products.description", "products.sku",
				"assets.contentpath", "products.custom1" };
	}

	public Product(Cursor cursor,Type type) {
		name = cursor.getString(ProductsQuery.NAME);
		Sku = cursor.getString(ProductsQuery.SKU);
		path = cursor.getString(ProductsQuery.CONTENTPATH);
		Description = cursor.getString(ProductsQuery.DESCRIPTION);
		// custom1 holds JSON text; any exception while parsing it leaves an empty Pojo instead of
		// failing the row.
		String sCustom1 = cursor.getString(ProductsQuery.CUSTOM1);
		Gson gson = new Gson();
		try {
			custom1 = gson.fromJson(sCustom1, Pojo.class);
		} catch (Exception ex) {
			custom1 = new Pojo();
		}

	}

	public enum Type{
		ELS, SESIONS, EVALUATE;
	}

	public final String name;
	public String orderItemID = "";
	public String path;
	public Pojo custom1;
	@Expose
	public String Sku;
	@Expose
	public String Description;
	@Expose
	public String PromoItemId;
	public List<Resource> resources;
	public Type type;


	@Override
	public String toString() {
		return name;
	}

	/**
	 * Compares Sku only, so name, path and custom1 do not affect equality.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Product ? Sku.equals(((Product) o).Sku) : false;
	}

}
// END:PRODUCT_CLASS
