/*
 * Lets the user pick a commission percentage by dragging a knob along a bar image, and keeps the
 * chosen value in the shared step cache. init restores any cached value and, after a short delay,
 * places the knob at that fraction of the bar. Touch moves go through moveSeekBar, which clamps
 * the knob to the bar, and then changeCommissionTv, which turns the position into a whole percent
 * and a fraction. cacheData writes that fraction back along with a plan flag.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.Util;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_paid_share_plan_step3)
public class PaidSharingPlanFragment extends BasePaymentSettingFragment {
    @ViewInject(R.id.commmssion_iv)
    private ImageView commissionIv;
    @ViewInject(R.id.ptor_pay_seekbar_iv)
    private ImageView seekBarBtn;
    @ViewInject(R.id.commssion_tv)
    private TextView commissionTv;
    @ViewInject(R.id.sure_tvb)
    private TextView sureTvb;

    /**
     * Commission as a fraction from 0 to 1 with two decimals; zero also selects plan "2" in
     * cacheData.
     */
    private double commission = 0;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        if (PaymentFragment.isSingle) {
            sureTvb.setVisibility(View.VISIBLE);
        }
        // Holds the fraction written by cacheData, such as "0.37"; a missing or empty entry leaves
        // the knob where the layout put it.
        String comm = dataCacheMap.get("commssionKey");
        if (!TextUtils.isEmpty(comm)) {
            float commReal = Float.parseFloat(comm);
            positiveCommission(commReal);
        }
        seekBarBtn.setOnTouchListener(new MySeekBarOnTouchLisitener());
    }

    private void moveSeekBar(float moveX) {
        float touchX = moveX - seekBarBtn.getWidth() / 2.0F;

        // Clamps the knob's center to the bar: a touch left of the bar pins it to the left edge,
        // one past the right edge pins it to the right, and otherwise the knob is centered under
        // the finger.
        if (moveX <= commissionIv.getX()) {
            seekBarBtn.setX(commissionIv.getX() - seekBarBtn.getWidth() / 2.0F);
        } else if (moveX >= commissionIv.getRight()) {
            seekBarBtn.setX(commissionIv.getRight() - seekBarBtn.getWidth() / 2.0F);
        } else {
            Util.setLog("sad", "x:" + (moveX - seekBarBtn.getWidth() / 2.0F));
            seekBarBtn.setX(moveX - seekBarBtn.getWidth() / 2.0F);
        }
        changeCommissionTv((int) (moveX));
    }

    private void changeCommissionTv(float moveX) {
        // Example: bar left 40, width 600, touch at 262 gives (262 - 40) / 600 = 0.37, shown as
        // 37% and stored as 0.37; positions outside the bar clamp to 0 or 1.
        float percent = (moveX - commissionIv.getLeft()) / commissionIv.getWidth();
        if (percent * 100 < 0) {
            percent = 0;
        } else if (percent * 100 > 100) {
            percent = 1;
        }
        commissionTv.setText(((int) (percent * 100)) + "%");
        commission = Math.round((int) (percent * 100)) / 100.00;
    }

    private void positiveCommission(final float commReal) {
        // A cached zero skips everything, so the text and knob stay unchanged.
        if (commReal != 0) {
            int num = (int) (commReal * 100);
            commissionTv.setText(num + "%");
            commission = Math.round(commReal * 100) / 100.00;
            // wait for layout so the bar widths are known
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            float sx = commissionIv.getLeft();
                            float sy = commissionIv.getWidth() * commReal;
                            // Example: bar left 40, width 600, value 0.25 puts the knob's center
                            // at 190.
                            float moveX = sx + sy;
                            seekBarBtn.setX(moveX - seekBarBtn.getWidth() / 2.0F);
                        }
                    });
                }
            }, 100);
        }
    }

    @Override
    protected void clickNextBtn() {
        switchFragment(3);
    }

    @Override
    protected void clickUpBtn() {
        switchFragment(1);
    }

    @Override
    protected void cacheData() {
        if (commission != 0) {
            dataCacheMap.put("sharePlanKey", "1");
        } else {
            dataCacheMap.put("sharePlanKey", "2");
        }
        dataCacheMap.put("commssionKey", commission + "");
    }

    private class MySeekBarOnTouchLisitener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float moveX = event.getX();
            boolean flag = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true on down keeps the following move events coming to this
                    // listener.
                    flag = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // event.getX() is relative to the knob, so adding the knob's own x gives the
                    // parent coordinates that the bar's edges use.
                    moveX = seekBarBtn.getX() + moveX;
                    moveSeekBar(moveX);
                    flag = true;
                    break;
                default:
                    break;
            }
            return flag;
        }
    }
}
