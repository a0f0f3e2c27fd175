/*
 * Shows a web page in its own screen: the caller passes the URL and an optional title as intent
 * extras, and init loads that URL in a JavaScript-enabled WebView while a progress bar tracks
 * loading. Pages can call HuashengOpen.open() to bring up a PtorDialog, and a successful login in
 * that dialog closes this screen. The back control steps through the WebView's history and the
 * close control finishes the activity.
 */
package com.wellatro.huasheng.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseActivity;
import com.wellatro.huasheng.callback.LoginCallback;
import com.wellatro.huasheng.dialog.PtorDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 这个类是用于打开独立的webView
 */
@ContentView(R.layout.activity_webview)
public class MyWebView extends BaseActivity {

    @ViewInject(R.id.progress)
    private ProgressBar progressBar;
    @ViewInject(R.id.webView)
    private WebView webView;

    @ViewInject(R.id.action_bar_title)
    private TextView titleIv;

    private View leftIv;
    /**
     * Extra keys callers use to pass the page address and the bar title in the starting intent.
     */
    public static final String WEBVIEWURL_KEY = "webViewUrlKey";
    public static final String WEBVIEWTITLE_KEY = "webviewTitlekey";
    private String link;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void init(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra(WEBVIEWURL_KEY);
        String title = getIntent().getStringExtra(WEBVIEWTITLE_KEY);

        // With no title extra, the title view keeps whatever text the layout gives it.
        if(!TextUtils.isEmpty(title))
            titleIv.setText(title);

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Registers the bridge under the name HuashengOpen, so page scripts reach it as
        // window.HuashengOpen.open().
        webView.addJavascriptInterface(new HuashengOpen(), "HuashengOpen");
        //进度加载
        WebChromeClient myWebChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the page is fully loaded and the bar is hidden; any lower value, such as
                // 40, shows the bar and fills it to 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完成
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载
                    progressBar.setProgress(newProgress);//设置到读条
                }


            }
        };
        // Replaces the plain client set earlier, so progress updates reach the bar.
        webView.setWebChromeClient(myWebChromeClient);
        webView.loadUrl(url);

    }

    @Event({R.id.back_lyt, R.id.close_lyt})
    private void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_lyt:
                // Steps back within the page history only; it does not leave the activity.
                webView.goBack();
                break;
            case R.id.close_lyt:// finsh
                finish();
                break;
            default:
                break;
        }
    }

    private final class HuashengOpen {
        @android.webkit.JavascriptInterface
        public void open() {
            // The WebView calls this on its own background thread; the dialog is shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PtorDialog ptorDialog = new PtorDialog();
                    ptorDialog.setOnClickCallback(new LoginCallback() {
                        @Override
                        public void loginSuccess() {
                            MyWebView.this.finish();
                        }
                    });
                    ptorDialog.showDialog(fragmentManager, 0,true);
                }
            });
        }
    }
}
