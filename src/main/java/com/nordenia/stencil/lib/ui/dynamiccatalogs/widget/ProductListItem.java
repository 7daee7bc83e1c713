/*
 * A horizontal list row for one product, showing a picture, title, SKU and a price split into
 * whole and cents parts, plus a buyer-type area and an add-to-cart image. The constructor inflates
 * the layout and finds the views, and set fills them for each row.
 */
package com.nordenia.stencil.lib.ui.dynamiccatalogs.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.catalogs.entity.CustomerTypes;
import com.nordenia.stencil.lib.ui.util.NumberUtils;
import com.nordenia.stencil.lib.ui.util.bitmaps.ui.SquareImageView;
import com.nordenia.stencil.lib.ui.util.bitmaps.util.ImageLoader;

public class ProductListItem extends LinearLayout {
	private SquareImageView picture;
	private TextView tvTitle;
	private TextView tvSku;
	private TextView tvCents;
	private TextView tvTotalCents;
	private TextView tvPrice;
	/**
	 * Public so outside code can attach a click listener to it; set stores the row position in its
	 * tag.
	 */
	public ImageView imgAddItemCart;
	public Cursor cursor;
	private LinearLayout buyerTypeLinearlayout;
	
	public ProductListItem(Context context) {
		super(context);
		inflate(context, R.layout.stencil__view_item_product_list, this);
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		this.picture = (SquareImageView) this.findViewById(R.id.stencil__view_dynamicacatlog_listitem_image);
		this.tvTitle = (TextView) this.findViewById(R.id.stencil__view_dynamicacatlog_listitem_title);
		this.tvSku = (TextView) this.findViewById(R.id.stencil__view_dynamicacatlog_listitem_sku);
		this.tvTotalCents = (TextView) this.findViewById(R.id.tencil__view_dynamicacatlog_listitem_total_cents);
		this.tvPrice = (TextView) this.findViewById(R.id.stencil__view_dynamicacatlog_listitem_price);
		this.tvCents = (TextView) this.findViewById(R.id.stencil__view_dynamicacatlog_listitem_cents);
		this.buyerTypeLinearlayout = (LinearLayout) findViewById(R.id.stencil__dynamic_catalog_buyer_type);
		this.imgAddItemCart = (ImageView) findViewById(R.id.stencil__img_add_item_cart);
	}
	
	/***
	 * Fill the object with information.
	 */
	public void set(String sku, String title, String price, String pathPicture, boolean priceCatalog, boolean hideDisc, String discriminator, int position)
	{
		// The price is split before the priceCatalog check, so it is parsed even when the price
		// views end up hidden.
		String[] arregloMoneda = NumberUtils.getDecimalNumberParts (price);
		String valorTotal = arregloMoneda[0];
		String valorCents = arregloMoneda[1];
		
		this.tvSku.setText(sku);
		this.tvTitle.setText(title);
		if(priceCatalog){
			tvTotalCents.setVisibility(View.GONE);
			tvPrice.setVisibility(View.GONE);
			tvCents.setVisibility(View.GONE);
		}else{
			tvTotalCents.setVisibility(View.VISIBLE);
			tvPrice.setVisibility(View.VISIBLE);
			tvCents.setVisibility(View.VISIBLE);
			this.tvPrice.setText(valorTotal);
			this.tvCents.setText(valorCents);
		}
		
		// The buyer-type area is filled from discriminator only when hideDisc is false; otherwise
		// it is left as it was.
		if(!hideDisc){
			CustomerTypes.fillBuyerTypeLinearlayout(buyerTypeLinearlayout, discriminator);
		}
		
		// With a null or empty path no load starts, and the picture keeps whatever image it
		// already had.
		if (pathPicture != null && !pathPicture.isEmpty()) {
			ImageLoader.loadBitmap(getResources(), pathPicture, this.picture);
		}
		// The position is stored as an Integer tag so a click handler on imgAddItemCart can read
		// back which row was tapped.
		imgAddItemCart.setTag(position);
	}
}
