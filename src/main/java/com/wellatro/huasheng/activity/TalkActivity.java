/*
 * Runs a screen where the user draws on a TalkView while recording voice, then replays the strokes
 * with the audio and saves both as a page of a document. Intent extras pick between an opened work
 * and a blank page. An opened work with a stored recording starts in playback mode; a blank page
 * arms a hint timer that fires after three seconds without activity. Recording runs a
 * SpeexRecorder on its own thread while a Handler adds one to recorderMillis each second, and
 * stopping switches the controls to playback. Close (once a title is known), back, share and page
 * list each register a follow-up action as the dismiss listener of the shared ProgressUtil dialog
 * and then call saveWork; saveHandler dismisses that dialog when it gets its message. Two-finger
 * pan and zoom are handled in dispatchTouchEvent and blocked during replay.
 */
package com.wellatro.huasheng.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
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
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.dialog.AuthorizationDialog;
import com.wellatro.huasheng.dialog.CommonAlertDialog;
import com.wellatro.huasheng.dialog.SelectColorDialog;
import com.wellatro.huasheng.dialog.ShareDialog;
import com.wellatro.huasheng.dialog.SlidePageDialog;
import com.wellatro.huasheng.dialog.SpeakPageHelpDialog;
import com.wellatro.huasheng.event.SpeakHaveActionEvent;
import com.wellatro.huasheng.utils.AnimationUtils;
import com.wellatro.huasheng.utils.AudioManager;
import com.wellatro.huasheng.utils.Authorization;
import com.wellatro.huasheng.utils.CloseCanvasUtil;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.SystemUtil;
import com.wellatro.huasheng.utils.UmengConstant;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.huashengview.DrawUtil;
import com.wellatro.huasheng.view.huashengview.TalkView;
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
 * TalkActivity
 * 说出来页面
 */
@ContentView(R.layout.activity_huasheng_speak)
public class TalkActivity extends BaseDrawActivity {

    //画笔默认信息
    private int paintDialogDefaultColor = DrawUtil.PAINT_COLOR_RED;
    /**
     * Colour (above) and size last chosen in the colour dialog; they preselect the next dialog and
     * are applied to talkView.pathToolEdit when it closes.
     */
    private int paintDialogDefaultSize = DrawUtil.PAINT_SIZE_TWO;

    @ViewInject(R.id.draw_lyt)
    private View drawLyt;
    @ViewInject(R.id.speak_paint_lyt)
    private AutoRelativeLayout speakPaintLyt;
    @ViewInject(R.id.speak_page_lyt)
    private AutoRelativeLayout pageLyt;
    @ViewInject(R.id.speak_recorde_lyt)
    private AutoRelativeLayout speakRecordLyt;
    @ViewInject(R.id.speak_rect_tv)
    private TextView recorderRectTv;
    @ViewInject(R.id.gif_view)
    private ImageView gifView;
    @ViewInject(R.id.recored_tv)
    private TextView recorderTv;
    @ViewInject(R.id.replay_pb)
    private ProgressBar replayPb;
    @ViewInject(R.id.draw_speak_view)
    private TalkView talkView;
    @ViewInject(R.id.speak_circle_iv)
    private ImageView recorderCircleIv;
    @ViewInject(R.id.speak_unorperation_iv)
    private ImageView unOperationIv;
    /**
     * Null for opened works, after the hint has been shown once, and after record is pressed;
     * restart and the event subscriber then do nothing, so the hint appears at most once.
     */
    private Timer unOperationTimer; //无操作计时器

    /**
     * Null means nothing to replay, and startOrStopReview then does nothing; setData, pageClick
     * and startRecorder reset or replace it.
     */
    private String audioPath; //录音文件路径
    private String newPhotoPath;
    private SpeexRecorder recorderInstance; //录音直接对象
    private Handler audioFinishHandler; //录音播放完成handler
    /**
     * Pinch factor reported by ScaleListener; because onScale returns false it grows over the
     * whole pinch, and ACTION_UP resets it to 1.
     */
    private float mScaleFactor = 1.f;
    /**
     * Board scale at the start of the current two-finger gesture; each move applies mScaleFactor
     * to this base rather than to the scale of the last frame.
     */
    private float saveScaleFactor;
    /**
     * Non-null only between a second finger going down and the last finger lifting; ACTION_MOVE
     * uses it as the sign that a pan or zoom is in progress.
     */
    private StartPoint startPoint;
    private PointF startTranslation;

    private Handler handler;
    private Runnable handlerRunnable;
    /**
     * Recording length in one-second ticks: 0 means no recording, startRecorder sets 1, and the
     * tick handler adds one each second. For an opened work it is loaded from the stored duration;
     * it is passed to talkView.saveWork as the duration.
     */
    private long recorderMillis = 0;
    boolean isSaveOk = false;

    private Handler saveHandler;  //保存后回调handler
    private Handler mCloseCanvasHandler; //关闭画板回掉handler
    private String mTitle;  //标题
    /**
     * Set by startRecorder and passed to talkView for both saving and replay; it stays 0 for a
     * work opened with a stored recording.
     */
    private long beginTime; //录音开始时间
    private boolean isRecorder; //是否正在录音
    /**
     * When true, saveWork always saves through talkView instead of only storing the title; set by
     * reRecord and by setData when an opened work has no usable recording.
     */
    private boolean isReRecorder; //是否重新录音
    /**
     * While true, dispatchTouchEvent ignores pinch start and release and swallows moves, so the
     * board can't be moved during replay.
     */
    private boolean isReplay; //是否正在回放
    private Timer replayTimer; //回放计时器
    /**
     * Count of 60 ms replay ticks; stopReplayProgressTimer resets it to 1 and is always called
     * before a new replay timer starts, so every replay counts from 1.
     */
    private float progressTime = 0; //回放计时时间
    private ScaleGestureDetector scaleGestureDetector;

    private static final String TAG = TalkActivity.class.getSimpleName();

    /**
     * Reads the extras, builds the page through setData, then creates the Handlers; the Handlers
     * are only used by later callbacks, so creating them after setData is enough.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Util.umengOnEvent("DSSayMode", null);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String openFileId = getIntent().getStringExtra("openFileId");
        String openWorkId = getIntent().getStringExtra("openWorkId");
        newPhotoPath = getIntent().getStringExtra("newWorkPhoto");
        setData(openFileId, openWorkId);
        // Only a blank page with neither id gets the inactivity hint.
        if (TextUtils.isEmpty(openFileId) && TextUtils.isEmpty(openWorkId)) {
            //无操作计时器
            unOperationTimer = new Timer();
            startUnOperationTimer();
        }
        //手势拖拽、放大、缩小
        scaleGestureDetector = new ScaleGestureDetector(TalkActivity.this, new ScaleListener());
        // Receives one message per second from handlerRunnable while recording; it both counts the
        // tick and shows the formatted length.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                recorderMillis++;
                recorderRectTv.setText(Util.formatVoiceSecond((int) recorderMillis));
            }
        };
        //录音播放完成后回调handler
        audioFinishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only the review state, progress bar and play icon are reset here; audio playback
                // is not stopped by this handler.
                stopReview();
            }
        };

        //保存页面后调用handler
        saveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The id carried in msg.what is stored first, so the title update targets the file
                // just saved, including a new page that had no id before. Dismissing the progress
                // dialog then fires whatever dismiss listener the caller registered.
                documentId = msg.what;
                if (mTitle != null) {
                    DbManager.getInstance().updateFileTitle(mTitle, documentId);
                }
                ProgressUtil.getInstance().dismissDialog();
            }
        };
        //关闭画板页面后回调
        mCloseCanvasHandler = processCloseCanvasHandler();
    }

    @NonNull
    private Handler processCloseCanvasHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 227: //关闭任务
                        CloseCanvasUtil.getInstance().setListenerOnDismiss().dismissDialog();
                        break;
                    case 380: // 确定关闭；
                        //将输入的标题记录
                        mTitle = msg.obj.toString();
                        //保存并关闭
                        CloseCanvasUtil.getInstance().dismissDialog();
                        //显示加载框
                        showProgressDialog();
                        // mTitle was set above, so saveHandler writes it to the file after saving,
                        // and the progress dialog's dismiss listener then finishes the activity.
                        saveWork();
                        break;
                }
            }
        };
    }

    //显示保存时或者正在处理时加载对话框
    private void showProgressDialog() {
        // ProgressUtil is one shared instance, so the listener removes itself after calling
        // finish; otherwise it would fire again when the same dialog is used elsewhere.
        ProgressUtil.getInstance().setSecondMode().setOnDismissListener(new ProgressUtil.ProgressDismissListener() {
            @Override
            public void onDismiss() {
                finish();
                ProgressUtil.getInstance().removeOnDismissListener();
            }
        });
        ProgressUtil.getInstance().showDialog(fragmentManager, "");
    }

    /**
     * With both ids, it loads an existing work. The play controls are shown only when the work has
     * an audio row with a path and a duration that is neither empty nor "0"; otherwise the page
     * opens for drawing, marked for re-recording. With a missing id, it starts a new page from
     * newPhotoPath, tied to the document when openFileId is given. Both ids go through
     * Integer.parseInt, so non-numeric text throws NumberFormatException.
     */
    @Override
    protected void setData(String openFileId, String openWorkId) {
        if (openFileId != null && openWorkId != null) {
            documentId = Integer.parseInt(openFileId);
            workId = Integer.parseInt(openWorkId);
            recorderMillis = 0;
            audioPath = null;
            // Must follow the workId assignment, because getAudioDuration queries by workId;
            // recorderMillis was reset just before, so it stays 0 if no audio row exists.
            getAudioDuration();
            AudioTable audioTable = DbManager.getInstance().getModel(AudioTable.class, "wid", "=", Integer.parseInt(openWorkId));
            if (audioTable != null && audioTable.path != null && !TextUtils.isEmpty(audioTable.duration) && !audioTable.duration.equals("0")) {
                settingUi(true);
                audioPath = audioTable.getPath();
                talkView.init(openWorkId, openFileId, false);
            } else {
                // Treated like a re-recording, so saveWork will save through talkView instead of
                // taking the title-only path.
                isReRecorder = true;
                settingUi(false);
                talkView.init(openWorkId, openFileId, true);
            }

        } else {
            settingUi(false);
            isCreateNewPage = true;
            talkView.init(newPhotoPath);
            // A new page added to an existing document keeps the document id, with workId 0 so
            // saveWork saves it as a new work.
            if (openFileId != null) {
                documentId = Integer.parseInt(openFileId);
                workId = 0;
                talkView.setFileId(Integer.parseInt(openFileId));
            }
        }
        // Shows the help dialog only the first time, so later setData calls from pageClick don't
        // show it again.
        showHelpDialog();
    }

    /**
     * Runs only when a slide page dialog exists; it drops the current recording and work. An empty
     * document resets both ids and starts a standalone page; otherwise it keeps documentId and
     * adds a new page to it through setData(documentId + "", null).
     */
    @Override
    protected void pageClick(String path) {
        if (slidePageDialog != null) {
            newPhotoPath = path;
            recorderMillis = 0;
            audioPath = null;
            if (slidePageDialog.getIsEmpty()) {
                talkView.fileId = -1;
                talkView.workId = -1;
                documentId = 0;
                workId = 0;
                setData(null, null);
            } else {
                talkView.workId = -1;
                workId = 0;
                setData(documentId + "", null);
            }
        }
    }

    //开始无操作计时器
    private void startUnOperationTimer() {
        if (unOperationTimer != null) {
            // The first run shows the hint and cancels the timer, so the 3000 ms period never
            // fires a second time; restartUnOperationTimer moves that first run 3 s further away.
            unOperationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the view changes are posted to
                    // the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUnOperationAnimation();
                            stopUnOperationTimer();
                        }
                    });
                }
            }, 3000L, 3000L);
        }
    }

    //重新开始计时（有操作时被调用）
    private void restartUnOperationTimer() {
        // A cancelled java.util.Timer can't take new tasks, so a fresh Timer is created; the null
        // check keeps a stopped hint from being re-armed.
        if (unOperationTimer != null) {
            unOperationTimer.cancel();
            unOperationTimer.purge();
            unOperationTimer = new Timer();
            startUnOperationTimer();
        }
    }

    //结束无操作计时器
    private void stopUnOperationTimer() {
        if (unOperationTimer != null) {
            unOperationTimer.cancel();
            unOperationTimer = null;
        }
    }

    //显示无操作提醒动画
    @SuppressWarnings("all")
    private void showUnOperationAnimation() {
        // Starts the bounce from the icon's current Y plus a screen-scaled offset of 30, then
        // makes the icon visible.
        AnimationUtils.downAndUpTranslationAnimation(unOperationIv.getY() + AutoUtils.getPercentHeightSize(30), true, unOperationIv, 500);
        unOperationIv.setVisibility(View.VISIBLE);
    }

    //隐藏无操作提醒动画
    @SuppressWarnings("all")
    private void hideUnOperationAnimation() {
        unOperationIv.setVisibility(View.GONE);
    }

    private void getAudioDuration() {
        try {
            // Selects the first AudioTable row for the current workId. Only DbException is caught;
            // a stored duration that isn't a number makes Long.parseLong throw.
            AudioTable audioTable = DbManager.getInstance().dbUtils.selector(AudioTable.class).where("wid", "=", workId).findFirst();
            if (audioTable != null) {
                // An empty stored duration counts as 0.
                recorderMillis = TextUtils.isEmpty(audioTable.duration) ? 0 : Long.parseLong(audioTable.duration);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * True shows the play button and its label and hides the paint button; false does the reverse.
     * The parameter hides the field of the same name and leaves it unchanged.
     */
    private void settingUi(boolean isRecorder) {
        if (isRecorder) {
            speakPaintLyt.setVisibility(View.GONE);
            gifView.setVisibility(View.VISIBLE);
            recorderTv.setVisibility(View.VISIBLE);
        } else {
            gifView.setVisibility(View.GONE);
            speakPaintLyt.setVisibility(View.VISIBLE);
            recorderTv.setVisibility(View.GONE);
        }
    }

    protected void setListener(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        // Stops replay, the hint timer and the one-second tick before the base class tears down;
        // setRecording(false) lets the recorder thread end.
        talkView.stopReview();
        stopUnOperationTimer();
        handler.removeCallbacks(handlerRunnable);
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
            recorderInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends both the drawing replay and the audio, since stopReview alone
        // doesn't stop the audio.
        Log.e(TAG, "startOrStopReview");
        stopReview();
        stopAudioPlay();
        super.onPause();
    }

    /**
     * Each button that saves (close with a title, share, page list) stops replay and audio first,
     * then registers its follow-up on the progress dialog and calls saveWork.
     */
    @Event({R.id.close_btn, R.id.send_btn, R.id.gif_view, R.id.speak_recorde_lyt, R.id.speak_paint_lyt, R.id.speak_page_lyt})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                stopReview();
                stopAudioPlay();
                // A document that already has a title is saved and closed at once; otherwise the
                // close-canvas dialog asks for a title and its 380 message starts the save.
                FileTable fileTable = DbManager.getInstance().getModel(FileTable.class, "id", "=", documentId);
                if (fileTable != null && !TextUtils.isEmpty(fileTable.title)) {
                    showProgressDialog();
                    saveWork();
                } else {
                   showCloseCanvasDialog();
                }
                UmengConstant.umengOnEvent("DsSayMode", "一般事件", "关闭画布");
                break;
            case R.id.gif_view:
                startOrStopReview();
                break;
            case R.id.send_btn:
                Log.d(TAG, "onClick: upload files");
                // Sharing counts as activity, so the hint countdown starts over.
                restartUnOperationTimer();
                stopReview();
                stopAudioPlay();
                // The listener is registered before saveWork, so the dismiss sent through
                // saveHandler leads to the share dialog with the id that saveHandler just stored.
                ProgressUtil.getInstance().setSecondMode().setOnDismissListener(new ProgressUtil.ProgressDismissListener() {
                    @Override
                    public void onDismiss() {
                        showUploadDialog(documentId);
                        ProgressUtil.getInstance().removeOnDismissListener();
                    }
                });
                ProgressUtil.getInstance().showDialog(fragmentManager, "");
                saveWork();
                UmengConstant.umengOnEvent("DsSayMode", "一般事件", "分享");
                break;
            case R.id.speak_recorde_lyt:
                stopUnOperationTimer();
                hideUnOperationAnimation();
                UmengConstant.umengOnEvent("DsSayMode", "状态", "录制");
                // The same button starts and stops recording. Pressing it also ends the inactivity
                // hint for good, because the timer is set to null.
                if (!isRecorder) {
                    // A nonzero length means a recording exists, so the user must confirm before
                    // it is replaced; a confirmed choice goes through reRecord.
                    if (recorderMillis != 0) {
                        openAlertDialog();
                    } else {
                        Log.d(TAG, "onClick: start recording");
                        // Only shows the authorization dialog when permission is missing;
                        // startRecorder runs next in either case.
                        checkAudioPermission();
                        startRecorder();
                    }
                } else {
                    stopRecorder(false, null);
                }
                break;
            case R.id.speak_paint_lyt:
                showColorDialog();
                restartUnOperationTimer();
                break;
            case R.id.speak_page_lyt:
                //保存页面
                Log.e(TAG, "save work");
                // Saves first so the page list includes this page; the dismiss listener opens it
                // with the id stored by saveHandler.
                stopReview();
                stopAudioPlay();
                ProgressUtil.getInstance().setSecondMode().setOnDismissListener(new ProgressUtil.ProgressDismissListener() {
                    @Override
                    public void onDismiss() {
                        goPageActivity(documentId);
                        ProgressUtil.getInstance().removeOnDismissListener();
                    }
                });
                ProgressUtil.getInstance().showDialog(fragmentManager, "");
                saveWork();
                break;
        }
    }

    /**
     * The finish listener removes itself from the shared CloseCanvasUtil, as showProgressDialog
     * does for ProgressUtil.
     */
    private void showCloseCanvasDialog() {
        CloseCanvasUtil.getInstance().setOnCloseCanvasDismissListener(new CloseCanvasUtil.CloseCanvasDismissListener() {
            @Override
            public void onDismiss() {
                finish();
                CloseCanvasUtil.getInstance().removeOnCloseCanvasDismissListener();
            }
        });
        // mCloseCanvasHandler receives the dialog's 227 or 380 result.
        CloseCanvasUtil.getInstance().showDialog(fragmentManager, mCloseCanvasHandler, documentId);
    }

    /**
     * Uses SystemUtil.hasPermission for RECORD_AUDIO and asks through AuthorizationDialog set to
     * Authorization.AUDIO; it does not wait for the answer.
     */
    private void checkAudioPermission() {
        if (!SystemUtil.hasPermission(this, "android.permission.RECORD_AUDIO"))
        {
            AuthorizationDialog dialog = new AuthorizationDialog();
            dialog.authorization = Authorization.AUDIO;
            dialog.showDialog(this.fragmentManager);
        }
    }

    /**
     * 画笔颜色选择dialog
     */
    private void showColorDialog() {
        SelectColorDialog dialog = new SelectColorDialog();
        // drawLyt 模糊的图片
        Bitmap bitmap = Util.convertViewToBitmap(drawLyt);
        // The snapshot of drawLyt becomes the dialog's blurred background.
        dialog.setBlurImg(bitmap);
        dialog.setdefaultChoiceId(paintDialogDefaultColor, paintDialogDefaultSize);
        dialog.setMyDilaogDismissListener(new SelectColorDialog.MyDilogDismissLisitener() {
            @Override
            public void dismiss(int color, int size) {
                // Stored first, so the next dialog opens with this choice, then applied to the
                // pen.
                paintDialogDefaultColor = color;
                paintDialogDefaultSize = size;
                talkView.pathToolEdit.selectPaintColor(paintDialogDefaultColor);
                talkView.pathToolEdit.selectPaintWidth(paintDialogDefaultSize);
            }
        });
        dialog.showDialog(fragmentManager);
    }

    /**
     * 分享的Dialog
     *
     * @param fileId
     */
    private void showUploadDialog(int fileId) {
        // Dismissing here clears the progress dialog itself; the share listener has already been
        // removed from the chain by then.
        ProgressUtil.getInstance().dismissDialog();
        ShareDialog dialog = new ShareDialog();
        dialog.showDialog(fragmentManager, fileId);
    }

    private void saveWork() {
        // An existing work opened with a valid recording needs no new save, so only the title is
        // stored and the progress dialog closed (saveHandler). Its dismiss listener then runs the
        // follow-up action, such as finish, share or page navigation.
        if (workId != 0 && !isReRecorder) {
            saveHandler.sendEmptyMessage(documentId);
        } else {
            // Ends any recording, which also switches the controls to playback, then saves drawing
            // and audio through talkView with saveHandler as the callback; recorderMillis is
            // passed as the duration.
            stopRecorder(false, null);
            talkView.saveWork(mActivity, saveHandler, audioPath, recorderMillis, beginTime);
        }
    }

    private void goPageActivity(int fileId) {
        // Updates currentPagePosition first, so the page dialog opens at the current page.
        calCurrentPosition();
        slidePageDialog = new SlidePageDialog();
        slidePageDialog.setFileId(fileId);
        slidePageDialog.setCurrentPosition(currentPagePosition);
        slidePageDialog.showDialog(fragmentManager);
    }

    /**
     * 开始或关闭回放
     */
    private void startOrStopReview() {
        // Acts as a toggle on AudioManager's play state; with no recording it does nothing.
        if (audioPath != null) {
            if (!AudioManager.getInstance().isPlay()) {
                UmengConstant.umengOnEvent("DsSayMode", "状态", "回放");
                // audioFinishHandler receives the end-of-audio message and ends the review.
                AudioManager.getInstance().initFile(audioPath, audioFinishHandler);
                // Animates the board back to scale 1 so the replay isn't shown zoomed or shifted.
                huashengViewResetPositionAnimation();
                talkView.startReview(beginTime);
                startReplayProgressTimer();
                gifView.setImageDrawable(getResources().getDrawable(R.drawable.select_speak_stop));
                // From here on dispatchTouchEvent blocks gestures until stopReview clears the
                // flag.
                isReplay = true;
            } else {
                Log.e(TAG, "startOrStopReview");
                stopReview();
                stopAudioPlay();
            }

        }
    }

    //开始回放计时
    private void startReplayProgressTimer() {
        // Cancels any earlier timer and resets progressTime to 1 before a new one starts, so two
        // replays never update the bar at once.
        stopReplayProgressTimer();
        replayTimer = new Timer();
        replayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Elapsed time is progressTime * 60 ms, and the span is recorderMillis *
                        // 1000 - 1000 ms, which removes the starting value of 1 set in
                        // startRecorder. With recorderMillis 5 the span is 4000 ms, reached at
                        // about tick 67.
                        int progress = (int) LinearAnimation.Linear(progressTime * 60, 0, 100, recorderMillis * 1000 - 1000);
                        replayPb.setProgress(progress);
                    }
                });
                // The increment runs on the timer thread, while the UI runnable above reads the
                // value later.
                progressTime++;
            }
        }, 0, 60);
    }

    //取消回放计时
    private void stopReplayProgressTimer() {
        if (replayTimer != null) {
            replayTimer.cancel();
        }
        // Counting starts at 1 again, not 0.
        progressTime = 1;
    }

    /**
     * Resets the replay timer, flag, progress bar, drawing replay and play icon but leaves audio
     * playing; callers that need silence also call stopAudioPlay.
     */
    private void stopReview() {
        Log.e(TAG, "stopView");
        stopReplayProgressTimer();
        isReplay = false;
        replayPb.setProgress(0);
        talkView.stopReview();
        gifView.setImageDrawable(getResources().getDrawable(R.drawable.select_speak_play));
    }

    private void stopAudioPlay() {
        AudioManager.getInstance().stop();
    }

    private void openAlertDialog() {
        CommonAlertDialog dialog = new CommonAlertDialog();
        // Only a result of 0 leads to re-recording; any other result leaves the old recording.
        dialog.setContent("您确定要重新录制么").showDialog(fragmentManager).setCommonDialogDismissListener(new CommonAlertDialog.CommonDialogDismissListener() {
            @Override
            public void dismiss(int result) {
                if (result == 0) {
                    reRecord();
                }
            }
        });
    }

    private void reRecord() {
        UmengConstant.umengOnEvent("DsSayMode", "状态", "重新录制");
        // Set before recording so the next saveWork saves the new audio instead of only the title.
        isReRecorder = true;
        talkView.reRecorderSetting();
        settingUi(false);
        startRecorder();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The scale detector sees every event first and updates mScaleFactor; the switch then
        // applies that factor together with the finger midpoint.
        scaleGestureDetector.onTouchEvent(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            // A second finger going down starts a gesture: the midpoint, translation and scale are
            // captured as the base for all moves until the last finger lifts.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!isReplay) {
                    talkView.setIsMoveOn(true);
                    PointF mid1 = DrawUtil.mid(ev);
                    startPoint = new StartPoint();
                    startPoint.x = mid1.x;
                    startPoint.y = mid1.y;

                    startTranslation = new PointF();
                    startTranslation.x = talkView.getTranslationX();
                    startTranslation.y = talkView.getTranslationY();
                    saveScaleFactor = talkView.getScaleX();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Returning false here keeps moves from being dispatched at all during replay.
                if (isReplay) {
                    return false;
                } else if (startPoint != null) {
                    PointF mid11 = DrawUtil.mid(ev);
                    if (mid11 != null) {
                        // Scale is reset to the gesture's base scale each frame, so getScaleX
                        // equals saveScaleFactor for the check and conversion below.
                        talkView.setScaleX(saveScaleFactor);
                        talkView.setScaleY(saveScaleFactor);
                        // Pan equals the midpoint's shift times the scale, capped at 2: with dx 10
                        // the move is 15 px at scale 1.5 and 20 px at scale 3.
                        float dx = mid11.x - startPoint.x;
                        float dy = mid11.y - startPoint.y;

                        //拖拽时缩放比例限制范围
                        if ((talkView.getScaleX() <= 5.f && mScaleFactor < 1) || (talkView.getScaleX() >= 0.5f && mScaleFactor > 1)){
                            // Reached when shrinking at base scale up to 5 or growing at base
                            // scale from 0.5. Example: base 1 and factor 1.2 match the second
                            // clause, so the pivot moves to the converted midpoint and the scale
                            // becomes 1.2. A factor of exactly 1 matches neither, and the scale
                            // stays at the base.
                            mid11 = DrawUtil.castCoordinate(mid11, talkView.getTranslationX(), talkView.getTranslationY(), talkView.getScaleX(),talkView.getScaleX());
                            talkView.setPivotX(mid11.x);
                            talkView.setPivotY(mid11.y);
                            talkView.setScaleX(saveScaleFactor * mScaleFactor);
                            talkView.setScaleY(saveScaleFactor * mScaleFactor);
                        }
                        //拖拽时移动比例限制范围
                        talkView.setTranslationX(startTranslation.x + dx * ((talkView.getScaleX() > 2.f) ? 2.f : talkView.getScaleX()));
                        talkView.setTranslationY(startTranslation.y + dy * ((talkView.getScaleX() > 2.f) ? 2.f : talkView.getScaleX()));

                    }
                    // Consumes two-finger moves, so they never reach the TalkView as drawing
                    // input.
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // Only the last finger lifting ends the gesture; lifting one of two fingers keeps
                // startPoint until then.
                if (!isReplay) {
                    saveScaleFactor = talkView.getScaleX();
                    mScaleFactor = 1;
                    huashengViewScaleAnimation();
                    if (startPoint != null) {
                        startPoint = null;
                        startTranslation = null;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    //画板放大缩放动画
    private void huashengViewScaleAnimation() {
        // After release the scale is snapped: above 3 it animates to 2, and below 0.8 it animates
        // to 1 through zoomAndTransAnimation with 0 and 0 as its other targets; a release at 3.5
        // ends at 2 and one at 0.6 ends at 1.
        if (talkView.getScaleX() > 3.f) {
            //缩放动画
            AnimationUtils.zoomInAnimation(talkView, talkView.getScaleX(), 2.f, 300);
        } else if (talkView.getScaleX() < 0.8f) {
            //移动缩放动画
            AnimationUtils.zoomAndTransAnimation(talkView, talkView.getScaleX(), 1.f, 0, 0, 300);
        }
        // Reads the scale as the snap animation begins; the next two-finger touch reads it again
        // anyway.
        saveScaleFactor = talkView.getScaleX();
    }

    //重置位置的动画
    private void huashengViewResetPositionAnimation() {
        // Same call as the below-0.8 snap, used without any threshold before replay.
        AnimationUtils.zoomAndTransAnimation(talkView, talkView.getScaleX(), 1.f, 0, 0, 300);
    }

    private void startRecorder() {

        Log.e(TAG, "startOrStopReview");
        settingUi(false);
        stopReview();
        stopAudioPlay();
        // Starts at 1, not 0, so the length is nonzero at once and a later tap on record asks
        // before re-recording.
        recorderMillis = 1;
        talkView.stopReview();
        talkView.reset();
        // A new recording has to be saved, also on a page already saved without one.
        talkView.reRecorderSetting();
        // The timestamp gives each recording its own file name; the directory is created before
        // the recorder thread writes to it.
        audioPath = Constant.SPEAK_PATH + "speak_mode" + System.currentTimeMillis() + ".spx";
        // Taken as recording starts; talkView uses it for saving and replay.
        beginTime = System.currentTimeMillis();
        isRecorder = true;
        startRecorderAnimation();
        FileUtil.CreateDir(Constant.SPEAK_PATH);
        // The recorder posts 0 to this Handler when it can't start; that case only shows a toast.
        recorderInstance = new SpeexRecorder(audioPath, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Util.showTextToast(mActivity, R.string.audio_recorde_init_error);
                }
            }
        });
        // The flag must be set before the thread starts; setRecording(false) in stopRecorder and
        // onDestroy ends recording.
        recorderInstance.setRecording(true);
        Thread th = new Thread(recorderInstance);
        th.start();

        // The runnable re-posts itself every 1000 ms and sends one tick each time, until
        // removeCallbacks in stopRecorder or onDestroy.
        handlerRunnable = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                handler.postDelayed(handlerRunnable, 1000);
            }
        };
        handler.postDelayed(handlerRunnable, 1000);
        // The page button stays hidden while recording and the length counter takes its place.
        pageLyt.setVisibility(View.GONE);
        recorderRectTv.setVisibility(View.VISIBLE);
    }

    private void stopRecorder(boolean isCancel, final String path) {
        Log.e(TAG, "stop");
        // The tick is removed first so recorderMillis no longer changes once recording stops.
        handler.removeCallbacks(handlerRunnable);
        isRecorder = false;
        stopRecorderAnimation();
        // Resets the counter text before it fades out.
        recorderRectTv.setText("1''");
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
        }
        recorderInstance = null;
        // When isCancel is true, the file at path is deleted on a separate thread, off the UI
        // thread.
        if (isCancel) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (path != null) {
                        File file = new File(path);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                }
            });
            thread.start();
        }
        pageLyt.setVisibility(View.VISIBLE);
        recorderRectTv.setVisibility(View.GONE);
        // Ends in playback mode even when saveWork calls this with nothing recorded.
        settingUi(true);
    }

    private void startRecorderAnimation() {
        // Over 300 ms the record circle shrinks to 0 and the counter fades in; the play button
        // fades out separately only if it is visible.
        int duration = 300;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                Glider.glide(Skill.QuadEaseIn, duration, ObjectAnimator.ofFloat(recorderCircleIv, "scaleX", 0f)),
                Glider.glide(Skill.QuadEaseIn, duration, ObjectAnimator.ofFloat(recorderCircleIv, "scaleY", 0f)),
                Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofFloat(recorderRectTv, "alpha", 0.f, 1.f)));
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                recorderRectTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recorderCircleIv.setVisibility(View.GONE);
                // INVISIBLE keeps the play button's space in the layout, unlike the GONE used for
                // the circle and label.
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
        animatorSet.start();
        if (gifView.getVisibility() == View.VISIBLE) {
            AnimatorSet animatorSet1 = new AnimatorSet();
            animatorSet1.play(Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofFloat(gifView, "alpha", 1f, 0f)));
            animatorSet1.start();
        }
    }

    private void stopRecorderAnimation() {
        int duration = 300;
        // Reverse of startRecorderAnimation: the circle grows back, the counter fades out and the
        // play button fades in.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofFloat(recorderCircleIv, "scaleX", 1f)),
                Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofFloat(recorderCircleIv, "scaleY", 1f)),
                Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofFloat(recorderRectTv, "alpha", 1f, 0f)),
                Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofFloat(gifView, "alpha", 0f, 1f)));
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                recorderCircleIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the counter is gone and the play button and label show, matching
                // settingUi(true) in stopRecorder.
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
        animatorSet.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == Constant.TEXT_LINK_REQUEST) {
            if (data != null) {
                String content = data.getStringExtra("linkTextContent");
                data.getStringExtra("linkTextPosition");
                if (content != null && !content.equals("")) {
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Midpoint of the two fingers when the gesture began.
     */
    class StartPoint {
        float x;
        float y;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Because false is returned, the detector keeps the span from the pinch's start, so
            // this factor is relative to the base scale and not to the last event.
            mScaleFactor = detector.getScaleFactor();
            return false;
        }
    }

    /**
     * EventBus subscriber: each posted SpeakHaveActionEvent pushes the hint back by 3 s while the
     * hint timer exists.
     */
    @Subscribe
    public void SpeakHaveActionEvent(SpeakHaveActionEvent speakHaveActionEvent) {
        if (unOperationTimer != null) {
            restartUnOperationTimer();
        }
    }

    private void showHelpDialog() {
        // Any non-empty value stored under "fristSpeak" in BaseApplication.aCache suppresses the
        // help dialog, so it shows once; the flag is written right after showing.
        String fristSpeak = BaseApplication.aCache.getAsString("fristSpeak");
        if (TextUtils.isEmpty(fristSpeak)) {
            SpeakPageHelpDialog helpDialog = new SpeakPageHelpDialog();
            helpDialog.showDialog(fragmentManager);
            BaseApplication.aCache.put("fristSpeak", "1");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and turned into save-then-finish through the progress dialog; unlike
        // the buttons, this path does not stop replay or audio first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ProgressUtil.getInstance().setSecondMode().setOnDismissListener(new ProgressUtil.ProgressDismissListener() {
                @Override
                public void onDismiss() {
                    finish();
                    ProgressUtil.getInstance().removeOnDismissListener();
                }
            });
            ProgressUtil.getInstance().showDialog(fragmentManager, "");
            saveWork();
            // Returning true keeps the default back handling from closing the screen before the
            // save completes.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
