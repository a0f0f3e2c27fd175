package com.wellatro.huasheng;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Base of the tests: the server stand-in runs, and the program starts from WelcomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    /** The program's singletons outlive a test in the sandbox: each test starts from none. */
    @After
    public void resetSingletons() throws Exception {
        DbManager.getInstance().dbUtils.close();
        new File(Constant.DB_PATH, "huasheng.db").delete();
        reset(EventBus.class, "defaultInstance");
        reset(ProgressUtil.class, "instance");
        reset(AppToast.class, "instance");
        reset(CloseCanvasUtil.class, "instance");
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper (and what background threads post to it) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets the main looper's clock run on, so delayed work (a splash, a timer) happens. */
    protected static void idleFor(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** @return the activity that {@code from} started last, created and resumed */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from, intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Starts the program as the launcher does and lets the splash pass. */
    protected static WelcomeActivity launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idleFor(1600);
        return welcome;
    }
}
