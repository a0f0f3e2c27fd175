/*
 * Lets the user choose a pen color and one of three pen sizes, shown over a blurred background
 * picture. The current choice lives in defaultColor and defaultSize: setdefaultChoiceId can seed
 * both before showing, onShow draws the blur and re-applies them, and each click updates them and
 * repaints the color swatch. Only the close button reports the pair to the
 * MyDilogDismissLisitener, just before dismissing. sizeMap, filled in init, maps each DrawUtil
 * size constant to its radio button so that a stored size can be checked again.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.wellatro.huasheng.view.huashengview.DrawUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.dialog_select_color)
public class SelectColorDialog extends BaseDialog {
    @ViewInject(R.id.paint_blur_iv)
    private ImageView blurIv;
    /**
     * Supplied through setBlurImg before the dialog is shown; it is read only in onShow, where it
     * is blurred into blurIv.
     */
    private Bitmap blurImg;
    @ViewInject(R.id.small_size)
    private RadioButton smallSizeRb;
    @ViewInject(R.id.middle_size)
    private RadioButton middleSizeRb;
    @ViewInject(R.id.big_size)
    private RadioButton bigSizeRb;
    /*选中颜色显示处*/
    @ViewInject(R.id.choice_color)
    private View colorView;
    @ViewInject(R.id.close_btn)
    private ImageView closeIv;
    /**
     * Set to true once the close button has been handled.
     */
    private boolean isClickX;
    private MyDilogDismissLisitener lisitener;
    /**
     * Keyed by the DrawUtil size constant, not by view id, so setSizeBg can go straight from a
     * stored size to its button.
     */
    private HashMap<Integer, RadioButton> sizeMap;
    private static final String TAG = "SelectPaintDialog";
    private static final String FRAGMENT_TAG = "SelectPaintDialog";
    /**
     * Zero is treated as "not set" both by setdefaultChoiceId and by onShow, so these starting
     * values stay in place unless a nonzero value replaces them.
     */
    private int defaultColor = DrawUtil.PAINT_COLOR_RED;
    private int defaultSize = DrawUtil.PAINT_SIZE_TWO;


    /**
     * 初始化选中背景状态
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        // The two arrays are paired by index, so small, middle and big must be listed in the same
        // order as PAINT_SIZE_ONE, TWO and THREE.
        addBackgroundMap(new RadioButton[]{smallSizeRb, middleSizeRb, bigSizeRb},
                new int[]{DrawUtil.PAINT_SIZE_ONE, DrawUtil.PAINT_SIZE_TWO, DrawUtil.PAINT_SIZE_THREE});
    }

    private void addBackgroundMap(RadioButton[] radioButton, int[] resid) {
        if (sizeMap == null) {
            sizeMap = new HashMap<>();
        }
        // Runs over radioButton.length, so resid must be at least as long as radioButton or an
        // ArrayIndexOutOfBoundsException follows; a repeated key keeps the later button.
        for (int i = 0; i < radioButton.length; i++) {
            sizeMap.put(resid[i], radioButton[i]);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.paint_dialog_prompt);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        // Touching outside does not close this dialog, so it is left only through the close button
        // or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                int screenW = Util.getScreenWidth(BaseApplication.getApplication());
                int screenH = Util.getScreenHeight(BaseApplication.getApplication());
                int viewW = getView().getWidth();
                int viewH = getView().getHeight();
                // The dialog is assumed to be centered. For example, a 1080x1920 screen with a
                // 600x500 view gives startX = 540 - 300 = 240 and startY = 960 - 250 = 710, the
                // screen rectangle passed to setBlurToImageView together with the view size.
                int startX = screenW / 2 - viewW / 2;
                int startY = screenH / 2 - viewH / 2;
                BitmapUtil.setBlurToImageView(blurIv, blurImg, 40, Util.dip2px(BaseApplication.getApplication(), 5), startX, startY, getView().getWidth(), getView().getHeight());

                // ColorStateList.valueOf builds a single-color list, so the close icon is tinted
                // opaque black in every state.
                Drawable state = BitmapUtil.tintDrawable(closeIv.getDrawable(), ColorStateList.valueOf(0xff000000));
                closeIv.setImageDrawable(state);

                // The stored choices are re-applied here, after the views exist, so a choice
                // seeded by setdefaultChoiceId shows up as soon as the dialog opens.
                if (defaultColor != 0) {
                    setColorIv(defaultColor);
                }

                if (defaultSize != 0) {
                    setSizeBg(defaultSize);
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false after dismissing lets the key event continue to the dialog's
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    SelectColorDialog.this.dismiss();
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

    @Event(value = {R.id.close_btn, R.id.color_black, R.id.color_red, R.id.color_white, R.id.color_orange, R.id.color_dark_yellow,
            R.id.color_light_yellow, R.id.color_light_green, R.id.color_dark_green, R.id.color_light_blue, R.id.color_dark_blue,
            R.id.color_dark1_blue, R.id.color_dark2_blue, R.id.small_size, R.id.middle_size, R.id.big_size, R.id.right_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.color_black:
                // Each color case resolves a color resource to its ARGB int, and that int is what
                // is later reported to the listener.
                defaultColor = getColor(R.color.select_color_black);
                break;

            case R.id.color_red:
                defaultColor = getColor(R.color.select_color_red);
                break;

            case R.id.color_white:
                defaultColor = getColor(R.color.select_color_white);
                break;
            case R.id.color_orange:
                defaultColor = getColor(R.color.select_color_orange);
                break;

            case R.id.color_dark_yellow:
                defaultColor = getColor(R.color.select_color_dark_yellow);
                break;

            case R.id.color_light_yellow:
                defaultColor = getColor(R.color.select_color_light_yellow);
                break;

            case R.id.color_light_green:
                defaultColor = getColor(R.color.select_color_light_green);
                break;

            case R.id.color_dark_green:
                defaultColor = getColor(R.color.select_color_dark_green);
                break;
            case R.id.color_light_blue:
                defaultColor = getColor(R.color.select_color_light_blue);
                break;


            case R.id.color_dark_blue:
                defaultColor = getColor(R.color.select_color_dark_blue);
                break;

            case R.id.color_dark1_blue:
                defaultColor = getColor(R.color.select_color_dark1_blue);
                break;

            case R.id.color_dark2_blue:
                defaultColor = getColor(R.color.select_color_dark2_blue);
                break;

            case R.id.small_size:
                // Each size case stores the DrawUtil constant and then calls checkStatusInit, so
                // that only the clicked button stays checked.
                defaultSize = DrawUtil.PAINT_SIZE_ONE;
                checkStatusInit((RadioButton) view);
                break;

            case R.id.middle_size:
                defaultSize = DrawUtil.PAINT_SIZE_TWO;
                checkStatusInit((RadioButton) view);
                break;

            case R.id.big_size:
                defaultSize = DrawUtil.PAINT_SIZE_THREE;
                checkStatusInit((RadioButton) view);
                break;
            case R.id.close_btn:
                // Only this path notifies the listener, and it does so before dismiss; leaving
                // through the back key reports nothing.
                if (lisitener != null) {
                    lisitener.dismiss(defaultColor, defaultSize);
                }
                dismiss();
                isClickX = true;
                break;
        }
        // Runs after every click, including size and close clicks, so the swatch always shows
        // defaultColor.
        setColorIv(defaultColor);
    }

    /*初始化所有按钮状态*/
    private void checkStatusInit(RadioButton radioButton) {
        // The clicked button's state is read before the loop unchecks every button in sizeMap, the
        // clicked one included, and is then restored, so exclusivity among the three sizes is
        // enforced here by hand.
        boolean isChecked = radioButton.isChecked();
        Iterator<Integer> it = sizeMap.keySet().iterator();
        while (it.hasNext()) {
            sizeMap.get(it.next()).setChecked(false);
        }
        radioButton.setChecked(isChecked);
    }

    private int getColor(int res) {
        return getResources().getColor(res);
    }


    /*设置画笔宽度背景*/
    private void setSizeBg(int id) {
        // id must be one of the three size constants put into sizeMap; any other nonzero value
        // returns null from the map and throws a NullPointerException.
        sizeMap.get(id).setChecked(true);
    }

    /* 设置颜色图标*/
    private void setColorIv(int backgroundColor) {
        colorView.setBackgroundColor(backgroundColor);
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
     * 设置默认点击颜色图片id
     * 用于保存状态
     */
    public void setdefaultChoiceId(int colorId, int sizeId) {
        // A zero argument leaves the matching field unchanged, so a caller can update the color
        // alone or the size alone.
        if (colorId != 0) {
            defaultColor = colorId;
        }
        if (sizeId != 0) {
            defaultSize = sizeId;
        }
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
        // The fixed 604 by 492 sizes are scaled through AutoUtils' percentage helpers rather than
        // used as raw pixels.
        window.setLayout(AutoUtils.getPercentWidthSize(604), AutoUtils.getPercentHeightSize(492));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (!isClickX) {
        }
    }

    /**
     * The first argument receives the ARGB color int, not a view id, and the second receives a
     * DrawUtil size constant.
     */
    public interface MyDilogDismissLisitener {
        void dismiss(int id, int size);
    }

    public void setMyDilaogDismissListener(MyDilogDismissLisitener lisitener) {
        this.lisitener = lisitener;
    }
}
