/*
 * Decodes the image at the intent's path, sampled toward the screen size in pixels, and shows it
 * fitted on a black background in a single ImageView.
 */
package com.nordenia.stencil.lib.ui.resource;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.util.bitmaps.util.ImageResizer;

/**
 * Shows the image file given in the extra "path" (".jpglf"/".pnglf": plain image bytes).
 */
public class ImageViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(getIntent().getStringExtra("path"),
                metrics.widthPixels, metrics.heightPixels);
        // A null bitmap, returned when the file cannot be decoded, ends the activity with a toast;
        // the return stops the view from being built.
        if (bitmap == null) {
            Toast.makeText(this, R.string.stencil__resource_cannot_open, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        // FIT_CENTER keeps the image's aspect ratio inside the screen.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(bitmap);
        setContentView(image);
    }
}
