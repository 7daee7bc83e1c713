package com.nordenia.stencil.lib.ui.gallery3d;

/**
 * Path of an image file for the page viewer: ITEM_PATH + the URL-encoded folder + "/" + file name.
 */
public class LocalImage {
    public static final String ITEM_PATH = "/local/image/item/";
}
