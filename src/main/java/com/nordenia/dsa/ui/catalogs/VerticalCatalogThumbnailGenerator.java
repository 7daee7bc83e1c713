/*
 * Builds catalog thumbnails from a ThumbnailItem. getBitmap takes a frame from a video through
 * getVideoBitmap, or decodes the image file, then draws it onto a new bitmap with a fixed aspect
 * ratio whose background is filled with a grey colour resource. A failed decode throws
 * NullPointerException instead of returning null.
 */
package com.nordenia.dsa.ui.catalogs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.resources.Type;
import com.nordenia.stencil.lib.ui.resource.ThumbnailItem;
import com.nordenia.stencil.lib.ui.util.bitmaps.util.ThumbnailGenerator;

/**
 * A class to generate an Android {@link android.graphics.Bitmap} thumbnail
 * for catalog images and videos.
 */
public class VerticalCatalogThumbnailGenerator implements ThumbnailGenerator {
    /**
     * Added to both the width and the height of the output bitmap; at zero the output has exactly
     * the source width.
     */
    private static final int BORDER_SIZE = 0;


    @Override
    public String getCacheKey(Object data) {
        return data instanceof ThumbnailItem ? ((ThumbnailItem) data).toString() : ((ThumbnailItem) data).getImagePath();
    }

    @Override
    public Bitmap getBitmap(Resources res, Object dataP) {
        String imageFile = null;
        Bitmap image;

        // For videos imageFile stays null; getVideoBitmap throws its own exception on failure, so
        // the null check below only fires for image files.
        if (((ThumbnailItem) dataP).getType()== Type.VIDEO)
            image = getVideoBitmap(res,dataP);
        else {
            imageFile = ((ThumbnailItem) dataP).imagePath;
            image = BitmapFactory.decodeFile(imageFile);
        }


        if (image == null) {
            throw new NullPointerException("Can't decode image file " + imageFile);
        }
        // Height is the width times 0.7647, truncated. A 1000x800 image gives a 1000x764 bitmap
        // and loses its bottom 36 rows. A 1000x500 image leaves a grey band 264 rows tall below
        // it.
        Bitmap newImage = Bitmap.createBitmap(image.getWidth() + BORDER_SIZE, (int)((image.getWidth()*0.7647) + BORDER_SIZE), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newImage);
        // The colour is split into alpha, red, green and blue so that drawARGB can fill the whole
        // canvas before the image is drawn over it.
        int rgb = res.getColor(R.color.stencil__greyimage);
        int alpha = 0xFF000000;
        int a = (alpha & rgb) >> 24;
        int r = (0x00FF0000 & rgb) >> 16;
        int g = (0x0000FF00 & rgb) >> 8;
        int b = (0x000000FF & rgb);

        canvas.drawARGB(a, r, g, b);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // The image is drawn at the top-left corner without scaling, so the height mismatch crops
        // it or leaves background showing.
        canvas.drawBitmap(image, 0, 0, paint);
        image.recycle();

        return newImage;
    }

    public Bitmap getVideoBitmap(Resources res, Object dataP){

            ThumbnailItem v = (ThumbnailItem) dataP;
            // MINI_KIND asks the platform for a small frame; it returns null when no frame can be
            // extracted.
            Bitmap image = ThumbnailUtils.createVideoThumbnail(v.imagePath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (image == null) {
                throw new NullPointerException("Can't decode image file " + v.imagePath);
            }

            return image;

    }
}
