package com.wellatro.huasheng.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.Utils.BitmapScalUtil;
import com.wellatro.huasheng.Utils.MyPath;
import com.wellatro.huasheng.Utils.Util;
import java.lang.ref.SoftReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawView extends View implements MyPath.DrawCorrdinateListener
{
    private Activity mActivity;
    private boolean isPhotoFinish = true;

    private int currentStyle = 32;// 默认当前画笔类型为直线
    private int currentColor = 0xFFFF3334;

    private Bitmap pauseBitmap;//暂停图标
    private Bitmap play4Bitmap;// 播放图标
    private Bitmap startBitmap;// 开始播放图标
    private int mode = 0;
    private int cancasMaxHeight;// 画布最大高度(防止超限)
    private int canvasHeight;// 画布高度

    private Bitmap drawBitmap;
    private Canvas drawCanvase;
    private MyPath mPath;
    private MyPath recoderPath;
    private Paint mPaint;
    private ArrayList<DrawPath> savePath;
    private ArrayList<DrawPath> deletePath;
    private Paint mBitmapPaint;// 画布的画笔

    private ArrayList<float[]> partCorrdinateList;// 坐标组
    private List<ArrayList<float[]>> saveCorrdinateList;
    private List<ArrayList<float[]>> deleteCorrdinateList;

    private HashMap<String, HashMap<String, Object>> paintStepCorrdinateList;// 画笔笔画的坐标组
    private HashMap<String, HashMap<String, Object>> deletePaintStepCorrdinateList;// 画笔笔画的坐标组

    private List<Map<String, Object>> photoBitmapList;
    /**删除的照片缓存*/
    private List<Map<String, Object>> deletePhotoBitmapList;


    private ByteBuffer saveBitmapByte;

    private Bitmap whiteBitmap;// 白色背景的图片

    private float[] tempMoveCorrdinate;// 移动时的暂存坐标

    private boolean isChoicePen;// 是否选择画笔

    private List<Map<String,Object>> speakList;// 语音标记集合

    private List<Map<String,Object>> deleteSpeakList;// 生成回退的语音标记集合

    private Matrix drawMatrix = new Matrix(); // 画布的移动矩阵
    /**拖动手势*/
    private GestureDetector gestureDetector;
    /**链接文字列表*/
    private List<Map<String, Object>> linkTextList;
    /**已经删除的链接文字列表*/
    private List<Map<String, Object>> deleteLinkTextList;

    private ScaleGestureDetector scaleGestureDetector;

    private HashMap<String, HashMap<String, String>> photoMap;

    private List<HashMap<String, Object>> unDoOrReDoList;
    private List<HashMap<String, Object>> deleteUnDoOrReDoList;
    private boolean isUndoOrRedo;
    private Handler zoomOutHandler;
    private Handler ScorllHandler;

    /**
     * 初始化数据
     */
    private void initData()
    {

        gestureDetector = new GestureDetector(mActivity, new GestureListener());

        photoBitmapList = new ArrayList<>();
        deletePhotoBitmapList = new ArrayList<>();
        speakList = new ArrayList<>();
        deleteSpeakList = new ArrayList<>();
        linkTextList = new ArrayList<>();
        deleteLinkTextList = new ArrayList<>();
        saveCorrdinateList = new ArrayList<>();
        deleteCorrdinateList = new ArrayList<>();
        partCorrdinateList = new ArrayList<>();
        unDoOrReDoList = new ArrayList<>();
        deleteUnDoOrReDoList = new ArrayList<>();
        savePath = new ArrayList<>();
        deletePath = new ArrayList<>();
        zoomOutHandler = new Handler();
        ScorllHandler = new Handler();

        scaleGestureDetector = new ScaleGestureDetector(mActivity, new ScaleListener());
        mPath = new MyPath(DrawView.this);
        recoderPath = new MyPath(DrawView.this);

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        paintStepCorrdinateList = new HashMap<>();
        deletePaintStepCorrdinateList = new HashMap<>();
        tempQuadCorrdinateList = new ArrayList<>();

        canvasHeight = Util.getScreenHeight(mActivity);


        int radius = (int) (Util.getScreenWidth(mActivity)*0.2f);
        play4Bitmap = BitmapScalUtil.decodeSampledBitmapFromStream(R.drawable.play4,radius,radius);

        startBitmap = BitmapScalUtil.decodeSampledBitmapFromStream(R.drawable.start,radius,radius);

        pauseBitmap = BitmapScalUtil.decodeSampledBitmapFromStream(R.drawable.pause,radius,radius);

    }

    private List<String> tempQuadCorrdinateList;
    @Override
    public void moveToAction(float x, float y) {
        tempMoveCorrdinate = new float[]{x, y};
    }
    @Override
    public void quadTo(final float x1,final float y1,final float stopX,final float stopY) {

    }

    @Override
    public void lineToAction(float cx, float cy) {

    }
    /**
     * 橡皮擦白色画笔
     *
     * @return
     */
    private Paint getWhiteEraser()
    {
        // This replaces mPaint itself, so the eraser stays the active paint until setPaintStyle
        // runs again.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(Util.dip2px(mActivity, 20));

        return mPaint;
    }

    /**
     * 设置当前的画笔样式
     */
    private void setPaintStyle()
    {
        // A new Paint is built every time, so no xfermode or alpha from an earlier style carries
        // over. An unknown style value leaves only antialias, dither and stroke set.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);

        switch (currentStyle) {
            case 30:// 一个点
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(Util.dip2px(mActivity, 10));
                mPaint.setColor(currentColor);
                break;
            case 32:// 直线
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(Util.dip2px(mActivity, 5));
                mPaint.setColor(currentColor);

                break;
            case 34:// 形状
                mPaint.setStrokeJoin(Paint.Join.MITER);
                mPaint.setStrokeCap(Paint.Cap.BUTT);
                mPaint.setStrokeWidth(Util.dip2px(mActivity, 20));
                mPaint.setColor(currentColor);
                mPaint.setStyle(Paint.Style.STROKE);
                // 透明模式
                mPaint.setAlpha(100);

                break;
            case 36:// 橡皮擦
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(Util.dip2px(mActivity, 20));
                mPaint.setColor(currentColor);
                // 橡皮擦模式
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                break;
        }
    }


    /**
     * 画笔的选择
     * @param paintStyle 画笔样式
     */
    public void selectPaintStyle(int paintStyle) {
        currentStyle = paintStyle;
        setPaintStyle();
    }

    /**
     * 画笔颜色选择
     * @param paintColor
     */
    public void selectPaintColor(int paintColor){
        currentColor = paintColor;
        setPaintStyle();
    }

    /**
     * 获取画笔的类型
     * @return
     */
    public int getPaintStyle(){
        return currentStyle;
    }

    /**
     * 获取画笔的颜色
     * @return
     */
    public int getPaintColor(){
        return currentColor;
    }

    private boolean isRelease;

    /**
     * 画图的核心方法
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (!isRelease)
        {
            // The canvas height limit can only be read from a Canvas, so it is filled in on the
            // first draw and kept afterwards.
            if ((cancasMaxHeight == 0)) {
                cancasMaxHeight = canvas.getMaximumBitmapHeight();
            }

            //画笔在画布上Bitmap上处理
            if (mPath != null && mode == 0 && !isChoicePen && saveBitmapByte != null && !isUndoOrRedo && isPhotoFinish) {
                // Each frame starts from the saved snapshot and draws the current path on top
                // once, so the stroke in progress never builds up copies of itself. The buffer is
                // rewound to 0 because copyPixelsFromBuffer reads from its current position.
                drawBitmap.eraseColor(Color.TRANSPARENT);
                drawBitmap.copyPixelsFromBuffer(((Buffer) saveBitmapByte).position(0));
                drawCanvase.setBitmap(drawBitmap);
                drawCanvase.save();
                drawCanvase.drawPath(mPath, mPaint);
                drawCanvase.restore();
            }
            canvas.save();

            float[] value=new float[9];
            drawMatrix.getValues(value);

            // The white background goes down before the drawing layer, and both use drawMatrix so
            // panning and zooming move them together.
            canvas.drawBitmap(whiteBitmap, drawMatrix, null);
            canvas.drawBitmap(drawBitmap, drawMatrix, null);

            canvas.restore();

           // 画音频标志
            if(speakList != null && speakList.size() > 0){
                for (int j = 0; j < speakList.size(); j++) {
                    HashMap<String, Object> speakImageMap = (HashMap<String, Object>) speakList.get(j);
                    canvas.save();
                    canvas.drawBitmap((Bitmap) speakImageMap.get("bitmap"), (Matrix) speakImageMap.get("matrix"), null);
                    canvas.restore();
                }
            }

            if(linkTextList != null && linkTextList.size() > 0){
                for (int j = 0; j < linkTextList.size(); j++) {
                    HashMap<String, Object> linkTextImageMap = (HashMap<String, Object>) linkTextList.get(j);
                    canvas.save();
                    canvas.drawBitmap((Bitmap) linkTextImageMap.get("bitmap"), (Matrix) linkTextImageMap.get("matrix"), null);
                    canvas.restore();
                }
            }

            // Photos are only shown while one is still being placed (isPhotoFinish is false);
            // entries with "isprint" true are skipped.
            if(photoBitmapList != null && photoBitmapList.size() > 0 && !isPhotoFinish){
                for (int j = 0; j < photoBitmapList.size(); j++) {
                    HashMap<String, Object> photoBitmapImageMap = (HashMap<String, Object>) photoBitmapList.get(j);
                    canvas.save();
                    boolean isPrint = Boolean.parseBoolean(photoBitmapImageMap.get("isprint").toString());
                    if(!isPrint){
                        // The bitmap is held by a SoftReference and may be reclaimed under memory
                        // pressure, so it is decoded again from "path" and put back into the map
                        // before drawing.
                        SoftReference<Bitmap> bitmapSoftReference = getTrueSoftBitMap((SoftReference<Bitmap>) photoBitmapImageMap.get("bitmap"),photoBitmapImageMap.get("path")+"");
                        photoBitmapImageMap.put("bitmap",bitmapSoftReference);
                        canvas.drawBitmap(bitmapSoftReference.get(), (Matrix) photoBitmapImageMap.get("matrix"), null);
                    }
                    canvas.restore();
                }
            }

        }
    }

    /**
     * 添加链接文字
     * @param footprintTitle
     * @param footprintContent
     */
    public void addLinkText(String footprintTitle,String footprintContent,float[] position,String id,String beginTime){
        // With both texts null nothing is added. A missing title takes the content, and missing
        // content becomes an empty string, so generatorLinkBitmap never gets null.
        if(footprintTitle == null && footprintContent == null) return;

        if(footprintTitle == null && footprintContent != null) footprintTitle = footprintContent;
        if(footprintTitle != null && footprintContent == null) footprintContent = "";
        Bitmap[] linkBitmap = generatorLinkBitmap(footprintContent);
        HashMap<String, Object> semaphoreMap = new HashMap<>();
        semaphoreMap.put("title", footprintTitle);
        semaphoreMap.put("content", footprintContent);
        // Centring uses the full label (index 1), which is what gets drawn. Example: screen width
        // 1080 and label width 300 give x = 540 - 150 = 390. The offsets from the short label
        // (index 0) are worked out but not used below.
        float startMoveX = (Util.getScreenWidth(mActivity) / 2 - (linkBitmap[1].getWidth() / 2));
        float startMoveY = (Util.getScreenHeight(mActivity) / 2 - (linkBitmap[1].getHeight() / 2));

        float startMoveXA = (Util.getScreenWidth(mActivity) / 2 - (linkBitmap[0].getWidth() / 2));
        float startMoveYA = (Util.getScreenHeight(mActivity) / 2 - (linkBitmap[0].getHeight() / 2));
        Matrix semaphoreBitmapMap = new Matrix();
        Matrix saveSemaphoreBitmapMap = new Matrix();
        Matrix transSaveSemaphoreBitmapMap = new Matrix();
        // A saved position sets only the translation, on an identity matrix, so the label comes
        // back unscaled at those coordinates and keeps its id. Without a position the label is
        // centred and has no id.
        if(position != null){
            float[] values = new float[9];
            semaphoreBitmapMap.getValues(values);
            values[Matrix.MTRANS_X] = position[0];
            values[Matrix.MTRANS_Y] = position[1];

            semaphoreBitmapMap.setValues(values);
            saveSemaphoreBitmapMap.set(semaphoreBitmapMap);
            transSaveSemaphoreBitmapMap.set(semaphoreBitmapMap);
            semaphoreMap.put("id",id);
        } else {
            semaphoreBitmapMap.postTranslate(startMoveX, startMoveY);
            saveSemaphoreBitmapMap.postTranslate(startMoveX, startMoveY);
            transSaveSemaphoreBitmapMap.postTranslate(startMoveX,startMoveY);
            semaphoreMap.put("id",null);
        }
        semaphoreMap.put("matrix", semaphoreBitmapMap);
        semaphoreMap.put("savematrix", saveSemaphoreBitmapMap);
        semaphoreMap.put("transsavematrix",transSaveSemaphoreBitmapMap);
        semaphoreMap.put("bitmap", linkBitmap[1]);
        semaphoreMap.put("position", saveLinkTextF(true));
        semaphoreMap.put("isShort",true);
        HashMap<String,String> linkMap = new HashMap<>();
        linkMap.put("BeginTime",beginTime);
        semaphoreMap.put("json", linkMap);
        linkTextList.add(semaphoreMap);
        // preventDragOut may move "matrix", so both saved copies are reset from it afterwards.
        // Otherwise the next touch would start from the position before the clamp.
        preventDragOut(semaphoreMap);

        saveSemaphoreBitmapMap.set((Matrix) semaphoreMap.get("matrix"));

        //防止拖出后matrix发生变化，重新同步按下事件中使用的matrix
        transSaveSemaphoreBitmapMap.set((Matrix) semaphoreMap.get("matrix"));
        invalidate();
    }

    /**
     * 设置标签文字
     */
    public void changeLinkText(int position,String title,String content){
            // The position must be a valid index into linkTextList. Only the full label is rebuilt
            // here; the list holds no short label to update.
            HashMap<String , Object> semaphoreMap = (HashMap<String, Object>) linkTextList.get(position);
            semaphoreMap.put("title",title);
            semaphoreMap.put("content",content);
            semaphoreMap.put("bitmap", generatorLinkBitmap(content)[1]);

        invalidate();
    }

    /**
     * 生成View
     * @param str
     * @return
     */
    private Bitmap[] generatorLinkBitmap(String str){
        Bitmap[] bitmap = new Bitmap[2];
        char[] tempTitleChar = str.toCharArray();

        // Texts of 6 characters or more are cut to their first 6 characters plus "..." for the
        // short label. At 13 or more the full label is also fixed at 205dp wide so it wraps
        // instead of growing wide. Texts under 6 characters are shown whole, and the full label
        // gets an extra space from resources.
        if(tempTitleChar.length >= 13){
            TextView textView = initLinkTextView();
            String temp = str.substring(0, 6);
            temp += "...";
            textView.setText(temp);
            textView.setDrawingCacheEnabled(true);
            // Measuring with UNSPECIFIED and then laying out at the measured size is needed
            // because the view is never attached to a window. Without it the drawing cache would
            // be empty.
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算大小
            textView.layout(0,0,textView.getMeasuredWidth(),textView.getMeasuredHeight()); // 设置大小
            bitmap[0] = textView.getDrawingCache();
        } else if(tempTitleChar.length >= 6){
            TextView textView = initLinkTextView();
            String temp = str.substring(0, 6);
            temp += "...";
            textView.setText(temp);
            textView.setDrawingCacheEnabled(true);
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算大小
            textView.layout(0,0,textView.getMeasuredWidth(),textView.getMeasuredHeight()); // 设置大小
            bitmap[0] = textView.getDrawingCache();
        } else if(tempTitleChar.length < 6){
            TextView textView = initLinkTextView();
            textView.setText(str);
            textView.setDrawingCacheEnabled(true);
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算大小
            textView.layout(0,0,textView.getMeasuredWidth(),textView.getMeasuredHeight()); // 设置大小
            bitmap[0] = textView.getDrawingCache();
        }

        if(tempTitleChar.length >= 13){
            TextView textView = initLinkTextView();
            textView.setText(str);
            textView.setWidth(Util.dip2px(mActivity, 205));
            textView.setDrawingCacheEnabled(true);
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算大小
            textView.layout(0,0,textView.getMeasuredWidth(),textView.getMeasuredHeight()); // 设置大小
            bitmap[1] = textView.getDrawingCache();
        } else if(tempTitleChar.length >= 6){
            TextView textView = initLinkTextView();
            textView.setText(str);
            textView.setDrawingCacheEnabled(true);
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算大小
            textView.layout(0,0,textView.getMeasuredWidth(),textView.getMeasuredHeight()); // 设置大小
            bitmap[1] = textView.getDrawingCache();
        } else if(tempTitleChar.length < 6){
            TextView textView = initLinkTextView();
            textView.setText(str + getResources().getString(R.string.space));
            textView.setDrawingCacheEnabled(true);
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); // 计算大小
            textView.layout(0,0,textView.getMeasuredWidth(),textView.getMeasuredHeight()); // 设置大小
            bitmap[1] = textView.getDrawingCache();
        }
        return bitmap;
    }

    /**
     * 初始化生成TextView
     * @return
     */
    private TextView initLinkTextView(){
        // The size is turned from dp to px and back to sp because setTextSize takes sp, so 13dp
        // comes out at the right size on screen.
        float textSize = Util.px2sp(mActivity, Util.dip2px(mActivity, 13));
        TextView textView = new TextView(mActivity);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(Util.dip2px(mActivity, 10), Util.dip2px(mActivity, 10), Util.dip2px(mActivity, 10), Util.dip2px(mActivity, 10)); // dp
        textView.setSingleLine(false);
        textView.setTextSize(textSize);
        textView.setBackgroundResource(R.drawable.shape_link_text_bg);
        return textView;
    }

    /**
     * 添加照片
     * @param path
     */
    public void addPhoto(String path,Bitmap bitmap,Matrix saveMoveMatrix){
        HashMap<String,Object> photoBitmapImageMap = new HashMap<>();
        SoftReference<Bitmap> bitmapSoftReference = new SoftReference<>(bitmap);

        float startMoveX ;
        float startMoveY = 0;
        Matrix bitmapMatrix = new Matrix();
        Matrix tempSvaeBitmapMatrix = new Matrix();
        // With no saved matrix the photo is centred across and placed 10% down the view. Example:
        // view 1080x1920 and photo width 600 give (240, 192). A saved matrix is used as given, not
        // copied, and its translation is read back as the position.
        if(saveMoveMatrix == null){
            startMoveX = (getWidth() / 2 - bitmap.getWidth() / 2);
            startMoveY = (getHeight() * 0.1f);
            bitmapMatrix.postTranslate(startMoveX, startMoveY);
            tempSvaeBitmapMatrix.set(bitmapMatrix);
        } else {
            bitmapMatrix = saveMoveMatrix;
            tempSvaeBitmapMatrix.set(bitmapMatrix);
            float[] values = new float[9];
            bitmapMatrix.getValues(values);
            startMoveX = values[Matrix.MTRANS_X];
            startMoveY = values[Matrix.MTRANS_Y];
        }

        photoBitmapImageMap.put("positionX", startMoveX);
        photoBitmapImageMap.put("positionY", startMoveY);
        photoBitmapImageMap.put("bitmap",bitmapSoftReference);
        photoBitmapImageMap.put("matrix", bitmapMatrix);
        photoBitmapImageMap.put("saveMatrix",tempSvaeBitmapMatrix);
        photoBitmapImageMap.put("path", path);
        photoBitmapImageMap.put("isprint",false);

        // The Canvas draws straight onto the bitmap that was passed in, so that bitmap must be
        // mutable.
        Canvas mCanvas = new Canvas(bitmap);
        photoBitmapImageMap.put("canvas",mCanvas);
        HashMap<String,String> jsonMap = new HashMap<>();
        jsonMap.put("BeginTime",System.currentTimeMillis()+"");
        jsonMap.put("Width",""+bitmap.getWidth());
        jsonMap.put("Height",""+bitmap.getHeight());
        photoBitmapImageMap.put("json",jsonMap);

        photoBitmapList.add(photoBitmapImageMap);
        // Adding a photo puts the view into placing mode. This stops stroke redraws in onDraw and
        // makes the photo layer show.
        isPhotoFinish = false;

        invalidate();
    }

    /**
     * 回复声音，链接文字，照片(恢复到之前草稿的matrix)
     */
    private void resotreSpeakAndLink(Matrix bitmapMatrix){
        if(drawMatrix != null){
            float[] oldMatrix = new float[9];
            float[] saveMatrix = new float[9];
            drawMatrix.getValues(oldMatrix);
            bitmapMatrix.getValues(saveMatrix);
            // The draft translation is shifted by the canvas translation, and its scale is
            // replaced by the canvas scale; rotation and skew are left as they were.
            saveMatrix[Matrix.MTRANS_X] += oldMatrix[Matrix.MTRANS_X];
            saveMatrix[Matrix.MTRANS_Y] += oldMatrix[Matrix.MTRANS_Y];
            saveMatrix[Matrix.MSCALE_X] = oldMatrix[Matrix.MSCALE_X];
            saveMatrix[Matrix.MSCALE_Y] = oldMatrix[Matrix.MSCALE_Y];
            bitmapMatrix.setValues(saveMatrix);
        }
    }

    /**
     * 旋转照片
     */
    public void rotationPhoto(int pageFlag){
        if(photoBitmapList != null && photoBitmapList.size() > 0){
            Map<String,Object> photoBitmapImageMap = photoBitmapList.get(photoBitmapList.size() -1);
            Matrix bitmapMatrix = (Matrix) photoBitmapImageMap.get("matrix");
            Matrix saveMatrix = (Matrix) photoBitmapImageMap.get("saveMatrix");

            if(pageFlag == 0){
                // setRotate replaces the whole matrix, so the photo's translation and scale are
                // lost and it rotates about the origin. Only the most recently added photo is
                // affected.
                bitmapMatrix.setRotate(-90f);
                saveMatrix.setRotate(-90f);
            } else {
                bitmapMatrix.setRotate(90f);
                saveMatrix.setRotate(90f);
            }
        }
    }

    /**
     * 获取可用的图片软引用，已被回收时从文件重新解码
     * @param bmp
     * @param path
     * @return
     */
    private SoftReference<Bitmap> getTrueSoftBitMap(SoftReference<Bitmap> bmp,String path){
        // The first pass only reads the image bounds; the second decodes a mutable bitmap, because
        // addPhoto draws onto photos through a Canvas and a Canvas needs a mutable bitmap.
        if(bmp == null || bmp.get() == null){
            BitmapFactory.Options optios = new BitmapFactory.Options();
            optios.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path,optios);
            optios.inMutable = true;
            optios.inJustDecodeBounds = false;
            Bitmap b = BitmapFactory.decodeFile(path,optios);
            bmp = new SoftReference<>(b);
        }
        return bmp;
    }

    /**
     * Removes only the most recently added photo and returns its matrix, or null when the list is
     * empty. The argument becomes the new isPhotoFinish.
     */
    public Matrix deletePhoto(boolean isPrint) {
        Matrix bitmapMatrix = null;
        if(photoBitmapList != null && photoBitmapList.size() > 0){
            Map<String,Object> photoBitmapImageMap = photoBitmapList.get(photoBitmapList.size() - 1);
            bitmapMatrix = (Matrix) photoBitmapImageMap.get("matrix");
            photoBitmapList.remove(photoBitmapList.size() - 1);
            isPhotoFinish = isPrint;

            invalidate();
        }
        return bitmapMatrix;
    }

    /**
     * 图片缩放对象
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            mScaleFactor *= detector.getScaleFactor();

            // The accumulated zoom is kept between 0.1x and 10x.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }

}
