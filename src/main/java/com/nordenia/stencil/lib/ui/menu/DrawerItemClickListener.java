package com.nordenia.stencil.lib.ui.menu;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

/**
 * Opens the drawer row that is tapped. One instance serves the app, so that screens can freeze and
 * free navigation.
 */
public interface DrawerItemClickListener extends AdapterView.OnItemClickListener {

    void init(Context context, DrawerLayout drawerLayout, List<MenuItem> items, ListView leftDrawerList,
              int currentPosition);

    void selectItem(int position);

    MenuItem getCurrentMenuItem();

    boolean isNavigationAllowed();

    void setNavigationAllowed(boolean isNavigationAllowed);

    void setLastItemSelected(int position);
}
