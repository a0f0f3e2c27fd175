/*
 * Shows a photo with annotations laid over it and saves or reloads them as a work. The annotations
 * are freehand paths, arrows, circles, rectangles, lines and masks, each kept as a DrawToolView
 * child, plus audio notes and text notes. A touch down on a non-mask child selects it for
 * dragging. A touch down on empty space adds an unfinished tool edit for the current mode; moves
 * draw into that edit, and the drawOk listener set on it replaces it with a DrawToolView. The
 * children are kept in layers: the photo first, then masks, then other drawings, with audio and
 * text notes on top, and textNum and maskNum give the insertion points. operationOrderList and
 * deleteOperationOrderList drive undo and redo, and also decide which rows saveDb writes or
 * deletes after saveDocument has rendered and compressed a cropped cover image.
 */
package com.wellatro.huasheng.view.huashengview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.callback.LoadDrawOkCallback;
import com.wellatro.huasheng.db.AudioTable;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.db.DrawToolTable;
import com.wellatro.huasheng.db.LinkTextTable;
import com.wellatro.huasheng.event.DrawToolClickModeEvent;
import com.wellatro.huasheng.event.DrawToolLinkTextClickModeEvent;
import com.wellatro.huasheng.utils.AudioManager;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.utils.JsonHelper;
import com.wellatro.huasheng.utils.UmengConstant;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.utils.VeDate;
import com.wellatro.huasheng.view.huashengview.model.AudioView;
import com.wellatro.huasheng.view.huashengview.model.DrawToolView;
import com.wellatro.huasheng.view.huashengview.model.DrawView;
import com.wellatro.huasheng.view.huashengview.model.LinkTextView;
import com.wellatro.huasheng.view.huashengview.model.PathToolView;
import com.wellatro.huasheng.view.huashengview.model.PhotoView;
import com.wellatro.huasheng.view.huashengview.model.tooledit.ArrowToolToolEdit;
import com.wellatro.huasheng.view.huashengview.model.tooledit.BaseToolEdit;
import com.wellatro.huasheng.view.huashengview.model.tooledit.CircleToolEdit;
import com.wellatro.huasheng.view.huashengview.model.tooledit.LineToolEdit;
import com.wellatro.huasheng.view.huashengview.model.tooledit.MaskToolEdit;
import com.wellatro.huasheng.view.huashengview.model.tooledit.PathToolEdit;
import com.wellatro.huasheng.view.huashengview.model.tooledit.RectToolEdit;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

public class AnnotationView extends AutoRelativeLayout {
    private static final String TAG = AnnotationView.class.getSimpleName();
    /**
     * setMode picks which tool a touch on empty space starts: MODE_Normal starts a freehand path
     * and MODE_MASK a mask, and the others start the shape they name.
     */
    public static final int MODE_Normal = 1;
    public static final int MODE_ARROW = 2;
    public static final int MODE_CIRCLE = 3;
    public static final int MODE_RECT = 4;
    public static final int MODE_LINE = 5;
    public static final int MODE_MASK= 6;

    /**
     * Touch position at the last down. When a child was hit, startTranslation holds that child's
     * translation at the same moment, and a drag sets the translation to this start plus the
     * finger's offset.
     */
    private StartPoint startPoint;
    private StartPoint startTranslation;
    /**
     * Child selected on the last up through clickModel, and cleared on every down by
     * cancelClickMode; removeClickView deletes whatever it holds.
     */
    private View clickView;
    /**
     * Live annotation views in the order they were added or restored. undo takes from its end,
     * saveDb writes rows in this order, and its size is compared with operationSizeStatus to
     * detect changes.
     */
    private List<Object> operationOrderList;
    /**
     * Views removed by undo or removeClickView, newest last. redo takes from its end, and saveDb
     * deletes the database row of each one.
     */
    private List<Object> deleteOperationOrderList;
    /**
     * Created on first use by addSpeak. Used to stop the other notes when one is tapped, and to
     * hide the notes while the cover is captured.
     */
    private List<AudioView> audioViewList;
    private List<LinkTextView> linkTextViewList;
    private List<DrawToolView> drawToolViewList;

    /**
     * Reset on every down and turned on only from outside through setIsMoveOn. While it is on,
     * moves and the up drop the unfinished tool edit instead of drawing or dragging.
     */
    private boolean isMoveOn;
    private float mScaleFactor = 1.0f;

    /**
     * At most one of these is set by a down on empty space, the one for the mode at that moment;
     * the up finishes it and clears it.
     */
    private ArrowToolToolEdit unFinishArrowToolEdit;
    private CircleToolEdit unFinishCircleToolEdit;
    private RectToolEdit unFinishRectToolEdit;
    private LineToolEdit unFinishLineToolEdit;
    private PathToolEdit unFinishPathToolEdit;
    private MaskToolEdit unFinishMaskToolEdit;
    /**
     * Paint settings read by each add* method when its edit is created; the drawOk listeners read
     * size and color again when the drawing finishes.
     */
    private int currentColor = DrawUtil.PAINT_COLOR_RED;
    private int currentStyle = DrawUtil.PAINT_STYLE_BOLD;
    private int currentSize = DrawUtil.PAINT_SIZE_TWO;
    /**
     * List sizes at the last load or save, used by saveDocument to skip unchanged works. Setting
     * operationSizeStatus to -1 marks a change that does not alter any list size, such as a drag
     * or a new photo.
     */
    private int operationSizeStatus;
    private int deleteOperationSizeStatus;
    /**
     * Number of audio and text views, which sit at the top of the child list. Drawings are
     * inserted at getChildCount() - textNum so they stay below the notes.
     */
    private int textNum = 0;

    /**
     * Number of mask drawings placed right after the photo at index 0; a new mask goes to index
     * maskNum + 1.
     */
    private int maskNum = 0;

    private int mode = MODE_Normal;

    public static final int SPEAK_WIDTH_AND_HEIGHT = 40;

    /**
     * Id of the file the work belongs to, -1 until set; saveDb reloads it from the document row
     * and sends it through the handler.
     */
    public int fileId = -1;

    private String photoPath;
    private PhotoView photoView;

    /**
     * Vertical range that drawing reached outside the photo, used to crop the cover; 0 means unset
     * on either side, so comparePosition treats 0 as "no value yet".
     */
    private int mPhotoStartY;
    private int mPhotoEndY;

    /**
     * Index of the child hit by the last down, or -1 when the down hit no draggable child.
     */
    private int currentClickIndex;
    private static final String DRAW_KEY = "draw_map_key";
    /**
     * True from the start of a real save until saveDb finishes; cleared early when compression or
     * the document update fails.
     */
    public boolean isSaved = false;
    /**
     * Path of the compressed cover image. It is set by saveDocument before the compression task
     * writes to it, and saveDb then stores it in the document row.
     */
    String finishPath;

    /**
     * Called at the end of openDocument once the saved annotations have been rebuilt.
     */
    LoadDrawOkCallback loadDrawOkCallback;

    private Context myContext;
    /**
     * Time a new work was started from a photo, stored by saveDb as the work's start time.
     */
    private long workBeginTime;

    /**
     * Id of the document row, -1 for a work not yet saved; with -1 saveDocument never takes the
     * unchanged shortcut, and saveDb receives the id it gets back from updateDocument.
     */
    public int workId = -1;

    public AnnotationView(Context context) {
        super(context);
    }

    /**
     * Only this constructor stores the context in myContext, which every child view created in
     * this class is built with.
     */
    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myContext = context;
    }


    public void setIsMoveOn(boolean isMoveOn) {
        this.isMoveOn = isMoveOn;
    }

    /**
     * Starts a new work from a local photo. It clears all children, adds the photo as child 0, and
     * resets the counters, the crop range and the operation lists.
     */
    public void init(String localPhotoPath) {
        textNum = 0;
        maskNum = 0;
        mPhotoStartY = 0;
        mPhotoEndY = 0;
        workBeginTime = System.currentTimeMillis();
        removeAllViews();
        photoPath = localPhotoPath;
        photoView = new PhotoView(myContext);
        photoView.setPath(localPhotoPath);
        // The photo fills the width and is centred, so its top and bottom give the default crop
        // range used by saveDocument.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        addView(photoView, layoutParams);
        operationOrderList = new ArrayList<>();
        deleteOperationOrderList = new ArrayList<>();
        drawToolViewList = new ArrayList<>();
        // With empty lists the baseline is 0, but workId is set to -1 below, so the first save
        // still writes.
        operationSizeStatus = operationOrderList.size();
        workId = -1;
        isSaved = false;
    }

    /**
     * Reopens a saved work by its document and file ids. The ids come in as strings and
     * Integer.parseInt throws NumberFormatException on anything that is not a number.
     */
    public void init(String wId, String fId) {
        textNum = 0;
        maskNum = 0;
        mPhotoStartY = 0;
        mPhotoEndY = 0;
        removeAllViews();
        workId = Integer.parseInt(wId);
        fileId = Integer.parseInt(fId);
        operationOrderList = new ArrayList<>();
        deleteOperationOrderList = new ArrayList<>();
        drawToolViewList = new ArrayList<>();
        // The file row is pointed at this work before openDocument rebuilds the photo and
        // annotations from the database.
        DbManager.getInstance().updateFile(fId + "", wId + "");
        openDocument();
    }

    /**
     * Swaps the photo of the current work; it does nothing when no photo view exists yet or the
     * path is null. The crop range is reset because it was measured against the old photo.
     */
    public void setPhoto(String localPhotoPath) {
        if (localPhotoPath == null || photoView == null) return;
        photoPath = localPhotoPath;
        photoView.setPath(localPhotoPath);
        mPhotoStartY = 0;
        mPhotoEndY = 0;

        // Only a saved work has a document row to update; a new work takes the path from photoView
        // when it is saved.
        if (workId != -1) {
            try {
                DocumentTable workTable = DbManager.getInstance().getModel(
                        DocumentTable.class, "id", "=", workId);
                workTable.photoPath = localPhotoPath;
                DbManager.getInstance().dbUtils.update(workTable);
            } catch (DbException e) {
                e.printStackTrace();
            }

        }

        // Clearing the status count makes the next save see a change, so it does not take the
        // unchanged shortcut.
        operationSizeStatus = -1;
    }

    public void setFileId(int fid) {
        fileId = fid;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * On a down, the children are scanned from top to bottom so the topmost hit wins; a hit
     * records the start values and consumes the down. When nothing is hit, the down starts a new
     * tool edit for the current mode.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setIsMoveOn(false);
                // Posts a deselect event and clears clickView before any new selection is made.
                cancelClickMode();
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    if (getChildAt(i) instanceof DrawView) {
                        currentClickIndex = -1;
                    } else if (getChildAt(i) instanceof PhotoView) {
                        currentClickIndex = -1;
                    } else if (getChildAt(i) instanceof BaseToolEdit) {
                        currentClickIndex = -1;
                        removeView(getChildAt(i));
                    } else {
                        if (getChildAt(i) instanceof DrawToolView) {
                            DrawToolView view = (DrawToolView) getChildAt(i);
                            // Masks are skipped, so they can never be selected, dragged or deleted
                            // through removeClickView.
                            if (view.getType().equals("make_type")) {
                                currentClickIndex = -1;
                                continue;
                            }
                        }

                        // The touch is compared with the child's on-screen rectangle, and for
                        // drawings also with its pixels.
                        if (checkClickPosition(getChildAt(i), (int) ev.getX(), (int) ev.getY())) {
                            currentClickIndex = i;
                            startPoint = new StartPoint();
                            startTranslation = new StartPoint();
                            startPoint.x = ev.getX();
                            startPoint.y = ev.getY();
                            startTranslation.x = getChildAt(i).getTranslationX();
                            startTranslation.y = getChildAt(i).getTranslationY();
                            return true;
                        }
                    }
                }
                // Nothing draggable was hit, so the down starts a drawing at this point and
                // currentClickIndex stays -1.
                startPoint = new StartPoint();
                startTranslation = new StartPoint();
                startPoint.x = ev.getX();
                startPoint.y = ev.getY();
                // Each add* method puts an edit into the child list and stores it in the unFinish
                // field for its mode, which onTouchEvent then draws into.
                if (mode == MODE_ARROW) {
                    addArrow(0);
                    return true;
                } else if (mode == MODE_CIRCLE) {
                    addCircle(0);
                    return true;
                } else if (mode == MODE_RECT) {
                    addRect(0);
                    return true;
                } else if (mode == MODE_LINE) {
                    addLine(0);
                    return true;
                } else if (mode == MODE_Normal) {
                    addPath(0);
                    return true;
                }else if (mode == MODE_MASK) {
                    addMask(0);
                    return true;
                }
                break;
            // When both list sizes still match the last load or save baseline, isSaved is cleared
            // on each up.
            case MotionEvent.ACTION_UP:
                if (operationSizeStatus == operationOrderList.size() && deleteOperationSizeStatus == deleteOperationOrderList.size()) {
                    isSaved = false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // The unfinished edit is dropped on each move while isMoveOn is set.
                if (isMoveOn) {
                    removeEdit();
                    break;
                }
                // Without an unfinished tool edit, the move drags the clicked child instead
                if (mode == MODE_ARROW) {
                    if (unFinishArrowToolEdit != null) {
                        // Each shape is redrawn from the down point to the current point, not from
                        // the previous move.
                        unFinishArrowToolEdit.drawAL((int) startPoint.x, (int) startPoint.y,
                                (int) event.getX(), (int) event.getY());
                        // Widens the cover crop range when the stroke leaves the photo's top or
                        // bottom.
                        comparePosition(startPoint.y, event.getY());
                        break;
                    }
                } else if (mode == MODE_CIRCLE) {
                    if (unFinishCircleToolEdit != null) {
                        unFinishCircleToolEdit.drawCircle((int) startPoint.x, (int) startPoint.y,
                                (int) event.getX(), (int) event.getY());
                        comparePosition(startPoint.y, event.getY());
                        break;
                    }
                } else if (mode == MODE_RECT) {
                    if (unFinishRectToolEdit != null) {
                        unFinishRectToolEdit.drawRect((int) startPoint.x, (int) startPoint.y,
                                (int) event.getX(), (int) event.getY());
                        comparePosition(startPoint.y, event.getY());
                        break;
                    }
                } else if (mode == MODE_LINE) {
                    if (unFinishLineToolEdit != null) {
                        unFinishLineToolEdit.drawLine((int) startPoint.x, (int) startPoint.y,
                                (int) event.getX(), (int) event.getY());
                        comparePosition(startPoint.y, event.getY());
                        break;
                    }
                } else if (mode == MODE_Normal) {
                    if (unFinishPathToolEdit != null) {
                        unFinishPathToolEdit.drawPath((int) startPoint.x, (int) startPoint.y,
                                (int) event.getX(), (int) event.getY());
                        comparePosition(startPoint.y, event.getY());
                        break;
                    }
                }else if (mode == MODE_MASK) {
                    if (unFinishMaskToolEdit != null) {
                        unFinishMaskToolEdit.drawRect((int) startPoint.x, (int) startPoint.y,
                                (int) event.getX(), (int) event.getY());
                        comparePosition(startPoint.y, event.getY());
                        break;
                    }
                }
                // Drag: the child keeps its start translation plus the finger's total offset, e.g.
                // a start translation of (50, 80) and a finger moved by (+30, -10) gives (80, 70).
                float dx = event.getX() - startPoint.x;
                float dy = event.getY() - startPoint.y;
                getChildAt(currentClickIndex).setTranslationX(startTranslation.x + dx);
                getChildAt(currentClickIndex).setTranslationY(startTranslation.y + dy);
                // A moved view is a change, so the next save does not take the unchanged shortcut.
                operationSizeStatus = -1;
                break;
            case MotionEvent.ACTION_UP:
                // The unfinished edit is dropped and every unFinish field is cleared, so no
                // drawing is kept from this gesture.
                if (isMoveOn) {
                    removeEdit();
                    unFinishArrowToolEdit = null;
                    unFinishCircleToolEdit = null;
                    unFinishRectToolEdit = null;
                    unFinishLineToolEdit = null;
                    unFinishPathToolEdit = null;
                    unFinishMaskToolEdit = null;
                    break;
                }

                if (mode == MODE_ARROW) {
                    if (unFinishArrowToolEdit != null) {
                        // getBitmap is called on the finished edit. The DrawToolView that replaces
                        // the edit is built in the drawOk listener that was set when the edit was
                        // added.
                        unFinishArrowToolEdit.getBitmap();
                        unFinishArrowToolEdit = null;
                    }
                } else if (mode == MODE_CIRCLE) {
                    if (unFinishCircleToolEdit != null) {
                        unFinishCircleToolEdit.getBitmap();
                        unFinishCircleToolEdit = null;
                    }
                } else if (mode == MODE_RECT) {
                    if (unFinishRectToolEdit != null) {
                        unFinishRectToolEdit.getBitmap();
                        unFinishRectToolEdit = null;
                    }
                } else if (mode == MODE_LINE) {
                    if (unFinishLineToolEdit != null) {
                        unFinishLineToolEdit.getBitmap();
                        unFinishLineToolEdit = null;
                    }
                } else if (mode == MODE_Normal) {
                    if (unFinishPathToolEdit != null) {
                       unFinishPathToolEdit.getBitmap();
                       unFinishPathToolEdit = null;
                       mode=MODE_Normal;
                    }
                }else if (mode == MODE_MASK) {
                    if (unFinishMaskToolEdit != null) {
                        unFinishMaskToolEdit.getBitmap();
                        unFinishMaskToolEdit = null;
                    }
                }
                // Runs for every up; it only acts when the down hit a child.
                clickModel();
                break;
        }
        // The return value does not claim the event; the down was already consumed by
        // dispatchTouchEvent.
        return false;
    }

    /**
     * Checks only the last child; when that child is not a tool edit, nothing is removed.
     */
    private void removeEdit() {
        View view = getChildAt(getChildCount() - 1);
        if (view instanceof BaseToolEdit) {
            removeViewAt(getChildCount() - 1);
        }
    }

    /**
     * A drag counts as a move only past a tenth of the screen. For example, on a 1080 by 1920
     * screen the child must have moved more than 108 px across or 192 px down from its start
     * translation.
     */
    private boolean isMoveModel() {
        boolean isMove = false;
        if (getChildAt(currentClickIndex) != null) {
            float ddx = Math.abs(startTranslation.x - getChildAt(currentClickIndex).getTranslationX());
            float ddy = Math.abs(startTranslation.y - getChildAt(currentClickIndex).getTranslationY());
            int percentY = Util.getScreenHeight(BaseApplication.getApplication()) / 10;
            int percentX = Util.getScreenWidth(BaseApplication.getApplication()) / 10;
            if (ddx > percentX || ddy > percentY) {
                isMove = true;
            }
        }
        return isMove;
    }

    /**
     * A touch first has to fall inside the child's on-screen rectangle. Audio and text notes hit
     * on the rectangle alone, while drawings also need a non-transparent pixel near the touch.
     */
    private boolean checkClickPosition(View view, int x, int y) {
        Rect rect = new Rect();
        // getX and getY include the translation, so the rectangle follows dragged children.
        rect.left = (int) view.getX();
        rect.top = (int) view.getY();
        rect.right = (int) (view.getX() + view.getWidth());
        rect.bottom = (int) (view.getY() + view.getHeight());
        if (rect.contains(x, y)) {
            Bitmap bitmap = null;
            if (view instanceof DrawToolView) {
                bitmap = ((DrawToolView) view).getBitmap();
            } else if (view instanceof PathToolView){
                bitmap = ((PathToolView) view).getBitmap();
            }else {
                return true;
            }
            // Hit only when a non-transparent pixel lies near the touch point
            int[] realPosition = castViewPosition(view, x, y);
            // The square spans currentSize on each side, e.g. size 5 at bitmap point (100, 40)
            // checks columns 95 to 104 and rows 35 to 44.
            Rect paintRect = new Rect(realPosition[0] - currentSize, realPosition[1] - currentSize,
                    realPosition[0] + currentSize, realPosition[1] + currentSize);
            try {
                for (int i = paintRect.left; i < paintRect.right; i++) {
                    // Points left of the bitmap or beyond its right edge are skipped; only a point
                    // at exactly the width is still read.
                    if (i > bitmap.getWidth() || i < 0) continue;
                    for (int j = paintRect.top; j < paintRect.bottom; j++) {
                        if (j > bitmap.getHeight() || j < 0) continue;
                        int pixel = bitmap.getPixel(i, j);
                        if (pixel != Color.TRANSPARENT) {
                            return true;
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return false;
    }

    /**
     * Subtracts only the translation. This gives bitmap coordinates for drawings, which are added
     * without position rules and so sit at the layout's origin.
     */
    private int[] castViewPosition(View view, int x, int y) {
        float tX = view.getTranslationX();
        float tY = view.getTranslationY();
        return new int[]{(int) (x - tX), (int) (y - tY)};
    }

    /**
     * Handles the up that ends a gesture on a selected child. It stores the child as clickView,
     * plays an audio note unless it was dragged, and posts the selection event for the child's
     * kind.
     */
    private void clickModel() {
        if (currentClickIndex != -1) {
            View view = getChildAt(currentClickIndex);
            clickView = view;
            if (view instanceof AudioView) {
                // Only one note plays at a time, so every other audio note is stopped first.
                if (audioViewList != null && audioViewList.size() > 0) {
                    for (AudioView audioView : audioViewList) {
                        if (audioView != view) {
                            audioView.stop();
                        }
                    }
                }
                AudioView audioView = (AudioView) view;
                // A drag only moves the note; a tap plays it.
                if (!isMoveModel()) {
                    audioView.play();
                }
                // Same event as for a drawing; what the flags mean is decided by its subscribers.
                EventBus.getDefault().post(new DrawToolClickModeEvent(true, false));
            } else if (view instanceof LinkTextView) {
                LinkTextView linkTextView = (LinkTextView) view;
                // Sends the note's text and its toString value. addTextLink later compares that
                // value with its inputText to find the same view for an edit.
                EventBus.getDefault().post(new DrawToolLinkTextClickModeEvent(true, linkTextView.content, linkTextView.toString()));
            } else if (view instanceof DrawToolView) {
                EventBus.getDefault().post(new DrawToolClickModeEvent(true, false));
            }
        }
    }

    /**
     * Stops every audio note, for example before leaving the screen.
     */
    public void stopAudioView() {
        if (audioViewList != null && audioViewList.size() > 0) {
            for (AudioView audioView : audioViewList) {
                audioView.stop();
            }
        }
    }

    private void cancelClickMode() {
        EventBus.getDefault().post(new DrawToolClickModeEvent(false, false));
        clickView = null;
    }

    /**
     * Deletes the child selected by the last tap. It expects clickView to be set, which holds only
     * between that up and the next down.
     */
    public void removeClickView() {
        AudioManager.getInstance().stop();
        // Moving the view into the delete list lets redo restore it and lets saveDb delete its
        // row.
        deleteOperationOrderList.add(clickView);
        operationOrderList.remove(clickView);
        if (clickView instanceof AudioView) {
            UmengConstant.umengOnEvent("work_sounds", "一般事件", "删除");
        }
        if (clickView instanceof AudioView || clickView instanceof LinkTextView) {
            // Audio and text notes count toward textNum; clickView is never a mask, so maskNum is
            // left alone.
            textNum--;
        }
        removeView(clickView);
        clickView = null;
    }

    /**
     * Keeps the highest start and lowest end that drawing reached beyond the photo. For example,
     * with the photo spanning rows 200 to 900, a stroke from y 150 to y 950 sets 150 and 950,
     * while a stroke from 300 to 400 leaves both at 0.
     */
    private void comparePosition(float startY, float endY) {
        if (mPhotoStartY == 0 && startY < photoView.getTop()) {
            mPhotoStartY = (int) startY;
        } else if (mPhotoStartY != 0 && startY < mPhotoStartY) {
            mPhotoStartY = (int) startY;
        }

        if (mPhotoEndY == 0 && endY > photoView.getBottom()) {
            mPhotoEndY = (int) endY;
        } else if (mPhotoEndY != 0 && endY > mPhotoEndY) {
            mPhotoEndY = (int) endY;
        }
    }

    /**
     * Adds an audio note for a recorded file at the middle of the view. diffId becomes its
     * beginTime, which saveDb stores.
     */
    public AudioView addSpeak(String localPath, long diffId) {
        if (audioViewList == null) {
            audioViewList = new ArrayList<>();
        }
        AudioView audioView = new AudioView(myContext);
        audioView.init(localPath);
        audioView.beginTime = diffId;
        // A 40 dp square, placed by translation at half the view's width and height.
        LayoutParams layoutParams = new LayoutParams(Util.dip2px(myContext, 40.0f), Util.dip2px(myContext, 40.0f));
        audioView.setTranslationX(getWidth() / 2);
        audioView.setTranslationY(getHeight() / 2);
        // Index -1 appends the note above everything else, as the note layer needs.
        addView(audioView, -1, layoutParams);

        operationOrderList.add(audioView);
        audioViewList.add(audioView);
        textNum++;
        invalidate();
        return audioView;
    }

    /**
     * Starts a freehand stroke with the current color, style and size. id becomes the drawing's
     * database id; touches pass 0, and saveDb replaces it with the id of the row it writes.
     */
    public void addPath(final int id) {
        final long beginTime = System.currentTimeMillis();
        final PathToolEdit pathToolEdit = new PathToolEdit(myContext);
        pathToolEdit.selectPaintColor(currentColor);
        pathToolEdit.selectPaintStyle(currentStyle);
        pathToolEdit.selectPaintSize(currentSize);
        pathToolEdit.setPaintDefaultStyle();
        pathToolEdit.setDrawPathOkListener(new BaseToolEdit.DrawPathOkListener() {
            @Override
            public void drawOk(Bitmap bitmaps, int[] location,HashMap<String,Object> pathMap) {
                DrawToolView drawToolView = new DrawToolView(myContext);
                LayoutParams layoutParams = new LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
                drawToolView.setLayoutParams(layoutParams);
                drawToolView.setInfo(bitmaps,pathMap);
                drawToolView.setType("draw_type");
                drawToolView.setDbId(id);
                drawToolView.setBeginTime(beginTime);
                removeView(pathToolEdit);
                // Inserted below the notes. For example, with the photo, one mask, two drawings
                // and two notes, six children and textNum 2 give index 4, right under the notes.
                addView(drawToolView, getChildCount() - textNum);
                // Entries 2 and 3 of location give the placement of the cropped bitmap within the
                // view.
                drawToolView.setTranslationX(location[2]);
                drawToolView.setTranslationY(location[3]);
                operationOrderList.add(drawToolView);
                drawToolViewList.add(drawToolView);
            }

            @Override
            public void drawFailed() {
                removeView(pathToolEdit);
            }
        });
        // The edit goes into the drawing layer too, so the stroke shows below the notes while it
        // is drawn.
        addView(pathToolEdit, getChildCount() - textNum);
        unFinishPathToolEdit = pathToolEdit;
    }

    /**
     * Rebuilds a saved freehand drawing straight from its stored bitmap, path map and position,
     * without a tool edit.
     */
    private void openPathDrawTool(Bitmap bitmaps,HashMap<String,Object> pathMap, int id, long beginTime,float tx,float ty) {
        DrawToolView drawToolView = new DrawToolView(myContext);
        LayoutParams layoutParams = new LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
        drawToolView.setLayoutParams(layoutParams);
        drawToolView.setInfo(bitmaps,pathMap);
        drawToolView.setType("draw_type");
        drawToolView.setDbId(id);
        drawToolView.setBeginTime(beginTime);
        addView(drawToolView, getChildCount() - textNum);
        drawToolView.setTranslationX(tx);
        drawToolView.setTranslationY(ty);
        operationOrderList.add(drawToolView);
        drawToolViewList.add(drawToolView);
    }

    /**
     * Rebuilds a saved shape or mask from its row. pathPoints are the stored start and end
     * coordinates, and color and size are kept as strings for the next save.
     */
    private void openDrawTool(int id, Bitmap bitmaps, int[] pathPoints, float x, float y, long beginTime, String toolType, String color, String size) {
        DrawToolView drawToolView = new DrawToolView(myContext);
        LayoutParams layoutParams = new LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
        drawToolView.setLayoutParams(layoutParams);
        drawToolView.setInfo(bitmaps, pathPoints, size, color);
        drawToolView.setType(toolType);
        drawToolView.setDbId(id);
        drawToolView.setBeginTime(beginTime);
        // Pre-incrementing gives the first mask index 1, right after the photo, the same place
        // addMask uses.
        addView(drawToolView, toolType.equals("make_type") ? ++maskNum : getChildCount() - textNum);
        drawToolView.setTranslationX(x);
        drawToolView.setTranslationY(y);
        operationOrderList.add(drawToolView);
        drawToolViewList.add(drawToolView);
    }

    /**
     * Starts an arrow with the current color and size. The finished view stores its end points
     * and, as strings, the size and color current when the arrow finished.
     */
    private void addArrow(final int id) {
        final long beginTime = System.currentTimeMillis();
        final ArrowToolToolEdit arrowToolEdit = new ArrowToolToolEdit(myContext);
        arrowToolEdit.selectPaintColor(currentColor);
        arrowToolEdit.selectPaintSize(currentSize);
        arrowToolEdit.setPaintDefaultStyle();
        arrowToolEdit.setDrawOkListener(new BaseToolEdit.DrawOkListener() {
            @Override
            public void drawOk(Bitmap bitmaps, int[] location, int[] pathPoints) {
                DrawToolView drawToolView = new DrawToolView(myContext);
                LayoutParams layoutParams = new LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
                drawToolView.setLayoutParams(layoutParams);
                drawToolView.setInfo(bitmaps, pathPoints, "" + currentSize, "" + currentColor);
                drawToolView.setType("arrow_type");
                drawToolView.setDbId(id);
                drawToolView.setBeginTime(beginTime);
                removeView(arrowToolEdit);
                addView(drawToolView, getChildCount() - textNum);
                drawToolView.setTranslationX(location[2]);
                drawToolView.setTranslationY(location[3]);
                operationOrderList.add(drawToolView);
                drawToolViewList.add(drawToolView);
            }

            @Override
            public void drawFailed() {
                removeView(arrowToolEdit);
            }
        });
        addView(arrowToolEdit, getChildCount() - textNum);
        unFinishArrowToolEdit = arrowToolEdit;
    }

    /**
     * Same flow as addArrow for a circle, stored with type circle_type.
     */
    private void addCircle(final int id) {
        final long beginTime = System.currentTimeMillis();
        final CircleToolEdit circleToolEdit = new CircleToolEdit(myContext);
        circleToolEdit.selectPaintColor(currentColor);
        circleToolEdit.selectPaintSize(currentSize);
        circleToolEdit.setPaintDefaultStyle();
        circleToolEdit.setDrawOkListener(new BaseToolEdit.DrawOkListener() {
            @Override
            public void drawOk(Bitmap bitmaps, int[] location, int[] pathPoints) {
                DrawToolView drawToolView = new DrawToolView(myContext);
                LayoutParams layoutParams = new LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
                drawToolView.setLayoutParams(layoutParams);
                drawToolView.setInfo(bitmaps, pathPoints, "" + currentSize, "" + currentColor);
                drawToolView.setType("circle_type");
                drawToolView.setDbId(id);
                drawToolView.setBeginTime(beginTime);
                removeView(circleToolEdit);
                addView(drawToolView, getChildCount() - textNum);
                drawToolView.setTranslationX(location[2]);
                drawToolView.setTranslationY(location[3]);
                operationOrderList.add(drawToolView);
                drawToolViewList.add(drawToolView);
            }

            @Override
            public void drawFailed() {
                removeView(circleToolEdit);
            }
        });
        addView(circleToolEdit, getChildCount() - textNum);
        unFinishCircleToolEdit = circleToolEdit;
    }

    /**
     * Same flow as addArrow for a rectangle, stored with type rect_type.
     */
    private void addRect(final int id) {
        final long beginTime = System.currentTimeMillis();
        final RectToolEdit rectToolEdit = new RectToolEdit(myContext);
        rectToolEdit.selectPaintSize(currentSize);
        rectToolEdit.selectPaintColor(currentColor);
        rectToolEdit.setPaintDefaultStyle();
        rectToolEdit.setDrawOkListener(new BaseToolEdit.DrawOkListener() {
            @Override
            public void drawOk(Bitmap bitmaps, int[] location, int[] pathPoints) {
                DrawToolView drawToolView = new DrawToolView(myContext);
                LayoutParams layoutParams = new LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
                drawToolView.setLayoutParams(layoutParams);
                drawToolView.setInfo(bitmaps, pathPoints, "" + currentSize, "" + currentColor);
                drawToolView.setType("rect_type");
                drawToolView.setDbId(id);
                drawToolView.setBeginTime(beginTime);
                removeView(rectToolEdit);
                addView(drawToolView, getChildCount() - textNum);
                drawToolView.setTranslationX(location[2]);
                drawToolView.setTranslationY(location[3]);
                operationOrderList.add(drawToolView);
                drawToolViewList.add(drawToolView);
            }

            @Override
            public void drawFailed() {
                removeView(rectToolEdit);
            }
        });
        addView(rectToolEdit, getChildCount() - textNum);
        unFinishRectToolEdit = rectToolEdit;
    }

    /**
     * Starts a mask. Both the edit and the finished view sit in the mask layer, below every other
     * drawing, and the mask also receives this layout through setBg.
     */
    private void addMask(final int id) {
        final long beginTime = System.currentTimeMillis();
        final MaskToolEdit maskToolEdit = new MaskToolEdit(myContext);
        maskToolEdit.selectPaintSize(currentSize);
        maskToolEdit.selectPaintColor(currentColor);
        maskToolEdit.setPaintDefaultStyle();
        maskToolEdit.setBg(this);
        maskToolEdit.setDrawOkListener(new BaseToolEdit.DrawOkListener() {
            @Override
            public void drawOk(Bitmap bitmaps, int[] location, int[] pathPoints) {
                DrawToolView drawToolView = new DrawToolView(myContext);
                LayoutParams layoutParams = new LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
                drawToolView.setLayoutParams(layoutParams);
                drawToolView.setInfo(bitmaps, pathPoints, "" + currentSize, "" + currentColor);
                drawToolView.setType("make_type");
                drawToolView.setDbId(id);
                drawToolView.setBeginTime(beginTime);
                removeView(maskToolEdit);
                // Masks stay just above the photo, below all other drawings
                addView(drawToolView, maskNum+1);
                // Counted after the insert, so the next mask lands right after this one.
                maskNum++;
                drawToolView.setTranslationX(location[2]);
                drawToolView.setTranslationY(location[3]);
                operationOrderList.add(drawToolView);
                drawToolViewList.add(drawToolView);
            }

            @Override
            public void drawFailed() {
                removeView(maskToolEdit);
            }
        });
        // The edit is placed in the mask layer too, so the mask shows under the other drawings
        // while it is drawn.
        addView(maskToolEdit, maskNum+1);
        unFinishMaskToolEdit = maskToolEdit;
    }

    /**
     * Same flow as addArrow for a straight line, stored with type line_type.
     */
    private void addLine(final int id) {
        final long beginTime = System.currentTimeMillis();
        final LineToolEdit lineToolEdit = new LineToolEdit(myContext);
        lineToolEdit.selectPaintColor(currentColor);
        lineToolEdit.selectPaintSize(currentSize);
        lineToolEdit.setPaintDefaultStyle();
        lineToolEdit.setDrawOkListener(new BaseToolEdit.DrawOkListener() {
            @Override
            public void drawOk(Bitmap bitmaps, int[] location, int[] pathPoints) {
                DrawToolView drawToolView = new DrawToolView(myContext);
                LayoutParams layoutParams = new LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
                drawToolView.setLayoutParams(layoutParams);
                drawToolView.setInfo(bitmaps, pathPoints, "" + currentSize, "" + currentColor);
                drawToolView.setType("line_type");
                drawToolView.setDbId(id);
                drawToolView.setBeginTime(beginTime);
                removeView(lineToolEdit);
                addView(drawToolView, getChildCount() - textNum);
                drawToolView.setTranslationX(location[2]);
                drawToolView.setTranslationY(location[3]);
                operationOrderList.add(drawToolView);
                drawToolViewList.add(drawToolView);
            }

            @Override
            public void drawFailed() {
                removeView(lineToolEdit);
            }
        });
        addView(lineToolEdit, getChildCount() - textNum);
        unFinishLineToolEdit = lineToolEdit;
    }

    /**
     * With inputText set, it edits the selected text note; otherwise it creates a new note at the
     * middle of the view. beginId and dbId come from the database on reopen.
     */
    public LinkTextView addTextLink(String text, String inputText, String beginId, int dbId) {
        if (linkTextViewList == null) {
            linkTextViewList = new ArrayList<>();
        }
        LinkTextView linkTextView;
        // Edit path: the child at currentClickIndex is changed only when its toString value
        // matches inputText, so nothing is added and textNum stays the same.
        if (inputText != null) {
            linkTextView = (LinkTextView) getChildAt(currentClickIndex);
            if (linkTextView.toString().equals(inputText)) {
                linkTextView.setContent(text);
                // A text edit keeps the list sizes, so the change is marked this way for
                // saveDocument.
                operationSizeStatus = -1;
            }
        } else {
            linkTextView = new LinkTextView(myContext);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int padding = AutoUtils.getPercentHeightSize(14);
            int paddingLR = AutoUtils.getPercentHeightSize(16);
            linkTextView.setPadding(paddingLR, padding, paddingLR, padding);
            linkTextView.setMaxWidth((int) (Util.getScreenWidth(BaseApplication.getApplication()) * 0.5f));
            linkTextView.setMinHeight(AutoUtils.getPercentHeightSize(65));
            linkTextView.setContent(text);
            // New notes start at the middle of the view; openDocument then moves reopened notes to
            // their saved place.
            linkTextView.setTranslationX(getWidth() / 2);
            linkTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            linkTextView.setTranslationY(getHeight() / 2);
            linkTextView.setBackground(getResources().getDrawable(R.drawable.shape_text_bg));
            linkTextView.setTextSize(AutoUtils.getPercentHeightSizeBigger(10));
            linkTextView.setTextColor(getResources().getColor(R.color.theme_yellow));
            linkTextView.dbId = dbId;
            if (linkTextView.beginTime == null) {
                linkTextView.beginTime = beginId;
            }
            AutoUtils.autoPadding(linkTextView);
            // Appended on top like audio notes, which openDocument relies on when it takes the
            // last child.
            addView(linkTextView, -1, layoutParams);
            operationOrderList.add(linkTextView);
            linkTextViewList.add(linkTextView);
            textNum++;
        }
        invalidate();
        return linkTextView;
    }

    /**
     * Removes the newest live annotation and moves it to the delete list, keeping textNum and
     * maskNum in step with the layers.
     */
    public void undo() {
        if (operationOrderList.size() > 0) {
            Object ob = operationOrderList.get(operationOrderList.size() - 1);
            if (ob instanceof AudioView) {
                removeView((AudioView) ob);
                textNum--;
            } else if (ob instanceof DrawToolView) {
                removeView((DrawToolView) ob);
                if (((DrawToolView) ob).getType().equals("make_type")) {
                    maskNum--;
                }
            } else if (ob instanceof LinkTextView) {
                removeView((LinkTextView) ob);
                textNum--;
            }
            // Removal is by reference, so the entry is found even if the same view was added more
            // than once.
            deleteOperationOrderList.add(ob);
            operationOrderList.remove(ob);
        } else {
            Util.showTextToast(BaseApplication.getApplication(), R.string.none_of_undo);
        }
    }

    /**
     * Redo adds a text or audio view back at the top of the child list, a drawing back in its
     * layer: a mask just above the photo, any other drawing below the text and audio views.
     */
    public void redo() {
        if (deleteOperationOrderList.size() > 0) {
            Object ob = deleteOperationOrderList.get(deleteOperationOrderList.size() - 1);
            if (ob instanceof AudioView) {
                addView((AudioView) ob);
                textNum++;
            } else if (ob instanceof DrawToolView) {
                addView((DrawToolView) ob, ((DrawToolView) ob).getType().equals("make_type") ? ++maskNum : getChildCount() - textNum);
            } else if (ob instanceof LinkTextView) {
                addView((LinkTextView) ob);
                textNum++;
            }
            // The restored view goes back to the end of the live list, so the next undo takes it
            // first.
            operationOrderList.add(ob);
            deleteOperationOrderList.remove(ob);
        } else {
            Util.showTextToast(BaseApplication.getApplication(), R.string.none_of_redo);
        }
    }

    /**
     * Affects only tools started afterwards, because each add* method reads these values when it
     * creates its edit.
     */
    public void changePaintColorAndSize(int paintColor, int paintSize) {
        currentColor = paintColor;
        currentSize = paintSize;
        UmengConstant.umengOnEvent("DSDrawMode", "一般事件", "颜色和大小");
    }

    /**
     * Only freehand paths use the style; the shape and mask tools never read it.
     */
    public void changePaintStyle(int paintStyle) {
        currentStyle = paintStyle;
    }

    public void setMode(int drawMode) {
        mode = drawMode;
    }

    /**
     * Rebuilds the saved work for workId. It adds the photo, then replays the cached operation
     * order, taking each annotation's data from the front of its table list.
     */
    public void openDocument() {
        DocumentTable documentTable;
        try {
            documentTable = DbManager.getInstance().getModel(
                    DocumentTable.class, "id", "=", workId);
            // Returns before the baseline is set and before the callback runs, so a missing photo
            // leaves the view without the photo.
            if (documentTable.photoPath == null) {
                Util.showTextToast(BaseApplication.getApplication(), "对不起该作品已丢失,可能的原因为本地图片丢失");
                return;
            }
            photoPath = documentTable.photoPath;
            //新建框画图
            photoView = new PhotoView(myContext);
            photoView.setPath(photoPath);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            addView(photoView, layoutParams);

            // The operation order is a list of type strings kept in the app cache under the
            // document's operationKey, not in the database.
            List<String> opList = (List<String>) BaseApplication.aCache.getAsObject(documentTable.operationKey);

            // Each table is read for this work ordered by id, so the n-th entry of a type in the
            // operation order takes that table's n-th row.
            List<AudioTable> audioTableList = DbManager.getInstance().dbUtils.selector(AudioTable.class)
                    .where("wid", "=", workId).orderBy("id", false).findAll();
            List<LinkTextTable> linkTextTableList = DbManager.getInstance().dbUtils.selector(LinkTextTable.class)
                    .where("wid", "=", workId).orderBy("id", false).findAll();
            List<DrawToolTable> drawToolTableList = DbManager.getInstance().dbUtils.selector(DrawToolTable.class)
                    .where("wid", "=", workId).orderBy("id", false).findAll();

            // Replay the saved operation order, taking the next row of the matching table each time
            if (opList != null) {
                for (String type : opList) {
                    DrawToolTable drawToolTable;
                    JSONObject jsonObject;
                    switch (type) {
                        case "draw_type":
                            // A draw_type row carries its path data as JSON, which is turned back
                            // into the map DrawToolView keeps.
                            drawToolTable = drawToolTableList.get(0);
                            jsonObject = new JSONObject(drawToolTable.drawStepInfo);
                            openPathDrawTool(BitmapUtil.base642Bitmap(drawToolTable.base64Str),
                                    JsonHelper.toMap(jsonObject),
                                    drawToolTable.getId(), drawToolTable.beginTime, Float.parseFloat(drawToolTable.x), Float.parseFloat(drawToolTable.y));
                            drawToolTableList.remove(0);
                            break;
                        case "text_type":
                            LinkTextTable linkTextTable = linkTextTableList.get(0);
                            addTextLink(linkTextTable.content, null, linkTextTable.beginTime, linkTextTable.getId());
                            linkTextTableList.remove(0);
                            // addTextLink appends the new note at the end, so the last child is
                            // the note just created.
                            View linkTextView = getChildAt(getChildCount() - 1);
                            linkTextView.setTranslationX(Float.parseFloat(linkTextTable.x));
                            linkTextView.setTranslationY(Float.parseFloat(linkTextTable.y));
                            break;
                        case "audio_type":
                            AudioTable audioTable = audioTableList.get(0);
                            // addSpeak places the note at the middle; the saved position is
                            // applied right after.
                            AudioView audioView = addSpeak(audioTable.getPath(), Long.parseLong(audioTable.beginTime));
                            audioView.setTranslationX(Float.parseFloat(audioTable.x));
                            audioView.setTranslationY(Float.parseFloat(audioTable.y));
                            audioTableList.remove(0);
                            break;
                        default:
                            // Every other type (arrow, circle, rect, line, make) uses the same
                            // table with stored end points, color and size.
                            drawToolTable = drawToolTableList.get(0);
                            openDrawTool(drawToolTable.getId(),
                                    BitmapUtil.base642Bitmap(drawToolTable.base64Str), new int[]{
                                            Integer.parseInt(drawToolTable.sX),
                                            Integer.parseInt(drawToolTable.sY),
                                            Integer.parseInt(drawToolTable.eX),
                                            Integer.parseInt(drawToolTable.eY)}, Float.parseFloat(drawToolTable.x),
                                    Float.parseFloat(drawToolTable.y), drawToolTable.beginTime, drawToolTable.toolType, drawToolTable.paintColor, drawToolTable.paintSize);
                            drawToolTableList.remove(0);
                            break;
                    }
                }
            }
        } catch (DbException | JSONException e) {
            e.printStackTrace();
        }
        // The rebuilt state becomes the baseline, so saving an unchanged reopened work takes the
        // shortcut.
        operationSizeStatus = operationOrderList.size();

        if (loadDrawOkCallback != null) {
            loadDrawOkCallback.drawOk();
        }
    }

    /**
     * Saves the work and reports the file id through the handler. A changed or new work gets a
     * rendered cover, which is compressed off the main thread before saveDb writes the database.
     */
    public void saveDocument(Activity activity, final Handler handler) {

        // Nothing changed since the last load or save of a stored work, so nothing is written and
        // the handler gets the file id at once.
        if (operationSizeStatus == operationOrderList.size() && deleteOperationSizeStatus == deleteOperationOrderList.size() && workId != -1) {
            isSaved = false;
            handler.sendEmptyMessage(fileId);
            return;
        }
        isSaved = true;
        // A new timestamped cover path for each save.
        finishPath = Constant.TAKE_PIC_PATH + System.currentTimeMillis() + "workCover.webp.drawsay";
        // Notes are hidden during the capture, so the cover shows only the photo and drawings.
        hideViewOrShowView(audioViewList, GONE);
        hideViewOrShowView(linkTextViewList, GONE);
        // RGB_565 has no alpha channel, so the white fill gives transparent areas a white
        // background in the cover.
        Bitmap finishBackground = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas finishCanvas = new Canvas(finishBackground);
        finishCanvas.drawColor(Color.WHITE);
        draw(finishCanvas);
        hideViewOrShowView(audioViewList, VISIBLE);
        hideViewOrShowView(linkTextViewList, VISIBLE);

        // Each mark on the page widens the range by its own rows, whichever way it was drawn,
        // also after a turn or a reopen; one at the page's top counts from row 1, as 0 is unset.
        for (Object ob : operationOrderList) {
            if (ob instanceof DrawToolView) {
                View mark = (View) ob;
                comparePosition(Math.max(1, mark.getY()), mark.getY() + mark.getHeight());
            }
        }
        // With no drawing above the photo, the crop starts at the photo's top.
        if (mPhotoStartY == 0) {
            mPhotoStartY = (int) photoView.getTop();
        }
        int height;
        if (mPhotoEndY == 0) {
            // For example, a photo from rows 200 to 900 with no marks outside it gives a height of
            // 700; a mark ending at row 950 gives 750.
            height = (int) (photoView.getBottom() - mPhotoStartY);
        } else {
            height = mPhotoEndY - mPhotoStartY;
        }
        // The capture keeps the full width and only the rows from mPhotoStartY down, for the
        // height computed above, within the captured picture.
        height = Math.min(height, getHeight() - mPhotoStartY);
        Bitmap cutBitmap = Bitmap.createBitmap(finishBackground, 0, mPhotoStartY, getWidth(), height);
        // The task compresses on a worker thread, and saveDb then runs on the main thread from
        // onPostExecute.
        new FileCompressionTask(handler, cutBitmap).execute();
    }

    /**
     * Sets the same visibility on every element; null and empty lists are ignored, and every
     * element must be a View.
     */
    public void hideViewOrShowView(List lists, int type) {
        if (lists != null && lists.size() > 0) {
            for (Object view : lists) {
                ((View) view).setVisibility(type);
            }
        }
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public List<Object> getOperationOrderList() {
        return operationOrderList;
    }

    public void setDrawOkCallBack(LoadDrawOkCallback loadDrawOkCallback) {
        this.loadDrawOkCallback = loadDrawOkCallback;
    }

    /**
     * Writes the cover as WEBP at quality 65 to finishPath, then hands over to saveDb. finishPath
     * must be set before execute, as saveDocument does.
     */
    private class FileCompressionTask extends AsyncTask {
        private Bitmap finishBitmap;
        private Handler handler;

        FileCompressionTask(Handler handler, Bitmap finishBitmap) {
            this.handler = handler;
            this.finishBitmap = finishBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                BitmapUtil.compressBitmap(new File(finishPath), finishBitmap,
                        Bitmap.CompressFormat.WEBP, 65);
            } catch (IOException e) {
                // The failure only clears isSaved; onPostExecute still runs saveDb.
                isSaved = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            finishBitmap.recycle();
            saveDb(handler);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Writes the whole work. The document row comes first because its id is needed for the child
     * rows; then one row per live annotation in order, deletes for removed ones, the operation
     * order in the cache, and finally a new baseline.
     */
    private void saveDb(Handler handler) {
        DbManager.getInstance().insertDateTable(VeDate.getStringDate());
        // Each save uses a new cache key; openDocument finds it through the document row written
        // below.
        String operationKey = System.currentTimeMillis() + "operation";
        List<String> opList = new ArrayList<>();
        int audioDbId = 0;
        int drawToolDbId = 0;
        int linkTextId = 0;
        // The photo is copied to a new file each save, and photoView then points at the copy.
        String copyForPhotoPath = Constant.TAKE_PIC_PATH + System.currentTimeMillis() + ".com.beiqi.huasheng";
        FileUtil.copyFile(photoView.path, copyForPhotoPath);
        // updateDocument returns the document id, which replaces workId so later saves and child
        // rows use it.
        workId = DbManager.getInstance().updateDocument(fileId + "", workId + "", VeDate.getStringDateShort(), VeDate.getTimeShort(),
                copyForPhotoPath, finishPath, "", operationKey, Constant.ANNOTATION_MODE, workBeginTime, 0, 0, getWidth(), getHeight());
        photoView.path = copyForPhotoPath;
        // Each view adds its type string in the same order openDocument replays, and the per-type
        // counters give each row's position within its type.
        for (Object object : operationOrderList) {
            if (object instanceof AudioView) {
                opList.add("audio_type");
                AudioView audioView = (AudioView) object;
                DbManager.getInstance().updateOrInsertAudioTable(audioView.path, workId, audioView.getX() + "",
                        audioView.getY() + "", audioView.beginTime + "", audioView.duration, audioDbId + "");
                audioDbId++;
            } else if (object instanceof DrawToolView) {
                DrawToolView drawToolView = (DrawToolView) object;
                if (drawToolView.getType().equals("draw_type")){
                    opList.add("draw_type");
                    HashMap<String ,Object> map = drawToolView.getPathMap();
                    String jsonString = null;
                    try {
                         jsonString = JsonHelper.mapToJSON(map).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The returned row id is kept on the view, so the next save and the delete
                    // below act on the same row.
                    drawToolView.setDbId(DbManager.getInstance().updateOrInsertDrawToolTable(drawToolView.getDbId(),
                            workId + "", "draw_type", drawToolView.getX() + "", drawToolView.getY() + "",null,null,null,jsonString, drawToolDbId + "",
                            drawToolView.getBeginTime(), drawToolView.getBitmap()));
                }else {
                    opList.add(drawToolView.getType());
                    drawToolView.setDbId(DbManager.getInstance().updateOrInsertDrawToolTable(drawToolView.getDbId(),
                            workId + "", drawToolView.getType(), drawToolView.getX() + "", drawToolView.getY() + "", drawToolView.getPoints(), drawToolView.getPaintSize(),
                            drawToolView.getPaintColor(),null, drawToolDbId + "", drawToolView.getBeginTime(), drawToolView.getBitmap()));
                }
                drawToolDbId++;
            } else if (object instanceof LinkTextView) {

                opList.add("text_type");
                LinkTextView linkTextView = (LinkTextView) object;
                linkTextView.dbId = DbManager.getInstance().updateOrInsertLinkTextTable(linkTextView.dbId,
                        linkTextView.content, workId + "", linkTextView.getX() + "", linkTextView.getY() + "", linkTextView.getWidth() + "", linkTextView.getHeight() + "",
                        linkTextView.beginTime, linkTextId + "");
                linkTextId++;

            }
        }
        // Rows of undone or deleted views are removed from the database so they do not come back
        // on reopen. Their ids are cleared, so a redo after this save inserts them again.
        for (Object o : deleteOperationOrderList) {
            if (o instanceof AudioView) {
                AudioView audioView = (AudioView) o;
                DbManager.getInstance().deleteAudioTable(audioView.path, workId + "");
            } else if (o instanceof DrawToolView) {
                DrawToolView drawToolView = (DrawToolView) o;
                DbManager.getInstance().deleteDrawToolTable(drawToolView.getDbId());
                drawToolView.setDbId(0);
            } else if (o instanceof LinkTextView) {
                LinkTextView linkTextView = (LinkTextView) o;
                DbManager.getInstance().deleteLinkTextTable(linkTextView.dbId);
                linkTextView.dbId = 0;
            }
        }
        // The order list is stored under the new key. Each type string is the key openDocument
        // switches on.
        BaseApplication.aCache.put(operationKey, (Serializable) opList);
        try {
            DocumentTable documentTable = DbManager.getInstance().getModel(
                    DocumentTable.class, "id", "=", workId);
            // The file id is read back from the document row, then sent to the handler below.
            fileId = Integer.parseInt(documentTable.fid);
            documentTable.photoX = (int) photoView.getX();
            documentTable.photoY = (int) photoView.getY();
            DbManager.getInstance().dbUtils.update(documentTable);
        } catch (DbException e) {
            isSaved = false;
        }
        DbManager.getInstance().updateFile(fileId + "", workId + "");
        DbManager.getInstance().changeFileWorkUpload(false, null, fileId, null);
        // The baseline is updated only after all writes, so the next save with no changes skips
        // writing.
        operationSizeStatus = operationOrderList.size();
        deleteOperationSizeStatus = deleteOperationOrderList.size();
        isSaved = false;
        // Sent on every completed save, including when the document update failed.
        handler.sendEmptyMessage(fileId);
    }

    /**
     * Holds an x and y pair: a touch point or a child's translation at the last down.
     */
    class StartPoint {
        float x;
        float y;
    }
}
