/*
 * Shows help in a WebView under an action bar title, loading the address held in the URL_HELP
 * string resource.
 */
package com.nordenia.stencil.lib.ui.authenticator;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordenia.stencil.lib.R;
import com.nordenia.stencil.lib.ui.fragment.BaseFragmentActivity;
import com.nordenia.stencil.lib.ui.util.ActionBarCustomizationUtil;

/**
 * The help pages, read from the server at URL_HELP.
 */
public class HelpActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stencil__activity_help);
        ActionBarCustomizationUtil.makeActionBar(getString(R.string.stencil__help_title), this);
        WebView webView = (WebView) findViewById(R.id.stencil__help_webview);
        // A plain WebViewClient keeps taps on links inside this WebView instead of passing them to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.URL_HELP));
    }
}
