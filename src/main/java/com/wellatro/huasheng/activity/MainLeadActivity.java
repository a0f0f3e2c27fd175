/*
 * Hosts the four main tabs. Each fragment is created on first selection and reused afterwards.
 * EventBus requests from those fragments are routed to the editor and picture-group screens, with
 * registration in init and unregistration in onDestroy. When started with a data URI, the resolved
 * file path goes to a ready-made FileFragment as otherfileKey, and the Files tab opens first.
 * Activity results are relayed: a finished camera shot opens CameraPicPreActivity, and
 * FileFragment's request code goes back to that fragment.
 */
package com.wellatro.huasheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseActivity;
import com.wellatro.huasheng.event.DrawModeSelectEvent;
import com.wellatro.huasheng.event.OpenPicGroupSelectEvent;
import com.wellatro.huasheng.fragment.FileFragment;
import com.wellatro.huasheng.fragment.HistoryFragment;
import com.wellatro.huasheng.fragment.PictureFragment;
import com.wellatro.huasheng.fragment.SystemFragment;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.FileUtil;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 主页面: the four tabs (pictures, files, history, system), and the screens they open.
 */
@ContentView(R.layout.activity_main_lead)
public class MainLeadActivity extends BaseActivity {

    /**
     * Request code for the camera; onActivityResult matches the result against it.
     */
    private static final int TAKE_PIC_REQUEST = 1100;

    /**
     * File name of the photo being taken, under Constant.TAKE_PIC_ROOT.
     */
    public static String cameraPath;

    /**
     * Index 0 is pictures, 1 files, 2 history and 3 system. A slot stays null until its tab is
     * first opened, except the Files slot, which an incoming file can fill early.
     */
    private final Fragment[] fragments = new Fragment[4];

    @Override
    protected void init(Bundle savedInstanceState) {
        // Registered before any tab is shown so that events from the first fragment are received.
        EventBus.getDefault().register(this);
        if (getIntent().getData() == null) {
            selectTab(R.id.tab_picture);
            return;
        }
        // a PDF opened with this app from another app: the Files tab imports it
        fragments[1] = new FileFragment();
        Bundle arguments = new Bundle();
        arguments.putString("otherfileKey", FileUtil.getPath(mActivity, getIntent().getData()));
        fragments[1].setArguments(arguments);
        selectTab(R.id.tab_file);
    }

    @Event({R.id.tab_picture, R.id.tab_file, R.id.tab_history, R.id.tab_system})
    private void onTabClick(View view) {
        // Clicking the tab that is already shown does nothing, so its fragment is not replaced
        // again.
        if (view.getId() != currentViewId) {
            selectTab(view.getId());
        }
    }

    private void selectTab(int tabId) {
        // Marks only the chosen tab as selected and clears the others.
        for (int id : new int[]{R.id.tab_picture, R.id.tab_file, R.id.tab_history, R.id.tab_system}) {
            findViewById(id).setSelected(id == tabId);
        }
        // Passes the tab's view id, not an index; getInstanceByIndex translates it.
        changeFragment(R.id.main_container, tabId);
    }

    @Override
    protected Fragment getInstanceByIndex(int id) {
        // Maps the tab view id to its slot, for example R.id.tab_history to 2; any other id
        // returns null, so nothing is shown.
        int index;
        switch (id) {
            case R.id.tab_picture:
                index = 0;
                break;
            case R.id.tab_file:
                index = 1;
                break;
            case R.id.tab_history:
                index = 2;
                break;
            case R.id.tab_system:
                index = 3;
                break;
            default:
                return null;
        }
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new PictureFragment() : index == 1 ? new FileFragment()
                    : index == 2 ? new HistoryFragment() : new SystemFragment();
        }
        return fragments[index];
    }

    @Subscribe
    public void onDrawModeSelect(DrawModeSelectEvent event) {
        Class<?> editor;
        // Only annotation and talk modes open an editor; any other mode is ignored.
        if (event.docMode == Constant.ANNOTATION_MODE) {
            editor = HuashengActivity.class;
        } else if (event.docMode == Constant.TALK_MODE) {
            editor = TalkActivity.class;
        } else {
            return;
        }
        Intent intent = new Intent(mActivity, editor);
        // A path means a new work built from a photo; without one, the editor opens an existing
        // work by its file id and work id.
        if (event.path != null) {
            intent.putExtra(Constant.NEW_WORK_PHOTO, event.path);
        } else {
            intent.putExtra(Constant.OPEN_WORK_FILEID, event.fileId);
            intent.putExtra(Constant.OPEN_WORK_WORKID, event.workId);
        }
        startActivity(intent);
    }

    @Subscribe
    public void onOpenPicGroupSelect(OpenPicGroupSelectEvent event) {
        Intent intent = new Intent(mActivity, SelectPicGroupActivity.class);
        intent.putExtra(Constant.IMAGE_GROUP, event.groupMap);
        intent.putExtra(Constant.IMAGE_GROUP_NAME, (Serializable) event.groupNames);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // cameraPath must still hold the file name given to the camera, since the preview path is
        // Constant.TAKE_PIC_ROOT plus that name.
        if (requestCode == TAKE_PIC_REQUEST && resultCode == RESULT_OK) {
            Intent intent = new Intent(mActivity, CameraPicPreActivity.class);
            intent.putExtra(Constant.CAMERA_PRE, Constant.TAKE_PIC_ROOT + cameraPath);
            startActivity(intent);
        } else if (requestCode == FileFragment.REQUEST_CODE && fragments[1] != null) {
            ((FileFragment) fragments[1]).parsingDataResult(data);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
