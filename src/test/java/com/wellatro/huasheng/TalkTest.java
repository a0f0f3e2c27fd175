/*
 * Runs narration in the talk editor end to end. Photos put on the phone are opened from the
 * Pictures tab in a chosen mode, a recording is started, a stroke is drawn by dispatching touch
 * events while it runs, and the editor is closed with a name. The saved rows are then read
 * straight from the database: the segments parsed from pathInfo, the audio file and the finished
 * image. Reopening from the History tab gives a TalkView whose speakPathTables empty as a replay
 * draws them. Timing checks hold each replay's stroke to its offset in the recording. The helpers
 * are static and share main, so open must run before edit or reopen.
 */
package com.wellatro.huasheng;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellatro.huasheng.activity.MainLeadActivity;
import com.wellatro.huasheng.activity.TalkActivity;
import com.wellatro.huasheng.db.AudioTable;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.utils.AudioManager;
import com.wellatro.huasheng.view.huashengview.TalkView;
import com.wellatro.huasheng.view.refreshview.PullToRefreshRecycleView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Narrate a page with strokes that replay in step, re-record, close a document.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkTest extends AppTest {

    /**
     * Set by open and read by edit, tapFirst and reopen; it is the one main screen every helper
     * taps through.
     */
    static MainLeadActivity main;

    /** From the start, with these photos on the phone: the editor of a mode for the newest one. */
    static <T extends Activity> T open(int mode, Class<T> editor, String... photos) throws Exception {
        // Photos are added before main() so the Pictures tab already lists them when it first
        // opens.
        Photos.add(photos);
        main = main();
        return edit(mode, editor);
    }

    /** The editor of a mode for the newest picture of the Pictures tab. */
    private static <T extends Activity> T edit(int mode, Class<T> editor) throws Exception {
        // Relies on the Pictures tab being the fragment in the container, as it is on a new main
        // screen.
        View pictures = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        return tapFirst(((PullToRefreshRecycleView) pictures.findViewById(R.id.recycler_list)).getRefreshableView(), mode, editor);
    }

    /** Taps the first item of a list of the main screen, then a mode, and returns the editor opened. */
    private static <T extends Activity> T tapFirst(RecyclerView list, int mode, Class<T> editor) throws Exception {
        // The list may not have laid out its first row yet, so the tap waits for its holder.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img));
        // Mode 0 skips the mode dialog; reopen uses it because a saved document opens straight
        // into its editor.
        if (mode != 0) {
            // DrawModeSelectDialog belongs to the tab's fragment, so it is looked up in that
            // fragment's child manager, not the activity's.
            FragmentManager fm = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getChildFragmentManager();
            click(dialog(fm, "DrawModeSelectDialog").findViewById(mode));
        }
        return next(main, editor);
    }

    /** The saved document, reopened from the History tab. */
    private static TalkActivity reopen() throws Exception {
        click(main.findViewById(R.id.tab_history));
        View history = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        return tapFirst(history.findViewById(R.id.recycler_list), 0, TalkActivity.class);
    }

    static View dialog(FragmentManager fm, String tag) throws Exception {
        // Polls, letting the main looper run 100 ms each round, until the fragment is added and
        // its Dialog is really showing; only then does the decor view hold the buttons the caller
        // looks for.
        waitFor(() -> {
            idleFor(100);
            DialogFragment shown = (DialogFragment) fm.findFragmentByTag(tag);
            return shown != null && shown.getDialog() != null && shown.getDialog().isShowing();
        });
        return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** @return the time of the tap */
    static long click(View view) throws Exception {
        // The 350 ms pause keeps taps far enough apart for a click throttle not to drop this one,
        // and at is read after it so it marks the tap itself.
        Thread.sleep(350);
        long at = System.currentTimeMillis();
        // performClick returns false when no click listener ran, so a tap on a dead view fails the
        // test here.
        assertTrue(view.performClick());
        idleFor(10);
        return at;
    }

    /**
     * Talks for a while, draws a stroke across the page at (x, y) in four moves, talks on, and
     * stops the recording just started. @return the least time from its start to the stroke
     */
    static long narrate(Activity talk, int x, int y) throws Exception {
        // started is read before the 600 ms pause and stroke after it, so the result is at least
        // 600. Because recording began before this call, that is the least time from the
        // recording's start to the stroke.
        long started = System.currentTimeMillis();
        View page = talk.findViewById(R.id.draw_speak_view);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        Thread.sleep(600);
        long stroke = System.currentTimeMillis();
        // Events go to the activity's window, so they are shifted by the view's place in it.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // Each move goes 20 px right and 10 down, so the four segments start at x, x+20, x+40 and
        // x+60; for x = 100 that is 100, 120, 140, 160, as the sx checks expect.
        for (int i = 1; i <= 4; i++) {
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, at[0] + x + 20 * i, at[1] + y + 10 * i, 0));
        }
        // The UP at x+80, y+40 closes the fourth segment.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + x + 80, at[1] + y + 40, 0));
        // Narration goes on after the stroke, so the audio outlasts the stroke's offset and a
        // replay has time to reach it.
        Thread.sleep(1000);
        idleFor(2000);
        // The same button that started the recording stops it.
        click(talk.findViewById(R.id.speak_recorde_lyt));
        return stroke - started;
    }

    /** Closes the editor, naming the document in the dialog that asks. */
    static void closeNaming(TalkActivity talk, String title) throws Exception {
        click(talk.findViewById(R.id.close_btn));
        View close = dialog(talk.getSupportFragmentManager(), "CloseCanvasDialog");
        ((EditText) close.findViewById(R.id.mode_edit_title)).setText(title);
        click(close.findViewById(R.id.mode_save_btn));
        // Right after the save tap the editor must still be open; finished then waits until it
        // closes.
        assertFalse("closed before the save", talk.isFinishing());
        finished(talk);
    }

    static void finished(Activity activity) throws Exception {
        waitFor(() -> {
            idleFor(100);
            return activity.isFinishing();
        });
    }

    static <T> List<T> rows(Class<T> table) throws Exception {
        return DbManager.getInstance().dbUtils.selector(table).findAll();
    }

    static int count(Class<?> table) throws Exception {
        return (int) DbManager.getInstance().dbUtils.selector(table).count();
    }

    /** The strokes saved with a page, segment by segment. */
    static JSONArray segments(DocumentTable page) {
        // pathInfo holds the segments as a JSON array; the tests read sx and color from each
        // object.
        return JSON.parseArray(page.pathInfo);
    }

    @Test
    public void aNarrationWithStrokesIsRecordedSavedAndReplaysInStep() throws Exception {
        TalkActivity talk = open(R.id.talk_mode, TalkActivity.class, picture("DCIM/Camera", "a.jpg", 600, 400));
        click(talk.findViewById(R.id.speak_paint_lyt));
        View colours = dialog(talk.getSupportFragmentManager(), "SelectPaintDialog");
        click(colours.findViewById(R.id.color_dark_blue));
        click(colours.findViewById(R.id.close_btn));
        click(talk.findViewById(R.id.speak_recorde_lyt));
        long offset = narrate(talk, 100, 200);
        closeNaming(talk, "Lesson");

        assertEquals("Lesson", rows(FileTable.class).get(0).title);
        DocumentTable page = rows(DocumentTable.class).get(0);
        assertEquals(Color.WHITE, BitmapFactory.decodeFile(page.finishPath).getPixel(0, 0)); // the white page above the photo
        JSONArray segments = segments(page);
        assertEquals(4, segments.size());
        for (int i = 0; i < 4; i++) {
            JSONObject segment = segments.getJSONObject(i);
            assertEquals(100 + 20 * i, segment.getIntValue("sx"));
            // Every segment carries the dark blue picked above, as an ARGB int.
            assertEquals(0xFF1976D2, segment.getIntValue("color"));
        }
        AudioTable audio = rows(AudioTable.class).get(0);
        // A WAV file with the usual 44-byte header is longer than 44 bytes only if it holds
        // recorded samples.
        assertTrue(new File(audio.path).length() > 44);

        TalkActivity again = reopen();
        TalkView view = again.findViewById(R.id.draw_speak_view);
        // The reopened view holds all four segments before any replay.
        assertEquals(4, view.speakPathTables.size());
        long replay = click(again.findViewById(R.id.gif_view));
        waitFor(() -> view.speakPathTables.isEmpty());
        // The replay began at the tap, so a stroke drawn sooner than the recorded offset (600 ms
        // or more) would mean it ran ahead of the audio.
        assertTrue("a stroke came before its time", System.currentTimeMillis() - replay >= offset);
        waitFor(() -> view.speakPathTables.size() == 4); // ready to replay again once the voice ends
        assertFalse(AudioManager.getInstance().isPlay());
        for (int i = 0; i < 5; i++) { // later replays, each stopped once its stroke is drawn, also wait for it
            replay = click(again.findViewById(R.id.gif_view));
            waitFor(() -> view.speakPathTables.size() < 4);
            assertTrue("a replay drew a stroke before its time", System.currentTimeMillis() - replay >= offset);
            // The second tap stops this replay, so each round starts a new one from the beginning.
            click(again.findViewById(R.id.gif_view));
        }
    }

    /** What the page shows. */
    private static Bitmap shot(Activity talk) {
        View page = talk.findViewById(R.id.draw_speak_view);
        // The bitmap has the view's own size and ARGB_8888 pixels so that sameAs can compare two
        // shots pixel for pixel.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void aReopenedPageShowsItsPhotoAsWhenItWasNarrated() throws Exception {
        TalkActivity talk = open(R.id.talk_mode, TalkActivity.class, picture("DCIM/Camera", "a.jpg", 300, 500));
        Bitmap narrated = shot(talk);
        click(talk.findViewById(R.id.speak_recorde_lyt));
        narrate(talk, 100, 200);
        closeNaming(talk, "Lesson");
        // The saved image must be as tall as the page was while narrated, and the reopened page
        // must match the earlier shot exactly.
        assertEquals(narrated.getHeight(), BitmapFactory.decodeFile(rows(DocumentTable.class).get(0).finishPath).getHeight());
        assertTrue(shot(reopen()).sameAs(narrated));
    }

    @Test
    public void reRecordingASavedPageReplacesItsNarration() throws Exception {
        TalkActivity talk = open(R.id.talk_mode, TalkActivity.class, picture("DCIM/Camera", "a.jpg", 600, 400));
        click(talk.findViewById(R.id.speak_recorde_lyt));
        narrate(talk, 100, 200);
        closeNaming(talk, "Lesson");
        String first = rows(AudioTable.class).get(0).path;

        TalkActivity again = reopen();
        click(again.findViewById(R.id.speak_recorde_lyt));
        View ask = dialog(again.getSupportFragmentManager(), "SelectPaintDialog"); // the alert's tag
        // Confirming the alert lets the new narration replace the saved one.
        click(ask.findViewById(R.id.alert_sure_btn));
        narrate(again, 150, 250);
        // A document that is already named closes without the naming dialog, so the test just
        // waits for the editor to finish.
        click(again.findViewById(R.id.close_btn));
        finished(again);

        List<AudioTable> audio = rows(AudioTable.class);
        // Still one audio row, at a new path, and segments that are the new stroke's, starting at
        // x = 150.
        assertEquals(1, audio.size());
        assertNotEquals(first, audio.get(0).path);
        assertTrue(new File(audio.get(0).path).length() > 44);
        JSONArray segments = segments(rows(DocumentTable.class).get(0));
        assertEquals(4, segments.size());
        assertEquals(150, segments.getJSONObject(0).getIntValue("sx"));
    }

    @Test
    public void discardingRemovesTheDocumentAndTheNextOneNamedIsSavedBeforeClosing() throws Exception {
        TalkActivity talk = open(R.id.talk_mode, TalkActivity.class, picture("DCIM/Camera", "a.jpg", 600, 400));
        dialog(talk.getSupportFragmentManager(), "SpeakPageHelpDialog"); // the first time only
        ((DialogFragment) talk.getSupportFragmentManager().findFragmentByTag("SpeakPageHelpDialog")).getDialog().onBackPressed();
        click(talk.findViewById(R.id.speak_recorde_lyt));
        narrate(talk, 100, 200);
        click(talk.findViewById(R.id.speak_page_lyt));
        click(dialog(talk.getSupportFragmentManager(), "SlidePageDialog").findViewById(R.id.slide_close_btn));
        // The narration already has an AudioTable row here; its file must be gone after the
        // delete.
        String audio = rows(AudioTable.class).get(0).path;
        click(talk.findViewById(R.id.close_btn));
        // Delete discards the document instead of saving it, so no FileTable or DocumentTable row
        // may remain.
        click(dialog(talk.getSupportFragmentManager(), "CloseCanvasDialog").findViewById(R.id.mode_delete_btn));
        finished(talk);
        assertEquals(0, count(FileTable.class));
        assertEquals(0, count(DocumentTable.class));
        assertFalse(new File(audio).exists());

        // The next document opens from the same main screen without a new launch, so the help
        // dialog's first-time rule is checked across documents.
        TalkActivity next = edit(R.id.talk_mode, TalkActivity.class);
        idleFor(100);
        assertNull(next.getSupportFragmentManager().findFragmentByTag("SpeakPageHelpDialog"));
        click(next.findViewById(R.id.speak_recorde_lyt));
        narrate(next, 100, 200);
        closeNaming(next, "Kept");
        assertEquals("Kept", rows(FileTable.class).get(0).title);
    }
}
