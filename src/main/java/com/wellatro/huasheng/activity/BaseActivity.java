/*
 * Links each screen to BaseApplication's list so that exit can close it, and makes sure the dbwork
 * database is open before any hook runs.
 */
package com.wellatro.huasheng.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.dbwork.DbManager;

/**
 * Base of the oldest version's screens: onCreate opens its database (dbwork) and runs setLayout,
 * init, setData and setListener in that order.
 */
public class BaseActivity extends Activity {

	protected Activity mActivity;
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		((BaseApplication) getApplication()).addActivity(this);
		// Opens the database only while dbUtils is still null, so later screens reuse the one the
		// first screen opened.
		if (DbManager.getInstance().dbUtils == null) {
			DbManager.getInstance().init();
		}
		mContext = this;
		setLayout(savedInstanceState);
		init(savedInstanceState);
		setData(savedInstanceState);
		setListener(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		((BaseApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	protected void setLayout(Bundle savedInstanceState) {
	}

	protected void init(Bundle savedInstanceState) {
	}

	protected void setData(Bundle savedInstanceState) {
	}

	protected void setListener(Bundle savedInstanceState) {
	}
}
