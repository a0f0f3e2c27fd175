/*
 * Lets the user pick a picture in two stages within one RecyclerView. The first stage lists the
 * groups. The second is a three-column grid of one group's pictures. The fragment receives the
 * grouped paths as arguments and gives them to a single SelectGroupPicAdapter. viewType tracks the
 * stage, and switchRecycler rebuilds the layout to match it. The adapter's click callback moves
 * from the group list into a grid. In the grid, a click closes the fragment and reports the chosen
 * group's list and index over EventBus. The back button steps back from grid to list, or closes
 * the fragment from the list.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.adapter.SelectGroupPicAdapter;
import com.wellatro.huasheng.adapter.decoration.GroupPicDecoration;
import com.wellatro.huasheng.callback.GroupPicClickCallback;
import com.wellatro.huasheng.event.AddWorkPicGroupPicEvent;
import com.wellatro.huasheng.event.OnclickGroupPicEvent;
import com.wellatro.huasheng.event.SelectPicGroupFinishEvent;
import com.wellatro.huasheng.utils.ImageLoaderPauseOnScrollListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_select_pic_group)
public class SelectPicGroupFragment extends BaseFragment {
    @ViewInject(R.id.recycler_list)
    private RecyclerView recyclerView;
    @ViewInject(R.id.action_bar_title)
    private TextView titleTv;
    private SelectGroupPicAdapter adapter;
    private GroupPicDecoration groupPicDecoration;
    /**
     * Screen stage: 0 is the group list and 1 is the picture grid. It is passed to
     * adapter.setMode, so it must stay in step with adapter.mode.
     */
    private int viewType = 0;
    /**
     * Index of the group last opened. switchRecycler passes it to adapter.setData when entering
     * the grid.
     */
    private int namePosition;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        // The arguments must hold the group map under "image_group" and the ordered group names
        // under "image_group_name". "isOpenWork" is optional and defaults to false.
        HashMap<String, List<String>> imageGroup = (HashMap<String, List<String>>) getArguments().getSerializable("image_group");
        List<String> imageGroupName = (List<String>) getArguments().getSerializable("image_group_name");
        adapter = new SelectGroupPicAdapter();
        adapter.setData(imageGroup, imageGroupName, getArguments().getBoolean("isOpenWork", false));
        adapter.setOnclickCallBack(new GroupPicClickCallback() {
            //选择相册返回
            @Override
            public void onClick(int position, String name) {
                // In mode 0 a click opens the clicked group. Position 2 with name "Camera" sets
                // namePosition to 2, titles the bar "Camera" and redraws as a grid.
                if (adapter.mode == 0) {
                    viewType = 1;
                    namePosition = position;
                    titleTv.setText(name);
                    switchRecycler();
                } else {
                    //点击照片后返回
                    getFragmentManager().popBackStack();
                    // The finish event is posted after popping the back stack. The picture event
                    // follows, so listeners see the close before the selection.
                    EventBus.getDefault().post(new SelectPicGroupFinishEvent());

                    // adapter.isAddWork picks which event carries the selection. Both events get
                    // the current group's path list and the clicked index.
                    if (adapter.isAddWork) {
                        EventBus.getDefault().post(new AddWorkPicGroupPicEvent(adapter.data.get(adapter.groupName), position));
                    } else {
                        EventBus.getDefault().post(new OnclickGroupPicEvent(adapter.data.get(adapter.groupName), position));
                    }
                }

            }
        });
        switchRecycler();
    }

    /**
     * Called once from init and again on every stage change. It swaps the layout manager on the
     * same RecyclerView instead of creating a new one.
     */
    private void switchRecycler() {
        recyclerView.addOnScrollListener(new ImageLoaderPauseOnScrollListener(ImageLoader.getInstance(), true, true));
        if (viewType == 0) {
            // Old child views are dropped before the layout manager is replaced.
            recyclerView.removeAllViewsInLayout();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            adapter.setMode(viewType);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.removeAllViewsInLayout();
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
            adapter.setMode(viewType);
            // The grid shows only the group at namePosition, so namePosition must be set before
            // viewType becomes 1.
            adapter.setData(namePosition);
        }
        // The null check on groupPicDecoration means the decoration and adapter are attached only
        // on the first call. Later calls reuse the same adapter and only change its mode and data.
        if (groupPicDecoration == null) {
            groupPicDecoration = new GroupPicDecoration();
            recyclerView.addItemDecoration(groupPicDecoration);
            recyclerView.setAdapter(adapter);
        }
    }

    @Event(R.id.back_lyt)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lyt:
                // From the group list, back closes the picker and posts the finish event.
                if (viewType == 0) {//相册界面返回
                    EventBus.getDefault().post(new SelectPicGroupFinishEvent());
                    getFragmentManager().popBackStack();
                } else {
                    // From the grid, back returns to the group list and restores the default
                    // title, so the fragment stays open.
                    viewType = 0;
                    titleTv.setText(getString(R.string.main_lead_pic));
                    switchRecycler();
                }

                break;
        }
    }

}
