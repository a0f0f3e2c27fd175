/*
 * The step where the user picks how many pages of a file are free to read. It loads the file's
 * page rows, those with fid equal to the file id, into a two-column grid. It restores an earlier
 * count from the shared map under "freeNumKey" and writes the adapter's count back there whenever
 * a step button is pressed. Next asks for page 2 and previous for page 0, both subject to the
 * single-setting redirect in switchFragment.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.adapter.PtorFreeReadAdapter;
import com.wellatro.huasheng.adapter.decoration.PtorPayGridPicDecoration;
import com.wellatro.huasheng.db.MyDbManager;
import com.wellatro.huasheng.db.WorkTable;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.Util;

import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * PtoRfreeReadSetFragment.java
 * 类的作用：知画大人付费设置-设置免费阅读页
 */
@ContentView(R.layout.fragment_ptorpaysetting_step2)
public class PtoRfreeReadSetFragment extends BasePtorPaySettingFragment {
    @ViewInject(R.id.sure_tvb)
    private TextView sureTvb;

    @ViewInject(R.id.ptor_free_read_tip_tv)
    private TextView tipTv;
    private int freeNum;

    @ViewInject(R.id.ptor_free_read_recycler)
    private RecyclerView recyclerView;
    private PtorFreeReadAdapter addPhotoAdapter;
    private PtorPayGridPicDecoration gridPicDecoration;
    private int fileId;//文件的id
    private List<WorkTable> workTables;

    @Override
    protected void init(View rootView, Bundle savedInstanceState) {
        // The sure button is made visible only in single-setting mode. Otherwise it keeps its
        // layout visibility.
        if(PtorPaySetFragment.isSingle){
            sureTvb.setVisibility(View.VISIBLE);
        }

        // getArguments must be non-null. A missing "filedKey" gives -1.
        fileId = getArguments().getInt("filedKey", -1);
        String nunberString = dataAcacheMap.get("freeNumKey");
        // A missing or empty value leaves freeNum at 0. A non-numeric string would make parseInt
        // throw NumberFormatException.
        if(!TextUtils.isEmpty(nunberString)){
            freeNum = Integer.parseInt(nunberString);
        }
        addPhotoAdapter = new PtorFreeReadAdapter();
        gridPicDecoration = new PtorPayGridPicDecoration();
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(gridPicDecoration);
        recyclerView.setAdapter(addPhotoAdapter);
        //读取数据
        iniData();
    }

    @Override
    protected void clickNextBtn() {
        switchFragment(2);
    }

    @Override
    protected void clicUpBtn() {
        switchFragment(0);
    }

    @Override
    protected void acacheData() {
        freeNum = addPhotoAdapter.getFreeNum();
        // Stored as a decimal string, for example 3 becomes "3", which is the form init parses
        // back.
        dataAcacheMap.put("freeNumKey",freeNum+"");
    }

    private void iniData() {
        ProgressUtil.getInstance().showDialog(fragmentManager,"");
        try {
            workTables = MyDbManager.getInstance().dbUtils.selector(WorkTable.class).where("fid",
                    "=", fileId).findAll();
            // The progress dialog is dismissed in each branch, so it stays open only after a
            // DbException.
            if (workTables == null) {
                Util.showTextToast(BaseApplication.getApplication(), R.string.data_failed);
                ProgressUtil.getInstance().dismissDialog();
            }else if(workTables.size()<=1){//只有一页
                tipTv.setText(getResources().getString(R.string.ptor_free_read_only_one_page));
                ProgressUtil.getInstance().dismissDialog();
            }else {
                addPhotoAdapter.setData(workTables);
                // Passes the restored count to the adapter after its pages are set.
                addPhotoAdapter.setFreeNum(freeNum);
                ProgressUtil.getInstance().dismissDialog();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
