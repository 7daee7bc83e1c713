/*
 * Video row that keeps VideoMenuItem's resource-backed count, subscription and look, but opens a
 * plain VideosFragment, built anew on each click, in place of the category tree.
 */
package com.nordenia.stencil.app;

import android.content.Context;

import com.nordenia.dsa.ui.videos.VideosFragment;
import com.nordenia.stencil.lib.core.resources.ResourcesService;
import com.nordenia.stencil.lib.ui.activity.MainActivity;

public class VerticalVideoMenuItem extends FactoryMenuImpl.VideoMenuItem {
    public VerticalVideoMenuItem(ResourcesService resourcesService,Context ctx) {
        super(resourcesService, ctx);
    }

    @Override
    public void click(Context context) {
        MainActivity act = (MainActivity) context;
        act.replaceFragment(new VideosFragment());
        getAdapter().notifyDataSetChanged();
    }
}
