/*
 * Holds the display size in pixels in static fields; they read 1024 by 1024 until initialize
 * copies the real metrics, so initialize must run before the getters give real values.
 */
package com.nordenia.stencil.lib.ui.gallery3d.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen facts the page viewer decodes its images for.
 */
public class GalleryUtils {
    private static int screenWidth = 1024;
    private static int screenHeight = 1024;

    public static void initialize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
