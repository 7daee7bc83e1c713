/*
 * Holds one catalog product as strings, built from a database Cursor row by one of three static
 * factories and passed between Android components as a Parcelable. The two
 * initWithAttributesByCursor overloads read columns through the ProductsQuery indexes. The
 * overload that takes a Cart also copies that cart's id, party id and total.
 * initWithAttributesByCursorCart reads a cart row by fixed column numbers instead. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order, and CREATOR connects
 * them for the platform.
 */
package com.nordenia.stencil.lib.ui.dynamiccatalogs.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.nordenia.stencil.lib.ui.dynamiccatalogs.Cart;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.interfaces.ProductsQuery;

public class ItemCatalog implements Parcelable {
	
	/**
	 * assetName is reached only through its setter and getter: no factory fills it, and it is
	 * neither written to nor read from the Parcel, so a copy rebuilt through CREATOR has it null.
	 */
	String assetName, nameItem;
	String skuItem;
	String priceItem;
	String discItem;
	String pathImageItem;
	String detailItem;
	String cartId;
	String partyId;
	String catalogId;
	String catalogPage;
	String totalCart;
	
	public ItemCatalog() {
		
	}
	
	/**
	 * Needs a non-null cart, since its id, party id and total are read from it, and the cursor
	 * must already sit on a row laid out like ProductsQuery.PROJECTION.
	 */
	public static ItemCatalog initWithAttributesByCursor(Cursor cursor, Cart cart){
		ItemCatalog item = new ItemCatalog();
		String name = cursor.getString(ProductsQuery.NAME);
		String sku = cursor.getString(ProductsQuery.SKU);
		// The price column is read as a double and turned into text, so 12.5 becomes "12.5" and a
		// whole 10 becomes "10.0".
		String price = String.valueOf(cursor.getDouble(ProductsQuery.PRICE));
		String pathImage = cursor.getString(ProductsQuery.CONTENTPATH);
		String description = cursor.getString(ProductsQuery.DESCRIPTION);
		String discItem = cursor.getString(ProductsQuery.DESCRIMINATOR);
		String catalogId = cursor.getString(ProductsQuery.CATALOGID);
		String catalogPage = cursor.getString(ProductsQuery.CATALOGPAGE);
		
		// An item built here never holds a null image path, because a missing content path becomes
		// the empty string.
		if(pathImage == null){
			pathImage = "";
		}
		
		item.setNameItem(name);
		item.setSkuItem(sku);
		item.setPriceItem(price);
		item.setPathImageItem(pathImage);
		item.setDetailItem(description);
		item.setDiscItem(discItem);
		item.setCartId(cart.getCartId());
		item.setPartyId(cart.getPartyId());
		item.setCatalogId(catalogId);
		item.setCatalogPage(catalogPage);
		item.setTotalCart(cart.getCartTotalAmount());
		
		return item;
	}
	
	/**
	 * Reads the same columns as the Cart overload but copies no cart data, so cartId, partyId and
	 * totalCart stay null.
	 */
	public static ItemCatalog initWithAttributesByCursor(Cursor cursor){
		ItemCatalog item = new ItemCatalog();
		String name = cursor.getString(ProductsQuery.NAME);
		String sku = cursor.getString(ProductsQuery.SKU);
		String price = String.valueOf(cursor.getDouble(ProductsQuery.PRICE));
		String pathImage = cursor.getString(ProductsQuery.CONTENTPATH);
		String description = cursor.getString(ProductsQuery.DESCRIPTION);
		String discItem = cursor.getString(ProductsQuery.DESCRIMINATOR);
		String catalogId = cursor.getString(ProductsQuery.CATALOGID);
		String catalogPage = cursor.getString(ProductsQuery.CATALOGPAGE);
		
		if(pathImage == null){
			pathImage = "";
		}
		
		item.setNameItem(name);
		item.setSkuItem(sku);
		item.setPriceItem(price);
		item.setPathImageItem(pathImage);
		item.setDetailItem(description);
		item.setDiscItem(discItem);
		item.setCatalogId(catalogId);
		item.setCatalogPage(catalogPage);
		
		return item;
	}
	
	// Columns: 1 name, 5 sku, 4 amount, 6 content path, 7 discriminator
	public static ItemCatalog initWithAttributesByCursorCart(Cursor cursor, String cartTotalItem, String cartId){
		// This cursor has a different layout from ProductsQuery (column 4 is the amount here, not
		// the description), so these numbers must not be swapped for its constants. Description,
		// partyId, catalogId and catalogPage are left null, and the caller supplies the cart id
		// and total.
		ItemCatalog item = new ItemCatalog();
		String name = cursor.getString(1);
		String sku = cursor.getString(5);
		String price = String.valueOf(cursor.getDouble(4));
		String pathImage = cursor.getString(6);
		String discItem = cursor.getString(7);
		
		if(pathImage == null){
			pathImage = "";
		}
		
		item.setNameItem(name);
		item.setSkuItem(sku);
		item.setPriceItem(price);
		item.setPathImageItem(pathImage);
		item.setDiscItem(discItem);
		item.setCartId(cartId);
		item.setTotalCart(cartTotalItem);
		
		return item;
	}
	
	// Parcelling part
      protected ItemCatalog(Parcel in){  
         // Reads the fields in exactly the order writeToParcel writes them; adding, removing or
         // reordering a field on one side only shifts every later value into the wrong field.
         nameItem = in.readString();
         skuItem = in.readString();
         priceItem = in.readString();
         discItem = in.readString();
         pathImageItem = in.readString();
         detailItem = in.readString();
         cartId = in.readString();
         partyId = in.readString();
         catalogId = in.readString();
         catalogPage = in.readString();
         totalCart = in.readString();
      }  
     
      @Override
      public int describeContents(){
          // Returns zero because only strings are written and no field is a file descriptor.
          return 0;
      }
 
      @Override
      public void writeToParcel(Parcel dest, int flags) {
          dest.writeString(nameItem);
          dest.writeString(skuItem);
          dest.writeString(priceItem);
          dest.writeString(discItem);
          dest.writeString(pathImageItem);
          dest.writeString(detailItem);
          dest.writeString(cartId);
          dest.writeString(partyId);
          dest.writeString(catalogId);
          dest.writeString(catalogPage);
          dest.writeString(totalCart);
      }
      
      /**
       * Android uses this public static CREATOR to rebuild single items and arrays of them from a
       * Parcel, for example when an item is passed in an Intent or Bundle.
       */
      public static final Parcelable.Creator<ItemCatalog> CREATOR = new Parcelable.Creator<ItemCatalog>() {
          public ItemCatalog createFromParcel(Parcel in) {
              return new ItemCatalog(in);
          }
 
          public ItemCatalog[] newArray(int size) {
              return new ItemCatalog[size];
          }
      };
	 /*Fin Parcelling part*/

	public String getNameItem() {
		return nameItem;
	}

	public void setNameItem(String nameItem) {
		this.nameItem = nameItem;
	}

	public String getSkuItem() {
		return skuItem;
	}

	public void setSkuItem(String skuItem) {
		this.skuItem = skuItem;
	}

	public String getPriceItem() {
		return priceItem;
	}

	public void setPriceItem(String priceItem) {
		this.priceItem = priceItem;
	}

	public String getDiscItem() {
		return discItem;
	}

	public void setDiscItem(String discItem) {
		this.discItem = discItem;
	}

	public String getPathImageItem() {
		return pathImageItem;
	}

	public void setPathImageItem(String pathImageItem) {
		this.pathImageItem = pathImageItem;
	}

	public String getDetailItem() {
		return detailItem;
	}

	public void setDetailItem(String detailItem) {
		this.detailItem = detailItem;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getPartyId() {
		return partyId;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getCatalogPage() {
		return catalogPage;
	}

	public void setCatalogPage(String catalogPage) {
		this.catalogPage = catalogPage;
	}

	public String getTotalCart() {
		return totalCart;
	}

	public void setTotalCart(String totalCart) {
		this.totalCart = totalCart;
	}

	public String getAssetName() {
		return assetName;
	}

	public void setAssetName(String assetName) {
		this.assetName = assetName;
	}
}
