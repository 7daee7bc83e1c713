package com.nordenia.stencil.lib.ui.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME type of a file from its extension; a trailing "lf" (the app's own file marker, ".pdflf")
 * is ignored.
 */
public class MimeUtils {

    /**
     * Entries here are checked before MimeTypeMap, so they decide the type whenever both know an
     * extension.
     */
    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        TYPES.put("pdf", "application/pdf");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("mov", "video/quicktime");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("txt", "text/plain");
        TYPES.put("html", "text/html");
        TYPES.put("htm", "text/html");
        TYPES.put("zip", "application/zip");
        TYPES.put("doc", "application/msword");
        TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        TYPES.put("xls", "application/vnd.ms-excel");
        TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        TYPES.put("ppt", "application/vnd.ms-powerpoint");
        TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
    }

    /**
     * Returns "*&#47;*" when the extension is unknown.
     */
    public static String getType(String path) {
        String extension = getExtension(path);
        String type = TYPES.get(extension);
        if (type == null && extension.length() > 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type != null ? type : "*/*";
    }

    static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name: "/a.b/file" has no extension.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        // "report.PDFLF" becomes "pdf", but "self" stays "self" because "se" is not in TYPES.
        if (extension.endsWith("lf") && TYPES.containsKey(extension.substring(0, extension.length() - 2))) {
            extension = extension.substring(0, extension.length() - 2);
        }
        return extension;
    }
}
