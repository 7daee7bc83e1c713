/*
 * Supplies thumbnails to the ImageResizer loading machinery by overriding its two hooks: the cache
 * key comes from the ThumbnailGenerator, and processBitmap, which runs off the UI thread, first
 * tries a PNG on disk named after a hash of that key. On a miss, or when the stored file cannot be
 * decoded, it asks the generator to build the bitmap and writes the result back as PNG before
 * returning it.
 */
package com.nordenia.stencil.lib.ui.util.bitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.nordenia.stencil.lib.ui.gallery3d.utils.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An {@link ImageResizer} whose images are thumbnails made by a {@link ThumbnailGenerator},
 * kept in memory and as PNG files in a folder of the app's cache.
 */
public class ImageFetcherUsingThumbnailGenerator extends ImageResizer {
    private static final String TAG = "ImageFetcher";

    private final ThumbnailGenerator generator;
    private final File diskCacheDir;

    public ImageFetcherUsingThumbnailGenerator(Context context, ThumbnailGenerator generator, String cacheDirName) {
        super(context);
        this.generator = generator;
        diskCacheDir = new File(context.getCacheDir(), cacheDirName);
        // mkdirs does nothing when the folder already exists, so two fetchers given the same
        // folder name share their files.
        diskCacheDir.mkdirs();
        CacheManager.removeOldFilesIfFlagged(context, diskCacheDir);
    }

    @Override
    protected String getCacheKey(Object data) {
        return generator.getCacheKey(data);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // Hashing the key gives a flat, fixed-form file name whatever characters the key holds.
        File file = new File(diskCacheDir, hash(getCacheKey(data)) + ".png");
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // A file that exists but cannot be decoded falls through, so it is regenerated and
            // overwritten.
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap bitmap = generator.getBitmap(resources, data);
        if (bitmap != null) {
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality value 100 does not change the result.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // A failed write is only logged; the new bitmap is still returned and shown.
                Log.w(TAG, "Thumbnail not cached: " + file, e);
            }
        }
        return bitmap;
    }

    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
            // BigInteger drops leading zeros, so a digest whose first byte is zero gives fewer
            // than 32 hex digits, but distinct digests still give distinct names.
            return new BigInteger(1, digest).toString(16);
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
