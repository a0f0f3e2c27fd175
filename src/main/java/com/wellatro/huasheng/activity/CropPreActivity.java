/*
 * Lets the user rotate and crop a picture loaded from a file path, then returns a path to the
 * result through setResult. In preview mode the decoded bitmap sits in cropIv, whose rotation is
 * animated in 90-degree steps. Crop mode swaps the visible layouts and feeds a rotated copy into
 * the CropImageView. Confirming either way ends in result, which returns the path under
 * CROPPATHKEY, finishes and recycles the bitmaps, so bitmap and copyBitmap must not be used after
 * it.
 */
package com.wellatro.huasheng.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseActivity;
import com.wellatro.huasheng.utils.AnimationUtils;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.Util;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_crop_pre)
public class CropPreActivity extends BaseActivity {

    public static final int RESULT_CROP = 200;
    /**
     * The same key is used both to receive the source path and to return the result path.
     */
    public static final String CROPPATHKEY = "cropKey";
    public static final String CROPBITMAP = "cropBitmap";
    @ViewInject(R.id.show_iv)
    private ImageView cropIv;
    @ViewInject(R.id.cropImageView)
    private CropImageView cropImageView;

    @ViewInject(R.id.crop_lyt)
    private AutoRelativeLayout cropLyt;
    @ViewInject(R.id.crop_pre_lyt)
    private AutoRelativeLayout cropPreLyt;
    @ViewInject(R.id.crop_pre_iv_lyt)
    private AutoRelativeLayout cropPreIvLyt;
    @ViewInject(R.id.crop_iv_lyt)
    private AutoRelativeLayout cropIvLyt;

    private Bitmap bitmap;
    private String path;

    @Override
    protected void init(Bundle savedInstanceState) {
        path = getIntent().getStringExtra(CROPPATHKEY);
        if (path == null)
            finish();
        // The file is decoded with the screen width and height passed as size limits; if decoding
        // returns null the preview stays empty.
        bitmap = BitmapUtil.decodeFile(BitmapUtil.path2Input(path), null, Util.getScreenWidth(BaseApplication.getApplication()),Util.getScreenHeight(BaseApplication.getApplication()));
        if(bitmap!= null)
            cropIv.setImageBitmap(bitmap);
        setIconColor();
    }

    private void setIconColor() {
        // Each button's background is tinted black. Every id listed must exist in the layout,
        // since a null view would throw at getBackground.
        int[] ids = {R.id.cancel_btn, R.id.left_90_iv, R.id.right_90_iv, R.id.crop_btn, R.id.sure_btn
                , R.id.crop_cancel_btn, R.id.crop_start_btn, R.id.crop_sure_btn};
        for (int id : ids) {
            View v = findViewById(id);
            Drawable res = v.getBackground();
            res = BitmapUtil.tintDrawable(res, ColorStateList.valueOf(Color.BLACK));
            v.setBackground(res);
        }
    }

    @Event({R.id.cancel_btn, R.id.left_90_iv, R.id.right_90_iv, R.id.crop_btn,
            R.id.sure_btn, R.id.crop_cancel_btn, R.id.crop_start_btn, R.id.crop_sure_btn})
    private void Onclick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.sure_btn:
                // With no rotation the original path is returned unchanged and nothing is written;
                // otherwise the rotation is baked into a new bitmap that is saved as a new file.
                if (cropIv.getRotation() == 0) {
                    result(path);
                } else {
                    getCropBitmap(turned());
                }
                break;
            case R.id.left_90_iv:
                setRoatation(LEFT_90);
                break;
            case R.id.right_90_iv:
                setRoatation(RIGHT_90);
                break;
            case R.id.crop_btn:
                goCrop();
                break;
            // Returns from crop mode to preview mode by flipping the four layouts back; copyBitmap
            // is left as it is until the next goCrop replaces it.
            case R.id.crop_cancel_btn:
                cropPreLyt.setVisibility(View.VISIBLE);
                cropLyt.setVisibility(View.GONE);
                cropIvLyt.setVisibility(View.GONE);
                cropPreIvLyt.setVisibility(View.VISIBLE);
                break;
            case R.id.crop_sure_btn:
                // The crop comes from the rotated copy, so the saved file already carries the
                // rotation.
                getCropBitmap(cropImageView.getCroppedImage());
                break;
        }
    }

    /**
     * These constants only select the sign of the 90-degree turn passed to
     * rotationAndZoomAnimation.
     */
    private static final int RIGHT_90 = 0;
    private static final int LEFT_90 = 1;
    private static final int ANIMATION_DURATION = 150;//动画时间

    private void setRoatation(int direction) {
        switch (direction) {
            case RIGHT_90:
                AnimationUtils.rotationAndZoomAnimation(cropIv, ANIMATION_DURATION, 90);
                break;
            case LEFT_90:
                AnimationUtils.rotationAndZoomAnimation(cropIv, ANIMATION_DURATION, -90);
                break;
        }
    }

    private Bitmap copyBitmap;

    /**
     * Builds a new bitmap rotated by the view's current rotation in degrees. For example, after
     * one right turn the rotation is 90, so a 1080x1920 bitmap becomes 1920x1080. Filtering is on
     * so the resampled pixels are smoothed.
     */
    private Bitmap turned() {
        Matrix matrix = new Matrix();
        matrix.setRotate(cropIv.getRotation());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Enters crop mode with the rotated copy in the crop view, so the crop frame applies to the
     * image as the user sees it.
     */
    private void goCrop() {
        copyBitmap = turned();

        cropLyt.setVisibility(View.VISIBLE);
        cropPreLyt.setVisibility(View.GONE);

        cropImageView.setImageBitmap(copyBitmap);
        cropIvLyt.setVisibility(View.VISIBLE);
        cropPreIvLyt.setVisibility(View.GONE);
    }

    private void getCropBitmap(Bitmap cropped) {
        try {
            // The name uses the current time in milliseconds, so each confirm writes a distinct
            // file under Constant.CROP_ROOT; mkdirs creates that folder when needed, and its
            // result is ignored.
            String cropPath = Constant.CROP_ROOT + System.currentTimeMillis() + "crop.jpg.drawsay";
            File file = new File(Constant.CROP_ROOT);
            file.mkdirs();
            // bitmap is repointed at the saved image so result recycles it. On IOException the
            // error is only printed and the screen stays open without a result.
            bitmap = cropped;
            BitmapUtil.writeBitmapToFile(bitmap,cropPath);
            ProgressUtil.getInstance().dismissDialog();

            result(cropPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result intent is set with RESULT_OK before finish, and the bitmaps are recycled only
     * after that.
     */
    private void result(String path) {
        Intent i = new Intent();
        i.putExtra(CROPPATHKEY, path);
        setResult(RESULT_OK, i);
        finish();
        if (copyBitmap != null)
            copyBitmap.recycle();
        if (bitmap != null)
            bitmap.recycle();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
