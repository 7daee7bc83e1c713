/*
 * Shows an about screen with an action bar title and one line formatted from the app name and the
 * installed versionName.
 */
package com.nordenia.stencil.lib.ui.authenticator;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stencil__activity_about);
        ActionBarCustomizationUtil.makeActionBar(getString(R.string.stencil__about_title), this);
        String version;
        try {
            // Looks up this app's own package; if the lookup fails, the version part of the line
            // is left empty.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.stencil__about_version)).setText(
                getString(R.string.stencil__about_version, getString(R.string.app_name), version));
    }
}
