package com.dralatia.activities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page given in the "URL" extra under the title given in the "Heading" extra.
 * Back closes it.
 */
public class WebViewActivity extends AbstractTCSearchActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setHeaderText(getIntent().getStringExtra("Heading"));

        webView = (WebView) findViewById(R.id.web_view);
        // Links and redirects stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
