/*
 * Shows the pages of one document in a two-column grid so the user can choose how many are free to
 * read, and stores that count in the shared step cache. init reads the document id from the
 * arguments and any cached free count, sets up the grid, then calls iniData. iniData loads the
 * matching document rows and hands them and the count to the adapter. cacheData takes the count
 * back from the adapter, and the next and previous buttons switch to steps 2 and 0.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.adapter.PaymentTrialReadAdapter;
import com.wellatro.huasheng.adapter.decoration.PaymentGridPictureDecoration;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.Util;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_paid_trial_step2)
public class PaidTrialReadFragment extends BasePaymentSettingFragment {

    @ViewInject(R.id.payment_trial_read_tip_tv)
    private TextView trialReadTip;
    @ViewInject(R.id.payment_trial_read_recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.sure_tvb)
    private TextView sureTvb;

    private PaymentTrialReadAdapter trialReadAdapter;

    private int fileId;
    private int trialReadNum;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        if (PaymentFragment.isSingle) {
            sureTvb.setVisibility(View.VISIBLE);
        }
        Bundle bundle = getArguments();
        // A missing id falls back to -1, which iniData then uses as the fid filter.
        fileId = bundle.getInt("filedKey", -1);
        // The cached count is restored before iniData runs, so it is ready when the adapter
        // receives the rows.
        String comm = dataCacheMap.get("freeNumKey");
        if (!TextUtils.isEmpty(comm)) {
            trialReadNum = Integer.parseInt(comm);
        }
        trialReadAdapter = new PaymentTrialReadAdapter();
        PaymentGridPictureDecoration gridDecoration = new PaymentGridPictureDecoration();
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                2, OrientationHelper.VERTICAL, false));
        recyclerView.addItemDecoration(gridDecoration);
        recyclerView.setAdapter(trialReadAdapter);
        iniData();
    }

    @Override
    protected void clickNextBtn() {
        switchFragment(2);
    }

    @Override
    protected void clickUpBtn() {
        switchFragment(0);
    }

    @Override
    protected void cacheData() {
        // The user's choice lives in the adapter, so the field is refreshed from it before
        // caching.
        trialReadNum = trialReadAdapter.getFreeNum();
        dataCacheMap.put("freeNumKey", trialReadNum + "");
    }

    private void iniData() {
        ProgressUtil.getInstance().showDialog(fragmentManager, "");
        List<DocumentTable> files = DbManager.getInstance().getModels(DocumentTable.class, "fid", "=", fileId);
        // A null list means the lookup failed; the progress dialog is dismissed on both branches.
        if (files == null) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.data_failed);
            ProgressUtil.getInstance().dismissDialog();
        } else {
            // A single-page document gets its own tip text.
            if (files.size() == 1) {
                trialReadTip.setText(getResources().getString(R.string.payment_trial_read_only_one_page));
            }
            trialReadAdapter.setData(files);
            trialReadAdapter.setTrialReadNum(trialReadNum);
            ProgressUtil.getInstance().dismissDialog();
        }
    }
}
