/*
 * Decodes an image file into a small bitmap on a pool thread and posts it back to the main thread.
 * There it is shown only if the view is still alive and still waits for that same path. A static
 * weak map keeps each view's latest path, so a view reused for another path ignores earlier
 * results.
 */
package com.nordenia.stencil.lib.ui.util.bitmaps.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a small picture of an image file in an ImageView, decoded off the UI thread.
 */
public class ImageLoader {
    private static final int SIZE_DP = 120;
    private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void loadBitmap(Resources res, final String path, ImageView imageView) {
        pending.put(imageView, path);
        imageView.setImageDrawable(null);
        // Converts 120 dp to pixels; at density 2.0 this is 240, the smallest size the sampled
        // decode keeps in each dimension.
        final int size = (int) (SIZE_DP * res.getDisplayMetrics().density);
        final WeakReference<ImageView> viewReference = new WeakReference<ImageView>(imageView);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = path == null ? null : ImageResizer.decodeSampledBitmapFromFile(path, size, size);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView view = viewReference.get();
                        // A null path gives a null bitmap, so the check stops before path.equals
                        // and the view simply stays cleared.
                        if (view != null && bitmap != null && path.equals(pending.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
