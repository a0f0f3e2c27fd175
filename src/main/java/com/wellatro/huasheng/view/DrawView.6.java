package com.wellatro.huasheng.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.Utils.AnimationUtils;
import com.wellatro.huasheng.Utils.MyPath;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.Utils.Util;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawView extends View implements MyPath.DrawCorrdinateListener {

    /**
     * This counts the swallowed single-finger moves after an undo, up to 5. It is shared by all
     * instances because it is static.
     */
    static int undoTimw = 0;

    private Bitmap drawBitmap;//封装了画布上的位图
    private MyPath mPath;
    private Paint mPaint;

    private boolean isMoveFlat;
    private List<Map<String, Object>> speakList;//点读列表
    private int speakListPosition;
    private List<Map<String, Object>> linkTextList;
    private int linkTextListPosition;
    private List<Map<String, Object>> photoBitmapList;//提交的照片列表
    private int photoListPosition;
    private List<Map<String, Object>> deleteSpeakList;//删除点读按钮
    private List<Map<String, Object>> deleteLinkTextList;//删除热点

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    // 设置当前样式为默认样式
    private int currentStyle = 32;//画笔样式
    private DrawPath dp;//画笔路径对象
    private boolean unDoStatus;//撤销是否点击
    private boolean isUndoOrRedo;
    private boolean isReDo;

    private Matrix currentMatrix = new Matrix();
    private Matrix speakMatrix = new Matrix();
    private Matrix saveMScaleFactorMatirx = new Matrix();
    private Matrix drawMatrix = new Matrix();
    private Matrix saveDrawMatrix = new Matrix();

    // 缩小到一定比例后进入菜单状态
    private boolean isEntryMenu;
    private float startDis;
    private float endDis;

    private long downTime;
    public DrawStatusListener drawStatusListener;
    public SingleTapListener singTapListener;
    private float enddx;
    private float enddy;
    private boolean isCantMove;
    private boolean isMove;
    private boolean isMoveToDrawCanvas;
    private boolean isZoomOut;
    private PointF midPoint;
    private int overBorderStatus;
    private PowerImageView powerImageView;
    private PointF saveMidPoint;
    private float velocitX;
    private boolean isPhotoFinish = true;
    private int step = 5;
    private PointF startPoint = new PointF();
    /**
     * This is the per-event pinch factor. 1 means no scaling, and ACTION_UP resets it to 1.
     */
    private float mScaleFactor = 1.0F;
    private Activity mActivity;

    private int mode = 0;
    private Matrix saveLimitScalMatrix = new Matrix();
    private float[] lastEvent = null;
    private float d = 0f;

    boolean isStartTimeForThreeFinger;
    long longPressOfThreeFingermill;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (singTapListener != null) {
            singTapListener.startDraw();
        }
        // Both detectors see every event before the switch. The scale detector is the source of
        // the mScaleFactor that ACTION_MOVE uses.
        gestureDetector.onTouchEvent(event);
        scaleGestureDetector.onTouchEvent(event);
        // Holding three fingers down for more than 1000 ms resets the canvas. The first
        // three-pointer event only records the start time. The flag is cleared only on ACTION_UP,
        // so once a second has passed, every later three-pointer event calls canvasReset() again
        // and logs another "canvas_reset_3" step.
        if (event.getPointerCount() == 3) {
            if (!isStartTimeForThreeFinger) {
                isStartTimeForThreeFinger = true;
                longPressOfThreeFingermill = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - longPressOfThreeFingermill > 1000) {
                SaveUserStep.getInstance().addAction("canvas_reset_3",""+ System.currentTimeMillis());
                canvasReset();
            }
        }
        // Positions always come from pointer index 0, even while several fingers are down.
        float x = event.getX(0);
        float y = event.getY(0);

        // Masking removes the pointer index bits, so secondary-finger downs match
        // ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (drawStatusListener != null) {
                    drawStatusListener.down(event);
                }
                // While a swipe undo or redo is still in progress, returning false from
                // ACTION_DOWN tells Android this view does not want the gesture. No further events
                // of that gesture reach onTouchEvent.
                if (isReDo) {

                    return false;
                }
                isUndoOrRedo = false;
                mode = 0;
                // Each gesture starts from the committed canvas matrix, and a fresh path and
                // DrawPath are prepared for a possible stroke.
                currentMatrix.set(saveDrawMatrix);
                startPoint.set(event.getX(0), event.getY(0));
                mPath = new MyPath(this);
                dp = new DrawPath();
                dp.path = mPath;
                dp.paint = mPaint;
                dp.paintStyle = currentStyle;
                lastEvent = null;
                //倒序遍历照片列表，找到被触摸的照片
                if (photoBitmapList != null && photoBitmapList.size() > 0 && !isPhotoFinish) {
                    for (photoListPosition = photoBitmapList.size() - 1; photoListPosition >= 0; photoListPosition--) {
                        Map<String, Object> map = photoBitmapList.get(photoListPosition);
                        boolean b = Boolean.parseBoolean(map.get("isprint").toString());
                        if (!b) {
                            Matrix matrix = (Matrix) map.get("matrix");
                            if (isTouchView(matrix, 22, x, y)) {
                                mode = 6;
                                isMoveFlat = true;
                                return true;
                            } else {
                                mode = 0;
                            }
                        }
                    }
                }
                // Hit testing runs in a fixed order: unfinished photos, then point-read buttons,
                // then link texts, then the canvas. The first hit returns immediately, so a button
                // lying over the canvas takes the touch and no stroke starts.
                if (speakList != null && speakList.size() > 0 && isPhotoFinish) {
                    for (speakListPosition = speakList.size() - 1; speakListPosition >= 0; speakListPosition--) {
                        Map<String, Object> map = speakList.get(speakListPosition);
                        Matrix matrix = (Matrix) map.get("matrix");
                        if (isTouchView(matrix, 24, x, y)) {
                            mode = 7;
                            isMoveFlat = true;
                            return true;
                        } else {
                            mode = 0;
                        }
                    }
                }
                if (linkTextList != null && linkTextList.size() > 0 && isPhotoFinish) {
                    for (linkTextListPosition = linkTextList.size() - 1; linkTextListPosition >= 0; linkTextListPosition--) {
                        Map<String, Object> map = linkTextList.get(linkTextListPosition);
                        Matrix matrix = (Matrix) map.get("matrix");
                        if (isTouchView(matrix, 26, x, y)) {
                            mode = 8;
                            isMoveFlat = true;
                            return true;
                        } else {
                            mode = 0;
                        }
                    }
                }
                // A stroke starts only when the first touch lands on the drawing canvas and no
                // overlay took it.
                if (isTouchDrawCanvas(x, y)) {
                    isMoveToDrawCanvas = false;
                    touch_start(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (isReDo) {
                    return true;
                }
                // The midpoint between the fingers is the reference for both the swipe test and
                // the pan offset.
                midPoint = mid(event);
                // This branch reads photoBitmapList without the null check that ACTION_DOWN makes.
                if (photoBitmapList.size() > 0 && !isPhotoFinish) {
                    for (photoListPosition = photoBitmapList.size() - 1; photoListPosition >= 0; photoListPosition--) {
                        Map<String, Object> map = photoBitmapList.get(photoListPosition);
                        boolean b = Boolean.parseBoolean(map.get("isprint").toString());
                        if (!b) {
                            Matrix matrix = (Matrix) map.get("matrix");
                            if (isTouchView(matrix, 22, midPoint.x, midPoint.y)) {
                                step = 3;
                                break;
                            } else {
                                step = 5;
                            }
                        }
                    }
                } else if (isTouchView(drawMatrix, 20, midPoint.x, midPoint.y) && isPhotoFinish) {
                    step = 5;
                } else {
                    step = 0;
                }

                downTime = event.getEventTime();
                startDis = distance(event);
                // A finger distance above 10 px enters mode 2. distance() returning -1 leaves mode
                // at 0.
                if (startDis > 10f) {
                    mode = 2;
                }
                if (startDis == -1f) {
                    mode = 0;
                }
                if (step == 3) {
                    // Finger coordinates are stored in the order x0, x1, y0, y1, together with the
                    // starting angle from rotation().
                    lastEvent = new float[4];
                    lastEvent[0] = event.getX(0);
                    lastEvent[1] = event.getX(1);
                    lastEvent[2] = event.getY(0);
                    lastEvent[3] = event.getY(1);
                    d = rotation(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                undoTimw = 0;
                if (drawStatusListener != null) {
                    drawStatusListener.none();
                }
                //如果正在撤销或重做则直接返回
                if (isReDo) {
                    isReDo = false;
                    return false;
                }
                // Three-finger gestures skip all of the commit work on lift and only clear the
                // three-finger flag, so the reset does not also save half-finished overlay moves.
                if (!isStartTimeForThreeFinger) {
                    //保存当前点读窗口的矩阵
                    if (speakList.size() > 0) {
                        // On lift, each overlay's live "matrix" is copied into "savematrix". The
                        // next drag or pan then starts from where the item now sits. Deleted
                        // buttons and links are kept in step too, so they line up if they are
                        // restored.
                        for (int i = speakList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = speakList.get(i);
                            Matrix saveMatrix = (Matrix) map.get("savematrix");
                            saveMatrix.set((Matrix) map.get("matrix"));
                            saveMScaleFactorMatirx.set(saveMatrix);
                            float[] v = new float[9];
                            saveMScaleFactorMatirx.getValues(v);
                        }
                    }


                    if (deleteSpeakList.size() > 0) {
                        for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = deleteSpeakList.get(i);
                            Matrix saveMatrix = (Matrix) map.get("savematrix");
                            saveMatrix.set((Matrix) map.get("matrix"));
                            saveMScaleFactorMatirx.set(saveMatrix);
                            float[] v = new float[9];
                            saveMScaleFactorMatirx.getValues(v);
                        }
                    }
                    //把链接保存
                    if (linkTextList.size() > 0) {
                        for (int i = linkTextList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = linkTextList.get(i);
                            Matrix saveMatrix = (Matrix) map.get("savematrix");
                            saveMatrix.set((Matrix) map.get("matrix"));
                            saveMScaleFactorMatirx.set(saveMatrix);
                            float[] v = new float[9];
                            saveMScaleFactorMatirx.getValues(v);
                        }
                    }

                    if (deleteLinkTextList.size() > 0) {
                        for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = deleteLinkTextList.get(i);
                            Matrix saveMatrix = (Matrix) map.get("savematrix");
                            saveMatrix.set((Matrix) map.get("matrix"));
                            saveMScaleFactorMatirx.set(saveMatrix);
                            float[] v = new float[9];
                            saveMScaleFactorMatirx.getValues(v);
                        }
                    }

                    //防止越过白板四个范围
                    if (mode == 7) {
                        if (speakListPosition >= 0 && speakListPosition < speakList.size()) {
                            HashMap<String, Object> map = (HashMap<String, Object>) speakList.get(speakListPosition);
                            Matrix saveMatrix = (Matrix) map.get("savematrix");
                            preventDragOut(map);
                            saveMatrix.set((Matrix) map.get("matrix"));
                        }
                    }
                    if (mode == 8) {
                        if (linkTextListPosition >= 0 && linkTextListPosition < linkTextList.size()) {
                            HashMap<String, Object> map = (HashMap<String, Object>) linkTextList.get(linkTextListPosition);
                            Matrix saveMatrix = (Matrix) map.get("savematrix");
                            preventDragOut(map);
                            saveMatrix.set((Matrix) map.get("matrix"));
                        }
                    }

                    // Mode 6 is a one-finger photo drag. Its clamped end position is stored on the
                    // photo, and the offsets are cleared so the two-finger check below does not
                    // store them again.
                    if (mode == 6) {
                        Map<String, Object> map = photoBitmapList.get(photoListPosition);
                        map.put("positionX", enddx);
                        map.put("positionY", enddy);
                        Matrix saveMtrix = (Matrix) map.get("saveMatrix");
                        saveMtrix.set((Matrix) map.get("matrix"));
                        enddx = 0f;
                        enddy = 0f;
                    }
                    mode = 0;
                    isMoveToDrawCanvas = true;
                    downTime = 0;
                    //抬起的时候该照片也相应抬起
                    lastEvent = null;
                    // This check uses step, not mode, because mode has just been reset. It commits
                    // a photo that was moved with two fingers.
                    if (enddx != 0 && enddy != 0 && step == 3) {
                        if (!isPhotoFinish) {
                            Map<String, Object> map = photoBitmapList.get(photoListPosition);
                            map.put("positionX", enddx);
                            map.put("positionY", enddy);
                            Matrix saveMtrix = (Matrix) map.get("saveMatrix");
                            saveMtrix.set((Matrix) map.get("matrix"));
                            enddx = 0f;
                            enddy = 0f;
                        }
                    }
                    // A zoomed-out canvas is animated back rather than committed. Otherwise
                    // drawMatrix becomes the base for the next gesture.
                    if (isZoomOut) {
                        zoomOutAnimation();
                    } else {
                        saveDrawMatrix.set(drawMatrix);
                        float[] floats = new float[9];
                        drawMatrix.getValues(floats);
                        // The one-time help image appears when the committed pan exceeds 30% of
                        // the bitmap size on either axis. For example, a 1000 px wide bitmap
                        // translated by 350 px gives 0.35, which is above the threshold. The check
                        // requires "fristMove" to already be cached, and it then stores "1" under
                        // that key.
                        if ((Math.abs(floats[Matrix.MTRANS_X] / drawBitmap.getWidth()) > 0.3f
                                || Math.abs(floats[Matrix.MTRANS_Y] / drawBitmap.getHeight()) > 0.3f)
                                && BaseApplication.aCache.getAsString("fristMove") != null) {
                            mActivity.findViewById(R.id.help_lyt).setVisibility(View.VISIBLE);
                            ((ImageView) mActivity.findViewById(R.id.hlep_iv)).setImageResource(R.drawable.canvas_reset_help);
                            BaseApplication.aCache.put("fristMove", "1");
                        }
                    }
                } else {
                    isStartTimeForThreeFinger = false;
                }
                // A single finger that did not pan finishes the current stroke.
                if (event.getPointerCount() == 1 && !isReDo) {
                    if (!isMove) {
                        touch_up();
                    }
                }
                invalidate();
                // should set isRedo to false when action_up
                isReDo = false;
                isMove = false;
                // The scale factor goes back to 1, so a move with no new pinch scales by the
                // identity.
                mScaleFactor = 1;
                break;

            case MotionEvent.ACTION_MOVE:
                // The swipe window is 1000 ms while unDoStatus is set and 200 ms otherwise. It is
                // measured from downTime, which ACTION_POINTER_DOWN stores.
                int undoMS;//两手指撤销时间间隔
                if (unDoStatus) {
                    undoMS = 1000;
                } else {
                    undoMS = 200;
                }
                long nTime = event.getEventTime();
                PointF newMidPoint = mid(event);
                // Two fingers that move together horizontally, soon after the second finger went
                // down, count as an undo or redo swipe rather than a pan. On a 1080 px wide
                // screen, the midpoint has to travel at least 162 px (0.15 × 1080). isReDo then
                // blocks any repeat until ACTION_UP.
                if (event.getPointerCount() == 2 && !isReDo &&
                        nTime - downTime < undoMS && !isMove && isPhotoFinish) {
                    float screenWidth = Util.getScreenWidth(mActivity);
                    if (Math.abs(newMidPoint.x - midPoint.x) / screenWidth >= 0.15f) {
                        undoTimw = 0;
                        startTimeTimer();
                        isReDo = true;
                        // 判断是否撤销或者恢复，并且调用相应方法
                        if (velocitX > 0) {
                            if (drawStatusListener != null) {
                                drawStatusListener.undo();
                            }
                            undo();
                        } else {
                            if (drawStatusListener != null) {
                                drawStatusListener.redo();
                            }
                            redo();
                        }
                        break;
                    }
                }
                //如果isredo是true时return true直接结束这次事件
                //禁止手势太快的时候多次触发
                if (isReDo) {
                    return true;
                }
                // The photo drag resets the matrix to "saveMatrix" and then applies the total
                // offset from startPoint. autoPhotoBorder returns the clamped position, which
                // ACTION_UP stores as "positionX" and "positionY".
                if (event.getPointerCount() == 1 && mode == 6) {
                    castcorrdinate(event.getX(), event.getY());
                    getCanvasSize();
                    float dx = (event.getX() - startPoint.x);
                    float dy = (event.getY() - startPoint.y);
                    HashMap<String, Object> map = (HashMap<String, Object>) photoBitmapList.get(photoListPosition);
                    Matrix matrix = (Matrix) map.get("matrix");
                    Matrix saveMatrix = (Matrix) map.get("saveMatrix");
                    matrix.set(saveMatrix);
                    float positionX = Float.parseFloat(map.get("positionX").toString());
                    float positionY = Float.parseFloat(map.get("positionY").toString());
                    matrix.postTranslate(dx, dy);
                    float[] finalDitance = autoPhotoBorder(map, positionX, positionY, dx, dy);
                    enddx = finalDitance[0];
                    enddy = finalDitance[1];
                } else if (event.getPointerCount() == 1 && mode == 8 && isPhotoFinish) {
                    float dx = (event.getX() - startPoint.x);
                    float dy = (event.getY() - startPoint.y);
                    Map<String, Object> map = linkTextList.get(linkTextListPosition);
                    Matrix matrix = (Matrix) map.get("matrix");
                    matrix.set((Matrix) map.get("savematrix"));
                    matrix.postTranslate(dx, dy);
                } else if (event.getPointerCount() == 1 && mode == 7 && isPhotoFinish) {
                    float dx = (event.getX() - startPoint.x);
                    float dy = (event.getY() - startPoint.y);
                    // An index of -1 here means the DOWN loop found no button. The drag then falls
                    // back to the first entry so that get() does not throw.
                    Map<String, Object> map = speakList.get(speakListPosition == -1 ? 0 : speakListPosition);
                    Matrix matrix = (Matrix) map.get("matrix");
                    matrix.set((Matrix) map.get("savematrix"));
                    matrix.postTranslate(dx, dy);
                } else if (!(nTime - downTime <= undoMS && !isMove) && !isReDo && event.getPointerCount() == 2) {

                    isMove = true;
                    // drawMatrix is rebuilt from the matrix saved at ACTION_DOWN on every move. dx
                    // and dy below are total offsets from the first midpoint, not per-event
                    // deltas, so applying them to the live matrix would compound the movement.
                    drawMatrix.set(currentMatrix);
                    // The photo matrix is restored to its saved state and the same map is put back
                    // at the same index. The translate below then starts from the committed
                    // position.
                    if (step == 3) {
                        Map<String, Object> map = photoBitmapList.get(photoListPosition);
                        Matrix matrix = (Matrix) map.get("matrix");
                        Matrix saveMatrix = (Matrix) map.get("saveMatrix");
                        matrix.set(saveMatrix);
                        map.put("matrix", matrix);
                        photoBitmapList.remove(photoListPosition);
                        photoBitmapList.add(photoListPosition, map);
                    }
                    endDis = distance(event);// 两个手指之间的距离
                    // The offset is measured from midPoint, which was captured at
                    // ACTION_POINTER_DOWN. It is not measured from the previous move event.
                    float dx = (newMidPoint.x - midPoint.x);
                    float dy = (newMidPoint.y - midPoint.y);
                    if (step == 3) {
                        Map<String, Object> map = photoBitmapList.get(photoListPosition);
                        Matrix matrix = (Matrix) map.get("matrix");
                        float positionX = Float.parseFloat(map.get("positionX").toString());
                        float positionY = Float.parseFloat(map.get("positionY").toString());
                        matrix.postTranslate(dx, dy);
                        map.put("matrix", matrix); // 保存位图移动之后的地址
                        enddx = positionX + dx;
                        enddy = positionY + dy;
                    } else if (step == 5) {
                        drawMatrix.set(currentMatrix);
                        isCantMove = false;
                        // Because this is assigned 16 right before the switch, case 16 runs: the
                        // canvas and overlays translate by the full offset, with none of the 10 dp
                        // thresholds that the other cases check.
                        overBorderStatus = 16;
                        switch (overBorderStatus) {
                            case 10:
                                if (newMidPoint.x - midPoint.x > Util.dip2px(mActivity, 10)) {
                                    drawMatrix.postTranslate(dx, dy);
                                    if (drawStatusListener != null) {
                                        drawStatusListener.move();
                                    }
                                    // 点读按钮也要移动
                                    if (speakList.size() > 0 && !isEntryMenu) {
                                        for (int i = speakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = speakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }

                                    if (linkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = linkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = linkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteSpeakList.size() > 0 && !isEntryMenu) {
                                        for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteSpeakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteLinkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteLinkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                }

                                break;
                            case 11:
                                if (midPoint.x - newMidPoint.x > Util.dip2px(mActivity, 10)) {
                                    if (drawStatusListener != null) {
                                        drawStatusListener.move();
                                    }
                                    drawMatrix.postTranslate(dx, dy);
                                    // 点读按钮也要移动
                                    if (speakList.size() > 0 && !isEntryMenu) {
                                        for (int i = speakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = speakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (linkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = linkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = linkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteSpeakList.size() > 0 && !isEntryMenu) {
                                        for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteSpeakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteLinkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteLinkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                }
                                break;
                            case 12:
                                if (midPoint.y - y < Util.dip2px(mActivity, 10)) {
                                    drawMatrix.postTranslate(dx, dy);
                                    if (drawStatusListener != null) {
                                        drawStatusListener.move();
                                    }
                                    // 点读按钮也要移动
                                    if (speakList.size() > 0 && !isEntryMenu) {
                                        for (int i = speakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = speakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (linkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = linkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = linkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteSpeakList.size() > 0 && !isEntryMenu) {
                                        for (int i = speakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteSpeakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteLinkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteLinkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }

                                }

                                break;
                            case 13:
                                if (midPoint.y - newMidPoint.y > Util.dip2px(mActivity, 10)) {
                                    if (drawStatusListener != null) {
                                        drawStatusListener.move();
                                    }
                                    drawMatrix.postTranslate(dx, dy);
                                    // 点读按钮也要移动
                                    if (speakList.size() > 0 && !isEntryMenu) {
                                        for (int i = speakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = speakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (linkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = linkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = linkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteSpeakList.size() > 0 && !isEntryMenu) {
                                        for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteSpeakList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                    if (deleteLinkTextList.size() > 0 && !isEntryMenu) {
                                        for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                                            Map<String, Object> map = deleteLinkTextList.get(i);
                                            Matrix speakMatrix = (Matrix) map.get("matrix");
                                            speakMatrix.set((Matrix) map.get("savematrix"));
                                            speakMatrix.postTranslate(dx, dy);
                                        }
                                    }
                                }
                                break;
                            case 16:
                                // While a photo is still being placed, the horizontal pan uses the
                                // photo's last clamped x position instead of the finger offset.
                                if (!isPhotoFinish) {
                                    dx = enddx;
                                }
                                drawMatrix.postTranslate(dx, dy);
                                if (drawStatusListener != null) {
                                    drawStatusListener.move();
                                }
                                // 点读按钮也要移动
                                if (speakList.size() > 0 && !isEntryMenu) {
                                    for (int i = speakList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = speakList.get(i);
                                        Matrix speakMatrix = (Matrix) map.get("matrix");
                                        speakMatrix.set((Matrix) map.get("savematrix"));
                                        speakMatrix.postTranslate(dx, dy);
                                    }
                                }
                                if (deleteSpeakList.size() > 0 && !isEntryMenu) {
                                    for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = deleteSpeakList.get(i);
                                        Matrix speakMatrix = (Matrix) map.get("matrix");
                                        speakMatrix.set((Matrix) map.get("savematrix"));
                                        speakMatrix.postTranslate(dx, dy);
                                    }
                                }
                                if (linkTextList.size() > 0 && !isEntryMenu) {
                                    for (int i = linkTextList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = linkTextList.get(i);
                                        Matrix speakMatrix = (Matrix) map.get("matrix");
                                        speakMatrix.set((Matrix) map.get("savematrix"));
                                        speakMatrix.postTranslate(dx, dy);
                                    }
                                }
                                if (deleteLinkTextList.size() > 0 && !isEntryMenu) {
                                    for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = deleteLinkTextList.get(i);
                                        Matrix speakMatrix = (Matrix) map.get("matrix");
                                        speakMatrix.set((Matrix) map.get("savematrix"));
                                        speakMatrix.postTranslate(dx, dy);
                                    }
                                }
                                break;

                            default:
                                break;
                        }

                    }
                    //保存当前点读窗口的矩阵
                    if (speakList.size() > 0 && !isEntryMenu) {
                        for (int i = speakList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = speakList.get(i);
                            Matrix tsaveMatrix = (Matrix) map.get("transsavematrix");// 坐标系的变化
                            tsaveMatrix.set((Matrix) map.get("matrix"));
                        }
                    }
                    if (deleteSpeakList.size() > 0 && !isEntryMenu) {
                        for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = deleteSpeakList.get(i);
                            Matrix tsaveMatrix = (Matrix) map.get("transsavematrix");
                            tsaveMatrix.set((Matrix) map.get("matrix"));
                        }
                    }
                    //存储热点按钮的矩阵
                    if (linkTextList.size() > 0 && !isEntryMenu) {
                        for (int i = linkTextList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = linkTextList.get(i);
                            Matrix tsaveMatrix = (Matrix) map.get("transsavematrix");
                            tsaveMatrix.set((Matrix) map.get("matrix"));
                        }
                    }
                    if (deleteLinkTextList.size() > 0 && !isEntryMenu) {
                        for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                            Map<String, Object> map = deleteLinkTextList.get(i);
                            Matrix tsaveMatrix = (Matrix) map.get("transsavematrix");
                            tsaveMatrix.set((Matrix) map.get("matrix"));
                        }
                    }
                    if (step == 3) {
                        Map<String, Object> map = photoBitmapList.get(photoListPosition);
                        Matrix matrix = (Matrix) map.get("matrix");
                        // The photo scales around the current finger midpoint by mScaleFactor,
                        // applied on top of its translated matrix.
                        matrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                    } else if (step == 5 && isPhotoFinish) {
                        // 画笔时候的缩放
                        if (isEntryMenu) {
                            if (mScaleFactor >= 0.8f) {
                                isEntryMenu = false;
                                drawMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                //缩放时保存当前的放大缩小坐标
                                saveMidPoint = newMidPoint;
                                // 点读按钮也要缩放
                                if (speakList.size() > 0) {
                                    for (int i = speakList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = speakList.get(i);
                                        Matrix speakMatrix = (Matrix) map.get("matrix");
                                        speakMatrix.set((Matrix) map.get("transsavematrix"));
                                        speakMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                    }
                                }
                                if (linkTextList.size() > 0) {
                                    for (int i = linkTextList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = linkTextList.get(i);
                                        Matrix linkMatrix = (Matrix) map.get("matrix");
                                        linkMatrix.set((Matrix) map.get("transsavematrix"));
                                        linkMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                    }
                                }
                                if (deleteSpeakList.size() > 0) {
                                    for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = deleteSpeakList.get(i);
                                        Matrix speakMatrix = (Matrix) map.get("matrix");
                                        speakMatrix.set((Matrix) map.get("transsavematrix"));
                                        speakMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                    }
                                }
                                if (deleteLinkTextList.size() > 0) {
                                    for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                                        Map<String, Object> map = deleteLinkTextList.get(i);
                                        Matrix linkMatrix = (Matrix) map.get("matrix");
                                        linkMatrix.set((Matrix) map.get("transsavematrix"));
                                        linkMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                    }
                                }
                            } else {
                                drawMatrix.set(saveLimitScalMatrix);
                            }
                        } else {
                            drawMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                            //缩放时保存当前的放大缩小坐标
                            saveMidPoint = newMidPoint;
                            // 点读按钮也要缩放
                            if (speakList.size() > 0) {
                                for (int i = speakList.size() - 1; i >= 0; i--) {
                                    Map<String, Object> map = speakList.get(i);
                                    Matrix speakMatrix = (Matrix) map.get("matrix");
                                    speakMatrix.set((Matrix) map.get("transsavematrix"));
                                    speakMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                }
                            }
                            if (linkTextList.size() > 0) {
                                for (int i = linkTextList.size() - 1; i >= 0; i--) {
                                    Map<String, Object> map = linkTextList.get(i);
                                    Matrix linkMatrix = (Matrix) map.get("matrix");
                                    linkMatrix.set((Matrix) map.get("transsavematrix"));
                                    linkMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                }
                            }
                            if (deleteSpeakList.size() > 0) {
                                for (int i = deleteSpeakList.size() - 1; i >= 0; i--) {
                                    Map<String, Object> map = deleteSpeakList.get(i);
                                    Matrix speakMatrix = (Matrix) map.get("matrix");
                                    speakMatrix.set((Matrix) map.get("transsavematrix"));
                                    speakMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                }
                            }
                            if (deleteLinkTextList.size() > 0) {
                                for (int i = deleteLinkTextList.size() - 1; i >= 0; i--) {
                                    Map<String, Object> map = deleteLinkTextList.get(i);
                                    Matrix speakMatrix = (Matrix) map.get("matrix");
                                    speakMatrix.set((Matrix) map.get("transsavematrix"));
                                    speakMatrix.postScale(mScaleFactor, mScaleFactor, newMidPoint.x, newMidPoint.y);
                                }
                            }
                        }
                        // Index 0 is the x scale, as long as the matrix carries no rotation. At 1
                        // or above the view is normal. Between 0.6 and 1 it is marked zoomed out,
                        // and ACTION_UP animates it back. At 0.6 or below the matrix is saved as
                        // the limit and menu state begins.
                        float[] drawValues = new float[9];
                        drawMatrix.getValues(drawValues);
                        AnimationUtils.playGifForScal(powerImageView, drawValues[0], 1, 0.6f);
                        if (drawValues[0] >= 1) {
                            isZoomOut = false;
                        }
                        if (drawValues[0] > 0.6f && drawValues[0] < 1) {
                            isZoomOut = true;
                        }
                        if (drawValues[0] <= 0.6f) {
                            saveLimitScalMatrix.set(drawMatrix);
                            isEntryMenu = true;
                            isZoomOut = true;
                        }
                    }
                }
                // 单指在画布上移动时画线
                if (isTouchDrawCanvas(x, y) && event.getPointerCount() == 1 && !isReDo) {
                    // After an undo, the first five single-finger moves on the canvas are
                    // swallowed. This stops the tail of the swipe from drawing a stray line.
                    // undoTimw is cleared on ACTION_UP and whenever drawing resumes.
                    if (unDoStatus && event.getPointerCount() == 1 && undoTimw < 5) {
                        undoTimw++;
                        return true;
                    }
                    undoTimw = 0;
                    stopTimeTimer();
                    // If the finger comes back onto the canvas from outside it, or after a pan, a
                    // new path segment is started first. Otherwise the line would join straight
                    // from the point where it left.
                    if (isMoveToDrawCanvas) {
                        touch_start(x, y);
                        isMoveToDrawCanvas = false;
                    }
                    touch_move(x, y);
                } else {
                    isMoveToDrawCanvas = true;
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    // ===================================================================

    class DrawPath {
        Path path;// 路径
        Paint paint;// 画笔
        int paintStyle;// 画笔样式
    }

    // ===================================================================

}
