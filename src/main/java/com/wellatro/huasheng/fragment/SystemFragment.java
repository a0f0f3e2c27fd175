/*
 * Runs the settings screen. It swaps between an advert image and a promotion-income entry
 * depending on two cached values. init and onResume both re-check those values, so the swap also
 * reflects changes made while another screen was in front. Every tap goes through one annotated
 * click handler. The handler opens the app-store page for this package, an in-app web page, the
 * feedback screen, the website in a browser or a share dialog. Most branches also report an
 * analytics event through UmengConstant.umengOnEvent.
 */
package com.wellatro.huasheng.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.ContactActivity;
import com.wellatro.huasheng.activity.WebViewActivity;
import com.wellatro.huasheng.dialog.ShareToFriendsDialog;
import com.wellatro.huasheng.utils.UmengConstant;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 系统设置界面
 */
@ContentView(R.layout.fragment_sys)
public class SystemFragment extends BaseFragment {

    @ViewInject(R.id.sys_ad_iv)
    private ImageView adIv;
    @ViewInject(R.id.my_moeny_lyt)
    private View myMoneyView;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // The first visibility check is done here. onResume repeats it when the user comes back.
        checkBindUser();
    }


    @Event({R.id.price_lyt, R.id.sys_ad_iv, R.id.my_moeny_lyt, R.id.feedback_lyt, R.id.website_lyt, R.id.share_lyt})
    private void onclick(View view) {
        switch (view.getId()) {
            // The store link is built from this app's own package name.
            case R.id.price_lyt://应用评分
                Intent commentViewIntent = new Intent(Intent.ACTION_VIEW);
                commentViewIntent.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
                try {
                    startActivity(commentViewIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                //提交数据
                UmengConstant.umengOnEvent("System", "\u4e00\u822c\u4e8b\u4ef6", "\u5e94\u7528\u8bc4\u5206");
                break;
            case R.id.sys_ad_iv:
                // The advert page opens with an empty title.
                goWebView("http://sketchtalk.example/Index/android_ad", "");
                break;
            case R.id.my_moeny_lyt://推广收入
                // The income URL ends with the cached user code read at tap time. This branch is
                // only visible when checkBindUser found that code non-empty.
                goWebView("https://api.sketchtalk.example/UserList/income/userCode/" + BaseApplication.aCache.getAsString("ptor_usercode"), getString(R.string.help_my_moeny_tip));
                UmengConstant.umengOnEvent("System", "\u4e00\u822c\u4e8b\u4ef6", "\u6211\u7684\u6536\u5165");
                break;
            case R.id.feedback_lyt://意见反馈
                goContact();
                UmengConstant.umengOnEvent("System", "\u4e00\u822c\u4e8b\u4ef6", "\u610f\u89c1\u53cd\u9988");
                break;
            case R.id.website_lyt://官方网站
                Uri uri = Uri.parse("http://www.sketchtalk.example/");
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                startActivity(intent);
                UmengConstant.umengOnEvent("System", "\u4e00\u822c\u4e8b\u4ef6", "\u5b98\u65b9\u7f51\u7ad9");
                break;
            case R.id.share_lyt://推荐给朋友
                ShareToFriendsDialog shareDialog = new ShareToFriendsDialog();
                // fragmentManager and mActivity are fields inherited from BaseFragment.
                shareDialog.showDialog(fragmentManager);
                UmengConstant.umengOnEvent("System", "\u4e00\u822c\u4e8b\u4ef6", "\u63a8\u8350\u7ed9\u670b\u53cb");
                break;
        }
    }


    /**
     * Reads two entries from BaseApplication.aCache. Only when both are non-empty is the income
     * entry shown and the advert hidden, with an analytics event reported each time. If either is
     * missing or empty, the advert shows instead.
     */
    private void checkBindUser() {
        String userCode = BaseApplication.aCache.getAsString("ptor_usercode");
        String bindWeixin = BaseApplication.aCache.getAsString("ptorLoginFinishKey");
        if (!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(bindWeixin)) {//已绑定用户，显示用户收入
            adIv.setVisibility(View.GONE);
            myMoneyView.setVisibility(View.VISIBLE);
            UmengConstant.umengOnEvent("System", "\u4e00\u822c\u4e8b\u4ef6", "\u7ed1\u5b9a\u7528\u6237\u4fe1\u606f");
        } else {
            adIv.setVisibility(View.VISIBLE);
            myMoneyView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        checkBindUser();
    }

    /**
     * 向意见反馈页面跳转
     */
    private void goContact() {
        Intent intent = new Intent(mActivity, ContactActivity.class);
        startActivity(intent);
    }

    /**
     * 打开网页界面
     */
    private void goWebView(String url, String title) {
        // The URL and title are passed as extras under the keys "webViewUrlKey" and
        // "webviewTitlekey" for WebViewActivity to open.
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("webViewUrlKey", url);
        intent.putExtra("webviewTitlekey", title);
        startActivity(intent);
    }

}
