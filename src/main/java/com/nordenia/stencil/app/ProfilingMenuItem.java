package com.nordenia.stencil.app;

import android.content.Context;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.menu.MenuItem;
import com.nordenia.stencil.profiling.ui.fragment.MyProfilingFragment;

/**
 * Opens the user's profiling card; no badge count.
 */
public class ProfilingMenuItem extends MenuItem {
    private final String ttaTitle = "Profiling";

    public ProfilingMenuItem() {
        super(R.layout.stencil__view_menuitem_type2,
                R.drawable.stencil__menu_countbgread,
                R.drawable.stencil__menu_countbgunread,
                R.drawable.ic_menu_selected, 0,
                R.color.stencil__menu_item_text,
                R.color.stencil__white);
        setIcons(R.drawable.ic_profiling, R.drawable.ic_profiling_on);
        setTitle(R.string.profiling__menu_item_profiling_type);
        setTtaTitle(ttaTitle);
        disableQuantity();
    }

    @Override
    public void click(Context context) {
        MainActivity act = (MainActivity) context;
        act.replaceFragment(MyProfilingFragment.newInstance());
        getAdapter().notifyDataSetChanged();
    }
}
