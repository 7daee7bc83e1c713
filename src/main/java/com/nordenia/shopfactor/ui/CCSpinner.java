package com.nordenia.shopfactor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that reports a selection also when the same card is picked again, so the card's fields
 * are filled and locked again after "new card" cleared them.
 */
public class CCSpinner extends Spinner {

	public CCSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSelection(int position) {
		boolean same = position == getSelectedItemPosition();
		super.setSelection(position);
		if (same && getOnItemSelectedListener() != null) {
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}
}
