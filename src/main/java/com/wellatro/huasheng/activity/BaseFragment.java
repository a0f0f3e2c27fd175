/*
 * The view that setLayout returns is the one every later hook receives and the one Android
 * displays.
 */
package com.wellatro.huasheng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the oldest version's fragments: onCreateView takes the view from setLayout, then runs
 * init, setData and setLisitener on it in that order.
 */
public abstract class BaseFragment extends Fragment {

	protected Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Refreshed on every onCreateView, so it points to the activity of the latest view
		// creation.
		mActivity = getActivity();
		View view = setLayout(inflater, container, savedInstanceState);
		init(view, savedInstanceState);
		setData(view, savedInstanceState);
		setLisitener(view, savedInstanceState);
		return view;
	}

	/**
	 * Must return the fragment's root view; init, setData and setLisitener all receive exactly
	 * this view.
	 */
	protected abstract View setLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void init(View view, Bundle savedInstanceState);

	protected void setData(View view, Bundle savedInstanceState) {
	}

	protected void setLisitener(View view, Bundle savedInstanceState) {
	}
}
