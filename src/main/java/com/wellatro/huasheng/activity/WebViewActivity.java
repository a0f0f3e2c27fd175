/*
 * Loads a URL passed in the intent into a JavaScript-enabled WebView and shows an optional title
 * and a progress bar while pages load. A HuashengOpen bridge lets page script open a payment
 * dialog, which finishes the activity when its callback reports success. The back layout also
 * finishes it.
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
import com.wellatro.huasheng.dialog.PaymentDialog;
import com.wellatro.huasheng.network.HttpManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {

    private static final String TAG=WebViewActivity.class.getSimpleName();
    /**
     * Intent extra keys that callers use for the page address and the title bar text.
     */
    public static final String WEB_VIEW_URL = "webViewUrlKey";
    public static final String WEB_VIEW_TITLE = "webviewTitlekey";

    @ViewInject(R.id.webView)
    private WebView webView;

    private View leftIv;

    @ViewInject(R.id.action_bar_title)
    private TextView titleIv;

    private String link;
    @ViewInject(R.id.progress)
    private   ProgressBar progressBar;
    @SuppressLint("JavascriptInterface")
    @Override
    protected void init(Bundle savedInstanceState) {
        link = getIntent().getStringExtra(WEB_VIEW_URL);
        String title=getIntent().getStringExtra(WEB_VIEW_TITLE);
        // A null or empty title keeps whatever text the layout gives the title view.
        if(!TextUtils.isEmpty(title)){
            titleIv.setText(title);
        }
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // This client is replaced by the progress-tracking client set below, so only that one
        // receives callbacks.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page script reaches the bridge as the global object HuashengOpen; only methods marked
        // @JavascriptInterface, here open(), can be called from the page.
        webView.addJavascriptInterface(new HuashengOpen(),"HuashengOpen");
        WebChromeClient client=  new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Progress runs from 0 to 100: at 100 the bar is hidden, and any lower value shows
                // it at that level, e.g. 40 shows a bar filled to 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        };
        webView.setWebChromeClient(client);
       // A missing WEB_VIEW_URL extra leaves link null, and that null is passed straight to
       // loadUrl. The page is loaded from the server that HttpManager.SERVER_PROPERTY names, if set.
       webView.loadUrl(HttpManager.serverUrl(link));
    }

    /**
     * xUtils binds this to clicks on back_lyt; the switch only reacts to that id.
     */
    @Event(value = {R.id.back_lyt})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lyt:
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Methods of this class are called by the WebView on its own background thread, not on the UI
     * thread, so open() shows its dialog on the UI thread.
     */
    private final class HuashengOpen{
        @JavascriptInterface
        public    void open() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each call from the page creates a new dialog; its loginSuccess callback ends
                    // this activity.
                    PaymentDialog ptorDialog=new PaymentDialog();
                    ptorDialog.setOnClickCallback(new LoginCallback() {
                        @Override
                        public void loginSuccess() {
                            finish();
                        }
                    });
                    ptorDialog.showDialog(fragmentManager,0,true);
                }
            });
        }
    }
}
