package com.daldelor.classictv;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/** Shows a portal's page (extra portalUrl), identifying the box by its MAC (extra mac) in the portal's cookie. */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String portalUrl = getIntent().getStringExtra("portalUrl");
        CookieManager.getInstance().setCookie(portalUrl, "mac=" + getIntent().getStringExtra("mac"));
        WebView webView = (WebView) findViewById(R.id.portal_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(portalUrl);
    }
}
