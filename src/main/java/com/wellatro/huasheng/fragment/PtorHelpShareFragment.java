/*
 * Shows a static help screen: the layout comes from the @ContentView annotation, and init adds no
 * behaviour of its own.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.view.View;

import com.wellatro.huasheng.R;

import org.xutils.view.annotation.ContentView;

/**
 * 推广帮助
 */

@ContentView(R.layout.fragment_ptorshare_help)
public class PtorHelpShareFragment extends BaseFragment {

    @Override
    protected void init(View view, Bundle savedInstanceState) {

    }

}
