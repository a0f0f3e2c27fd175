/*
 * Lets the user pick one of seven drawing tools, shown as radio buttons over a blurred background
 * picture. A tool click records that button's view id in defaultId, marks the button and closes
 * the dialog at once. The overridden dismiss then reports defaultId to the listener before the
 * fragment goes away. setdefaultChoiceId seeds the id so that onShow can mark the previous tool
 * again, and backgroudMap, filled in init, gives each button its selected background drawable.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Util;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择画笔dialog
 */
@ContentView(R.layout.dialog_select_paint)
public class SelectPaintDialog extends BaseDialog {
    @ViewInject(R.id.paint_blur_iv)
    private ImageView blurIv;
    private Bitmap blurImg;
    @ViewInject(R.id.paint_arrow)
    private RadioButton paintArrowRb;
    @ViewInject(R.id.paint_rect)
    private RadioButton paintRectRb;
    @ViewInject(R.id.paint_cricl)
    private RadioButton paintcriclRb;
    @ViewInject(R.id.paint_ruler)
    private RadioButton paintRulerRb;
    @ViewInject(R.id.paint_mark)
    private RadioButton paintMarkRb;
    @ViewInject(R.id.paint_bold)
    private RadioButton paintBoldRb;
    @ViewInject(R.id.paint_mask)
    private RadioButton paintMaskRb;
    /**
     * Keyed by the button instances injected into this dialog, so lookups work only for those
     * exact views.
     */
    private HashMap<RadioButton, Integer> backgroudMap;
    /**
     * Holds an R.id value of one of the seven tool buttons, or 0 when no tool has been chosen or
     * seeded.
     */
    private int defaultId;//默认选中id
    private MyDilogDismissLisitener lisitener;
    private static final String FRAGMENT_TAG = "SelectPaintDialog";


    /**
     * 初始化选中背景状态
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        backgroudMap = new HashMap<RadioButton, Integer>();
        backgroudMap.put(paintArrowRb, R.drawable.select_paint_arrow);
        backgroudMap.put(paintRectRb, R.drawable.select_paint_rect);
        backgroudMap.put(paintcriclRb, R.drawable.select_paint_circl);
        backgroudMap.put(paintRulerRb, R.drawable.select_paint_rule);
        backgroudMap.put(paintMarkRb, R.drawable.select_paint_mark);
        backgroudMap.put(paintBoldRb, R.drawable.select_paint_bold);
        backgroudMap.put(paintMaskRb, R.drawable.select_paint_mask);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.paint_dialog_prompt);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                int screenW = Util.getScreenWidth(BaseApplication.getApplication());
                int screenH = Util.getScreenHeight(BaseApplication.getApplication());
                int viewW = getView().getWidth();
                int viewH = getView().getHeight();
                int startX = screenW / 2 - viewW / 2;
                // The same centering math as the color dialog: a 1080x1920 screen and a 600x400
                // view give startX 240 and startY 760, which mark the region passed to the blur.
                int startY = screenH / 2 - viewH / 2;
                BitmapUtil.setBlurToImageView(blurIv, blurImg, 40, Util.dip2px(BaseApplication.getApplication(), 5), startX, startY, getView().getWidth(), getView().getHeight());
                if (defaultId != 0) {
                    // defaultId must be one of the seven tool ids in this layout; for any other
                    // nonzero id, findViewById returns null or a view of another type, and
                    // setPaintBg then fails.
                    setPaintBg((RadioButton) SelectPaintDialog.this.dialog.findViewById(defaultId));
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // This calls the overridden dismiss, so leaving with the back key still
                    // reports the current defaultId to the listener.
                    SelectPaintDialog.this.dismiss();
                }
                return false;
            }
        });
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        return dialog;
    }



    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, FRAGMENT_TAG);
    }

    @Event(value = {R.id.paint_arrow, R.id.paint_rect, R.id.paint_cricl, R.id.paint_ruler,
            R.id.paint_mark, R.id.paint_bold, R.id.paint_mask})
    private void onClick(View view) {
        // Each case stores the button's own id and marks that button, so defaultId always matches
        // the last tool tapped.
        switch (view.getId()) {
            case R.id.paint_arrow:
                defaultId = R.id.paint_arrow;
                setPaintBg(paintArrowRb);
                break;
            case R.id.paint_rect:
                defaultId = R.id.paint_rect;
                setPaintBg(paintRectRb);
                break;
            case R.id.paint_cricl:
                defaultId = R.id.paint_cricl;
                setPaintBg(paintcriclRb);
                break;
            case R.id.paint_ruler:
                defaultId = R.id.paint_ruler;
                setPaintBg(paintRulerRb);
                break;
            case R.id.paint_mark:
                defaultId = R.id.paint_mark;
                setPaintBg(paintMarkRb);
                break;
            case R.id.paint_bold:
                defaultId = R.id.paint_bold;
                setPaintBg(paintBoldRb);
                break;
            case R.id.paint_mask:
                defaultId = R.id.paint_mask;
                setPaintBg(paintMaskRb);
                break;
        }
        // Runs after every handled click, so a single tap both selects a tool and closes the
        // dialog.
        dismiss();
    }

    /*设置画笔背景*/
    private void setPaintBg(RadioButton radioButton) {
        // Only the given button gets its selected drawable; other buttons keep their current
        // background.
        radioButton.setBackground(getResources().getDrawable(backgroudMap.get(radioButton)));
        radioButton.setChecked(true);
    }

    /**
     * 设置背景图片
     *
     * @param blurImg
     */
    public void setBlurImg(Bitmap blurImg) {
        if (blurImg != null && !blurImg.isRecycled())
            blurImg.isRecycled();
        this.blurImg = blurImg;
    }

    /**
     * 设置默认点击图片id
     * 用于保存状态
     */
    public void setdefaultChoiceId(int id) {
        // No zero check is made; passing 0 means no tool is marked when the dialog is next shown.
        defaultId = id;
    }

    /**
     * 重写dialog的style实现居中
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER); //居中
        window.setWindowAnimations(R.style.progress_animation);
        // Same centered window as the color dialog, but 419 scaled units tall instead of 492.
        window.setLayout(AutoUtils.getPercentWidthSize(604), AutoUtils.getPercentHeightSize(419));
    }

    @Override
    public void dismiss() {
        // The listener runs before super.dismiss, while the dialog is still attached, and gets 0
        // if no tool was chosen or seeded.
        if (lisitener != null) {
            lisitener.dismiss(defaultId);
        }
        super.dismiss();
    }

    public interface MyDilogDismissLisitener {
        void dismiss(int id);
    }

    public void setMyDilaogDismissListener(MyDilogDismissLisitener lisitener) {
        this.lisitener = lisitener;
    }
}
