/*
 * Routes a catalog request by its intent flags, either to a DynamicCatalogFragment hosted in this
 * activity or to the Gallery activity, and finishes itself in the Gallery case. Dynamic catalogs
 * without book flags get the fragment. Book-dynamic catalogs go to the gallery on a landscape
 * phone unless the switch flag is set, in which case landscape is locked and the fragment is kept.
 * A later change to landscape also hands off to the gallery, with switch set to false.
 */
package com.nordenia.dsa.ui.dynamiccatalogs;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.gallery3d.Gallery;

public class DynamicCatalogActivity extends BaseFragmentActivity {

	private DynamicCatalogFragment mDynamicCatalogFragment;
	/**
	 * Every flag stays false when the intent has no extras, which routes to the final Gallery
	 * branch.
	 */
	private boolean bookdynamic;
	private boolean bookproducts;
	private boolean dynamic;
	private boolean switchCatalog;
	private boolean bookresources;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stencil__activity_fragment_container);

		Bundle args = getIntent().getExtras();
		if (args != null) {
			bookdynamic = args.getBoolean("bookdynamic");
			bookproducts = args.getBoolean("bookproduct");
			bookresources = args.getBoolean("bookresources");
			dynamic = args.getBoolean("dynamic", false);
			switchCatalog = args.getBoolean("switch");
		}

		if (!bookdynamic && !bookproducts && dynamic) {
			FragmentManager fm = getSupportFragmentManager();
			mDynamicCatalogFragment = new DynamicCatalogFragment();
			mDynamicCatalogFragment.setArguments(getIntent().getExtras());
			fm.beginTransaction().replace(R.id.content_frame, mDynamicCatalogFragment).commit();
		} else if (bookdynamic) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isTablet()) {
				if (!switchCatalog) {
					Intent catalogActivity = new Intent(this, Gallery.class);
					catalogActivity.putExtras(getIntent().getExtras());
					startActivity(catalogActivity);
					finish();
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					FragmentManager fm = getSupportFragmentManager();
					mDynamicCatalogFragment = new DynamicCatalogFragment();
					mDynamicCatalogFragment.setArguments(getIntent().getExtras());
					fm.beginTransaction().replace(R.id.content_frame, mDynamicCatalogFragment).commit();
				}
			} else {
				// When the activity is recreated, the fragment manager restores the existing
				// fragment, so a new one is added only on first creation.
				if (savedInstanceState == null) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
					FragmentManager fm = getSupportFragmentManager();
					mDynamicCatalogFragment = new DynamicCatalogFragment();
					mDynamicCatalogFragment.setArguments(getIntent().getExtras());
					fm.beginTransaction().replace(R.id.content_frame, mDynamicCatalogFragment).commit();
				}
			}
		} else {
			// Copies the extras from the intent, so an intent without any hands on none.
			Intent catalogActivity = new Intent(this, Gallery.class);
			catalogActivity.putExtras(getIntent());
			startActivity(catalogActivity);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Pops the top back-stack entry if there is one; only an empty back stack closes the
		// activity.
		if (!fragmentManager.popBackStackImmediate()) {
			super.onBackPressed();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Intent catalogActivity = new Intent(this, Gallery.class);
			catalogActivity.putExtras(getIntent().getExtras());
			// switch is forced to false so the copied extras do not carry over the earlier value.
			catalogActivity.putExtra("switch", false);
			startActivity(catalogActivity);
			finish();
		}
	}

}
