/*
 * Drives the app's start through three launches. On a first launch, the intro is paged to its end,
 * and its start button stores firstLaunch as "1" and opens the main screen, whose tabs each swap
 * in their own fragment. A later launch, with that flag already set, goes straight to the main
 * screen. A row left in the old WorkTable is moved into the current tables when the app starts.
 */
package com.wellatro.huasheng;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.wellatro.huasheng.activity.LeadActivity;
import com.wellatro.huasheng.activity.MainLeadActivity;
import com.wellatro.huasheng.activity.WelcomeActivity;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.db.olddb.WorkTable;
import com.wellatro.huasheng.fragment.FileFragment;
import com.wellatro.huasheng.fragment.HistoryFragment;
import com.wellatro.huasheng.fragment.PictureFragment;
import com.wellatro.huasheng.fragment.SystemFragment;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start migrates old data, shows the intro once, then the main screen with its tabs.
 */
public class StartTest extends AppTest {

    /**
     * The fragment in the main container right now; the tab loop reads it after each click to see
     * which fragment replaced the last one.
     */
    private static Fragment shown(MainLeadActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void firstLaunchShowsTheIntroThenTheMainScreenWithItsTabs() throws Exception {
        LeadActivity lead = next(launch(), LeadActivity.class);
        ViewPager pager = lead.findViewById(R.id.lead_pager);
        View start = lead.findViewById(R.id.lead_start);
        assertEquals(View.GONE, start.getVisibility());
        // The start button shows only on the last page (count minus one), as the GONE check before
        // and the VISIBLE check after prove.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals("1", BaseApplication.aCache.getAsString("firstLaunch"));

        MainLeadActivity main = next(lead, MainLeadActivity.class);
        assertTrue(shown(main) instanceof PictureFragment);
        // The arrays are paired by index, so tab i must show fragments[i]. The picture tab comes
        // last and the start already shows PictureFragment, so its click proves that switching
        // back works.
        int[] tabs = {R.id.tab_file, R.id.tab_history, R.id.tab_system, R.id.tab_picture};
        Class<?>[] fragments = {FileFragment.class, HistoryFragment.class, SystemFragment.class, PictureFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            Thread.sleep(310); // xUtils ignores a click within 300 ms of the last one
            main.findViewById(tabs[i]).performClick();
            idleFor(100);
            assertTrue(fragments[i].getSimpleName(), fragments[i].isInstance(shown(main)));
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
    }

    @Test
    public void laterLaunchGoesStraightToTheMainScreen() {
        // Storing the flag before launch makes this a later launch; next then requires
        // MainLeadActivity, so LeadActivity must be skipped.
        BaseApplication.aCache.put("firstLaunch", "1");
        next(launch(), MainLeadActivity.class);
    }

    @Test
    public void anOldWorkIsMovedIntoTheCurrentTablesAtStart() throws Exception {
        WorkTable old = new WorkTable();
        old.rowPath = "/old/photo.jpg";
        old.allPath = "/old/finish.jpg";
        old.ddate = "2016-05-01";
        old.time = "10:20:30";
        DbManager.getInstance().dbUtils.save(old);

        WelcomeActivity welcome = launch();

        List<DocumentTable> documents = DbManager.getInstance().dbUtils.selector(DocumentTable.class).findAll();
        assertEquals(1, documents.size());
        DocumentTable moved = documents.get(0);
        assertEquals("/old/photo.jpg", moved.photoPath);
        assertEquals("2016-05-01", moved.ddate);
        // moved.fid links the migrated document to a FileTable row that the migration must have
        // created.
        FileTable file = DbManager.getInstance().getModel(FileTable.class, "id", "=", moved.fid);
        assertEquals(24, file.type);
        assertTrue(DbManager.getInstance().dbUtils.getTable(WorkTable.class).tableIsExist() == false);
        // Migrating does not set firstLaunch, so this start still counts as a first one and goes
        // on to the intro.
        assertNull(BaseApplication.aCache.getAsString("firstLaunch"));
        next(welcome, LeadActivity.class);
    }
}
