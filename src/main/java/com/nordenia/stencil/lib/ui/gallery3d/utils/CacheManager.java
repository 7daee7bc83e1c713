/*
 * Runs a purge of cache folders once per flag: setRemoveOldFilesFlag stores an empty set of folder
 * paths, and each later removeOldFilesIfFlagged call deletes the files of a folder not yet in the
 * set and then adds its path, so each folder is emptied at most once per flag.
 */
package com.nordenia.stencil.lib.ui.gallery3d.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Marks the thumbnail caches as old at start-up; each cache folder empties itself the next time
 * it is opened after the mark.
 */
public class CacheManager {
    private static final String PREFS = "cache-manager";
    private static final String KEY_CLEANED = "cleaned-dirs";

    public static void setRemoveOldFilesFlag(Context context) {
        prefs(context).edit().putStringSet(KEY_CLEANED, new HashSet<String>()).apply();
    }

    public static void removeOldFilesIfFlagged(Context context, File dir) {
        Set<String> cleaned = prefs(context).getStringSet(KEY_CLEANED, null);
        // No stored set means the flag was never raised, and a listed path means this folder was
        // already purged.
        if (cleaned == null || cleaned.contains(dir.getPath())) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        Set<String> updated = new HashSet<String>(cleaned);
        updated.add(dir.getPath());
        prefs(context).edit().putStringSet(KEY_CLEANED, updated).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
