/*
 * Turns a list of base64-encoded pictures into saved document pages. parserPic starts an AsyncTask
 * whose background loop handles the pictures in order. For each one, createCover centres it on a
 * white, screen-sized canvas and writes the cover and the full picture as JPEG files. saveDrawMode
 * then records both paths through DbManager.updateDocument and stores the centring offset on the
 * new row. fileId carries over from one page to the next: each saved row's fid becomes the file id
 * for the following page. When the loop ends, the caller's Handler receives fileId as the message
 * what.
 */
package com.wellatro.huasheng.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.ex.DbException;

//导入图片并处理
public class ImportPicToDb {
    /**
     * The base64 strings, one per page, read in list order.
     */
    private List<String> base64List;
    private static final String TAG = "ImportPictureToDB";
    /**
     * Gets a single empty message whose what is the final fileId.
     */
    private Handler callback;
    /**
     * Zero-based number of the page being saved, read by the progress toast; it is never reset, so
     * each instance imports its list only once.
     */
    private int index;
    /**
     * Starts at 0, so the first page is passed "0" as its file id; after each save it is
     * overwritten with the saved row's fid.
     */
    private int fileId;
    /**
     * Top-left offset of the picture on its cover, written by createCover and then copied to the
     * row's photoX/photoY.
     */
    private int centerX;
    private int centerY;
    private Handler handler;
    private int mode;
    /**
     * Stays true until the first saved page's work id has been written to its file with
     * updateFile.
     */
    private boolean fristParser = true;

    public ImportPicToDb(List<String> list, int mode) {
        base64List = list;
        this.mode = mode;
    }

    public void parserPic(Handler callback) {
        // new Handler() binds to the calling thread's Looper, so parserPic must run on a Looper
        // thread such as the main thread. The toast shows index+1 of the list size, so index 0 of
        // 3 pages reads as page 1 of 3.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Util.showTextToast(BaseApplication.getApplication(), "正在创建第" + (index + 1) + "页/" + "共" + base64List.size() + "页");
            }
        };
        this.callback = callback;
        Log.e(TAG, "begin to parse page");
        // AsyncTask.execute has to be called on the main thread; the saves then run in
        // doInBackground.
        new MySyc().execute();
    }

    //保存图画模式体绘画模式记录到数据库
    private void saveDrawMode(String base64) {
        //制作封面并获取封面图路径
        String newPath = Constant.TAKE_PIC_PATH + System.currentTimeMillis() + ".com.beiqi.huasheng";
        // createCover writes both the cover file and the full picture to newPath. It returns null
        // when the base64 can't be decoded, and the row is then saved with null cover and
        // thumbnail paths.
        String coverPath = createCover(base64, newPath);//制作封面
        // The cover file serves as both the cover and the thumbnail; the stroke offset is 0,0 and
        // the size is the current screen size.
        int workId =
                DbManager.getInstance().//更新数据库并返回作品
                        updateDocument(
                                fileId + "",//文件id
                                "-1",//无矢量动作
                                VeDate.getStringDateShort(),//当前创作日期
                                VeDate.getTimeShort(),//当前创作时间
                                newPath,//线框图路径
                                coverPath,//封面图路径
                                coverPath,//缩略图路径
                                null,//音频路径
                                mode,//作品模式：图画加注模式/绘画模式
                                System.currentTimeMillis(),//创建时间毫秒
                                0, 0,//线框oxy和偏移
                                Util.getScreenWidth(BaseApplication.getApplication()), //宽度
                                Util.getScreenHeight(BaseApplication.getApplication()));//高度

        //更新图片x和y
        DocumentTable workTable;
        // Reloads the row by its returned id so the photo offset can be stored on it.
        try {
            workTable =
                    DbManager.getInstance().dbUtils.
                            selector(DocumentTable.class).
                            where("id", "=", workId).findFirst();
            // Reading fid back keeps the next page in the same file as this one.
            this.fileId = Integer.parseInt(workTable.fid);
            workTable.photoX = centerX;
            workTable.photoY = centerY;
            DbManager.getInstance().dbUtils.update(workTable);

            if (fristParser) {//第一次解析才更新work_id,如果解析多张图，没必要一张张存，只需要在第一次创建是保存即可
                DbManager.getInstance().updateFile(fileId + "", workId + "");
                fristParser = false;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //生成封面图
    private String createCover(String base64, String newPath) {
        String coverPath = null;
        //生成一个屏幕大小的封面图
        Bitmap bitmap = Bitmap.createBitmap(Util.getScreenWidth(BaseApplication.getApplication()),
                Util.getScreenHeight(BaseApplication.getApplication()), Bitmap.Config.RGB_565);
        //获取原图bitmap
        Bitmap picBitmap = BitmapUtil.base642Bitmap(base64);
        // When decoding fails no files are written, and centerX/centerY keep the previous page's
        // values, which saveDrawMode then stores.
        if (picBitmap == null) {
            Util.showTextToast(BaseApplication.getApplication(), R.string.works_none);
        } else {//作品坐标居中
            // Only pictures narrower than the screen are rescaled, from the source bitmap;
            // pictures as wide as the screen or wider keep their size.
            if (picBitmap.getWidth() < Util.getScreenWidth(BaseApplication.getApplication())) {
                picBitmap = BitmapUtil.zoomImg(picBitmap,
                        Util.getScreenWidth(BaseApplication.getApplication()),
                        0);//在源文件上缩放，不要在新建上缩
            }
            // bitmap，创建一个相同大小的画布
            Canvas canvas = new Canvas(bitmap);
            //白纸在下，照片在上（居中）
            centerX = bitmap.getWidth() / 2 - picBitmap.getWidth() / 2;
            // On a 1080x1920 screen, a 1080x1440 picture gives centerX 0 and centerY 960-720 =
            // 240. A picture wider or taller than the screen gives a negative offset and is
            // cropped on the cover.
            centerY = bitmap.getHeight() / 2 - picBitmap.getHeight() / 2;
            // The white fill comes first so the picture is drawn over it.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(picBitmap, centerX, centerY, null);
            coverPath = Constant.TAKE_PIC_PATH + System.currentTimeMillis() + "workCover.webp.drawsay";
            // An IOException is only printed; the path is still returned even if the file was not
            // written.
            try {
                //封面文件存储压缩率小一点，文件没有源文件大
                BitmapUtil.compressBitmap(new File(coverPath), bitmap, Bitmap.CompressFormat.JPEG, 50);
                //保存原图
                BitmapUtil.compressBitmap(new File(newPath), picBitmap, Bitmap.CompressFormat.JPEG, 100);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Both bitmaps are recycled once written and can't be drawn again.
            bitmap.recycle();
            picBitmap.recycle();
            Log.e(TAG, "createCover & coverpath is:" + coverPath);
        }
        return coverPath;
    }

    /**
     * A raw AsyncTask that reads and writes the outer instance's fields.
     */
    public class MySyc extends AsyncTask {

        @Override
        protected void onPreExecute() {
            Util.showTextToast(BaseApplication.getApplication(), "准备创作品建页");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread. what is the last saved row's fid, or 0 if the list was
            // empty.
            callback.sendEmptyMessage(fileId);
            super.onPostExecute(o);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Pages are saved one after another; the progress message is sent before each save so
            // the toast can announce that page.
            for (String base64 : base64List) {
                handler.sendEmptyMessage(0);
                saveDrawMode(base64);
                index++;
            }
            return null;
        }
    }
}
