/*
 * Converts between Java values and UTF-8 JSON bytes using org.json, and builds the method-call and
 * reply-envelope shapes on top of encodeMessage and decodeMessage. Every encode path wraps its
 * value with JSONObject.wrap and serializes it once. Every decode path parses the buffer's
 * remaining bytes and rejects trailing text. Inside decoded arguments and envelopes,
 * JSONObject.NULL is turned back into Java null by unwrap.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The JSON codec: a message is one UTF-8 JSON value (JSONObject, JSONArray, String, Number,
 * Boolean). A call is {"method": m, "args": a}; an envelope is [result] or [code, message,
 * details].
 */
public final class DefaultCodec implements MessageCodec {
    /**
     * The codec has no fields, so one shared instance can serve every caller.
     */
    public static final DefaultCodec INSTANCE = new DefaultCodec();

    @Override
    public ByteBuffer encodeMessage(Object message) {
        // A null message encodes as a null buffer, which decodeEnvelope later reports as
        // notImplemented.
        if (message == null) {
            return null;
        }
        Object wrapped = JSONObject.wrap(message);
        // String.valueOf would write a lone string raw; quote adds the JSON quotes and escapes, so
        // a becomes "a".
        String text = wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // Copies the bytes from position to limit, which moves the buffer's position to its limit.
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try {
            JSONTokener tokener = new JSONTokener(new String(bytes, StandardCharsets.UTF_8));
            Object value = tokener.nextValue();
            // Text after the first value, such as "1 2", is rejected rather than ignored.
            if (tokener.more()) {
                throw new IllegalArgumentException("Invalid JSON");
            }
            return value;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public ByteBuffer encodeMethodCall(MethodInvocation call) {
        try {
            return encodeMessage(new JSONObject().put("method", call.method).put("args", JSONObject.wrap(call.arguments)));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    @Override
    public MethodInvocation decodeMethodCall(ByteBuffer message) {
        Object json = decodeMessage(message);
        // A call needs an object whose method field is a String; a missing args field gives null
        // arguments.
        if (json instanceof JSONObject && ((JSONObject) json).opt("method") instanceof String) {
            JSONObject map = (JSONObject) json;
            return new MethodInvocation(map.optString("method"), unwrap(map.opt("args")));
        }
        throw new IllegalArgumentException("Invalid method call: " + json);
    }

    @Override
    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encodeMessage(new JSONArray().put(JSONObject.wrap(result)));
    }

    @Override
    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return encodeMessage(new JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)));
    }

    @Override
    public void decodeEnvelope(ByteBuffer envelope, ResultSink sink) {
        Object json = decodeMessage(envelope);
        JSONArray array = json instanceof JSONArray ? (JSONArray) json : null;
        if (json == null) {
            sink.notImplemented();
        } else if (array != null && array.length() == 1) {
            sink.success(unwrap(array.opt(0)));
        } else if (array != null && array.length() == 3 && array.opt(0) instanceof String) {
            sink.error(array.optString(0), (String) unwrap(array.opt(1)), unwrap(array.opt(2)));
        } else {
            throw new IllegalArgumentException("Invalid envelope: " + json);
        }
    }

    /**
     * JSONObject.NULL is org.json's marker for JSON null; callers get Java null instead.
     */
    private static Object unwrap(Object value) {
        return value == JSONObject.NULL ? null : value;
    }
}
