/*
 * Drives the annotation editor end to end under Robolectric with native graphics. Helpers open a
 * generated photo from the Pictures tab, send real touch, pinch and press events, click through
 * dialogs and child activities, and draw the page view to bitmaps. Tests check the page's
 * children, their positions and types, pictures before and after undo and redo, and what the
 * database and the saved picture hold after the editor closes or the page list saves. The main
 * field carries state between helpers, so reopen() works only after open() in the same test. Many
 * helpers idle or sleep afterwards so posted work and click timing settle before the next step.
 */
package com.wellatro.huasheng;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.huasheng.activity.CropPreActivity;
import com.wellatro.huasheng.activity.HuashengActivity;
import com.wellatro.huasheng.activity.LinkTextActivity;
import com.wellatro.huasheng.activity.MainLeadActivity;
import com.wellatro.huasheng.db.AudioTable;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.db.DrawToolTable;
import com.wellatro.huasheng.fragment.HistoryFragment;
import com.wellatro.huasheng.fragment.PictureFragment;
import com.wellatro.huasheng.view.huashengview.AnnotationView;
import com.wellatro.huasheng.view.huashengview.model.AudioView;
import com.wellatro.huasheng.view.huashengview.model.DrawToolView;
import com.wellatro.huasheng.view.huashengview.model.LinkTextView;
import com.wellatro.huasheng.view.huashengview.model.PhotoView;
import com.wellatro.huasheng.view.refreshview.PullToRefreshRecycleView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Annotate a page (tools, select, move, delete, undo/redo, zoom), voice notes, text
 * labels, crop, save and reopen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationTest extends AppTest {

    /**
     * Set by open(); reopen() goes back to this activity's History tab.
     */
    private MainLeadActivity main;

    /** The editor for a photo, its guide seen before. */
    private HuashengActivity editor() throws Exception {
        // Marks the guide as seen in the app cache so no guide dialog covers the page; the guide
        // test calls open() directly to get it.
        BaseApplication.aCache.put("fristDraw", "1");
        return open();
    }

    /** From the start: a photo of the phone, tapped on the Pictures tab, opened in annotation mode. */
    private HuashengActivity open() throws Exception {
        Photos.add(photo());
        main = main();
        PictureFragment pictures = (PictureFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        RecyclerView list = ((PullToRefreshRecycleView) main.findViewById(R.id.recycler_list)).getRefreshableView();
        // The first row has no view holder until the list has an adapter and has laid it out, so
        // the tap waits for both.
        waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        // The mode dialog belongs to the Pictures fragment, so it is found in that fragment's
        // child fragment manager.
        click(dialog(pictures.getChildFragmentManager(), "DrawModeSelectDialog").findViewById(R.id.annotation_mode));
        HuashengActivity editor = next(main, HuashengActivity.class);
        idleFor(100);
        return editor;
    }

    /** A striped photo (a mosaic shows on it) in the phone's camera folder. */
    private static String photo() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/page.jpg");
        file.getParentFile().mkdirs();
        // A landscape picture, 600 by 400; the crop tests rely on its width exceeding its height.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 120, 200));
        for (int x = 0; x < 600; x += 24) {
            // Each call cuts a 12-px column out of the clip, so the second colour fills only the
            // columns in between: x 0-11 keep the first colour, 12-23 take the second, and so on
            // every 24 px.
            canvas.clipOutRect(x, 0, x + 12, 400);
        }
        canvas.drawColor(Color.rgb(230, 230, 230));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /**
     * Returns the dialog window's decor view so buttons inside it can be found by id, and fails
     * with the tag in the message when no such fragment exists.
     */
    private static View dialog(FragmentManager fm, String tag) {
        // Idling first lets a pending fragment transaction add the dialog before the lookup.
        idleFor(10);
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag(tag);
        assertNotNull(tag + " not shown", dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static void click(View view) throws Exception {
        Thread.sleep(350); // xUtils ignores a click within 300 ms of the last one
        // performClick returns false when no click listener is set, so the assert catches a view
        // that does not respond.
        assertTrue(view.performClick());
        idleFor(10);
    }

    private static AnnotationView page(Activity editor) {
        return editor.findViewById(R.id.draw_view);
    }

    /** A finger drag on the page from (x, y) by (dx, dy), in page coordinates; by 0, 0 a tap. */
    private static void drag(Activity editor, int x, int y, int dx, int dy) {
        int[] at = new int[2];
        // Events go to the activity in window coordinates, so page positions are shifted by the
        // page's place in the window.
        page(editor).getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // Four evenly spaced moves: for dx 60 they land at +15, +30, +45 and +60, and for a tap
        // the loop runs none.
        for (int i = 1; i <= 4 && dx * dx + dy * dy > 0; i++) {
            editor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE,
                    at[0] + x + dx * i / 4, at[1] + y + dy * i / 4, 0));
        }
        editor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, at[0] + x + dx, at[1] + y + dy, 0));
        idleFor(10);
    }

    /** Whether two shots look the same: colours may differ by the rounding of a stored 16-bit mosaic. */
    private static boolean same(Bitmap a, Bitmap b) {
        // Compares the alpha, red, green and blue bytes of each pixel and allows a difference of
        // up to 8, so 0x80 against 0x88 passes and 0x80 against 0x89 fails. b is read with a's
        // width, so both shots must be the same size.
        int[] p = new int[a.getWidth() * a.getHeight()], q = new int[p.length];
        a.getPixels(p, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
        b.getPixels(q, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
        for (int i = 0; i < p.length; i++) {
            for (int shift = 0; shift < 32; shift += 8) {
                if (Math.abs((p[i] >> shift & 0xff) - (q[i] >> shift & 0xff)) > 8) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Chooses a tool in the paint dialog. */
    private static void tool(Activity editor, int id) throws Exception {
        // Opens the paint dialog from the toolbar, then taps the tool inside it.
        click(editor.findViewById(R.id.paint_iv_lyt));
        click(dialog(((HuashengActivity) editor).getSupportFragmentManager(), "SelectPaintDialog").findViewById(id));
    }

    /** What the page shows. */
    private static Bitmap shot(Activity editor) {
        AnnotationView page = page(editor);
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        // View.draw paints the page and its children but not the page's own scale or translation,
        // which its parent applies.
        page.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Tools, expected types and drag positions share one index, and positions run in three
     * columns; tool 4, for example, starts at (120, 210).
     */
    @Test
    public void eachToolLeavesItsMarkAndUndoRedoTakeItBackAndForth() throws Exception {
        HuashengActivity editor = editor();
        int[] tools = {R.id.paint_bold, R.id.paint_mark, R.id.paint_arrow, R.id.paint_cricl, R.id.paint_rect,
                R.id.paint_ruler, R.id.paint_mask};
        String[] types = {"draw_type", "draw_type", "arrow_type", "circle_type", "rect_type", "line_type", "make_type"};
        for (int i = 0; i < tools.length; i++) {
            tool(editor, tools[i]);
            Bitmap before = shot(editor);
            drag(editor, 20 + 100 * (i % 3), 140 + 70 * (i / 3), 60, 40); // each in a place of its own
            Bitmap marked = shot(editor);
            // Most marks are added as the page's last child.
            View mark = page(editor).getChildAt(page(editor).getChildCount() - 1);
            if (i == tools.length - 1) {
                mark = page(editor).getChildAt(1); // a mosaic lies right above the photo
            }
            assertEquals(types[i], ((DrawToolView) mark).getType());
            assertTrue(types[i], !marked.sameAs(before));
            // Undo must match the shot before the drag exactly, and redo must match the shot after
            // it.
            click(editor.findViewById(R.id.undo_iv));
            assertTrue(types[i], shot(editor).sameAs(before));
            click(editor.findViewById(R.id.redo_iv));
            assertTrue(types[i], shot(editor).sameAs(marked));
        }
    }

    /**
     * A drag with no height leaves only the photo. A drag from y 150 up by 200 ends at -50, so the
     * mosaic is kept only from the page's top: 150 rows tall at translation 0.
     */
    @Test
    public void aFlatMosaicIsDroppedAndOneDraggedPastThePagesTopStopsThere() throws Exception {
        HuashengActivity editor = editor();
        tool(editor, R.id.paint_mask);
        drag(editor, 60, 150, 80, 0);
        assertEquals(1, page(editor).getChildCount());
        drag(editor, 60, 150, 80, -200);
        DrawToolView mosaic = (DrawToolView) page(editor).getChildAt(1);
        assertEquals("make_type", mosaic.getType());
        assertEquals(0, mosaic.getTranslationY(), 0);
        assertEquals(150, mosaic.getBitmap().getHeight());
    }

    /** A two-finger pinch on the page: the fingers, {@code from} px apart, end {@code span} apart. */
    private static void pinch(Activity editor, int from, int span) {
        long down = SystemClock.uptimeMillis();
        // The fingers sit one above the other around (160, 240), in window coordinates.
        int x = 160, y = 240;
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // The first finger goes down alone, and the second joins at step 0 as pointer index 1.
        editor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y - from / 2, 0));
        for (int i = 0; i <= 4; i++) {
            // Half the span at each step: from 200 to 400 it goes 100, 125, 150, 175, 200.
            int half = (from + (span - from) * i / 4) / 2;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = x;
            at[0].y = y - half;
            at[1].x = x;
            at[1].y = y + half;
            // Step 0 is the pointer-down of index 1; later steps move both fingers.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            editor.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            if (i == 4) {
                // After the last move the second finger lifts, then the first at its final place.
                editor.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_POINTER_UP
                        | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
        }
        editor.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y - span / 2, 0));
        // Leaves time for the zoom to settle before the test reads the scale.
        idleFor(400);
    }

    /**
     * A pinch from 450 to 400 shrinks the page. The stroke then runs straight down to the window's
     * last row, past the page's bottom, and the saved picture must be no taller than the page.
     */
    @Test
    public void aStrokeDrawnPastThePagesBottomWhileZoomedOutIsSavedWithinThePage() throws Exception {
        HuashengActivity editor = editor();
        pinch(editor, 450, 400);
        assertTrue(page(editor).getScaleX() < 1);
        int[] at = new int[2];
        page(editor).getLocationInWindow(at);
        drag(editor, 100, 200, 0, editor.getWindow().getDecorView().getHeight() - 1 - at[1] - 200);
        close(editor);
        assertTrue(savedHeight() <= page(editor).getHeight());
    }

    /**
     * Opened without marking the guide as seen. Tapping the three guide images dismisses it, and
     * the saved flag keeps it away on reopen.
     */
    @Test
    public void theGuideShowsOnTheFirstOpenOnly() throws Exception {
        HuashengActivity editor = open();
        View guide = dialog(editor.getSupportFragmentManager(), "DrawPageHelpDialog");
        for (int id : new int[]{R.id.img1, R.id.img2, R.id.img3}) {
            guide.draw(new Canvas(Bitmap.createBitmap(guide.getWidth(), guide.getHeight(), Bitmap.Config.ARGB_8888)));
            click(guide.findViewById(id));
        }
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("DrawPageHelpDialog"));
        close(editor);
        assertNull(reopen().getSupportFragmentManager().findFragmentByTag("DrawPageHelpDialog"));
    }

    /**
     * No tool is chosen, so the first drag draws with the editor's default. A second drag starting
     * on that mark moves it instead of drawing, which leaves two children.
     */
    @Test
    public void aMarkIsSelectedMovedAndDeleted() throws Exception {
        HuashengActivity editor = editor();
        Bitmap photoOnly = shot(editor);
        drag(editor, 60, 200, 60, 40);
        View mark = page(editor).getChildAt(1);
        float x = mark.getTranslationX(), y = mark.getTranslationY();
        drag(editor, 60, 200, 50, 30);
        assertEquals(2, page(editor).getChildCount());
        assertEquals(x + 50, mark.getTranslationX(), 0.5);
        assertEquals(y + 30, mark.getTranslationY(), 0.5);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_lyt).getVisibility());
        click(editor.findViewById(R.id.delete_btn));
        assertEquals(1, page(editor).getChildCount());
        assertTrue(shot(editor).sameAs(photoOnly));
    }

    /**
     * A pinch that doubles the finger distance zooms to between 1.5 and 2, and a five-fold one
     * stops at 2. The last pinch asks for a quarter of the scale, and the page ends back at 1.
     */
    @Test
    public void twoFingersZoomThePageAndTooFarSnapsBack() throws Exception {
        HuashengActivity editor = editor();
        pinch(editor, 200, 400);
        assertTrue(page(editor).getScaleX() > 1.5 && page(editor).getScaleX() < 2);
        assertEquals(1, page(editor).getChildCount()); // a pinch draws nothing
        pinch(editor, 200, 1000);
        assertEquals(2, page(editor).getScaleX(), 0.01);
        pinch(editor, 800, 200);
        assertEquals(1, page(editor).getScaleX(), 0.01);
    }

    /** Presses the voice button, holds it while the recorder runs, lets go: a voice note. */
    private static <T extends View> T record(HuashengActivity editor) throws Exception {
        View voice = editor.findViewById(R.id.sound_iv_lyt);
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Recording has started once the microphone panel is visible, and the hold is timed from
        // then.
        waitFor(() -> editor.findViewById(R.id.mic_lyt).getVisibility() == View.VISIBLE);
        Thread.sleep(600); // under 500 ms is too short and is thrown away
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10, 10, 0));
        // Leaves time for the note to be added after release; it is returned as the last child,
        // cast unchecked to the caller's type.
        idleFor(700);
        return (T) page(editor).getChildAt(page(editor).getChildCount() - 1);
    }

    /** Takes the label editor the editor started, types the text, taps done; returns what it showed. */
    private static String label(HuashengActivity editor, String text) throws Exception {
        // The editor starts the label editor for a result with request code 20, and its intent is
        // reused to build that activity.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(20, started.requestCode);
        LinkTextActivity linkText = Robolectric.buildActivity(LinkTextActivity.class, started.intent).setup().get();
        EditText field = linkText.findViewById(R.id.link_text_et);
        // Read before typing: empty for a new label, the old text when editing one.
        String shown = field.getText().toString();
        field.setText(text);
        click(linkText.findViewById(R.id.link_text_sure_btn));
        assertTrue(linkText.isFinishing());
        // The label editor's result is handed back to the editor as if the framework delivered it.
        shadowOf(editor).receiveResult(started.intent, shadowOf(linkText).getResultCode(), shadowOf(linkText).getResultIntent());
        idleFor(100);
        return shown;
    }


    /**
     * Tapping the label (a drag of 0, 0) selects it. Editing keeps the child count at 2, so the
     * same view changes in place.
     */
    @Test
    public void aLabelIsAddedAndEdited() throws Exception {
        HuashengActivity editor = editor();
        click(editor.findViewById(R.id.text_iv_lyt));
        assertEquals("", label(editor, "Look here"));
        LinkTextView added = (LinkTextView) page(editor).getChildAt(1);
        assertEquals("Look here", added.getText().toString());

        drag(editor, (int) added.getX() + 10, (int) added.getY() + 10, 0, 0);
        click(editor.findViewById(R.id.edit_btn));
        assertEquals("Look here", label(editor, "Look over here"));
        assertEquals(2, page(editor).getChildCount());
        assertEquals("Look over here", added.getText().toString());
    }

    /** The editor's crop screen: a quarter turn, then these buttons (crop and done, or done). */
    private static void crop(HuashengActivity editor, int... buttons) throws Exception {
        // The crop screen is started for a result with CROP_REQUEST_CODE, built from that intent,
        // and given one right turn before the buttons are pressed.
        click(editor.findViewById(R.id.crop_iv));
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(HuashengActivity.CROP_REQUEST_CODE, started.requestCode);
        CropPreActivity crop = Robolectric.buildActivity(CropPreActivity.class, started.intent).setup().get();
        idleFor(100);
        click(crop.findViewById(R.id.right_90_iv));
        idleFor(200);
        for (int button : buttons) {
            click(crop.findViewById(button));
            idleFor(100);
        }
        assertTrue(crop.isFinishing());
        shadowOf(editor).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idleFor(100);
        // The page photo must now be the file the crop screen returned under cropKey.
        assertEquals(shadowOf(crop).getResultIntent().getStringExtra("cropKey"), ((PhotoView) page(editor).getChildAt(0)).path);
    }

    /**
     * After one turn and a crop the landscape picture is portrait. A second turn kept with
     * sure_btn alone makes it landscape again, which shows the second crop started from the turned
     * photo.
     */
    @Test
    public void aCropAfterAQuarterTurnBecomesThePagePhotoAndASecondTurnKeptByDoneStartsFromIt() throws Exception {
        HuashengActivity editor = editor();
        crop(editor, R.id.crop_btn, R.id.crop_sure_btn);
        Bitmap photo = ((PhotoView) page(editor).getChildAt(0)).picBitmap;
        assertTrue(photo.getHeight() > photo.getWidth()); // the landscape photo, turned
        crop(editor, R.id.sure_btn);
        photo = ((PhotoView) page(editor).getChildAt(0)).picBitmap;
        assertTrue(photo.getHeight() < photo.getWidth()); // turned twice
    }

    /**
     * pages() saves the document. After a turn the saved picture must be as tall as the turned
     * photo view, and a mark drawn after a further turn must reach the table as its single row.
     */
    @Test
    public void aSavedPageTurnedIsSavedAsItNowLiesAndCropsAgainFromItsCurrentPhoto() throws Exception {
        HuashengActivity editor = editor();
        pages(editor);
        crop(editor, R.id.sure_btn);
        pages(editor);
        View photo = page(editor).getChildAt(0);
        assertEquals(photo.getHeight(), savedHeight());
        crop(editor, R.id.sure_btn);
        drag(editor, 40, 160, 60, 40); // the turn's first mark is saved too
        close(editor);
        assertEquals(1, DbManager.getInstance().dbUtils.selector(DrawToolTable.class).count());
    }

    /** How tall the page's saved picture is to be: the rows that its photo and marks cover. */
    private static int covered(HuashengActivity editor) {
        AnnotationView page = page(editor);
        // top starts at the page height and bottom at 0, so any child narrows them. Example: a
        // photo at y 100 that is 400 tall, plus a stroke from y 10 to 150, gives 500 - 10 = 490.
        float top = page.getHeight(), bottom = 0;
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            top = Math.min(top, child.getY());
            bottom = Math.max(bottom, child.getY() + child.getHeight());
        }
        return (int) (bottom - top);
    }

    private static int savedHeight() throws Exception {
        // Height of the finished picture stored for the first document row.
        return BitmapFactory.decodeFile(DbManager.getInstance().dbUtils.selector(DocumentTable.class).findFirst().finishPath).getHeight();
    }

    @Test
    public void aStrokeDrawnUpPastThePhotoIsSavedWholeAlsoAfterATurnAndAReopen() throws Exception {
        HuashengActivity editor = editor();
        int top = page(editor).getChildAt(0).getTop();
        // Runs from 40 px below the photo's top up to y 10; with a top of 120 it starts at 160 and
        // moves by -150.
        drag(editor, 100, top + 40, 0, 10 - top - 40);
        pages(editor);
        // Allows 1 px for rounding between float positions and the saved size.
        assertEquals(covered(editor), savedHeight(), 1);
        // right_90_iv here adds a second turn to the one crop() makes, a half turn in all.
        crop(editor, R.id.right_90_iv, R.id.sure_btn);
        pages(editor);
        assertEquals(covered(editor), savedHeight(), 1);
        close(editor);
        editor = reopen();
        drag(editor, 100, top + 40, 20, 20);
        close(editor);
        assertEquals(covered(editor), savedHeight(), 1);
    }

    /** Closes the editor, which saves the document. */
    private static void close(HuashengActivity editor) throws Exception {
        click(editor.findViewById(R.id.close_btn));
        // The condition idles the looper on each check, so saving and finishing keep running while
        // the test waits.
        waitFor(() -> {
            idleFor(200);
            return editor.isFinishing();
        });
    }

    /** Opens the newest document from the History tab. */
    private HuashengActivity reopen() throws Exception {
        // Relies on main from open(); the first row is taken as the newest document.
        click(main.findViewById(R.id.tab_history));
        HistoryFragment history = (HistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        RecyclerView list = history.getView().findViewById(R.id.recycler_list);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        HuashengActivity reopened = next(main, HuashengActivity.class);
        idleFor(100);
        return reopened;
    }

    /** Taps a voice note: it plays to its end. */
    private static void play(HuashengActivity editor, AudioView note) throws Exception {
        // A tap on the note starts playback, and the wait holds until it stops at its end.
        drag(editor, (int) note.getX() + 10, (int) note.getY() + 10, 0, 0);
        assertTrue(note.isPlay());
        waitFor(() -> !note.isPlay());
    }

    /**
     * After close, the stored duration must be at least 600, the length of the hold in record();
     * on reopen the note is child 1.
     */
    @Test
    public void aRecordedVoiceNotePlaysToItsEndAlsoWhenReopened() throws Exception {
        HuashengActivity editor = editor();
        AudioView note = record(editor);
        waitFor(() -> new File(note.path).length() > 44 + 8000); // a WAV header and at least 0.5 s
        play(editor, note);
        close(editor);
        assertTrue(Long.parseLong(DbManager.getInstance().dbUtils.selector(AudioTable.class).findFirst().duration) >= 600);
        editor = reopen();
        play(editor, (AudioView) page(editor).getChildAt(1));
    }

    @Test
    public void aDraggedVoiceNoteMovesWithoutPlaying() throws Exception {
        HuashengActivity editor = editor();
        AudioView note = record(editor);
        float x = note.getX();
        drag(editor, (int) x + 10, (int) note.getY() + 10, 40, 0); // over a tenth of the width, under one of the height
        assertEquals(x + 40, note.getX(), 0.5);
        assertFalse(note.isPlay());
    }

    /**
     * Six children after reopen: photo, stroke, mosaic, rectangle, label and voice note. same()
     * replaces sameAs because a stored mosaic may differ slightly in colour.
     */
    @Test
    public void aSavedDocumentReopensWithTheSameMarks() throws Exception {
        HuashengActivity editor = editor();
        drag(editor, 40, 160, 60, 40);
        tool(editor, R.id.paint_mask);
        drag(editor, 30, 150, 80, 60); // under the stroke
        tool(editor, R.id.paint_rect);
        drag(editor, 180, 250, 60, 40);
        click(editor.findViewById(R.id.text_iv_lyt));
        label(editor, "Note");
        record(editor);
        Bitmap marked = shot(editor);
        close(editor);

        HuashengActivity reopened = reopen();
        assertEquals(6, page(reopened).getChildCount());
        assertTrue(same(shot(reopened), marked));
    }

    /**
     * The rectangle is child 1 and the label child 2. The drag from the rectangle's start point
     * moves it by 50 px, and the new x must survive a further reopen.
     */
    @Test
    public void aReopenedDocumentSavesAnEditedLabelAndAMovedMarkAndKeepsTheShapesColour() throws Exception {
        HuashengActivity editor = editor();
        tool(editor, R.id.paint_rect);
        drag(editor, 40, 160, 60, 40);
        click(editor.findViewById(R.id.text_iv_lyt));
        label(editor, "Note");
        close(editor);

        editor = reopen();
        LinkTextView note = (LinkTextView) page(editor).getChildAt(2);
        drag(editor, (int) note.getX() + 10, (int) note.getY() + 10, 0, 0);
        click(editor.findViewById(R.id.edit_btn));
        label(editor, "Read this");
        close(editor);
        DrawToolTable row = DbManager.getInstance().dbUtils.selector(DrawToolTable.class).findFirst();
        // String concatenation writes the int in signed decimal, so this colour's string starts
        // with a minus sign.
        assertEquals("" + 0xFFFF3334, row.paintColor);

        editor = reopen();
        assertEquals("Read this", ((LinkTextView) page(editor).getChildAt(2)).content);
        float x = page(editor).getChildAt(1).getX();
        drag(editor, 40, 160, 50, 30);
        close(editor);

        editor = reopen();
        assertEquals(x + 50, page(editor).getChildAt(1).getX(), 0.5);
    }

    /**
     * After a voice note is deleted, and after a label is undone, a new stroke must still change
     * the drawn page.
     */
    @Test
    public void marksDrawnAfterADeletedVoiceNoteOrAnUndoneLabelShowOnThePhoto() throws Exception {
        HuashengActivity editor = editor();
        Bitmap photoOnly = shot(editor);
        AudioView note = record(editor);
        drag(editor, (int) note.getX() + 10, (int) note.getY() + 10, 0, 0);
        click(editor.findViewById(R.id.delete_btn));
        drag(editor, 40, 160, 60, 40);
        assertTrue(!shot(editor).sameAs(photoOnly));

        click(editor.findViewById(R.id.undo_iv)); // the photo alone again
        click(editor.findViewById(R.id.text_iv_lyt));
        label(editor, "Note");
        click(editor.findViewById(R.id.undo_iv));
        drag(editor, 180, 250, 60, 40);
        assertTrue(!shot(editor).sameAs(photoOnly));
    }

    /**
     * A press released at once must not open the microphone panel or add a child, and the tip text
     * must stay the usual one, so a later normal hold records.
     */
    @Test
    public void aTooShortPressAddsNoNoteAndTheNextHoldRecordsOneUnderTheUsualTip() throws Exception {
        HuashengActivity editor = editor();
        View voice = editor.findViewById(R.id.sound_iv_lyt);
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(1000);
        assertTrue(editor.findViewById(R.id.mic_lyt).getVisibility() != View.VISIBLE);
        assertEquals(1, page(editor).getChildCount());
        assertEquals(editor.getString(R.string.audio_recorde_tip), ((TextView) editor.findViewById(R.id.audio_recorde_text)).getText().toString());
        assertTrue(record(editor) instanceof AudioView);
    }

    /**
     * The undo before the second mosaic removes the first one. Four undos then take back the last
     * stroke, the label, the last mosaic and the first stroke, and four redos must restore the
     * same picture with each layer in its place.
     */
    @Test
    public void undoAndRedoKeepMosaicsUnderMarksAndMarksUnderLabels() throws Exception {
        HuashengActivity editor = editor();
        tool(editor, R.id.paint_mask);
        drag(editor, 40, 160, 80, 60);
        click(editor.findViewById(R.id.undo_iv));
        drag(editor, 40, 160, 80, 60);
        tool(editor, R.id.paint_bold);
        drag(editor, 50, 170, 60, 40);
        tool(editor, R.id.paint_mask);
        drag(editor, 45, 165, 70, 50); // under the stroke
        click(editor.findViewById(R.id.text_iv_lyt));
        label(editor, "Note");
        tool(editor, R.id.paint_bold);
        drag(editor, 120, 250, 100, 0); // under the label
        Bitmap layered = shot(editor);
        for (int i = 0; i < 8; i++) {
            click(editor.findViewById(i < 4 ? R.id.undo_iv : R.id.redo_iv));
        }
        assertTrue(shot(editor).sameAs(layered));
    }

    /** Opens the page list, which saves the document first, and closes it. */
    private static void pages(HuashengActivity editor) throws Exception {
        // The page list saves before it appears, so the wait idles until its dialog is added.
        click(editor.findViewById(R.id.page_iv_lyt));
        waitFor(() -> {
            idleFor(200);
            return editor.getSupportFragmentManager().findFragmentByTag("SlidePageDialog") != null;
        });
        click(dialog(editor.getSupportFragmentManager(), "SlidePageDialog").findViewById(R.id.slide_close_btn));
    }

    /**
     * A mark undone before the second save and redone afterwards must still be in the document
     * once the editor closes and the document is reopened.
     */
    @Test
    public void aMarkUndoneBeforeASaveAndRedoneAfterItIsSavedAgain() throws Exception {
        HuashengActivity editor = editor();
        drag(editor, 40, 160, 60, 40);
        pages(editor);
        click(editor.findViewById(R.id.undo_iv));
        pages(editor);
        click(editor.findViewById(R.id.redo_iv));
        Bitmap marked = shot(editor);
        close(editor);
        assertTrue(same(shot(reopen()), marked));
    }
}
