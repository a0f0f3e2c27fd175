/*
 * Lists the stored documents as FileTable rows with the newest id first, deletes one after
 * confirmation, and opens a share dialog when asked. getData first writes pending read counts from
 * BaseApplication into the database, then reloads every row and rebinds the adapter. onResume and
 * the share dialog's dismissal both call getData, so the list is rebuilt from the database each
 * time. When there are no rows, a placeholder image is shown instead of the list.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.adapter.HistoryAdapter;
import com.wellatro.huasheng.adapter.decoration.HistoryPageItemDecoration;
import com.wellatro.huasheng.callback.WorkPageDeleteCallback;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.dialog.CommonAlertDialog;
import com.wellatro.huasheng.dialog.ShareDialog;
import com.wellatro.huasheng.event.OpenShareDialogEvent;
import com.wellatro.huasheng.network.response.ReadsResponse;
import com.wellatro.huasheng.utils.ImageLoaderPauseOnScrollListener;
import com.wellatro.huasheng.utils.ProgressUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_history)
public class HistoryFragment extends BaseFragment {
    private static final String TAG = HistoryFragment.class.getSimpleName();
    @ViewInject(R.id.recycler_list)
    private RecyclerView recyclerView;
    private HistoryAdapter historyAdapter;
    /**
     * Rows in display order; positions from the adapter's delete callback index into this list.
     */
    private List<FileTable> fileTables;
    @ViewInject(R.id.history_non_iv)
    private ImageView historyNonIv;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new HistoryPageItemDecoration(mActivity,
                LinearLayoutManager.VERTICAL));
        // Unregistered in onDestroy; needed for OpenShareDialogEvent to reach openShareDialog.
        EventBus.getDefault().register(this);
        ImageLoader imageLoader = ImageLoader.getInstance();
        recyclerView.addOnScrollListener(new ImageLoaderPauseOnScrollListener(imageLoader, true, true));
        BaseApplication.getReads();
    }

    @Override
    protected void getData(View view, Bundle savedInstanceState) {
        updateReads();

        try {
            // orderBy with true sorts by id in descending order, so the newest document comes
            // first.
            fileTables = DbManager.getInstance().dbUtils.selector(FileTable.class).orderBy("id",true).findAll();
            checkFileCreation();
            // The adapter is created once and reused; setData replaces its rows on every call.
            if (historyAdapter == null) {
                historyAdapter = new HistoryAdapter();
            }
            historyAdapter.setDeleteCallback(new WorkPageDeleteCallback() {
                @Override
                public void onDissmiss(int position) {
                    openDeleteAlert(position);
                }
            });
            recyclerView.setAdapter(historyAdapter);
            historyAdapter.setData(fileTables);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新阅读数
     */
    private void updateReads() {
        ProgressUtil.getInstance().showDialog(fragmentManager, "正在加载...");
        // Read counts held in BaseApplication.readsResponse are written to the matching rows by
        // document code, then the response is dropped so the same batch is not applied again.
        if(BaseApplication.readsResponse != null && BaseApplication.readsResponse.data != null) {
            List<ReadsResponse.Data> dataList = BaseApplication.readsResponse.data;
            for (ReadsResponse.Data data : dataList) {
                DbManager.getInstance().updateReads(data.docCode, data.pv);
            }
            BaseApplication.readsResponse.data.clear();
            BaseApplication.readsResponse = null;
        }
        // Each code in readNumChangeList is written with a count of -1 and removed from the list.
        if(BaseApplication.readNumChangeList.size() > 0){
            for(String code : BaseApplication.readNumChangeList){
                DbManager.getInstance().updateReads(code, -1);
                BaseApplication.readNumChangeList.remove(code);
            }
        }
        ProgressUtil.getInstance().dismissDialog();
    }

    /**
     * Shows the placeholder image for a null or empty list and hides it otherwise.
     */
    private void checkFileCreation() {
        if(fileTables == null || fileTables.size() == 0){
            historyNonIv.setVisibility(View.VISIBLE);
        }else {
            historyNonIv.setVisibility(View.GONE);
        }
    }

    /**
     * After the share dialog closes, the list is reloaded and scrolled back to the adapter
     * position that raised the event.
     */
    @Subscribe
    public void openShareDialog(OpenShareDialogEvent event) {
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.showDialog(fragmentManager, event.fileId);
        shareDialog.setDialogDismissListener(new ShareDialog.DialogDismissListener() {
            @Override
            public void dismiss(int position) {
                getData(null, null);
                recyclerView.scrollToPosition(event.adapterPosition);
            }
        });
    }

    /**
     * filePosition indexes fileTables as it was when the dialog opened. On confirm, the row is
     * deleted from the database and from the in-memory list, which is rebound without a new query.
     */
    private void openDeleteAlert(final int filePosition) {
        Log.d(TAG, "openDeleteAlert: "+ fileTables.get(filePosition).getId());
        new CommonAlertDialog()
                .setCancelText(getString(R.string.cancel))
                .setContent(getString(R.string.delete_confirm))
                .setSureText(getString(R.string.sure))
                .showDialog(fragmentManager)
                .setCommonDialogDismissListener(new CommonAlertDialog.CommonDialogDismissListener() {
                    /**
                     * 删除对应的文档
                     * @param position
                     *  0 表示确定删除
                     */
                    @Override
                    public void dismiss(int position) {
                        if(position == 0){
                            DbManager.getInstance().deleteFileTable(fileTables.get(filePosition).getId());
                            fileTables.remove(filePosition);
                            historyAdapter.setData(fileTables);
                            checkFileCreation();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        getData(null, null);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
