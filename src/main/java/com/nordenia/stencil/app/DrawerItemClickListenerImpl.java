/*
 * Handles taps on the navigation drawer list. Each tap closes the drawer, then runs the tapped
 * menu item unless the tap hit the header row, repeated the current item, or navigation is
 * switched off. Running an item unchecks the previous one, checks the new one and calls its click
 * action. init must be called first, since it supplies the items, drawer and context that the
 * other methods read. lastClickedPosition is the shared state read and written by taps,
 * getCurrentMenuItem and setLastItemSelected.
 */
package com.nordenia.stencil.app;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordenia.stencil.lib.ui.menu.DrawerItemClickListener;
import com.nordenia.stencil.lib.ui.menu.MenuItem;

import java.util.List;

public class DrawerItemClickListenerImpl implements DrawerItemClickListener{

	private DrawerLayout mDrawerLayout;
	private ListView mLeftDrawerList;
	private List<MenuItem> items;
	private Context mContext;
	private int lastClickedPosition = -1;
	private boolean isNavigationAllowed;
	public DrawerItemClickListenerImpl()
	{
	    this.isNavigationAllowed=true;
	}
	@Override
	public void init(Context contex,DrawerLayout drawerLayout, List<MenuItem> items, ListView leftDrawerList,int currentPosition)
	{
		this.mLeftDrawerList = leftDrawerList;
		this.items = items;
		this.mDrawerLayout = drawerLayout;
		mContext = contex;
		lastClickedPosition = currentPosition;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The list counts its header as row 0, so tapped row 3 maps to menu item 2.
		int nextPosition = position - 1;
		closeDrawer();

	    // Comparing with lastClickedPosition makes a second tap on the current item do nothing
	    // beyond closing the drawer.
	    if (position > 0 && lastClickedPosition != nextPosition && isNavigationAllowed) {
	    	// position 0 is the list header, so menu items are offset by one
	        selectItem(nextPosition);
	    }
	}

	@Override
	public void selectItem(int position) {
		
		// -1 means nothing is selected yet, so there is no earlier check mark to clear.
		if (lastClickedPosition >= 0)
			items.get(lastClickedPosition).setChecked(false);
        items.get(position).setChecked(true);
	    items.get(position).click(mContext);
	    lastClickedPosition = position;
	    this.isNavigationAllowed=true;

	}

	/**
	 * Runs the item's action only, leaving check marks and lastClickedPosition as they are.
	 */
	public void selectItem(int position, boolean checked) {
		items.get(position).click(mContext);
		this.isNavigationAllowed=true;
	}

	protected void closeDrawer() {
	    if(mDrawerLayout != null)
	        mDrawerLayout.closeDrawers();
	}

	@Override
	public MenuItem getCurrentMenuItem() {
		MenuItem currentItem = null;
		// Null until an item has been selected or a position of zero or more has been set.
		if(lastClickedPosition >= 0)
			currentItem = items.get(lastClickedPosition);
		return currentItem;
	}

	@Override
	public boolean isNavigationAllowed() {
		return isNavigationAllowed;
	}

	@Override
	public void setNavigationAllowed(boolean isNavigationAllowed) {
		this.isNavigationAllowed = isNavigationAllowed;
	}
	@Override
	public void setLastItemSelected(int position){
		lastClickedPosition=position;
	}
}
