package com.wellatro.huasheng.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.Utils.ACache;
import com.wellatro.huasheng.Utils.BitmapScalUtil;
import com.wellatro.huasheng.Utils.JsonHelper;
import com.wellatro.huasheng.Utils.MyPath;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.Utils.Util;
import java.lang.ref.SoftReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 描述：绘画面板
 */
public class DrawView extends View implements MyPath.DrawCorrdinateListener{
    private Canvas whiteCanvas;//白布画板
    private Bitmap whiteBitmap;
    private Canvas drawCanvase;//画板
    private Bitmap drawBitmap;
    private Matrix drawMatrix = new Matrix();
    private int canvasHeight;
    private int cancasMaxHeight;
    private boolean isAddCanvas;
    private int currentStyle = 32;
    private ArrayList<DrawPath> savePath;//历史绘制操作
    private HashMap<String, HashMap<String, Object>> paintStepCorrdinateList;//涂鸦路径坐标
    private List<HashMap<String, Object>> unDoOrReDoList;//用来做redo和undo
    private List<Map<String, Object>> speakList;//录音文件
    private List<Map<String, Object>> photoBitmapList;//添加图片
    private List<Map<String, Object>> linkTextList;//文字图片
    private int speakListPosition;//录音删除时对应列表的角标和删除状态
    private int photoListPosition;//删除图片时对应列表的角标
    private int linkTextListPosition;//文字时对应列表的角标

    private HashMap<String, HashMap<String, String>> audioMap;
    private HashMap<String, HashMap<String, String>> linkTextMap;
    private HashMap<String, HashMap<String, String>> photoMap;
    private ByteBuffer saveBitmapByte;
    private Runnable unDoRunnable;
    private Handler unDoHandler;
    private int overBorderStatus;//移动图片，画布是否超出屏幕的状态
    private String drawPath;
    private Activity mActivity;
    private boolean unDoStatus;//undo灰色状态判断
    private int addCanvasHeight=0;
    private int workId;
    private ACache aCache;

    /**
     * Rebuilds the four per-work JSON blobs in ACache under keys workId+"guiji", "audio",
     * "link_url" and "photo". An empty list still writes "", so stale cache for this workId is
     * always overwritten.
     */
    private void generaterJson() {
        audioMap = new HashMap<>();
        for (Map<String, Object> item : speakList) {
            HashMap<String, String> audio = (HashMap<String, String>) item.get("json");
            if (audio != null) {
                // Keys are consecutive indices "0", "1", ... taken from the map's current size;
                // items whose "json" is null are skipped without leaving a gap.
                audioMap.put("" + audioMap.size(), audio);
            }
        }
        linkTextMap = new HashMap<>();
        for (Map<String, Object> item : linkTextList) {
            HashMap<String, String> linkText = (HashMap<String, String>) item.get("json");
            if (linkText != null) {
                linkTextMap.put("" + linkTextMap.size(), linkText);
            }
        }
        // Unlike audioMap and linkTextMap, photoMap is kept across calls, so repeated calls append
        // entries after the existing indices rather than starting again at "0".
        if (photoMap == null) {
            photoMap = new HashMap<>();
        }
        for (Map<String, Object> item : photoBitmapList) {
            HashMap<String, String> photo = (HashMap<String, String>) item.get("json");
            if (photo != null) {
                photoMap.put("" + photoMap.size(), photo);
            }
        }

        try {
            String guijiJson = "";
            String audioJsoon = "";
            String linkTextJson = "";
            String photoJson = "";
            if (paintStepCorrdinateList != null && paintStepCorrdinateList.size() > 0) {
                guijiJson = JsonHelper.toJSON(paintStepCorrdinateList).toString();
                Log.e("asdasdasd", "guijiJson:" + guijiJson);
            }
            if (audioMap != null && audioMap.size() > 0) {
                audioJsoon = JsonHelper.toJSON(audioMap).toString();
                Log.e("asdasdasd", "audioJson:" + audioJsoon);
            }
            if (linkTextMap != null && linkTextMap.size() > 0) {
                linkTextJson = JsonHelper.toJSON(linkTextMap).toString();
                Log.e("asdasdasd", "linkJson:" + linkTextJson);
            }
            if (photoMap != null && photoMap.size() > 0) {
                photoJson = JsonHelper.toJSON(photoMap).toString();
                Log.e("asdasdasd", "photoJson:" + photoJson);
            }
            // Puts happen only if every toJSON call succeeds; a JSONException in any of them skips
            // all four writes.
            aCache.put(workId+"guiji", guijiJson);
            aCache.put(workId+"audio", audioJsoon);
            aCache.put(workId+"link_url", linkTextJson);
            aCache.put(workId+"photo", photoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据喇叭图片的Matrix 即中心点为图片的左上角 返回中心点的坐标
     */
    public float[] castCenterSpeakCorrdinate(Matrix matrix, Bitmap bitmap) {
        float values[] = new float[9];
        matrix.getValues(values);

        // Index 2 and 5 of the 3x3 matrix values are the x and y translation, i.e. the bitmap's
        // top-left corner when the matrix holds no rotation.
        float x = values[2];//中心点为图片的左上角
        float y = values[5];//中心点为图片的左上角
        // Integer division: a 45 px wide bitmap at x=100 gives centerX 122, not 122.5. Scale in
        // the matrix is ignored.
        float centerX = x + bitmap.getWidth() / 2;
        float centerY = y + bitmap.getHeight() / 2;
        return new float[]{centerX, centerY};
    }

    /**
     * 根据图片中心点的坐标，反算图片左上角的坐标
     *
     * @param center 坐标数组
     * @return 返回左上角坐标数组
     */
    public float[] castBackSpeakCorrdinate(final float[] center, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        // The width is read from getHeight() and the height from getWidth(), so the result matches
        // the true corner only for square resources.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        float bitmapWidth = bitmap.getHeight();
        float bitmapHeight = bitmap.getWidth();
        bitmap.recycle();
        return new float[]{center[0] - bitmapWidth / 2, center[1] - bitmapHeight / 2};
    }

    /**
     * 根据图片中心点的坐标，反算图片左上角的坐标
     *
     * @param center 坐标数组
     * @return 返回左上角坐标数组
     */
    public float[] castBackLinkCorrdinate(final float[] center, String width, String height) {
        // The literal string "null" is treated the same as a missing size, since stored values may
        // be stringified nulls.
        if (width == null || width.equals("null") || height == null || height.equals("null"))
            return null;
        return new float[]{center[0] - Float.parseFloat(width) / 2, center[1] - Float.parseFloat(height) / 2};
    }

    /**
     * 判断坐标点是否在图片有效区域内（按矩形判断）
     *
     * @param x 屏幕触屏点的x坐标
     * @param y 屏幕触屏点的y坐标
     * @return true:在有效区域内  false:不在有效区域内
     */
    private boolean isTouchView(final Matrix matrix, int type, float x, float y) {
        // 1.取得图片的长和宽
        float bitmapWidth = 0;
        float bitmapHeight = 0;

        float[] values = new float[9];
        matrix.getValues(values);
        switch (type) {
            case 22://图片
                HashMap<String, Object> stringObjectHashMap = (HashMap<String, Object>) photoBitmapList.get(photoListPosition);
                SoftReference<Bitmap> bitmap = (SoftReference<Bitmap>) stringObjectHashMap.get("bitmap");
                // Soft references may have been cleared; the refreshed reference is written back
                // so later lookups reuse the reloaded bitmap.
                SoftReference<Bitmap> bitmapSoft = getTrueSoftBitMap(bitmap, "" + stringObjectHashMap.get("path"));
                stringObjectHashMap.put("bitmap", bitmapSoft);
                Bitmap photoBitmap = bitmapSoft.get();
                // values[0] is the x scale; a zero scale is read as 1 so an unset matrix still
                // yields the bitmap's own size. Height also uses the x scale, so uniform scaling
                // is assumed.
                bitmapWidth = photoBitmap.getWidth() * (values[0] == 0 ? 1 : values[0]);
                bitmapHeight = photoBitmap.getHeight() * (values[0] == 0 ? 1 : values[0]);
                break;
            case 26://文字
                Bitmap linkTextBitmap = (Bitmap) linkTextList.get(linkTextListPosition).get("bitmap");
                bitmapWidth = linkTextBitmap.getWidth() * (values[0] == 0 ? 1 : values[0]);
                bitmapHeight = linkTextBitmap.getHeight() * (values[0] == 0 ? 1 : values[0]);
                break;
            case 24://喇叭
                Bitmap speakBitmap = (Bitmap) speakList.get(speakListPosition).get("bitmap");
                bitmapWidth = speakBitmap.getWidth() * (values[0] == 0 ? 1 : values[0]);
                bitmapHeight = speakBitmap.getHeight() * (values[0] == 0 ? 1 : values[0]);
                break;
            case 20://背景图
                bitmapWidth = whiteBitmap.getWidth() * (values[0] == 0 ? 1 : values[0]);
                bitmapHeight = whiteBitmap.getHeight() * (values[0] == 0 ? 1 : values[0]);
                break;
        }

        boolean xjudge = false;
        boolean yjudge = false;
        // When the bitmap lies fully inside the view, the hit test is its own rectangle; otherwise
        // the hit area is clipped to the visible part. Example: left at -30 and width 200 gives a
        // hit range of x in (0, 170).
        if (values[2] > 0 && values[2] + bitmapWidth < getWidth()) {
            xjudge = x > values[2] && x - values[2] < bitmapWidth;
        } else {
            if (values[2] < 0) {
                if (x > 0 && x < bitmapWidth - Math.abs(values[2]))
                    xjudge = true;
            } else {
                if (x > values[2] && x - values[2] < getWidth() - values[2]) {
                    xjudge = true;
                }
            }
        }
        if (values[5] > 0 && values[5] + bitmapHeight < getHeight()) {
            yjudge = y > values[5] && y - values[5] < bitmapHeight;
        } else {
            if (values[5] < 0) {
                if (y > 0 && y < bitmapHeight - Math.abs(values[5]))
                    yjudge = true;
            } else {
                if (y > values[5] && y - values[5] < getHeight() - values[5]) {
                    yjudge = true;
                }
            }
        }
        return xjudge && yjudge;
    }

    /**
     * Maps a view point into canvas coordinates by undoing drawMatrix's translation and scale. A
     * zero scale is left as 0, so the division gives infinity or NaN in that case.
     */
    private float[] castcorrdinate(float inputX, float inputY) {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        float scaleX = values[0] == 0 ? 0 : values[0];//x的scale
        float scaleY = values[4] == 0 ? 0 : values[4];//y的scale
        float x = (inputX - values[2]) / scaleX;
        float y = (inputY - values[5]) / scaleY;
        return new float[]{x, y};
    }

    private float[] getCanvasSize() {
        float[] values = new float[9];
        drawMatrix.getValues(values);
        // Returns translation multiplied by scale, with a zero scale read as 1.
        return new float[]{values[2] * (values[0] == 0 ? 1 : values[0]), values[5] * (values[4] == 0 ? 1 : values[4])};
    }

    /**
     * 移动图片到边界临界点，画布回归的处理
     */
    private void isDragOverBorder(float disX, float disY) {
        float Cwidth = 0;
        float Cheight = 0;
        float[] postionScale = new float[9];
        drawMatrix.getValues(postionScale);//Canvas左上角对应控件的点
        Cwidth = postionScale[0] * drawCanvase.getWidth();
        Cheight = postionScale[0] * drawCanvase.getHeight();

        if (postionScale[0] == 0) {
            Cwidth = drawCanvase.getWidth();
            Cheight = drawCanvase.getHeight();
        }

        if (postionScale[2] + disX < 0) {

            float disOverH = Cwidth - Math.abs(postionScale[2] + disX);
            if (disOverH < (Util.dip2px(mActivity, 100))) {
                overBorderStatus = 10;
                return;
            } else {
                overBorderStatus = 16;
            }
        } else {
            float disOverH = postionScale[2] + disX;
            if (disOverH > (getWidth() - Util.dip2px(mActivity, 100))) {
                overBorderStatus = 11;
                return;
            } else {
                overBorderStatus = 16;
            }
        }
        if (postionScale[5] + disY < 0) {
            float disOverV = Cheight - Math.abs(postionScale[5] + disY);
            if (disOverV < Util.dip2px(mActivity, 130)) {
                overBorderStatus = 12;
            } else {
                overBorderStatus = 16;
            }
        } else {
            float disOverV = postionScale[5] + disY;
            if (disOverV > (getHeight() - Util.dip2px(mActivity, 130))) {
                overBorderStatus = 13;
            } else {
                overBorderStatus = 16;
            }
        }

    }

    private boolean isTouchDrawCanvas(float inputx, float inputy) {
        float[] canvasParams = new float[9];
        drawMatrix.getValues(canvasParams);//Canvas左上角对应控件的点
        // Unlike isDragOverBorder, a zero scale is not replaced by 1 here, so an unset matrix
        // gives a zero-size canvas and never reports a hit.
        float cWidth = canvasParams[0] * drawCanvase.getWidth();
        float cHeight = canvasParams[0] * drawCanvase.getHeight();
        return inputx > canvasParams[2] && inputx < cWidth + canvasParams[2]
                && inputy > canvasParams[5] && inputy < cHeight + canvasParams[5];
    }

    /**
     * Grows the canvas when a stroke ends within 50 dp of its bottom (by 150 dp, with a scroll
     * animation) or when the last photo extends past the bottom (by the overhang). Total height is
     * capped at the smaller of cancasMaxHeight and three view heights; a toast is shown instead
     * when the cap would be passed.
     */
    private void isAddOrReduceCanvas(float viewH, boolean isPhoto) {
        float canvasH = drawBitmap.getHeight();
        if (!isPhoto) {
            // isAddCanvas blocks re-entry while a grow is in progress, and style 36 never triggers
            // growth.
            if (Math.abs(viewH - canvasH) < Util.dip2px(mActivity, 50) && !isAddCanvas && currentStyle != 36) {
                Log.e("drawView", "canvasHeight:" + canvasHeight);
                if (canvasHeight + Util.dip2px(mActivity, 150) > (getHeight() * 3 > cancasMaxHeight ? cancasMaxHeight : getHeight() * 3)) {
                    Util.showTextToast(mActivity, R.string.non_add_canvas);
                } else {
                    canvasHeight += Util.dip2px(mActivity, 150);
                    addCanvasHeight = Util.dip2px(mActivity, 150);
                    isAddCanvas = true;
                    addOrReduceCanvas();
                    addCanvasScrollAnimation(addCanvasHeight);
                }
            }
        } else {
            if (isPhoto && photoBitmapList != null && photoBitmapList.size() != 0) {
                HashMap<String, Object> status = (HashMap<String, Object>) photoBitmapList.get(photoBitmapList.size() - 1);
                SoftReference<Bitmap> bitmapSoftReference = (SoftReference<Bitmap>) status.get("bitmap");
                SoftReference<Bitmap> bitmapSoft = getTrueSoftBitMap(bitmapSoftReference, "" + status.get("path"));
                status.put("bitmap", bitmapSoft);
                Bitmap photoBitmap = bitmapSoft.get();
                Matrix matrix = (Matrix) status.get("matrix");
                float values[] = new float[9];
                matrix.getValues(values);
                float bitmapH = photoBitmap.getHeight() * (values[0] == 0 ? 1 : values[0]);
                // Bottom edge of the photo in canvas space. Example: top 900 with 300 px height at
                // scale 1 gives 1200, so a 1000 px canvas grows by 200.
                int newCanvasH = (int) (values[5] + bitmapH);
                if (newCanvasH - canvasH > 0) {
                    Log.e("drawView", "canvasHeight:" + canvasHeight);
                    if (canvasHeight + newCanvasH - canvasH > (getHeight() * 3 > cancasMaxHeight ? cancasMaxHeight : getHeight() * 3)) {
                        Util.showTextToast(mActivity, R.string.non_add_canvas);
                    } else {
                        canvasHeight = (int) (canvasHeight + (newCanvasH - canvasH));
                        addCanvasHeight = (int) (newCanvasH - canvasH);
                        isAddCanvas = true;
                        addOrReduceCanvas();
                    }
                }
            }
        }
    }

    /**
     * Recreates both bitmaps at the new canvasHeight, then replays the saved drawing base image
     * and every recorded draw and photo step in order, so the new canvas shows the same content.
     */
    private void addOrReduceCanvas() {
        try {
            // On OOM the old drawBitmap is kept and the rebuild continues at the old size.
            drawBitmap = Bitmap.createBitmap(Util.getScreenWidth(mActivity), canvasHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.e("DrawView", "draBitmap:OOM");
        }

        try {
            whiteBitmap = BitmapScalUtil.createRepeater(drawBitmap.getWidth(), drawBitmap.getHeight(), BitmapFactory.decodeResource(getResources(), R.drawable.canvas_bg));
        } catch (OutOfMemoryError e) {
            Log.e("DrawView", "whiteBitmap:OOM");
        }


        drawCanvase = new Canvas(drawBitmap);
        if (drawPath != null) {
            Bitmap bmp = BitmapScalUtil.changMutable(drawPath, true);
            drawCanvase.drawBitmap(bmp, 0, 0, null);
            bmp.recycle();

        }
        drawCanvase.drawColor(Color.TRANSPARENT);

        whiteCanvas = new Canvas(whiteBitmap);

        // Steps refer to savePath and photoBitmapList by index, so those lists must not be
        // reordered or shortened while these indices are stored.
        for (int i = 0; i < unDoOrReDoList.size(); i++) {
            HashMap<String, Object> status = unDoOrReDoList.get(i);
            if (status.get("type").toString().equals("draw")) {
                DrawPath bufferPath = savePath.get(Integer.parseInt(status.get("draw").toString()));
                drawCanvase.drawPath(bufferPath.path, bufferPath.paint);
            } else if (status.get("type").toString().equals("photo")) {
                HashMap<String, Object> bitmapMap = (HashMap<String, Object>) photoBitmapList.get(Integer.parseInt(status.get("photo").toString()));

                SoftReference<Bitmap> bpss = getTrueSoftBitMap((SoftReference<Bitmap>) bitmapMap.get("bitmap"), "" + bitmapMap.get("path"));
                bitmapMap.put("bitmap", bpss);
                Bitmap bitmap = bpss.get();
                Matrix matrix = (Matrix) bitmapMap.get("matrix");
                drawCanvase.drawBitmap(bitmap, matrix, null);
            }
        }
        // Keeps a pixel snapshot of the rebuilt bitmap; the buffer holds getByteCount() bytes, 4
        // per pixel for ARGB_8888.
        saveBimapBtye();
        isAddCanvas = false;

        SaveUserStep.getInstance().addAction("canvas_expend", "" + System.currentTimeMillis());
    }

    private boolean saveBimapBtye() {
        boolean isSave = false;
        try {
            saveBitmapByte = ByteBuffer.allocate(drawBitmap.getByteCount());//分配一个新的字节缓冲区。
            // The cast to Buffer makes position(0) resolve to Buffer's method, which avoids the
            // ByteBuffer override that does not exist on older runtimes.
            drawBitmap.copyPixelsToBuffer(((Buffer) saveBitmapByte).position(0));//将像素颜色复制到指定的缓冲区。
            isSave = true;
        } catch (OutOfMemoryError e) {
            Log.e("DrawView", "saveBitmapByte:OOM");
        }
        return isSave;
    }

    class DrawPath {
        Path path;
        Paint paint;
        int paintStyle;
    }

    /**
     * Undo定时器
     */
    private static int undoTime;

    /**
     * Marks undo as busy for roughly 600 ms: six 100 ms ticks, since undoTime runs 1 through 6
     * before the stop.
     */
    private void startTimeTimer() {
        stopTimeTimer();
        unDoStatus = true;
        unDoHandler = new Handler();
        unDoRunnable = new Runnable() {
            @Override
            public void run() {
                undoTime += 1;
                if (undoTime <= 5) {
                    unDoHandler.postDelayed(unDoRunnable, 100);
                } else {
                    stopTimeTimer();
                }
            }
        };
        unDoHandler.postDelayed(unDoRunnable, 100);
    }

    private void stopTimeTimer() {
        // Clears the busy flag and resets the counter, so calling this before a restart always
        // begins a fresh window.
        unDoStatus = false;
        if (unDoHandler != null) {
            if (unDoRunnable != null) {
                unDoHandler.removeCallbacks(unDoRunnable);
                unDoHandler = null;
            } else {
                unDoHandler = null;
            }
        }
        undoTime = 0;
    }

}
