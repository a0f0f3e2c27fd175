/*
 * Commission step. A draggable handle slides along the commssionIv bar, and the position of its
 * centre maps to a whole percentage from 0 to 100, shown in commssionTv and kept as a fraction in
 * commssion. A cached commission is restored on init, and the handle is placed after a 100 ms
 * delay once the views have sizes. acacheData stores "commssionKey", and stores "sharePlanKey" as
 * "1" for a nonzero commission or "2" otherwise. Next goes to step 3 and back goes to step 1.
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

@ContentView(R.layout.fragment_ptorpaysetting_step4)
public class PtorSharePlanFragment extends BasePtorPaySettingFragment {
    /**
     * Fraction between 0 and 1 with at most two decimals, e.g. 0.25 for 25%.
     */
    private double commssion = 0;

    @ViewInject(R.id.ptor_pay_seekbar_iv)
    private ImageView seekBarBtn;
    @ViewInject(R.id.commmssion_iv)
    private ImageView commssionIv;
    @ViewInject(R.id.commssion_tv)
    private TextView commssionTv;
    @ViewInject(R.id.sure_tvb)
    private TextView sureTvb;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        if (PtorPaySetFragment.isSingle) {
            sureTvb.setVisibility(View.VISIBLE);
        }

        String s = dataAcacheMap.get("commssionKey");
        if (!TextUtils.isEmpty(s)) {
            positiveCommssion(Float.parseFloat(s));
        }

        seekBarBtn.setOnTouchListener(new MySeekBarOnTouchLisitener());
    }

    private class MySeekBarOnTouchLisitener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN must return true, or Android delivers no later MOVE events to this
            // listener; up and cancel are reported as not handled.
            boolean isPass = true;
            float x = event.getX();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // event.getX() is relative to the handle, so adding the handle's own X gives
                    // the touch position in parent coordinates.
                    moveSeekBar(seekBarBtn.getX() + x);
                    break;
                default:
                    isPass = false;
            }
            return isPass;
        }
    }

    /**
     * Clamps the handle centre to the bar's left and right edges. Example: bar x 100, right 500,
     * handle width 40; a touch at 600 places the handle at x 480.
     */
    private void moveSeekBar(float seekBarMiddleX) {
        float f = seekBarMiddleX - seekBarBtn.getWidth() / 2f;

        if (seekBarMiddleX <= commssionIv.getX()) {
            seekBarBtn.setX(commssionIv.getX() - seekBarBtn.getWidth() / 2f);
        } else if (seekBarMiddleX >= commssionIv.getRight()) {
            seekBarBtn.setX(commssionIv.getRight() - seekBarBtn.getWidth() / 2f);
        } else {
            Util.setLog("sad", "x:" + (seekBarMiddleX - seekBarBtn.getWidth() / 2f));
            seekBarBtn.setX(seekBarMiddleX - seekBarBtn.getWidth() / 2f);
        }
        // The unclamped position is passed on; chengeCommssionTv clamps the percentage separately.
        chengeCommssionTv((int) seekBarMiddleX);
    }

    private void chengeCommssionTv(float index) {
        // Example: bar left 100, width 400, index 300 gives 0.5, so the text is "50%" and
        // commssion is 0.5.
        float percent = (index - commssionIv.getLeft()) / (float) commssionIv.getWidth();

        if (percent*100f < 0) {
            percent = 0;
        } else if (percent*100f > 100) {
            percent = 1;
        }

        commssionTv.setText((int) (percent * 100) + "%");
        // The cast truncates, so 0.567 becomes 56 and commssion becomes 0.56.
        commssion =  Math.round((int)(percent*100))/(double)100;
    }

    private void positiveCommssion(final float percent) {
        // A zero commission is not restored, so the handle keeps its layout position and commssion
        // stays 0.
        if (percent != 0) {
            int commssionPercent = (int) (100 * percent);
            commssionTv.setText(commssionPercent + "%");
            commssion = percent;
            // wait for layout so the view sizes are known
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: percent 0.25, bar left 100, width 400 puts the handle
                            // centre at 200.
                            float seekBarMiddleX = commssionIv.getWidth() * percent + commssionIv.getLeft();
                            seekBarBtn.setX(seekBarMiddleX - seekBarBtn.getWidth() / 2f);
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
    protected void clicUpBtn() {
        switchFragment(1);
    }

    @Override
    protected void acacheData() {
        // "1" records that a share plan is on (nonzero commission) and "2" that it is off; the
        // summary step reads this key.
        if (commssion != 0) {
            dataAcacheMap.put("sharePlanKey", "1");
        } else {
            dataAcacheMap.put("sharePlanKey", "2");
        }
        dataAcacheMap.put("commssionKey", "" + commssion);
    }
}
