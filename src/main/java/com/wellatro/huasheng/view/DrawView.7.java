package com.wellatro.huasheng.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.Utils.AnimationUtils;
import com.wellatro.huasheng.Utils.MyPath;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.Utils.Util;
import com.wellatro.huasheng.activity.DrawActivity;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawView extends View implements MyPath.DrawCorrdinateListener {

    private Paint mPaint;
    private Bitmap drawBitmap;
    private Canvas drawCanvase;
    private MyPath mPath;
    private Activity mActivity;
    private float mX;
    private float mY;
    private boolean isDraw;
    private boolean isEntryMenu;
    private boolean isChoicePen;
    private DrawPath dp;
    private ArrayList<DrawPath> savePath;
    private List<Map<String, Object>> speakList;
    private List<Map<String, Object>> deleteSpeakList;
    private List<Map<String, Object>> linkTextList;
    private List<Map<String, Object>> deleteLinkTextList;

    private long startDrawTime;
    private long endDrawTime;
    private float[] tempMoveCorrdinate;
    private float[] tempLineCorrdinate;
    private List<String> tempQuadCorrdinateList;
    private HashMap<String, HashMap<String, Object>> paintStepCorrdinateList;
    private boolean isCricl;
    private PowerImageView powerImageView;
    private Bitmap whiteBitmap;
    private boolean isPhotoFinish = true;

    private int currentStyle = 32;
    private int currentColor = -52428;
    private int mode = 0;
    private Matrix drawMatrix = new Matrix();
    private Matrix saveDrawMatrix = new Matrix();
    private Matrix speakMatrix = new Matrix();
    private ByteBuffer saveBitmapByte;
    private float mScaleFactor = 1.0f;
    private boolean isMoveFlat;
    private boolean isReDo;
    private boolean isRelease;

    private Handler zoomOutHandler;
    private Matrix saveMScaleFactorMatirx = new Matrix();
    boolean isStartTimeForThreeFinger;
    private boolean isMoveToDrawCanvas;
    //撤销和重做
    private List<HashMap<String, Object>> deleteUnDoOrReDoList;

    private void preventDragOut(HashMap<String, Object> map) {
        if(drawBitmap!=null) {
            Matrix mMatrix = (Matrix) map.get("matrix");
            Bitmap bitmap = null;
            if (map.get("isShort") != null) {
                bitmap = (Bitmap) map.get("bitmap");
            } else {
                bitmap = (Bitmap) map.get("bitmap");
            }

            float[] values = new float[9];
            mMatrix.getValues(values);
            float[] corr = castcorrdinate(values[2], values[5]);
            // Translation values[2]/values[5] are mapped through castcorrdinate, so the four
            // bounds checks compare the item's position in drawBitmap's coordinates against
            // drawBitmap's own width and height.
            if (corr[0] < 0) {
                // Past the left edge, the item is pushed right by the overshoot plus a 5 px
                // margin; the other three edges get no margin.
                values[2] += Math.abs(corr[0]) + 5;
            }
            // The right check runs after the left one, so if the item is wider than drawBitmap the
            // right-edge shift takes effect last.
            if (corr[0] + bitmap.getWidth() > drawBitmap.getWidth()) {
                values[2] -= corr[0] + bitmap.getWidth() - drawBitmap.getWidth();
            }
            if (corr[1] < 0) {
                values[5] -= corr[1];
            }
            if (corr[1] + bitmap.getHeight() > drawBitmap.getHeight()) {
                values[5] -= corr[1] + bitmap.getHeight() - drawBitmap.getHeight();
            }
            mMatrix.setValues(values);
        }
    }

    /**
     * Snaps a dragged item flush to a screen edge once its edge comes within 8 dp of it. The 8 dp
     * is converted to px, so the band scales with density.
     */
    private float[] autoPhotoBorder(HashMap<String, Object> map, float nowX, float nowY, float dx, float dy) {
        int slitingError = Util.dip2px(mActivity, 8);
        SoftReference<Bitmap> bitmap = getTrueSoftBitMap(
                (SoftReference<Bitmap>) map.get("bitmap"), ""
                        + map.get("path"));
        Bitmap realBitmap = bitmap.get();
        Matrix mMatrix = (Matrix) map.get("matrix");
        float[] value = new float[9];
        mMatrix.getValues(value);
        float[] result = new float[2];
        // The right edge is translation plus width times MSCALE_X (value[0]), so a scaled item
        // snaps on its on-screen size. Example: tx 300, width 200, scale 2 puts the edge at 700;
        // on a 705 px screen with an 8 dp band it snaps to 305.
        if (dx > 0) {
            // Inside the band the matrix is written in place, so the snap holds even if the caller
            // also applies result.
            if (value[2] + realBitmap.getWidth() * value[0] < (float) Util.getScreenWidth(mActivity) + slitingError && value[2] + realBitmap.getWidth() * value[0] > (float) Util.getScreenWidth(mActivity) - slitingError) {
                value[2] = (float) Util.getScreenWidth(mActivity) - realBitmap.getWidth() * value[0];
                mMatrix.setValues(value);
                result[0] = value[2];
            }else {
                result[0] = nowX + dx;
            }
        }

        // With zero movement on an axis, that entry of result stays 0 and is not nowX or nowY.
        if (dx < 0) {
            if (value[2] > -slitingError && value[2] < slitingError) {
                value[2] = 0;
                mMatrix.setValues(value);
                result[0] = value[2];
            }else {
                result[0] = nowX + dx;
            }
        }
        if (dy > 0) {

            if (value[5] + realBitmap.getHeight() * value[4] <(float) Util.getScreenHeight(mActivity)  + slitingError && value[5] + realBitmap.getHeight() * value[4] >(float) Util.getScreenHeight(mActivity) - slitingError) {
                value[5] = (float) Util.getScreenHeight(mActivity) - realBitmap.getHeight() * value[4];
                mMatrix.setValues(value);
                result[1] = value[5];
            }else {
                result[1] = nowY + dy;
            }
        }
        if (dy < 0) {
            if (value[5] > -slitingError && value[5] < slitingError) {
                value[5] = 0;
                mMatrix.setValues(value);
                result[1] = value[5];
            }else {
                result[1] = nowY + dy;
            }
        }

        return result;
    }


    private void touch_start(float x, float y) {
        // Raw touch coordinates go into the path only after conversion, but tempMoveCorrdinate
        // keeps the raw values. saveGuiji converts them later, so they must not be stored
        // converted here.
        float[] newcorr = castcorrdinate(x, y);
        if (mode == 0) {
            isChoicePen = false;
                // While isMoveToDrawCanvas is set, the old contour is kept and the new stroke is
                // added to the same path.
                if(!isMoveToDrawCanvas){
                    mPath.reset();
                }
            mPath.moveTo(newcorr[0], newcorr[1]);
            startDrawTime = System.currentTimeMillis();
            tempMoveCorrdinate = new float[2];
            tempMoveCorrdinate[0] = x;
            tempMoveCorrdinate[1] = y;
            // Snapshots the bitmap before the stroke. touch_up restores it and draws the finished
            // path once, so any preview pixels drawn during the move are dropped.
            saveBimapBtye();
            mX = newcorr[0];
            mY = newcorr[1];

            invalidate();
        }

    }
    private void touch_move(float x, float y) {
        // Moves are ignored during redo and while a photo is still being placed, so no points
        // reach the stroke record then.
        if (isReDo) {
            return;
        }
        if(!isPhotoFinish){
            return;
        }
        float[] corr = castcorrdinate(x, y);
        float dx = Math.abs(corr[0] - mX);
        float dy = Math.abs(corr[1] - mY);
        if (mode == 0) {
            // Moves under 10 px on both axes are dropped. That keeps the quad list short, and the
            // dot test in touch_up relies on it having fewer than 2 points.
            if (dx >= 10 || dy >= 10) {

                String pointString = ((int) corr[0]) + "," + ((int) corr[1]);
                tempQuadCorrdinateList.add(pointString);
                // The curve ends at the midpoint between the old and new points, with the old
                // point as control, so consecutive segments join smoothly. lineTo in touch_up
                // closes the last half-segment.
                mPath.quadTo(mX, mY, (corr[0] + mX) / 2, (corr[1] + mY) / 2);
                // Any new drawing clears the undo/redo history so redo cannot replay over the new
                // stroke.
                if (deleteUnDoOrReDoList != null && deleteUnDoOrReDoList.size() > 0) {
                    deleteUnDoOrReDoList.clear();
                }
                mX = corr[0];
                mY = corr[1];
                isDraw = true;
            }

        }

    }
    private void touch_up() {
        if (mode != 0) {
            isChoicePen = true;

        } else {
                    endDrawTime = System.currentTimeMillis();
                    long drawTmie = endDrawTime - startDrawTime;

                    // a long press without movement draws a dot
                    if(startDrawTime!=0&&drawTmie>500&&currentStyle!=34&&!isMoveFlat&&!isStartTimeForThreeFinger&&tempQuadCorrdinateList.size()<2){
                        isDraw = false;
                        isCricl = true;
                        isMoveFlat = false;
                        // The arc's box is strokeWidth/6 passed through dip2px. For example, a
                        // stroke width of 12 gives a 2 dp box.
                        mPath.addArc(new RectF(mX, mY, mX+Util.dip2px(mActivity,mPaint.getStrokeWidth()/6),mY+Util.dip2px(mActivity,mPaint.getStrokeWidth()/6)),50,50);
                        savePath.add(dp);
                        isChoicePen = true;
                        savePathF(true);
                        saveGuiji((int) mX, (int) mY);
                        isStartTimeForThreeFinger = false;
                        // The snapshot buffer is rewound to position 0 before copying, then
                        // released. A second up without a new touch_start therefore skips the
                        // restore.
                        if (saveBitmapByte != null) {
                            drawBitmap.eraseColor(0);

                            drawBitmap.copyPixelsFromBuffer(saveBitmapByte.position(0));
                            saveBitmapByte.clear();
                            saveBitmapByte = null;

                            drawCanvase.setBitmap(drawBitmap);
                            drawCanvase.drawPath(mPath,mPaint);
                        }
                    }else {
                        // Only a path that moved at least once (isDraw) is committed. A tap with
                        // no movement and no dot adds nothing to savePath.
                        if (!dp.path.isEmpty() && isDraw) {
                            isDraw = false;
                            isMoveFlat = false;
                            mPath.lineTo(mX, mY);
                            savePath.add(dp);
                            isChoicePen = true;
                            savePathF(true);
                            saveGuiji((int) mX, (int) mY);
                            saveDrawStep();
                            if (saveBitmapByte != null) {
                                drawBitmap.eraseColor(0);
                                drawBitmap.copyPixelsFromBuffer(saveBitmapByte.position(0));
                                saveBitmapByte.clear();
                                saveBitmapByte = null;
                                drawCanvase.setBitmap(drawBitmap);
                                drawCanvase.drawPath(mPath, mPaint);
                            }
                            // Passes the last y so the canvas can grow or shrink when the stroke
                            // ends near its edge.
                            isAddOrReduceCanvas(mY,false);
                            // The help overlay is shown once, marked by the "fristDraw" cache key,
                            // and not for style 36.
                            if (BaseApplication.aCache.getAsString("fristDraw") == null&&currentStyle!=36) {
                                mActivity.findViewById(R.id.help_lyt)
                                        .setVisibility(View.VISIBLE);
                                ((ImageView) mActivity.findViewById(R.id.hlep_iv))
                                        .setImageResource(R.drawable.undo_help);
                                BaseApplication.aCache.put("fristDraw", "1");

                            }
                        }
                        isStartTimeForThreeFinger = false;
                    }

        }
    }

    private void saveDrawStep() {
        // Styles 32, 34 and 36 map to pen, mark and erase in the user-step log. Any other value
        // logs nothing.
        switch (currentStyle) {
            case 32:
                SaveUserStep.getInstance().addAction("canvas_pen",
                        "" + System.currentTimeMillis());
                break;
            case 34:
                SaveUserStep.getInstance().addAction("canvas_mark",
                        "" + System.currentTimeMillis());
                break;
            case 36:
                SaveUserStep.getInstance().addAction("canvas_erase",
                        "" + System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    private void saveGuiji(int x, int y) {
        // Records a stroke only if it has start coordinates and at least one point, or if it is a
        // dot.
        if ((tempMoveCorrdinate != null
                && tempQuadCorrdinateList != null && tempQuadCorrdinateList
                .size() != 0) || isCricl) {
            tempLineCorrdinate = new float[2];
            tempLineCorrdinate[0] = x;
            tempLineCorrdinate[1] = y;
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (isCricl) {
                // A dot stores its converted touch-down point twice, so every record holds at
                // least two points.
                float[] corr = castcorrdinate(tempMoveCorrdinate[0], tempMoveCorrdinate[1]);
                tempQuadCorrdinateList.add(corr[0] + "," + corr[1]);
                tempQuadCorrdinateList.add(corr[0] + "," + corr[1]);
                isCricl = false;
            }
            // A single-point stroke is padded to two by duplicating it, and this keeps that same
            // minimum.
            if(tempQuadCorrdinateList.size()==1){
                tempQuadCorrdinateList.add(tempQuadCorrdinateList.get(0));
            }

            // The list itself is stored, not a copy, which is why a fresh list is allocated at the
            // end instead of clearing this one.
            map.put("Points", tempQuadCorrdinateList);

            String color = null;
            String tool = null;
            switch (currentStyle) {
                case 32:
                    tool = "pen";
                    break;
                case 34:
                    tool = "mark";
                    break;
                case 36:
                    tool = "eraser";
                    break;
                default:
                    break;
            }
            // Only four ARGB ints have names. Any other color, like any other style, stores null.
            switch (currentColor) {
                case -16777216:
                    color = "black";
                    break;
                case -52428:
                    color = "red";
                    break;
                case -13317017:
                    color = "blue";
                    break;
                case -5632:
                    color = "yellow";
                    break;
                default:
                    break;
            }
            map.put("Tool", tool);
            map.put("Color", color);
            map.put("BeginTime", startDrawTime);
            map.put("Duration", (endDrawTime - startDrawTime));
            // The key is the current entry count as a string, giving sequential keys "0", "1", and
            // so on, as long as entries are never removed.
            paintStepCorrdinateList.put("" + (paintStepCorrdinateList.size()),
                    map);
            // Timing and start fields are zeroed so the next touch_up cannot reuse this stroke's
            // start time.
            endDrawTime = 0;
            startDrawTime = 0;
            tempMoveCorrdinate = null;
            tempLineCorrdinate = null;
            tempQuadCorrdinateList = new ArrayList<String>();

        }
    }

    private void zoomOutAnimation() {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        // count estimates the animation steps from the current scale, but each frame scales by
        // 1.05 and not by a fixed increment. Example: scale 0.5 gives count 1.
        float count = (1 - values[0]) / 0.5f;
        float x = Math.abs(values[2]) / count;
        float y = Math.abs(values[5]) / count;
        zoomOutHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // isRelease stops the loop so it does not touch bitmaps after the view is
                // released.
                if (isRelease) {
                    zoomOutHandler.removeCallbacks(this);
                } else {
                    float[] values = new float[9];
                    drawMatrix.getValues(values);
                    if(!isEntryMenu) {
                        AnimationUtils.playGifForScal(powerImageView, values[0], 1, 0.6f);
                    }

                    if (values[0] < 1) {
                        // The draw matrix, the speak items and the link texts all scale about the
                        // same pivot, the center of whiteBitmap, so the overlays stay aligned with
                        // the drawing.
                        drawMatrix.postScale(1.05f, 1.05f, whiteBitmap.getWidth()/2, whiteBitmap.getHeight()/2);
                        if(speakList.size()>0){
                            for(int i=speakList.size()-1;i>=0;i--) {
                                Matrix speakMatrix = (Matrix) speakList.get(i).get("matrix");
                                speakMatrix.postScale(1.05f,1.05f, whiteBitmap.getWidth()/2, whiteBitmap.getHeight()/2);
                            }
                        }
                        if(linkTextList.size()>0){
                            for(int i=linkTextList.size()-1;i>=0;i--) {
                                Matrix speakMatrix = (Matrix) linkTextList.get(i).get("matrix");
                                speakMatrix.postScale(1.05f,1.05f, whiteBitmap.getWidth()/2, whiteBitmap.getHeight()/2);
                            }
                        }
                        if(!isEntryMenu) {
                            invalidate();
                        }
                        // The loop repeats every 5 ms until scale reaches 1. Because of the 1.05
                        // steps the final scale can slightly exceed 1.
                        zoomOutHandler.postDelayed(this, 5);
                    } else {
                        if(isEntryMenu) {
                            DrawActivity.stopPlaySpeak();
                            saveBitmap(null,false);
                            SaveUserStep.getInstance().addAction("canvas_save_work_with_gesture",
                                    "" + System.currentTimeMillis());
                        }
                        zoomOutHandler.removeCallbacks(this);
                        // Once zoomed out, each "savematrix" is set to the live matrix so later
                        // gestures start from the restored state.
                        saveDrawMatrix.set(drawMatrix);
                        if(speakList.size()>0){
                            for(int i=speakList.size()-1;i>=0;i--) {
                                HashMap<String,Object> savemap = (HashMap<String, Object>) speakList.get(i);
                                Matrix savematrix = (Matrix) savemap.get("savematrix");
                                savematrix.set((Matrix) savemap.get("matrix"));
                            }
                        }
                        if(linkTextList.size()>0){
                            for(int i=linkTextList.size()-1;i>=0;i--) {
                                HashMap<String, Object> savemap = (HashMap<String, Object>) linkTextList.get(i);
                                Matrix savematrix = (Matrix) savemap.get("savematrix");
                                savematrix.set((Matrix) savemap.get("matrix"));
                            }
                        }
                        mScaleFactor = 1.0f;
                        saveMScaleFactorMatirx.reset();
                    }
                }
            }
        }, 1);

    }

    public void canvasReset() {
        float[] drawValues = new float[9];
        drawMatrix.getValues(drawValues);
        float dx = drawValues[2];
        float dy = drawValues[5];
        // When the bitmap fits the screen height, or is scrolled at or below the top, the
        // translation resets to the origin.
        if (drawBitmap.getHeight() <= Util.getScreenHeight(mActivity)) {

            drawValues[Matrix.MTRANS_X] = 0;
            drawValues[Matrix.MTRANS_Y] = 0;
        } else if (drawBitmap.getHeight() > Util.getScreenHeight(mActivity) && drawValues[Matrix.MTRANS_Y] >= 0) {
            drawValues[Matrix.MTRANS_X] = 0;
            drawValues[Matrix.MTRANS_Y] = 0;
        } else if (drawBitmap.getHeight() > Util.getScreenHeight(mActivity) && drawValues[Matrix.MTRANS_Y] < 0) {
            // If the bitmap still covers the screen below the current offset, the offset is kept
            // and divided by scale to bring it into unscaled units.
            if (drawBitmap.getHeight() - (-drawValues[Matrix.MTRANS_Y]) > Util.getScreenHeight(mActivity)) {
                drawValues[Matrix.MTRANS_X] = 0;
                drawValues[Matrix.MTRANS_Y] = drawValues[Matrix.MTRANS_Y] / drawValues[Matrix.MSCALE_X];
                dy = 0;
            } else {
                // Otherwise the offset is pulled down so the bitmap's bottom lines up with the
                // screen bottom, and dy records the shift applied to the overlays.
                float newdy = Util.getScreenHeight(mActivity) - (drawBitmap.getHeight() - (-drawValues[Matrix.MTRANS_Y]));
                drawValues[Matrix.MTRANS_X] = 0;
                drawValues[Matrix.MTRANS_Y] += newdy;
                dy = -newdy;
                drawValues[Matrix.MTRANS_Y] = drawValues[Matrix.MTRANS_Y] / drawValues[Matrix.MSCALE_X];


            }
        }


        // Scale is forced to 1 after the translation math, because that math divides by the old
        // MSCALE_X.
        drawValues[0] = 1;
        drawValues[4] = 1;
        if (speakList.size() > 0) {
            for (int i = speakList.size() - 1; i >= 0; i--) {
                HashMap<String, Object> map = (HashMap<String, Object>) speakList.get(i);
                Matrix resettMatrix = (Matrix) map.get("matrix");
                float[] values = new float[9];
                resettMatrix.getValues(values);
                // Overlays are shifted by the same dx/dy and divided by their own scale, so they
                // stay registered with the reset canvas. Deleted items are adjusted too, so they
                // come back in place on redo.
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] - dx;
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] / values[Matrix.MSCALE_X];
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] - dy;
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] / values[Matrix.MSCALE_X];
                values[0] = 1;
                values[4] = 1;
                resettMatrix.setValues(values);
                Matrix saveresettMatrix = (Matrix) map.get("savematrix");
                saveresettMatrix.set(resettMatrix);
            }
        }
        if (deleteSpeakList.size() > 0) {
            for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                HashMap<String, Object> map = (HashMap<String, Object>) deleteSpeakList.get(i);
                Matrix resettMatrix = (Matrix) map.get("matrix");
                float[] values = new float[9];
                resettMatrix.getValues(values);
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] - dx;
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] / values[Matrix.MSCALE_X];
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] - dy;
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] / values[Matrix.MSCALE_X];
                values[0] = 1;
                values[4] = 1;
                resettMatrix.setValues(values);
                Matrix saveresettMatrix = (Matrix) map.get("savematrix");
                saveresettMatrix.set(resettMatrix);
            }
        }
        if (linkTextList.size() > 0) {
            for (int i = linkTextList.size() - 1; i >= 0; i--) {
                HashMap<String, Object> map = (HashMap<String, Object>) linkTextList.get(i);
                Matrix resettMatrix = (Matrix) map.get("matrix");
                float[] values = new float[9];
                resettMatrix.getValues(values);
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] - dx;
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] / values[Matrix.MSCALE_X];
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] - dy;
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] / values[Matrix.MSCALE_X];
                values[0] = 1;
                values[4] = 1;
                resettMatrix.setValues(values);
                Matrix saveresettMatrix = (Matrix) map.get("savematrix");
                saveresettMatrix.set(resettMatrix);
            }
        }
        if (deleteLinkTextList.size() > 0) {
            for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                HashMap<String, Object> map = (HashMap<String, Object>) deleteLinkTextList.get(i);
                Matrix resettMatrix = (Matrix) map.get("matrix");
                float[] values = new float[9];
                resettMatrix.getValues(values);
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] - dx;
                values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X] / values[Matrix.MSCALE_X];
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] - dy;
                values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y] / values[Matrix.MSCALE_X];
                values[0] = 1;
                values[4] = 1;
                resettMatrix.setValues(values);
                Matrix saveresettMatrix = (Matrix) map.get("savematrix");
                saveresettMatrix.set(resettMatrix);
            }
        }

        drawMatrix.setValues(drawValues);
        saveDrawMatrix.set(drawMatrix);
        mScaleFactor = 1.0f;
        saveMScaleFactorMatirx.reset();
    }

    private void resetSpeakAndLinkText(float rx, float ry){
    }
}
