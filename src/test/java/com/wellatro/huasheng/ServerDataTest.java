/*
 * Checks the app's server and storage layer against the test server field: the device registration
 * at start-up with its cached token and device code, an asynchronous network error report with its
 * fields, and the DbManager rows of one page with its audio, link text and draw tool, read back
 * and then removed together by deleteWork. Every test starts the main activity first, and the
 * server tests wait on conditions because the requests finish off the test thread.
 */
package com.wellatro.huasheng;

import com.alibaba.fastjson.JSON;
import com.wellatro.huasheng.db.AudioTable;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.db.DrawToolTable;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.db.LinkTextTable;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.HttpRequestUtil;
import com.wellatro.huasheng.utils.SystemUtil;
import com.wellatro.huasheng.utils.Util;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The network and data layer the app rests on: device registration, error reports, the database.
 */
public class ServerDataTest extends AppTest {

    @Test
    public void theStartRegistersTheDeviceAndKeepsItsTokenAndCode() throws Exception {
        main();
        // Registration finishes asynchronously, so the test waits for the token to appear in the
        // cache.
        waitFor(() -> BaseApplication.aCache.getAsString(Constant.ACCESS_TOKEN_KEY) != null);
        Map<String, String> device = null;
        // Every registered device is scanned for the one whose token equals the cached token, and
        // if several match, the last one wins.
        for (Map<String, String> entry : server.devices.values()) {
            if (BaseApplication.aCache.getAsString(Constant.ACCESS_TOKEN_KEY).equals(entry.get("token"))) {
                device = entry;
            }
        }
        assertNotNull("the token is the one the server gave", device);
        // The cached device id must equal the code of that same device.
        assertEquals(device.get("deviceCode"), BaseApplication.aCache.getAsString(Constant.DEVICE_ID_CACHE_KEY));
    }

    @Test
    public void aNetworkErrorReportReachesTheServerWithItsFields() throws Exception {
        main();
        waitFor(() -> SystemUtil.getDeviceCode() != null);
        // The size is noted first so that this call's report is the entry at index before.
        int before = server.networkErrors.size();
        HttpRequestUtil.postNetworkErrorAsync(Constant.NETWORK_ERROR_PATH, SystemUtil.getDeviceCode(),
                Util.getNetWorkType(), "timeout", "/DocPage/editDeviceToken/version/204");
        waitFor(() -> server.networkErrors.size() > before);
        Map<String, Object> error = server.networkErrors.get(before);
        assertEquals(SystemUtil.getDeviceCode(), error.get("deviceCode"));
        assertEquals("timeout", error.get("reason"));
        assertEquals("/DocPage/editDeviceToken/version/204", error.get("location"));
        assertEquals(Util.getNetWorkType(), error.get("network_type"));
        // Only the presence of the time is checked, since its value is not known to the test.
        assertNotNull(error.get("error_time"));
    }

    @Test
    public void aPageWithItsAudioTextAndToolRowsReadsBackAndIsDeletedWhole() throws Exception {
        main();
        DbManager db = DbManager.getInstance();
        // The returned id is the page's row id, and the related rows link to it through wid, as an
        // int for audio and as a string for link text and the draw tool.
        int page = db.insertDocument("-1", "2026-12-14", "10:00:00", null, null, null, "op", 24, 5L, 0, 0, 100, 80);
        db.insertAudioTable("/a/note.spx", page, "10", "20", "3", "4", "1");
        db.insertLinkTextTable("label", "30", "40", "" + page, "50", "60", "7", "2");
        db.insertDrawTool("" + page, "arrow_type", "1", "2", new int[]{1, 2, 3, 4}, "5", "-16777216", "{}", "3", 8L, null);

        DocumentTable document = db.getModel(DocumentTable.class, "id", "=", page);
        assertEquals("2026-12-14", document.ddate);
        assertEquals(100, document.realWidth);
        AudioTable audio = db.getModel(AudioTable.class, "wid", "=", page);
        assertEquals("/a/note.spx", audio.getPath());
        // The fourth string passed to insertAudioTable reads back as duration.
        assertEquals("4", audio.duration);
        assertEquals("label", db.getModel(LinkTextTable.class, "wid", "=", "" + page).content);
        DrawToolTable tool = db.getModel(DrawToolTable.class, "wid", "=", "" + page);
        assertEquals("arrow_type", tool.toolType);
        assertEquals("3", tool.eX);

        // deleteWork takes the page id, and afterwards the document row, each linked row and the
        // file row are all gone.
        db.deleteWork(page);
        assertNull(db.getModel(DocumentTable.class, "id", "=", page));
        assertNull(db.getModel(AudioTable.class, "wid", "=", page));
        assertNull(db.getModel(LinkTextTable.class, "wid", "=", "" + page));
        assertNull(db.getModel(DrawToolTable.class, "wid", "=", "" + page));
        // fid comes from the row fetched before deletion, since the row cannot be read afterwards.
        assertNull("the file of its only page goes too", db.getModel(FileTable.class, "id", "=", document.fid));
    }
}
