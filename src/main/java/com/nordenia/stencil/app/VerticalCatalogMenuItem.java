/*
 * Catalog row used on phones, when the isTablet resource is false. It shows a count and unread
 * flag pushed by CatalogsService and opens a vertical catalog list. The fragment is built on the
 * first click and reused afterwards, so every click hands the same instance to replaceFragment.
 * subscribe and unsubscribe add and remove this row as a CatalogsService observer.
 */
package com.nordenia.stencil.app;

import android.content.Context;

import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.dsa.ui.catalogs.VerticalCatalogsFragment;
import com.nordenia.stencil.lib.core.catalogs.CatalogsService;
import com.nordenia.stencil.lib.ui.activity.MainActivity;
import com.nordenia.stencil.lib.ui.adapter.MenuAdapter;
import com.nordenia.stencil.lib.ui.menu.MenuItem;

import java.util.Observable;

public class VerticalCatalogMenuItem extends MenuItem {
    private final String ttaTitle = "Catalogs";
    private final CatalogsService catalogsService;
    /**
     * Null until the first click. The tablet flag passed to createNewInstance is taken from the
     * activity of that first click only.
     */
    private VerticalCatalogsFragment catalogFragment;

    public VerticalCatalogMenuItem(CatalogsService catalogsService, Context ctx) {
        super(R.layout.stencil__view_menuitem_type2,
                R.drawable.stencil__menu_countbgread, com.nordenia.stencil.lib.R.drawable.stencil__menu_countbgunread,
                com.nordenia.dsa.phone.salesfactor.R.drawable.ic_menu_selected, 0,
                R.color.stencil__menu_item_text, R.color.stencil__white);
        setIcons(R.drawable.ic_home, com.nordenia.stencil.lib.R.drawable.home_on);
        setTitle(R.string.stencil__item_home);
        setTtaTitle(ttaTitle);
        this.catalogsService = catalogsService;
    }

    @Override
    public void click(Context context) {
        MainActivity act = (MainActivity) context;
        if (catalogFragment == null)
            catalogFragment = VerticalCatalogsFragment.createNewInstance(act.isTablet());
        act.replaceFragment(catalogFragment);
        MenuAdapter adapter = getAdapter();
        // The adapter may not be attached yet, so the refresh is skipped when it is null.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void subscribe() {
        catalogsService.registerObserver(this);
    }

    @Override
    public void unsubscribe() {
        catalogsService.unregisterObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The data must be a CatalogsService.Notification; a null would fail at getCount.
        CatalogsService.Notification notification = (CatalogsService.Notification) data;
        setQuantity(notification.getCount());
        setUnreaded(notification.hasUnread());
    }

}
