/*
 * Shows the shared pick-picture layout with a fixed label written into its text view; the data and
 * listener steps only defer to BaseFragment.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.BaseFragment;

public class AllPicSelectFragment extends BaseFragment{
    @Override
    protected View setLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // the container. LatestPicSelectFragment uses the same layout.
        View view = inflater.inflate(R.layout.select_pic_always_fragment,null);
        return view;
    }

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        TextView test = (TextView) view.findViewById(R.id.test_text);
        test.setText("全部");
    }

    @Override
    protected void setData(View view, Bundle savedInstanceState) {
        super.setData(view, savedInstanceState);
    }

    @Override
    protected void setLisitener(View view, Bundle savedInstanceState) {
        super.setLisitener(view, savedInstanceState);
    }


}
