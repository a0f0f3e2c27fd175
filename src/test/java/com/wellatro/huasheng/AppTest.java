/*
 * Gives every test class a shared base under the Robolectric runner. One server is started per
 * test class. Before each test, external storage is pointed back at the directory the program's
 * fixed paths live under. After each test, the database file, several static singletons and the
 * fake photo list are cleared so no state leaks into the next test. Helpers drive the main looper
 * (waitFor polls, idleFor moves its clock), follow started activities, make JPEG files, decode QR
 * codes and serve photos through a provider under the MediaStore authority. A test normally calls
 * main() or launch() first, then next() to move between screens.
 */
package com.wellatro.huasheng;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.wellatro.huasheng.activity.MainLeadActivity;
import com.wellatro.huasheng.activity.WelcomeActivity;
import com.wellatro.huasheng.server.StubServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.utils.CloseCanvasUtil;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.ProgressUtil;
import com.wellatro.huasheng.view.AppToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Base of the tests: the server stand-in runs, and the program starts from WelcomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Shared by all tests of a class: set once in startServer and read by subclasses, for example
     * to add a route or build a URL.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    /** Constant's paths were fixed by the first test of the sandbox: its external storage stays. */
    @Before
    public void keepExternalStorage() {
        // Uses the parent of Constant.ROOT as the storage root, so paths tests build from
        // Environment.getExternalStorageDirectory() and paths the program takes from Constant
        // point into one tree.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.ROOT).getParentFile().toPath());
    }

    /** The program's singletons outlive a test in the sandbox: each test starts from none. */
    @After
    public void resetSingletons() throws Exception {
        // The database is closed before its file is deleted. The result of delete is ignored, so a
        // missing file is not an error.
        DbManager.getInstance().dbUtils.close();
        new File(Constant.DB_PATH, "huasheng.db").delete();
        // Setting these static fields to null drops the instances one test's activities used, so
        // the next test never sees their registrations or state.
        reset(EventBus.class, "defaultInstance");
        reset(ProgressUtil.class, "instance");
        reset(AppToast.class, "instance");
        reset(CloseCanvasUtil.class, "instance");
        // The list is static, so one test's photos would otherwise show up in the next. Emptying
        // it also makes the next add() register the provider again.
        Photos.PATHS.clear();
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper (and what background threads post to it) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 30 s limit is wall-clock time, not looper time, so a condition that never holds
        // fails the test after about 30 s instead of hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Idling runs everything already due on the main looper, including what background
            // threads posted. The 20 ms sleep gives those threads time to post more before the
            // condition is checked again.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets the main looper's clock run on, so delayed work (a splash, a timer) happens. */
    protected static void idleFor(long millis) {
        // The main looper's clock only moves here. For example, idleFor(1600) in launch() runs any
        // task posted with a delay of up to 1600 ms.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** @return the activity that {@code from} started last, created and resumed */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // The intent is consumed from the shadow, so a second next() for the same start gets
        // another start or null, and null fails at assertNotNull.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from, intent);
        // Only class names are compared. Starting the wrong screen fails here with both names in
        // the message.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        // setup() takes the activity through create, start, resume and visible. The intent is
        // passed along so the activity reads the extras its caller put in.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Starts the program past its intro (launched before) and returns the main screen. */
    protected static MainLeadActivity main() {
        // Stored before launch() so the welcome screen can read it when its splash ends.
        BaseApplication.aCache.put("firstLaunch", "1");
        return next(launch(), MainLeadActivity.class);
    }

    /** @return a new JPEG picture file of the given size, under the external storage */
    protected static String picture(String folder, String name, int width, int height) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // The result of mkdirs is ignored. It is false when the folder already exists, and the
        // write below still works.
        dir.mkdirs();
        File file = new File(dir, name);
        // One solid color over ARGB_8888 gives a valid image of exactly width × height pixels.
        // JPEG at quality 90 is lossy, so pixel values read back may differ slightly.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** @return the text of the QR code a picture shows */
    protected static String scan(Bitmap code) throws Exception {
        // Pixels are copied row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects. decode throws if no code is found, which fails the test.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }

    /** The phone's photos as MediaStore lists them (newest first), and read access to them. */
    public static class Photos extends ContentProvider {
        /**
         * Paths are kept newest first. A row's _ID is its index here, so IDs shift whenever paths
         * are added.
         */
        static final List<String> PATHS = new ArrayList<>();

        static void add(String... paths) {
            // Only the first add of a test registers the provider and grants
            // READ_EXTERNAL_STORAGE; later adds just extend the list. resetSingletons empties the
            // list so the next test registers again.
            if (PATHS.isEmpty()) {
                Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
                Shadows.shadowOf(RuntimeEnvironment.getApplication())
                        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Paths are inserted at index 0 in the order given, so add(a, b) followed by add(c)
            // lists c, a, b.
            PATHS.addAll(0, Arrays.asList(paths));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and sort order are ignored. Every query gets these three
            // columns for every path, in list order, each typed image/jpeg.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
            for (int i = 0; i < PATHS.size(); i++) {
                cursor.addRow(new Object[]{i, PATHS.get(i), "image/jpeg"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts the program as the launcher does and lets the splash pass. */
    protected static WelcomeActivity launch() {
        // After setup, the clock moves 1600 ms so the welcome screen's delayed start of the next
        // screen happens, and next(welcome, ...) can then pick it up.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleFor(1600);
        return welcome;
    }
}
