package com.wellatro.huasheng.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.wellatro.huasheng.BaseApplication;

/**
 * Base of the oldest version's screens: onCreate runs setLayout, init, setData and setListener in
 * that order.
 */
public class BaseActivity extends Activity {

	protected Activity mActivity;
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		((BaseApplication) getApplication()).addActivity(this);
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
