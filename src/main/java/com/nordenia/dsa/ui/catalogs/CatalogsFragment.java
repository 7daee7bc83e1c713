/*
 * Keeps all of the parent fragment's behavior and swaps only the inflated layout for a grid.
 */
package com.nordenia.dsa.ui.catalogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordenia.dsa.phone.salesfactor.R;

/**
 * The tablet catalog screen: the catalogs of {@link VerticalCatalogsFragment} in a grid.
 */
public class CatalogsFragment extends VerticalCatalogsFragment {

    public static CatalogsFragment createNewInstance(boolean isTabletLayout) {
        CatalogsFragment fragment = new CatalogsFragment();
        // A throwaway parent instance builds the arguments bundle, so both factories always set
        // the same keys.
        fragment.setArguments(VerticalCatalogsFragment.createNewInstance(isTabletLayout).getArguments());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.stencil__fragment_catalog_catalogs_grid, container, false);
    }
}
