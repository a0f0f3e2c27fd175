/*
 * Image view holding a rendered bitmap with its location array and path map; setInfo stores all
 * three and displays the bitmap, while only the bitmap and type can be read back.
 */
package com.wellatro.huasheng.view.huashengview.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.HashMap;

public class PathToolView extends ImageView {

    private Bitmap bitmap;
    private int [] loaction;
    private String type;
    private HashMap<String,Object> pathMap;


    public PathToolView(Context context) {
        super(context);
    }

    public PathToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfo(Bitmap bitmap, int[] loaction,HashMap<String,Object> pathMap){
        this.bitmap=bitmap;
        this.loaction=loaction;
        this.pathMap=pathMap;
        setImageBitmap(bitmap);
    }


    /**
     * The type is set apart from setInfo and stays null until this runs.
     */
    public void setType(String type) {
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getType() {
        return type;
    }
}
