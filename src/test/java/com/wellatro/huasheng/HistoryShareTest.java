/*
 * Robolectric tests of the History tab: each test saves a document straight into DbManager, opens
 * the main activity's History list, and drives the share dialog, its QR, link, outside-app and
 * "more" buttons, the survey, read counts and deletion. saveDocument writes the rows, history and
 * row find the list entry, publish opens the share dialog and waits for the upload, and
 * publishedPage reads back what ShareEndpoints stored under the file's docCode. The assertions
 * compare the local FileTable and DocumentTable rows with the server-side maps
 * ShareEndpoints.documents and ShareEndpoints.files, so those maps and the database are the shared
 * state. Every click is preceded by a sleep of at least 350 ms, because tab() notes that clicks
 * closer than 300 ms apart are ignored.
 */
package com.wellatro.huasheng;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wellatro.huasheng.activity.HuashengActivity;
import com.wellatro.huasheng.activity.MainLeadActivity;
import com.wellatro.huasheng.activity.WebViewActivity;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.dialog.CommonAlertDialog;
import com.wellatro.huasheng.dialog.QrCodeDialog;
import com.wellatro.huasheng.dialog.ShareDialog;
import com.wellatro.huasheng.dialog.SurveyDialog;
import com.wellatro.huasheng.server.ShareEndpoints;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.VeDate;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The History tab lists saved documents; a document is published, shared and surveyed.
 */
public class HistoryShareTest extends AppTest {

    /** A one-page document saved as the annotation editor saves it (DbManager.insertDocument); its file id. */
    static int saveDocument(int width, int height) throws Exception {
        // The nanoTime suffix gives the photo and the finished picture a name of their own on each
        // call, so documents saved by earlier calls are never overwritten.
        String photo = picture("huasheng", "photo" + System.nanoTime() + ".jpg", width, height);
        String finish = picture("huasheng", "finish" + System.nanoTime() + ".jpg", width, height);
        // Passing "-1" as the file id makes a new file; the call returns the id of the page row,
        // not of the file, which is why the file id is read back from that row below.
        int page = DbManager.getInstance().insertDocument("-1", VeDate.getStringDateShort(), VeDate.getTimeShort(),
                photo, finish, "", System.currentTimeMillis() + "operation", 24, System.currentTimeMillis(),
                0, 0, width, height);
        // The page row keeps its file id as a string, so it is parsed here; callers then look up
        // FileTable and DocumentTable rows by it.
        return Integer.parseInt(DbManager.getInstance().getModel(DocumentTable.class, "id", "=", page).fid);
    }

    static void tab(MainLeadActivity main, int tab) throws Exception {
        Thread.sleep(350); // xUtils ignores a click within 300 ms of the last one
        main.findViewById(tab).performClick();
        // The idle period after the click lets the fragment transaction for the tab run before
        // callers search its views.
        idleFor(100);
    }

    /** Opens the History tab; @return its list */
    static RecyclerView history(MainLeadActivity main) throws Exception {
        tab(main, R.id.tab_history);
        return main.findViewById(R.id.recycler_list);
    }

    static View row(RecyclerView list, int position) {
        // Idling first lets the RecyclerView lay out, without which
        // findViewHolderForAdapterPosition returns null and itemView throws.
        idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** @return the shown fragment of that type under the manager, at any depth */
    static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        // Searches depth-first: each top-level fragment is tested before its children, so a
        // matching parent is returned before any match nested inside it.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            // Only added fragments are searched for children; a fragment that has been removed is
            // skipped, and when nothing matches the method returns null.
            T child = fragment.isAdded() ? shown(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Opens the share dialog of the History tab's first document and waits for its upload; @return the dialog */
    static ShareDialog publish(MainLeadActivity main) throws Exception {
        row(history(main), 0).findViewById(R.id.share_btn).performClick();
        idleFor(100);
        ShareDialog dialog = shown(main.getSupportFragmentManager(), ShareDialog.class);
        // The bottom row of share buttons becomes visible once the upload ends, so waiting for it
        // is how the method waits for the upload.
        View shareButtons = dialog.getView().findViewById(R.id.bottom_lyt);
        waitFor(() -> shareButtons.getVisibility() == View.VISIBLE);
        return dialog;
    }

    /** @return the details the server holds of the published document's first page */
    static JSONObject publishedPage(int file) {
        // The server keeps published documents under the docCode that publishing writes into the
        // file's FileTable row, so that row is read first.
        String docCode = DbManager.getInstance().getModel(FileTable.class, "id", "=", file).docCode;
        // The stored body nests pages under "work" then "page"; index 0 is the first page, and
        // every document these tests save has one page.
        return ((JSONObject) ShareEndpoints.documents.get(docCode).get("work")).getJSONArray("page").getJSONObject(0);
    }

    @Test
    public void publishingUploadsTheFilesAndDetailsWhichTheServerThenHolds() throws Exception {
        int file = saveDocument(300, 200);
        DocumentTable page = DbManager.getInstance().getModel(DocumentTable.class, "fid", "=", file);
        // The narration file sits beside the finished picture with an ".spx" suffix and three
        // known bytes, so the uploaded copy can be compared byte for byte.
        Path voice = Files.write(Paths.get(page.finishPath + ".spx"), new byte[]{1, 2, 3});
        // The audio row is tied to the page by its id, which is how publishing finds the sound to
        // upload with that page.
        DbManager.getInstance().insertAudioTable(voice.toString(), page.getId(), "70", "80", "" + System.currentTimeMillis(), "3", "0");
        ShareDialog dialog = publish(main());

        // The progress bar at 100 and isUpload true below both show that the whole upload finished
        // before the dialog offered its buttons.
        assertEquals(100, ((ProgressBar) dialog.getView().findViewById(R.id.progress)).getProgress());
        FileTable published = DbManager.getInstance().getModel(FileTable.class, "id", "=", file);
        assertTrue(published.isUpload);
        assertEquals("saved", ShareEndpoints.documents.get(published.docCode).get("status"));
        // The page row is read again because publishing writes the finishKey under which the
        // picture was stored.
        page = DbManager.getInstance().getModel(DocumentTable.class, "fid", "=", file);
        assertEquals(page.finishKey, publishedPage(file).getJSONArray("photos").getJSONObject(0).getString("key"));
        assertArrayEquals(Files.readAllBytes(Paths.get(page.finishPath)), ShareEndpoints.files.get(page.finishKey));
        String voiceKey = publishedPage(file).getJSONArray("sounds").getJSONObject(0).getString("key");
        // The sound's key is taken from the published details, so this checks both that the sound
        // was listed and that its bytes reached the server.
        assertArrayEquals(Files.readAllBytes(voice), ShareEndpoints.files.get(voiceKey));
    }

    @Test
    public void theDetailsGiveThePageItsSizeAndEachPartItsMoment() throws Exception {
        int file = saveDocument(300, 200);
        DocumentTable page = DbManager.getInstance().getModel(DocumentTable.class, "fid", "=", file);
        long drawn = System.currentTimeMillis();
        // A rectangle tool drawn at time drawn, ten milliseconds before the text added below, so
        // the two parts have a known order.
        DbManager.getInstance().insertDrawTool("" + page.getId(), "rect_type", "10", "20", new int[]{1, 2, 30, 40},
                "6", "-65536", null, "0", drawn, null);
        // The operation list under the page's operationKey names a rectangle and then a text,
        // matching the two parts inserted here.
        BaseApplication.aCache.put(page.operationKey, new ArrayList<>(Arrays.asList("rect_type", "text_type")));
        DbManager.getInstance().insertLinkTextTable("Look", "50", "60", "" + page.getId(), "100", "40", "" + (drawn + 10), "0");
        publish(main());

        JSONObject details = publishedPage(file);
        // The saved document is 300 by 200, and the page details must carry that size as total_w
        // and total_h.
        assertEquals(300, details.getIntValue("total_w"));
        assertEquals(200, details.getIntValue("total_h"));
        String written = "" + (drawn + 10);
        // The text's millisecond time is sent as seconds with a decimal point after the tenth
        // digit: for example 1234567890123 becomes "1234567890.123".
        assertEquals(written.substring(0, 10) + "." + written.substring(10),
                details.getJSONArray("texts").getJSONObject(0).getString("beginTime"));
        // The text was written 10 ms after the tool was drawn, so its beginTime must be the larger
        // of the two.
        assertTrue(details.getJSONArray("texts").getJSONObject(0).getDouble("beginTime")
                > details.getJSONArray("tools").getJSONObject(0).getDouble("beginTime"));
    }

    /** Names the published document in the dialog and taps a share button. */
    static void share(ShareDialog dialog, String title, int button) throws Exception {
        ((EditText) dialog.getView().findViewById(R.id.title_edit)).setText(title);
        // Same pause as in tab(): without it the share button's click could fall within the
        // ignored 300 ms window.
        Thread.sleep(350);
        dialog.getView().findViewById(button).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShareLinkAndQrCodeComeFromTheServer() throws Exception {
        int file = saveDocument(300, 200);
        MainLeadActivity main = main();
        share(publish(main), "Trip", R.id.qr_lyt);

        // The QR dialog opens only after the server answers with the link, so waiting for it also
        // waits for the FileTable row to be updated.
        waitFor(() -> shown(main.getSupportFragmentManager(), QrCodeDialog.class) != null);
        FileTable shared = DbManager.getInstance().getModel(FileTable.class, "id", "=", file);
        assertEquals(ShareEndpoints.documents.get(shared.docCode).get("link"), shared.shareLInk);
        assertEquals("Trip", ShareEndpoints.documents.get(shared.docCode).get("title"));
        ImageView qr = shown(main.getSupportFragmentManager(), QrCodeDialog.class).getView().findViewById(R.id.share_scan_iv);
        // The QR image loads after the dialog shows, so the test waits for the drawable before
        // checking which URL it was fetched from.
        waitFor(() -> qr.getDrawable() != null);
        assertEquals(server.url() + "/qr/" + shared.docCode + ".png", shared.qrLink);
        // Exactly one request for the PNG shows that the QR picture was fetched from the server
        // once and not drawn locally.
        assertEquals(1, server.requests("/qr/" + shared.docCode + ".png").size());

        Thread.sleep(350);
        qr.getRootView().findViewById(R.id.save_img_btn).performClick();
        idleFor(100);
        // Saved QR pictures are told apart from other album files by their "scan_" prefix; exactly
        // one must appear after one tap.
        File[] saved = new File(Constant.UPLOAD_PIC_DIR).listFiles((dir, name) -> name.startsWith("scan_"));
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(qr.getWidth(), picture.getWidth());
        // The saved picture keeps the view's width and, when scanned, gives back the share link
        // held in the file's row.
        assertEquals(shared.shareLInk, scan(picture));
    }

    @Test
    public void aShareGoesToTheOutsideAppWithTheLink() throws Exception {
        int file = saveDocument(300, 200);
        // ShareAction.last is cleared first so the wait below cannot succeed on a share left over
        // from another test.
        ShareAction.last = null;
        share(publish(main()), "Trip", R.id.weixin_lyt);

        waitFor(() -> ShareAction.last != null);
        FileTable shared = DbManager.getInstance().getModel(FileTable.class, "id", "=", file);
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.platform);
        assertEquals("Trip", ShareAction.last.title);
        assertEquals(ShareEndpoints.documents.get(shared.docCode).get("link"), ShareAction.last.targetUrl);
        // The shared thumbnail is 300 pixels wide, the width of the saved document.
        assertEquals(300, ShareAction.last.media.bitmap.getWidth());
    }

    @Test
    public void moreOffersTheLinkToTheOtherAppsThatShareText() throws Exception {
        int file = saveDocument(300, 200);
        MainLeadActivity main = main();
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        // Registering a text/plain ACTION_SEND handler gives the chooser a target; the test then
        // expects the intent aimed at that package.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        share(publish(main), "Trip", R.id.share_more);

        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The started activity is the chooser, and the intent it wraps under EXTRA_INTENT is the
        // one the assertions check.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", target.getPackage());
        FileTable shared = DbManager.getInstance().getModel(FileTable.class, "id", "=", file);
        // The shared text is the title in square brackets, a space, then the server's link.
        assertEquals("[Trip] " + ShareEndpoints.documents.get(shared.docCode).get("link"), target.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theSurveyShowsOnceADayAfterACancelledShareAndReportsItsShareAndOpening() throws Exception {
        saveDocument(300, 200);
        MainLeadActivity main = main();
        // The next WeChat share is made to end as cancelled; per the assertions below, that
        // cancellation is what brings up the survey.
        ShareAction.cancelNext();
        share(publish(main), "Trip", R.id.weixin_lyt);

        waitFor(() -> shown(main.getSupportFragmentManager(), SurveyDialog.class) != null);
        // When the survey appears, the share dialog is already gone.
        assertNull(shown(main.getSupportFragmentManager(), ShareDialog.class));
        View survey = shown(main.getSupportFragmentManager(), SurveyDialog.class).getView();
        assertEquals(ShareEndpoints.survey.get("title"), ((TextView) survey.findViewById(R.id.survey_title)).getText().toString());
        int shares = ShareEndpoints.surveyShares.size();
        Thread.sleep(350);
        survey.findViewById(R.id.survey_weixin).performClick();
        // The index taken before the tap is where the new survey share report lands, so
        // get(shares) reads exactly the report this tap made.
        waitFor(() -> ShareEndpoints.surveyShares.size() == shares + 1);
        assertEquals("WEIXIN", ShareEndpoints.surveyShares.get(shares).get("desc"));

        int clicks = ShareEndpoints.surveyClicks.size();
        Thread.sleep(350);
        survey.findViewById(R.id.survey_open).performClick();
        WebViewActivity page = next(main, WebViewActivity.class);
        // The survey's url from the server is relative, so the web page opens at the server's base
        // URL followed by it.
        assertEquals(server.url() + ShareEndpoints.survey.get("url"), page.getIntent().getStringExtra(WebViewActivity.WEB_VIEW_URL));
        waitFor(() -> ShareEndpoints.surveyClicks.size() == clicks + 1);

        // once a day: a share cancelled later that day asks for no survey
        int asked = server.requests("/Stat/getSurveyInfo").size();
        ShareAction.cancelNext();
        ShareAction.last = null;
        share(publish(main), "Trip", R.id.weixin_lyt);
        waitFor(() -> ShareAction.last != null);
        idleFor(100);
        // The extra second gives any survey request time to reach the server, so an unchanged
        // count really shows that none was sent.
        Thread.sleep(1000);
        idleFor(100);
        assertEquals(asked, server.requests("/Stat/getSurveyInfo").size());
        assertNull(shown(main.getSupportFragmentManager(), SurveyDialog.class));
    }

    @Test
    public void theCopiedLinkIsReadAndTheHistoryTabShowsTheServersReadCount() throws Exception {
        int file = saveDocument(300, 200);
        MainLeadActivity main = main();
        ShareDialog dialog = publish(main);
        ShareAction.last = null;
        // ShareAction.last is cleared before the link button is tapped so the assertion below can
        // show no outside app was called.
        share(dialog, "Trip", R.id.link_lyt);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> clipboard.hasPrimaryClip());
        idleFor(100);
        assertNull(ShareAction.last); // copied only, sent to no app
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Two reads of the link make the server count 2, the number the History row must later
        // show.
        for (int reader = 0; reader < 2; reader++) {
            assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
        }
        Thread.sleep(350);
        dialog.getView().findViewById(R.id.share_close_iv).performClick();

        // the tab fetches the counts when it opens, and shows them when it next loads
        tab(main, R.id.tab_system);
        // Cleared so that the wait below succeeds only on the counts fetched by this opening of
        // the tab.
        BaseApplication.readsResponse = null;
        history(main);
        waitFor(() -> BaseApplication.readsResponse != null);
        // Leaving and reopening the tab reloads the list, which is when the fetched counts appear.
        tab(main, R.id.tab_system);
        RecyclerView list = history(main);
        assertEquals(2, DbManager.getInstance().getModel(FileTable.class, "id", "=", file).readNum);
        assertEquals(main.getString(R.string.read_num, "2"), ((TextView) row(list, 0).findViewById(R.id.watch_tv)).getText().toString());
        assertEquals("Trip", ((TextView) row(list, 0).findViewById(R.id.history_item_title)).getText().toString());
    }

    @Test
    public void aSavedDocumentIsListedReopenedAndDeleted() throws Exception {
        int file = saveDocument(300, 200);
        MainLeadActivity main = main();
        RecyclerView list = history(main);
        // Only the one saved document is listed, so row 0 is that document.
        assertEquals(1, list.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.img).performClick();
        HuashengActivity editor = next(main, HuashengActivity.class);
        // The editor gets the file id as a string extra named openFileId.
        assertEquals("" + file, editor.getIntent().getStringExtra("openFileId"));
        // The editor is finished so the History list is the screen tapped next.
        editor.finish();

        row(list, 0).findViewById(R.id.delete_btn).performClick();
        idleFor(100);
        CommonAlertDialog alert = shown(main.getSupportFragmentManager(), CommonAlertDialog.class);
        Thread.sleep(350);
        alert.getView().findViewById(R.id.alert_sure_btn).performClick();
        idleFor(100);
        // Confirming deletes the FileTable row, empties the list and shows the empty-history
        // picture.
        assertNull(DbManager.getInstance().getModel(FileTable.class, "id", "=", file));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.history_non_iv).getVisibility());
    }
}
