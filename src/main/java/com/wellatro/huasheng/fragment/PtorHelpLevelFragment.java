/*
 * Shows a level help table from a GetLevelHelpResponse passed under the "leveldatakey" argument.
 * The header gets three texts from data.title, and each data.info entry becomes one row with its
 * grade, money and sharePlan. If the argument is missing, init shows a network failure toast and
 * builds no list. Otherwise it attaches a vertical adapter before any data and calls setData,
 * which onResume repeats.
 */
package com.wellatro.huasheng.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.network.response.GetLevelHelpResponse;
import com.wellatro.huasheng.utils.ImageLoaderPauseOnScrollListener;
import com.wellatro.huasheng.utils.Util;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 等级帮助页面
 */
@ContentView(R.layout.fragment_ptorlevel_help)
public class PtorHelpLevelFragment extends BaseFragment {


    @ViewInject(R.id.ptor_level_re)
    private RecyclerView recyclerView;
    @ViewInject(R.id.title_level_tv)
    private TextView titleLevelTv;
    @ViewInject(R.id.title_max_level_tv)
    private TextView titleMaxLevelTv;
    @ViewInject(R.id.title_share_tv)
    private TextView titleShareTv;

    /**
     * Created only when a response exists; setData and onResume touch it only under the same
     * non-null check.
     */
    private MyAdapter addPhotoAdapter;
    private GetLevelHelpResponse response;
    /**
     * Points at response.data.info once setData runs; until then the adapter reports zero rows.
     */
    private List<GetLevelHelpResponse.Data.Info> datas;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        response = (GetLevelHelpResponse) getArguments().getSerializable("leveldatakey");

        if (response == null) {
            Util.showTextToast(BaseApplication.getApplication(),
                    R.string.network_failed);
        } else {
            addPhotoAdapter = new MyAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager
                    (getContext(), LinearLayoutManager.VERTICAL, false));

            recyclerView.setAdapter(addPhotoAdapter);
            // Attached alongside the adapter so ImageLoader can react to scrolling in this list.
            recyclerView.addOnScrollListener(new ImageLoaderPauseOnScrollListener(ImageLoader
                    .getInstance(), true, true));
            setData();
        }
    }

    /**
     * Assigns the row list and header texts, then calls notifyDataSetChanged because the adapter
     * was attached before any rows existed. response.data and data.title must be non-null.
     */
    private void setData() {
        if (response != null) {
            datas = response.data.info;

            titleLevelTv.setText(response.data.title.grade);
            titleMaxLevelTv.setText(response.data.title.money);
            titleShareTv.setText(response.data.title.sharePlan);

            addPhotoAdapter.notifyDataSetChanged();
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a null parent, the item root's layout params are not resolved against the
            // RecyclerView; AutoUtils.auto is then applied to the inflated view.
            View itemView = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout
                    .item_ptor_help_level, null);
            AutoUtils.auto(itemView);
            MyHolder myHolder = new MyHolder(itemView);
            return myHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyHolder gridHolder = (MyHolder) holder;
            // position is always below getItemCount, so datas is non-null here.
            GetLevelHelpResponse.Data.Info data = datas.get(position);

            gridHolder.levelTv.setText(data.grade);
            gridHolder.priceTv.setText(data.money);
            gridHolder.shareTv.setText(switchText(data.sharePlan));

            // Each channel is expected in 0 to 255; for example R 255, G 128, B 0 gives opaque
            // orange 0xFFFF8000.
            gridHolder.priceTv.setTextColor(Color.rgb(data.R, data.G, data.B));
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows, so binding is never reached before setData.
            return datas != null ? datas.size() : 0;
        }
    }

    private class MyHolder extends RecyclerView.ViewHolder {
        private TextView levelTv;
        private TextView priceTv;
        private TextView shareTv;

        public MyHolder(View itemView) {
            super(itemView);
            levelTv = (TextView) itemView.findViewById(R.id.ptor_help_level_level_tv);
            priceTv = (TextView) itemView.findViewById(R.id.level_up_tv);
            shareTv = (TextView) itemView.findViewById(R.id.share_plan_tv);
        }
    }

    /**
     * Only a sharePlan of exactly 1 gives the first label; 0, 2 or -1 all give the second.
     */
    private String switchText(int sharePlan) {
        return sharePlan == 1 ? "可用" : "不可用";
    }

    @Override
    public void onResume() {
        // setData runs before super.onResume. On the first show this rebinds data that init
        // already set, and it is harmless because it only reassigns the list and texts.
        if (response != null) {
            setData();
        }
        super.onResume();
    }
}
