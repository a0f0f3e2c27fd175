/*
 * Runs the photo annotation screen: setData loads a stored work or a new photo into the
 * AnnotationView, and toolbar clicks choose brushes, colours, text links, cropping, paging and
 * sharing. Close, send, back and page switching share one pattern: a dismiss listener is set on
 * the shared ProgressUtil dialog, the dialog is shown, and saveDocument is started with
 * saveHandler, which stores the resulting file id in documentId and then dismisses the dialog so
 * the listener acts on it. Two-finger zoom and pan are handled in dispatchTouchEvent, which
 * combines the ScaleGestureDetector factor with the finger midpoint. Holding the voice button
 * records a Speex clip on a worker thread; sliding up or releasing too soon discards it, otherwise
 * the clip is added to the view. EventBus subscribers show or hide the edit bar for the item
 * selected in the view.
 */
package com.wellatro.huasheng.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.gauss.recorder.SpeexRecorder;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseDrawActivity;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.dialog.DrawPageHelpDialog;
import com.wellatro.huasheng.dialog.SelectColorDialog;
import com.wellatro.huasheng.dialog.SelectPaintDialog;
import com.wellatro.huasheng.dialog.ShareDialog;
import com.wellatro.huasheng.dialog.SlidePageDialog;
import com.wellatro.huasheng.event.DrawToolClickModeEvent;
import com.wellatro.huasheng.event.DrawToolLinkTextClickModeEvent;
import com.wellatro.huasheng.utils.AnimationUtils;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.utils.ProgressUtil.ProgressDismissListener;
import com.wellatro.huasheng.utils.UmengConstant;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.huashengview.DrawUtil;
import com.wellatro.huasheng.view.huashengview.AnnotationView;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_huasheng)
public class HuashengActivity extends BaseDrawActivity {
    /**
     * Request code for the crop screen; onActivityResult uses it to tell a crop result apart from
     * a text-link result.
     */
    public static final int CROP_REQUEST_CODE = 2000;

    @ViewInject(R.id.blur_iv)
    private ImageView blurImg;
    @ViewInject(R.id.draw_view)
    private AnnotationView huashengView;
    @ViewInject(R.id.draw_lyt)
    private View drawLyt;
    @ViewInject(R.id.edit_lyt)
    private AutoRelativeLayout editLyt;
    /**
     * parentId makes the lookup search inside edit_lyt, so these two buttons belong to the edit
     * bar that the click-mode events show and hide.
     */
    @ViewInject(parentId = R.id.edit_lyt, value = R.id.edit_btn)
    private Button editBtn;
    @ViewInject(parentId = R.id.edit_lyt, value = R.id.delete_btn)
    private Button deleteBtn;
    /**
     * Voice button; recording is driven by MyOnTouchListener on its raw touches, not by a click
     * event, because one recording spans press, slide and release.
     */
    @ViewInject(R.id.sound_iv_lyt)
    private AutoRelativeLayout menuVoiceBtn;
    @ViewInject(R.id.mic_lyt)
    private View micLyt;
    /**
     * This image shows the volume level through micHandler and is moved by the record and cancel
     * animations.
     */
    @ViewInject(parentId = R.id.mic_lyt, value = R.id.audio_recorde_mic_img)
    private ImageView recorderImg;
    @ViewInject(parentId = R.id.mic_lyt, value = R.id.audio_cancel_recorde_mic_img)
    private ImageView cancelMicImg;
    @ViewInject(R.id.audio_recorde_text)
    private TextView recorderTv;

    private float mScaleFactor = 1.f;// 记录当前放大倍数，用于和saveScaleFactor进行比较，判断操作是放大还是缩小
    /**
     * Fed every touch at the top of dispatchTouchEvent, so mScaleFactor is already updated when
     * the move case reads it.
     */
    private ScaleGestureDetector scaleGestureDetector;
    private float saveScaleFactor;// 记录最近保存的放大倍数

    private float startDis;
    private float endDis;
    /**
     * Midpoint of the first two pointers, recomputed on each move; after mapping into view
     * coordinates it becomes the zoom pivot.
     */
    private PointF midPoint;
    private PointF startTranslation;//保存当前位置的偏移
    private float saveDX, saveDY;
    private StartPoint startPoint;//保存按下的位置
    private PointF saveMidPoint;

    private int paintDialogDefaultId = R.id.paint_bold;//默认设置画笔和颜色
    /**
     * Last colour and size returned by the colour dialog; they start at 0 and are passed back as
     * the dialog's preselection next time.
     */
    private int paintDialogDefaultColor;
    private int paintDialogDefaultSize;

    private AudioManager audioManager;
    private long downTime;
    /**
     * Last text link selected in the view; edit_btn sends its content and tag to LinkTextActivity,
     * and it is set to null when that selection ends.
     */
    private DrawToolLinkTextClickModeEvent drawToolLinkTextClickModeEvent;
    private boolean init;
    /**
     * Set while the finger is slid up to cancel, or after a too-short press; micHandler stops
     * swapping the mic image while it is true, and the stop path deletes the clip.
     */
    private boolean isCancelRecord;
    /**
     * Set on release so that a recorder which reports ready after the finger is already up is
     * stopped at once.
     */
    boolean isUp;
    /**
     * Thirteen mic images, index 0 to 12, loaded in setData(Bundle); micHandler reads from them by
     * volume level.
     */
    private Drawable[] micDrawble;
    /**
     * Photo for a new work: taken from the intent, then replaced by a crop result or by a page
     * picked in the page dialog.
     */
    private String newPhotoPath;
    /**
     * Set true when recording starts and set false only when the recorder reports that it started,
     * so a clip is kept only after that report.
     */
    boolean recorderFailed;
    private SpeexRecorder recorderInstance;
    private Handler saveHandler;
    private int saveMicY;
    long startRecoderTime;
    /**
     * Cleared when a press arrives while the mic panel is still visible; the move case then does
     * nothing and the release case only sets it back to true.
     */
    boolean flag = true;

    // 根据音量等级切换话筒图片
    Handler micHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Levels arrive via sendMessage, so the image is changed on the thread that created
            // this handler. Level 0 shows image 0, levels 1 to 4 show images 5, 7, 9 and 11, and
            // any other value, e.g. 7, shows image 12.
            if (!isCancelRecord) {
                switch (msg.what) {
                    case 0:
                        recorderImg.setImageDrawable(micDrawble[0]);
                        break;
                    case 1:
                        recorderImg.setImageDrawable(micDrawble[5]);
                        break;
                    case 2:
                        recorderImg.setImageDrawable(micDrawble[7]);
                        break;
                    case 3:
                        recorderImg.setImageDrawable(micDrawble[9]);
                        break;
                    case 4:
                        recorderImg.setImageDrawable(micDrawble[11]);
                        break;
                    default:
                        recorderImg.setImageDrawable(micDrawble[12]);
                        break;
                }
            }
        }
    };

    /**
     * xUtils routes these ids to this method. Every click first stops audio playback in the view
     * and hides the edit bar, so the bar is hidden before each action runs.
     */
    @Event({R.id.close_btn, R.id.undo_iv, R.id.redo_iv, R.id.crop_iv, R.id.send_btn, R.id.paint_iv_lyt
            , R.id.color_iv_lyt, R.id.text_iv_lyt, R.id.page_iv_lyt, R.id.edit_btn
            , R.id.delete_btn})
    private void onClick(View v) {
        huashengView.stopAudioView();
        clearEditAndDeleteIcon();
        switch (v.getId()) {
            case R.id.close_btn:
                Log.e("sadasd", "close:" + huashengView.isSaved);
                if (!huashengView.isSaved) {
                    // The listener is registered and the dialog shown before the save starts, so
                    // the dismiss from saveHandler finds the listener; it unregisters itself so
                    // later dialogs do not finish the activity.
                    ProgressUtil.getInstance().setSecondMode().setOnDismissListener(new ProgressDismissListener() {
                        @Override
                        public void onDismiss() {
                            finish();
                            ProgressUtil.getInstance().removeOnDismissListener();
                        }
                    });
                    ProgressUtil.getInstance().showDialog(fragmentManager, "");
                    huashengView.saveDocument(mActivity, saveHandler);
                }
                break;
            case R.id.undo_iv:
                huashengView.undo();
                UmengConstant.umengOnEvent("DSDrawMode", "一般事件", "撤销");
                break;
            case R.id.redo_iv:
                UmengConstant.umengOnEvent("DSDrawMode", "一般事件", "还原");
                huashengView.redo();
                break;
            case R.id.crop_iv:
                goCropPage();
                UmengConstant.umengOnEvent("DSDrawMode", "一般事件", "剪裁");
                break;
            case R.id.send_btn:
                Log.e("sadasd", "send:" + huashengView.isSaved);
                if (!huashengView.isSaved) {
                    ProgressUtil.getInstance().setSecondMode().setOnDismissListener(new ProgressDismissListener() {
                        @Override
                        public void onDismiss() {
                            // documentId here is the value saveHandler stored from the save result,
                            // because this runs on dismiss, after the handler has set it.
                            showUploadDialog(documentId);
                            ProgressUtil.getInstance().removeOnDismissListener();
                        }
                    });
                    ProgressUtil.getInstance().showDialog(fragmentManager, "");
                    huashengView.saveDocument(mActivity, saveHandler);
                }
                break;
            case R.id.paint_iv_lyt:
                showPaintDialog();
                break;
            case R.id.color_iv_lyt:
                showColorDialog();
                break;
            case R.id.text_iv_lyt:
                // Opens LinkTextActivity with no content or position extras; the result comes back
                // under TEXT_LINK_REQUEST, where non-empty text is added to the view.
                Intent intent = new Intent(mActivity, LinkTextActivity.class);
                startActivityForResult(intent, Constant.TEXT_LINK_REQUEST);
                mActivity.overridePendingTransition(R.anim.share_dialog_in, R.anim.share_dialog_out);
                UmengConstant.umengOnEvent("DSDrawMode", "一般事件", "添加文字");
                break;
            case R.id.page_iv_lyt:
                // Unlike close and send, the dialog is shown before checking isSaving. If a save
                // is already running, the dialog is dismissed at once and the page picker still
                // opens with the current documentId.
                ProgressUtil.getInstance().setSecondMode().setOnDismissListener(new ProgressDismissListener() {
                    @Override
                    public void onDismiss() {
                        goPageActivity(documentId);
                        ProgressUtil.getInstance().removeOnDismissListener();
                    }
                });
                ProgressUtil.getInstance().showDialog(fragmentManager, "");
                if (!huashengView.isSaved) {
                    huashengView.saveDocument(mActivity, saveHandler);
                }else {
                    ProgressUtil.getInstance().dismissDialog();
                }
                break;
            case R.id.edit_btn:
                // Only a held text-link selection can be edited; without one the click has already
                // hidden the edit bar and does nothing more.
                if (drawToolLinkTextClickModeEvent != null) {
                    goLinkText();
                    UmengConstant.umengOnEvent("DSDrawMode", "一般事件", "修改文字");
                }
                break;
            case R.id.delete_btn:
                // Removes the item the view has selected, then hides the bar that offered the
                // action.
                huashengView.removeClickView();
                editLyt.setVisibility(View.GONE);
                editBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Starts CropPreActivity with the photo to crop under cropKey; the cropped path returns
     * through CROP_REQUEST_CODE.
     */
    private void goCropPage() {
        Intent intent = new Intent(HuashengActivity.this, CropPreActivity.class);
        // A stored work (the view's workId is not -1, also once a new work is saved) has its photo
        // path read from the database. An unsaved work uses the photo path passed in the intent.
        // If findFirst returns no row, workTable is null here.
        if (huashengView.workId != -1) {
            try {
                DocumentTable workTable = DbManager.getInstance().dbUtils.selector(DocumentTable.class).where("id", "=", huashengView.workId).findFirst();
                intent.putExtra("cropKey", workTable.photoPath);
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            intent.putExtra("cropKey", newPhotoPath);
        }
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    /**
     * Opens the share dialog for the saved file id and marks the view unsaved, so the next send,
     * close or page tap saves again before acting.
     */
    private void showUploadDialog(int fileId) {
        ShareDialog dialog = new ShareDialog();
        dialog.showDialog(fragmentManager, fileId);
        huashengView.isSaved = false;
    }

    /**
     * The tag is sent as linkTextPosition and returns under the same key, where onActivityResult
     * passes it to addTextLink.
     */
    private void goLinkText() {
        Intent intent = new Intent(mActivity, LinkTextActivity.class);
        intent.putExtra("linkTextContent", drawToolLinkTextClickModeEvent.content);
        intent.putExtra("linkTextPosition", drawToolLinkTextClickModeEvent.tag);
        startActivityForResult(intent, Constant.TEXT_LINK_REQUEST);
        mActivity.overridePendingTransition(R.anim.share_dialog_in, R.anim.share_dialog_out);
    }


    /**
     * Only one page dialog exists at a time: if one is still added to the fragment manager,
     * nothing opens and the view is just marked unsaved. calCurrentPosition is called before
     * currentPagePosition is passed to the new dialog.
     */
    private void goPageActivity(int fileId) {
        if (slidePageDialog == null || !slidePageDialog.isAdded()) {
            calCurrentPosition();
            slidePageDialog = new SlidePageDialog();
            slidePageDialog.setFileId(fileId);
            slidePageDialog.setCurrentPosition(currentPagePosition);
            slidePageDialog.showDialog(fragmentManager);
        }else {
            huashengView.isSaved = false;
        }
    }

    /**
     * Snapshots the drawing area as a bitmap for the dialog's background and preselects the last
     * brush; on dismiss the chosen id is remembered and applied through choicePaint.
     */
    private void showPaintDialog() {
        SelectPaintDialog dialog = new SelectPaintDialog();
        Bitmap bitmap = Util.convertViewToBitmap(drawLyt);
        dialog.setBlurImg(bitmap);
        dialog.setdefaultChoiceId(paintDialogDefaultId);
        dialog.setMyDilaogDismissListener(new SelectPaintDialog.MyDilogDismissLisitener() {
            @Override
            public void dismiss(int id) {
                paintDialogDefaultId = id;
                choicePaint(id);
            }
        });
        dialog.showDialog(fragmentManager);
    }

    /**
     * Same flow as showPaintDialog, but the dismiss callback returns a colour and a size, which
     * are stored and applied to the view's paint together.
     */
    private void showColorDialog() {
        SelectColorDialog dialog = new SelectColorDialog();
        Bitmap bitmap = Util.convertViewToBitmap(drawLyt);
        dialog.setBlurImg(bitmap);
        dialog.setdefaultChoiceId(paintDialogDefaultColor, paintDialogDefaultSize);
        dialog.setMyDilaogDismissListener(new SelectColorDialog.MyDilogDismissLisitener() {
            @Override
            public void dismiss(int color, int size) {
                paintDialogDefaultColor = color;
                paintDialogDefaultSize = size;
                huashengView.changePaintColorAndSize(paintDialogDefaultColor, paintDialogDefaultSize);
            }
        });
        dialog.showDialog(fragmentManager);
    }

    /**
     * Maps a paint-dialog button to an AnnotationView mode number. Modes 1 to 6 are used here, and
     * both the mark and bold brushes use mode 1 with different stroke styles, 34 and 32. Unknown
     * ids leave the mode unchanged.
     */
    private void choicePaint(int id) {
        switch (id) {
            case R.id.paint_arrow:
                huashengView.setMode(AnnotationView.MODE_ARROW);
                break;
            case R.id.paint_rect:
                huashengView.setMode(AnnotationView.MODE_RECT);
                break;
            case R.id.paint_cricl:
                huashengView.setMode(AnnotationView.MODE_CIRCLE);
                break;
            case R.id.paint_ruler:
                huashengView.setMode(AnnotationView.MODE_LINE);
                break;
            case R.id.paint_mark:
                huashengView.setMode(AnnotationView.MODE_Normal);
                huashengView.changePaintStyle(DrawUtil.PAINT_STYLE_MARK);
                break;
            case R.id.paint_bold:
                huashengView.setMode(AnnotationView.MODE_Normal);
                huashengView.changePaintStyle(DrawUtil.PAINT_STYLE_BOLD);
                break;
            case R.id.paint_mask:
                huashengView.setMode(AnnotationView.MODE_MASK);
                break;
        }
    }

    /**
     * The intent ids arrive as strings; both must be present to open a stored work, otherwise
     * setData starts a new page from newWorkPhoto. newPhotoPath is read before setData because
     * setData passes it to huashengView.init.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        UmengConstant.umengOnEvent("DSDrawMode", "一般事件", "打开");
        String openFileId = getIntent().getStringExtra("openFileId");
        String openWorkId = getIntent().getStringExtra("openWorkId");
        newPhotoPath = getIntent().getStringExtra("newWorkPhoto");
        setData(openFileId, openWorkId);
        // The mic panel starts hidden; MyOnTouchListener treats a visible panel as a clip still
        // being finished.
        micLyt.setVisibility(View.GONE);

        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

        // The save reports the resulting file id as msg.what. Storing it before dismissing the
        // dialog matters, because the dismiss listeners read documentId.
        saveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                documentId = msg.what;
                ProgressUtil.getInstance().dismissDialog();
            }
        };
    }

    /**
     * Chooses between a new and a stored work. If either id is null a new page is built from
     * newPhotoPath; a file id alone, e.g. "12" with a null work id, attaches the page to file 12
     * with workId 0. With both ids the stored work is loaded. Non-numeric ids make parseInt throw
     * NumberFormatException. The help dialog check runs on every call.
     */
    @Override
    protected void setData(String fileId,String workId) {
        if (fileId == null || workId == null) {
            isCreateNewPage = true;
            huashengView.init(newPhotoPath);
            if (fileId != null) {
                this.documentId = Integer.parseInt(fileId);
                this.workId = 0;
                huashengView.setFileId(Integer.parseInt(fileId));
            }
        } else {
            this.documentId = Integer.parseInt(fileId);
            this.workId = Integer.parseInt(workId);
            huashengView.init(workId, fileId);
        }
        showHelpDialog();
    }

    @Override
    protected void pageClick(String newPhotoPath) {
        // Called after a page is picked. An empty selection starts a new file, so fileId becomes
        // -1. Otherwise a new page is added to the current file, so workId becomes -1 and documentId
        // is kept.
        if (slidePageDialog != null) {
            // The path is set before setData because setData hands newPhotoPath to
            // huashengView.init.
            this.newPhotoPath = newPhotoPath;
            if (slidePageDialog.getIsEmpty()) {
                huashengView.fileId = -1;
                setData(null, null);
            } else {
                huashengView.workId = -1;
                setData(documentId + "", null);
            }
        }
    }

    @Override
    protected void setListener(Bundle savedInstanceState) {
        menuVoiceBtn.setOnTouchListener(new MyOnTouchListener());
    }

    /**
     * The images are loaded once here; micHandler reads only indexes 0, 5, 7, 9, 11 and 12.
     */
    @Override
    protected void setData(Bundle savedInstanceState) {
        micDrawble = new Drawable[]{
                getResources().getDrawable(R.mipmap.canvas_menu_mike_0),
                getResources().getDrawable(R.mipmap.canvas_menu_mike_1),
                getResources().getDrawable(R.mipmap.canvas_menu_mike_2),
                getResources().getDrawable(R.mipmap.canvas_menu_mike_3),
                getResources().getDrawable(R.mipmap.canvas_menu_mike_4),
                getResources().getDrawable(R.mipmap.canvas_menu_mike_5),
                getResources().getDrawable(R.mipmap.canvas_menu_mike_6),
                getResources().getDrawable(R.mipmap.canvas_menu_mike_7),
                getResources().getDrawable(R.mipmap.canvas_menu_mike_8),
                getResources().getDrawable(R.mipmap.canvas_menu_mike_9),
                getResources().getDrawable(R.mipmap.canvas_menu_mike_10),
                getResources().getDrawable(R.mipmap.canvas_menu_mike_11),
                getResources().getDrawable(R.mipmap.canvas_menu_mike_12),};
    }

    /**
     * 开始录音
     *
     * @param speakPath
     */

    private void startRecorder(String speakPath) {
        UmengConstant.umengOnEvent("work_sounds", "录音", "录音开始");
        // Marked failed until the recorder's handler reports success, so a release before that
        // report discards the clip.
        recorderFailed = true;
        FileUtil.CreateDir(Constant.SPEAK_PATH);
        // This handler is created on the main thread and receives the recorder's start result:
        // what 0 means initialisation failed, any other value means recording started. If the
        // finger was already lifted by then, recording is stopped at once; otherwise the mic panel
        // appears.
        recorderInstance = new SpeexRecorder(speakPath, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Util.showTextToast(mActivity, R.string.audio_recorde_init_error);
                    recorderFailed = true;
                } else {
                    recorderFailed = false;
                    if (!isUp) {
                        micLyt.setVisibility(View.VISIBLE);
                        recorderImg.setVisibility(View.VISIBLE);
                        recorderTv.setVisibility(View.VISIBLE);
                        Log.e("685", "start_record");
                        startRecoderTime = System.currentTimeMillis();
                    } else {
                        stopRecorder(true, null);
                    }
                }

            }
        });
        // Recording is switched on before the thread starts; stopRecorder switches it off, which
        // is the only stop signal this class sends to the recorder.
        recorderInstance.setRecording(true);
        // Volume levels are forwarded as Message.what values to micHandler, which updates the
        // image on the main thread.
        recorderInstance.setOnMicVolumChangeListener(new SpeexRecorder.OnMicVolumChangeListener() {

            @Override
            public void currentMicVolum(int currentVolum) {
                Message msg = new Message();
                msg.what = currentVolum;
                micHandler.sendMessage(msg);
            }
        });
        // The recorder runs as a Runnable on its own thread; no reference to the thread is kept.
        Thread th = new Thread(recorderInstance);
        th.start();
    }

    /**
     * 结束录音
     *
     * @param isCancel  是否取消
     * @param cancelath 取消的音频文件删除
     */
    private void stopRecorder(boolean isCancel, final String cancelath) {
        Log.e("943", "stop");
        UmengConstant.umengOnEvent("work_sounds", "录音", "录音完成");
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
        }
        // Clearing the reference makes a second call skip the stop, while the file deletion below
        // still runs.
        recorderInstance = null;
        // Deletion runs on a background thread so file I/O stays off the main thread; with
        // isCancel false or a null path nothing is deleted.
        if (isCancel) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    //删除音频文件
                    if (cancelath != null) {
                        File file = new File(cancelath);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                }
            });
            thread.start();

        }
    }

    /**
     * 取消录音动画
     */

    private void cancelRecordAnimation() {
        int time = 300;
        AnimatorSet set = new AnimatorSet();
        Skill in = Skill.QuadEaseIn;
        Skill out = Skill.QuadEaseOut;
        // Over 300 ms the cancel image rises from the panel's bottom to translation 0 while the
        // mic image moves up by its own height plus saveMicY.
        set.playTogether(Glider.glide(in, time, ObjectAnimator.ofFloat(cancelMicImg, "translationY",
                new float[]{micLyt.getBottom(), 0})), Glider.glide(out, time, ObjectAnimator
                .ofFloat(recorderImg, "translationY", new float[]{0, -recorderImg.getHeight() - saveMicY})));
        set.setDuration(time);
        set.start();
    }

    /**
     * 录音动画
     */
    private void recordAnimation() {
        int time = 300;
        AnimatorSet set = new AnimatorSet();
        Skill in = Skill.QuadEaseIn;
        Skill out = Skill.QuadEaseOut;
        // Reverses the cancel animation: the mic image returns to translation 0 and the cancel
        // image drops back to the panel's bottom; with a single value, ofFloat starts each from
        // its current translation.
        set.playTogether(Glider.glide(in, time, ObjectAnimator.ofFloat(recorderImg, "translationY",
                new float[]{0})), Glider.glide(out, time, ObjectAnimator.ofFloat(cancelMicImg, "translationY",
                new float[]{micLyt.getBottom()})));
        set.setDuration(time);
        set.start();
    }

    /**
     * Runs at the activity level, so two-finger zoom and pan are seen before child views. Only a
     * second finger going down starts a gesture; a non-null startPoint marks it as active for the
     * move and up cases.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Captures the midpoint, translation and scale at the moment the second finger lands;
            // each move is computed from these values.
            case MotionEvent.ACTION_POINTER_DOWN:
                huashengView.setIsMoveOn(true);// 判断huashengview是否需要移动
                midPoint = DrawUtil.mid(event);
                downTime = event.getEventTime();
                startDis = DrawUtil.distance(event);
                startPoint = new StartPoint();
                startPoint.x = midPoint.x;
                startPoint.y = midPoint.y;
                startTranslation = new PointF();
                startTranslation.x = huashengView.getTranslationX();
                startTranslation.y = huashengView.getTranslationY();
                saveScaleFactor = huashengView.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startPoint != null) {
                    midPoint = DrawUtil.mid(event);
                    if (midPoint != null) {
                        // The scale saved at pointer down is reapplied each move because
                        // mScaleFactor is the total factor since the pinch began, not the change
                        // since the last move.
                        huashengView.setScaleX(saveScaleFactor);
                        huashengView.setScaleY(saveScaleFactor);
                        // Pan offset is the midpoint's movement since the second finger went down,
                        // e.g. from (100,200) to (130,180) gives dx 30 and dy -20.
                        float afterDx = midPoint.x - startPoint.x;
                        float afterDy = midPoint.y - startPoint.y;
                        if ((huashengView.getScaleX() <= 5 && mScaleFactor < 1)
                                || (huashengView.getScaleX() >= 0.5 && mScaleFactor > 1)) {
                            // The midpoint is in screen coordinates; castCoordinate gets the
                            // view's translation and scale so the result can serve as the pivot,
                            // keeping the zoom centred between the fingers.
                            midPoint = DrawUtil.castCoordinate(midPoint,
                                    huashengView.getTranslationX(), huashengView.getTranslationY(),
                                    huashengView.getScaleX(), huashengView.getScaleX());
                            huashengView.setPivotX(midPoint.x);
                            huashengView.setPivotY(midPoint.y);
                            huashengView.setScaleX(saveScaleFactor * mScaleFactor);
                            huashengView.setScaleY(saveScaleFactor * mScaleFactor);
                        }
                        // The pan is multiplied by the view's scale capped at 2, e.g. at scale 3 a
                        // 30 px finger move shifts the view by 60 px, and at scale 0.5 by 15 px.
                        huashengView.setTranslationX(startTranslation.x + (huashengView.getScaleX() > 2 ? 2 : huashengView.getScaleX())
                                * afterDx);
                        huashengView.setTranslationY(startTranslation.y + (huashengView.getScaleX() > 2 ? 2 : huashengView.getScaleX())
                                * afterDy);
                    }
                    // Returning without calling super means no child view receives this move, so
                    // the drawing view does not also handle the two-finger drag.
                    return true;
                }
                break;
            // On release the scale is saved, the factor reset to 1 and extreme zooms animated
            // back; clearing startPoint ends the gesture so later moves reach the views again.
            case MotionEvent.ACTION_UP:
                saveScaleFactor = huashengView.getScaleX();
                mScaleFactor = 1.f;
                huashengViewScaleAnimation();
                if (startPoint != null) {
                    startPoint = null;
                    startTranslation = null;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * For a scale of 4 it asks AnimationUtils to zoom from 4 to 2; for 0.6, to zoom to 1 and move
     * back to 0,0; both take 300 ms, and between 0.8 and 3 nothing is animated.
     */
    private void huashengViewScaleAnimation() {
        if (huashengView.getScaleX() > 3) {
            AnimationUtils.zoomInAnimation(huashengView, huashengView.getScaleX(), 2, 300);
        } else if (huashengView.getScaleX() < 0.8) {
            AnimationUtils.zoomAndTransAnimation(huashengView, huashengView.getScaleX(), 1, 0, 0, 300);
        }
        saveScaleFactor = huashengView.getScaleX();
    }

    /**
     * 监听语音录取的按钮
     */

    private class MyOnTouchListener implements View.OnTouchListener {
        Handler handler;
        Runnable runnable;
        /**
         * Press time; used for the 500 ms minimum and as the base of the kept clip's duration.
         */
        long startTime;
        /**
         * Path of the clip for the current press, built from SPEAK_PATH and the press time in
         * milliseconds with the .spx extension.
         */
        String speakPath;


        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public boolean onTouch(View v, MotionEvent event) {
            int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    // A visible panel means an earlier clip is still being finished, so this press
                    // starts nothing and only clears flag.
                    if (micLyt.getVisibility() == View.VISIBLE) {
                        flag = false;

                    } else {
                        // Per-press state is reset before starting, because the recorder's ready
                        // callback reads isUp and micHandler reads isCancelRecord.
                        isUp = false;
                        isCancelRecord = false;
                        menuVoiceBtn.setFocusable(true);
                        speakPath = Constant.SPEAK_PATH + "speak_" + System.currentTimeMillis()
                                + ".spx";
                        startTime = System.currentTimeMillis();//记录起始时间
                        startRecorder(speakPath);
                        return true;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (flag) {
                        // event.getY() is relative to the button, so a value below -200 means the
                        // finger is more than 200 px above its top edge.
                        if (event.getY() < -200) {// 若向上滑动
                            // The UI changes only on entering cancel mode, and the else branch
                            // only on leaving it, so repeated moves do not restart the animations.
                            if (!isCancelRecord) {
                                isCancelRecord = true;
                                recorderTv.setText(getResources().getString(R.string.audio_recorde_cancel_tip));
                                micLyt.setBackground(getResources().getDrawable(R.drawable.shape_audio_bg_cancel));
                                recorderImg.setVisibility(View.VISIBLE);
                                cancelMicImg.setVisibility(View.VISIBLE);
                                cancelRecordAnimation();
                            }
                        } else {// 重置的ui
                            if (isCancelRecord) {
                                isCancelRecord = false;
                                recorderTv.setText(getResources().getString(R.string.audio_recorde_tip));
                                micLyt.setBackground(getResources().getDrawable(R.drawable.shape_audio_bg));
                                recorderImg.setImageResource(R.mipmap.canvas_menu_mike_0);
                                recorderImg.setVisibility(View.VISIBLE);
                                cancelMicImg.setVisibility(View.VISIBLE);
                                recordAnimation();
                            }
                        }
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (!flag) {
                        flag = true;
                        return false;
                    }
                    isUp = true;
                    long endTime = System.currentTimeMillis();

                    // A press under 500 ms, e.g. 300 ms, counts as cancelled: the too-short
                    // message stays for 1000 ms, while the recorder is stopped and the file
                    // deleted right away.
                    if (endTime - startTime < 500) {//如果时间过短，直接提示性取消录音
                        isCancelRecord = true;
                        menuVoiceBtn.setFocusable(false);
                        recorderImg.setImageResource(R.mipmap.canvas_mic_cancel);
                        recorderTv.setText(getString(R.string.recorder_audio_too_short));
                        micLyt.setBackground(getResources().getDrawable(R.drawable.shape_audio_bg_cancel));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                micLyt.setVisibility(View.INVISIBLE);
                                micLyt.setBackground(getResources().getDrawable(R.drawable.shape_audio_bg));
                                recorderImg.setImageResource(R.mipmap.canvas_menu_mike_0);
                                recorderTv.setText(getResources().getString(R.string.audio_recorde_tip));
                            }
                        }, 1000);
                        stopRecorder(isCancelRecord, speakPath);
                        FileUtil.deleteFile(speakPath);

                        if (handler != null) {
                            handler.removeCallbacks(runnable);
                            handler = null;
                            runnable = null;
                        }
                        UmengConstant.umengOnEvent("work_sounds", "录音", "不足1s");
                    } else {//否则正常结束录音
                        // Slide-up cancel resets the panel at once and moves the cancel image to
                        // translation 1000, below the panel, where cancelRecordAnimation later
                        // starts it again from the panel's bottom.
                        if (isCancelRecord) {// 取消的操作
                            stopRecorder(isCancelRecord, speakPath);
                            micLyt.setVisibility(View.INVISIBLE);
                            FileUtil.deleteFile(speakPath);
                            micLyt.setBackground(getResources().getDrawable(R.drawable.shape_audio_bg));
                            recorderImg.setImageResource(R.mipmap.canvas_menu_mike_0);
                            cancelMicImg.setVisibility(View.INVISIBLE);
                            cancelMicImg.setTranslationY(1000);
                            recorderImg.setY(saveMicY);
                            recorderTv.setText(getResources().getString(R.string.audio_recorde_tip));
                            UmengConstant.umengOnEvent("work_sounds", "录音", "上滑取消");
                        } else {// 结束的操作
                            // A kept clip keeps recording for 700 ms after release. The delayed
                            // runnable runs on the main thread, so runOnUiThread runs its body at
                            // once. The clip is added only if recording started and cancel was not
                            // set meanwhile; its duration string is measured at that point, e.g. a
                            // 2000 ms press gives about "2700".
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopRecorder(isCancelRecord, speakPath);
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isCancelRecord && !recorderFailed) {
                                                micLyt.setVisibility(View.INVISIBLE);
                                                recorderImg.setVisibility(View.INVISIBLE);
                                                recorderTv.setVisibility(View.INVISIBLE);
                                                huashengView.addSpeak(speakPath, startTime).duration = System.currentTimeMillis() - startTime + "";
                                            } else {
                                                micLyt.setVisibility(View.INVISIBLE);
                                                FileUtil.deleteFile(speakPath);
                                            }
                                            micLyt.setBackground(getResources().getDrawable(R.drawable.shape_audio_bg));
                                            recorderImg.setImageResource(R.mipmap.canvas_menu_mike_0);
                                        }
                                    });
                                }
                            }, 700);
                        }
                    }
                    return true;
            }
            return false;
        }
    }

    /**
     * Screen midpoint of the two fingers when the second one went down; a non-null instance marks
     * an active pinch.
     */
    class StartPoint {
        float x, y;
    }

    /**
     * 编辑文字和标记删除的显示部分
     *
     * @param event
     */

    @Subscribe
    public void DrawToolClickModeEvent(DrawToolClickModeEvent event) {
        // A selection shows the bar, with the edit button only when the event asks for it; a
        // deselection hides both.
        if (event.isClickMode) {
            editLyt.setVisibility(View.VISIBLE);
            if (event.isShowEditBtn) {
                editBtn.setVisibility(View.VISIBLE);
            } else {
                editBtn.setVisibility(View.GONE);
            }
        } else {
            clearEditAndDeleteIcon();
        }
    }

    @Subscribe
    public void DrawToolLinkTextEvent(DrawToolLinkTextClickModeEvent event) {
        // A text-link selection always shows the edit button and keeps the event for goLinkText;
        // deselection drops it, so edit_btn then does nothing.
        if (event.isClickMode) {
            drawToolLinkTextClickModeEvent = event;
            editLyt.setVisibility(View.VISIBLE);
            editBtn.setVisibility(View.VISIBLE);
        } else {
            drawToolLinkTextClickModeEvent = null;
            clearEditAndDeleteIcon();
        }
    }

    /**
     * 消除按钮和聚焦
     */
    private void clearEditAndDeleteIcon() {
        editLyt.setVisibility(View.GONE);
        editBtn.setVisibility(View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Missing or empty text adds nothing; each added link gets the current time in
        // milliseconds, as a string, and 0 as the last argument.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.TEXT_LINK_REQUEST) {// 加入文字
            if (data != null) {
                String linkTextContent = data.getStringExtra("linkTextContent");
                String linkTextPosition = data.getStringExtra("linkTextPosition");
                if (linkTextContent != null && !linkTextContent.equals("")) {
                    huashengView.addTextLink(linkTextContent, linkTextPosition, System.currentTimeMillis() + "", 0);
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == CROP_REQUEST_CODE) {// 剪裁
            // Only a RESULT_OK crop result is applied, so a cancelled crop leaves the photo
            // unchanged. The next crop of a new page starts from the cropped photo.
            newPhotoPath = data.getStringExtra("cropKey");
            huashengView.setPhoto(newPhotoPath);
        }
        // The base class still receives every result after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class MyProgressLisitener implements ProgressDismissListener {

        @Override
        public void onDismiss() {
        }
    }

    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor = detector.getScaleFactor();// 表示该事件的事件因子相对于刚发生此Detector的数量
            return false;
        }
    }

    /**
     * Back never reaches the base class: it always saves, even when nothing changed, and the
     * activity finishes when saveHandler dismisses the progress dialog. Other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ProgressUtil.getInstance().setSecondMode().setOnDismissListener(new ProgressDismissListener() {
                @Override
                public void onDismiss() {
                    finish();
                    ProgressUtil.getInstance().removeOnDismissListener();
                }
            });
            ProgressUtil.getInstance().showDialog(fragmentManager, "");
            huashengView.saveDocument(mActivity, saveHandler);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void showSaveProgress(){
    }

    /**
     * Shows the help dialog only while the cache holds no value under this key; the key is written
     * right after showing, so later calls skip it.
     */
    private void showHelpDialog() {
        String aCacheStr = BaseApplication.aCache.getAsString("fristDraw");
        if (TextUtils.isEmpty(aCacheStr)) {
            DrawPageHelpDialog dialog = new DrawPageHelpDialog();
            dialog.showDialog(fragmentManager);
            BaseApplication.aCache.put("fristDraw","1");
        }
    }
}
