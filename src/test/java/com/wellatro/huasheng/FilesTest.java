/*
 * Robolectric tests drive the Files tab of MainLeadActivity end to end. A stub server turns a file
 * into a push message addressed to the code shown in the device code dialog. The message is
 * delivered through the push agent, and the user taps the row's status icon to download the file.
 * The tests check the stored DownloadInfo state, the row's icon and the file on disk. For PDFs,
 * they also go through the import screen and the mode dialog, then check the DocumentTable pages
 * and the activity that opens. The helpers must run in order: deviceCode before
 * FileEndpoints.send, deliver before the row exists, and importPages only after a row tap has
 * started the import screen.
 */
package com.wellatro.huasheng;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.wellatro.huasheng.activity.FileParsingActivity;
import com.wellatro.huasheng.activity.HuashengActivity;
import com.wellatro.huasheng.activity.MainLeadActivity;
import com.wellatro.huasheng.activity.TalkActivity;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.network.download.DownloadInfo;
import com.wellatro.huasheng.network.download.DownloadService;
import com.wellatro.huasheng.network.download.DownloadState;
import com.wellatro.huasheng.server.FileEndpoints;
import com.wellatro.huasheng.server.StubServer;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.view.SlideListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Files tab receives files sent from a computer (device code, push, download)
 * and imports a PDF into the pages of a document that opens in the editor.
 */
public class FilesTest extends AppTest {

    /** @return a PDF of the given number of pages, each a filled square at 100-400 pt and a line of text */
    private static byte[] pdf(int pages) throws Exception {
        // PDFBox on Android must have its resource loader initialised before a standard font such
        // as HELVETICA is used, so each call initialises it first.
        PDFBoxResourceLoader.init(BaseApplication.getApplication());
        // Both resources are closed on exit; the bytes are copied out by toByteArray before the
        // return leaves the block.
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // The arguments are x, y, width and height in points from the page's bottom
                    // left, so the square covers 100 to 400 on both axes and its middle sits at
                    // 250.
                    content.addRect(100, 100, 300, 300);
                    content.fill();
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 24);
                    // The text starts at 600 pt, above the square, so it does not reach the points
                    // the import test samples.
                    content.newLineAtOffset(100, 600);
                    content.showText("Page " + (i + 1));
                    content.endText();
                }
            }
            // save writes every added page into the in-memory stream, which is why all pages are
            // added before this call.
            document.save(out);
            return out.toByteArray();
        }
    }

    private static void click(View view) throws Exception {
        Thread.sleep(350); // xUtils ignores a click within 300 ms of the last one
        view.performClick();
        // The idle lets work posted by the click run before the caller looks at the screen.
        idleFor(100);
    }

    /** @return the dialog the Files tab shows under the tag */
    private static android.app.Dialog dialog(MainLeadActivity main, String tag) {
        // The Files tab is the fragment in main_container and shows its dialogs through its child
        // fragment manager; an absent tag gives null, and getDialog on it throws
        // NullPointerException.
        Fragment files = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        return ((DialogFragment) files.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static SlideListView filesTab(MainLeadActivity main) throws Exception {
        // Going through click applies the debounce wait, so a tab click right after another click
        // is not ignored.
        click(main.findViewById(R.id.tab_file));
        return main.findViewById(R.id.file_recycler);
    }

    /** @return the list's row that shows the file, or null */
    private static View row(SlideListView list, String label) {
        // Idling first lets pending list updates lay out. Only rows that are currently child views
        // are searched, so a row not attached to the list is reported as null.
        idleFor(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.file_title_tv)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static DownloadInfo stored(String label) throws Exception {
        // findFirst gives the first record with that label, or null when there is none, as the
        // delete test expects.
        return DbManager.getInstance().dbUtils.selector(DownloadInfo.class).where("label", "=", label).findFirst();
    }

    private static boolean shows(View row, int icon) {
        ImageView status = row.findViewById(R.id.file_status_iv);
        // Drawables loaded from one resource share a ConstantState, so equal states mean the row
        // shows that icon without any pixel comparison.
        return status.getDrawable().getConstantState()
                == ContextCompat.getDrawable(status.getContext(), icon).getConstantState();
    }

    /** @return the code the device code dialog shows, read as the user reads it */
    private static String deviceCode(MainLeadActivity main) throws Exception {
        // Opening the dialog is held back until a device id has been cached.
        waitFor(() -> BaseApplication.aCache.getAsString(Constant.DEVICE_ID_CACHE_KEY) != null);
        click(main.findViewById(R.id.file_online));
        android.app.Dialog dialog = dialog(main, "DownloadFileDialog");
        TextView tip = dialog.findViewById(R.id.file_download_tips_tv);
        // The tip text is filled in after the dialog opens, so the code is read only once the text
        // is non-empty.
        waitFor(() -> tip.getText().length() > 0);
        // The first run of digits in the tip is the code, e.g. a tip reading "Code 1234" yields
        // "1234".
        Matcher code = Pattern.compile("\\d+").matcher(tip.getText());
        // The tip text is the failure message, so a tip without digits shows what was displayed.
        assertTrue(tip.getText().toString(), code.find());
        // The dialog is closed before returning so later clicks reach the main screen.
        click(dialog.findViewById(R.id.file_online_close));
        return code.group();
    }

    /** The message arrives through the push service; a message the server sent is for this device's token. */
    private static void deliver(String message) throws Exception {
        JSONObject push = new JSONObject(message);
        PushAgent agent = PushAgent.getInstance(BaseApplication.getApplication());
        // Only messages carrying a token are checked; hand-built messages such as the failed
        // download's have none.
        if (push.has("token")) {
            assertEquals(agent.getRegistrationId(), push.getString("token"));
        }
        agent.deliver(new UMessage(push));
        idleFor(100);
    }

    /** A computer sends the file to this device's code; the user downloads it from the list. */
    private static View receive(MainLeadActivity main, SlideListView list, String name, byte[] data) throws Exception {
        // deviceCode opens and closes the dialog before the stub server builds the message for
        // that code.
        deliver(FileEndpoints.send(deviceCode(main), name, data));
        assertTrue(shows(row(list, name), R.mipmap.file_start_down_icon));
        // The row is looked up again rather than reused, because the list can hand the file a
        // different row view after an update.
        click(row(list, name).findViewById(R.id.file_status_iv));
        // Completion is judged by the stored state, not the screen, which may lag behind it.
        waitFor(() -> stored(name).getState() == DownloadState.FINISHED.value());
        return row(list, name);
    }

    /** The import screen that the Files tab opened shows the pages; the user imports them. */
    private static void importPages(MainLeadActivity main) throws Exception {
        // The import screen is started for a result, so the wait is on the for-result queue.
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult parse = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // The same launch is also recorded among plain started activities; taking it here leaves
        // that queue for the activity opened after the import.
        Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(FileParsingActivity.class.getName(), parse.intent.getComponent().getClassName());
        // Robolectric does not run the started activity, so the test builds it from the recorded
        // intent.
        FileParsingActivity preview = Robolectric.buildActivity(FileParsingActivity.class, parse.intent).setup().get();
        click(preview.findViewById(R.id.import_lyt));
        waitFor(preview::isFinishing);
        // The preview's result intent is handed back to main as the result of the recorded launch.
        Shadows.shadowOf(main).receiveResult(parse.intent, Activity.RESULT_OK,
                Shadows.shadowOf(preview).getResultIntent());
        idleFor(100);
    }

    @Test
    public void aFileSentFromAComputerIsDownloadedAndListed() throws Exception {
        MainLeadActivity main = main();
        SlideListView list = filesTab(main);
        // the code dialog closed before the server answers: the code is kept, and no error is reported
        waitFor(() -> BaseApplication.aCache.getAsString(Constant.DEVICE_ID_CACHE_KEY) != null);
        // Removing the cached code makes the dialog fetch it from the server again.
        BaseApplication.aCache.remove("filecode");
        int errors = server.networkErrors.size();
        Thread.sleep(350);
        // performClick is used directly, with the debounce sleep done above, so nothing idles
        // before the dialog is dismissed.
        main.findViewById(R.id.file_online).performClick();
        FragmentManager files = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getChildFragmentManager();
        // Pending transactions are run so the dialog fragment is attached before it is dismissed,
        // and again afterwards so the dismissal completes.
        files.executePendingTransactions();
        ((DialogFragment) files.findFragmentByTag("DownloadFileDialog")).dismiss();
        files.executePendingTransactions();
        // The code still arrives and is cached after the dialog has gone.
        waitFor(() -> BaseApplication.aCache.getAsString("filecode") != null);
        // The sleep and idle give any late callback time to report an error before the count is
        // compared.
        Thread.sleep(500);
        idleFor(100);
        assertEquals(errors, server.networkErrors.size());

        byte[] data = pdf(1);
        View row = receive(main, list, "notes.pdf", data);

        assertArrayEquals(data, Files.readAllBytes(new File(Constant.DOWNLOAD_DIR + "notes.pdf").toPath()));
        assertEquals("notes.pdf", ((TextView) row.findViewById(R.id.file_title_tv)).getText().toString());
        // A finished download hides its status icon.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.file_status_iv).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPdfIsImportedIntoPagesThatOpenInTheEditor() throws Exception {
        MainLeadActivity main = main();
        SlideListView list = filesTab(main);
        View row = receive(main, list, "slides.pdf", pdf(2));

        click(row.findViewById(R.id.file_item_lyt));
        importPages(main);
        // The mode dialog appears after the import; choosing annotation mode opens the editor.
        click(dialog(main, "DrawModeSelectDialog").findViewById(R.id.annotation_mode));
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        // One DocumentTable row is stored per imported page, and both pages of one PDF share a
        // fid.
        List<DocumentTable> pages = DbManager.getInstance().dbUtils.selector(DocumentTable.class).findAll();
        assertEquals(2, pages.size());
        assertEquals(pages.get(0).fid, pages.get(1).fid);
        Bitmap page = BitmapFactory.decodeFile(pages.get(1).photoPath);
        // the square's middle (250 pt of the 612 × 792 pt page, from its bottom left) is dark, the margin white
        assertTrue(Color.red(page.getPixel(page.getWidth() * 250 / 612, page.getHeight() * 542 / 792)) < 60);
        // x at 50 pt is in the left margin, outside the square's 100 to 400 pt span, so that pixel
        // stays white.
        assertTrue(Color.red(page.getPixel(page.getWidth() * 50 / 612, page.getHeight() * 542 / 792)) > 200);
        HuashengActivity editor = next(main, HuashengActivity.class);
        assertEquals(pages.get(0).fid, editor.getIntent().getStringExtra(Constant.OPEN_WORK_FILEID));
    }

    @Test
    public void aDownloadStillRunningWhenANewerOneFinishesShowsItselfFinishedInItsNewRow() throws Exception {
        MainLeadActivity main = main();
        SlideListView list = filesTab(main);
        String code = deviceCode(main);
        byte[] data = pdf(1);
        String older = FileEndpoints.send(code, "older.pdf", data);
        CountDownLatch held = new CountDownLatch(1);
        // The older file's download link is routed to a handler that blocks on the latch, so that
        // download keeps running while the newer one completes.
        server.route(new URI(new JSONObject(older).getJSONObject("extra").getString("downLink")).getPath(), request -> {
            held.await();
            return new StubServer.Response(200, "application/octet-stream", data);
        });
        deliver(older);
        // names of two lengths: xUtils locks a download by a hash of its path, which two paths of one length can share
        deliver(FileEndpoints.send(code, "newest.pdf", data));
        // The view is kept so the assertion below can tell that the file moved to another row.
        View first = row(list, "older.pdf");
        click(first.findViewById(R.id.file_status_iv));
        click(row(list, "newest.pdf").findViewById(R.id.file_status_iv));
        waitFor(() -> stored("newest.pdf").getState() == DownloadState.FINISHED.value());
        idleFor(200);
        assertNotSame(first, row(list, "older.pdf")); // the rows have traded places
        // The pause icon marks a download still in progress.
        assertTrue(shows(row(list, "older.pdf"), R.mipmap.file_pause_down_icon));

        held.countDown();
        waitFor(() -> stored("older.pdf").getState() == DownloadState.FINISHED.value());
        idleFor(200);
        assertEquals(View.INVISIBLE, row(list, "older.pdf").findViewById(R.id.file_status_iv).getVisibility());
        // Once both downloads have finished, the download manager holds no entries.
        assertEquals(0, DownloadService.getDownloadManager().getDownloadListCount());
    }

    @Test
    public void aFileIsDeletedFromTheList() throws Exception {
        MainLeadActivity main = main();
        SlideListView list = filesTab(main);
        View row = receive(main, list, "old.pdf", pdf(1));

        // swipe the row left: its delete button comes into view
        int y = row.getTop() + row.getHeight() / 2;
        int x = list.getWidth() - 20;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, MotionEvent.ACTION_MOVE, x - step * 30, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, x - 300, y, 0));
        View delete = row.findViewById(R.id.delete_lyt);
        // A scroll equal to the delete button's width means the button is fully revealed.
        assertEquals(delete.getWidth(), row.getScrollX());
        click(delete);

        // Deleting removes the row, the stored record and the downloaded file.
        assertNull(row(list, "old.pdf"));
        assertNull(stored("old.pdf"));
        assertFalse(new File(Constant.DOWNLOAD_DIR + "old.pdf").exists());
    }

    @Test
    public void aFailedDownloadShowsItsState() throws Exception {
        MainLeadActivity main = main();
        SlideListView list = filesTab(main);
        // The link points at a path the stub server has no file for, so the download fails; the
        // message has no token, so deliver does not check one.
        deliver("{\"extra\":{\"type\":1,\"downLink\":\"" + server.url() + "/download/none/lost.pdf\",\"fileName\":\"lost.pdf\"}}");

        click(row(list, "lost.pdf").findViewById(R.id.file_status_iv));
        waitFor(() -> stored("lost.pdf").getState() == DownloadState.ERROR.value());
        View row = row(list, "lost.pdf");
        // After the failure the start icon is shown again, so the user can retry.
        assertTrue(shows(row, R.mipmap.file_start_down_icon));
        assertEquals(View.VISIBLE, row.findViewById(R.id.file_status_iv).getVisibility());
        assertFalse(new File(Constant.DOWNLOAD_DIR + "lost.pdf").exists());
    }

    @Test
    public void onlyPdfFilesAreListedEachOnce() throws Exception {
        MainLeadActivity main = main();
        SlideListView list = filesTab(main);
        String code = deviceCode(main);
        String pdf = FileEndpoints.send(code, "twice.pdf", pdf(1));
        // The same message delivered twice must not produce a second record.
        deliver(pdf);
        deliver(pdf);
        deliver(FileEndpoints.send(code, "deck.pptx", new byte[]{1, 2, 3}));
        deliver(FileEndpoints.send(code, "report.v2.pdf", pdf(1)));

        // Three records are stored, twice.pdf once, deck.pptx and report.v2.pdf; the pptx is
        // stored but its row is hidden.
        assertEquals(3, DbManager.getInstance().dbUtils.selector(DownloadInfo.class).count());
        assertEquals(View.VISIBLE, row(list, "twice.pdf").getVisibility());
        assertEquals("the last extension tells the type", View.VISIBLE, row(list, "report.v2.pdf").getVisibility());
        assertEquals(View.GONE, row(list, "deck.pptx").getVisibility());
    }

    @Test
    public void aPdfOpenedFromAnotherAppIsImported() throws Exception {
        main();
        File file = new File(Environment.getExternalStorageDirectory(), "Download/shared.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), pdf(2));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf");
        // The manifest routes a PDF view intent to MainLeadActivity.
        ResolveInfo app = BaseApplication.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(MainLeadActivity.class.getName(), app.activityInfo.name);

        // Launching with the view intent selects the Files tab and lists the shared file without
        // any download.
        MainLeadActivity main = Robolectric.buildActivity(MainLeadActivity.class, view).setup().get();
        assertTrue(main.findViewById(R.id.tab_file).isSelected());
        waitFor(() -> row(main.findViewById(R.id.file_recycler), "shared.pdf") != null);
        importPages(main);
        // Choosing talk mode opens TalkActivity instead of the editor.
        click(dialog(main, "DrawModeSelectDialog").findViewById(R.id.talk_mode));
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        next(main, TalkActivity.class);
        assertEquals(2, DbManager.getInstance().dbUtils.selector(DocumentTable.class).count());
    }

    @Test
    public void aFileWhoseNameHasASpaceIsDownloaded() throws Exception {
        MainLeadActivity main = main();
        // The bytes are not a PDF; only the download of a name containing a space is checked.
        byte[] data = {1, 2, 3};
        receive(main, filesTab(main), "Week 1.pdf", data);
        assertArrayEquals(data, Files.readAllBytes(new File(Constant.DOWNLOAD_DIR + "Week 1.pdf").toPath()));
    }
}
