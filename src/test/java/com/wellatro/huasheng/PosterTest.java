/*
 * Exercises the poster flow that is reached from the share dialog of a published document, reusing
 * HistoryShareTest's helpers to save, publish and share. list() polls until a RecyclerView exists,
 * has an adapter and has laid-out children, so that holders can be read by position right away.
 * The first test follows the whole path from page choice to template to platform share, including
 * the report sent to ShareEndpoints and the QR code on the poster. The others cover the untitled
 * document and the template art drawn over the page.
 */
package com.wellatro.huasheng;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wellatro.huasheng.activity.MainLeadActivity;
import com.wellatro.huasheng.activity.PosterPictureActivity;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.dialog.PosterShareDialog;
import com.wellatro.huasheng.dialog.ShareDialog;
import com.wellatro.huasheng.server.ShareEndpoints;
import com.wellatro.huasheng.utils.VeDate;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.wellatro.huasheng.HistoryShareTest.publish;
import static com.wellatro.huasheng.HistoryShareTest.saveDocument;
import static com.wellatro.huasheng.HistoryShareTest.share;
import static com.wellatro.huasheng.HistoryShareTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A poster of a published document: pick the page, pick the template, share it.
 */
public class PosterTest extends AppTest {

    private static RecyclerView list(PosterPictureActivity poster, int id) throws Exception {
        // The view is looked up on every poll because the list may not be in the layout yet, and a
        // child count above zero means a layout pass has made holders.
        waitFor(() -> {
            RecyclerView list = poster.findViewById(id);
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        return poster.findViewById(id);
    }

    /**
     * NATIVE graphics mode gives real drawing and bitmaps, which the drawing-cache and QR checks
     * depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPosterOfAChosenPageAndTemplateIsSharedAndReported() throws Exception {
        int file = saveDocument(300, 200);
        String second = picture("huasheng", "second.jpg", 200, 300);
        // A second page is inserted under the saved file's id, passed as a string, so the page
        // list holds two entries.
        DbManager.getInstance().insertDocument("" + file, VeDate.getStringDateShort(), VeDate.getTimeShort(),
                second, second, "", "op2", 24, System.currentTimeMillis(), 0, 0, 200, 300);
        MainLeadActivity main = main();
        ShareDialog dialog = publish(main);
        share(dialog, "Trip", R.id.share_poster);
        PosterPictureActivity poster = next(main, PosterPictureActivity.class);

        RecyclerView pages = list(poster, R.id.poster_picture_list);
        assertEquals(2, pages.getAdapter().getItemCount());
        // Keeps the same 350 ms gap before a click as the other tests.
        Thread.sleep(350);
        pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_poster_picture).performClick();
        RecyclerView templates = list(poster, R.id.poster_template_recycler_view);
        assertEquals(6, templates.getAdapter().getItemCount());
        String docCode = DbManager.getInstance().getModel(FileTable.class, "id", "=", file).docCode;
        // Picking a page fetches the QR image named after the document's docCode exactly once,
        // with the code read from the file row saved above.
        assertEquals(1, server.requests("/qr/" + docCode + "-poster.png").size());
        // Template position 2 and page position 1 come back in the report as style "2" and page
        // "1".
        templates.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_poster_template_picture).performClick();
        Thread.sleep(350);
        poster.findViewById(R.id.poster_template_sharing).performClick();
        idleFor(100);

        // The report count is noted and ShareAction.last is cleared so that the wait below sees
        // only this share.
        int reported = ShareEndpoints.posters.size();
        ShareAction.last = null;
        View shareSheet = shown(poster.getSupportFragmentManager(), PosterShareDialog.class).getView();
        Thread.sleep(350);
        shareSheet.findViewById(R.id.poster_weixin).performClick();
        // Both the report and the share action are awaited, since either can finish first.
        waitFor(() -> ShareEndpoints.posters.size() == reported + 1 && ShareAction.last != null);
        Map<String, Object> report = ShareEndpoints.posters.get(reported);
        assertEquals(docCode, report.get("docCode"));
        assertEquals("2", report.get("style"));
        assertEquals("1", report.get("page"));
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.last.platform);
        // The shared link must be the one the document endpoint stored for this docCode.
        assertEquals(ShareEndpoints.documents.get(report.get("docCode")).get("link"), ShareAction.last.targetUrl);
        // assertSame requires the shared image to be the body view's drawing cache object itself,
        // not a copy.
        assertSame(poster.findViewById(R.id.poster_template_tea_body).getDrawingCache(), ShareAction.last.media.bitmap);
        Bitmap code = ((BitmapDrawable) ((ImageView) poster.findViewById(R.id.poster_template_tea_qr)).getDrawable()).getBitmap();
        // The QR bitmap shown on the poster must decode to the same link that was shared.
        assertEquals(ShareAction.last.targetUrl, scan(code));
    }

    /** Opens the poster of a saved, published document under the title, and picks its page. */
    private static PosterPictureActivity posterOfAPage(String title) throws Exception {
        saveDocument(300, 200);
        MainLeadActivity main = main();
        share(publish(main), title, R.id.share_poster);
        PosterPictureActivity poster = next(main, PosterPictureActivity.class);
        Thread.sleep(350);
        // The first laid-out page row is picked, which loads the templates.
        list(poster, R.id.poster_picture_list).getChildAt(0).findViewById(R.id.item_poster_picture).performClick();
        idleFor(100);
        return poster;
    }

    @Test
    public void aPosterOfAnUntitledDocumentAsksForATitleBeforeTheServer() throws Exception {
        // The count is taken first so that only the requests made by this test are compared.
        int asked = server.requests("/DocPage/getShareLinkToFriends").size();
        posterOfAPage("");
        // The expected toast is shown and no share-link request reaches the server.
        assertEquals("给文档起个名字吧", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.requests("/DocPage/getShareLinkToFriends").size());
    }

    /**
     * NATIVE graphics mode makes draw() produce real pixels for the colour check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theArtOverThePageLeavesThePageShowing() throws Exception {
        PosterPictureActivity poster = posterOfAPage("Trip");
        list(poster, R.id.poster_template_recycler_view);
        // Each pair is a template's body view and the art view that lies over the page inside it.
        int[][] templates = {{R.id.poster_template_grid_body, R.id.poster_template_grid_img},
                {R.id.poster_template_purple_body, R.id.poster_template_purple_img}};
        for (int[] template : templates) {
            View body = poster.findViewById(template[0]);
            View art = poster.findViewById(template[1]);
            Bitmap drawn = Bitmap.createBitmap(body.getWidth(), body.getHeight(), Bitmap.Config.ARGB_8888);
            body.draw(new Canvas(drawn));
            // The body is drawn into an offscreen bitmap of its own size and the centre of the art
            // is sampled there, so blue above 150 with red below 100 means the page shows through
            // the art.
            int middle = drawn.getPixel(art.getLeft() + art.getWidth() / 2, art.getTop() + art.getHeight() / 2);
            assertTrue(Integer.toHexString(middle), Color.blue(middle) > 150 && Color.red(middle) < 100); // the page's blue
        }
    }
}
