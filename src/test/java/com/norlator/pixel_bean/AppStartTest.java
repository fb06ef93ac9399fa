/*
 * Launches MainActivity under Robolectric and checks the engine-facing wiring: a surface view in
 * the decor view, the activity's channel cached in AppHelpers, begin answered on the app channel,
 * and an unhandled model-channel method answered notImplemented.
 */
package com.norlator.pixel_bean;

import static org.junit.Assert.*;

import io.flutter.embedding.engine.EngineStandIn;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppHelpers;
import unnamed.ChannelsTest;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsWithChannelsAndAnswersBegin() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // EngineStandIn wraps the activity's messengerCore so the test can invoke channel methods
        // as the engine would.
        EngineStandIn engine = new EngineStandIn(a.messengerCore);
        assertNotNull(MainActivity.findSurfaceView(a.getWindow().getDecorView()));
        assertSame(a.channel, AppHelpers.cachedStore);

        Map<String, Object> args = new HashMap<>();
        args.put("token", "t1");
        args.put("colors", List.of(Map.of("code", "A1", "color", 0xff2040, "count", 12)));
        args.put("selected", "A1");
        ChannelsTest.Sink begin = new ChannelsTest.Sink();
        engine.invokeMethod(MainActivity.APP_CHANNEL, "begin", args, begin);
        // The reply echoes token and selection and starts the revision at 0; the colors are not
        // echoed.
        assertEquals(Arrays.asList(Map.of("token", "t1", "selected", "A1", "revision", 0)), begin.got);

        ChannelsTest.Sink model = new ChannelsTest.Sink();
        engine.invokeMethod(MainActivity.MODEL_CHANNEL, "other", null, model);
        assertEquals(Arrays.asList("notImplemented"), model.got);
    }
}
