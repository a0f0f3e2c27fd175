/*
 * Shows the picture-group picker. It reads the group map and the ordered group names from its
 * launch intent and hands them, with the isOpenWork flag, to a SelectPicGroupFragment placed in
 * select_pic_group_frame. It closes itself when a SelectPicGroupFinishEvent is posted on the
 * EventBus.
 */
package com.wellatro.huasheng.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseActivity;
import com.wellatro.huasheng.event.SelectPicGroupFinishEvent;
import com.wellatro.huasheng.fragment.SelectPicGroupFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_select_group_pic)
public class SelectPicGroupActivity extends BaseActivity {

    private static final int FRAGMENT = 1;


    private List<String> groupNames;

    private HashMap<String, List<String>> groupPic;


    private SelectPicGroupFragment selectPicGroupFragment;

    private boolean isAddWork = false;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Both extras are cast unchecked. BaseDrawActivity.openGalleyEvent supplies them under
        // these keys, and a missing extra leaves the field null, which is passed on to the
        // fragment as it is.
        groupPic = (HashMap<String, List<String>>) getIntent().getSerializableExtra("image_group");

        groupNames = (List<String>) getIntent().getSerializableExtra("image_group_name");
        isAddWork = getIntent().getBooleanExtra("isOpenWork", false);
        // Registered before the fragment is shown and unregistered in onDestroy, so finishSelf can
        // fire at any point while the activity lives.
        EventBus.getDefault().register(this);
        changeFragment(R.id.select_pic_group_frame, FRAGMENT);
    }

    @Override
    protected Fragment getInstanceByIndex(int id) {
        SelectPicGroupFragment selectPicGroupFragment = null;
        Bundle b = null;
        // Only index FRAGMENT builds a fragment; any other index returns null, which
        // changeFragment treats as nothing to show.
        switch (id) {
            case FRAGMENT:
                selectPicGroupFragment = new SelectPicGroupFragment();
                b = new Bundle();
                b.putSerializable("image_group", groupPic);
                b.putSerializable("image_group_name", (Serializable) groupNames);
                b.putBoolean("isOpenWork", isAddWork);
                selectPicGroupFragment.setArguments(b);
                break;
            default:
                break;
        }
        return selectPicGroupFragment;
    }


    @Subscribe
    public void finishSelf(SelectPicGroupFinishEvent selectPicGroupFinishEvent) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
