/*
 * Launch screen that calls OldCastToNewDb.startCast and then waits 1600 ms. It then opens
 * MainLeadActivity when the cached firstLaunch value is "1" and LeadActivity otherwise, finishing
 * itself either way.
 */
package com.wellatro.huasheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseActivity;
import com.wellatro.huasheng.db.OldCastToNewDb;
import com.wellatro.huasheng.utils.Util;

import org.xutils.view.annotation.ContentView;

/**
 * 页面跳转调度的Activity
 */
@ContentView(R.layout.activity_lanuch)

public class WelcomeActivity extends BaseActivity {

    private static final String TAG = WelcomeActivity.class.getSimpleName();


    @Override
    protected void init(Bundle savedInstanceState) {
        OldCastToNewDb oldCastToNewDb = new OldCastToNewDb();
        oldCastToNewDb.startCast();
        // The Handler belongs to the main thread, so judgeJump and the startActivity calls it
        // makes run on the UI thread.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                judgeJump();
            }
        }, 1600);
    }

    private void enterLoginActivity() {
        Intent i = new Intent(this, MainLeadActivity.class);
        startActivity(i);
        // Finishing right after the start keeps the launch screen off the back stack.
        finish();
    }

    private void enterLeadActivity() {
        Intent i = new Intent(this, LeadActivity.class);
        startActivity(i);
        finish();
    }

    private void judgeJump() {
        String isFirstLaunch = BaseApplication.aCache.getAsString("firstLaunch");
        Util.getVersionCode(this);
        // A null cache entry or any value other than "1", such as "0", sends the user to
        // LeadActivity.
        if (isFirstLaunch != null && isFirstLaunch.equals("1")) {
            enterLoginActivity();
        } else {
            enterLeadActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
