package com.nordenia.stencil.lib.ui.dynamiccatalogs;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;

/**
 * Hosts the library's DynamicCatalogFragment with its extras; the END drawer holds the category
 * tree the fragment builds.
 */
public class DynamicCatalogActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stencil__activity_dynamiccatalog);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (savedInstanceState == null) {
            DynamicCatalogFragment fragment = new DynamicCatalogFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    /**
     * Puts the category tree into the END drawer.
     */
    public void setCategoriesView(View categoriesView) {
        ViewGroup drawer = (ViewGroup) findViewById(R.id.stencil__categories_drawer);
        drawer.removeAllViews();
        drawer.addView(categoriesView);
    }
}
