/*
 * Hosts a photo annotation canvas with a centred photo at the bottom, finished drawings (freehand,
 * arrow, circle, rectangle, line and mask) stacked above it, and audio and text markers added on
 * top. A touch-down either grabs the topmost child under the finger, which MOVE then drags and UP
 * treats as a tap, or starts a temporary tool edit view chosen by mode, which MOVE redraws and UP
 * finishes into a DrawToolView. Every added item is appended to operationOrderList, which serves
 * as the undo stack, the save order and, through size baselines, the change detector. saveWork
 * renders two JPEGs in the background, then saveDb stores the work, its items and a cached type
 * list that openWork replays to rebuild the canvas.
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
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.callback.LoadDrawOkCallback;
import com.wellatro.huasheng.db.AudioTable;
import com.wellatro.huasheng.db.DrawToolTable;
import com.wellatro.huasheng.db.LinkTextTable;
import com.wellatro.huasheng.db.MyDbManager;
import com.wellatro.huasheng.db.WorkTable;
import com.wellatro.huasheng.event.DrawToolClickModeEvent;
import com.wellatro.huasheng.event.DrawToolLinkTextClickModeEvent;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.Conts;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.utils.JsonHelper;
import com.wellatro.huasheng.utils.PlayAudioManager;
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
import com.wellatro.huasheng.view.huashengview.model.tooledit.CriclToolEdit;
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

/**
 * Child order is the z-order and matters. Index 0 holds the photo once init or openWork has run,
 * masks sit directly above it, and other drawings follow. Audio and text markers are appended
 * last. Insertion indices below are computed from maskNum and textNum to keep that layering.
 */
public class HuashengView extends AutoRelativeLayout {
    /**
     * Mode values pick which tool a touch-down on empty space starts. MODE_Normal starts a
     * freehand path, MODE_MASK a mask rectangle, and the other constants start the shape editor of
     * the same name.
     */
    public static final int MODE_Normal = 1;
    /**
     * Edge length, in dp, of an audio marker; addSpeak converts it to pixels with Util.dip2px.
     */
    public static final int SPEAK_WIDTH_AND_HEIGHT = 40;
    private static final String DRAWKEY = "draw_map_key";
    public static final int MODE_ARROW = 2;
    public static final int MODE_CRICL = 3;
    public static final int MODE_RECT = 4;
    public static final int MODE_LINE = 5;
    public static final int MODE_MASK = 6;
    /**
     * -1 means the work has no stored row yet. saveWork never skips a save while workId is -1, and
     * saveDb replaces it with the id returned by the work-table update.
     */
    public int fileId = -1;
    public int workId = -1;
    /**
     * Set while a save is running. It is cleared when saveDb finishes, when a database or image
     * write fails, or when a touch ends with nothing changed since the last baseline.
     */
    public boolean isSaving = false;
    public PhotoView photoView;
    /**
     * finishPath and coverPath are generated in saveWork before the background write, then read by
     * both MySync and saveDb, so they must stay unchanged until saveDb has run.
     */
    String finishPath;
    LoadDrawOkCallback loadDrawOkCallback;
    String coverPath;
    private Context myContext;
    /**
     * In-progress tool editors. Each is set when a touch-down starts that tool, redrawn on each
     * MOVE, and cleared on UP. A non-null editor for the current mode is what makes MOVE draw
     * instead of drag.
     */
    private ArrowToolToolEdit unFinishArrowToolEdit;
    private CriclToolEdit unFinishCriclToolEdit;
    private RectToolEdit unFinishRectToolEdit;
    private LineToolEdit unFinishLineToolEdit;
    private PathToolEdit unFinishPathToolEdit;
    private MaskToolEdit unFinishMaskToolEdit;
    /**
     * Audio and text markers, with each list created on the first add. audioViewList is used to
     * stop other audio on a tap, and both lists are hidden while the clean image is rendered.
     */
    private List<AudioView> audioViewList;
    private List<LinkTextView> linkTextViewList;
    private List<DrawToolView> drawToolViewList;
    private float mScaleFactor = 1.0f;
    private int currentColor = 0xFFFF3334;
    private int currentStyle = 32;
    private int currentSize = DrawUtil.PAINT_SIZE_TWO;
    /**
     * Items taken off the canvas by undo or removeClickView, newest last. redo pops from its end,
     * and saveDb deletes the stored row of every entry.
     */
    private List<Object> deleteOperationOrderList;
    /**
     * Items on the canvas in the order they were added or restored by redo. undo pops from its
     * end, and saveDb writes items in this order and records their types so openWork can replay
     * them.
     */
    private List<Object> operationOrderList;
    /**
     * textNum counts the audio and text markers on the canvas. addSpeak and addTextLink append
     * those markers last, so getChildCount() - textNum is the index just below them, where
     * drawings are inserted. maskNum counts masks, which go in at maskNum + 1, right above the
     * photo.
     */
    private int textNum = 0;
    private int maskNum = 0;
    private int mode = MODE_Normal;
    private long downTime;
    private long workBeginTime;
    private boolean isMoveOn;
    private View clickView;
    /**
     * startPoint is the touch-down position. startTranslation is the grabbed child's translation
     * at that moment, so a drag sets translation = startTranslation + (current - startPoint).
     */
    private StartPoint startPoint;
    private StartPoint startTranslation;
    private String photoPath;
    //指向getChildAt(currentClickIndex)
    private int currentClickIndex;
    /**
     * Sizes of the two operation lists at the last load or save. saveWork and the ACTION_UP check
     * compare them with the current sizes. Setting opreationSizeStatus to -1, or bumping it,
     * forces a mismatch, so moves, text edits and photo swaps count as changes even though the
     * list sizes don't move.
     */
    private int opreationSizeStatus;
    private int deleteOperationSizeStatus;

    public HuashengView(Context context) {
        super(context);
    }

    /**
     * myContext is the context every child view built below is created with.
     */
    public HuashengView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myContext = context;
    }

    public void setIsMoveOn(boolean isMoveOn) {
        this.isMoveOn = isMoveOn;
    }

    /**
     * Starts a new, unsaved work on the given photo. It clears the canvas, puts the photo centred
     * at index 0 and starts fresh operation lists. workBeginTime records when editing began and is
     * stored with the work on save.
     */
    public void init(String photoPath) {
        textNum = 0;
        maskNum = 0;
        workBeginTime = System.currentTimeMillis();
        removeAllViews();
        this.photoPath = photoPath;
        photoView = new PhotoView(myContext);
        photoView.setPath(photoPath);
        AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(photoView, params);
        operationOrderList = new ArrayList<>();
        deleteOperationOrderList = new ArrayList<>();
        drawToolViewList = new ArrayList<>();
        // The baseline is taken on the lists that were just emptied, so the canvas starts out
        // "unchanged". workId is reset so the first save creates a new work row.
        opreationSizeStatus = operationOrderList.size();
        workId = -1;
        isSaving = false;
    }

    /**
     * Reopens a stored work. Both ids arrive as strings and are parsed, so non-numeric input
     * throws NumberFormatException before anything is loaded. The file row records this work as
     * the last one opened, then openWork rebuilds the children from the database.
     */
    public void init(String wid, String fid) {
        textNum = 0;
        maskNum = 0;
        removeAllViews();
        workId = Integer.parseInt(wid);
        fileId = Integer.parseInt(fid);
        operationOrderList = new ArrayList<>();
        deleteOperationOrderList = new ArrayList<>();
        drawToolViewList = new ArrayList<>();
        MyDbManager.getInstance().updateFileTableLastWid(""+fid,""+wid);
        openWork();
    }

    /**
     * Replaces the background photo, and does nothing until init has created photoView. For a
     * stored work the row's photoPath is updated at once; the rest of the stored data waits for
     * the next saveWork.
     */
    public void setPhoto(String photoPath) {
        if (photoPath != null && photoView != null) {
            this.photoPath = photoPath;
            photoView.setPath(photoPath);
            if (workId != -1) {
                try {
                    WorkTable workTable = MyDbManager.getInstance().dbUtils.selector(WorkTable.class).where("id", "=", workId).findFirst();
                    workTable.photoPath = photoPath;
                    MyDbManager.getInstance().dbUtils.update(workTable);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // Bumping the baseline makes it differ from operationOrderList.size(). For example, a
            // baseline of 3 with 3 items becomes 4, so saveWork treats the canvas as changed.
            opreationSizeStatus++;
        }
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                setIsMoveOn(false);
                // Any earlier selection is cleared, and listeners are told click mode is off,
                // before the new touch is resolved.
                cancelClickMode();
                // Scans from the top child down, so the visually uppermost item wins. Removing a
                // leftover tool edit at index i does not disturb the scan, because only lower
                // indices remain to be visited. The photo, DrawView children and mask drawings are
                // passed over and can't be grabbed. Because they set currentClickIndex to -1, a
                // miss whose last visited child is the photo leaves the index at -1.
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    if (getChildAt(i) instanceof DrawView) {
                        currentClickIndex = -1;
                        continue;
                    } else if (getChildAt(i) instanceof PhotoView) {
                        currentClickIndex = -1;
                        continue;
                    } else if (getChildAt(i) instanceof BaseToolEdit) {
                        currentClickIndex = -1;
                        removeView(getChildAt(i));
                        continue;
                    } else if (getChildAt(i) instanceof DrawToolView) {
                        DrawToolView drawToolView = (DrawToolView) getChildAt(i);
                        if (drawToolView.getType().equals("make_type")) {
                            currentClickIndex = -1;
                            continue;
                        }

                    }
                    // Returning without calling super means no child becomes a touch target. The
                    // MOVE and UP events that later reach super.dispatchTouchEvent are therefore
                    // handed to this view's own onTouchEvent, which drags the child at
                    // currentClickIndex.
                    if (HitJugeMent(getChildAt(i), (int) ev.getX(), (int) ev.getY())) {
                        currentClickIndex = i;
                        startPoint = new StartPoint();
                        startTranslation = new StartPoint();
                        startPoint.x = ev.getX();
                        startPoint.y = ev.getY();
                        startTranslation.x = getChildAt(currentClickIndex).getTranslationX();
                        startTranslation.y = getChildAt(currentClickIndex).getTranslationY();
                        return result;
                    }
                }
                // Nothing was hit, so the down point becomes the anchor for a new tool edit of the
                // current mode. Each add method receives 0 as the database id of the drawing it
                // will produce.
                startPoint = new StartPoint();
                startTranslation = new StartPoint();
                startPoint.x = ev.getX();
                startPoint.y = ev.getY();
                if (mode == MODE_ARROW) {
                    addArrow(0);
                    return result;
                } else if (mode == MODE_CRICL) {
                    addCricl(0);
                    return result;
                } else if (mode == MODE_RECT) {
                    addRect(0);
                    return result;
                } else if (mode == MODE_LINE) {
                    addLine(0);
                    return result;
                } else if (mode == MODE_Normal) {
                    addPath(0);
                    return result;
                } else if (mode == MODE_MASK) {
                    addMask(0);
                    return result;
                }
            break;
            // A touch that ends with both lists matching their baselines leaves nothing to save,
            // so the saving flag is cleared.
            case MotionEvent.ACTION_UP:
                if(opreationSizeStatus==operationOrderList.size()&&deleteOperationSizeStatus==deleteOperationOrderList.size())
                    isSaving = false;
                break;

        }
        result = super.dispatchTouchEvent(ev);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // When isMoveOn was set during the gesture, the in-progress edit is discarded
                // instead of kept. All unfinished references are dropped so the next touch starts
                // fresh.
                if (isMoveOn) {
                    removeEdit();
                    unFinishArrowToolEdit = null;
                    unFinishCriclToolEdit = null;
                    unFinishRectToolEdit = null;
                    unFinishLineToolEdit = null;
                    unFinishPathToolEdit = null;
                    unFinishMaskToolEdit = null;
                } else {
                    // Otherwise getBitmap is called on the editor for the current mode and the
                    // reference is released, ending that drawing. The DrawOk callbacks set up in
                    // the add methods are where a finished shape becomes a DrawToolView.
                    if (mode == MODE_ARROW) {
                        if (unFinishArrowToolEdit != null) {
                            unFinishArrowToolEdit.getBitmap();
                            unFinishArrowToolEdit = null;
                        }
                    } else if (mode == MODE_CRICL) {
                        if (unFinishCriclToolEdit != null) {
                            unFinishCriclToolEdit.getBitmap();
                            unFinishCriclToolEdit = null;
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
                            mode = MODE_Normal;
                        }
                    } else if (mode == MODE_MASK) {
                        if (unFinishMaskToolEdit != null) {
                            unFinishMaskToolEdit.getBitmap();
                            unFinishMaskToolEdit = null;
                        }
                    }
                    // Runs on every release that was not dropped by isMoveOn, so lifting the
                    // finger from a grabbed child selects it. When currentClickIndex is -1 it does
                    // nothing.
                    clickModel();
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (isMoveOn) {
                    removeEdit();
                    break;
                }
                // Each editor is given the fixed down point and the current finger point. The
                // break is reached only when an editor for the mode exists; otherwise control
                // falls through to dragging.
                if (mode == MODE_ARROW) {
                    if (unFinishArrowToolEdit != null) {
                        unFinishArrowToolEdit.drawAL((int) startPoint.x, (int) +startPoint.y, (int) event.getX(), (int) event.getY());
                        break;
                    }
                } else if (mode == MODE_CRICL) {
                    if (unFinishCriclToolEdit != null) {
                        unFinishCriclToolEdit.drawCircle((int) startPoint.x, (int) +startPoint.y, (int) event.getX(), (int) event.getY());
                        break;
                    }
                } else if (mode == MODE_RECT) {
                    if (unFinishRectToolEdit != null) {
                        unFinishRectToolEdit.drawRect((int) startPoint.x, (int) +startPoint.y, (int) event.getX(), (int) event.getY());
                        break;
                    }
                } else if (mode == MODE_LINE) {
                    if (unFinishLineToolEdit != null) {
                        unFinishLineToolEdit.drawLine((int) startPoint.x, (int) +startPoint.y, (int) event.getX(), (int) event.getY());
                        break;
                    }
                } else if (mode == MODE_Normal) {
                    if (unFinishPathToolEdit != null) {
                        unFinishPathToolEdit.drawPath((int) startPoint.x, (int) +startPoint.y, (int) event.getX(), (int) event.getY());
                        break;
                    }
                } else if (mode == MODE_MASK) {
                    if (unFinishMaskToolEdit != null) {
                        unFinishMaskToolEdit.drawRect((int) startPoint.x, (int) +startPoint.y, (int) event.getX(), (int) event.getY());
                        break;
                    }
                }
                // no tool is being drawn: drag the touched child
                float x = event.getX() - startPoint.x;
                float y = event.getY() - startPoint.y;
                getChildAt(currentClickIndex).setTranslationX(startTranslation.x + x);
                getChildAt(currentClickIndex).setTranslationY(startTranslation.y + y);
                // -1 can never equal a list size, so a moved child makes the next saveWork write.
                opreationSizeStatus = -1;
                break;

        }
        return false;
    }

    /**
     * Only the top child is inspected, so an edit is removed only when it is currently the last
     * child.
     */
    private void removeEdit() {
        View view = getChildAt(getChildCount() - 1);
        if (view instanceof BaseToolEdit) {
            removeViewAt(getChildCount() - 1);
        }
    }

    /**
     * Tells a tap from a drag. It returns true when the grabbed child's translation has changed by
     * more than a tenth of the screen since DOWN. The horizontal distance is compared with a tenth
     * of the screen height and the vertical distance with a tenth of the width. On a 1080 x 1920
     * screen that is 192 px across or 108 px down. It returns false when currentClickIndex names
     * no child.
     */
    private boolean isMoveModel() {
        boolean result = false;
        if (getChildAt(currentClickIndex) != null) {
            float x = Math.abs(startTranslation.x - getChildAt(currentClickIndex).getTranslationX());
            float y = Math.abs(startTranslation.y - getChildAt(currentClickIndex).getTranslationY());
            int heightPerCent = Util.getScreenHeight(BaseApplication.getApplication()) / 10;
            int widthPerCent = Util.getScreenWidth(BaseApplication.getApplication()) / 10;
            if (x > heightPerCent || y > widthPerCent) {
                result = true;
            }
        }
        return result;
    }

    // 就算点到最上面层的view地定位图片，如果该View为图片
    private boolean HitJugeMent(View view, int x, int y) {
        Rect rect = new Rect();
        rect.left = (int) view.getX();
        rect.top = (int) view.getY();
        rect.right = (int) (view.getX() + view.getWidth());
        rect.bottom = (int) (view.getY() + view.getHeight());
        if (rect.contains(x, y)) {
            Bitmap bitmap = null;
            if (view instanceof DrawToolView) {
                bitmap = ((DrawToolView) view).getBitmap();
            }else if(view instanceof PathToolView){
                bitmap = ((PathToolView) view).getBitmap();
            }else{
                return true;
            }
            int[] ints = castViewPosition(view, x, y);
            // A square tolerance window around the local touch point, sized by the current brush.
            // With currentSize 10 and local point (50, 60), it spans x 40..59 and y 50..69, so up
            // to 400 pixels are checked.
            Rect pathRect = new Rect(ints[0] - currentSize, ints[1] - currentSize, ints[0] + currentSize, ints[1] + currentSize);

            try {
                for (int i = pathRect.left; i < pathRect.right; i++) {

                    // Window coordinates that fall off the left or top edge of the bitmap are
                    // skipped.
                    if (i <= bitmap.getWidth() && i >= 0) {
                        for (int j = pathRect.top; j < pathRect.bottom; j++) {
                            if (j <= bitmap.getHeight() && j >= 0) {
                                if (bitmap.getPixel(i, j) != 0) {
                                    return true;
                                }
                            }

                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                Log.e("exception", e.getMessage());
            }
        }
        return false;
    }

    /**
     * Converts a parent point into the view's bitmap coordinates by removing its translation. For
     * example, touch x 300 on a view translated by 250 gives 50.
     */
    private int[] castViewPosition(View view, int x, int y) {
        float tX = view.getTranslationX();
        float tY = view.getTranslationY();
        int trueX = (int) (x - tX);
        int trueY = (int) (y - tY);
        return new int[]{trueX, trueY};
    }

    /**
     * Acts on the child grabbed at DOWN and remembers it as clickView for removeClickView. A
     * tapped audio marker stops every other audio marker and plays unless it was dragged. Audio
     * markers and drawings post a click-mode event. A text marker posts its content and its
     * toString() as a tag, which addTextLink later matches to edit the same view.
     */
    private void clickModel() {
        if (currentClickIndex != -1) {
            View currentView = getChildAt(currentClickIndex);
            clickView = currentView;
            if (currentView instanceof AudioView) {
                if (audioViewList != null && audioViewList.size() > 0) {
                    for (AudioView audioView : audioViewList) {
                        if (audioView != currentView) {
                            audioView.stop();
                        }
                    }
                }
                AudioView audioView = (AudioView) currentView;
                if (!isMoveModel()) {
                    audioView.play();
                }
                EventBus.getDefault().post(new DrawToolClickModeEvent(true, false));
            } else if (currentView instanceof LinkTextView) {
                LinkTextView linkTextView = (LinkTextView) currentView;
                EventBus.getDefault().post(new DrawToolLinkTextClickModeEvent(true, linkTextView.content, linkTextView.toString()));
            } else if (currentView instanceof DrawToolView) {
                EventBus.getDefault().post(new DrawToolClickModeEvent(true, false));
            }
        }
    }

    /**
     * Does nothing if no audio marker was ever added.
     */
    public void stopAudioView() {
        if (audioViewList != null && audioViewList.size() > 0) {
            for (AudioView audioView : audioViewList) {
                audioView.stop();
            }
        }
    }

    /**
     * Clears the selection and posts a click-mode-off event; called on every touch-down.
     */
    private void cancelClickMode() {
        EventBus.getDefault().post(new DrawToolClickModeEvent(false, false));
        clickView = null;
    }

    /**
     * Deletes the selected item by moving it from the operation list to the delete list, so redo
     * can bring it back and saveDb deletes its stored row. Audio and text markers decrement
     * textNum to keep the drawing insertion index right. Expects clickView to have been set by an
     * earlier tap; global audio playback is stopped first.
     */
    public void removeClickView() {
        PlayAudioManager.getInstance().stop();
        deleteOperationOrderList.add(clickView);
        operationOrderList.remove(clickView);
        if (clickView instanceof AudioView || clickView instanceof LinkTextView) {
            textNum--;
        }
        removeView(clickView);
        clickView = null;
    }

    /**
     * Adds an audio marker on top of every other child, since index -1 appends. It starts at the
     * canvas centre through translation, and openWork overrides that with the stored position.
     * beginTime is the caller's timestamp and is saved with the marker.
     */
    public AudioView addSpeak(String path, long beginTime) {
        if (audioViewList == null) {
            audioViewList = new ArrayList<>();
        }
        AudioView audioView = new AudioView(myContext);
        audioView.init(path);
        audioView.beginTime = beginTime;
        AutoRelativeLayout.LayoutParams params = new LayoutParams(Util.dip2px(myContext, SPEAK_WIDTH_AND_HEIGHT), Util.dip2px(myContext, SPEAK_WIDTH_AND_HEIGHT));
        audioView.setTranslationX(getWidth() / 2);
        audioView.setTranslationY(getHeight() / 2);
        addView(audioView, -1, params);
        operationOrderList.add(audioView);
        audioViewList.add(audioView);
        // Markers count toward textNum, so later drawings are inserted under them. With children
        // [photo, drawing, audio] and textNum 1, a new drawing goes to index 2, below the audio.
        textNum++;
        invalidate();
        return audioView;
    }

    /**
     * Starts a freehand stroke editor with the current colour, style and size, inserted just under
     * the markers. id becomes the finished DrawToolView's database id. beginTime is taken now, at
     * touch-down, not when the stroke finishes.
     */
    public void addPath(final int id) {
        final long beginTime = System.currentTimeMillis();
        final PathToolEdit pathToolEdit = new PathToolEdit(myContext);
        pathToolEdit.selectPaintColor(currentColor);
        pathToolEdit.selectPaintStyle(currentStyle);
        pathToolEdit.selectPaintSize(currentSize);
        pathToolEdit.setPaintDefaultStyle();

        pathToolEdit.setDrawPathOkLisitener(new BaseToolEdit.DrawPathOkLisitener() {
            @Override
            public void drawOk(Bitmap bitmaps, int[] loaction, HashMap<String, Object> pathMap) {
                final DrawToolView drawToolView = new DrawToolView(myContext);
                AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout
                        .LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
                drawToolView.setLayoutParams(params);
                drawToolView.setInfo(bitmaps, pathMap);
                drawToolView.setType("draw_type");
                drawToolView.setDbId(id);
                drawToolView.setBeginTime(beginTime);
                removeView(pathToolEdit);
                addView(drawToolView, getChildCount() - textNum);
                drawToolView.setTranslationX(loaction[2]);
                drawToolView.setTranslationY(loaction[3]);
                operationOrderList.add(drawToolView);
                drawToolViewList.add(drawToolView);
            }

            @Override
            public void drawFailed() {
                removeView(pathToolEdit);
            }
        });
        addView(pathToolEdit, getChildCount() - textNum);
        unFinishPathToolEdit = pathToolEdit;
    }

    /**
     * Rebuilds a stored freehand drawing for openWork, with no editing phase. The view is built
     * the same way as in addPath's callback, but its position comes from the stored x and y.
     */
    private void openPathDrawTool(Bitmap bitmaps, HashMap<String, Object> pathMap, int id, long beginTime, float x, float y) {
        final DrawToolView drawToolView = new DrawToolView(myContext);
        AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout
                .LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
        drawToolView.setLayoutParams(params);
        drawToolView.setInfo(bitmaps, pathMap);
        drawToolView.setType("draw_type");
        drawToolView.setDbId(id);
        drawToolView.setBeginTime(beginTime);
        addView(drawToolView, getChildCount() - textNum);
        drawToolView.setTranslationX(x);
        drawToolView.setTranslationY(y);
        operationOrderList.add(drawToolView);
        drawToolViewList.add(drawToolView);
    }

    /**
     * Rebuilds any stored non-freehand drawing, keeping its stored type, points, colour and size
     * strings. Every type passed here, masks included, is inserted just under the markers.
     */
    private void openDrawTool(int id, Bitmap bitmaps, int[] points, float x, float y, long beginTime, String type, String paintColor, String paintSize) {
        final DrawToolView drawToolView = new DrawToolView(myContext);
        AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout
                .LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
        drawToolView.setLayoutParams(params);
        drawToolView.setInfo(bitmaps, points, paintColor, paintSize);
        drawToolView.setType(type);
        drawToolView.setDbId(id);
        drawToolView.setBeginTime(beginTime);
        addView(drawToolView, getChildCount() - textNum);
        drawToolView.setTranslationX(x);
        drawToolView.setTranslationY(y);
        operationOrderList.add(drawToolView);
        drawToolViewList.add(drawToolView);
    }

    /**
     * Arrow editor; the circle, rectangle and line tools below follow the same pattern. On success
     * the DrawToolView receives the editor's points plus the current size and colour as strings,
     * which saveDb stores so openWork can rebuild the drawing.
     */
    private void addArrow(final int id) {
        final long beginTime = System.currentTimeMillis();
        final ArrowToolToolEdit arrowToolEdit = new ArrowToolToolEdit(myContext);
        arrowToolEdit.selectPaintColor(currentColor);
        arrowToolEdit.selectPaintSize(currentSize);
        arrowToolEdit.setPaintDefaultStyle();
        arrowToolEdit.setDrawOkLisitener(new BaseToolEdit.DrawOkLisitener() {
            @Override
            public void drawOk(Bitmap bitmaps, int[] loaction, int[] points) {
                final DrawToolView drawToolView = new DrawToolView(myContext);
                AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout
                        .LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
                drawToolView.setLayoutParams(params);
                drawToolView.setInfo(bitmaps, points, currentSize + "", currentColor + "");
                drawToolView.setType("arrow_type");
                drawToolView.setDbId(id);
                drawToolView.setBeginTime(beginTime);
                removeView(arrowToolEdit);
                addView(drawToolView, getChildCount() - textNum);
                drawToolView.setTranslationX(loaction[2]);
                drawToolView.setTranslationY(loaction[3]);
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
     * Circle editor, following the same flow as addArrow; the result is recorded as circle_type.
     */
    private void addCricl(final int id) {
        final long beginTime = System.currentTimeMillis();
        final CriclToolEdit criclToolEdit = new CriclToolEdit(myContext);
        criclToolEdit.selectPaintColor(currentColor);
        criclToolEdit.selectPaintSize(currentSize);
        criclToolEdit.setPaintDefaultStyle();
        criclToolEdit.setDrawOkLisitener(new BaseToolEdit.DrawOkLisitener() {
            @Override
            public void drawOk(Bitmap bitmaps, int[] loaction, int[] points) {
                final DrawToolView drawToolView = new DrawToolView(myContext);
                AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout
                        .LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
                drawToolView.setLayoutParams(params);
                drawToolView.setInfo(bitmaps, points, currentSize + "", currentColor + "");
                drawToolView.setType("circle_type");
                drawToolView.setDbId(id);
                drawToolView.setBeginTime(beginTime);
                removeView(criclToolEdit);
                addView(drawToolView, getChildCount() - textNum);
                drawToolView.setTranslationX(loaction[2]);
                drawToolView.setTranslationY(loaction[3]);
                operationOrderList.add(drawToolView);
                drawToolViewList.add(drawToolView);

            }

            @Override
            public void drawFailed() {
                removeView(criclToolEdit);
            }
        });
        addView(criclToolEdit, getChildCount() - textNum);
        unFinishCriclToolEdit = criclToolEdit;
    }

    /**
     * Rectangle editor, following the same flow as addArrow; the result is recorded as rect_type.
     */
    private void addRect(final int id) {
        final long beginTime = System.currentTimeMillis();
        final RectToolEdit rectToolEdit = new RectToolEdit(myContext);
        rectToolEdit.selectPaintSize(currentSize);
        rectToolEdit.selectPaintColor(currentColor);
        rectToolEdit.setPaintDefaultStyle();
        rectToolEdit.setDrawOkLisitener(new BaseToolEdit.DrawOkLisitener() {
            @Override
            public void drawOk(Bitmap bitmaps, int[] loaction, int[] points) {
                final DrawToolView drawToolView = new DrawToolView(myContext);
                AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout
                        .LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
                drawToolView.setLayoutParams(params);
                drawToolView.setInfo(bitmaps, points, currentSize + "", currentColor + "");
                drawToolView.setType("rect_type");
                drawToolView.setDbId(id);
                drawToolView.setBeginTime(beginTime);
                removeView(rectToolEdit);
                addView(drawToolView, getChildCount() - textNum);
                drawToolView.setTranslationX(loaction[2]);
                drawToolView.setTranslationY(loaction[3]);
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
     * Mask editor, which receives this layout through setBg. Masks sit directly above the photo,
     * beneath every other drawing. The hit test passes over them, so they can't be dragged.
     */
    private void addMask(final int id) {
        final long beginTime = System.currentTimeMillis();
        final MaskToolEdit maskToolEdit = new MaskToolEdit(myContext);
        maskToolEdit.selectPaintSize(currentSize);
        maskToolEdit.selectPaintColor(currentColor);
        maskToolEdit.setPaintDefaultStyle();
        maskToolEdit.setBg(this);
        maskToolEdit.setDrawOkLisitener(new BaseToolEdit.DrawOkLisitener() {
            @Override
            public void drawOk(Bitmap bitmaps, int[] loaction, int[] points) {
                final DrawToolView drawToolView = new DrawToolView(myContext);
                AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout
                        .LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
                drawToolView.setLayoutParams(params);
                drawToolView.setInfo(bitmaps, points, currentSize + "", currentColor + "");
                drawToolView.setType("make_type");
                drawToolView.setDbId(id);
                drawToolView.setBeginTime(beginTime);
                removeView(maskToolEdit);
                // Inserting at maskNum + 1 and then incrementing keeps masks stacked in order.
                // With the photo at 0, the first mask goes to index 1 and the second to index 2.
                // The editor occupied that same slot and was removed just before.
                addView(drawToolView, maskNum + 1);
                maskNum++;
                drawToolView.setTranslationX(loaction[2]);
                drawToolView.setTranslationY(loaction[3]);
                operationOrderList.add(drawToolView);
                drawToolViewList.add(drawToolView);
            }

            @Override
            public void drawFailed() {
                removeView(maskToolEdit);
            }
        });
        addView(maskToolEdit, maskNum + 1);
        unFinishMaskToolEdit = maskToolEdit;
    }

    /**
     * Line editor, following the same flow as addArrow; the result is recorded as line_type.
     */
    private void addLine(final int id) {
        final long beginTime = System.currentTimeMillis();
        final LineToolEdit lineToolEdit = new LineToolEdit(myContext);
        lineToolEdit.selectPaintColor(currentColor);
        lineToolEdit.selectPaintSize(currentSize);
        lineToolEdit.setPaintDefaultStyle();
        lineToolEdit.setDrawOkLisitener(new BaseToolEdit.DrawOkLisitener() {
            @Override
            public void drawOk(Bitmap bitmaps, int[] loaction, int[] points) {
                final DrawToolView drawToolView = new DrawToolView(myContext);
                AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout
                        .LayoutParams(bitmaps.getWidth(), bitmaps.getHeight());
                drawToolView.setLayoutParams(params);
                drawToolView.setInfo(bitmaps, points, currentSize + "", currentColor + "");
                drawToolView.setType("line_type");
                drawToolView.setDbId(id);
                drawToolView.setBeginTime(beginTime);
                removeView(lineToolEdit);
                addView(drawToolView, getChildCount() - textNum);
                drawToolView.setTranslationX(loaction[2]);
                drawToolView.setTranslationY(loaction[3]);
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
     * With a tag, edits the text marker at currentClickIndex in place if its toString() equals the
     * tag from the click event, and marks the canvas changed. Without a tag, creates a new marker
     * on top at the canvas centre. Padding, minimum height and text size are scaled through
     * AutoUtils, and the width is capped at half the screen. id and beginTime are kept for saving.
     */
    public LinkTextView addTextLink(String content, String tag, String beginTime, int id) {
        if (linkTextViewList == null) {
            linkTextViewList = new ArrayList<>();
        }
        LinkTextView linkTextView = null;
        if (tag != null) {
            // The child at currentClickIndex is cast without a type check, so callers pass a tag
            // only while a text marker is selected.
            linkTextView = (LinkTextView) getChildAt(currentClickIndex);
            if (linkTextView.toString().equals(tag)) {
                linkTextView.setContent(content);
                opreationSizeStatus = -1;
            }
        } else {
            linkTextView = new LinkTextView(myContext);
            AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int paddingTopAndBottom = AutoUtils.getPercentHeightSize(14);
            int paddingLeftAndRight = AutoUtils.getPercentHeightSize(16);
            linkTextView.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight, paddingTopAndBottom);
            linkTextView.setMaxWidth((int) (Util.getScreenWidth(BaseApplication.getApplication()) * 0.5f));
            linkTextView.setMinHeight(AutoUtils.getPercentHeightSize(65));
            linkTextView.setContent(content);
            linkTextView.setTranslationX(getWidth() / 2);
            linkTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            linkTextView.setTranslationY(getHeight() / 2);
            linkTextView.setBackground(getResources().getDrawable(R.drawable.shape_text_bg));
            linkTextView.setTextSize(AutoUtils.getPercentHeightSizeBigger(10));
            linkTextView.setTextColor(getResources().getColor(R.color.theme_yellow));
            linkTextView.dbId = id;
            if (linkTextView.beginTime == null) {
                linkTextView.beginTime = beginTime;
            }
            AutoUtils.autoPadding(linkTextView);
            addView(linkTextView, -1, params);
            operationOrderList.add(linkTextView);
            linkTextViewList.add(linkTextView);
            textNum++;
        }
        invalidate();
        return linkTextView;
    }

    /**
     * Takes the newest operation off the canvas and moves it to the delete list. textNum is
     * adjusted for markers and maskNum for masks, so later insertion indices stay correct. With
     * nothing to undo, a toast is shown instead.
     */
    public void undo() {
        if (operationOrderList.size() > 0) {
            Object lastObject = operationOrderList.get(operationOrderList.size() - 1);
            if (lastObject instanceof AudioView) {
                removeView((AudioView) lastObject);
                textNum--;
            } else if (lastObject instanceof DrawToolView) {
                removeView((DrawToolView) lastObject);
                if (((DrawToolView) lastObject).getType().equals("make_type") && maskNum > 0) {
                    maskNum--;
                }
            } else if (lastObject instanceof LinkTextView) {
                removeView((LinkTextView) lastObject);
                textNum--;
            }
            deleteOperationOrderList.add(lastObject);
            operationOrderList.remove(lastObject);
        } else {
            Util.showTextToast(BaseApplication.getApplication(), R.string.none_of_undo);
        }
    }

    /**
     * Restores the most recently undone item, appended on top of all children, and returns it to
     * the operation list. Marker counts are restored as well. With nothing to redo, a toast is
     * shown.
     */
    public void redo() {
        if (deleteOperationOrderList.size() > 0) {
            Object lastObject = deleteOperationOrderList.get(deleteOperationOrderList.size() - 1);
            if (lastObject instanceof AudioView) {
                addView((AudioView) lastObject);
                textNum++;
            } else if (lastObject instanceof DrawToolView) {
                addView((DrawToolView) lastObject);
            } else if (lastObject instanceof LinkTextView) {
                addView((LinkTextView) lastObject);
                textNum++;
            }
            operationOrderList.add(lastObject);
            deleteOperationOrderList.remove(lastObject);
        } else {
            Util.showTextToast(BaseApplication.getApplication(), R.string.none_of_redo);
        }
    }

    /**
     * Affects only tools started later; finished drawings keep the values they were made with.
     */
    public void changePaintColorAndSize(int color, int size) {
        currentColor = color;
        currentSize = size;
    }

    public void changePaintStyle(int style) {
        currentStyle = style;
    }

    /**
     * Takes one of the MODE_ constants. The value is read on the next touch-down and during MOVE
     * and UP.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Rebuilds a stored work: the photo first, then each entry of the cached type list replayed in
     * order. Audio, text and drawing rows are each consumed from the head of their query result,
     * so the nth entry of a kind takes the nth row of that kind in query order. Database and JSON
     * errors are printed and loading stops there, but the baseline and load callback still run.
     */
    public void openWork() {
        try {
            WorkTable workTable = MyDbManager.getInstance().dbUtils.selector(WorkTable.class).where("id", "=", workId).findFirst();
            // Without a photo path the work can't be shown, so a toast is raised and the method
            // returns before setting the baseline or calling the load callback.
            if(workTable.photoPath==null){
                Util.showTextToast(BaseApplication.getApplication(),"对不起该作品已丢失,可能的原因为本地图片丢失");
                return;
            }
            photoPath = workTable.photoPath;
            photoView = new PhotoView(myContext);
            photoView.setPath(photoPath);
            AutoRelativeLayout.LayoutParams params = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(photoView, params);
            // The type list lives in the application cache under the key stored in the work row,
            // not in the database. If it is missing, no items are restored.
            List<String> opreationList = (List<String>) BaseApplication.aCache.getAsObject(workTable.operationKey);
            List<AudioTable> audioTables = MyDbManager.getInstance().dbUtils.selector(AudioTable.class).where("wid", "=", workId).orderBy("id", false).findAll();
            List<LinkTextTable> linkTextTables = MyDbManager.getInstance().dbUtils.selector(LinkTextTable.class).where("wid", "=", workId).orderBy("id", false).findAll();
            List<DrawToolTable> drawToolTables = MyDbManager.getInstance().dbUtils.selector(DrawToolTable.class).where("wid", "=", workId).orderBy("id", false).findAll();
            if (opreationList != null) {
                for (String type : opreationList) {
                    if (type.equals("draw_type")) {
                        DrawToolTable drawToolTable = drawToolTables.get(0);
                        JSONObject jSONObject = new JSONObject(drawToolTable.drawStepInfo);
                        openPathDrawTool(BitmapUtil.base642Bitmap(drawToolTable.base64Str), JsonHelper.toMap(jSONObject), drawToolTable.getId(), drawToolTable.beginTime, Float.parseFloat(drawToolTable.x), Float.parseFloat(drawToolTable.y));
                        drawToolTables.remove(0);
                    } else if (type.equals("text_type")) {
                        LinkTextTable linkTextTable = linkTextTables.get(0);
                        addTextLink(linkTextTable.content, null, linkTextTable.beginTime, linkTextTable.getId());
                        linkTextTables.remove(0);
                        // addTextLink appended the new marker, so it is the last child. Its centre
                        // placement is replaced by the stored coordinates.
                        View textView = getChildAt(getChildCount() - 1);
                        textView.setTranslationX(Float.parseFloat(linkTextTable.x));
                        textView.setTranslationY(Float.parseFloat(linkTextTable.y));
                    } else if (type.equals("audio_type")) {
                        AudioTable audioTable = audioTables.get(0);
                        AudioView audioView = addSpeak(audioTable.getPath(), Long.parseLong(audioTable.beginTime));
                        audioView.setTranslationX(Float.parseFloat(audioTable.x));
                        audioView.setTranslationY(Float.parseFloat(audioTable.y));
                        audioTables.remove(0);
                    } else {
                        DrawToolTable drawToolTable = drawToolTables.get(0);
                        openDrawTool(drawToolTable.getId(), BitmapUtil.base642Bitmap(drawToolTable.base64Str), new int[]{Integer.parseInt(drawToolTable.sX), Integer.parseInt(drawToolTable.sY), Integer.parseInt(drawToolTable.eX), Integer.parseInt(drawToolTable.eY)}, Float.parseFloat(drawToolTable.x), Float.parseFloat(drawToolTable.y),
                                drawToolTable.beginTime, drawToolTable.toolType, drawToolTable.paintColor, drawToolTable.paintSize);
                        drawToolTables.remove(0);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Util.setLog("sad", "openFinish");
        // The loaded items become the baseline, so a reopened work that is not edited counts as
        // unchanged.
        opreationSizeStatus = operationOrderList.size();
        if (loadDrawOkCallback != null) {
            Util.setLog("sad", "callback");
            loadDrawOkCallback.drawOk();
        }
    }


    /**
     * Writes the work to the database on the UI thread after MySync has saved the images. The
     * photo file is first copied to a new path, and the work row is updated with it, the two image
     * paths, the operation key and the canvas size. The returned id replaces workId, so a first
     * save gives a -1 work its id. Each item is then written with a per-kind counter as its order,
     * removed items are deleted, and the type list is cached under the new key.
     */
    private void saveDb(Handler handler) {
        MyDbManager myDbManager = MyDbManager.getInstance();
        int audioDbNum = 0;
        int linkTextDbNum = 0;
        int drawViewDbNum = 0;
        // A fresh key is made on each save; the cached type list is written under it and the work
        // row points to it.
        String operationKey = System.currentTimeMillis() + "operation";
        List<String> operarionList = new ArrayList<>();
        myDbManager.insertDateTable(VeDate.getStringDate());

        String path = Conts.TAKE_PIC_PATH + System.currentTimeMillis() + ".huasheng";
        FileUtil.copyFile(photoView.path, path);
        workId = myDbManager.updateWorkTableWhereId("" + fileId, "" + workId, VeDate.getStringDateShort(), VeDate.getTimeShort(), path, finishPath, coverPath, operationKey, "24", workBeginTime, 0, 0, getWidth(), getHeight());
        photoView.path = path;
        //更新photoView路径
        //放入数据库
        for (Object object : operationOrderList) {
            if (object instanceof AudioView) {
                operarionList.add("audio_type");
                AudioView audioView = (AudioView) object;
                // Positions are stored from getX and getY, which include translation; openWork
                // puts them back into translation.
                myDbManager.updateOrInsertAudioTable(audioView.path, workId, audioView.getX() + "", audioView.getY() + "", audioView.beginTime + "", audioView.duration, audioDbNum + "");
                audioDbNum++;
            } else if (object instanceof DrawToolView) {
                DrawToolView drawToolView = (DrawToolView) object;
                if (drawToolView.getType().equals("draw_type")) {
                    operarionList.add("draw_type");
                    HashMap<String, Object> pathMap = drawToolView.getPathMap();
                    String pathMapString = null;
                    try {
                        pathMapString = JsonHelper.mapToJSON(pathMap).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The id returned for each drawing is stored on the view, and later saves and
                    // deletes pass that id to the table methods.
                    drawToolView.setDbId(myDbManager.updateOrInsertDrawToolTable(drawToolView.getDbId(),workId + "", "draw_type", drawToolView.getX() + "", drawToolView.getY() + "", null, null, null, pathMapString, drawViewDbNum + "", drawToolView.getBeginTime(), drawToolView.getBitmap()));
                } else {
                    operarionList.add(drawToolView.getType());
                    drawToolView.setDbId(myDbManager.updateOrInsertDrawToolTable(drawToolView.getDbId(),workId + "", drawToolView.getType(), drawToolView.getX() + "", drawToolView.getY() + "", drawToolView.getPoints(), drawToolView.getPaintSize(), drawToolView.getPaintColor(), null, drawViewDbNum + "", drawToolView.getBeginTime(), drawToolView.getBitmap()));
                }
                drawViewDbNum++;
            } else if (object instanceof LinkTextView) {
                operarionList.add("text_type");
                LinkTextView linkTextView = (LinkTextView) object;
                linkTextView.dbId = myDbManager.updateOrInsertLinkTextTable(linkTextView.dbId, linkTextView.content, workId + "", linkTextView.getX() + "", linkTextView.getY() + "", linkTextView.getWidth() + "", linkTextView.getHeight() + "", linkTextView.beginTime, linkTextDbNum + "");
                linkTextDbNum++;
            }
        }
        for (Object object : deleteOperationOrderList) {
            if (object instanceof AudioView) {
                AudioView audioView = (AudioView) object;
                myDbManager.deleteAudioTable(audioView.path, workId + "");
            } else if (object instanceof DrawToolView) {
                DrawToolView drawToolView = (DrawToolView) object;
                myDbManager.deleteDrawToolTable(drawToolView.getDbId());
            } else if (object instanceof LinkTextView) {
                LinkTextView linkTextView = (LinkTextView) object;
                myDbManager.deleteLinkTextTable(linkTextView.dbId);
            }
        }
        BaseApplication.aCache.put(operationKey, (Serializable) operarionList);
        try {
            WorkTable workTable = MyDbManager.getInstance().dbUtils.selector(WorkTable.class).where("id", "=", workId).findFirst();
            // fileId is refreshed from the saved work row; it is the value sent in the handler
            // message.
            fileId = Integer.parseInt(workTable.fid);
            workTable.photoX = (int) photoView.getX();
            workTable.photoY = (int) photoView.getY();
            MyDbManager.getInstance().dbUtils.update(workTable);
        } catch (DbException e) {
            e.printStackTrace();
            isSaving = false;
        }
        MyDbManager.getInstance().updateFileTableLastWid(""+fileId,""+workId);
        MyDbManager.getInstance().changeFileWorkUpload(false, null, fileId, null);
        // New baselines: until something changes, saveWork skips the save and only sends fileId.
        opreationSizeStatus = operationOrderList.size();
        deleteOperationSizeStatus = deleteOperationOrderList.size();
        Util.setLog("asdasd", "saveFinish");
        isSaving = false;
        // The handler receives fileId as the message's what value.
        handler.sendEmptyMessage(fileId);

    }

    /**
     * Saves only when needed. With both lists at their baselines and a stored work, it just sends
     * fileId. Otherwise it renders the canvas twice at its current size: once with audio and text
     * hidden, for the finished image, and once with them shown, for the cover. MySync then writes
     * both JPEGs and calls saveDb.
     */
    public void saveWork(final Activity activity, Handler handler) {
        if(opreationSizeStatus==operationOrderList.size()&&deleteOperationSizeStatus==deleteOperationOrderList.size()&&workId!=-1){
            isSaving = false;
            handler.sendEmptyMessage(fileId);
        }else {
            isSaving = true;

            Log.e("huashengVIew","save");
            finishPath = Conts.TAKE_PIC_PATH + System.currentTimeMillis() + "workRawImage.jpg.drawsay";
            coverPath = Conts.TAKE_PIC_PATH + System.currentTimeMillis() + "workCover.jpg.drawsay";
            // RGB_565 has no alpha, so each canvas is filled white first and transparent areas
            // come out white. This must run after layout, because createBitmap throws for a zero
            // width or height.
            final Bitmap coverBimap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            final Bitmap finishBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            Canvas coverCanvas = new Canvas(coverBimap);
            coverCanvas.drawColor(Color.WHITE);
            Canvas canvas = new Canvas(finishBitmap);
            canvas.drawColor(Color.WHITE);
            // Markers are hidden only for the finished-image render and shown again before the
            // cover render, so the cover includes them.
            hideViewOrShowView(audioViewList, View.GONE);
            hideViewOrShowView(linkTextViewList, View.GONE);
            draw(canvas);
            hideViewOrShowView(audioViewList, View.VISIBLE);
            hideViewOrShowView(linkTextViewList, View.VISIBLE);
            draw(coverCanvas);
            new MySync(handler, coverBimap, finishBitmap).execute();
        }

    }


    /**
     * Sets the visibility of every element. Elements must be Views, and a null or empty list does
     * nothing.
     */
    public void hideViewOrShowView(List list, int value) {
        if (list != null && list.size() > 0) {
            for (Object object : list) {
                View view = (View) object;
                view.setVisibility(value);
            }
        }
    }

    public List<Object> getOperationOrderList() {
        return operationOrderList;
    }

    /**
     * Computes the box around every child except the photo, using each child's hit rect for the
     * right and bottom edges. Minimums start at the canvas size and maximums at 0, so with no such
     * children the result is (width, height, 0, 0), an inverted rect. Two children spanning x
     * 10..60 and 40..200 give left 10 and right 200.
     */
    private Rect getMaXAndMinCorradition() {
        int maxX = 0;
        int maxY = 0;
        int minX = getWidth();
        int minY = getHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (!(getChildAt(i) instanceof PhotoView)) {
                Rect rect = new Rect();
                view.getHitRect(rect);
                if (minX > view.getX()) {
                    minX = (int) view.getX();
                }
                if (minY > view.getY()) {
                    minY = (int) view.getY();
                }
                if (maxX < rect.right) {
                    maxX = rect.right;
                }
                if (maxY < rect.bottom) {
                    maxY = rect.bottom;
                }
            }
        }
        return new Rect(minX, minY, maxX, maxY);
    }

    public void setDrawOkCallBack(LoadDrawOkCallback callBack) {
        loadDrawOkCallback = callBack;
    }

    /**
     * Mutable x/y pair for the touch-down point and for the grabbed child's starting translation.
     */
    class StartPoint {
        float x;
        float y;
    }


    /**
     * Writes the two rendered bitmaps as JPEG at quality 50 off the UI thread. It then recycles
     * them and runs saveDb back on the UI thread, so the bitmaps must not be used after
     * onPostExecute.
     */
    private class MySync extends AsyncTask {
        private Handler handler;
        private Bitmap coverBimap;
        private Bitmap finishBitmap;

        public MySync(Handler handler, Bitmap coverBimap, Bitmap finishBitmap) {
            this.handler = handler;
            this.coverBimap = coverBimap;
            this.finishBitmap = finishBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                BitmapUtil.saveMyBitmap(new File(finishPath), finishBitmap, Bitmap.CompressFormat.JPEG, 50);
                BitmapUtil.saveMyBitmap(new File(coverPath), coverBimap, Bitmap.CompressFormat.JPEG, 50);
            } catch (IOException e) {
                // An IO failure clears isSaving from the background thread.
                isSaving = false;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The bitmaps are recycled before saveDb runs; saveDb reads only finishPath and
            // coverPath, not these bitmaps.
            coverBimap.recycle();
            finishBitmap.recycle();
            saveDb(handler);
            super.onPostExecute(o);
        }
    }
}
