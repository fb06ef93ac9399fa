/*
 * Stand-in for the UI engine's side of the messenger (the engine and its Dart code can't run
 * here). Linked both ways with the app's MessengerCore: invokeMethod sends the app a method call
 * as the engine would, and every method call the app sends is recorded per channel and gets the
 * empty reply, as from a channel with no Dart handler.
 */
package io.flutter.embedding.engine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BinaryReplyCallback;
import unnamed.MessengerCore;
import unnamed.MethodInvocation;
import unnamed.ResultSink;
import unnamed.StandardCodec;

public final class EngineStandIn {
    public final MessengerCore core;
    private final Map<String, List<MethodInvocation>> calls = new HashMap<>();

    public EngineStandIn(MessengerCore app) {
        this.core = new MessengerCore() {
            @Override
            public void dispatch(String channel, ByteBuffer message, BinaryReplyCallback reply) {
                MethodInvocation call = StandardCodec.INSTANCE.decodeMethodCall(message);
                synchronized (calls) {
                    calls.computeIfAbsent(channel, c -> new ArrayList<>()).add(call);
                }
                if (reply != null) {
                    reply.reply(null);
                }
            }
        };
        this.core.peer = app;
        app.peer = this.core;
    }

    /** Sends the call to the app; the decoded reply envelope arrives at `reply`. */
    public void invokeMethod(String channel, String method, Object arguments, ResultSink reply) {
        core.send(channel, StandardCodec.INSTANCE.encodeMethodCall(new MethodInvocation(method, arguments)),
                envelope -> StandardCodec.INSTANCE.decodeEnvelope(envelope, reply));
    }

    /** The method calls the app sent on the channel, in order. */
    public List<MethodInvocation> received(String channel) {
        synchronized (calls) {
            return new ArrayList<>(calls.getOrDefault(channel, new ArrayList<>()));
        }
    }
}
