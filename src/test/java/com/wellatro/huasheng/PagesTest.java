/*
 * Robolectric tests of the page strip, the dialog tagged SlidePageDialog, in the talk editor and
 * the annotation editor. Each test opens an editor on a 600 by 400 photo, opens the strip with the
 * editor's pages button, and adds, switches to, saves or deletes pages through its cells. The
 * strip always ends with one extra cell holding the add button, so the cell count is the page
 * count plus one. New pages come from the picker dialog tagged DrawModeSelectDialog, where grid
 * position 0 starts the camera and position 1 is the newest photo. Results are checked against
 * DocumentTable, FileTable and AudioTable rows read with TalkTest's helpers.
 */
package com.wellatro.huasheng;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.wellatro.huasheng.activity.HuashengActivity;
import com.wellatro.huasheng.activity.TalkActivity;
import com.wellatro.huasheng.db.AudioTable;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.view.huashengview.TalkView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import static com.wellatro.huasheng.TalkTest.click;
import static com.wellatro.huasheng.TalkTest.count;
import static com.wellatro.huasheng.TalkTest.dialog;
import static com.wellatro.huasheng.TalkTest.narrate;
import static com.wellatro.huasheng.TalkTest.rows;
import static com.wellatro.huasheng.TalkTest.segments;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The pages of a document (SlidePageDialog), in both editors.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest extends AppTest {

    /** The talk editor with a narrated first page. */
    private static TalkActivity narrated() throws Exception {
        // The first page is a 600 by 400 photo, wider than the 300 by 500 pictures added later, so
        // widths show which page a row holds.
        TalkActivity talk = TalkTest.open(R.id.talk_mode, TalkActivity.class, picture("DCIM/Camera", "a.jpg", 600, 400));
        click(talk.findViewById(R.id.speak_recorde_lyt));
        // This narration gives page 1 four speakPathTables, the number the later tests expect
        // whenever that page is shown again.
        narrate(talk, 100, 200);
        return talk;
    }

    /** The page strip, which the editor opens (with its pages button) after saving the page. */
    private static View strip(FragmentActivity editor, int button) throws Exception {
        click(editor.findViewById(button));
        return dialog(editor.getSupportFragmentManager(), "SlidePageDialog");
    }

    private static View strip(TalkActivity talk) throws Exception {
        return strip(talk, R.id.speak_page_lyt);
    }

    private static View cell(View strip, int position) throws Exception {
        RecyclerView pages = strip.findViewById(R.id.slide_page_recycler);
        // Waits both for the page to be in the adapter and for its view to be bound, since either
        // can lag behind the click.
        waitFor(() -> pages.getAdapter().getItemCount() > position && pages.findViewHolderForAdapterPosition(position) != null);
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int cells(View strip) {
        return ((RecyclerView) strip.findViewById(R.id.slide_page_recycler)).getAdapter().getItemCount();
    }

    /** Adds a page from the newest photo on the phone, through the strip's last cell. */
    private static void addPage(FragmentActivity editor, View strip) throws Exception {
        // The add button is in the last cell, the one after all pages, so its index is the cell
        // count minus one.
        click(cell(strip, cells(strip) - 1).findViewById(R.id.add_img_lyt));
        RecyclerView grid = dialog(editor.getSupportFragmentManager(), "DrawModeSelectDialog").findViewById(R.id.photo_recy);
        // Position 1 is used because position 0 of this grid starts the camera, as the camera test
        // below shows.
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        click(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img));
    }

    private static void delete(View strip, int position) throws Exception {
        check(strip, R.id.slide_delete_btn, position);
    }

    /** Checks a page for the strip's delete (or save to album) button, and confirms. */
    private static void check(View strip, int button, int position) throws Exception {
        // The first button switches the strip into checking for that action; the check box and the
        // confirm button then apply it to the chosen page.
        click(strip.findViewById(button));
        click(cell(strip, position).findViewById(R.id.slide_delete_ck));
        click(strip.findViewById(R.id.slide_confirm_btn));
    }

    @Test
    public void aPageIsAddedFromAPictureSwitchedToAndDeleted() throws Exception {
        TalkActivity talk = narrated();
        View strip = strip(talk);
        // Two cells: the one narrated page plus the add cell.
        assertEquals(2, cells(strip));
        Photos.add(picture("DCIM/Camera", "b.jpg", 300, 500)); // taken since: the newest photo
        addPage(talk, strip);

        strip = strip(talk);
        List<DocumentTable> pages = rows(DocumentTable.class);
        assertEquals(2, pages.size());
        // Both pages share one file id, so the added picture became a page of the same document.
        assertEquals(pages.get(0).fid, pages.get(1).fid);
        assertEquals(300, BitmapFactory.decodeFile(pages.get(1).photoPath).getWidth());
        // The added page is the one shown, so its cell carries the current marker.
        assertEquals(View.VISIBLE, cell(strip, 1).findViewById(R.id.slide_current_view).getVisibility());

        click(cell(strip, 0).findViewById(R.id.img));
        TalkView page = talk.findViewById(R.id.draw_speak_view);
        // Tapping page 1 shows it again with its four narration paths.
        assertEquals(4, page.speakPathTables.size());
        assertEquals(View.VISIBLE, talk.findViewById(R.id.gif_view).getVisibility());

        File album = new File(Constant.UPLOAD_PIC_DIR);
        // The album folder may not exist before anything is saved, hence the count of zero in that
        // case.
        int saved = album.exists() ? album.list().length : 0;
        check(strip, R.id.slide_save_btn, 0); // page 1 to the album: it stays unchecked for deleting
        assertEquals(saved + 1, album.list().length);
        delete(strip, 1);
        assertEquals(1, count(DocumentTable.class));
        // Page 1's row is the one left, so the delete went to page 2 and not to the page checked
        // earlier for saving.
        assertEquals(pages.get(0).getId(), rows(DocumentTable.class).get(0).getId());
        assertEquals(2, cells(strip));
        // Deleting page 2 leaves page 1's narration file on disk.
        assertTrue(new File(rows(AudioTable.class).get(0).path).exists());

        click(strip.findViewById(R.id.slide_close_btn));
        TalkTest.closeNaming(talk, "Trip");
        assertEquals("Trip", rows(FileTable.class).get(0).title);
    }

    @Test
    public void deletingTheOpenPageOpensItsNeighbourAndAfterTheLastANewDocumentStarts() throws Exception {
        TalkActivity talk = narrated();
        Photos.add(picture("DCIM/Camera", "b.jpg", 300, 500));
        addPage(talk, strip(talk));
        View strip = strip(talk);
        int file = rows(FileTable.class).get(0).getId();

        // Page 2 is the open page, so deleting it shows page 1, recognised by its four narration
        // paths.
        delete(strip, 1);
        TalkView page = talk.findViewById(R.id.draw_speak_view);
        assertEquals(4, page.speakPathTables.size());

        delete(strip, 0);
        assertEquals(0, count(DocumentTable.class));
        // With no pages left only the add cell remains.
        assertEquals(1, cells(strip));
        addPage(talk, strip);
        strip(talk);
        assertEquals(1, count(FileTable.class));
        assertNotEquals(file, rows(FileTable.class).get(0).getId());
        // The page added after the last delete belongs to a new file, whose id the page row holds
        // as a string.
        assertEquals(rows(FileTable.class).get(0).getId() + "", rows(DocumentTable.class).get(0).fid);
    }

    @Test
    public void aNewPageNarratedAfterTheStripSavedItKeepsItsNarration() throws Exception {
        TalkActivity talk = narrated();
        Photos.add(picture("DCIM/Camera", "b.jpg", 300, 500));
        addPage(talk, strip(talk));
        click(strip(talk).findViewById(R.id.slide_close_btn)); // a look at the pages saves it as it is
        click(talk.findViewById(R.id.speak_recorde_lyt));
        narrate(talk, 150, 250);
        strip(talk);

        // The second page's own narration gives it four segments, and its audio row is the second
        // one.
        assertEquals(4, segments(rows(DocumentTable.class).get(1)).size());
        assertEquals(2, count(AudioTable.class));
    }

    @Test
    public void aPageIsAddedFromAPhotoTakenWithTheCamera() throws Exception {
        TalkActivity talk = narrated();
        View strip = strip(talk);
        // Cell 1 is the add cell while the document has one page.
        click(cell(strip, 1).findViewById(R.id.add_img_lyt));
        RecyclerView grid = dialog(talk.getSupportFragmentManager(), "DrawModeSelectDialog").findViewById(R.id.photo_recy);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        click(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img));
        Intent camera = Shadows.shadowOf(talk).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names the file the photo must be written to; its last path segment is
        // reused below so the picture lands at that name.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture("huasheng/photo", photo.getLastPathSegment(), 300, 500); // what the camera app writes
        // Delivering RESULT_OK for that intent is what makes the editor add the written photo as a
        // page.
        Shadows.shadowOf(talk).receiveResult(camera, Activity.RESULT_OK, null);

        // Three cells: the two pages plus the add cell.
        assertEquals(3, cells(strip(talk)));
        assertEquals(300, BitmapFactory.decodeFile(rows(DocumentTable.class).get(1).photoPath).getWidth());
    }

    @Test
    public void inTheAnnotationEditorTooAPageIsAddedToTheDocument() throws Exception {
        // The annotation editor is opened on the same 600 by 400 first photo as the talk tests.
        HuashengActivity editor = TalkTest.open(R.id.annotation_mode, HuashengActivity.class, picture("DCIM/Camera", "a.jpg", 600, 400));
        Photos.add(picture("DCIM/Camera", "b.jpg", 300, 500));
        addPage(editor, strip(editor, R.id.page_iv_lyt));
        // Here too the strip shows the two pages plus the add cell.
        assertEquals(3, cells(strip(editor, R.id.page_iv_lyt)));
        List<DocumentTable> pages = rows(DocumentTable.class);
        assertEquals(pages.get(0).fid, pages.get(1).fid);
        assertEquals(300, BitmapFactory.decodeFile(pages.get(1).photoPath).getWidth());
        // The first child of the drawing view is taken as the photo view, whose height the
        // finished picture must match.
        View photo = ((ViewGroup) editor.findViewById(R.id.draw_view)).getChildAt(0);
        assertEquals(photo.getHeight(), BitmapFactory.decodeFile(pages.get(1).finishPath).getHeight()); // not cut to page 1's photo
    }
}
