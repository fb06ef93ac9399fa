/*
 * Single class that takes many roles, picked by an integer kind and an untyped delegate set in the
 * constructor: message-bus forwarding, byte reading and rewinding over streams, a map of GATT
 * connections, an atomic state slot, protobuf group writing, service and loader factories, and
 * usage tracking in preferences. Each method casts delegate to the type it needs, so it works only
 * on an instance built with the matching constructor and kind. For usage, loadSessions reads
 * stored sessions, saveSessions trims and writes them, computeMood turns them and the last
 * background time into an IconMood, and applyComponentStates enables that mood's component.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.norlator.pixel_bean.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VariantHolder implements MessageHandler, MessageBus, InstanceFactory, LoaderFactory, ByteReader, Rewinder, CallHandler {
    /**
     * Volatile, so a write from one thread is seen by reads on other threads without locking.
     */
    public static volatile boolean inForeground = false;
    public static Long cachedTimestamp;
    public final static Object lock = new Object();
    /**
     * Fallback info source, used when the descriptor-based factory can't be obtained by
     * reflection.
     */
    public static final GeneratedInfoSource EMPTY_INFO_SOURCE = new GeneratedInfoSource(1);
    /**
     * Selects the role of this instance; the constructors and the switch-based methods branch on
     * it.
     */
    public final int kind;
    /**
     * Role-specific object whose runtime type depends on kind; each method casts it to the type it
     * expects.
     */
    public Object delegate;

    /**
     * Builds the delegate for kinds that need no outside input. Kinds 8 and 19 leave it null, and
     * any kind not listed gets the composite message info source.
     */
    public VariantHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                this.delegate = new AtomicInteger(0);
                break;
            case 8:
                break;
            case 10:
                this.delegate = new AtomicStateHolder(InitialState.INSTANCE);
                break;
            case 11:
                this.delegate = new QueueToken(20);
                break;
            case 13: {
                Looper mainLooper = Looper.getMainLooper();
                Handler handler;
                // From API 28, Handler.createAsync gives a handler whose messages are not held
                // back by synchronization barriers; older versions reach the same constructor by
                // reflection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler = Handler.createAsync(mainLooper);
                } else {
                    // the async Handler constructor is hidden before API 28
                    try {
                        handler = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class)
                                .newInstance(mainLooper, null, Boolean.TRUE);
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        // If the hidden constructor can't be reached, this falls back to an
                        // ordinary main-thread handler.
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                        handler = new Handler(mainLooper);
                    } catch (InvocationTargetException e) {
                        // Unwraps an exception thrown inside the constructor so the caller sees
                        // the original: unchecked ones are rethrown as they are, and checked ones
                        // are wrapped.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    }
                }
                this.delegate = handler;
                break;
            }
            case 19:
                this.delegate = null;
                break;
            case 20:
                this.delegate = new ConcurrentHashMap<>();
                break;
            case 22:
                this.delegate = new LoaderCache(0);
                break;
            default: {
                SchemaDefaults defaults = SchemaDefaults.INSTANCE;
                MessageInfoSource descriptorSource;
                // falls back to the empty source when the descriptor factory is not available
                try {
                    // Catching Exception treats a missing class, a missing method and a failure
                    // inside getInstance alike.
                    descriptorSource = (MessageInfoSource) Class.forName("androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory")
                            .getDeclaredMethod("getInstance", (Class<?>[]) null).invoke(null, (Object[]) null);
                } catch (Exception e) {
                    descriptorSource = EMPTY_INFO_SOURCE;
                }
                // The generated source is placed first in the array handed to the composite, ahead
                // of the descriptor-based one.
                MessageInfoSource[] sources = {GeneratedInfoSource.INSTANCE, descriptorSource};
                CompositeInfoSource composite = new CompositeInfoSource();
                composite.sources = sources;
                this.delegate = composite;
                break;
            }
        }
    }

    /**
     * Makes target the only enabled component. It maps each IconMood to a ComponentName, reads
     * which of them count as enabled, returns early when that set is exactly {target}, and
     * otherwise enables target and disables every other component.
     */
    public static void applyComponentStates(Context context, IconMood target) {
        PackageManager pm = context.getPackageManager();
        EntryList states = IconMood.ENTRIES;
        int capacity = MapUtils.mapCapacity(CollectionUtils.collectionSizeOrDefault(states));
        // A computed capacity below 16 is raised to 16.
        LinkedHashMap componentMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        EntryIterator stateIterator = new EntryIterator(0, states);
        while (stateIterator.hasNext()) {
            Object next = stateIterator.next();
            IconMood state = (IconMood) next;
            String activityName = MainActivity.class.getName();
            int dot = StringUtils.lastDotIndex(activityName);
            // Component names are built in the package of MainActivity: for the class
            // a.b.MainActivity and alias X the component is a.b.X. A class name with no dot is
            // used whole as the prefix.
            String packagePrefix = dot != -1 ? activityName.substring(0, dot) : activityName;
            componentMap.put(next, new ComponentName(context.getPackageName(), packagePrefix + "." + state.alias));
        }
        LinkedHashMap map = new LinkedHashMap();
        // Builds the set that currently counts as enabled from each component's live setting.
        for (Map.Entry entry : (Set<Map.Entry>) componentMap.entrySet()) {
            IconMood mood = (IconMood) entry.getKey();
            int mode = pm.getComponentEnabledSetting((ComponentName) entry.getValue());
            // The manifest default counts as enabled only for IconMood.DEFAULT. Otherwise only an
            // explicitly enabled state counts.
            if (mode == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ? mood == IconMood.DEFAULT
                    : mode == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
                map.put(entry.getKey(), entry.getValue());
        }
        // Skips all writes when the target is already the only enabled component; an empty set or
        // one with several members goes on to rewrite every component.
        if (ObjectUtils.areEqual(map.keySet(), SetUtils.setOf(target)))
            return;
        // From API 33 all aliases change in one call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Every component gets an explicit state: enabled for target, disabled for all others.
            ArrayList<PackageManager.ComponentEnabledSetting> settings = new ArrayList<>(componentMap.size());
            for (Map.Entry entry : (Set<Map.Entry>) componentMap.entrySet()) {
                IconMood mood = (IconMood) entry.getKey();
                ComponentName name = (ComponentName) entry.getValue();
                ComponentSettingsApi.checkApi();
                int state;
                if (mood == target) state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                else state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                settings.add(ComponentSettingsApi.newSetting(name, state));
            }
            pm.setComponentEnabledSettings(settings);
        } else {
            // Every call passes DONT_KILL_APP, so the running app is not killed. The target is
            // enabled before the others are disabled, so no moment leaves every alias disabled.
            pm.setComponentEnabledSetting((ComponentName) MapUtils.getValue(componentMap, target),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            // Keeps every entry other than target; enum constants are singletons, so != compares
            // them correctly.
            LinkedHashMap others = new LinkedHashMap();
            for (Map.Entry item : (Set<Map.Entry>) componentMap.entrySet()) {
                if (item.getKey() != target) {
                    others.put(item.getKey(), item.getValue());
                }
            }
            for (Object name : others.values()) {
                pm.setComponentEnabledSetting((ComponentName) name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }
    }

    // true for the digits 0-9, '#' and '*'
    public static boolean isDialChar(int c) {
        return '0' <= c && c <= '9' || c == '#' || c == '*';
    }

    /**
     * Roles that need a context: kind 25 wraps it in a ContextComponent, and any other kind stores
     * the app-wide "icon_mood" preferences read by loadSessions, saveSessions and computeMood.
     */
    public VariantHolder(Context context, int kind) {
        this.kind = kind;
        switch (kind) {
            case 25:
                this.delegate = new ContextComponent(context, 5);
                break;
            default:
                this.delegate = context.getApplicationContext().getSharedPreferences("icon_mood", Context.MODE_PRIVATE);
        }
    }

    /**
     * Stores a caller-supplied delegate as it is, for kinds whose object is built elsewhere.
     */
    public VariantHolder(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Parses the "sessions" preference, a JSON array of [start, end] pairs, into Session objects
     * in stored order. A missing key yields an empty list. Example: [[100,200],[300,450]] gives
     * two sessions.
     */
    public ArrayList loadSessions() {
        try {
            String string = ((SharedPreferences) this.delegate).getString("sessions", "[]");
            // Guards against a null string so that a missing value still parses as an empty array.
            JSONArray arr = new JSONArray(string == null ? "[]" : string);
            int length = arr.length();
            ArrayList result = new ArrayList(length);
            int i = 0;
            while (i < length) {
                JSONArray pair = arr.getJSONArray(i);
                result.add(new Session(pair.getLong(0), pair.getLong(1)));
                i++;
            }
            return result;
        } catch (Throwable e) {
            // JSON errors escape as the original JSONException, unchecked here through
            // sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    /**
     * Clips each session to the 24 hours ending at cutoff, drops sessions left empty, and returns
     * an editor holding the JSON, which the caller must commit or apply. Example: cutoff 100000000
     * gives the window 13600000 to 100000000, so a session from 10000000 to 20000000 is saved as
     * [13600000, 20000000].
     */
    public SharedPreferences.Editor saveSessions(ArrayList sessions, long cutoff) {
        SharedPreferences.Editor editor = ((SharedPreferences) this.delegate).edit();
        JSONArray saved = new JSONArray();
        int size = sessions.size();
        int i = 0;
        while (i < size) {
            Object item = sessions.get(i);
            i++;
            Session session = (Session) item;
            long clampedStart = Math.max(session.start, cutoff - 86_400_000L);
            long clampedEnd = Math.min(session.end, cutoff);
            // The strict > drops sessions that lie wholly outside the window or shrink to zero
            // length.
            if (clampedEnd > clampedStart)
                saved.put(new JSONArray().put(clampedStart).put(clampedEnd));
        }
        return editor.putString("sessions", saved.toString());
    }

    /**
     * Picks the mood from the last background time and the session totals. No recorded background
     * time gives DEFAULT, and 48 hours or more since it gives SULKY. Otherwise more than 4 hours
     * of sessions in the last 24 hours gives TIRED, and anything less gives DEFAULT.
     */
    public IconMood computeMood(long now) {
        SharedPreferences prefs = (SharedPreferences) this.delegate;
        Long lastBackground = null;
        if (prefs.contains("lastBackgroundAt")) {
            lastBackground = prefs.getLong("lastBackgroundAt", 0);
        }
        // Sessions are loaded before the null check, so malformed stored JSON throws even when no
        // background time is recorded.
        ArrayList<Session> sessions = this.loadSessions();
        IconMood mood;
        if (lastBackground == null) return IconMood.DEFAULT;
        // Two days is 172800000 ms; the comparison is inclusive, so exactly 48 hours already
        // counts as SULKY.
        if (now - lastBackground >= (2L * 24 * 60 * 60 * 1000)) {
            mood = IconMood.SULKY;
        } else {
            long usedMs = 0L;
            Iterator iterator = sessions.iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                Session session = (Session) next;
                // 24 * 60 * 60 * 1000 = 86400000 fits in an int and is widened to long for the
                // subtraction.
                long segmentStart = Math.max(session.start, now - (24 * 60 * 60 * 1000));
                long segmentEnd = Math.min(session.end, now);
                long duration = segmentEnd - segmentStart;
                // A session wholly outside the window gives a negative span, clamped to zero so it
                // adds nothing.
                if (duration < 0) duration = 0;
                usedMs += duration;
            }
            // Four hours is 14400000 ms, and exactly that much stays DEFAULT. Example: sessions of
            // 3 h and 1.5 h inside the window total 16200000 ms, which gives TIRED.
            if (usedMs > (4L * 60 * 60 * 1000)) {
                mood = IconMood.TIRED;
            } else
                mood = IconMood.DEFAULT;
        }
        return mood;
    }

    /**
     * Kind 4 keeps a boolean flag in an AtomicBoolean so it can be read and written atomically
     * across threads.
     */
    public VariantHolder(boolean on) {
        this.kind = 4;
        this.delegate = new AtomicBoolean(on);
    }

    /**
     * The message-bus methods forward to the MessengerCore delegate; the shorter overloads pass
     * null for the missing queue or reply callback.
     */
    @Override
    public void setMessageHandler(String channel, BinaryHandler handler) {
        ((MessengerCore) this.delegate).setMessageHandler(channel, handler, null);
    }

    @Override
    public void setMessageHandler(String channel, BinaryHandler handler, QueueToken queue) {
        ((MessengerCore) this.delegate).setMessageHandler(channel, handler, queue);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReplyCallback callback) {
        ((MessengerCore) this.delegate).send(channel, message, callback);
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        ((MessengerCore) this.delegate).send(channel, message, null);
    }

    /**
     * Handles a message map with a "type" string and optional "nodeId" and "data" entries. Every
     * path that completes sends a null reply, including when no handler is attached.
     */
    @Override
    public void onMessage(Object o, ReplyAdapter reply) {
        HandlerHolder state = (HandlerHolder) this.delegate;
        // With no handler set, it replies null at once so the sender still gets an answer.
        if ((io.flutter.view.a) state.handler == null) {
            reply.reply(null);
            return;
        }
        HashMap m = (HashMap) o;
        String type = (String) m.get("type");
        HashMap data = (HashMap) m.get("data");
        // Type strings that match no case just get the null reply at the end.
        switch (type) {
            case "longPress":
                // tap, longPress and focus each pass nodeId with a different action code; a
                // missing nodeId is ignored.
                Integer nodeId = (Integer) m.get("nodeId");
                if (nodeId != null)
                    ((io.flutter.view.a) state.handler).a.g(nodeId, 2);
                break;
            case "tap":
                Integer nodeId2 = (Integer) m.get("nodeId");
                if (nodeId2 != null)
                    ((io.flutter.view.a) state.handler).a.g(nodeId2, 1);
                break;
            case "focus":
                Integer nodeId3 = (Integer) m.get("nodeId");
                if (nodeId3 != null)
                    ((io.flutter.view.a) state.handler).a.g(nodeId3, 8);
                break;
            case "announce":
                // announce and tooltip read message from the nested data map, not from the top
                // level.
                String message = (String) data.get("message");
                if (message != null) {
                    io.flutter.view.a manager = (io.flutter.view.a) state.handler;
                    // From API 36 a deprecation warning is logged, but the announcement is still
                    // made.
                    if (Build.VERSION.SDK_INT >= 36) {
                        Log.w("AccessibilityBridge", "Using AnnounceSemanticsEvent for accessibility is deprecated on Android. Migrate to using semantic properties for a more robust and accessible user experience.\nFlutter: If you are unsure why you are seeing this bug, it might be because you are using a widget that calls this method. See " + "https://github.com/flutter/flutter/issues/165510" + " for more details.\nAndroid documentation: https://developer.android.com/reference/android/view/View#announceForAccessibility(java.lang.CharSequence)");
                    }
                    manager.a.a.announceForAccessibility((CharSequence) message);
                }
                break;
            case "tooltip":
                String tooltip = (String) data.get("message");
                if (tooltip != null) {
                    io.flutter.view.b accessibilityViewEmbedder = ((io.flutter.view.a) state.handler).a;
                    // From API 28 no window-state event is sent for the tooltip here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) break;
                    AccessibilityEvent event = accessibilityViewEmbedder.d(0, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                    event.getText().add(tooltip);
                    accessibilityViewEmbedder.h(event);
                }
                break;
        }
        reply.reply(null);
    }

    private final void doNothing() {

    }

    /**
     * Kind 26 registers a call handler on the "flutter/keyboard" channel with the standard codec;
     * delegate stays null.
     */
    public VariantHolder(MessageBus channel) {
        this.kind = 26;
        ReplyAdapter handler = new ReplyAdapter(this);
        new CallChannel(channel, "flutter/keyboard", StandardCodec.INSTANCE).setCallHandler(handler);
    }

    /**
     * Returns a value from 0 to 255. End of stream throws EndOfFileException instead of
     * returning -1.
     */
    @Override
    public short readUInt8() throws EndOfFileException {
        try {
            int r = ((InputStream) this.delegate).read();
            if (r == -1) {
                throw new EndOfFileException();
            }
            return (short) r;
        } catch (Throwable e) {
            // The catch also sees the EndOfFileException and rethrows that same object, so callers
            // still receive it.
            throw sneakyThrow(e);
        }
    }

    /**
     * Kind 24 wraps the stream so that it can be rewound. Marking at once with a 5242880-byte (5
     * MiB) limit lets rewindAndGet reset to the first byte while no more than that has been read.
     */
    public VariantHolder(InputStream ins, com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool arrayPool) {
        this.kind = 24;
        RewindableInputStream stream = new RewindableInputStream(ins, arrayPool);
        this.delegate = stream;
        stream.mark(5242880);
    }

    @Override
    public void cleanup() {
        // Kind 9 has nothing to release; every other kind calls release on the rewindable stream.
        switch (this.kind) {
            case 9:
                break;
            default:
                ((RewindableInputStream) this.delegate).release();
                break;
        }
    }

    /**
     * Kind 6 links the holder and the output both ways: output.writer points back here so that
     * writeGroup can hand it to schema.writeTo.
     */
    public VariantHolder(CodedOutput output) {
        this.kind = 6;
        ProtoInternal.checkNotNull(output, "output");
        this.delegate = output;
        output.writer = this;
    }

    @Override
    public DataLoader build(LoaderRegistry registry) {
        // Kind 11 builds a loader around its queue token; any other kind treats delegate as a
        // LoaderCache, which kind 22 of the int constructor supplies.
        switch (this.kind) {
            case 11:
                return new VariantLoader(1, (QueueToken) this.delegate);
            default:
                return new CachingLoader((LoaderCache) this.delegate);
        }
    }

    public VariantHolder(MapSpec group) {
        this.kind = 21;
        // Kind 21 keeps a read-only snapshot: the map is copied, so later changes to group.map do
        // not show through.
        this.delegate = Collections.unmodifiableMap(new HashMap(group.map));
    }

    @Override
    public QueueToken makeBackgroundTaskQueue(QueueOptions options) {
        return ((MessengerCore) this.delegate).makeBackgroundTaskQueue(options);
    }

    /**
     * Reads until size bytes arrive or the stream ends and returns the count read; ending with
     * nothing read throws EndOfFileException. Size 0 returns 0 without reading. Example: size 10
     * with 4 bytes left returns 4, and the next call throws.
     */
    @Override
    public int read(int size, byte[] bytes) throws EndOfFileException {
        try {
            int read = 0;
            int bytesReadThisIteration = 0;
            while (read < size) {
                bytesReadThisIteration = ((InputStream) this.delegate).read(bytes, read, size - read);
                if (bytesReadThisIteration == -1) {
                    break;
                }
                read += bytesReadThisIteration;
            }
            if (read == 0) {
                if (bytesReadThisIteration == -1) {
                    throw new EndOfFileException();
                }
                return read;
            }
            return read;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object rewindAndGet() throws IOException {
        // Kind 9 returns its delegate unchanged. Any other kind resets the stream to the mark set
        // in the constructor first, so the reader starts again at the first byte.
        switch (this.kind) {
            case 9:
                return this.delegate;
            default:
                ((RewindableInputStream) this.delegate).reset();
                return this.delegate;
        }
    }

    /**
     * Decodes the buffer with ImageDecoder and a header listener bound to this holder; a decode
     * failure is logged and returns null instead of throwing.
     */
    public Bitmap decodeBitmap(ByteBuffer data, DecodeOptions decoder) {
        ImageDecoder.Source source = ImageDecoder.createSource((ByteBuffer) data);
        try {
            return ImageDecoder.decodeBitmap((ImageDecoder.Source) source, (ImageDecoder.OnHeaderDecodedListener) new HeaderListener(this));
        }
        catch (IOException e) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", (Throwable) e);
            return null;
        }
    }

    public boolean hasGatt(String deviceId) {
        // Kind 20 maps device IDs to GATT connections; a present entry means a connection is held
        // for that ID.
        return ((Map) this.delegate).get(deviceId) != null;
    }

    public BluetoothGatt getGatt(String deviceId) {
        BluetoothGatt gatt = (BluetoothGatt) ((Map) this.delegate).get(deviceId);
        // An unknown ID throws a DEVICE_NOT_FOUND error carrying the ID instead of returning null.
        if (gatt == null) {
            StringBuilder message = new StringBuilder();
            message.append("Unknown deviceId: ");
            message.append(deviceId);
            throw BleErrors.create(BleErrorCode.DEVICE_NOT_FOUND, message.toString(), null);
        } else {
            return gatt;
        }
    }

    public TrackedState getState() {
        AtomicStateHolder holder = (AtomicStateHolder) this.delegate;
        Symbol nullSymbol = Symbols.NULL;
        Object value = AtomicStateHolder.VALUE.get(holder);
        // The slot stores Symbols.NULL in place of null, and this translates it back.
        return (TrackedState) (value == nullSymbol ? null : value);
    }

    /**
     * Updates the slot without locking by compare-and-set, retrying until no other thread changed
     * it in between. A pending or initial state is replaced by the new one, a ranked state only by
     * one of strictly higher rank, and a final state is kept; other stored types throw. Example:
     * stored rank 2 gives way to rank 3 but not to rank 2.
     */
    public void updateState(TrackedState state) {
        AtomicStateHolder holder = (AtomicStateHolder) this.delegate;
        Object next;
        Object expected;
        do {
            next = Symbols.NULL;
            expected = AtomicStateHolder.VALUE.get(holder);
            if (expected == next) {
                expected = null;
            }
            TrackedState current = (TrackedState) expected;
            if (current instanceof PendingState ? false : !ObjectUtils.areEqual(current, InitialState.INSTANCE)) {
                if (!(current instanceof RankedState)) {
                    if (!(current instanceof FinalState)) {
                        throw new UnmatchedCaseException();
                    }
                } else if (state.rank > current.rank) {
                    current = state;
                }
            } else {
                current = state;
            }
            // the stored value uses a sentinel in place of null
            if (expected == null) {
                expected = next;
            }
            // When nothing changes, the compare-and-set writes back the same value, which still
            // fails and retries if another thread wrote first.
            if (current != null) {
                next = current;
            }
        } while (!holder.compareAndSet(expected, next));
    }

    /**
     * Writes value as a group field: a start tag, the message body through schema with this holder
     * as writer, then an end tag with the same field number. Under the protobuf tag rule field 5
     * gives tags (5<<3)|3 = 43 and (5<<3)|4 = 44. Needs the kind 6 constructor.
     */
    public void writeGroup(int fieldNumber, Object value, ProtoSchema schema) throws IOException {
        CodedOutput output = (CodedOutput) this.delegate;
        ProtoMessage message = (ProtoMessage) value;
        // wire type 3 starts a group, 4 ends it
        output.writeTag(fieldNumber, 3);
        schema.writeTo(message, output.writer);
        output.writeTag(fieldNumber, 4);
    }

    @Override
    public Object create() {
        // Kind 15 builds a PairedService from a pair; any other kind expects a seven-part
        // DependencyBundle and passes its parts in order.
        switch (this.kind) {
            case 15: {
                Pair pair = (Pair) this.delegate;
                return new PairedService((ServiceSource) pair.first, (HandlerHolder) pair.second);
            }
            default: {
                DependencyBundle bundle = (DependencyBundle) this.delegate;
                return new BundledService((SourceProvider) bundle.first, (SourceProvider) bundle.second,
                        (SourceProvider) bundle.third, (SourceProvider) bundle.fourth, (SinkProvider) bundle.fifth,
                        (SinkProvider) bundle.sixth, (HandlerHolder) bundle.seventh);
            }
        }
    }

    @Override
    public int readUInt16() throws EndOfFileException {
        // Big-endian: Java evaluates the left operand first, so the first byte read becomes the
        // high byte. Example: 0x12 then 0x34 give 0x1234 = 4660.
        return ((this.readUInt8() << 8) | this.readUInt8());
    }

    @Override
    public void onMethodCall(ResultSink channelReply, MethodInvocation methodCall) {
        LocalizationBinding binding = (LocalizationBinding) this.delegate;
        // With no localization attached, the call gets no reply at all.
        if (binding.localization == null) {
            return;
        }
        // Only Localization.getStringResource is answered; any other method gets notImplemented.
        if (!((String) methodCall.method).equals("Localization.getStringResource")) {
            channelReply.notImplemented();
            return;
        }
        JSONObject args = (JSONObject) methodCall.arguments;
        try {
            String key = args.getString("key");
            String locale = args.has("locale") ? args.getString("locale") : null;
            channelReply.success(binding.localization.getLocalizedString(key, locale));
        } catch (JSONException e) {
            // A missing or malformed key argument is reported back as an "error" result instead of
            // throwing.
            channelReply.error("error", e.getMessage(), null);
        }
    }

    /**
     * Looks up a string resource by name, optionally under another locale through a configuration
     * context; returns null when no resource of that name exists, signalled by id 0.
     */
    public String getLocalizedString(String key, String locale) {
        Context base = ((LocaleSupport) this.delegate).context;
        if (locale != null) {
            Locale resolved = LocaleSupport.localeFromString(locale);
            // Copying the configuration leaves the base context's own resources unchanged.
            Configuration config = new Configuration(base.getResources().getConfiguration());
            config.setLocale(resolved);
            base = base.createConfigurationContext(config);
        }
        Resources localizedRes = base.getResources();
        String packageName = base.getPackageName();
        int id = localizedRes.getIdentifier(key, "string", packageName);
        if (id != 0)
            return localizedRes.getString(id);
        return null;
    }

    /**
     * Skips up to n bytes and returns how many were skipped; negative n gives 0. When
     * InputStream.skip makes no progress, one byte is read instead, so the end of the stream is
     * detected and the loop can't spin. Example: n 10 with 3 bytes left returns 3.
     */
    @Override
    public long skip(long n) {
        try {
            InputStream ins = (InputStream) this.delegate;
            if (n < 0L) return 0L;
            long remaining = n;
            while (remaining > 0L) {
                long skipped = ins.skip(remaining);
                if (skipped <= 0L) {
                    if (ins.read() == -1) break;
                    skipped = 1L;
                }
                remaining -= skipped;
            }
            return n - remaining;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
