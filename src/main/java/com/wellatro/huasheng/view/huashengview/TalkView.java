/*
 * A page view that stacks a PhotoView and a SpeakPathToolEdit drawing overlay. It turns
 * single-finger moves into line segments and can replay recorded strokes in step with audio. A
 * work comes from init(photoPath) for a new one, or from init(workId, fileId, ...) for a stored
 * one. startReview replays either the segment rows loaded from the database or the in-memory
 * paths, using a 1 ms Timer that compares each path's timestamp with the elapsed time. saveWork
 * renders the view to a bitmap, compresses it off the UI thread and then writes the document, path
 * and audio rows.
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
import android.widget.RelativeLayout;

import com.wellatro.huasheng.db.AudioTable;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.event.SpeakHaveActionEvent;
import com.wellatro.huasheng.utils.AudioManager;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.FileUtil;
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

public class TalkView extends AutoRelativeLayout {

    public PhotoView photoView;
    public SpeakPathToolEdit pathToolEdit;

    private int opreationstatus;
    /**
     * Cleared on every ACTION_DOWN, so setting it true stops drawing only for the rest of the
     * current gesture.
     */
    private boolean isMoveOn;
    private Context myContext;
    private String photoPath;
    private List<SpeakDrawPath> saveList;
    private Timer reviewTimer;
    /**
     * Replay clock in ms, advanced once per timer tick and periodically reset to the true elapsed
     * time by adjustment.
     */
    private long reviewMillis;
    /**
     * Offset between the wall clock at review start and the audio start time. It lets stroke
     * timestamps recorded against the audio be compared with replay time.
     */
    private long reviewDelta;
    private long startTime;
    private long audioStartTime;
    /**
     * Segment rows from the database. Replay removes each row once it is drawn, and savePathList
     * holds the copy that stopReview restores.
     */
    public List<HashMap<String,Object>> speakPathTables;

    private long workBeginTime;   //用于记录作品创建时间
    /**
     * -1 means no file or work exists yet. saveWork takes a workId of -1 as the cue to create a
     * new document.
     */
    public int fileId = -1;
    public int workId = -1;
    /**
     * Counts ticks since the last resync. At 3, adjustment runs and resets it, so the clock is
     * corrected every third tick.
     */
    private long timeTimes;
    private float mScaleFactor = 1.0f;

    private boolean isRecorde;

    private static final String TAG = TalkView.class.getSimpleName();
    public static final String DRAW_BEGIN_TIME = "BeginTime";
    public static final String DRAW_DURATION = "Duration";
    public static final String DRAW_TOOL = "Tool";
    public static final String DRAW_COLOR = "Color";
    public static final String DRAW_SIZE = "DrawSize";

    /**
     * Last touch position, which becomes the start of the next segment.
     */
    float sx = 0, sy = 0;
    private List<HashMap<String, Object>> savePathList;

    public TalkView(Context context) {
        super(context);
        myContext = context;
    }

    public TalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myContext = context;
    }

    /**
     * Starts a new work. The colour and width of any existing overlay are read before it is
     * replaced, so they carry over; the first time, red and PAINT_SIZE_TWO are used.
     */
    public void init(String photoPath) {
        workBeginTime = System.currentTimeMillis();
        clearData();
        this.removeAllViews();
        this.photoPath = photoPath;
        photoView = new PhotoView(myContext);
        photoView.setPath(this.photoPath);
        // -1 is MATCH_PARENT, so the photo fills the view.
        LayoutParams photoParams = new LayoutParams(-1, -1);
        photoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        photoView.setScaleType(ImageView.ScaleType.CENTER);
        this.addView(photoView, photoParams);
        int color = DrawUtil.PAINT_COLOR_RED;
        int width = DrawUtil.PAINT_SIZE_TWO;
        if (pathToolEdit != null) {
            color = pathToolEdit.getCurrentColor();
            width = pathToolEdit.getCurrentSize();
        }
        pathToolEdit = new SpeakPathToolEdit(myContext);
        pathToolEdit.selectPaintColor(color);
        pathToolEdit.selectPaintWidth(width);
        this.addView(pathToolEdit);
    }

    /**
     * Opens a stored work. Both ids must be numeric strings, or parseInt throws before anything is
     * loaded.
     */
    public void init(String workId, String fileId, boolean isRecorder){
        this.clearData();
        this.removeAllViews();
        this.isRecorde = isRecorder;
        this.workId = Integer.parseInt(workId);
        this.fileId = Integer.parseInt(fileId);
        DbManager.getInstance().updateFile(fileId + "", workId + "");
        openWork();
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setIsMoveOn(boolean status) {
        isMoveOn = status;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index. Only the primary pointer's down, move and up are
        // handled, and the other actions are ignored.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setIsMoveOn(false);
                sx = event.getX();
                sy = event.getY();
                EventBus.getDefault().post(new SpeakHaveActionEvent());
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger ends the current stroke, so the next move starts a new path.
                if (!isMoveOn) {
                    pathToolEdit.resetPath();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMoveOn) {
                    // Each move sends one segment from the previous point to this one, with the
                    // coordinates truncated to int. For example, down at (10.7, 20.2) then a move
                    // to (15.3, 22.9) calls addPoint(10, 20, 15, 22, now).
                    float ex = event.getX(), ey = event.getY();
                    addPoint((int) sx, (int) sy, (int) ex, (int) ey, System.currentTimeMillis());
                    sx = ex;
                    sy = ey;
                }
                break;
        }
        return true;
    }

    public void addPoint(int sx, int sy, int ex, int ey, long time) {
        pathToolEdit.drawPath(sx, sy, ex, ey, time);
    }

    public void changePaintColor(int color) {
    }

    public void openWork() {
        try {
            DocumentTable documentTable = DbManager.getInstance().dbUtils.selector(DocumentTable.class).where("id", "=", workId).findFirst();
            AudioTable audioTable = DbManager.getInstance().dbUtils.selector(AudioTable.class).where("wid", "=", workId).findFirst();
            // With no audio row, audioStartTime keeps its previous value.
            if (audioTable != null) {
                audioStartTime = Long.parseLong(audioTable.beginTime);
            }
            speakPathTables = DbManager.getInstance().getSpeakPath(workId);
            this.photoPath =  documentTable.photoPath;
            photoView = new PhotoView(myContext);
            photoView.setPath(photoPath);
            LayoutParams photoParams = new LayoutParams(-1, -1);
            photoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            photoView.setScaleType(ImageView.ScaleType.CENTER);
            this.addView(photoView, photoParams);
            pathToolEdit = new SpeakPathToolEdit(myContext);
            this.addView(pathToolEdit);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replays either the stored segment rows, when speakPathTables is set, or the paths recorded
     * in this session. In both cases the earliest pending item is checked on each 1 ms tick, so
     * items come out strictly in list order, at most one per tick.
     */
    public void startReview(long audioBeginTime) {
        // Cancels any earlier replay and restores its lists first. This needs pathToolEdit, so one
        // of the init methods must have run.
        stopReview();
        reviewMillis = 0;
        timeTimes = 0;
        if (speakPathTables != null){
            pathToolEdit.isStartReview = true;
            this.startTime = System.currentTimeMillis();
            // The tick test reduces to |audioStartTime - beginTime| <= reviewMillis. With audio
            // starting at 1000 and a segment at 1200, the segment is drawn once reviewMillis
            // reaches 200.
            reviewDelta = this.startTime - audioStartTime;
            // A copy is kept because reDrawPath removes rows from speakPathTables as it draws
            // them.
            savePathList = new ArrayList<>();
            savePathList.addAll(speakPathTables);
            reviewTimer = new Timer();

            reviewTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // resync the millisecond counter with the wall clock every few ticks
                    if (timeTimes == 3){
                        adjustment();
                    }
                    // An empty list ends the review before element 0 is read.
                    if (speakPathTables.size() == 0) {
                        cancel();
                        return;
                    }
                    // Values are read through string concatenation, so any stored type whose text
                    // is numeric parses.
                    long pathBeginTime = Long.parseLong(speakPathTables.get(0).get("beginTime") + "");
                    if (Math.abs(startTime - pathBeginTime - reviewDelta) <= reviewMillis) {
                        reDrawPath(speakPathTables.get(0));
                    }
                    if (speakPathTables.size() == 0) {
                        cancel();
                    }
                    reviewMillis++;
                    timeTimes++;
                }
            }, 0, 1);
            AudioManager.getInstance().playOrPause();
        }else{
            // In-memory paths are taken off the list that getSaveDrawPaths returns as they are
            // replayed. saveList keeps the references so that stopReview can hand them back.
            List<SpeakDrawPath> list = pathToolEdit.getSaveDrawPaths();
            if (list != null && list.size() > 0){
                saveList = new ArrayList<>();
                saveList.addAll(list);
                pathToolEdit.isStartReview = true;
                this.startTime = System.currentTimeMillis();
                // This branch measures from the audioBeginTime argument, not from the stored
                // audioStartTime.
                reviewDelta = this.startTime - audioBeginTime;
                reviewTimer = new Timer();
                reviewTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (timeTimes == 3){
                            adjustment();
                        }
                        long pathBeginTime = list.get(0).beginTime;
                        if (Math.abs(startTime - pathBeginTime - reviewDelta) <= reviewMillis) {
                            // A whole recorded path is added at once, keyed by its beginTime.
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
            // Called even when there is nothing to replay.
            AudioManager.getInstance().playOrPause();
        }
    }

    /**
     * Applies the row's colour and width before drawing its segment, ends the stroke when isUp is
     * set, and then removes the row so that the next tick looks at the following one. isUp must be
     * a non-null Boolean, or the cast and unboxing throw.
     */
    private void reDrawPath(HashMap<String, Object> stringObjectHashMap) {
        pathToolEdit.selectPaintColor(Integer.parseInt(stringObjectHashMap.get("color") + ""));
        pathToolEdit.selectPaintWidth(Integer.parseInt(stringObjectHashMap.get("size") + ""));
        addPoint(Integer.parseInt(stringObjectHashMap.get("sx") + ""), Integer.parseInt(stringObjectHashMap.get("sy") + ""), Integer.parseInt(stringObjectHashMap.get("ex") + ""), Integer.parseInt(stringObjectHashMap.get("ey") + ""), Long.parseLong(stringObjectHashMap.get("beginTime") + ""));
        if ((boolean) stringObjectHashMap.get("isUp")) {
            pathToolEdit.resetPath();
        }
        speakPathTables.remove(stringObjectHashMap);
    }

    private void adjustment(){
        timeTimes = 0;
        // The 1 ms Timer ticks can lag behind real time, so the counter jumps to the real elapsed
        // time. For example, if 7 ms have passed after three ticks, reviewMillis becomes 7.
        long systemTime = System.currentTimeMillis() - startTime;
        if (reviewMillis != systemTime){
            reviewMillis = systemTime;
        }
    }

    public void stopReview() {
        if (reviewTimer != null) {
            reviewTimer.cancel();
        }
        // Putting the full copy back lets the next review replay every segment again.
        if (savePathList != null && savePathList.size() > 0){
            speakPathTables = savePathList;
        }
        if (saveList != null && saveList.size() > 0) {
            pathToolEdit.addSavePath(saveList);
        }
        pathToolEdit.isStartReview = false;
    }

    public void reset() {
        if (saveList != null) {
            saveList.clear();
        }
        pathToolEdit.resetRecorder();
    }

    /**
     * Writes a snapshot only for a new work or after re-recording. Otherwise it just reports the
     * existing fileId to the handler as the message code.
     */
    public void saveWork(Activity activity, Handler handler,String audioPath,long audioMills,long audioBeginTime) {
        Log.d(TAG,"save work");
        if (workId == -1 || isRecorde){
            isRecorde = false;

            // The snapshot is the page view's own size, in RGB_565, so alpha is lost in the saved
            // image.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            this.draw(canvas);
            // Compression runs in the background. saveDb follows in onPostExecute on the UI
            // thread, which reads finishPath.
            new CompressBitmapAsyncTask(bitmap, handler, audioPath, audioMills, audioBeginTime).execute();
        }else{
            handler.sendEmptyMessage(fileId);
        }


    }
    /**
     * Set in doInBackground and read by saveDb once the task has finished.
     */
    String finishPath;
    String coverPath;

    private class CompressBitmapAsyncTask extends AsyncTask {
        private Bitmap bitmap;
        private Handler handler;
        private long beginTime;
        private String audioPath;
        private long audioMills;

        CompressBitmapAsyncTask(Bitmap bitmap, Handler handler,String audioPath,long audioMills,long audioBeginTime) {
            this.bitmap = bitmap;
            this.handler = handler;
            this.audioMills = audioMills;
            this.audioPath = audioPath;
            this.beginTime = audioBeginTime;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // A compression failure is only printed, and saveDb still runs with this path.
            finishPath = Constant.TAKE_PIC_PATH + System.currentTimeMillis() + "workRawImage.webp.drawsay";
            try {
                BitmapUtil.compressBitmap(new File(finishPath), bitmap, Bitmap.CompressFormat.WEBP, 75);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            saveDb(handler,audioPath,audioMills,beginTime);
            super.onPostExecute(o);
        }
    }

    private void saveDb(Handler handler,String audioPath,long audioMills,long beginTime) {
        // Order matters here. updateDocument returns the workId that every later row is keyed by,
        // and fileId can only be looked up after the document exists.
        DbManager.getInstance().insertDateTable(VeDate.getStringDate());
        String photoPath = Constant.TAKE_PIC_PATH + System.currentTimeMillis() + ".com.beiqi.huasheng";
        // The background photo is copied to a new file, and the view then points at the copy.
        FileUtil.copyFile(photoView.path,photoPath);
        workId = DbManager.getInstance().updateDocument(fileId + "", workId + "", VeDate.getStringDate(), VeDate.getTimeShort(), photoPath, finishPath, coverPath, null, Constant.TALK_MODE, workBeginTime, 0, 0,getWidth(),getHeight());
        Util.setLog(TAG,"w:"+getWidth()+" h:"+getHeight());
        photoView.path = photoPath;
        try {
            if (fileId == -1) {
                DocumentTable model = DbManager.getInstance().getModel(DocumentTable.class, "id", "=", workId);
                fileId = Integer.parseInt(model.fid);
            }
            List<SpeakDrawPath> savePath = pathToolEdit.getSaveDrawPaths();
            DocumentTable table = DbManager.getInstance().insertSpeakPath(workId + "", savePath);
            // Existing audio rows for this work are deleted before the new one is written, so a
            // work keeps a single audio row from this save.
            List<AudioTable> models = DbManager.getInstance().getModels(AudioTable.class, "wid", "=", workId);
            if (models != null && models.size() != 0){
                for (AudioTable audioTable : models){
                    DbManager.getInstance().deleteAudioTable(audioTable.path,workId+"");
                }
            }
            DbManager.getInstance().updateOrInsertAudioTable(audioPath,workId,null,null,beginTime+"",audioMills+"",null);

            table.photoX = (int) photoView.getX();
            table.photoY = (int) photoView.getY();
            DbManager.getInstance().dbUtils.update(table);
        } catch (DbException e) {
            e.printStackTrace();
        }
        DbManager.getInstance().updateFile(fileId + "", workId + "");
        DbManager.getInstance().changeFileWorkUpload(false,null,fileId,null);
        handler.sendEmptyMessage(fileId);
    }

    /**
     * Dropping the stored rows makes startReview use the in-memory paths. The flag makes the next
     * saveWork write a fresh snapshot even for an existing work.
     */
    public void reRecorderSetting(){
        if (speakPathTables != null) {
            speakPathTables.clear();
            speakPathTables = null;
        }
        isRecorde = true;
    }


    /**
     * Each list is emptied and then dropped, so any other holder of the same list object also sees
     * it empty.
     */
    private void clearData(){
        if (speakPathTables != null){
            speakPathTables.clear();
            speakPathTables = null;
        }
        if (savePathList != null){
            savePathList.clear();
            savePathList = null;
        }
        if (saveList != null) {
            saveList.clear();
            saveList = null;
        }
    }

    class StartPoint {
        float x;
        float y;
    }

}
