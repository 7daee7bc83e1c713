/*
 * Shows one catalog product full screen from intent extras: its name, its description, a booth
 * line taken from the custom1 JSON, and an image loaded from a file path. The parsed custom1
 * object is kept in a field so that a click on the request-meeting button can pass its email,
 * together with the product name, to RequestMeetingDialogFragment. The orientation is locked
 * before the layout is set: landscape on tablets, portrait otherwise.
 */
package com.nordenia.dsa.ui.dynamiccatalogs;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nordenia.dsa.core.products.PojoCatalog;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;

import java.io.File;

public class ProductDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Extra keys; of these, only NAME, PATH, DETAIL and CUSTOM1 are read in this class.
	 */
	public static final String CATALOG_ID = "catalogId";
	public static final String SKU = "sku";
	public static final String NAME = "name";
	public static final String PATH = "path";
	public static final String DETAIL = "detail";
	public static final String CUSTOM1 = "custom1";
	public static final String DISCRIMINATOR = "discriminator";
	public static final String PRICE = "price";
	public static final String HIDEPRICE = "hidePrice";
	public static final String BOOTH = "booth";
	private ImageView close;
	private TextView titleTV;
	private ImageView thumbnail;
	private TextView detailTV;
	private Button requestMeetingButton;

	private String titleArg;
	private String custom1S;
	/**
	 * Never null after onCreate, because a failed or empty parse is replaced by an empty
	 * PojoCatalog.
	 */
	private PojoCatalog custom1;
	private TextView boothTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.stencil__view_dynamiccatalog_item_detail);

		close = (ImageView) findViewById(com.nordenia.dsa.phone.salesfactor.R.id.stencil__dynamic_catalog_detail_close);
		titleTV = (TextView) findViewById(com.nordenia.dsa.phone.salesfactor.R.id.stencil__dynamic_catalog_detail_title);
		thumbnail = (ImageView) findViewById(com.nordenia.dsa.phone.salesfactor.R.id.stencil__dynamic_catalog_detail_image);
		detailTV = (TextView) findViewById(com.nordenia.dsa.phone.salesfactor.R.id.stencil__dynamic_catalog_detail_desc);
		boothTV = (TextView) findViewById(com.nordenia.dsa.phone.salesfactor.R.id.stencil__dynamic_catalog_booth);
		requestMeetingButton = (Button) findViewById(com.nordenia.dsa.phone.salesfactor.R.id.stencil__dynamic_catalog_detail_requestmetting_button);
		requestMeetingButton.setOnClickListener(this);
		// Hidden at creation; onClick handles only this button.
		requestMeetingButton.setVisibility(View.GONE);

		Bundle args = getIntent().getExtras();
		String pathArg;
		String detailArg;
		// args is used directly without a null check, so the activity has to be started with
		// extras.
		titleArg = args.getString(ProductDetailActivity.NAME);
		pathArg = args.getString(ProductDetailActivity.PATH);
		detailArg = args.getString(ProductDetailActivity.DETAIL);
		custom1S = args.getString(ProductDetailActivity.CUSTOM1);

		Gson gson = new Gson();
		// Any exception from parsing the custom1 JSON, and a missing or empty custom1 (which Gson
		// parses to null), falls back to an empty PojoCatalog, so reading booth and email does not
		// depend on the extra being valid.
		try {
			custom1 = gson.fromJson(custom1S, PojoCatalog.class);
		} catch (Exception e) {
			custom1 = null;
		}
		if (custom1 == null) {
			custom1 = new PojoCatalog();
		}
		titleTV.setText(titleArg);
		detailTV.setText(detailArg);
		// A null booth is passed as an empty string, so the format argument is never null.
		boothTV.setText(getResources().getString(com.nordenia.dsa.phone.salesfactor.R.string.dsa__product_booth, custom1.booth == null ? "" : custom1.booth));

		File imgFile = new File(pathArg);

		// When the file is missing, the thumbnail keeps whatever the layout sets.
		if (imgFile.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			thumbnail.setImageBitmap(myBitmap);
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	public void onClick(View view) {
		if (view == requestMeetingButton) {
			// custom1.email is passed on unchanged, so it is null when the JSON had no email or
			// custom1 fell back to an empty object.
			RequestMeetingDialogFragment requestMeetingDialogFragment = RequestMeetingDialogFragment.newInstance(custom1.email, titleArg);
			requestMeetingDialogFragment.show(getSupportFragmentManager(), "dialog");
		}
	}
}
