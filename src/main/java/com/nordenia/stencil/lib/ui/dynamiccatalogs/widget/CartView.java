/*
 * A vertical view that shows a cart's name, its total split into a whole part and a cents part,
 * and, in some cases, a buyer-type area. The constructor inflates the layout and finds the child
 * views. Then either set, which takes separate values, or initWithObject, which takes a CartItem,
 * fills those views.
 */
package com.nordenia.stencil.lib.ui.dynamiccatalogs.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.catalogs.entity.CustomerTypes;
import com.nordenia.stencil.lib.ui.dynamiccatalogs.entity.CartItem;
import com.nordenia.stencil.lib.ui.util.NumberUtils;

public class CartView extends LinearLayout {
	private TextView tvTotal;
	private TextView tvCents;
	private TextView tvCartName;
	private TextView tvCentsTitle;
	private LinearLayout buyerTypeLinearlayout;
	
	public CartView(Context context) {
		super(context);
		
		inflate(context, R.layout.stencil__view_cart, this);
		setOrientation(LinearLayout.VERTICAL);
		this.tvCartName = (TextView) this.findViewById(R.id.stencil__dynamic_cart_name);
		this.tvCentsTitle = (TextView) this.findViewById(R.id.stencil__dynamic_catalog_cents);
		this.tvTotal = (TextView) this.findViewById(R.id.stencil__dynamic_cart_total);
		this.tvCents = (TextView) this.findViewById(R.id.stencil__dynamic_cart_total_cents);
		this.buyerTypeLinearlayout = (LinearLayout) findViewById(R.id.stencil__dynamic_catalog_buyer_type);
	}
	
	/**
	 * When priceCatalog is true the three amount views are hidden, although the amount is still
	 * split; otherwise both parts are shown. The buyer-type area is filled only when discriminator
	 * is exactly "Host", and a null discriminator throws at the equals call.
	 */
	public void set (String cartName, String ammount, boolean priceCatalog, String discriminator){
		String[] arregloMoneda = NumberUtils.getDecimalNumberParts (ammount);
		String valorTotal = arregloMoneda[0];
		String valorCents = arregloMoneda[1];
		
		if(priceCatalog){
			tvCentsTitle.setVisibility(View.GONE);
			tvTotal.setVisibility(View.GONE);
			tvCents.setVisibility(View.GONE);
		}else{
			tvCentsTitle.setVisibility(View.VISIBLE);
			tvTotal.setVisibility(View.VISIBLE);
			tvCents.setVisibility(View.VISIBLE);
			this.tvTotal.setText(valorTotal);
			this.tvCents.setText(valorCents);
		}
		
		if (cartName != null && cartName.length() > 0) {
			int index = cartName .lastIndexOf(" - ");
			if (index > 0) {
				// This cuts the " - " and the date that the stored name ends with. "Ana - 12"
				// becomes "Ana", and "Mary-Ann - 12" becomes "Mary-Ann". A name without " - ", or
				// with it at position 0, stays whole.
				cartName= cartName.substring(0,index);
			}
			this.tvCartName.setText(cartName.trim());
		}
		if(discriminator.equals("Host")){
			CustomerTypes.fillBuyerTypeLinearlayout(buyerTypeLinearlayout, discriminator);
		}
	}
	
	public void initWithObject(CartItem item, boolean showCustomerType){
		// Unlike set, this never changes the visibility of the amount views, so they keep whatever
		// state an earlier set call gave them.
		String[] arregloMoneda = NumberUtils.getDecimalNumberParts (item.getTotal());
		String valorTotal = arregloMoneda[0];
		String valorCents = arregloMoneda[1];
		this.tvTotal.setText(valorTotal);
		this.tvCents.setText(valorCents);
		
		String name = item.getName();
		if (name != null && name.length() > 0) {
			// Cuts at the first "-" and also drops the character before it, which is expected to
			// be a space: "Ana - 12" has index 4 and becomes "Ana".
			int index = name .indexOf("-");
			if (index > 0) {
				name= name.substring(0,index -1);
			}
			this.tvCartName.setText(name.trim());
		}
		
		// A host cart always gets the "Host" buyer type; the item's own buyer type is shown only
		// for other carts, and only when showCustomerType is true.
		if(item.isHostCart()){
			CustomerTypes.fillBuyerTypeLinearlayout(buyerTypeLinearlayout, "Host");
		} else if(showCustomerType) {
			CustomerTypes.fillBuyerTypeLinearlayout(buyerTypeLinearlayout, item.getBuyerType());
		}
	}
}
