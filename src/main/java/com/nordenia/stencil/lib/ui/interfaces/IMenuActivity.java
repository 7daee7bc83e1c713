package com.nordenia.stencil.lib.ui.interfaces;

import android.support.v4.widget.DrawerLayout;

/**
 * An activity with a navigation drawer.
 */
public interface IMenuActivity {

    DrawerLayout getDrawerLayout();
}
