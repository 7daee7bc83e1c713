/*
 * A product tile whose child views are found once in the constructor and rebound by set(). Because
 * set() may be called again on the same tile, each branch resets what an earlier call could have
 * changed: visibility, buyer type views and the picture.
 */
package com.nordenia.dsa.ui.dynamiccatalogs.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.stencil.lib.core.catalogs.entity.CustomerTypes;
import com.nordenia.stencil.lib.ui.util.NumberUtils;
import com.nordenia.stencil.lib.ui.util.bitmaps.util.ImageLoader;

/**
 * One tile of the product grid: picture, name, SKU, price split into whole and cents, buyer types
 * and a cart hint.
 */
public class ProductItemView extends LinearLayout {
	private ImageView picture;
	private TextView tvName;
	private TextView tvSku;
	private TextView tvPrice;
	private TextView tvCents;
	private View priceLayout;
	private LinearLayout buyerTypeLinearlayout;
	private ImageView cartHint;

	public ProductItemView(Context context) {
		super(context);
		// Inflating with this as the root adds the layout's children directly to this
		// LinearLayout, so findViewById below can find them.
		inflate(context, R.layout.dsa__view_product_item, this);
		setOrientation(LinearLayout.VERTICAL);
		picture = (ImageView) findViewById(R.id.dsa__product_item_image);
		tvName = (TextView) findViewById(R.id.dsa__product_item_name);
		tvSku = (TextView) findViewById(R.id.dsa__product_item_sku);
		priceLayout = findViewById(R.id.dsa__product_item_price_layout);
		tvPrice = (TextView) findViewById(R.id.dsa__product_item_price);
		tvCents = (TextView) findViewById(R.id.dsa__product_item_cents);
		buyerTypeLinearlayout = (LinearLayout) findViewById(R.id.stencil__dynamic_catalog_buyer_type);
		cartHint = (ImageView) findViewById(R.id.dsa__product_item_cart);
	}

	public void set(String sku, String name, String price, String imagePath, boolean hidePrice, String discriminator, boolean hideCart) {
		tvSku.setText(sku);
		tvName.setText(name);
		if (hidePrice) {
			priceLayout.setVisibility(View.GONE);
		} else {
			// Index 0 goes to the whole-number view and index 1 to the cents view.
			String[] parts = NumberUtils.getDecimalNumberParts(price);
			priceLayout.setVisibility(View.VISIBLE);
			tvPrice.setText(parts[0]);
			tvCents.setText(parts[1]);
		}
		// Cleared first so buyer type views do not pile up over calls; a null discriminator leaves
		// the row empty.
		buyerTypeLinearlayout.removeAllViews();
		if (discriminator != null) {
			CustomerTypes.fillBuyerTypeLinearlayout(buyerTypeLinearlayout, discriminator);
		}
		cartHint.setVisibility(hideCart ? View.GONE : View.VISIBLE);
		// A null or empty path shows the placeholder, which also replaces a picture left from an
		// earlier call.
		if (imagePath != null && !imagePath.isEmpty()) {
			ImageLoader.loadBitmap(getResources(), imagePath, picture);
		} else {
			picture.setImageResource(R.drawable.dsa__product_placeholder);
		}
	}
}
