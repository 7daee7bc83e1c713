/*
 * Tints four card-brand images as the user edits a card number. All four start dimmed; after each
 * edit, a valid number of a known brand lightens that brand's image, while an invalid or unmatched
 * number dims all four. The constructor looks up the images in the given view, and
 * afterTextChanged does the rest.
 */
package com.nordenia.networkbuilder.ui.validators;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.util.CreditCardUtils;

public class CreditCardsNumberWatcher implements TextWatcher {

	private View view;
	private ImageView imageVisa;
	private ImageView imageAmex;
	private ImageView imageMaster;
	private ImageView imageDiscover;

	/**
	 * The view must contain all four image ids, since a missing one yields null and its
	 * setColorFilter call fails. MULTIPLY with grey 123 scales each colour channel to about 48
	 * percent (123/255), which is the dimmed state.
	 */
	public CreditCardsNumberWatcher(View view) {
		this.view = view;

		imageVisa = (ImageView) view.findViewById(R.id.stencil__payment_image_visa);
		imageVisa.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
		imageAmex = (ImageView) view.findViewById(R.id.stencil__payment_image_amex);
		imageAmex.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
		imageMaster = (ImageView) view.findViewById(R.id.stencil__payment_image_mastercard);
		imageMaster.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
		imageDiscover = (ImageView) view.findViewById(R.id.stencil__payment_image_discover);
		imageDiscover.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
	}

	@Override
	public void afterTextChanged(Editable editable) {

		String value = editable.toString();
		// Brands are checked in the order Visa, Master, Amex, Discover, so the first match wins.
		// Only the matching image changes, to grey 230 (about 90 percent), while the other three
		// keep their current filter.
		if (CreditCardUtils.isValidCardNumber(value)) {

			if (CreditCardUtils.isVisa(value)) {
				imageVisa.setColorFilter(Color.rgb(230, 230, 230), android.graphics.PorterDuff.Mode.MULTIPLY);
			} else if (CreditCardUtils.isMaster(value)) {
				imageMaster.setColorFilter(Color.rgb(230, 230, 230), android.graphics.PorterDuff.Mode.MULTIPLY);
			} else if (CreditCardUtils.isAmex(value)) {
				imageAmex.setColorFilter(Color.rgb(230, 230, 230), android.graphics.PorterDuff.Mode.MULTIPLY);
			} else if (CreditCardUtils.isDiscover(value)) {
				imageDiscover.setColorFilter(Color.rgb(230, 230, 230), android.graphics.PorterDuff.Mode.MULTIPLY);
			} else {
				imageVisa.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
				imageMaster.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
				imageAmex.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
				imageDiscover.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
			}

		} else {
			imageVisa.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
			imageMaster.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
			imageAmex.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
			imageDiscover.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
