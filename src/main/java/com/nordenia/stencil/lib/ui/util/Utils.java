package com.nordenia.stencil.lib.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.core.director.TTAHelper;
import com.nordenia.stencil.lib.core.resources.entity.Resource;
import com.nordenia.stencil.lib.ui.resource.ImageViewActivity;
import com.nordenia.stencil.lib.ui.resource.PDFViewActivity;
import com.nordenia.stencil.lib.ui.resource.VideoViewActivity;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Keyboard, file opening and feature flags shared by the screens.
 */
public class Utils {

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isVisibleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isAcceptingText();
    }

    public static boolean openFile(Context context, String path, TTAHelper ttaHelper, Resource resource) {
        return openFile(context, path, null, ttaHelper, resource);
    }

    /**
     * Opens a file: the app's own ".jpglf/.pnglf", ".pdflf" and ".mp4lf/.movlf" files in its
     * viewers, anything else in an installed application. typeOrUri is either an extension that
     * gives the file's type, or an address ("scheme:...") to open instead of the file. Returns false
     * when nothing can open it; that failure is logged to ttaHelper when given.
     */
    public static boolean openFile(Context context, String path, String typeOrUri, TTAHelper ttaHelper, Resource resource) {
        Intent intent;
        if (path != null && (path.contains(".jpglf") || path.contains(".pnglf"))) {
            intent = new Intent(context, ImageViewActivity.class).putExtra("path", path);
        } else if (path != null && path.contains(".pdflf")) {
            intent = new Intent(context, PDFViewActivity.class).putExtra("path", path);
        } else if (path != null && (path.contains(".mp4lf") || path.contains(".movlf"))) {
            intent = new Intent(context, VideoViewActivity.class).putExtra("path", path);
        } else if (typeOrUri != null && typeOrUri.contains(":")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(typeOrUri));
        } else if (path != null && new File(path).exists()) {
            String type = typeOrUri != null && typeOrUri.length() > 0
                    ? MimeUtils.getType("file." + typeOrUri) : MimeUtils.getType(path);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), type);
        } else {
            return fail(ttaHelper, resource, path);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return fail(ttaHelper, resource, path);
        } catch (SecurityException e) {
            return fail(ttaHelper, resource, path);
        }
    }

    private static boolean fail(TTAHelper ttaHelper, Resource resource, String path) {
        if (ttaHelper != null) {
            String name = resource != null && resource.getContent() != null ? resource.getContent().assetname : "";
            ttaHelper.sendLog("Error", "OpenFile", name, "", path, "");
        }
        return false;
    }

    /**
     * Whether this build offers the profiling questionnaire (bool hasProfiling).
     */
    public static boolean hasProfiling(Context context) {
        return context != null && context.getResources().getBoolean(R.bool.hasProfiling);
    }

    /**
     * Whole days from start to end, negative when end comes first.
     */
    public static long daysBetween(Date start, Date end) {
        return TimeUnit.MILLISECONDS.toDays(end.getTime() - start.getTime());
    }
}
