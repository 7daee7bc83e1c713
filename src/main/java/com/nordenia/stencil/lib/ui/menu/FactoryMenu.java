package com.nordenia.stencil.lib.ui.menu;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Builds the main screen's drawer: its header, its rows and the row opened first.
 */
public interface FactoryMenu {

    int getApertureSize(int density);

    int getInitialItem();

    View getHeader(Context ctx);

    List<MenuItem> getItems(Context ctx);
}
