package com.nordenia.stencil.lib.ui.util;

/**
 * Turns a catalog's file or feed name into a title for the screen.
 */
public class NameUtils {

    /**
     * Drops the path and the extension, turns '_' and '-' into spaces and capitalises each word:
     * "/x/spring_catalog-2016.ziplf" gives "Spring Catalog 2016".
     */
    public static String beautifyCatalogName(String name) {
        if (name == null) {
            return "";
        }
        String result = name.substring(name.lastIndexOf('/') + 1);
        int dot = result.lastIndexOf('.');
        if (dot > 0) {
            result = result.substring(0, dot);
        }
        result = result.replace('_', ' ').replace('-', ' ').trim();
        StringBuilder sb = new StringBuilder();
        for (String word : result.split("\\s+")) {
            if (word.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }
}
