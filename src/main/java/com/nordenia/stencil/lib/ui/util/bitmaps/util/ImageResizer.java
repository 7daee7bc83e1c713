package com.nordenia.stencil.lib.ui.util.bitmaps.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews off the UI thread, decoded at most as large as the screen and
 * kept in a memory cache. Subclasses change what is loaded through {@link #getCacheKey} and
 * {@link #processBitmap}; the base decodes the file whose path is the data's toString().
 */
public class ImageResizer {
    private static final String TAG = "ImageResizer";
    private static final int MEMORY_CACHE_BYTES = 8 * 1024 * 1024;

    protected final Resources resources;
    private final int maxSize;
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The key each view waits for, so a recycled row only shows its latest request. */
    private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object pauseWorkLock = new Object();
    private boolean pauseWork = false;
    private Bitmap loadingBitmap;

    public ImageResizer(Context context) {
        resources = context.getResources();
        maxSize = Math.max(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels);
    }

    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(resources, resId);
    }

    /**
     * Holds the background work back, e.g. while a list is flung.
     */
    public void setPauseWork(boolean pause) {
        synchronized (pauseWorkLock) {
            pauseWork = pause;
            if (!pause) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    public void loadImage(final Object data, ImageView imageView) {
        if (data == null) {
            return;
        }
        final String key = getCacheKey(data);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            pending.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        pending.put(imageView, key);
        imageView.setImageBitmap(loadingBitmap);
        final WeakReference<ImageView> viewReference = new WeakReference<ImageView>(imageView);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (pauseWorkLock) {
                    while (pauseWork) {
                        try {
                            pauseWorkLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                Bitmap bitmap = null;
                try {
                    bitmap = processBitmap(data);
                } catch (RuntimeException e) {
                    Log.w(TAG, "No image for " + key, e);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            memoryCache.put(key, result);
                        }
                        ImageView view = viewReference.get();
                        if (view != null && key.equals(pending.get(view))) {
                            pending.remove(view);
                            if (result != null) {
                                view.setImageBitmap(result);
                            }
                        }
                    }
                });
            }
        });
    }

    protected String getCacheKey(Object data) {
        return String.valueOf(data);
    }

    /**
     * Runs off the UI thread.
     */
    protected Bitmap processBitmap(Object data) {
        return decodeSampledBitmapFromFile(String.valueOf(data), maxSize, maxSize);
    }

    /**
     * Decodes a file with the largest power-of-two sample size that keeps it at least
     * reqWidth x reqHeight; null if it can't be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
