/*
 * Counterpart of BaseActivity for screens that host fragments. Screens join BaseApplication's
 * list, and subclasses map an index to a fragment, which changeFragment swaps into a container.
 */
package com.wellatro.huasheng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.dbwork.DbManager;

/**
 * Base of the oldest version's screens that hold fragments: onCreate opens its database (dbwork)
 * and runs setLayout, init and setLisitener in that order; changeFragment shows the fragment
 * getInstanceByIndex makes.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected Activity mActivity;
	protected int currentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		((BaseApplication) getApplication()).addActivity(this);
		// Opens the dbwork database only if no earlier screen has opened it already.
		if (DbManager.getInstance().dbUtils == null) {
			DbManager.getInstance().init();
		}
		setLayout(savedInstanceState);
		init(savedInstanceState);
		setLisitener(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		((BaseApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	protected abstract void setLayout(Bundle savedInstanceState);

	protected abstract void init(Bundle savedInstanceState);

	protected void setLisitener(Bundle savedInstanceState) {
	}

	/**
	 * Returns the fragment for an index, or null for an unknown index, in which case
	 * changeFragment leaves the container as it is.
	 */
	protected abstract Fragment getInstanceByIndex(int index);

	protected void changeFragment(int containerId, int index) {
		Fragment fragment = getInstanceByIndex(index);
		if (fragment != null) {
			// replace drops whatever the container held. commitAllowingStateLoss lets the switch
			// happen even after the state was saved, but the switch can then be lost if the
			// activity is restored.
			getSupportFragmentManager().beginTransaction().replace(containerId, fragment)
					.commitAllowingStateLoss();
		}
	}
}
