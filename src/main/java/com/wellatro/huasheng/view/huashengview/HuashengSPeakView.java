/*
 * A layout that stacks a photo (PhotoView) and a drawing overlay (SpeakPathToolEdit), so the user
 * can draw timed strokes over a picture alongside an audio recording, replay them, and save the
 * result. init(photoPath) starts a new work; init(wId, fId, isRecorder) loads a saved work through
 * openWork. Touch moves send line segments with wall-clock timestamps to the overlay. startReview
 * replays either the stroke rows loaded from the database or the strokes recorded in memory, using
 * a Timer that ticks every millisecond, and stopReview cancels it and restores the lists that the
 * replay consumed. saveWork renders the view to a bitmap, writes the image files on an AsyncTask,
 * then saveDb writes the database rows and sends fileId to the caller's Handler.
 */
package com.wellatro.huasheng.view.huashengview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.db.AudioTable;
import com.wellatro.huasheng.db.MyDbManager;
import com.wellatro.huasheng.db.WorkTable;
import com.wellatro.huasheng.event.SpeakHaveActionEvent;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Conts;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.utils.PlayAudioManager;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.utils.VeDate;
import com.wellatro.huasheng.view.huashengview.model.PhotoView;
import com.wellatro.huasheng.view.huashengview.model.tooledit.SpeakPathToolEdit;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.ex.DbException;

public class HuashengSPeakView extends AutoRelativeLayout {
    public static final String DRAW_BEGINTIME = "BeginTime";
    public static final String DRAW_COLOR = "Color";
    public static final String DRAW_DURATION = "Duration";
    public static final String DRAW_SIZE = "DrawSize";
    public static final String DRAW_TOOL = "Tool";

    public PhotoView photoView;
    private String photoPath;

    private float mScaleFactor = 1;
    public SpeakPathToolEdit pathToolEdit;
    /**
     * The last touch point, which becomes the start of the next segment.
     */
    float sx, sy;
    /**
     * -1 means the file or work record does not exist yet.
     */
    public int fileId = -1;
    public int workId = -1;

    private int opreationstatus;


    private Context myContext;
    /**
     * When true, saveWork writes a new save even for a work that was loaded from the database.
     */
    private boolean isRecorde;

    String coverPath, finishPath;

    public HuashengSPeakView(Context context) {
        super(context);
        myContext = context;
    }

    public HuashengSPeakView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myContext = context;
    }

    public void init(String photoPath) {
        // Kept so saveDb can store when this work was started.
        workBeginTime = System.currentTimeMillis();
        clearData();
        // Old lists and child views are cleared, so the photo and overlay are rebuilt from
        // scratch.
        removeAllViews();
        this.photoPath = photoPath;
        photoView = new PhotoView(myContext);
        photoView.setPath(this.photoPath);
        AutoRelativeLayout.LayoutParams p = new AutoRelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        p.addRule(CENTER_IN_PARENT);
        photoView.setScaleType(ImageView.ScaleType.CENTER);
        addView(photoView, p);
        int color = 0xFFff3334;
        int size = DrawUtil.PAINT_SIZE_TWO;
        // A new overlay keeps the previous overlay's color and size; with no previous overlay it
        // uses the default color and PAINT_SIZE_TWO.
        if (pathToolEdit != null) {
            color = pathToolEdit.getCurrentColor();
            size = pathToolEdit.getCurrentSize();
        }

        pathToolEdit = new SpeakPathToolEdit(myContext);
        pathToolEdit.selectPaintColor(color);
        pathToolEdit.selectPaintWidth(size);
        addView(pathToolEdit);
    }


    public void init(String wId, String fId, boolean isRecorder) {
        clearData();
        removeAllViews();
        isRecorde = isRecorder;
        // Integer.parseInt throws NumberFormatException if either id string is not numeric.
        workId = Integer.parseInt(wId);
        fileId = Integer.parseInt(fId);
        // Marks this work as the file's last opened work before it is loaded.
        MyDbManager.getInstance().updateFileTableLastWid("" + fId, "" + wId);
        openWork();
    }


    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setIsMoveOn(boolean isMoveOn) {
        this.isMoveOn = isMoveOn;
    }

    private boolean isMoveOn;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index, so secondary-pointer actions match no case and are
        // ignored.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Every gesture starts in drawing mode; a caller can switch it to moving mode
                // partway through with setIsMoveOn(true).
                setIsMoveOn(false);
                sx = event.getX();
                sy = event.getY();
                EventBus.getDefault().post(new SpeakHaveActionEvent());
                break;
            case MotionEvent.ACTION_UP:
                if (!isMoveOn) {
                    // Lifting the finger ends the current stroke, unless the gesture was a move.
                    pathToolEdit.resetPath();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMoveOn) {//当处于画布可以移动的时候.return true;
                    break;
                }
                float x = event.getX();
                float y = event.getY();

                // Each MOVE adds one segment from the previous point; for example, touches at
                // (10,10), (14,12) and (20,15) give the segments (10,10)-(14,12) and
                // (14,12)-(20,15).
                addPoint((int) sx, (int) sy, (int) x, (int) y, System.currentTimeMillis());
                sx = x;
                sy = y;
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void addPoint(int sx, int sy, int ex, int ey, long time) {
        pathToolEdit.drawPath(sx, sy, ex, ey, time);
    }

    /**
     * Stroke rows loaded from the database; each map holds sx, sy, ex, ey, color, size, beginTime
     * and isUp, which reDrawPath reads.
     */
    public List<HashMap<String, Object>> speakPathTables;
    private long startTime;
    private long reviewDelta;
    private Timer reviewTimer;

    /**
     * A count of replay milliseconds, raised by one each tick and resynced to real elapsed time by
     * adjustment.
     */
    private long reviewMillis;


    private List<SpeakDrawPath> savelist;
    private List<HashMap<String, Object>> savePathList;
    private long audioStartTime;

    public void startReview(final long audioBeginTime) {
        // Stops any running replay first, so its timer is cancelled and the consumed lists are
        // restored.
        stopReview();
        if (speakPathTables != null) {
            pathToolEdit.isStartReview = true;
            startTime = System.currentTimeMillis();
            // reviewDelta is the time from the stored audio start to now, so startTime - beginTime
            // - reviewDelta equals audioStartTime - beginTime.
            reviewDelta = startTime - audioStartTime;
            // A copy is kept because the replay removes rows from speakPathTables; stopReview puts
            // it back.
            savePathList = new ArrayList<>();
            savePathList.addAll(speakPathTables);
            //开启回放线程
            reviewTimer = new Timer();
            // TimerTask runs on the Timer's own background thread, with no delay and a 1 ms
            // period.
            reviewTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (speakPathTables.size() == 0) {
                        cancel();
                        return;
                    }
                    // Every third tick, reviewMillis is reset to the real time elapsed since
                    // startTime, because 1 ms ticks fall behind the clock.
                    if (timeTimes == 3) {
                        adjustment();
                    }
                    long onceTimes = Long.parseLong("" + speakPathTables.get(0).get("beginTime"));
                    // Example: if audio started at 1000 and the row began at 1500, onceReviewTime
                    // is -500, so the row is drawn once reviewMillis reaches 500. Only the head
                    // row is checked, so at most one row is drawn per tick.
                    long onceReviewTime = startTime - onceTimes - reviewDelta;
                    if (Math.abs(onceReviewTime) <= reviewMillis) {
                        reDrawPath(speakPathTables.get(0));
                    }

                    if (speakPathTables.size() == 0) {
                        cancel();
                    }
                    reviewMillis++;
                    timeTimes++;
                }
            }, 0, 1);
            // Audio playback is toggled as the replay starts.
            PlayAudioManager.getInstance().playOrPause();

        } else {
            //开始回放   正在录制
            final List<SpeakDrawPath> list = pathToolEdit.getSaveDrawPaths();
            if (list != null && list.size() > 0) {
                // The copy lets stopReview give the recorded paths back to the overlay after this
                // replay removes them from list.
                savelist = new ArrayList<>();
                savelist.addAll(list);
                pathToolEdit.isStartReview = true;
                startTime = System.currentTimeMillis();
                reviewDelta = startTime - audioBeginTime;
                //开启回放线程
                reviewTimer = new Timer();
                reviewTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (timeTimes == 3) {
                            adjustment();
                        }
                        long onceTimes = list.get(0).beginTime;
                        long onceReviewTime = startTime - onceTimes - reviewDelta;
                        if (Math.abs(onceReviewTime) <= reviewMillis) {
                            // A whole recorded path is added at once, then removed from the
                            // working list.
                            pathToolEdit.addDrawPath(list.get(0));
                            list.remove(0);
                        }
                        if (list.size() == 0) {
                            cancel();
                        }
                        reviewMillis++;
                        timeTimes++;
                    }
                }, 0, 1);
            }
            PlayAudioManager.getInstance().playOrPause();
        }
    }

    /**
     * Values are turned into strings and parsed, so a row works whether it holds numbers or
     * numeric strings; isUp must hold a Boolean.
     */
    private void reDrawPath(HashMap<String, Object> onceDraw) {
        pathToolEdit.selectPaintColor(Integer.parseInt("" + onceDraw.get("color")));
        pathToolEdit.selectPaintWidth(Integer.parseInt("" + onceDraw.get("size")));
        addPoint(Integer.parseInt("" + onceDraw.get("sx")),
                Integer.parseInt("" + onceDraw.get("sy")),
                Integer.parseInt("" + onceDraw.get("ex")),
                Integer.parseInt("" + onceDraw.get("ey")),
                Long.parseLong("" + onceDraw.get("beginTime")));
        if ((Boolean) onceDraw.get("isUp")) {
            pathToolEdit.resetPath();
        }
        // Removes the head row passed in, so the next tick looks at the following row.
        speakPathTables.remove(onceDraw);
    }

    private long timeTimes;

    private void adjustment() {
        timeTimes = 0;
        // The real milliseconds elapsed since the replay started.
        long systemTime = System.currentTimeMillis() - startTime;
        if (reviewMillis != systemTime) {
            reviewMillis = systemTime;
        }
    }

    public void stopReview() {
        if (reviewTimer != null) {
            reviewTimer.cancel();
        }
        // Restores the full row list only if the copy holds rows, so another replay can run over
        // all of it.
        if (savePathList != null) {
            if (savePathList.size() > 0) {
                speakPathTables = savePathList;
            }
        }
        if (savelist != null) {
            if (savelist.size() > 0) {
                // Gives the recorded paths back to the overlay after a replay.
                pathToolEdit.addSavePath(savelist);
            }
        }
        pathToolEdit.isStartReview = false;
    }

    /**
     * Drops the saved copy and clears the overlay's recording.
     */
    public void reset() {
        if (savelist != null)
            savelist.clear();
        pathToolEdit.resetRecorder();
    }

    public void changePaintColor(int c) {
    }

    public void changePaintStyle(int s) {
    }


    /**
     * Loads the work row and its first audio row by workId; the audio's stored beginTime becomes
     * the replay's time base.
     */
    public void openWork() {
        WorkTable workTable = null;
        try {
            workTable = (WorkTable) MyDbManager.getInstance().dbUtils.selector(WorkTable.class)
                    .where("id", "=", workId).findFirst();
            AudioTable audioTable = (AudioTable) MyDbManager.getInstance().dbUtils.selector(AudioTable.class)
                    .where("wid", "=", workId).findFirst();
            if (audioTable != null) {
                audioStartTime = Long.parseLong(audioTable.beginTime);
            }
            speakPathTables = MyDbManager.getInstance().getSpeakPath(workId);
            photoPath = workTable.photoPath;
            photoView = new PhotoView(myContext);
            photoView.setPath(photoPath);
            // Unlike init(photoPath), the photo is wrap_content and centered here.
            AutoRelativeLayout.LayoutParams p = new AutoRelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            p.addRule(CENTER_IN_PARENT);
            addView(photoView, p);
            // The loaded work gets a new overlay with its default paint.
            pathToolEdit = new SpeakPathToolEdit(myContext);
            addView(pathToolEdit);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public void saveWork(Activity activity, Handler handler, String audioPath, long audioMills, long beginTime) {
        // A loaded work that was not re-recorded saves nothing; the handler just gets fileId.
        if ((workId != -1) && !isRecorde) {//old
            handler.sendEmptyMessage(fileId);
        } else {
            Log.e("huashengSpeakView","save");
            isRecorde = false;
            // Renders the whole view, photo plus strokes, into a screen-sized RGB_565 bitmap,
            // which has no alpha channel.
            Bitmap bitmap = Bitmap.createBitmap(Util.getScreenWidth(BaseApplication.getApplication()),
                    Util.getScreenHeight(BaseApplication.getApplication()), Bitmap.Config.RGB_565);
            Canvas a = new Canvas(bitmap);
            draw(a);
            //修改完毕调用
            new MySync(bitmap, handler, audioPath, audioMills, beginTime).execute();
        }
    }

    private class MySync extends AsyncTask {
        private long audioMills;
        private String audioPath;
        private Handler handler;
        private Bitmap bitmap;
        private long beginTime;

        public MySync(Bitmap b, Handler h, String audioPath, long audioMills, long beginTime) {
            super();
            bitmap = b;
            handler = h;
            this.audioMills = audioMills;
            this.audioPath = audioPath;
            this.beginTime = beginTime;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // File names come from separate currentTimeMillis calls, so the cover and finished
            // image usually get different timestamps.
            coverPath = Conts.TAKE_PIC_PATH + System.currentTimeMillis() + "workCover.jpg.drawsay";
            finishPath = Conts.TAKE_PIC_PATH + System.currentTimeMillis() + "workRawImage.jpg.drawsay";
            try {
                // The cover is the photo's own bitmap and the finished image is the rendered view;
                // both are saved as JPEG at quality 50. An IOException is only logged, and saveDb
                // still runs.
                BitmapUtil.saveMyBitmap(new File(coverPath), photoView.picBitmap, Bitmap.CompressFormat.JPEG, 50);
                BitmapUtil.saveMyBitmap(new File(finishPath), bitmap, Bitmap.CompressFormat.JPEG, 50);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            saveDb(handler, audioPath, audioMills, beginTime);
            super.onPostExecute(o);
        }
    }

    private long workBeginTime;

    private void saveDb(Handler handler, String audioPath, long audioMills, long beginTime) {
        // Writes the date row, copies the photo to a new .huasheng file, and updates the work row,
        // which gives back the workId to use from here on.
        MyDbManager.getInstance().insertDateTable(VeDate.getStringDate());
        String photoPath = Conts.TAKE_PIC_PATH + System.currentTimeMillis() + ".huasheng";
        FileUtil.copyFile(photoView.path, photoPath);
        workId = MyDbManager.getInstance().updateWorkTableWhereId("" + this.fileId, "" + workId, VeDate.getStringDate(),
                VeDate.getTimeShort(), photoPath, finishPath, coverPath, null, "22",
                workBeginTime, 0, 0, getWidth(), getHeight());
        Util.setLog("huashengSpeak","w:"+ getWidth()+ " h:"+getHeight());
        photoView.path = photoPath;
        try {
            // A work saved without a file takes its file id from the fid column of its work row.
            if (fileId == -1) {
                WorkTable workTable = (WorkTable) MyDbManager.getInstance().dbUtils.selector(WorkTable.class)
                        .where("id", "=", this.workId).findFirst();
                this.fileId = Integer.parseInt(workTable.fid);
            }
            //存储 speakpath
            List<SpeakDrawPath> list = pathToolEdit.getSaveDrawPaths();
            // Saves the recorded strokes and returns the work row that is updated with the photo
            // position below.
            WorkTable work = MyDbManager.getInstance().insertSpeakPath("" + workId, list);
            //audio删除
            List<AudioTable> audioTables = MyDbManager.getInstance().dbUtils.selector(AudioTable.class)
                    .where("wid", "=", workId).findAll();
            if (audioTables != null && audioTables.size() != 0) {
                for (AudioTable file : audioTables) {
                    MyDbManager.getInstance().deleteAudioTable(file.path, "" + workId);
                }
            }
            //audio 存储
            MyDbManager.getInstance().updateOrInsertAudioTable(audioPath, workId, null, null, "" + beginTime,
                    "" + audioMills, null);
            // The photo's on-screen position is stored so it can be placed again later.
            work.photoX = (int) photoView.getX();
            work.photoY = (int) photoView.getY();
            MyDbManager.getInstance().dbUtils.update(work);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The work becomes the file's last work and the file is marked as not uploaded, so the
        // changed work is uploaded again.
        MyDbManager.getInstance().updateFileTableLastWid("" + fileId, "" + workId);
        MyDbManager.getInstance().changeFileWorkUpload(false, null, fileId, null);
        // The handler gets fileId as the message code, the same as in the no-save path.
        handler.sendEmptyMessage(fileId);
    }


    /**
     * Drops the loaded stroke rows and marks the view as recording, so the next saveWork writes a
     * new save.
     */
    public void reRecorderSetting() {
        if (speakPathTables != null) {
            speakPathTables.clear();
            speakPathTables = null;
        }
        isRecorde = true;
    }

    private void clearData() {
        if (speakPathTables != null) {
            speakPathTables.clear();
            speakPathTables = null;
        }
        if (savePathList != null) {
            savePathList.clear();
            savePathList = null;
        }
        if (savelist != null) {
            savelist.clear();
            savelist = null;
        }
    }



    class StartPoint {
        float x, y;
    }

}
