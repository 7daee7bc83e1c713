package com.nordenia.stencil.lib.ui.resource.htmlviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A WebView for local HTML pages that use JavaScript and files beside them.
 */
public class HTML5WebView extends WebView {

    public HTML5WebView(Context context) {
        super(context);
        init();
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }

    /**
     * Shows the HTML with cssBaseUrl as its base, so its relative style sheet and images load
     * from that folder.
     */
    public void loadDataWithCCS(String data, String mimeType, String encoding, String cssBaseUrl) {
        loadDataWithBaseURL(cssBaseUrl, data, mimeType, encoding, null);
    }
}
