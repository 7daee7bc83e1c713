/*
 * Shows the bundled sign-up terms page in a WebView and reports the user's choice to the calling
 * activity as a result. Accept returns RESULT_OK, the on-screen back button returns
 * RESULT_CANCELED, and system Back closes without setting a result, with no transition animation.
 * A progress bar stays visible until the page finishes loading.
 */
package com.nordenia.dsa.ui.auth;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.inject.Inject;
import com.nordenia.dsa.phone.salesfactor.R;
import com.nordenia.leaplibrary.api.MobileLibraryManager;

import roboguice.activity.RoboActivity;

public class SignupTermsActivity extends RoboActivity implements View.OnClickListener{

    @Inject private MobileLibraryManager mobileLibraryManager;
    private ProgressBar progressbar;
    private WebView webview;
    private Button btnAccept;
    private Button btnBack;



    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stencil__activity_terms_and_conditions);

        progressbar = (ProgressBar) findViewById(R.id.stencil__term_conditions_progress);

        webview = (WebView) findViewById(R.id.stencil__term_conditions_webview);
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100, and the bar is hidden only at 100; the null check
                // lets a layout omit the bar.
                if(progress == 100 && progressbar!=null){
                    progressbar.setVisibility(View.GONE);
                }
            }
        });

        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.loadUrl("file:///android_res/raw/stencil__terms_and_conditions_signup.html");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists only from HONEYCOMB on, so the version check guards it; the
            // TargetApi annotation on onCreate covers this guarded call.
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // A transparent page background lets the layout's own background show behind the terms
        // text.
        webview.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // My Accept button
        btnAccept = (Button) findViewById(R.id.stencil__term_conditions_progress_accept);
        btnAccept.setOnClickListener(this);

        // My Back button
        btnBack = (Button) findViewById(R.id.stencil__term_conditions_progress_back);
        btnBack.setOnClickListener(this);
    }

    // Intercept when the user clicks on the Back button
    @Override
    public void onBackPressed() {
        // With no result set, the caller receives RESULT_CANCELED, so SignupActivity leaves the
        // terms unaccepted.
        super.onBackPressed();

        // No Navigation animation
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mobileLibraryManager.trackActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mobileLibraryManager.trackActivityStop(this);
    }

    @Override
    public void onClick(View v) {
        // The buttons are compared by reference; SignupActivity treats only RESULT_OK as
        // acceptance and then continues the sign-up.
        if(v==btnAccept){
            // Set result and finish
            setResult(RESULT_OK);
            // Finish activity
            finish();
        }else if(v==btnBack){
            // A canceled result leaves the user on the PIN step, where the next finish tap shows
            // the terms again.
            setResult(RESULT_CANCELED);
            // Finish activity
            finish();
        }
    }
}
