/*
 * Runs the speaking-mode editor, where the user draws on a HuashengSPeakView while a Speex audio
 * recording runs, then replays the audio together with the drawing. init reads the intent extras
 * and hands them to setData, which decides between opening a saved work (loading its AudioTable
 * row) and starting a new one. Button clicks, the back key and page selection all stop playback,
 * register a follow-up action as the ProgressUtil dismiss listener, and call saveWork. State
 * shared across these paths includes recorderMillis, audioPath, beginTime, isRecorder and
 * isReplay. dispatchTouchEvent handles two-finger pan and zoom of the drawing view and blocks it
 * during replay.
 */
package com.wellatro.huasheng.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.gauss.recorder.SpeexRecorder;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseDrawActivity;
import com.wellatro.huasheng.animation.LinearAnimation;
import com.wellatro.huasheng.db.AudioTable;
import com.wellatro.huasheng.db.MyDbManager;
import com.wellatro.huasheng.dialog.MyAlertDialog;
import com.wellatro.huasheng.dialog.SelectColorDialog;
import com.wellatro.huasheng.dialog.ShareDialog;
import com.wellatro.huasheng.dialog.SlidePageDialog;
import com.wellatro.huasheng.dialog.SpeakPageHelpDialog;
import com.wellatro.huasheng.event.SpeakHaveActionEvent;
import com.wellatro.huasheng.utils.AnimationUtils;
import com.wellatro.huasheng.utils.Conts;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.utils.PlayAudioManager;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.UmengCount;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.huashengview.DrawUtil;
import com.wellatro.huasheng.view.huashengview.HuashengSPeakView;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 话生说话模式编辑界面
 **/
@ContentView(R.layout.activity_huasheng_speak)
public class HuashengSpeakActivity extends BaseDrawActivity {

    @ViewInject(R.id.draw_speak_view)
    private HuashengSPeakView huashengView;
    @ViewInject(R.id.speak_recorde_lyt)
    private AutoRelativeLayout speakRecordeLyt;
    @ViewInject(R.id.gif_view)
    private ImageView gifView;
    @ViewInject(R.id.recored_tv)
    private TextView recorderTv;
    @ViewInject(R.id.speak_paint_lyt)
    private AutoRelativeLayout speakPaintLyt;
    @ViewInject(R.id.draw_lyt)
    private View drawLyt;
    @ViewInject(R.id.speak_unorperation_iv)
    private ImageView unOrperationIv;
    @ViewInject(R.id.speak_circle_iv)
    private ImageView recorderCircleIv;
    @ViewInject(R.id.speak_rect_tv)
    private TextView recorderRectTv;
    @ViewInject(R.id.speak_page_lyt)
    private AutoRelativeLayout pageLyt;
    @ViewInject(R.id.replay_pb)
    private ProgressBar replayPb;

    /**
     * Factor reported by ScaleListener for the current pinch; it is multiplied onto
     * saveScaleFactor and reset to 1 on ACTION_UP.
     */
    private float mScaleFactor = 1.0f;

    /**
     * True between startRecorder and stopRecorder; a tap on the record layout reads it to choose
     * between starting and stopping.
     */
    private boolean isRecorder;

    /**
     * Created in init on the constructing thread's looper; each message adds one second to
     * recorderMillis and redraws the counter.
     */
    private Handler handler;
    /**
     * Reposts itself every 1000 ms while recording; stopRecorder and onDestroy remove it so the
     * counter stops.
     */
    private Runnable handlerRunnable;
    /**
     * Loaded from AudioTable.duration when a work is opened and set to 1 when recording starts.
     * Any nonzero value makes a record tap ask for confirmation before re-recording, and replay
     * progress uses it as the total length.
     */
    private long recorderMillis = 0; //记录录音秒数

    /**
     * Runs on its own thread from startRecorder; setRecording(false) is sent on stop and on
     * destroy.
     */
    private SpeexRecorder recorderInstance;

    private String newPhotoPath;

    private Handler audioFinishHandler; //音频播放结束
    private boolean isReplay; //是否正在回放

    private Timer replayTimer;
    /**
     * Created only for a brand-new work. Once stopUnOrperationTimer sets it to null,
     * restartUnOrperationTimer and the event subscriber do nothing, so the idle hint cannot come
     * back.
     */
    private Timer unOrperationTimer;

    /**
     * Count of 60 ms replay ticks. It is written on the Timer thread and read on the UI thread;
     * each start resets it to 1 through stopReplayProgressTimer.
     */
    private float progressTime = 0;

    /**
     * Passed to huashengView.saveWork; its message's what field becomes fileId, and the progress
     * dialog is dismissed, which runs the action waiting on that dialog.
     */
    private Handler saveHandler;

    /**
     * When true, saveWork writes the work again even though a workId already exists.
     */
    private boolean isReRecorder; //是否是重新录制

    private ScaleGestureDetector scaleGestureDetector;
    private StartPoint startPoint;
    private PointF startTranslation;

    private float saveScaleFactor;
    private PointF midPoint;

    /**
     * Midpoint between the two fingers at ACTION_POINTER_DOWN, used as the origin for pan deltas.
     */
    class StartPoint {
        float x;
        float y;
    }

    boolean isSaveOk = false;
    /**
     * Null means there is no audio, so startOrStopReview ignores taps on the play button.
     */
    private String audioPath;
    /**
     * Wall-clock milliseconds when recording started, passed to saveWork and startReview; it is 0
     * for a new work that has not been recorded.
     */
    private long beginTime;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Util.umengOnEvent("DSSayMode", null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String fileId = getIntent().getStringExtra("openFileId");
        String workId = getIntent().getStringExtra("openWorkId");
        newPhotoPath = getIntent().getStringExtra("newWorkPhoto");
        setData(fileId, workId);
        // The idle hint timer is armed only when neither id was passed, that is, for a new work.
        if (TextUtils.isEmpty(fileId) && TextUtils.isEmpty(workId)) {
            //新建作品
            unOrperationTimer = new Timer();
            startUnOrperationTimer();
        }
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

        // Handler() binds to the looper of the thread that constructs it, so these callbacks
        // update views on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //更新秒数
                recorderMillis++;
                recorderRectTv.setText(Util.formatVoiceSecond((int) recorderMillis));
            }
        };

        // Any message here means playback finished; stopReview resets the progress bar, the
        // drawing replay and the play icon.
        audioFinishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.e("sadasd", "audioFinishHandler");
                stopReview();
            }
        };

        saveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HuashengSpeakActivity.this.fileId = msg.what;
                ProgressUtil.getInstance().dismissDialog();
            }
        };
    }

    @Override
    protected void setData(String fileId, String workId) {
        // Both ids present means an existing work. Integer.parseInt requires numeric strings here.
        if (fileId != null && workId != null) {  //打开文件
            this.fileId = Integer.parseInt(fileId);
            this.workId = Integer.parseInt(workId);
            recorderMillis = 0;
            audioPath = null;
            // Must run after this.workId is assigned on the line above, because the query filters
            // by that field.
            getAudioDuration();
            try {
                AudioTable audioTable = MyDbManager.getInstance().dbUtils.selector(AudioTable.class)
                        .where("wid", "=", Integer.parseInt(workId)).findFirst();
                // A recording counts as present only with a path and a duration that is neither
                // empty nor "0". Otherwise the work is opened in re-record mode, with the third
                // init argument true.
                if (audioTable != null && audioTable.path != null && !TextUtils.isEmpty(audioTable.duration) && !audioTable.duration.equals("0")) {
                    settingUi(true);
                    audioPath = audioTable.getPath();
                    huashengView.init(workId, fileId, false);
                } else {
                    isReRecorder = true;
                    settingUi(false);
                    huashengView.init(workId, fileId, true);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else { //新作品
            // New-work branch. It is also reached from pageClick with only a fileId, in which case
            // the file is kept and workId is 0.
            settingUi(false);
            audioPath = null;
            beginTime = 0;
            isCreateNewPage = true;
            huashengView.init(newPhotoPath);
            if(fileId != null){
                this.fileId = Integer.parseInt(fileId);
                this.workId = 0;
                huashengView.setFileId(Integer.parseInt(fileId));
            }
        }
        showHelpDialog();
    }

    @Override
    protected void pageClick(String path) {
        // The path comes from slidePageDialog. An empty dialog starts a fully new work with both
        // ids cleared; otherwise a new page is added to the current file, so only workId is
        // cleared.
        if (slidePageDialog != null) {
            newPhotoPath = path;
            recorderMillis = 0;
            if (slidePageDialog.getIsEmpty()) {
                huashengView.fileId = -1;
                huashengView.workId = -1;
                fileId = 0;
                workId = 0;
                setData(null, null);
            } else {
                huashengView.workId = -1;
                workId = 0;
                setData(fileId + "", null);
            }
        }
    }

    /**
     * The first run fires after 3 s on the UI thread, shows the hint, then cancels and nulls the
     * timer. The 3 s period therefore never produces a second run.
     */
    private void startUnOrperationTimer() {
        if (unOrperationTimer != null) {
            unOrperationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUnOrperationAnimation();
                            stopUnOrperationTimer();
                        }
                    });
                }
            }, 3 * 1000, 3 * 1000);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so a fresh Timer is created and the 3 s
     * countdown starts over.
     */
    private void restartUnOrperationTimer() {
        if (unOrperationTimer != null) {
            unOrperationTimer.cancel();
            unOrperationTimer.purge();
            unOrperationTimer = new Timer();
            startUnOrperationTimer();
        }
    }

    private void stopUnOrperationTimer() {
        if (unOrperationTimer != null) {
            unOrperationTimer.cancel();
            unOrperationTimer = null;
        }
    }

    private void showUnOrperationAnimation() {
        // Bounces the hint icon starting 30 auto-layout height units below its current Y, for 500
        // ms.
        AnimationUtils.downAndUpTranslationAnimation(unOrperationIv.getY() + AutoUtils.getPercentHeightSize(30), true, unOrperationIv, 500);
        unOrperationIv.setVisibility(View.VISIBLE);
    }

    private void hideUnOrperationAnimation() {
        unOrperationIv.setVisibility(View.GONE);
    }

    private void getAudioDuration() {
        try {
            AudioTable audioTable = MyDbManager.getInstance().dbUtils.selector(AudioTable.class)
                    .where("wid", "=", workId).findFirst();
            if (audioTable != null) {
                // A null or empty duration counts as 0 seconds.
                recorderMillis = TextUtils.isEmpty(audioTable.duration) ? 0 : Long.parseLong(audioTable.duration);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * true shows the play button and its label and hides the paint button; false does the reverse,
     * for when there is no audio or a re-record is starting.
     */
    private void settingUi(boolean isOpen) {
        if (isOpen) {//有录音
            speakPaintLyt.setVisibility(View.GONE);
            gifView.setVisibility(View.VISIBLE);
            recorderTv.setVisibility(View.VISIBLE);
        } else {//没有录音或重新录制
            gifView.setVisibility(View.GONE);
            speakPaintLyt.setVisibility(View.VISIBLE);
            recorderTv.setVisibility(View.GONE);
        }
    }


    @Override
    protected void setLisitener(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        // Stops replay, the idle timer, the seconds ticker and the recording thread, so none of
        // them outlives the activity.
        huashengView.stopReview();
        stopUnOrperationTimer();
        handler.removeCallbacks(handlerRunnable);
        if (recorderInstance != null)
            recorderInstance.setRecording(false);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.e("sadasd", "startOrStopReview");
        // Stops both drawing replay and audio so playback does not continue while the activity is
        // paused.
        stopReview();
        stopAudioPlay();
        super.onPause();
    }

    @Event({R.id.close_btn, R.id.send_btn, R.id.speak_recorde_lyt, R.id.speak_paint_lyt, R.id.speak_page_lyt, R.id.gif_view})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                stopReview();
                stopAudioPlay();
                // The listener is registered before saveWork because saveWork may dismiss the
                // dialog at once when no save is needed; finish then runs from the dismissal.
                ProgressUtil.getInstance().setSecondMode().setOndismissLisitener(new ProgressUtil.MyDismissLisitener() {
                    @Override
                    public void onDismiss() {
                        finish();
                        ProgressUtil.getInstance().removeOndismissLisitener();
                    }
                });
                ProgressUtil.getInstance().showDialog(fragmentManager, "");
                saveWork();
                break;
            case R.id.send_btn:
                restartUnOrperationTimer();
                stopReview();
                stopAudioPlay();
                // Same save-then-act order as close, but the follow-up shows the share dialog for
                // the current fileId.
                ProgressUtil.getInstance().setSecondMode().setOndismissLisitener(new ProgressUtil.MyDismissLisitener() {
                    @Override
                    public void onDismiss() {
                        showUploadDialog(fileId);
                        ProgressUtil.getInstance().removeOndismissLisitener();
                    }
                });
                ProgressUtil.getInstance().showDialog(fragmentManager, "");
                saveWork();
                break;
            case R.id.speak_recorde_lyt:
                stopUnOrperationTimer();
                hideUnOrperationAnimation();
                if (!isRecorder) {
                    // A nonzero count means a recording already exists, so the user confirms
                    // before it is overwritten.
                    if (recorderMillis != 0) {
                        openAlertDialog();
                    } else {
                        UmengCount.umengOnEvent("DsSayMode", "状态", "开始");
                        startRecorder();
                    }
                } else {
                    UmengCount.umengOnEvent("DsSayMode", "状态", "录制完成");
                    stopRecorder(false, null);
                }
                break;
            case R.id.speak_paint_lyt:
                showColorDialog();
                restartUnOrperationTimer();
                break;
            case R.id.speak_page_lyt:
                Log.e("sadasd", "startOrStopReview");
                stopReview();
                stopAudioPlay();
                ProgressUtil.getInstance().setSecondMode().setOndismissLisitener(new ProgressUtil.MyDismissLisitener() {
                    @Override
                    public void onDismiss() {
                        goPageActivity(fileId);
                        ProgressUtil.getInstance().removeOndismissLisitener();
                    }
                });
                ProgressUtil.getInstance().showDialog(fragmentManager, "");
                saveWork();
                break;
            case R.id.gif_view:
                startOrStopReview();
                break;
        }
    }

    /**
     * Colour and size last chosen in the paint dialog, kept so the next dialog opens with them
     * preselected.
     */
    private int paintDialogDefaultColor = -52428;
    private int paintDialogDefaultSize = DrawUtil.PAINT_SIZE_TWO;

    private void showColorDialog() {
        SelectColorDialog dialog = new SelectColorDialog();
        // Snapshots the drawing layout as the blurred background of the dialog. On dismiss, the
        // chosen colour and width are stored and applied to the view's path tool.
        Bitmap bitmap = Util.convertViewToBitmap(drawLyt);
        dialog.setBlurImg(bitmap);
        dialog.setdefaultChoiceId(paintDialogDefaultColor, paintDialogDefaultSize);
        dialog.setMyDilaogDismissListener(new SelectColorDialog.MyDilogDismissLisitener() {
            @Override
            public void dismiss(int color, int size) {
                paintDialogDefaultColor = color;
                paintDialogDefaultSize = size;
                huashengView.pathToolEdit.selectPaintColor(paintDialogDefaultColor);
                huashengView.pathToolEdit.selectPaintWidth(paintDialogDefaultSize);
            }
        });
        dialog.showDialog(fragmentManager);
    }

    private void showUploadDialog(int fileId) {
        ProgressUtil.getInstance().dismissDialog();
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.showDialog(fragmentManager, fileId);
    }

    /*
      保存作品
     */
    private void saveWork() {
        // An opened work that was not re-recorded needs no save, so the dialog is just dismissed.
        // Otherwise any recording is stopped first so that audioPath, recorderMillis and beginTime
        // are final when passed to the view.
        if (workId != 0 && !isReRecorder) {
            ProgressUtil.getInstance().dismissDialog();
        } else {
            stopRecorder(false, null);
            huashengView.saveWork(mActivity, saveHandler, audioPath, recorderMillis, beginTime);
        }
    }

    /**
     * 跳页
     *
     * @param fileId
     */
    private void goPageActivity(int fileId) {
        // The current page position is computed before the slide dialog opens on it.
        calCurrentPosition();
        slidePageDialog = new SlidePageDialog();
        slidePageDialog.setFileId(fileId);
        slidePageDialog.setCurrentPosition(currentPagePosition);
        slidePageDialog.showDialog(fragmentManager);
    }

    /**
     * 播放或停止回放
     */
    private void startOrStopReview() {
        if (audioPath != null) {
            if (!PlayAudioManager.getInstance().isPlay()) {
                UmengCount.umengOnEvent("DsSayMode", "状态", "回放");
                // Each start resets the view zoom so replay runs at scale 1 from the origin. It
                // then replays strokes from beginTime and starts the progress ticker; isReplay
                // then blocks touch gestures.
                PlayAudioManager.getInstance().initFile(audioPath, audioFinishHandler);
                huashengViewResetPositionAnimation();
                huashengView.startReview(beginTime);
                startReplayProgressTimer();
                gifView.setImageDrawable(getResources().getDrawable(R.drawable.select_speak_stop));
                isReplay = true;
            } else {
                Log.e("sadasd", "startOrStopReview");
                stopReview();
                stopAudioPlay();
                UmengCount.umengOnEvent("DsSayMode", "状态", "回放被停止");
            }
        }
    }

    /*
      开始回放进度定时器
     */
    private void startReplayProgressTimer() {
        stopReplayProgressTimer();
        replayTimer = new Timer();
        replayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Elapsed time is progressTime*60 ms, mapped onto 0 to 100 against a total
                        // of recorderMillis*1000-1000 ms. Because the counter starts at 1, a 10 s
                        // recording has recorderMillis 11 and a total of 10000 ms; after 50 ticks
                        // the elapsed time is 3000 ms.
                        int porgress = (int) LinearAnimation.Linear(progressTime * 60, 0, 100, recorderMillis * 1000 - 1000);
                        replayPb.setProgress(porgress);
                    }
                });
                progressTime++;
            }
        }, 0, 60);
    }

    private void stopReplayProgressTimer() {
        if (replayTimer != null) {
            replayTimer.cancel();
        }
        // Set to 1 rather than 0, so the first tick of the next replay reads 60 ms elapsed.
        progressTime = 1;
    }

    /*
       停止回放
     */
    private void stopReview() {
        Log.e("asdasd", "stopView");
        stopReplayProgressTimer();
        isReplay = false;
        replayPb.setProgress(0);
        huashengView.stopReview();
        gifView.setImageDrawable(getResources().getDrawable(R.drawable.select_speak_play));
    }

    private void stopAudioPlay() {
        PlayAudioManager.getInstance().stop();
    }

    private void openAlertDialog() {
        new MyAlertDialog().setContent("您确定要重新录制么").showDialog(fragmentManager).setMyDilaogDismissListener(new MyAlertDialog.MyDilogDismissLisitener() {
            @Override
            public void dismiss(int position) {
                // Position 0 is the confirming choice; any other position leaves the existing
                // recording.
                if (position == 0) {
                    reRecorder();
                }
            }
        });
    }

    /**
     * 重新录制
     **/
    private void reRecorder() {
        UmengCount.umengOnEvent("DsSayMode", "状态", "重新录制");
        // Marks the work for saving even if it already has a workId, and clears the view's
        // recorded state before recording starts again.
        isReRecorder = true;
        huashengView.reRecorderSetting();
        settingUi(false);
        startRecorder();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector is fed first so mScaleFactor is up to date before the move is handled.
        scaleGestureDetector.onTouchEvent(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // During replay, moves are swallowed without reaching the drawing view.
                if (isReplay)
                    return false;
                // While a two-finger gesture is active, every move is consumed here, even when mid
                // returns null, until ACTION_UP clears startPoint.
                if (startPoint != null) {
                    midPoint = DrawUtil.mid(ev);
                    if (midPoint != null) {
                        // Scale is reset to the gesture's base each move, so the detector's factor
                        // is applied to the base, not compounded onto the last move.
                        huashengView.setScaleX(saveScaleFactor);
                        huashengView.setScaleY(saveScaleFactor);
                        float translationX = midPoint.x - startPoint.x;
                        float translationY = midPoint.y - startPoint.y;
                        // The pinch is applied only in the two tested cases; a factor of exactly 1
                        // matches neither, so the scale stays at the base. The pivot is the finger
                        // midpoint converted into the view's own coordinates.
                        if ((huashengView.getScaleX() <= 5 && mScaleFactor < 1) || (huashengView.getScaleX() >= 0.5 && mScaleFactor > 1)) { //限制缩放范围
                            midPoint = DrawUtil.castcorrdinate(midPoint, huashengView.getTranslationX(), huashengView.getTranslationY(),
                                    huashengView.getScaleX(), huashengView.getScaleX());
                            huashengView.setPivotX(midPoint.x);
                            huashengView.setPivotY(midPoint.y);
                            huashengView.setScaleX(saveScaleFactor * mScaleFactor);
                            huashengView.setScaleY(saveScaleFactor * mScaleFactor);
                        }
                        // The pan delta is multiplied by the scale capped at 2. For example, a 10
                        // px finger move gives 20 px at scale 3 and 8 px at scale 0.8.
                        huashengView.setTranslationX(startTranslation.x + translationX * (huashengView.getScaleX() > 2 ? 2 : huashengView.getScaleX()));
                        huashengView.setTranslationY(startTranslation.y + translationY * (huashengView.getScaleX() > 2 ? 2 : huashengView.getScaleX()));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isReplay) {
                    // ACTION_UP is the last finger lifting. The scale reached becomes the new
                    // base, and the correction animation may then pull it back into range.
                    saveScaleFactor = huashengView.getScaleX();
                    mScaleFactor = 1;
                    huashengViewScaleAnimation();
                    if (startPoint != null) {
                        startPoint = null;
                        startTranslation = null;
                    }
                }
                break;
            // The second finger going down records the start midpoint, translation and scale that
            // the move handling measures from.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!isReplay) {
                    huashengView.setIsMoveOn(true);
                    midPoint = DrawUtil.mid(ev);
                    startPoint = new StartPoint();
                    startPoint.x = midPoint.x;
                    startPoint.y = midPoint.y;
                    startTranslation = new PointF();
                    startTranslation.x = huashengView.getTranslationX();
                    startTranslation.y = huashengView.getTranslationY();
                    saveScaleFactor = huashengView.getScaleX();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false tells the detector the event was not handled, so the factor keeps
            // building from the start of the pinch instead of resetting each event.
            mScaleFactor = detector.getScaleFactor();
            return false;
        }
    }

    /**
     * 手势操作完成后，进行位置矫正动画
     */
    private void huashengViewScaleAnimation() {
        // Above 3 the view animates back to scale 2. Below 0.8 it returns to scale 1 at
        // translation 0,0. Scales in between are left as they are.
        if (huashengView.getScaleX() > 3)
            AnimationUtils.zoomInAnimation(huashengView, huashengView.getScaleX(), 2, 300);
        else if (huashengView.getScaleX() < 0.8)
            AnimationUtils.zoomAndTransAnimation(huashengView, huashengView.getScaleX(), 1, 0, 0, 300);
        saveScaleFactor = huashengView.getScaleX();
    }

    /**
     * 回放前界面复位
     */
    private void huashengViewResetPositionAnimation() {
        // Returns the view to scale 1 at the origin over 300 ms so replayed strokes appear in
        // place.
        AnimationUtils.zoomAndTransAnimation(huashengView, huashengView.getScaleX(), 1, 0, 0, 300);
    }

    /**
     * 录音开始
     */
    private void startRecorder() {
        Log.e("sadasd", "startOrStopReview");
        settingUi(false);
        stopReview();
        stopAudioPlay();
        // Counting starts at 1; replay progress subtracts that second back out.
        recorderMillis = 1; //录音起始计数为1
        huashengView.stopReview();
        huashengView.reset();
        // A timestamped name gives each take its own file, and the directory is created before the
        // recorder opens it.
        audioPath = Conts.SPEAK_PATH + "speak_mode" + System.currentTimeMillis() + ".spx";
        beginTime = System.currentTimeMillis();
        isRecorder = true;
        startRecorderAnimation();
        FileUtil.CreateDir(Conts.SPEAK_PATH);
        // Message 0 from the recorder means initialisation failed, and the user sees a toast.
        recorderInstance = new SpeexRecorder(audioPath, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x0) {
                    Util.showTextToast(mActivity, R.string.audio_recorde_init_error);
                }
            }
        });
        recorderInstance.setRecording(true);
        Thread th = new Thread(recorderInstance);
        th.start();

        // The first tick comes 1 s after start, and each tick reposts the next.
        handlerRunnable = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                handler.postDelayed(handlerRunnable, 1000);
            }
        };
        handler.postDelayed(handlerRunnable, 1000);
        pageLyt.setVisibility(View.GONE);
        recorderRectTv.setVisibility(View.VISIBLE);
        UmengCount.umengOnEvent("DsSayMode", "状态", "录制中");
    }

    /**
     * 录音结束
     */
    private void stopRecorder(boolean isCancel, final String path) {
        Log.e("943", "stop");
        handler.removeCallbacks(handlerRunnable);
        isRecorder = false;
        stopRecorderAnimation();
        // The counter label is reset for the next take while recorderMillis keeps the recorded
        // length.
        recorderRectTv.setText("1''");
        if (recorderInstance != null)
            recorderInstance.setRecording(false);
        recorderInstance = null;
        // When cancelling, the given file is deleted on a background thread; a null path deletes
        // nothing.
        if (isCancel) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (path != null) {
                        File file = new File(path);
                        if (file != null && file.exists())
                            file.delete();
                    }
                }
            });
            thread.start();
        }
        pageLyt.setVisibility(View.VISIBLE);
        recorderRectTv.setVisibility(View.GONE);
        settingUi(true);
    }

    private void startRecorderAnimation() {
        int duration = 300;
        AnimatorSet set = new AnimatorSet();
        // Shrinks the record circle to nothing while the seconds label fades in. When it ends, the
        // circle is hidden and the play button becomes invisible; the play button also fades out
        // if it was showing.
        set.playTogether(
                Glider.glide(Skill.QuadEaseIn, duration, ObjectAnimator.ofFloat(recorderCircleIv, "scaleX", 0)),
                Glider.glide(Skill.QuadEaseIn, duration, ObjectAnimator.ofFloat(recorderCircleIv, "scaleY", 0)),
                Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofFloat(recorderRectTv, "alpha", 0, 1)));
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                recorderRectTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recorderCircleIv.setVisibility(View.GONE);
                gifView.setVisibility(View.INVISIBLE);
                recorderTv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();

        if (gifView.getVisibility() == View.VISIBLE) {
            AnimatorSet speakLytSet = new AnimatorSet();
            speakLytSet.play(Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofFloat(gifView, "alpha", 1, 0)));
            speakLytSet.start();
        }
    }

    private void stopRecorderAnimation() {
        int duration = 300;
        AnimatorSet set = new AnimatorSet();
        // Reverses the start animation: the circle grows back, the label fades out and the play
        // button fades in. When it ends, the play button and its label are shown again.
        set.playTogether(
                Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofFloat(recorderCircleIv, "scaleX", 1)),
                Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofFloat(recorderCircleIv, "scaleY", 1)),
                Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofFloat(recorderRectTv, "alpha", 1, 0)),
                Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofFloat(gifView, "alpha", 0, 1)));
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                recorderCircleIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recorderRectTv.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                recorderTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 20 && data != null) {
            String content = data.getStringExtra("linkTextContent");
            String position = data.getStringExtra("linkTextPosition");
            if (content != null && !content.equals("")) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void SpeakHaveActionEvent(SpeakHaveActionEvent speakHaveActionEvent) {
        if (unOrperationTimer != null) {
            restartUnOrperationTimer();
        }
    }

    //显示帮助dialog
    private void showHelpDialog() {
        // Shown once; the cache key is written after the first display, so later openings skip the
        // dialog.
        String firstSpeak = BaseApplication.aCache.getAsString("fristSpeak");
        if (TextUtils.isEmpty(firstSpeak)) {
            SpeakPageHelpDialog dialog = new SpeakPageHelpDialog();
            dialog.showDialog(fragmentManager);
            BaseApplication.aCache.put("fristSpeak", "1");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back follows the same save-then-finish path as the close button. Returning true
                // consumes the key so the default back handling does not finish before saving.
                ProgressUtil.getInstance().setSecondMode().setOndismissLisitener(new ProgressUtil.MyDismissLisitener() {
                    @Override
                    public void onDismiss() {
                        finish();
                        ProgressUtil.getInstance().removeOndismissLisitener();
                    }
                });
                ProgressUtil.getInstance().showDialog(fragmentManager, "");
                saveWork();
                b = true;
                break;
            default:
                b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
}
