/*
 * Exercises the messaging layer and the channels on top of it with two in-process messengers whose
 * cores point at each other, so a send on the engine side reaches handlers registered on the app
 * side and the other way round. Most tests register a handler on the app side, drive it from the
 * engine side, and then assert on the answers, the replies or the side effects recorded along the
 * way.
 */
package unnamed;

import static org.junit.Assert.*;

import android.os.Build;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    /** Records each answer: the result, "error:<code>" or "notImplemented". */
    public static final class Sink implements ResultSink {
        public final List<Object> got = new ArrayList<>();
        public void success(Object result) { got.add(result); }
        public void error(String code, String message, Object details) { got.add("error:" + code); }
        public void notImplemented() { got.add("notImplemented"); }
    }

    /**
     * The initializer below links both cores; without it neither side has a peer to deliver to.
     * JUnit builds a fresh instance per test, so handlers never carry over from one test to the
     * next.
     */
    final MessengerCore appCore = new MessengerCore(), engineCore = new MessengerCore();
    final VariantHolder app = new VariantHolder(0, appCore), engine = new VariantHolder(0, engineCore);
    { appCore.peer = engineCore; engineCore.peer = appCore; }

    Sink call(String channel, MessageCodec codec, String method, Object args) {
        Sink sink = new Sink();
        new CallChannel(engine, channel, codec).invokeMethod(method, args, sink);
        return sink;
    }

    @Test
    public void messengerAndMethodChannels() throws Exception {
        // 258 is type byte 3 followed by the little-endian int 0x00000102, which gives 2, 1, 0, 0.
        assertArrayEquals(new byte[]{3, 2, 1, 0, 0}, StandardCodec.INSTANCE.encodeMessage(258).array());
        char[] chars = new char[300];
        Arrays.fill(chars, 'x');
        String longText = new String(chars);
        // A 300-character string is type 7, then marker 254 because the length does not fit one
        // size byte, then 300 = 1 × 256 + 44 as the two little-endian bytes 44, 1.
        assertArrayEquals(new byte[]{7, (byte) 254, 44, 1}, Arrays.copyOf(StandardCodec.INSTANCE.encodeMessage(longText).array(), 4));

        List<String> errors = new ArrayList<>();
        // The handler replies twice so that the second reply throws IllegalStateException; the
        // captured message shows a reply callback works only once.
        app.setMessageHandler("echo", (message, reply) -> {
            reply.reply(message);
            try { reply.reply(message); } catch (IllegalStateException e) { errors.add(e.getMessage()); }
        });
        List<ByteBuffer> replies = new ArrayList<>();
        engine.send("echo", ByteBuffer.wrap(new byte[]{9}), replies::add);
        // With no handler on this channel the callback still fires, but with null.
        engine.send("nobody", ByteBuffer.wrap(new byte[]{9}), replies::add);
        assertEquals(9, replies.get(0).get(0));
        assertNull(replies.get(1));
        assertEquals(Arrays.asList("Reply already submitted"), errors);

        // A handler bound to a background task queue runs off the test thread. The reply carries
        // that thread's name, and the test waits up to five seconds for it.
        QueueToken queue = app.makeBackgroundTaskQueue(new QueueOptions());
        app.setMessageHandler("bg", (message, reply) -> reply.reply(StandardCodec.INSTANCE.encodeMessage(Thread.currentThread().getName())), queue);
        CompletableFuture<ByteBuffer> background = new CompletableFuture<>();
        engine.send("bg", null, background::complete);
        assertNotEquals(Thread.currentThread().getName(), StandardCodec.INSTANCE.decodeMessage(background.get(5, TimeUnit.SECONDS)));

        List<Object> sent = new ArrayList<>();
        engine.setMessageHandler("out", (message, reply) -> sent.add(StandardCodec.INSTANCE.decodeMessage(message)));
        app.send("out", StandardCodec.INSTANCE.encodeMessage("hi"));
        assertEquals(Arrays.asList("hi"), sent);

        // Any method other than echo throws, and the channel answers that as an error with code
        // "error".
        new CallChannel(app, "calc", StandardCodec.INSTANCE).setCallHandler((result, c) -> {
            if (c.method.equals("echo")) result.success(c.arguments);
            else throw new IllegalStateException("boom");
        });
        Map<Object, Object> args = new HashMap<>();
        // The arguments cover null, both booleans, an int, a long beyond 32 bits, a long string
        // and a non-string key with a double value. The echoed map must be equal, so each of these
        // types survives the round trip.
        args.put("list", Arrays.asList(null, true, false, 7, 1L << 40, longText));
        args.put(1, 2.5);
        assertEquals(Arrays.asList(args), call("calc", StandardCodec.INSTANCE, "echo", args).got);
        assertEquals(Arrays.asList("error:error"), call("calc", StandardCodec.INSTANCE, "fail", null).got);
        assertEquals(Arrays.asList("notImplemented"), call("nobody", StandardCodec.INSTANCE, "echo", null).got);
    }

    @Test
    public void keyboardState() {
        // Built only for its effect: the calls below reach a flutter/keyboard handler on the app
        // side that answers getKeyboardState with an empty map.
        new VariantHolder(app);
        assertEquals(Arrays.asList(new HashMap<>()), call("flutter/keyboard", StandardCodec.INSTANCE, "getKeyboardState", null).got);
        assertEquals(Arrays.asList("notImplemented"), call("flutter/keyboard", StandardCodec.INSTANCE, "other", null).got);
    }

    @Test
    public void localization() throws Exception {
        VariantHolder strings = new VariantHolder(0, new LocaleSupport(RuntimeEnvironment.getApplication()));
        new CallChannel(app, "flutter/localization", DefaultCodec.INSTANCE).setCallHandler(new VariantHolder(0, new LocalizationBinding(strings)));
        String get = "Localization.getStringResource";
        JSONObject en = new JSONObject().put("key", "build_notification_all").put("locale", "en");
        JSONObject zh = new JSONObject().put("key", "build_notification_all").put("locale", "zh_CN");
        assertEquals(Arrays.asList("All colours"), call("flutter/localization", DefaultCodec.INSTANCE, get, en).got);
        assertEquals(Arrays.asList("全部颜色"), call("flutter/localization", DefaultCodec.INSTANCE, get, zh).got);
        // An unknown key succeeds with null, while a request with no key at all is an error with
        // code "error".
        assertEquals(Arrays.asList((Object) null), call("flutter/localization", DefaultCodec.INSTANCE, get, new JSONObject().put("key", "nope")).got);
        assertEquals(Arrays.asList("error:error"), call("flutter/localization", DefaultCodec.INSTANCE, get, new JSONObject()).got);
        assertEquals(Arrays.asList("notImplemented"), call("flutter/localization", DefaultCodec.INSTANCE, "other", en).got);

        // Registering again replaces the handler. With no string source the binding never answers,
        // so the sink stays empty.
        new CallChannel(app, "flutter/localization", DefaultCodec.INSTANCE).setCallHandler(new VariantHolder(0, new LocalizationBinding(null)));
        assertEquals(Arrays.asList(), call("flutter/localization", DefaultCodec.INSTANCE, get, en).got);
    }

    List<String> announced = new ArrayList<>();
    io.flutter.view.b bridge = new io.flutter.view.b(new View(RuntimeEnvironment.getApplication()) {
        @Override
        public void announceForAccessibility(CharSequence text) { announced.add(text.toString()); }
    });

    /**
     * Registers the accessibility handler again on each call, then sends every message from the
     * engine side in order.
     */
    List<Object> accessibility(Map<String, Object>... messages) {
        new ConnectionHost(app, "flutter/accessibility", StandardCodec.INSTANCE, null)
                .setMessageHandler(new VariantHolder(0, new HandlerHolder(new io.flutter.view.a(bridge))));
        List<Object> replies = new ArrayList<>();
        for (Map<String, Object> message : messages) {
            new ConnectionHost(engine, "flutter/accessibility", StandardCodec.INSTANCE, null).send(message, replies::add);
        }
        return replies;
    }

    @Test
    public void accessibilityMessages() {
        Map<String, Object> hi = Map.of("message", "hi");
        List<Object> replies = accessibility(Map.of("type", "tap", "nodeId", 5), Map.of("type", "longPress", "nodeId", 6),
                Map.of("type", "focus", "nodeId", 7), Map.of("type", "announce", "data", hi), Map.of("type", "tooltip", "data", hi));
        assertEquals(Arrays.asList(null, null, null, null, null), replies);
        // The bridge's actions list holds one {node id, code} pair for each tap, long press and
        // focus, in send order. The announce text reaches the view, and a tooltip at the default
        // SDK level adds nothing to sent.
        assertArrayEquals(new int[][]{{5, 1}, {6, 2}, {7, 8}}, bridge.actions.toArray());
        assertEquals(Arrays.asList("hi"), announced);
        assertTrue(bridge.sent.isEmpty());
    }

    @Test
    public void tooltipBelowApi28() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 27 only for the send and restored in finally, so later tests in the
        // same JVM see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            accessibility(Map.of("type", "tooltip", "data", Map.of("message", "tip")));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below API 28 the tooltip becomes an event of type 32 that carries the message text.
        assertEquals(32, bridge.sent.get(0).getEventType());
        assertEquals("[tip]", bridge.sent.get(0).getText().toString());
    }

    @Test
    public void keyEventReplyAndSettings() throws Exception {
        Object[] answer = new Object[1];
        List<Object> received = new ArrayList<>();
        // The engine side replies with whatever answer[0] holds at that moment, so each loop pass
        // sets it before sending.
        new ConnectionHost(engine, "flutter/keyevent", DefaultCodec.INSTANCE, null).setMessageHandler((message, reply) -> reply.reply(answer[0]));
        List<Boolean> handled = new ArrayList<>();
        KeyEventMethodHandler handler = new KeyEventMethodHandler(0, new KeyEventMethodHandler(0, (KeyEventResponseCallback) handled::add));
        ConnectionHost keyEvents = new ConnectionHost(app, "flutter/keyevent", DefaultCodec.INSTANCE, null);
        // A handled value of true gives true, while a null reply or a non-boolean handled value
        // gives false; only a literal true counts.
        for (Object reply : new Object[]{new JSONObject("{\"handled\":true}"), null, new JSONObject("{\"handled\":\"maybe\"}")}) {
            answer[0] = reply;
            keyEvents.send(new JSONObject().put("keyCode", 29), handler);
        }
        assertEquals(Arrays.asList(true, false, false), handled);

        new ConnectionHost(engine, "flutter/settings", DefaultCodec.INSTANCE, null).setMessageHandler((message, reply) -> received.add(message.toString()));
        // Sent with no reply callback; the engine side still receives the JSON text unchanged.
        new SettingsChannelHolder(app).settingsChannel.send(new JSONObject().put("textScaleFactor", 1.5), null);
        assertEquals(Arrays.asList("{\"textScaleFactor\":1.5}"), received);
    }
}
