/*
 * Shows a web survey page in an embedded WebView with JavaScript enabled, and closes when the back
 * view is tapped.
 */
package com.wellatro.huasheng.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.wellatro.huasheng.R;

public class WebView extends BaseActivity {

    private View leftIv;
    private android.webkit.WebView webView;
    private String link;

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.old_activity_webview);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        webView = (android.webkit.WebView) findViewById(R.id.webView);
        leftIv = findViewById(R.id.menu_left_iv);
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps page navigation inside this view instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        String deviceId;
        // getDeviceId throws SecurityException without phone-state permission, and the ID then
        // falls back to an empty string.
        try {
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            deviceId = "";
        }
        // The device ID is appended after the hash as the URL fragment, so the page's scripts can
        // read it but it is not sent in the request.
        webView.loadUrl("https://www.app.example/survey/index.html#" + deviceId);
    }

    @Override
    protected void setListener(Bundle savedInstanceState) {
        leftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
