package com.wellatro.huasheng.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.view.View;
import android.widget.ImageView;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.Utils.BitmapScalUtil;
import com.wellatro.huasheng.Utils.MyPath;
import com.wellatro.huasheng.Utils.Util;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drawing view. Covers photo and speech placement, the bookkeeping for undo and
 * redo, and the undo and redo actions themselves.
 */
public class DrawView extends View implements MyPath.DrawCorrdinateListener {
    private DrawPath dp;

    private HashMap<String, HashMap<String, Object>> paintStepCorrdinateList;
    private HashMap<String, HashMap<String, Object>> deletePaintStepCorrdinateList;

    // revoke
    private boolean isUndoOrRedo;
    // undo
    private ArrayList<DrawPath> savePath;
    private List<Map<String, Object>> photoBitmapList;
    private int photoListPosition;
    private HashMap<String, HashMap<String, String>> photoMap;
    private int step = 5;

    int scanDericet;

    // redo
    private ArrayList<DrawPath> deletePath;
    private List<Map<String, Object>> deletePhotoBitmapList;

    private int photoPosition;
    private int savePathPosition;

    /**
     * Undo history; each entry holds a "type" key and the index of the item in its own list.
     */
    private List<HashMap<String, Object>> unDoOrReDoList;

    private List<Map<String, Object>> speakList;
    private int speakPosition;// 记录List数量

    private List<Map<String, Object>> deleteSpeakList;
    private int deleteSpeakPosition;// 记录DeleteList数量
    private List<HashMap<String, Object>> deleteUnDoOrReDoList;
    private int deletephotoPosition;
    private int deleteSavePathPosition;

    private Bitmap play4Bitmap;
    private Matrix saveMScaleFactorMatirx = new Matrix();

    class DrawPath {
        Path path;

        Paint paint;
        int paintStyle;
    }

    /**
     * Photos whose "isprint" is false are placed on the canvas once. Their translation is mapped
     * through castcorrdinate, they are drawn, and the "json" map is rewritten with the mapped
     * Position and the size scaled by the matrix. Returns true if at least one photo was printed;
     * an empty list returns false and changes nothing.
     */
    public boolean printPhotoToWhiteCanvas() {
        boolean isprint = false;
        if (photoBitmapList.size() > 0) {
            isPhotoFinish = true;
            step = 5;
            for (int i = 0; i < photoBitmapList.size(); i++) {

                HashMap<String, Object> map = (HashMap<String, Object>) photoBitmapList
                        .get(i);
                SoftReference<Bitmap> soft = (SoftReference<Bitmap>) map
                        .get("bitmap");
                String path = map.get("path") + "";
                // A SoftReference can be cleared by the collector, so the bitmap is resolved again
                // from "path" before it is used.
                soft = getTrueSoftBitMap(soft, path);
                map.put("bitmap", soft);
                Bitmap newBitmap = soft.get();
                boolean b = Boolean.parseBoolean(map.get("isprint").toString());
                if (!b) {
                    Matrix matrix = (Matrix) map.get("matrix");
                    float[] values = new float[9];
                    // In the 3x3 matrix values, index 2 and 5 are the x and y translation and
                    // index 0 and 4 are the x and y scale. For example, a Width of "100" with
                    // scale 1.5 is stored as "150.0".
                    matrix.getValues(values);

                    float[] newcorrdinate = castcorrdinate(values[2],
                            values[5]);
                    values[2] = newcorrdinate[0];
                    values[5] = newcorrdinate[1];
                    matrix.setValues(values);
                    drawCanvase.drawBitmap(newBitmap, matrix, null);
                    saveBimapBtye();

                    map.put("isprint", true);
                    HashMap<String, String> positionMap = (HashMap<String, String>) map
                            .get("json");

                    float width;
                    float height;
                    try {
                        // The Width and Height strings are read as integers, so a value that was
                        // already rewritten as "150.0" would fail to parse. The isprint flag keeps
                        // each photo from being processed twice.
                        width = ((Integer.parseInt(positionMap.get("Width"))) * values[0]);
                        height = ((Integer.parseInt(positionMap.get("Height"))) * values[4]);

                        positionMap
                                .put("Position", values[2] + "," + values[5]);
                        positionMap.put("Width", width + "");
                        positionMap.put("Height", height + "");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    photoBitmapList.remove(i);
                    photoBitmapList.add(i, map);
                    savePhotoF(true);
                    isprint = true;
                    isAddOrReduceCanvas(values[5], true);

                }

            }
            invalidate();
        } else {
            isprint = false;
        }
        return isprint;
    }

    /**
     * Adds a speak marker using the current x and y scale from saveMScaleFactorMatirx. When
     * position_f is given, it sets the marker's translation. Duration is the time in milliseconds
     * from time_begin until now.
     */
    public void addSpeak(String path, float[] position_f, long time_begin) {
        canSpeak = true;
        String time_dur = System.currentTimeMillis() - time_begin + "";

        Matrix matrix = new Matrix();
        Matrix savematrix = new Matrix();
        Matrix transsavematrix = new Matrix();
        HashMap<String, Object> speakMap = new HashMap<String, Object>();
        Bitmap t_bi = play4Bitmap;
        float[] mScaleFavtorFloats2 = new float[9];
        saveMScaleFactorMatirx.getValues(mScaleFavtorFloats2);
        float[] matrixFloat = new float[9];
        matrix.getValues(matrixFloat);
        matrixFloat[0] = mScaleFavtorFloats2[0];
        matrixFloat[4] = mScaleFavtorFloats2[4];

        matrix.setValues(matrixFloat);
        savematrix.setValues(matrixFloat);
        if (position_f != null) {
            float[] floats = new float[9];
            matrix.getValues(floats);
            floats[2] = position_f[0];
            floats[5] = position_f[1];
            matrix.setValues(floats);
            savematrix.set(matrix);
            transsavematrix.set(matrix);
        }
        speakMap.put("type", "speak");
        speakMap.put("matrix", matrix);
        speakMap.put("savematrix", savematrix);
        speakMap.put("transsavematrix", transsavematrix);
        speakMap.put("bitmap", t_bi);
        speakMap.put("path", path);
        // saveSpeakF(true) pushes the undo entry before the map joins speakList, so the entry's
        // "speak" index equals the map's index in speakList.
        speakMap.put("position", saveSpeakF(true));

        HashMap<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("BeginTime", time_begin + "");
        jsonMap.put("Duration", time_dur);
        speakMap.put("json", jsonMap);

        speakList.add(speakMap);
        /**
         * 防止拖出屏幕
         */
        preventDragOut(speakMap);

        // preventDragOut may change "matrix", so both saved matrices are synced to it afterwards.
        savematrix.set((Matrix) speakMap.get("matrix"));
        transsavematrix.set((Matrix) speakMap.get("matrix"));
        invalidate();

    }

    public void addSpeakAnimation(final String path, float[] position_f,
                                  final long time_begin, View animV, ImageView imageView) {
        float[] startp_f = new float[2];
        if (position_f == null) {
            // With no position given, the start point centres play4Bitmap in the view, and dest_f
            // is the offset from that centre. For example, a 1080-wide view and a 100-wide icon
            // give x = 490.
            startp_f[0] = getWidth() / 2 - play4Bitmap.getWidth() / 2;
            startp_f[1] = getHeight() / 2 - play4Bitmap.getHeight() / 2;
        } else {
            startp_f = position_f;
        }
        float[] dest_f = {startp_f[0] - (getWidth() / 2 - play4Bitmap.getWidth() / 2),
                startp_f[1] - (getHeight() / 2 - play4Bitmap.getHeight() / 2)};
        // When animV is null, no animation runs and addSpeak is never called.
        if (animV != null) {
            final float[] finalStartp_f = startp_f;
            CustomAnimation.recordEndAnimation(animV, imageView, dest_f,
                    new CustomAnimation.AnmiationEndLisitener() {

                        @Override
                        public void animationEnd() {

                            addSpeak(path, finalStartp_f, time_begin);
                        }
                    });
        }

    }

    /**
     * Places a speak marker halfway between the start point of the last stroke and the middle
     * point of that stroke's quad list, then moves it off any overlapping marker. With no strokes,
     * the start is (0, 0).
     */
    private float[] speakPosition() {
        float[] speak_f = new float[2];
        if (paintStepCorrdinateList.size() != 0) {
            HashMap<String, Object> paintStepMap = paintStepCorrdinateList
                    .get(paintStepCorrdinateList.size() - 1);
            if (paintStepMap == null) {
                return speak_f;
            }
            float[] startp_f = (float[]) paintStepMap.get("move");
            @SuppressWarnings("unchecked")
            ArrayList<float[]> quadp_al = ((ArrayList<float[]>) paintStepMap
                    .get("quad"));
            float[] aprt_f = quadp_al.get(quadp_al.size() / 2);
            if (startp_f[0] > aprt_f[0]) {
                speak_f[0] = aprt_f[0] + ((startp_f[0] - aprt_f[0]) / 2);
            } else {
                speak_f[0] = startp_f[0] + ((aprt_f[0] - startp_f[0]) / 2);
            }
            if (startp_f[1] > aprt_f[1]) {
                speak_f[1] = aprt_f[1] + ((startp_f[1] - aprt_f[1]) / 2);
            } else {
                speak_f[1] = startp_f[1] + ((aprt_f[1] - startp_f[1]) / 2);
            }
        }
        speak_f = castSpeakPositionIfOverlapping(speak_f);
        return speak_f;
    }

    boolean isSpeakOver;

    /**
     * Moves the position one icon width at a time in a snake pattern. In direction 0 it moves
     * left; on reaching the left edge it drops one row and turns right (direction 1). In direction
     * 1 it moves right until drawBitmap's width, then drops a row and turns left. The method
     * recurses until the position overlaps nothing.
     */
    private float[] castSpeakPositionIfOverlapping(float[] position_f) {
        float[] speakPosition_f = position_f;

        @SuppressWarnings("unused")
        int x0 = 0, x1;
        x0 += play4Bitmap.getWidth();
        x1 = x0 + play4Bitmap.getWidth();
        @SuppressWarnings("unused")
        int y0, y1;
        y0 = 0 + play4Bitmap.getHeight();
        y1 = y0 + play4Bitmap.getHeight();

        if (speakList != null && speakList.size() != 0) {
            for (Map<String, Object> mapp : speakList) {
                float[] floats = new float[9];
                Matrix matrix = (Matrix) mapp.get("matrix");
                matrix.getValues(floats);
                Region region = new Region((int) speakPosition_f[0],
                        (int) speakPosition_f[1],
                        (int) (speakPosition_f[0] + play4Bitmap.getWidth()),
                        (int) (speakPosition_f[1] + play4Bitmap.getHeight()));
                boolean overlap = !region
                        .quickReject((int) floats[2], (int) floats[5],
                                (int) (floats[2] + play4Bitmap.getWidth()),
                                (int) (floats[5] + play4Bitmap.getHeight()));
                if (overlap) {
                    float[] corrdinate = castcorrdinate(speakPosition_f[0],
                            speakPosition_f[1]);
                    switch (scanDericet) {
                        case 0:
                            if (corrdinate[0] - play4Bitmap.getWidth() < 0) {
                                scanDericet = 1;
                                speakPosition_f[1] += play4Bitmap.getHeight();
                            } else {
                                speakPosition_f[0] -= play4Bitmap.getWidth();
                            }
                            break;

                        case 1:
                            if (corrdinate[0] + play4Bitmap.getWidth() > drawBitmap
                                    .getWidth()) {
                                speakPosition_f[1] += play4Bitmap.getHeight();
                                scanDericet = 0;
                            } else {
                                speakPosition_f[0] += play4Bitmap.getWidth();
                            }
                            break;

                        default:
                            break;
                    }
                    isSpeakOver = true;
                } else {
                    // isSpeakOver reflects only the last marker in speakList, so an overlap found
                    // with an earlier marker can be cleared by a later one.
                    isSpeakOver = false;
                }
            }
            if (isSpeakOver) {
                castSpeakPositionIfOverlapping(speakPosition_f);
            }
        }
        // The direction is reset after the search, so each placement starts by moving left.
        scanDericet = 0;
        return speakPosition_f;

    }

    /**
     * The save*F helpers push (true) or pop (false) one history entry and keep the matching
     * counter equal to the number of items of that type.
     */
    private void savePhotoF(boolean isRise_out) {
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "photo");
            map.put("photo", photoPosition);
            photoPosition++;
            unDoOrReDoList.add(map);
        } else {
            unDoOrReDoList.remove(unDoOrReDoList.size() - 1);
            photoPosition--;
        }
    }

    private void saveDeletePhotoF(boolean isRise_out) {
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "photo");
            map.put("photo", photoListPosition);
            deletephotoPosition++;
            deleteUnDoOrReDoList.add(map);
        } else {
            deleteUnDoOrReDoList.remove(deleteUnDoOrReDoList.size() - 1);
            deletephotoPosition--;
        }
    }

    private void saveDeletePathF(boolean isRise_out) {
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "draw");
            map.put("draw", deleteSavePathPosition);
            deleteSavePathPosition++;
            deleteUnDoOrReDoList.add(map);
        } else {
            deleteUnDoOrReDoList.remove(deleteUnDoOrReDoList.size() - 1);
            deleteSavePathPosition--;
        }
    }

    private void savePathF(boolean isRise_out) {
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "draw");
            map.put("draw", savePathPosition);
            savePathPosition++;
            unDoOrReDoList.add(map);
        } else {
            unDoOrReDoList.remove(unDoOrReDoList.size() - 1);
            savePathPosition--;
        }
    }

    private List<Map<String, Object>> linkTextList;
    private int linkTextosition;
    private List<Map<String, Object>> deleteLinkTextList;
    private int deleteLinkTextPosition;

    private int saveLinkTextF(boolean isRise_out) {
        int position = 0;
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "link_url");
            map.put("link_url", linkTextosition);
            linkTextosition++;
            unDoOrReDoList.add(map);
            position = unDoOrReDoList.size() - 1;
        } else {
            unDoOrReDoList.remove(unDoOrReDoList.size() - 1);
            linkTextosition--;
        }
        return position;
    }

    private void saveDeleteLinkTextF(boolean isRise_out) {
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "link_url");
            // The delete link entry stores its index under "speak", not "link_url"; redo reads
            // only "type", so this key is not consulted.
            map.put("speak", deleteLinkTextPosition);
            deleteLinkTextPosition++;
            deleteUnDoOrReDoList.add(map);
        } else {
            deleteUnDoOrReDoList.remove(deleteUnDoOrReDoList.size() - 1);
            deleteLinkTextPosition--;
        }
    }

    private int saveSpeakF(boolean isRise_out) {
        int position = 0;
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "speak");
            map.put("speak", speakPosition);
            speakPosition++;
            unDoOrReDoList.add(map);
            position = unDoOrReDoList.size() - 1;
        } else {
            unDoOrReDoList.remove(unDoOrReDoList.size() - 1);
            speakPosition--;
        }
        return position;
    }

    private void saveDeleteSpeakF(boolean isRise_out) {
        if (isRise_out) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type", "speak");
            map.put("speak", deleteSpeakPosition);
            deleteSpeakPosition++;
            deleteUnDoOrReDoList.add(map);
        } else {
            deleteUnDoOrReDoList.remove(deleteUnDoOrReDoList.size() - 1);
            deleteSpeakPosition--;
        }
    }

    /**
     * 撤销
     */
    public void undo() {
        // Undo runs only while the redo history holds at most 10 entries; past that, the "nothing
        // to undo" toast is shown even if undo history remains.
        if (unDoOrReDoList.size() != 0 && deleteUnDoOrReDoList.size() <= 10) {

            // The canvas is first reset to its base image, or cleared when drawPath is null,
            // because every remaining step is repainted further down; skipping this would draw
            // strokes twice.
            if (drawPath != null) {
                Bitmap b_b = BitmapScalUtil.changMutable(drawPath, true);

                // A base image shorter than drawBitmap is painted into the existing bitmap so the
                // canvas keeps its height; a base image at least as tall replaces drawBitmap and
                // rebinds the canvas to it.
                if (b_b.getHeight() < drawBitmap.getHeight()) {
                    drawBitmap.eraseColor(Color.TRANSPARENT);
                    drawCanvase.drawBitmap(b_b, 0, 0, null);
                    // b_b is recycled only on this branch; on the other branch it becomes
                    // drawBitmap and must stay alive.
                    b_b.recycle();
                } else {
                    drawBitmap = b_b;
                    drawCanvase.setBitmap(drawBitmap);
                }
            } else {
                drawBitmap.eraseColor(Color.TRANSPARENT);
            }

            // The last history entry decides what is undone; each branch moves the newest item of
            // that type to its delete list and pushes a matching entry onto the redo history.
            HashMap<String, Object> position2 = unDoOrReDoList.get(unDoOrReDoList
                    .size() - 1);
            if (position2.get("type").toString().equals("draw")) {

                isUndoOrRedo = true;

                DrawPath dp = savePath.get(savePath.size() - 1);
                deletePath.add(dp);
                saveDeletePathF(true);
                // savePathF(false) pops the last undo entry and lowers savePathPosition, so the
                // next stroke reuses this index and the "draw" indexes stay equal to positions in
                // savePath.
                savePath.remove(savePath.size() - 1);
                savePathF(false);

                if (paintStepCorrdinateList.size() != 0) {
                    // Step coordinates are keyed by their index as a String, so the last entry's
                    // key is size()-1; moving it keeps keys contiguous from "0". With 3 entries,
                    // key "2" moves to key deleteList.size().
                    deletePaintStepCorrdinateList.put(
                            deletePaintStepCorrdinateList.size() + "",
                            paintStepCorrdinateList.get(paintStepCorrdinateList
                                    .size() - 1 + ""));
                    paintStepCorrdinateList.remove(paintStepCorrdinateList
                            .size() - 1 + "");
                }

            } else if (position2.get("type").toString().equals("photo")) {
                HashMap<String, Object> photoMap;
                photoMap = (HashMap<String, Object>) photoBitmapList
                        .get(photoBitmapList.size() - 1);
                photoBitmapList.remove(photoBitmapList.size() - 1);
                savePhotoF(false);
                deletePhotoBitmapList.add(photoMap);
                saveDeletePhotoF(true);
            } else if (position2.get("type").toString().equals("speak")) {

                HashMap<String, Object> speakMap;
                speakMap = (HashMap<String, Object>) speakList.get(speakList
                        .size() - 1);
                speakList.remove(speakList.size() - 1);
                deleteSpeakList.add(speakMap);
                saveSpeakF(false);
                saveDeleteSpeakF(true);
            } else if (position2.get("type").toString().equals("link_url")) {
                HashMap<String, Object> linkturlMap = (HashMap<String, Object>) linkTextList
                        .get(linkTextList.size() - 1);
                linkTextList.remove(linkTextList.size() - 1);
                deleteLinkTextList.add(linkturlMap);
                saveLinkTextF(false);
                saveDeleteLinkTextF(true);
            }

            // redraw every remaining step onto the canvas
            for (int i = 0; i < unDoOrReDoList.size(); i++) {
                HashMap<String, Object> positionf2 = unDoOrReDoList.get(i);
                if (positionf2.get("type").toString().equals("draw")) {
                    // The stored "draw" and "photo" values are list indexes, which hold only while
                    // items are removed solely from the end of their lists.
                    DrawPath dpf = savePath.get(Integer.parseInt(positionf2
                            .get("draw").toString()));
                    drawCanvase.drawPath(dpf.path, dpf.paint);
                } else if (positionf2.get("type").toString().equals("photo")) {

                    HashMap<String, Object> map_photo = (HashMap<String, Object>) photoBitmapList.get(Integer
                            .parseInt(positionf2.get("photo").toString()));
                    SoftReference<Bitmap> soft = (SoftReference<Bitmap>) map_photo
                            .get("bitmap");
                    String path = map_photo.get("path") + "";
                    // getTrueSoftBitMap may return a different reference, so the map is updated
                    // with it before the next repaint reads the bitmap again.
                    soft = getTrueSoftBitMap(soft, path);
                    Bitmap newBitmap = soft.get();
                    map_photo.put("bitmap", soft);
                    Matrix martix = (Matrix) map_photo.get("matrix");
                    drawCanvase.drawBitmap(newBitmap, martix, null);
                }

            }
            // The repainted canvas is saved once after all steps are drawn.
            saveBimapBtye();
        } else {
            Util.showTextToast(mActivity.getApplicationContext(),
                    R.string.none_of_undo);
        }

        invalidate();
    }

    /**
     * 重做
     */
    public void redo() {
        if (deleteUnDoOrReDoList.size() != 0) {
            // Redo takes the newest redo-history entry and reverses the undo for its type: the
            // item goes back onto its live list with a fresh undo entry, and the redo entry is
            // popped.
            HashMap<String, Object> map = deleteUnDoOrReDoList.get(deleteUnDoOrReDoList
                    .size() - 1);
            if (map.get("type").toString().equals("draw")) {

                // A "draw" entry is ignored while deletePath is empty, which leaves its redo entry
                // in place.
                if (deletePath.size() > 0) {
                    isUndoOrRedo = true;

                    DrawPath dp = deletePath.get(deletePath.size() - 1);
                    savePath.add(dp);
                    savePathF(true);
                    // A redone stroke or photo is painted straight onto the current canvas, not by
                    // a full repaint, because it becomes the newest step and belongs on top.
                    drawCanvase.drawPath(dp.path, dp.paint);
                    saveBimapBtye();
                    deletePath.remove(deletePath.size() - 1);
                    saveDeletePathF(false);

                    invalidate();
                    if (deletePaintStepCorrdinateList.size() != 0) {
                        paintStepCorrdinateList
                                .put(paintStepCorrdinateList.size() + "",
                                        deletePaintStepCorrdinateList
                                                .get(deletePaintStepCorrdinateList
                                                        .size() - 1 + ""));
                        deletePaintStepCorrdinateList
                                .remove(deletePaintStepCorrdinateList.size() - 1 + "");
                    }
                }
            } else if (map.get("type").toString().equals("photo")) {
                HashMap<String, Object> photoMap;
                photoMap = (HashMap<String, Object>) deletePhotoBitmapList
                        .get(deletePhotoBitmapList.size() - 1);

                SoftReference<Bitmap> soft = (SoftReference<Bitmap>) photoMap
                        .get("bitmap");
                String path = photoMap.get("path") + "";
                soft = getTrueSoftBitMap(soft, path);
                Bitmap newBitmap = soft.get();
                photoMap.put("bitmap", soft);

                Matrix martix = (Matrix) photoMap.get("matrix");
                drawCanvase.drawBitmap(newBitmap, martix, null);
                saveBimapBtye();
                deletePhotoBitmapList.remove(deletePhotoBitmapList.size() - 1);
                saveDeletePhotoF(false);

                photoBitmapList.add(photoMap);
                savePhotoF(true);
                invalidate();
            } else if (map.get("type").toString().equals("speak")) {
                HashMap<String, Object> speakMap;
                speakMap = (HashMap<String, Object>) deleteSpeakList.get(deleteSpeakList
                        .size() - 1);
                deleteSpeakList.remove(deleteSpeakList.size() - 1);
                // saveSpeakF(true) returns the undo-history index of the new entry, which is
                // stored again as "position" because the index given when the speak was first
                // added may be out of date after other undo and redo steps.
                speakMap.put("position", saveSpeakF(true));
                speakList.add(speakMap);
                saveDeleteSpeakF(false);
                invalidate();
            } else if (map.get("type").toString().equals("link_url")) {
                HashMap<String, Object> linkMap = (HashMap<String, Object>) deleteLinkTextList
                        .get(deleteLinkTextList.size() - 1);
                // The link entry is restored in the same way as a speak entry, getting a fresh
                // "position" from the undo history.
                deleteLinkTextList.remove(deleteLinkTextList.size() - 1);
                linkMap.put("position", saveLinkTextF(true));
                linkTextList.add(linkMap);
                saveDeleteLinkTextF(false);
                invalidate();
            }

        } else {
            Util.showTextToast(mActivity, R.string.none_of_redo);
        }

    }


    private Activity mActivity;
    private Bitmap drawBitmap;
    private Canvas drawCanvase;
    private String drawPath;

    private boolean canSpeak;
    private boolean isPhotoFinish = true;
}
