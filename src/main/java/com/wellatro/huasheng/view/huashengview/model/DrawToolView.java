/*
 * Image view for a finished drawing: keeps the rendered bitmap with either its point array, paint
 * size and colour, or a path map, plus a database id and start time. Both setInfo overloads
 * display the bitmap at once; the other fields are only stored and handed back through getters.
 */
package com.wellatro.huasheng.view.huashengview.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.HashMap;

public class DrawToolView extends ImageView{
    private Bitmap bitmap;
    private int [] points;
    private String type;
    private String paintColor;
    private String paintSize;
    private long beginTime;
    private HashMap<String,Object> pathMap;
    private int dbId;

    public DrawToolView(Context context) {
        super(context);
    }

    public DrawToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfo(Bitmap bitmap, int[] points,String paintSize,String paintColor){
        this.bitmap=bitmap;
        this.points=points;
        this.paintColor=paintColor;
        this.paintSize=paintSize;
        setImageBitmap(bitmap);
    }

    /**
     * Leaves points, paint size and colour from any earlier setInfo call untouched.
     */
    public void setInfo(Bitmap bitmap,HashMap<String,Object> pathMap){
        this.bitmap=bitmap;
        this.pathMap=pathMap;
        setImageBitmap(bitmap);
    }

    public void setType(String type) {
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getType() {
        return type;
    }

    public int[] getPoints() {
        return points;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public HashMap<String, Object> getPathMap() {
        return pathMap;
    }

    public String getPaintSize() {
        return paintSize;
    }

    public String getPaintColor() {
        return paintColor;
    }

    public void setPaintSize(String paintSize) {
        this.paintSize = paintSize;
    }

    public void setPaintColor(String paintColor) {
        this.paintColor = paintColor;
    }

    public long getBeginTime () {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        // Only the first non-zero time sticks: setBeginTime(500) then setBeginTime(900) keeps 500,
        // while a call with 0 leaves the slot open.
        if (this.beginTime == 0l) {
            this.beginTime = beginTime;
        }
    }
}
