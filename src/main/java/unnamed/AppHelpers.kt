/*
 * Shared static helpers live in this companion, grouped by task: the ongoing build-color
 * notification, content-based equality and hashing, copying resources and streams into cache
 * files, patch descriptor validation, and resuming coroutine continuations inside their thread
 * context. The notification path reads the shared buildState field and uses
 * buildNotificationAction for its previous and next buttons, so buildState must be set before
 * updateBuildNotification can post anything. deepEquals and deepHashCode both fold -0.0 into 0.0,
 * treat NaN as equal to NaN and ignore map order, so values they call equal hash alike.
 * parsePatchJson flattens JSON into a map for parsePatchInfo, which reads numbers through
 * getPatchLong. resumeWithResult and resumeWithTrampoline wrap each resumeWith between
 * updateThreadContext and restoreThreadContext.
 */
package unnamed

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.util.Log
import com.google.common.util.concurrent.ListenableFuture
import com.norlator.pixel_bean.BuildColorNotificationReceiver
import com.norlator.pixel_bean.MainActivity
import com.norlator.pixel_bean.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONException
import org.json.JSONObject

/**
 * Instances only need obtain and copyWith; every helper below sits in the companion and needs no
 * instance.
 */
abstract class AppHelpers {
    companion object {
        @JvmStatic
        fun updateBuildNotification(context: Context) {
            // With no build state the call returns at once and neither posts nor cancels anything.
            val state = buildState ?: return
            val entries = state.entries
            val notificationManager = context.getSystemService(
                NotificationManager::class.java
            )!!
            // An empty entry list removes the notification. The tag and id here must match the
            // pair passed to notify below, or the cancel would miss it.
            if (entries.isEmpty()) {
                notificationManager.cancel("build-color", 1119)
                return
            }
            // Disabled notifications end the call before the channel is created. The cancel above
            // still runs for an empty list.
            if (!notificationManager.areNotificationsEnabled()) {
                return
            }
            // Channels exist only from API 26. Creating a channel that already exists is allowed,
            // so this can run on every update.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                OreoApi.init()
                notificationManager.createNotificationChannel(
                    OreoApi.createChannel(context.getString(R.string.build_notification_channel))
                )
            }
            // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity forward instead of
            // stacking a new one.
            val intent = Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The fixed request code and FLAG_UPDATE_CURRENT make repeated updates reuse one
            // PendingIntent and refresh its intent.
            val contentIntent = PendingIntent.getActivity(
                context,
                1119,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val selected = state.selected
            // Only an entry whose code equals the selected code counts. With no match, the title
            // and count fall back to the whole list.
            val selectedEntry = entries.firstOrNull { it.code == selected }
            // Example: entries A with count 3 and B with count 5. Selecting B gives title B and
            // count 5. Selecting null or C gives the "all" string and a count of 8.
            val title = selectedEntry?.code ?: context.getString(R.string.build_notification_all)
            val count = if (selectedEntry != null) selectedEntry.count else entries.sumOf { it.count }
            // The remaining flag picks between two format strings. Both take the count as their
            // only argument.
            val text = context.getString(
                if (state.remaining) R.string.build_notification_remaining else R.string.build_notification_board_count,
                count
            )
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) OreoApi.builder(context) else Notification.Builder(context)
            // The notification is ongoing, so it can't be swiped away, and it alerts only once, so
            // later updates stay silent. The accent color falls back to a fixed value when no
            // entry is selected.
            builder.setSmallIcon(R.drawable.ic_stat_healing).setContentTitle(title).setContentText(text).setSubText(state.subtitle).setContentIntent(contentIntent).setOngoing(true).setOnlyAlertOnce(true).setShowWhen(false).setVisibility(Notification.VISIBILITY_PRIVATE).setColor(selectedEntry?.color ?: -2061745)
            // The deltas -1 and 1 step the selection. Each delta gets its own request code and
            // action string, so the two PendingIntents stay separate.
            builder.addAction(buildNotificationAction(context, state.token, -1, R.string.build_notification_previous))
            builder.addAction(buildNotificationAction(context, state.token, 1, R.string.build_notification_next))
            if (selectedEntry != null) {
                // A 64 by 64 bitmap filled with the selected entry's color serves as a color
                // swatch in the large icon.
                val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(selectedEntry.color) }
                builder.setLargeIcon(bitmap)
            }
            // A SecurityException from notify is swallowed, so posting never fails the caller for
            // that reason.
            try {
                notificationManager.notify("build-color", 1119, builder.build())
            } catch (securityException: SecurityException) {
            }
        }
        @JvmStatic
        fun buildStateMap(): Map<String, Any?>? {
            val state = buildState ?: return null
            val pairs = arrayOf("token" to state.token, "selected" to state.selected, "revision" to state.revision)
            return mapOf(*pairs)
        }
        /**
         * Flag bit 1 maps to 1, bit 4 to 2 and bit 2 to 3, in that order. Example: flags 5 gives
         * "( 1 OR 2 )", and flags 0 gives "(  )".
         */
        fun describeFlags(flags: Int): String {
            val types = ArrayList<Int>()
            if (hasFlag(flags, 1)) {
                types.add(1)
            }
            if (hasFlag(flags, 4)) {
                types.add(2)
            }
            if (hasFlag(flags, 2)) {
                types.add(3)
            }
            val flagStrings = types.joinToString(" OR ") { it.toString() }
            return "( $flagStrings )"
        }
        // Runs the block with the thread context of [context] installed and restores it once the block completes.
        suspend fun <T> withContextAndAwait(context: CoroutineContext, value: Any?, countOrElement: Any?, block: suspend (Any?) -> T): T {
            // The finally block restores the saved value as soon as this call returns. That
            // includes returning early because the block suspended, since the suspend marker is
            // returned right away. The continuation goes to the block wrapped in
            // ContextContinuation together with the context.
            val previous = ThreadUtils.updateThreadContext(context, countOrElement)
            try {
                return suspendCoroutineUninterceptedOrReturn { continuation ->
                    block.startCoroutineUninterceptedOrReturn(value, ContextContinuation(continuation, context))
                }
            } finally {
                ThreadUtils.restoreThreadContext(context, previous)
            }
        }
        fun newCoroutineScope(parent: CoroutineContext): CoroutineScope {
            // A parent that already has a Job keeps it, so cancelling the parent cancels the
            // scope. Otherwise a fresh Job is added so the scope can be cancelled by itself.
            val job = if (parent[Job] == null) parent + Job() else parent
            return CoroutineScope(job)
        }
        fun newPoolExecutor(taskExecutor: Boolean): ExecutorService {
            val availableProcessors = Runtime.getRuntime().availableProcessors()
            // The thread count is processors minus one, capped at 4 and raised to at least 2.
            // Example: 8 cores give min(7, 4) = 4, 4 cores give 3, and 2 cores give 1, which is
            // raised to 2.
            val threadCount = minOf(availableProcessors - 1, 4).coerceAtLeast(2)
            return Executors.newFixedThreadPool(
                threadCount,
                PoolThreadFactory(taskExecutor)
            )
        }
        suspend fun callWithHandler(collector: FlowCollector<Any?>, handler: suspend (FlowCollector<Any?>, Throwable?) -> Unit, cause: Throwable?) {
            try {
                handler(collector, cause)
            } catch (th: Throwable) {
                // When the handler throws something other than cause, cause is attached to the new
                // throwable as suppressed, so neither failure is lost before the rethrow.
                if (cause != null && cause !== th) {
                    addSuppressedCompat(th, cause)
                }
                throw th
            }
        }
        fun buildNotificationAction(context: Context, token: String, delta: Int, labelRes: Int): Notification.Action {
            // The action string carries the token and delta because intent matching compares
            // actions and ignores extras. Without them, two buttons would resolve to one
            // PendingIntent.
            val intent =
                Intent(context, BuildColorNotificationReceiver::class.java).setAction("build-color:$token:$delta").putExtra("token", token).putExtra("delta", delta)
            val broadcast = PendingIntent.getBroadcast(
                context,
                delta,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            return Notification.Action.Builder(
                null,
                context.getString(labelRes),
                broadcast
            ).build()
        }
        fun addSuppressedCompat(target: Throwable, suppressed: Throwable) {
            // Throwable.addSuppressed rejects self-suppression, so an identical pair is skipped.
            if (target === suppressed) return
            val level = ApiLevel.level
            // Below API 19 the direct method isn't available, so the reflected method is used, and
            // nothing happens when it is null. An unknown (null) level falls through to the direct
            // call.
            if (level != null && level < 19) {
                SuppressedReflection.addSuppressedMethod?.invoke(target, suppressed)
                return
            }
            target.addSuppressed(suppressed)
        }
        suspend fun awaitFuture(future: ListenableFuture<*>): Any? {
            try {
                // A finished future returns its value without suspending. An ExecutionException is
                // unwrapped so the caller sees the original cause.
                if (future.isDone) {
                    return FutureUtils.getDone(future)
                }
            } catch (e: ExecutionException) {
                throw e.cause!!
            }
            return suspendCoroutineUninterceptedOrReturn { continuation ->
                val cancellable = StateMachine(1, continuation.intercepted())
                // The listener runs on whichever thread completes the future, because the executor
                // runs tasks immediately.
                future.addListener(
                    FutureCompletionListener(
                        future,
                        cancellable,
                        1
                    ),
                    ImmediateExecutor.INSTANCE
                )
                cancellable.invokeOnCancellation(
                    FutureCancellation(
                        1,
                        future
                    )
                )
                // getResult either returns the value, if the future finished during registration,
                // or the suspend marker.
                cancellable.getResult()
            }
        }
        fun requireCondition(message: String, condition: Boolean) {
            // Logger.failArgument is called with the message only when the condition is false.
            if (condition) return
            Logger.failArgument(message)
        }
        fun requireNotNull(value: Any?) {
            requireNotNullWithMessage(value, "Argument must not be null")
        }
        fun requireNotNullWithMessage(value: Any?, message: String) {
            if (value == null) {
                // A null value always throws here, carrying the given message.
                throw NullPointerException(message)
            }
        }
        fun hasFlag(flags: Int, flag: Int): Boolean {
            // True only when every bit of flag is set. Example: flags 6 with flag 2 gives true,
            // but with flag 3 it gives 6 and 3 = 2, which is not 3, so false.
            return (flags and flag) == flag
        }
        fun copyRawResourceToFile(file: File, res: Resources, id: Int): Boolean {
            var `is`: InputStream? = null
            try {
                // A missing resource makes openRawResource throw, and that exception reaches the
                // caller. Otherwise the result is the one copyStreamToFile returns, and errors
                // from close are ignored.
                `is` = res.openRawResource(id)
                return copyStreamToFile(file, `is`)
            } finally {
                if (`is` != null) {
                    try {
                        `is`.close()
                    } catch (exception: IOException) {
                    }
                }
            }
        }
        fun copyStreamToFile(file: File, stream: InputStream): Boolean {
            // This thread may write to disk during the copy, and the previous policy is restored
            // in finally.
            val policy = StrictMode.allowThreadDiskWrites()
            var fos2: FileOutputStream? = null
            try {
                // The append flag is false, so an existing file is truncated before writing.
                fos2 = FileOutputStream(file, false)
                val buffer = ByteArray(1024)
                while (true) {
                    val byteCount = stream.read(buffer)
                    if (byteCount == -1) break
                    // Only byteCount bytes are written, because read may fill just part of the
                    // buffer.
                    fos2.write(buffer, 0, byteCount)
                }
                return true
            } catch (exception: IOException) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: ${exception.message}")
                return false
            } finally {
                if (fos2 != null) {
                    try {
                        fos2.close()
                    } catch (exception: IOException) {
                    }
                }
                StrictMode.setThreadPolicy(policy)
            }
        }
        fun deepEquals(value: Any?, value2: Any?): Boolean {
            // Identical references, including two nulls, are equal at once.
            if (value === value2) {
                return true
            }
            if (value == null || value2 == null) {
                return false
            }
            // Byte, int and long arrays are compared element by element by content.
            if (value is ByteArray && value2 is ByteArray) {
                return value.contentEquals(value2)
            }
            if (value is IntArray && value2 is IntArray) {
                return value.contentEquals(value2)
            }
            if (value is LongArray && value2 is LongArray) {
                return value.contentEquals(value2)
            }
            if (value is DoubleArray && value2 is DoubleArray) {
                // Double and float arrays compare each element with doubleEquals or floatEquals,
                // so -0.0 equals 0.0 and NaN equals NaN.
                if (value.size != value2.size) {
                    return false
                }
                for (index in value.indices) {
                    if (!doubleEquals(value[index], value2[index])) {
                        return false
                    }
                }
                return true
            }
            if (value is FloatArray && value2 is FloatArray) {
                if (value.size != value2.size) {
                    return false
                }
                for (index in value.indices) {
                    if (!floatEquals(value[index], value2[index])) {
                        return false
                    }
                }
                return true
            }
            // Object arrays recurse, so nested arrays and collections are compared by content as
            // well.
            if (value is Array<*> && value2 is Array<*>) {
                if (value.size != value2.size) {
                    return false
                }
                for (index in value.indices) {
                    if (!deepEquals(value[index], value2[index])) {
                        return false
                    }
                }
                return true
            }
            if (value is List<*> && value2 is List<*>) {
                if (value.size != value2.size) {
                    return false
                }
                val iterator = value.iterator()
                val iterator2 = value2.iterator()
                // Lists are compared in order. The size check above makes both iterators run out
                // together.
                while (iterator.hasNext() && iterator2.hasNext()) {
                    if (!deepEquals(iterator.next(), iterator2.next())) {
                        return false
                    }
                }
                return true
            }
            if (value is Map<*, *> && value2 is Map<*, *>) {
                if (value.size != value2.size) {
                    return false
                }
                for (entry in value.entries) {
                    // Maps are compared without regard to order. Each key is looked up among the
                    // other map's entries with deepEquals, taking linear time per key. This lets
                    // an IntArray key match a different array with the same contents, which a
                    // plain get would miss.
                    val find = value2.entries.find new@{ ke ->
                        return@new deepEquals(entry.key, ke.key)
                    }
                    if (find == null) {
                        return false
                    }
                    if (!deepEquals(entry.value, find.value)) {
                        return false
                    }
                }
                return true
            }
            if (value is Double && value2 is Double) {
                return doubleEquals(value, value2)
            }
            if (value is Float && value2 is Float) {
                return floatEquals(value, value2)
            }
            // Every other case falls back to equals, so Int 1 and Long 1 are not equal.
            return value == value2
        }
        fun deepHashCode(value: Any?): Int {
            if (value == null) {
                return 0
            }
            if (value is ByteArray) {
                return value.contentHashCode()
            }
            if (value is IntArray) {
                return value.contentHashCode()
            }
            if (value is LongArray) {
                return value.contentHashCode()
            }
            if (value is DoubleArray) {
                // This matches the usual 31-based array hash, with -0.0 folded into 0.0 first so
                // the result agrees with deepEquals. doubleToLongBits maps every NaN to one
                // pattern.
                var result = 1
                for (element in value) {
                    val bits = java.lang.Double.doubleToLongBits(
                        if (element == 0.0) 0.0 else element
                    )
                    result = 31 * result + (bits xor (bits ushr 32)).toInt()
                }
                return result
            }
            if (value is FloatArray) {
                var result = 1
                for (element in value) {
                    result = 31 * result + java.lang.Float.floatToIntBits(
                        if (element == 0f) 0f else element
                    )
                }
                return result
            }
            if (value is Array<*>) {
                var result = 1
                for (element in value) {
                    result = 31 * result + deepHashCode(element)
                }
                return result
            }
            if (value is List<*>) {
                var result = 1
                val iterator = value.iterator()
                while (iterator.hasNext()) {
                    result = 31 * result + deepHashCode(iterator.next())
                }
                return result
            }
            if (value is Map<*, *>) {
                // Map entries are summed, so iteration order does not change the hash, matching
                // the order-free comparison in deepEquals.
                var result = 0
                for (element in value.entries) {
                    result += deepHashCode(element.value) xor (deepHashCode(element.key) * 31)
                }
                return result
            }
            if (value is Double) {
                // Boxed doubles and floats use the same zero folding as the array branches.
                val doubleValue = (value as Number).toDouble()
                val bits = java.lang.Double.doubleToLongBits(
                    if (doubleValue != 0.0) doubleValue else 0.0
                )
                return (bits xor (bits ushr 32)).toInt()
            }
            return if (value is Float) {
                val floatValue = (value as Number).toFloat()
                java.lang.Float.floatToIntBits(
                    if (floatValue != 0f) floatValue else 0f
                )
            } else {
                value.hashCode()
            }
        }
        // Treats 0.0 and -0.0 as equal, as well as two NaN values.
        fun doubleEquals(first: Double, second: Double): Boolean {
            return (if (first == 0.0) 0.0 else first) == (if (second != 0.0) second else 0.0) ||
                first.isNaN() && second.isNaN()
        }
        fun floatEquals(first: Float, second: Float): Boolean {
            // The float version follows the same rule as doubleEquals.
            return (if (first == 0f) 0f else first) == (if (second != 0f) second else 0f) ||
                first.isNaN() && second.isNaN()
        }
        fun escapeByteString(value: ByteString): String {
            // The initial capacity is the byte count, since most bytes produce one character.
            val builder = StringBuilder(value.size())
            var index = 0
            while (index < value.size()) {
                // Bytes are signed, so values 128 to 255 become negative here. They fail the
                // printable range check and take the octal branch.
                val code = value.byteAt(index).toInt()
                when (code) {
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    9 -> builder.append("\\t")
                    10 -> builder.append("\\n")
                    11 -> builder.append("\\v")
                    12 -> builder.append("\\f")
                    13 -> builder.append("\\r")
                    34 -> builder.append("\\\"")
                    39 -> builder.append("\\'")
                    92 -> builder.append("\\\\")
                    else -> if (code >= 32 && code <= 126) {
                        builder.append(code.toChar())
                    } else {
                        // Octal escape of the byte.
                        builder.append('\\')
                        // The three digits come from bits 7-6, 5-3 and 2-0. Example: byte 0xFF
                        // becomes -1 and yields \377, and byte 0 yields \000.
                        builder.append(((code ushr 6 and 3) + 48).toChar())
                        builder.append(((code ushr 3 and 7) + 48).toChar())
                        builder.append(((code and 7) + 48).toChar())
                    }
                }
                index++
            }
            return builder.toString()
        }
        @JvmStatic
        @Throws(JSONException::class)
        fun parsePatchJson(obj: JSONObject, apk: ApkMeta): PatchInfo? {
            // Values keep the types the JSON parser produced. A fractional number arrives as a
            // Double and falls to the else branch in getPatchLong.
            val map = obj.keys().asSequence().associate new@{ key ->
                return@new key to obj.`get`(key)
            }
            return AppHelpers.parsePatchInfo(map, apk)
        }
        fun createTempFontFile(context: Context): File? {
            val cacheDir = context.getCacheDir()
            if (cacheDir == null) {
                return null
            }
            // The process and thread ids in the prefix keep names from different threads and
            // processes apart.
            val prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-"
            // Up to 100 suffixes are tried. createNewFile returns false if the name already
            // exists, and an IOException moves on to the next suffix. After 100 misses, or with no
            // cache directory, the result is null.
            for (repeat in 0 until 100) {
                val file = File(cacheDir, prefix + repeat)
                try {
                    if (file.createNewFile()) {
                        return file
                    }
                } catch (exception: IOException) {
                }
            }
            return null
        }
        fun roomTriggerName(tableName: String, triggerType: String): String {
            // The name is wrapped in backticks so it can be used as an SQL identifier. Example:
            // "user" and "INSERT" give `room_table_modification_trigger_user_INSERT`.
            return "`room_table_modification_trigger_" + tableName + "_" + triggerType + "`"
        }
        fun flagToIndex(type: Int): Int {
            // Each single bit from 1 to 512 maps to its bit position, 0 to 9. A combined or other
            // value such as 3 goes to failArgument, and the result is 0 if that returns.
            return when (type) {
                1 -> 0
                2 -> 1
                4 -> 2
                8 -> 3
                16 -> 4
                32 -> 5
                64 -> 6
                128 -> 7
                256 -> 8
                512 -> 9
                else -> {
                    Logger.failArgument("type needs to be >= FIRST and <= LAST, type=" + type)
                    0
                }
            }
        }
        fun mapUriReadOnly(context: Context, uri: Uri): MappedByteBuffer? {
            val contentResolver = context.getContentResolver()
            return try {
                // A null descriptor returns null. An IOException, including a missing file, also
                // yields null.
                val descriptor = contentResolver.openFileDescriptor(uri, "r", null) ?: return null
                descriptor.use { fileDescriptor ->
                    FileInputStream(fileDescriptor.fileDescriptor).use { stream ->
                        val channel = stream.channel
                        val size = channel.size()
                        // The whole file is mapped read-only. A mapping stays valid after its
                        // channel and descriptor are closed, so the use blocks can close them
                        // safely.
                        channel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
                    }
                }
            } catch (e: IOException) {
                null
            }
        }
        @JvmStatic
        fun parsePatchInfo(fields: Map<String, Any>, apk: ApkMeta): PatchInfo? {
            // Any exception yields null: a failed require, a ClassCastException from a cast, or a
            // rejection from UrlValidator.
            return try {
                // The format must equal "hdiff-v1" exactly.
                require(fields["format"] == "hdiff-v1")
                val baseVersionCode = AppHelpers.getPatchLong("baseVersionCode", fields)
                val baseSizeBytes = AppHelpers.getPatchLong("baseSizeBytes", fields)
                val baseSha256 = fields["baseSha256"] as String
                val sizeBytes = AppHelpers.getPatchLong("sizeBytes", fields)
                val sha256 = fields["sha256"] as String
                val url = fields["url"] as String
                val info = PatchInfo(
                    baseVersionCode,
                    baseSizeBytes,
                    baseSha256,
                    sizeBytes,
                    sha256,
                    url
                )
                // The base version must lie from 1 up to, but not including, the app's version
                // code. The patch size must lie from 1 up to, but not including, the APK size.
                require(baseVersionCode in 1L.until(apk.versionCode) && baseSizeBytes > 0 && sizeBytes in 1L.until(apk.sizeBytes))
                // Both the base size and the APK size must fit in an Int.
                val valid = baseSizeBytes <= Integer.MAX_VALUE.toLong() && apk.sizeBytes <= Integer.MAX_VALUE.toLong()
                require(valid)
                // Both digests must be exactly 64 hex characters, in either case.
                require(baseSha256.matches(Regex("[0-9a-fA-F]{64}")) && sha256.matches(Regex("[0-9a-fA-F]{64}")))
                UrlValidator.validate(url)
                info
            } catch (e: Exception) {
                null
            }
        }
        fun getPatchLong(key: String, fields: Map<String, Any>): Long {
            val value = fields[key]
            // Only Long and Int values are accepted. Other types are handed to Logger.fail, and 0
            // is returned if that call returns.
            return when (value) {
                is Long -> value
                is Int -> value.toLong()
                else -> {
                    Logger.fail("invalid patch integer")
                    0L
                }
            }
        }
        var cachedState: ResultState? = null
        @JvmField
        var cachedStore: CacheStore? = null
        @JvmField
        var buildState: BuildState? = null
        val undefinedSentinel: Sentinel = Sentinel("UNDEFINED", 4)
        val reusableClaimedSentinel: Sentinel = Sentinel("REUSABLE_CLAIMED", 4)
        val emptyState: ResultState = ResultState(null, null, null)
        /**
         * Provides a shared monitor object for callers that synchronize on it.
         */
        val lock: Any = Any()
        fun resumeWithResult(resultState: StateMachine, continuation: Continuation<Any?>, isInternal: Boolean) {
            // The state is read through the shared atomic updater, and exceptionOf decides whether
            // it becomes a failure or a success Result.
            val finalResult = StateMachine.stateUpdater.get(resultState)
            val failureResult = resultState.exceptionOf(finalResult)
            val result: Result<Any?> = if (failureResult != null) {
                Result.failure(failureResult)
            } else {
                Result.success(resultState.successValueOf(finalResult))
            }
            if (isInternal) {
                // The internal path requires a ResumeContinuation. It resumes the delegate
                // directly, inside the delegate's thread context.
                val resumeContinuation = continuation as ResumeContinuation
                val delegate = resumeContinuation.delegate
                val countOrElement = resumeContinuation.countOrElement
                val context = delegate.context
                val previous = ThreadUtils.updateThreadContext(context, countOrElement)
                val updateState = if (previous !== ThreadUtils.NO_THREAD_ELEMENTS) {
                    TaskUtils.enterThreadState(delegate, context, previous)
                } else {
                    null
                }
                try {
                    delegate.resumeWith(result)
                } finally {
                    // The context is restored unless enterThreadState returned a state that
                    // reports no restore is needed.
                    if (updateState == null || updateState.needsRestore()) {
                        ThreadUtils.restoreThreadContext(context, previous)
                    }
                }
            } else {
                continuation.resumeWith(result)
            }
        }
        // Resumes directly on the current event loop when no dispatch is needed, otherwise dispatches.
        @OptIn(InternalCoroutinesApi::class)
        fun resumeWithTrampoline(resultValue: Result<Any?>, value: Continuation<Any?>) {
            if (value is ResumeContinuation) {
                val dispatcher = value.dispatcher
                val delegate = value.delegate
                val exception = resultValue.exceptionOrNull()
                // A failure is stored as ExceptionalResult so the dispatched or queued
                // continuation can recover the exception from its state field.
                val stateValue: Any? = if (exception == null) resultValue.getOrNull() else ExceptionalResult(exception, false)
                // When the dispatcher needs a dispatch, the result is stored on the continuation
                // and handed to the dispatcher, with no inline resume.
                if (isDispatchNeededSafely(dispatcher, delegate.context)) {
                    value.result = stateValue
                    value.state = 1
                    dispatchSafely(dispatcher, delegate.context, value)
                    return
                }
                val eventLoop = ThreadLocalEventLoop.eventLoop()
                // At or above 2^32, the result is stored and queued on the event loop instead of
                // resumed inline. Otherwise the count is raised for the inline resume and lowered
                // in finally.
                if (eventLoop.useCount >= 4294967296L) {
                    value.result = stateValue
                    value.state = 1
                    eventLoop.dispatchUnconfined(value)
                } else {
                    eventLoop.incrementUseCount(true)
                    try {
                        val job = delegate.context[Job]
                        // An inactive job resumes with its cancellation exception instead of the
                        // result.
                        if (job != null && !job.isActive) {
                            val failure = Result.failure<Any?>(job.getCancellationException())
                            value.resumeWith(failure)
                        } else {
                            val countValue = value.countOrElement
                            val context = delegate.context
                            val previous = ThreadUtils.updateThreadContext(context, countValue)
                            val updateState = if (previous !== ThreadUtils.NO_THREAD_ELEMENTS) {
                                TaskUtils.enterThreadState(delegate, context, previous)
                            } else {
                                null
                            }
                            try {
                                delegate.resumeWith(resultValue)
                            } finally {
                                if (updateState == null || updateState.needsRestore()) {
                                    ThreadUtils.restoreThreadContext(context, previous)
                                }
                            }
                        }
                        // Unconfined events queued while resuming are run here before the count is
                        // lowered.
                        while (eventLoop.processUnconfinedEvent()) {
                        }
                    } catch (th2: Throwable) {
                        // Any throwable from the resume or the drain goes to handleFailure instead
                        // of propagating.
                        value.handleFailure(th2)
                    } finally {
                        eventLoop.decrementUseCount(true)
                    }
                }
            } else {
                value.resumeWith(resultValue)
            }
        }
        fun dispatchSafely(dispatcher: CoroutineDispatcher, context: CoroutineContext, block: Runnable) {
            // Any throwable from the dispatcher is wrapped in DispatchException along with the
            // dispatcher and context.
            try {
                dispatcher.dispatch(context, block)
            } catch (th: Throwable) {
                throw DispatchException(th, dispatcher, context)
            }
        }
        fun isDispatchNeededSafely(dispatcher: CoroutineDispatcher, context: CoroutineContext): Boolean {
            try {
                // Errors from isDispatchNeeded are wrapped in DispatchException the same way as in
                // dispatchSafely.
                return dispatcher.isDispatchNeeded(context)
            } catch (th: Throwable) {
                throw DispatchException(th, dispatcher, context)
            }
        }
    }
    /**
     * Subclasses implement obtain and copyWith. copyWith returns an AppHelpers built from the key
     * and transformer.
     */
    abstract fun obtain(): Any?
    abstract fun copyWith(key: String, value: Transformer): AppHelpers
}
