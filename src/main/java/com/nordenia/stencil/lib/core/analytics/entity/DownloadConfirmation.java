/*
 * Holds a reply's Data as a string-to-string map that starts empty; @Expose marks it for Gson when
 * exposure filtering is enabled.
 */
package com.nordenia.stencil.lib.core.analytics.entity;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class DownloadConfirmation {
    @Expose
    public Map<String, String> Data = new HashMap<String, String>();//Toda respuesta con data

}
