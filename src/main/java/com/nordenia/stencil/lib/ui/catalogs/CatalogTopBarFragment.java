package com.nordenia.stencil.lib.ui.catalogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenia.stencil.lib.R;

/**
 * The bar shown over a catalog without products on a tap: its title and a button that closes
 * the catalog. Args: catalogTitle.
 */
public class CatalogTopBarFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stencil__fragment_catalog_top_bar, container, false);
        ((TextView) view.findViewById(R.id.stencil__catalog_top_bar_title)).setText(getArguments().getString("catalogTitle"));
        view.findViewById(R.id.stencil__catalog_top_bar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }
}
