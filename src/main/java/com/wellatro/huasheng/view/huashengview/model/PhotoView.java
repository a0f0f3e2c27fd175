/*
 * Photo model view: setPath stores a file path and decodes it at once, bounded by the screen size,
 * then widens images narrower than the screen before displaying them.
 */
package com.wellatro.huasheng.view.huashengview.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Util;

public class PhotoView extends ImageView {
    private static final String TAG = "PhotoView";

    public Bitmap picBitmap;
    public String path;
    /**
     * Unlike the static constants on other models, this is an instance field.
     */
    public  String MODEL_TYPE=ModelTypeList.PHOTO_TYPE;


    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String path){
        this.path=path;
        showPic();
    }

    public void showPic(){
        // A null path does nothing, leaving any earlier image in place.
        if(path!=null){
            zoomImg();
            setImageBitmap(picBitmap);
        }
    }

    private void zoomImg() {
        picBitmap = BitmapUtil.path2Bitmap(path, Util.getScreenWidth(BaseApplication.getApplication()), Util.getScreenHeight(BaseApplication.getApplication()));
        if (picBitmap == null) {
            // On decode failure picBitmap stays null, so showPic then clears the view's image.
            Util.showTextToast(BaseApplication.getApplication(), R.string.works_none);
            return;
        }
        //小于屏幕宽度进行放大
        if (picBitmap.getWidth() < Util.getScreenWidth(BaseApplication.getApplication())) {
            picBitmap = BitmapUtil.zoomImg(picBitmap, Util.getScreenWidth(BaseApplication.getApplication()), 0);
        }
    }
}
