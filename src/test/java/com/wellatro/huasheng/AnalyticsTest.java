/*
 * Replaces the analytics SDK's event call with a recorder through a Robolectric shadow, then
 * checks that tapping the camera button on the main screen hands the SDK the expected event.
 */
package com.wellatro.huasheng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.wellatro.huasheng.activity.MainLeadActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertTrue;

/**
 * What the user does reaches the analytics SDK (MobclickAgent) as its events.
 */
@Config(shadows = AnalyticsTest.RecordingMobclickAgent.class)
public class AnalyticsTest extends AppTest {

    /** Records the events handed to the SDK; the SDK itself sends them to its service. */
    @Implements(MobclickAgent.class)
    public static class RecordingMobclickAgent {
        /**
         * Static, so it outlives each test; the test clears it first.
         */
        static final List<String> EVENTS = new ArrayList<>();

        @Implementation
        public static void onEvent(Context context, String eventId, Map<String, String> map) {
            // Stored as the event id followed by the map's toString, which is the form the
            // expected string takes.
            EVENTS.add(eventId + map);
        }
    }

    @Test
    public void theCameraButtonOfThePicturesTabIsCounted() throws Exception {
        RecordingMobclickAgent.EVENTS.clear();
        MainLeadActivity main = main();
        // The same pause as AnnotationTest's click(), past the 300 ms in which a click after
        // another is ignored.
        Thread.sleep(350);
        main.findViewById(R.id.camera_btn).performClick();
        // The recorded list is the failure message, so a miss shows what was actually sent.
        assertTrue(RecordingMobclickAgent.EVENTS.toString(),
                RecordingMobclickAgent.EVENTS.contains("DSIndex{\u4e00\u822c\u4e8b\u4ef6=\u9996\u9875\u62cd\u7167}"));
    }
}
