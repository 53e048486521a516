/*
 * Shows the forgot-password web page from R.string.forgot_url in a WebView with JavaScript turned
 * on. Cancel just closes the screen.
 */
package com.dralatia.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dralatia.BIApplication;

public class FTTPasswordRetrievalActivity extends AbstractTCSearchActivity {

    String forgotPasswordUrl;
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ftt_forgot_password);

        // The URL must be read before setupUI, which loads it.
        forgotPasswordUrl = getString(R.string.forgot_url);
        setHeaderText("Forgot Password");
        setupUI();
        // track screen
        BIApplication.getInstance().trackScreen("BookItAnalyticsScreenForgotPassword");
    }

    void setupUI() {
        webView = (WebView) findViewById(R.id.forgot_password_webview);
        webView.loadUrl(forgotPasswordUrl);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
    }

    public void onClickCancel(View v) {
        finish();
    }
}
