/*
 * Lists the stored file records with the highest id first. The list reloads on every resume and
 * after the share dialog closes. Before each load, downloaded read counts and pending read-count
 * changes are written into the database. The fragment is registered with EventBus between init and
 * onDestroy so that an OpenShareDilaogEvent opens the share dialog. A confirmed delete removes the
 * record from the database and from the shown list.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseFragment;
import com.wellatro.huasheng.adapter.HistoryAdapter;
import com.wellatro.huasheng.adapter.decoration.WorkPageDecoration;
import com.wellatro.huasheng.callback.WorkPageDeleteCallback;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.db.MyDbManager;
import com.wellatro.huasheng.dialog.MyAlertDialog;
import com.wellatro.huasheng.dialog.ShareDialog;
import com.wellatro.huasheng.event.OpenShareDilaogEvent;
import com.wellatro.huasheng.network.response.GetReadNumResponse;
import com.wellatro.huasheng.utils.MyImageLoaderPauseOnScrollLisitener;
import com.wellatro.huasheng.utils.ProgressUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * HistroyFragment.java
 * 类的作用：历史记录Fragment
 */
@ContentView(R.layout.fragment_history)
public class HistroyFragment extends BaseFragment {

    @ViewInject(R.id.recycler_list)
    private RecyclerView recyclerView;
    @ViewInject(R.id.history_non_iv)
    private ImageView historyNonIv;
    private HistoryAdapter adapter;
    /**
     * The list the adapter shows. openDeleteAlert indexes into it by row position, so it has to
     * stay in the same order as the adapter's data.
     */
    private List<FileTable> fileTables;

    @Override
    protected void init(View rootView, Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL,
                false));
        recyclerView.addItemDecoration(new WorkPageDecoration(mActivity, 1));
        // Paired with the unregister call in onDestroy, so openShareDialog receives events from
        // init until destruction.
        EventBus.getDefault().register(this);
        recyclerView.addOnScrollListener(new MyImageLoaderPauseOnScrollLisitener(ImageLoader.getInstance(),
                true, true));

        // Starts the read-count download. updateReadNum applies BaseApplication.getReadNumResponse
        // whenever it is non-null at the next getData.
        BaseApplication.downloadReadNum();
    }

    /**
     * 获取数据库数据，需注意主动调用哦
     */
    @Override
    protected void getData(View rootview, Bundle savedInstanceState) {
        //更新阅读量，一旦调用，必定开启加载等待框
        updateReadNum();
        try {
            // In xUtils, orderBy with true sorts descending, so the newest ids come first. If
            // findAll returns null, that is treated as empty by jugeMentFileIsNon.
            fileTables = MyDbManager.getInstance().dbUtils.selector(FileTable.class).orderBy("id",
                    true).findAll();
            jugeMentFileIsNon();
            // The adapter is created once and reused. The delete callback and setAdapter are
            // applied again on each reload.
            if (adapter == null) {
                adapter = new HistoryAdapter();
            }
            adapter.setDeleteCallback(new WorkPageDeleteCallback() {
                @Override
                public void onDissmiss(int position) {
                    openDeleteAlert(position);
                }
            });
            recyclerView.setAdapter(adapter);
            adapter.setData(fileTables);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新阅读量
     */
    private void updateReadNum() {
        // The progress dialog is shown and dismissed within this synchronous method, so it only
        // covers the database updates.
        ProgressUtil.getInstance().showDialog(fragmentManager, "正在加载...");
        //获取到了阅读量，但还没更新
        if(BaseApplication.getReadNumResponse!=null &&
                BaseApplication.getReadNumResponse.data!=null){
            List<GetReadNumResponse.Data> datas = BaseApplication.getReadNumResponse.data;
            for (GetReadNumResponse.Data data : datas) {
                MyDbManager.getInstance().updateReadNum(data.docCode,data.pv);
            }
            // Clearing the list and nulling the response makes each downloaded batch apply only
            // once.
            BaseApplication.getReadNumResponse.data.clear();
            BaseApplication.getReadNumResponse = null;
        }
        //只是阅读量发生了变化，还没开始获取,直接把阅读量置-1，然后重新进去历史记录重新刷新
        if (BaseApplication.readNumChangeList.size() > 0) {
            for (String code : BaseApplication.readNumChangeList) {
                // -1 stores the read count as changed but not yet fetched. A later load with
                // downloaded data overwrites it.
                MyDbManager.getInstance().updateReadNum(code, -1);
                BaseApplication.readNumChangeList.remove(code);
            }
        }
        ProgressUtil.getInstance().dismissDialog();
    }

    private void jugeMentFileIsNon() {
        //如果是没啥数据，显示一个空白图
        if (fileTables == null || fileTables.size() == 0) {
            historyNonIv.setVisibility(View.VISIBLE);
        } else {
            historyNonIv.setVisibility(View.GONE);
        }
    }

    private void onClick(View view) {
        view.getId();
    }

    /**
     * 打开分享对话框
     */
    @Subscribe
    public void openShareDialog(final OpenShareDilaogEvent event) {

        ShareDialog shareDialog = new ShareDialog();
        shareDialog.showDialog(fragmentManager, event.fileId);
        shareDialog.setMyDilaogDismissListener(new ShareDialog.MyDilogDismissLisitener() {
            @Override
            public void dismiss(int position) {
                // Reloads the list after the share dialog closes, then scrolls back to the row the
                // share started from.
                getData(null, null);
                recyclerView.scrollToPosition(event.adapterPosition);

            }
        });
    }

    /**
     * 打开删除对话框
     */
    private void openDeleteAlert(final int filePosition) {
        MyAlertDialog myAlertDialog = new MyAlertDialog();
        myAlertDialog.setCancelText(getString(R.string.cancel))
                .setContent(getString(R.string.delete_confirm))
                .setSureText(getString(R.string.sure))
                .showDialog(fragmentManager).setMyDilaogDismissListener(new MyAlertDialog.MyDilogDismissLisitener() {
            @Override
            public void dismiss(int position) {
                // Position 0 is the confirm button. Any other value leaves the data untouched.
                if (position == 0) {//点击了确定按钮
                    // The database row is deleted by its id, then the same index is removed from
                    // the in-memory list. The adapter is refreshed and the empty-state image is
                    // toggled.
                    MyDbManager.getInstance().deleteFileTable(fileTables.get(filePosition).getId());
                    fileTables.remove(filePosition);
                    //重新刷新数据
                    adapter.setData(fileTables);
                    jugeMentFileIsNon();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up records added or changed while another screen was
        // showing.
        getData(null,null);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
