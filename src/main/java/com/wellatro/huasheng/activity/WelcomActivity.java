/*
 * Shows the launch screen for 1600 ms after starting the old-to-new database conversion, then
 * picks the next screen from a first-launch flag stored in BaseApplication.aCache.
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

@ContentView(R.layout.activity_lanuch)
public class WelcomActivity extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        BaseApplication.aCache.getAsString("version");

        //run scripts
        OldCastToNewDb oldCastToNewDb = new OldCastToNewDb();
        // The conversion starts before the delay is scheduled, so it begins while the launch
        // screen is still showing.
        oldCastToNewDb.startCast();

        //欢迎页面显示1.6秒
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WelcomActivity.this.jugeJump();
            }
        },1600);
    }
    private void enterLoginActivity(){
        Intent i = new Intent(this,MainLeadActivity.class);
        startActivity(i);
        finish();
    }
    private void enterLeadActivity(){
        Intent i = new Intent(this,LeadActivity.class);
        startActivity(i);
        finish();
    }
    private void jugeJump(){
        // Only the exact value "1" routes to MainLeadActivity; a missing or different value routes
        // to LeadActivity. The flag and the current version code are written after the jump, so
        // every later launch goes to MainLeadActivity.
        String isFristLaunch = BaseApplication.aCache.getAsString("fristLaunch");
        int currenVersion = Util.getVersionCode(this);
        if (isFristLaunch != null && isFristLaunch.equals("1")) {
           enterLoginActivity();
        } else {
            enterLeadActivity();
        }
        // 设置第一次启动第一次
        BaseApplication.aCache.put("fristLaunch", "1");
        BaseApplication.aCache.put("version",""+currenVersion);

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
