/*
 * Decides where the app starts. If the private "Session" preferences already mark a campaign as
 * registered, it opens FirstTimeActivity and closes itself. Otherwise it shows SchoolFragment so
 * an affiliate can be chosen.
 */
package com.nordenia.shopfactor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nordenia.dsa.ui.auth.FirstTimeActivity;
import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;

public class SchoolActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stencil__activity_main);
		if (existCampaignData()) {
			Intent firstTimeIntent = new Intent(this, FirstTimeActivity.class);
			startActivity(firstTimeIntent);
			finish();
		} else {
			Fragment fragment = new SchoolFragment();
			replaceFragment(fragment);
		}
	}

	public boolean existCampaignData() {
		SharedPreferences session = this.getSharedPreferences("Session",
				Context.MODE_PRIVATE);
		// A missing key counts as false, so a fresh install always gets the affiliate picker.
		return session.getBoolean("isCampaignRegistered", false);
	}
}
