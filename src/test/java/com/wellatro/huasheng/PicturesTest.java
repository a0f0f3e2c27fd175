/*
 * Drives the Pictures tab of the main screen under Robolectric: each test seeds photos through
 * Photos, starts the main activity, waits for the picture list to reach an expected count, and
 * then goes through the mode dialog, the album chooser or the camera flow. The helpers must be
 * used in order. pictures() has to return before tap(), because tap() reads view holders that
 * exist only once the list is laid out. assertEditor() takes the next started activity recorded by
 * the shadow, so it is called only after the click that starts the editor. Posted lets a test
 * count the mode events posted on the default EventBus.
 */
package com.wellatro.huasheng;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.wellatro.huasheng.activity.CameraPicPreActivity;
import com.wellatro.huasheng.activity.HuashengActivity;
import com.wellatro.huasheng.activity.MainLeadActivity;
import com.wellatro.huasheng.activity.SelectPicGroupActivity;
import com.wellatro.huasheng.activity.TalkActivity;
import com.wellatro.huasheng.event.DrawModeSelectEvent;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.view.refreshview.PullToRefreshRecycleView;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Pictures tab lists the phone's photos, picks one from an album, previews a
 * taken photo, and a chosen mode opens the editor for the photo.
 */
public class PicturesTest extends AppTest {

    /** Keeps the mode events posted while it is registered. */
    public static class Posted {
        /**
         * Filled by onMode and read by the test only after a click and an idle, so the list is
         * never read while events are still being added.
         */
        final List<DrawModeSelectEvent> events = new ArrayList<>();

        /**
         * With the default thread mode the event arrives on the posting thread, and nothing is
         * recorded unless the instance was registered before the dialog was used.
         */
        @Subscribe
        public void onMode(DrawModeSelectEvent event) {
            events.add(event);
        }
    }

    /**
     * The tab is whatever fragment sits in main_container, and its dialogs live in that fragment's
     * child fragment manager, not the activity's.
     */
    private static Fragment tab(MainLeadActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** @return the tab's picture list once the scan of the phone's photos has filled it */
    private static RecyclerView pictures(MainLeadActivity main, int count) throws Exception {
        // The pull-to-refresh wrapper holds the real RecyclerView, whose adapter gives the count.
        PullToRefreshRecycleView pull = main.findViewById(R.id.recycler_list);
        RecyclerView list = pull.getRefreshableView();
        // Both the adapter and the exact count are checked, so a list that is still filling keeps
        // the wait going, and a count of zero still needs the adapter to be set.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // The extra idle lets a layout pass create the view holders that callers then read by
        // position.
        idleFor(100);
        return list;
    }

    /**
     * Routes the tests' dialog and button clicks through one spaced, idled path so that
     * back-to-back clicks are not dropped and what they open has settled.
     */
    private static void click(View view) throws Exception {
        Thread.sleep(350); // xUtils ignores a click within 300 ms of the last one
        view.performClick();
        idleFor(100);
    }

    /** Taps the picture at position and returns the mode dialog it opened. */
    private static DialogFragment tap(MainLeadActivity main, RecyclerView list, int position) throws Exception {
        // Only rows that are laid out have a holder, so a position off screen throws a
        // NullPointerException here instead of failing an assertion.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img).performClick();
        idleFor(100);
        // The tab shows the mode dialog under this tag, and once it is dismissed the same lookup
        // returns null, which the tests use to prove it closed.
        DialogFragment dialog = (DialogFragment) tab(main).getChildFragmentManager()
                .findFragmentByTag("DrawModeSelectDialog");
        assertNotNull("no mode dialog", dialog);
        return dialog;
    }

    private static void assertEditor(Activity from, Class<?> editor, String photo) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the
        // following start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no editor started", intent);
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        // The editor gets the photo as a path string, compared exactly with the path picture()
        // returned.
        assertEquals(photo, intent.getStringExtra(Constant.NEW_WORK_PHOTO));
    }

    @Test
    public void theTabListsThePhonesPhotos() throws Exception {
        Photos.add(picture("DCIM/Camera", "a.jpg", 60, 40), picture("DCIM/Camera", "b.jpg", 60, 40));
        RecyclerView list = pictures(main(), 2);
        for (int i = 0; i < 2; i++) {
            ImageView page = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.img);
            // the photo, once loaded, fades in over the placeholder
            waitFor(() -> page.getDrawable() instanceof TransitionDrawable
                    && ((TransitionDrawable) page.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
        }
    }

    @Test
    public void choosingAModeOpensTheEditorForThePhoto() throws Exception {
        // The second list row is expected to hold b, so the editor must receive b and not a.
        String a = picture("DCIM/Camera", "a.jpg", 60, 40);
        String b = picture("DCIM/Camera", "b.jpg", 60, 40);
        Photos.add(a, b);
        MainLeadActivity main = main();
        RecyclerView list = pictures(main, 2);
        DialogFragment dialog = tap(main, list, 1);
        // Annotation mode must both start HuashengActivity and dismiss the dialog, which the
        // lookup below checks.
        click(dialog.getView().findViewById(R.id.annotation_mode));
        assertEditor(main, HuashengActivity.class, b);
        assertNull(tab(main).getChildFragmentManager().findFragmentByTag("DrawModeSelectDialog"));
    }

    @Test
    public void aPictureChosenInAnAlbumIsShownBackOnTheTab() throws Exception {
        // One photo in Camera and two in Trip, so choosing the Trip folder shrinks the tab's list
        // from 3 to 2.
        String a = picture("DCIM/Camera", "a.jpg", 60, 40);
        String b = picture("Pictures/Trip", "b.jpg", 60, 40);
        String c = picture("Pictures/Trip", "c.jpg", 60, 40);
        Photos.add(a, b, c);
        MainLeadActivity main = main();
        RecyclerView list = pictures(main, 3);
        click(main.findViewById(R.id.pic_btn));

        SelectPicGroupActivity album = next(main, SelectPicGroupActivity.class);
        RecyclerView groups = album.findViewById(R.id.recycler_list);
        idleFor(100);
        // The title assertion right after confirms that this album row opened the Trip folder.
        groups.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.pic_group_lyt).performClick();
        idleFor(100);
        assertEquals("Trip", ((TextView) album.findViewById(R.id.action_bar_title)).getText().toString());
        // Choosing a picture in the folder grid finishes the album activity rather than opening
        // the mode dialog there.
        groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img).performClick();
        idleFor(100);
        assertTrue(album.isFinishing());

        // The pause and resume cycle runs the tab's resume path, after which the list holds only
        // the chosen folder's 2 pictures.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idleFor(100);
        assertEquals(2, list.getAdapter().getItemCount());
        // Talk mode on the second row opens TalkActivity with c, the picture chosen in the album.
        click(tap(main, list, 1).getView().findViewById(R.id.talk_mode));
        assertEditor(main, TalkActivity.class, c);
    }

    @Test
    public void aTakenPhotoIsPreviewedAndOpensTheEditor() throws Exception {
        Photos.add(picture("DCIM/Camera", "a.jpg", 60, 40));
        MainLeadActivity main = main();
        pictures(main, 1);
        // Constant keeps the external storage of the sandbox's first test: the camera's file goes there
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.ROOT).getParentFile().toPath());
        // Clicking the camera button starts the capture intent for result, which the shadow
        // records instead of launching anything.
        click(main.findViewById(R.id.camera_btn));

        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1100, camera.requestCode);
        // MainLeadActivity sets the static file name when it starts the camera, so it is read only
        // after the click, and it is joined to the camera root to give the path the editor must
        // get.
        String taken = Constant.TAKE_PIC_ROOT + MainLeadActivity.cameraPath;
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 60 by 40 picture is written through the content resolver to the output Uri, so the
        // preview has a real file to decode.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            Files.copy(new File(picture("DCIM", "shot.jpg", 60, 40)).toPath(), out);
        }
        // The result data is null, so the app has to find the photo at the path it chose, not in a
        // returned intent; receiveResult matches the request by its intent.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        CameraPicPreActivity preview = next(main, CameraPicPreActivity.class);
        ImageView shown = preview.findViewById(R.id.camera_pic_iv);
        // Width 60 ties the shown bitmap to the written file rather than to a placeholder.
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 60);
        // Tapping the preview image opens the mode dialog in the preview activity's own fragment
        // manager.
        click(preview.findViewById(R.id.camera_pic_iv));
        DialogFragment dialog = (DialogFragment) preview.getSupportFragmentManager()
                .findFragmentByTag("DrawModeSelectDialog");
        click(dialog.getView().findViewById(R.id.annotation_mode));
        // Choosing a mode finishes the preview, while the editor start is recorded on main with
        // the camera path.
        assertTrue(preview.isFinishing());
        assertEditor(main, HuashengActivity.class, taken);
    }

    @Test
    public void withoutPermissionTheTabAsksForTheAlbum() throws Exception {
        // No photos are added here, and the tab shows the authorization dialog instead of filling
        // a list.
        MainLeadActivity main = main();
        DialogFragment prompt = (DialogFragment) tab(main).getChildFragmentManager()
                .findFragmentByTag("AuthorizationDialog");
        assertNotNull(prompt);
        assertEquals(main.getString(R.string.auth_album_prompt_info),
                ((TextView) prompt.getView().findViewById(R.id.auth_prompt_info)).getText().toString());
        // Confirming dismisses the prompt, so its tag lookup then returns null.
        click(prompt.getView().findViewById(R.id.auth_confirm));
        assertNull(tab(main).getChildFragmentManager().findFragmentByTag("AuthorizationDialog"));
    }

    @Test
    public void theRecentListHoldsTwentyAndTheAlbumListsEachFolder() throws Exception {
        // Indices 0 to 11 go to Camera (12 photos) and 12 to 20 go to Trip (9 photos), 21 in all.
        for (int i = 0; i < 21; i++) {
            Photos.add(picture(i < 12 ? "DCIM/Camera" : "Pictures/Trip", i + ".jpg", 8, 8));
        }
        MainLeadActivity main = main();
        // The tab's recent list stops at 20 of the 21 photos.
        pictures(main, 20);
        click(main.findViewById(R.id.pic_btn));
        SelectPicGroupActivity album = next(main, SelectPicGroupActivity.class);
        RecyclerView groups = album.findViewById(R.id.recycler_list);
        idleFor(100);
        String[] names = {main.getString(R.string.latest_title), "Trip", "Camera"};
        // Row 0 is the recent group with its cap of 20, and the folder rows keep their full counts
        // of 9 and 12, which together make 21.
        int[] counts = {20, 9, 12};
        assertEquals(3, groups.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            View row = groups.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) row.findViewById(R.id.pic_group_tv)).getText().toString());
            // The count is formatted through the string resource, with the number passed as text.
            assertEquals(main.getString(R.string.pic_select_group_num, "" + counts[i]),
                    ((TextView) row.findViewById(R.id.pic_group_num_tv)).getText().toString());
        }
    }

    @Test
    public void withNoPhotosTheAlbumOpensEmpty() throws Exception {
        // Called with no arguments, so the list settles at 0 items with its adapter set.
        Photos.add();
        MainLeadActivity main = main();
        pictures(main, 0);
        click(main.findViewById(R.id.pic_btn));
        SelectPicGroupActivity album = next(main, SelectPicGroupActivity.class);
        idleFor(100);
        assertEquals(0, ((RecyclerView) album.findViewById(R.id.recycler_list)).getAdapter().getItemCount());
        // The back control finishes the album even when it shows nothing.
        click(album.findViewById(R.id.back_lyt));
        assertTrue(album.isFinishing());
    }

    @Test
    public void cancellingTheModeOpensNothingAndAGridTapOnlyReturnsToThePages() throws Exception {
        Photos.add(picture("DCIM/Camera", "a.jpg", 60, 40), picture("DCIM/Camera", "b.jpg", 60, 40));
        MainLeadActivity main = main();
        RecyclerView list = pictures(main, 2);
        Posted posted = new Posted();
        // Registered before the tap so that any mode event the dialog posts would be caught.
        EventBus.getDefault().register(posted);
        click(tap(main, list, 0).getView().findViewById(R.id.cancel_btn));
        assertNull(tab(main).getChildFragmentManager().findFragmentByTag("DrawModeSelectDialog"));
        // Cancel posts no mode event and starts no activity.
        assertEquals(0, posted.events.size());
        assertNull(shadowOf(main).getNextStartedActivity());

        View switchBtn = main.findViewById(R.id.switch_btn);
        click(switchBtn);
        // Pressing the switch button hides it, and a picture tap in that state only shows it again
        // and opens no mode dialog.
        assertEquals(View.GONE, switchBtn.getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img).performClick();
        idleFor(100);
        assertEquals(View.VISIBLE, switchBtn.getVisibility());
        assertNull(tab(main).getChildFragmentManager().findFragmentByTag("DrawModeSelectDialog"));
    }
}
