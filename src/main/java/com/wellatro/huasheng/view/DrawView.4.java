package com.wellatro.huasheng.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.Utils.ACache;
import com.wellatro.huasheng.Utils.Conts;
import com.wellatro.huasheng.Utils.MyPath;
import com.wellatro.huasheng.Utils.ProgressUtils;
import com.wellatro.huasheng.Utils.TimeUtil;
import com.wellatro.huasheng.Utils.Util;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dbwork.WorkTable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawView extends View implements MyPath.DrawCorrdinateListener {

    private ACache aCache;
    private Activity mActivity;
    public boolean isOpen;
    private boolean isEntryMenu;
    public SingleTapListener singTapListener;

    private List<Map<String, Object>> linkTextList;
    private List<Map<String, Object>> speakList;
    private List<Map<String, Object>> deleteSpeakList;
    private List<Map<String, Object>> deleteLinkTextList;

    private List<HashMap<String, Object>> unDoOrReDoList;
    private ArrayList<DrawPath> savePath;
    private Bitmap whiteBitmap;
    private Bitmap drawBitmap;
    private Canvas whiteCanvas;

    private boolean isSave;
    boolean isCrop;
    float whiteHeight;
    private float maxHeight;
    private float minHeight;

    private int workId;

    public void saveWorkToBitmap(final Handler handler) {
        boolean isWhite = true;
        // Samples a grid every 8dp instead of every pixel; a drawing thinner than 8dp that falls
        // between sample points counts as blank.
        for (int i = 0; i < drawBitmap.getHeight(); i = i + Util.dip2px(mActivity, 8)) {
            // Column scan starts 8dp in from the right edge and stops before column 0, so the
            // leftmost column is never sampled.
            for (int j = drawBitmap.getWidth() - Util.dip2px(mActivity, 8); j > 0; j = j - Util.dip2px(mActivity, 8)) {
                int pixel = drawBitmap.getPixel(j, i);
                if (pixel != 0) {
                    isWhite = false;
                    break;
                }
            }
            if (!isWhite) {
                break;
            }
        }
        // Message 2 reports that nothing was drawn, and no save task is started.
        if (isWhite) {
            handler.sendEmptyMessage(2);
        } else {
            new SaveWorkToSd(handler).execute();
        }
    }

    private boolean isEmptyWork() {
        boolean isEmptyWork = true;

        // An opened work that has any undo entry always counts as non-empty.
        if ((unDoOrReDoList != null) && unDoOrReDoList.size() != 0 && isOpen) {
            //文件存在，绘制了
            isEmptyWork = false;
        } else if ((unDoOrReDoList != null) && unDoOrReDoList.size() != 0 && !isOpen) {
            //文件不存在并且有绘制
            for (HashMap<String, Object> map : unDoOrReDoList) {
                // Only "draw" entries whose path uses paint style 36 leave the work empty; any
                // other entry type or style marks it non-empty and ends the scan.
                if (map.get("type").toString().equals("draw")) {
                    // The "draw" value is an index into savePath, so savePath must still hold that
                    // path.
                    if (savePath.get(Integer.parseInt(map.get("draw").toString())).paintStyle == 36) {
                        //该画笔样式绘制的内容算空
                        isEmptyWork = true;
                    } else {
                        isEmptyWork = false;
                        break;
                    }
                } else {
                    isEmptyWork = false;
                    break;
                }

            }
        }
        return isEmptyWork;
    }

    /**
     * Returns true only when the work is empty and the menu is being entered, in which case
     * resources are released.
     */
    public boolean saveBitmap(Handler handler, boolean isShare) {
        boolean isEnterMenu = false;

        stopDeleteSpeakAnimation();

        //1.不是空作品，进入保存步骤
        //2.是空作品
        //2.1需要进入菜单时通知监听器，并释放资源
        //2.2否则通过handler通知，文件存在时附带作品缩略图和高度
        if (isEmptyWork()) {
            if (isEntryMenu) {
                // When a save has already run, the listener is not told again, but resources are
                // still released.
                if (!isSave) {
                    if (!isOpen) {
                        singTapListener.enterMenu(true, null, isOpen, null);
                    } else {
                        try {
                            WorkTable workTable = DbManager.getInstance().dbUtils.findFirst(Selector.from(WorkTable.class).where("id", "=", workId));
                            if (workTable != null) {
                                // The height is sent as a string because the listener and the
                                // Bundle both carry it as text.
                                singTapListener.enterMenu(false, workTable.getThumbStr(), isOpen, whiteBitmap.getHeight()+"");
                                aCache.put("lastWorkId", workId + "");
                            } else {
                                singTapListener.enterMenu(true, null, isOpen, null);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
                relaese(false);
                isEnterMenu = true;
            } else {
                if (!isOpen) {//是空作品，并且作品原本不存在
                    // Messages: 0 means an empty new work, 1 means an existing work with a
                    // thumbnail and height in the data, 2 means the work row was not found.
                    handler.sendEmptyMessage(0);
                } else {
                    try {
                        WorkTable workTable = DbManager.getInstance().dbUtils.findFirst(Selector.from(WorkTable.class).where("id", "=", workId));
                        if (workTable != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("workBitmap", workTable.getThumbStr());
                            bundle.putString("workBitmapHeight", whiteBitmap.getHeight() + "");

                            aCache.put("lastWorkId", workId + "");

                            Message message = new Message();
                            message.what = 1;
                            message.setData(bundle);
                            handler.sendMessage(message);

                        } else {
                            handler.sendEmptyMessage(2);
                        }

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                isEnterMenu = false;
            }
        } else {
            ProgressUtils.getInstance().showProgressHUD(mActivity, getResources().getString(R.string.save_diolog_tip), DrawView.class.getName());
            execueSave(handler, isShare);
            isEnterMenu = false;
        }


        return isEnterMenu;
    }

    private void execueSave(final Handler handler, boolean isShare) {

        // Set before the async save so that a later empty-work exit does not notify the menu
        // listener twice.
        isSave = true;

        // All five names use the same second-resolution timestamp and differ only by prefix; "hh"
        // is a 12-hour clock, so a save twelve hours later in the same day gets the same names.
        String str = TimeUtil.getCurrentTime("yyyyMMddhhmmss");
        String rowStr = TimeUtil.getCurrentTime("yyyyMMddhhmmss");
        String thumbStr = TimeUtil.getCurrentTime("yyyyMMddhhmmss");
        String whiteStr = TimeUtil.getCurrentTime("yyyyMMddhhmmss");
        String bgStr = TimeUtil.getCurrentTime("yyyyMMddhhmmss");
        str = "work_" + str + ".jpg.huasheng";
        rowStr = "row_work_" + rowStr + ".png.huasheng";
        thumbStr = "thumb_work_" + thumbStr + ".jpg.huasheng";
        whiteStr = "white_work_" + whiteStr + ".jpg.huasheng";
        bgStr = "bg_work_" + bgStr + ".jpg.huasheng";

        File file = new File(Conts.TAKE_PIC_PATH);
        File file1 = new File(Conts.TAKE_PIC_PATH, str);
        File file2 = new File(Conts.TAKE_PIC_PATH, rowStr);
        File file3 = new File(Conts.TAKE_PIC_PATH, thumbStr);
        File file4 = new File(Conts.TAKE_PIC_PATH, whiteStr);
        File file5 = new File(Conts.TAKE_PIC_PATH, bgStr);
        // Existing files with the new names are deleted so the task writes fresh files; the bg
        // file is not in this cleanup.
        if (!file.exists()) {
            file.mkdirs();
        } else {
            if (file1.exists()) {
                file1.delete();
            }
            if (file2.exists()) {
                file2.delete();
            }
            if (file3.exists()) {
                file3.delete();
            }
            if (file4.exists()) {
                file4.delete();
            }
        }
        Log.e("DrawView", "str::" + Conts.TAKE_PIC_PATH + str + " rowStr::" + Conts.TAKE_PIC_PATH + rowStr);
        new SaveBitmapSyc(isShare, file1, file2, str, rowStr, file3, thumbStr, file4, whiteStr, file5, bgStr, handler).execute();
    }

    public Bitmap CropSaveBitmap(Bitmap whiteBitmap) {
        int width = whiteBitmap.getWidth();
        int height = whiteBitmap.getHeight();
        float minHeight = 0;
        boolean isWhite = true;
        // 高度宽度上遍历找到装饰元素后开始裁剪
        if (!isCrop) {


            checkMaxY();

            // Scans rows upward from the bottom in 8dp steps and stops above maxHeight, so rows
            // holding a text or speak item are never counted as blank; maxHeight of -1 means there
            // are no items and the scan runs to the top.
            for (int i = height - Util.dip2px(mActivity, 8); i > (this.maxHeight == -1 ? 0 : this.maxHeight); i = i - Util.dip2px(mActivity, 8)) {
                for (int j = width - Util.dip2px(mActivity, 8); j > 0; j = j - Util.dip2px(mActivity, 8)) {
                    int pixel = whiteBitmap.getPixel(j, i);
                    int pixelR = Color.red(pixel);
                    int pixelG = Color.green(pixel);//获取Rgb值，判断是否为空白区域
                    int pixelB = Color.blue(pixel);

                    if (pixel != 0) {
                        isWhite = false;
                        break;
                    }
                }
                if (!isWhite) {
                    break;
                } else {
                    // Each fully transparent sampled row adds one 8dp step to whiteHeight, the
                    // amount later cut off the bottom of the bitmap.
                    whiteHeight = whiteHeight + Util.dip2px(mActivity, 8);
                }
            }

            if (maxHeight == -1) {
                maxHeight = (height - whiteHeight) + Util.dip2px(mActivity, 3);
            } else {
                if ((height - whiteHeight) > maxHeight) {
                    maxHeight = (height - whiteHeight) + Util.dip2px(mActivity, 3);
                }
            }


            // Keeps at least one screen height of content: if the trimmed height would fall below
            // the screen, only the part beyond one screen is cut, or nothing when the bitmap is no
            // taller than the screen.
            if ((height - whiteHeight) < Util.getScreenHeight(mActivity)) {
                if (height > Util.getScreenHeight(mActivity)) {
                    whiteHeight = height - Util.getScreenHeight(mActivity);
                }else{
                    whiteHeight=0;
                }
            }


            checkLongText();


            checkMinY();
            isWhite = true;
            // Top scan goes down from row 0 and is capped at the smaller of the topmost item and
            // the bitmap height, so blank space above the first item is measured without passing
            // into it.
            for (int i = 0; i < (this.minHeight > height ? height : this.minHeight); i = i + Util.dip2px(mActivity, 8)) {
                for (int j = width - Util.dip2px(mActivity, 8); j > 0; j = j - Util.dip2px(mActivity, 8)) {
                    int pixel = whiteBitmap.getPixel(j, i);
                    int pixelR = Color.red(pixel);
                    int pixelG = Color.green(pixel);//获取Rgb值，判断是否为空白区域
                    int pixelB = Color.blue(pixel);

                    if (pixel != 0) {
                        isWhite = false;
                        break;
                    }
                }
                if (!isWhite) {
                    break;
                } else {
                    minHeight = minHeight + Util.dip2px(mActivity, 8);
                }
            }
            // The pixel result only replaces the item bound when it is smaller, and it is padded
            // by 5dp and clamped at 0.
            if (this.minHeight > minHeight) {
                this.minHeight = minHeight - Util.dip2px(mActivity, 5) < 0 ? 0 : minHeight - Util.dip2px(mActivity, 5);
            }
            isCrop = true;
        }
        Log.e("khkjhjk", "cropheight:" + whiteHeight);
        // whiteHeight is a field and isCrop stops it being measured again, so repeat calls apply
        // the same cut.
        if (whiteHeight > 0) {
            if (Build.VERSION.SDK_INT >= 19) {
                // On API 19 and up the bitmap is reconfigured in place to the shorter height,
                // which keeps the top rows; older versions copy the top region into a new bitmap
                // instead.
                whiteBitmap.reconfigure(width, (int) (height - whiteHeight), Bitmap.Config.ARGB_8888);

            } else {
                whiteBitmap = Bitmap.createBitmap(whiteBitmap, 0, 0, width, height - ((int) whiteHeight), null, true);
            }

        }

        return whiteBitmap;
    }

    /**
     * Sets this.maxHeight to the lowest bottom edge of any text or speak item plus 3dp, or -1 when
     * every bottom is at 0 or above the view.
     */
    private void checkMaxY() {
        float maxHeight = 0;
        for (Map<String, Object> link : linkTextList) {
            Matrix matrix = (Matrix) link.get("matrix");
            float[] giveValues = new float[9];
            matrix.getValues(giveValues);

            int height = ((Bitmap) link.get("bitmap")).getHeight();
            // The bottom edge is translation Y plus the bitmap height, mapped through
            // castcorrdinate into bitmap coordinates; scale is ignored here.
            float[] values = castcorrdinate(giveValues[Matrix.MTRANS_X], height + giveValues[Matrix.MTRANS_Y]);

            if (values[1] > maxHeight) {
                maxHeight = values[1];
            }
        }


        for (Map<String, Object> speak : speakList) {
            Matrix matrix = (Matrix) speak.get("matrix");
            float[] giveValues = new float[9];
            matrix.getValues(giveValues);

            int height = ((Bitmap) speak.get("bitmap")).getHeight();
            float[] values = castcorrdinate(giveValues[Matrix.MTRANS_X], height + giveValues[Matrix.MTRANS_Y]);

            if (values[1] > maxHeight) {
                maxHeight = values[1];
            }
        }
        if (maxHeight != 0) {
            this.maxHeight = Util.dip2px(mActivity, 3) + maxHeight;
        } else {
            this.maxHeight = -1;
        }

    }

    /**
     * Pushes maxHeight down to cover text items again after the screen-height adjustment, without
     * lowering it.
     */
    private void checkLongText() {
        float maxHeight = 0;
        for (Map<String, Object> link : linkTextList) {
            Matrix matrix = (Matrix) link.get("matrix");
            float[] giveValues = new float[9];
            matrix.getValues(giveValues);

            int height = ((Bitmap) link.get("bitmap")).getHeight();
            float[] values = castcorrdinate(giveValues[Matrix.MTRANS_X], height + giveValues[Matrix.MTRANS_Y]);

            if (values[1] > maxHeight) {
                maxHeight = values[1];
            }
        }
        if (maxHeight > this.maxHeight) {
            this.maxHeight = Util.dip2px(mActivity, 3) + maxHeight;
        }
    }


    private void checkMinY() {
        // 10000 works as "no item found"; with no items, minHeight ends as 10000 minus 5dp, and
        // the top scan is then capped by the bitmap height.
        float minHeight = 10000;


        for (Map<String, Object> link : linkTextList) {
            Matrix matrix = (Matrix) link.get("matrix");
            float[] giveValues = new float[9];
            matrix.getValues(giveValues);
            float[] values = castcorrdinate(giveValues[Matrix.MTRANS_X], giveValues[Matrix.MTRANS_Y]);

            if (values[1] < minHeight) {
                minHeight = values[1];
            }
        }

        for (Map<String, Object> speak : speakList) {
            Matrix matrix = (Matrix) speak.get("matrix");
            float[] giveValues = new float[9];
            matrix.getValues(giveValues);
            float[] values = castcorrdinate(giveValues[Matrix.MTRANS_X], giveValues[Matrix.MTRANS_Y]);
            if (values[1] < minHeight) {
                minHeight = values[1];
            }
        }
        this.minHeight = minHeight - Util.dip2px(mActivity, 5) < 0 ? 0 : minHeight - Util.dip2px(mActivity, 5);
    }

    /**
     * Stamps every speak and text item onto whiteCanvas at scale 1; this overwrites each item's
     * matrix, so their on-screen placement changes after this call.
     */
    public void finishSpeak() {

        if (speakList != null && speakList.size() > 0) {
            for (Map<String, Object> map : speakList) {
                Matrix matrix = (Matrix) map.get("matrix");
                float[] giveValues = new float[9];
                matrix.getValues(giveValues);

                float[] rateValues = castcorrdinate(giveValues[Matrix.MTRANS_X], giveValues[Matrix.MTRANS_Y]);

                giveValues[Matrix.MSCALE_X] = 1;
                giveValues[Matrix.MSCALE_Y] = 1;
                giveValues[Matrix.MTRANS_X] = rateValues[0];
                giveValues[Matrix.MTRANS_Y] = rateValues[1];
                matrix.setValues(giveValues);
                whiteCanvas.drawBitmap((Bitmap) map.get("bitmap"), matrix, null);
            }
        }
        if (linkTextList != null && linkTextList.size() > 0) {
            for (Map<String, Object> map : linkTextList) {
                Matrix matrix = (Matrix) map.get("matrix");
                float[] giveValues = new float[9];
                matrix.getValues(giveValues);

                float[] rateValues = castcorrdinate(giveValues[Matrix.MTRANS_X], giveValues[Matrix.MTRANS_Y]);

                giveValues[Matrix.MSCALE_X] = 1;
                giveValues[Matrix.MSCALE_Y] = 1;
                giveValues[Matrix.MTRANS_X] = rateValues[0];
                giveValues[Matrix.MTRANS_Y] = rateValues[1];
                matrix.setValues(giveValues);
                whiteCanvas.drawBitmap((Bitmap) map.get("bitmap"), matrix, null);
            }
        }
    }

    /**
     * The first save of a new work inserts a row and sets isOpen, so later saves update the same
     * workId.
     */
    public void saveDataToDb(String path, String rowPath, String thumbPath, String whitePath,String bgPath) {
        DbManager.getInstance().insertDateTable(TimeUtil.getCurrentTime("yyyy-MM-dd"));
        if (!isOpen) {
            workId = DbManager.getInstance().insertWorkTable(false, Conts.TAKE_PIC_PATH + path, TimeUtil.getCurrentTime("yyyy-MM-dd"), Conts.TAKE_PIC_PATH + rowPath, 0,
                    TimeUtil.getCurrentTime("kk-mm-ss"), Conts.TAKE_PIC_PATH + thumbPath, Conts.TAKE_PIC_PATH + whitePath,Conts.TAKE_PIC_PATH + bgPath);
            isOpen = true;
        } else {
            DbManager.getInstance().updateWorkTableWhereId(workId, false, Conts.TAKE_PIC_PATH + path, null, Conts.TAKE_PIC_PATH + rowPath, 0, null, null, Conts.TAKE_PIC_PATH + thumbPath, Conts.TAKE_PIC_PATH + whitePath,Conts.TAKE_PIC_PATH + bgPath);
        }
        aCache.put("lastWorkId", workId + "");

        if (speakList != null && speakList.size() > 0) {
            for (Map<String, Object> map : speakList) {
                String audioPath = (String) map.get("path");
                Matrix matrix = (Matrix) map.get("matrix");
                Bitmap bitmap = (Bitmap) map.get("bitmap");
                HashMap<String, String> audioMap = (HashMap<String, String>) map.get("json");
                float[] values = castCenterSpeakCorrdinate(matrix, bitmap);

                // Each speak item's center position goes to the database and is written back into
                // its json map as "x,y".
                DbManager.getInstance().updateOrInsertAudioTable(audioPath, workId, values[0] + "", values[1] + "", audioMap.get("BeginTime") + "", audioMap.get("Duration"));

                audioMap.put("Position", values[0] + "," + values[1]);
            }
        }

        if (deleteSpeakList != null && deleteSpeakList.size() > 0) {
            for (Map<String, Object> map : deleteSpeakList) {
                DbManager.getInstance().deleteAudioTable(map.get("path") + "", workId + "");
            }
        }
        if (linkTextList != null && linkTextList.size() > 0) {
            for (Map<String, Object> map : linkTextList) {
                Matrix matrix = (Matrix) map.get("matrix");
                Bitmap bitmap = (Bitmap) map.get("bitmap");
                float[] values = castCenterSpeakCorrdinate(matrix, bitmap);
                HashMap<String, String> linkMap = (HashMap<String, String>)map.get("json");
                DbManager.getInstance().updateOrInsertLinkTextTable(map.get("title") + "", map.get("content") + "", workId + "", values[0] + "", values[1] + "", bitmap.getWidth() + "", bitmap.getHeight() + "",
                        map.get("id") + "", linkMap.get("BeginTime") + "");
                linkMap.put("Position",values[0] + "," + values[1]);
                linkMap.put("Title",(String) map.get("title"));
                linkMap.put("Content",(String) map.get("content"));
            }
        }

        if (deleteLinkTextList != null && deleteLinkTextList.size() > 0) {
            for (Map<String, Object> map : deleteLinkTextList) {
                String pageTextId = map.get("id") + "";
                // The string is built by concatenation, so it is never null, and a missing id
                // turns into "null", which passes this check.
                if (pageTextId != null && !pageTextId.equals("")) {
                    DbManager.getInstance().deleteLinkTable(pageTextId, workId + "");
                }
            }
        }

    }

    /**
     * Turns view-pixel sizes into fractions of the view size; a view of zero width or height gives
     * Infinity or NaN.
     */
    private float[] castCorrinatToPercent(float targetWidth, float targetHeight) {
        float width = (float) getWidth();
        float height = (float) getHeight();

        float percentWidth = targetWidth / width;
        float percentHeight = targetHeight / height;

        return new float[]{percentWidth, percentHeight};
    }

}
