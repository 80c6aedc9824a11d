/*
 * Robolectric tests for API calls and helper classes. The two tests that need a server start one
 * through Harness, configure the app against its /api path, and stop it in finally. The others
 * call helpers directly and use the main looper's shadow to decide when posted work runs. Several
 * tests pass small kind numbers to SortComparator and TaskRunnable, and check only the behaviour
 * those numbers select.
 */
package com.tornedex.player

import android.app.NotificationManager
import android.graphics.text.LineBreaker
import android.os.Looper
import android.text.Layout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.view.View
import android.widget.FrameLayout
import app.heartbeat.AppUpdater
import app.player.tasks.AndroidCompat
import app.player.tasks.SortComparator
import app.player.tasks.TaskRunnable
import app.runtime.state.ParallelAwaiter
import bidi.BidiFormatter
import bidi.DirectionDispatcher
import bidi.DirectionHolders
import bidi.PrecomputedTextParams
import com.tornedex.player.api.ApiClient
import com.tornedex.player.api.YoutubeExtractRequest
import com.tornedex.player.data.PlayLogEntity
import com.tornedex.player.data.models.PlaylistItemData
import com.tornedex.player.data.models.SyncStatusRequest
import crypto.keyformat.KeyFormat
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import recycling.Recyclable
import settings.AppPrefs
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    @Test
    fun apiCallsNoScreenUsesYetWorkAgainstTheServer() = runBlocking {
        val server = Harness.server()
        try {
            // The base URL ends in /api, so ApiClient resolves the device/... paths under
            // /api/device/.
            val app = Harness.configure(server.url() + "/api")
            // uuid() creates the device uuid on first use, and every call below sends that same
            // value.
            val uuid = app.getPrefs().uuid()
            // Short model, OS and app version strings are enough for registration to succeed; the
            // IP and signal level stay null.
            assertTrue(ApiClient.api.registerDevice(com.tornedex.player.data.models.DeviceInfo(uuid, "m", "o", "a")).isSuccessful)
            val command = server.queueCommand(uuid, "screenshot", null)
            // The single queued command must be exactly what the device receives: a one-element
            // list with its id.
            assertEquals(listOf(command["id"].asLong), ApiClient.api.getPendingCommands(uuid).body()!!.map { it.id })
            // The server offers version_code 45, so asking with 44 must return that build and
            // asking with 45 must report hasUpdate false.
            server.latestApp = com.google.gson.JsonParser.parseString(
                """{"version":"3.3.0","version_code":45,"download_url":"${server.url()}/media/clip.mp4"}""").asJsonObject
            assertEquals(45, ApiClient.api.checkForUpdate(uuid, 44).body()!!.update!!.versionCode)
            assertFalse(ApiClient.api.checkForUpdate(uuid, 45).body()!!.hasUpdate)
            // The server must have recorded the sent status as the device's first sync state.
            assertTrue(ApiClient.api.updateSyncStatus(SyncStatusRequest(uuid, 9, "synced")).isSuccessful)
            assertEquals("synced", server.device(uuid).syncStates[0]["status"].asString)
            // A 321-byte body of zeros is uploaded as screen.png, and the server's record must
            // show the same byte count, so the file part arrives whole.
            val shot = MultipartBody.Part.createFormData("screenshot", "screen.png", ByteArray(321).toRequestBody("image/png".toMediaType()))
            assertTrue(ApiClient.api.uploadScreenshot(uuid.toRequestBody("text/plain".toMediaType()), shot).isSuccessful)
            assertEquals(321, server.device(uuid).screenshots[0]["bytes"].asInt)
            // Writing youtube_<id>.mp4 into the media folder lets the extraction for that video id
            // answer with the file's /media address.
            File(server.mediaDir, "youtube_dQw4w9WgXcQ.mp4").writeBytes(ByteArray(10))
            val stream = ApiClient.api.extractYoutubeUrl(YoutubeExtractRequest("https://www.youtube.com/watch?v=dQw4w9WgXcQ")).body()!!
            assertEquals(server.url() + "/media/youtube_dQw4w9WgXcQ.mp4", stream.streamUrl)
            // No file exists for this id, so the request must fail with 404, which Response
            // reports rather than throwing.
            assertEquals(404, ApiClient.api.extractYoutubeUrl(YoutubeExtractRequest("https://youtu.be/zzzzzzzz")).code())
        } finally {
            // The server stops even when an assertion above fails.
            server.stop()
        }
    }

    @Test
    fun deviceUuidIsMadeOnceAndKeptAcrossRestarts() {
        val context = RuntimeEnvironment.getApplication()
        // A second AppPrefs over the same context reads the same file, as after an app restart,
        // and must return the uuid the first one stored.
        val first = AppPrefs(context).uuid()
        assertEquals(first, AppPrefs(context).getDeviceUuid())
        // 36 is the length of a UUID's text form: 32 hex digits plus 4 hyphens.
        assertEquals(36, first.length)
    }

    @Test
    fun effectiveDurationPrefersTrimBoundsThenOverride() {
        // Trim bounds win when the end is after the start: 20 - 5 = 15, despite the override of
        // 99.
        assertEquals(15, PlaylistItemData(id = 1, startTimeSeconds = 5, endTimeSeconds = 20, durationOverride = 99).getEffectiveDuration())
        // Equal bounds give no span, so the override of 99 is used instead.
        assertEquals(99, PlaylistItemData(id = 1, startTimeSeconds = 20, endTimeSeconds = 20, durationOverride = 99).getEffectiveDuration())
        // With no bounds and no override the result must be 10.
        assertEquals(10, PlaylistItemData(id = 1).getEffectiveDuration())
    }

    @Test
    fun bidiFormatterWrapsByDirection() {
        val hebrew = "\u05e9\u05dc\u05d5\u05dd"
        // An LTR formatter must wrap the hebrew string in exactly the marks shown, and return
        // "abc" unchanged.
        assertEquals("\u200e\u202b$hebrew\u202c\u200e", BidiFormatter.LTR_INSTANCE.unicodeWrap(hebrew).toString())
        assertEquals("abc", BidiFormatter.LTR_INSTANCE.unicodeWrap("abc").toString())
        // Text starting with "abc" and ending with the hebrew string must give entry -1 and exit
        // 1, and digits alone must give entry 0.
        assertEquals(-1, BidiFormatter.getEntryDirection("abc $hebrew"))
        assertEquals(1, BidiFormatter.getExitDirection("abc $hebrew"))
        assertEquals(0, BidiFormatter.getEntryDirection("123"))
        // Under the test's locale the locale instance is the same object as LTR_INSTANCE.
        assertEquals(BidiFormatter.LTR_INSTANCE, BidiFormatter.getLocaleInstance())
    }

    @Test
    fun directionDispatcherFindsStrongRtlAndRecyclesOrPosts() {
        // In the passing calls the first argument equals the string's length; 9 runs past the end
        // of "abc", so that call must fail.
        assertTrue(DirectionHolders.DEFAULT.hasStrongRtl(4, "\u05e9\u05dc\u05d5\u05dd"))
        assertFalse(DirectionHolders.DEFAULT.hasStrongRtl(3, "abc"))
        // The RTL holder reports strong RTL even for "abc", so its answer does not come from the
        // text.
        assertTrue(DirectionHolders.RTL.hasStrongRtl(3, "abc"))
        assertTrue(runCatching { DirectionHolders.DEFAULT.hasStrongRtl(9, "abc") }.isFailure)
        val recycled = mutableListOf<String>()
        val dispatcher = DirectionDispatcher()
        // false recycles at once, while true only posts, so "posted" appears only after the main
        // looper idles.
        dispatcher.dispatch(Recyclable { recycled.add("now") }, false)
        dispatcher.dispatch(Recyclable { recycled.add("posted") }, true)
        assertEquals(listOf("now"), recycled)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("now", "posted"), recycled)
    }

    @Test
    fun precomputedTextParamsCompareTheirSettings() {
        val paint = TextPaint().apply { textSize = 20f }
        val params = PrecomputedTextParams(paint, TextDirectionHeuristics.LTR, LineBreaker.BREAK_STRATEGY_SIMPLE, Layout.HYPHENATION_FREQUENCY_NONE)
        // Equality compares settings, not objects: a different TextPaint with the same text size
        // still matches.
        assertEquals(params, PrecomputedTextParams(TextPaint().apply { textSize = 20f }, TextDirectionHeuristics.LTR,
            LineBreaker.BREAK_STRATEGY_SIMPLE, Layout.HYPHENATION_FREQUENCY_NONE))
        // Changing only the direction, or only the break strategy, must make the params unequal.
        assertNotEquals(params, PrecomputedTextParams(paint, TextDirectionHeuristics.RTL, LineBreaker.BREAK_STRATEGY_SIMPLE,
            Layout.HYPHENATION_FREQUENCY_NONE))
        assertNotEquals(params, PrecomputedTextParams(paint, TextDirectionHeuristics.LTR, LineBreaker.BREAK_STRATEGY_BALANCED,
            Layout.HYPHENATION_FREQUENCY_NONE))
    }

    @Test
    fun keyFormatBuilderSetsKeySize() {
        assertEquals(32, KeyFormat.newBuilder().setKeySize(32).getKeySize())
        // A builder with nothing set reads key size 0.
        assertEquals(0, KeyFormat.newBuilder().getKeySize())
    }

    @Test
    fun parallelAwaiterEmitsLatestValuesOnceEveryFlowHasOne() = runBlocking {
        // numbers emits 1 and then 2 at once, while late emits "a" only after 100 ms.
        val numbers: Flow<Any?> = flow { emit(1); emit(2) }
        val late: Flow<Any?> = flow { delay(100); emit("a") }
        val sources = arrayOf(numbers, late)
        val out = mutableListOf<List<Any?>>()
        // Each emitted array is turned into a list, because arrays compare by identity and
        // assertEquals would fail on them.
        val sink = FlowCollector<Any?> { out.add((it as Array<*>).toList()) }
        kotlinx.coroutines.coroutineScope {
            // coroutineScope returns only after every coroutine the awaiter started has finished,
            // so out is complete before the check.
            ParallelAwaiter(sources, { arrayOfNulls<Any?>(sources.size) }, { values -> emit(values) }, sink)(this)
        }
        // Nothing is emitted before both flows have a value, and by then numbers holds its latest
        // value 2, so exactly one combination comes out.
        assertEquals(listOf(listOf<Any?>(2, "a")), out)
    }

    @Test
    fun md5HexOfAFile() {
        val file = File.createTempFile("apk", ".bin").apply { writeText("abc") }
        // The expected value is a 32-character lowercase hex digest compared exactly, so md5Hex
        // must produce lowercase.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUpdater.md5Hex(file))
    }

    @Test
    fun sortComparatorOrderings() {
        val items = listOf(PlaylistItemData(id = 1, order = 300), PlaylistItemData(id = 2, order = 2), PlaylistItemData(id = 3, order = 300))
        // Kind 0 sorts by order ascending: id 2 (order 2) comes first. Ids 1 and 3 tie at 300 and
        // keep their input order, because sortedWith is stable.
        assertEquals(listOf(2L, 1L, 3L), items.sortedWith(SortComparator(0)).map { it.id })
        val context = RuntimeEnvironment.getApplication()
        val low = View(context).apply { elevation = 1f; top = 50 }
        val high = View(context).apply { elevation = 8f; top = 10 }
        // high has both the larger elevation (8 against 1) and the smaller top (10 against 50), so
        // it must come first under kinds 3 and 7.
        assertEquals(listOf(high, low), listOf(low, high).sortedWith(SortComparator(3)))
        assertEquals(listOf(high, low), listOf(low, high).sortedWith(SortComparator(7)))
        // Same elevation 1 but tops of 50 and 0 still compare equal under kind 7, so that kind
        // ignores top here.
        assertEquals(0, SortComparator(7).compare(low, View(context).apply { elevation = 1f }))
    }

    @Test
    fun androidCompatHelpers() {
        val channel = AndroidCompat.createChannel("id", NotificationManager.IMPORTANCE_HIGH, "Name")
        assertEquals("Name", channel.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        // The heartbeat channel must have id tornedex_heartbeat, the description set by
        // setChannelDescription, and no badge after hideBadge.
        val heartbeat = AndroidCompat.createHeartbeatChannel().apply(AndroidCompat::setChannelDescription).apply(AndroidCompat::hideBadge)
        assertEquals("tornedex_heartbeat", heartbeat.id)
        assertFalse(heartbeat.canShowBadge())
        assertEquals("TorneDex Player is running", heartbeat.description)
        // This runs the host's sleep command for 30 seconds, so a wait measured in milliseconds
        // must end with false while the process still runs.
        val process = ProcessBuilder("sleep", "30").start()
        assertFalse(AndroidCompat.awaitProcess(process, TimeUnit.MILLISECONDS))
        AndroidCompat.forceDestroy(process)
        // After forceDestroy, a short wait in seconds gives the process time to exit before
        // isAlive is checked.
        AndroidCompat.awaitProcessShort(process, TimeUnit.SECONDS)
        assertFalse(process.isAlive)
    }

    @Test
    fun playLogEntityEqualityCoversEveryField() {
        val log = PlayLogEntity(1, "u", 2, null, "t", null, 10, true, false)
        assertEquals(log, PlayLogEntity(1, "u", 2, null, "t", null, 10, true, false))
        assertEquals(log.hashCode(), PlayLogEntity(1, "u", 2, null, "t", null, 10, true, false).hashCode())
        // Records that differ only in uploaded must be unequal, and equal records must share a
        // hash code.
        assertNotEquals(log, PlayLogEntity(1, "u", 2, null, "t", null, 10, true, true))
    }

    @Test
    fun retryTaskRunsItsActionAndLogsItsFailure() {
        var runs = 0
        TaskRunnable(0, { runs++ }).run()
        // The exception must not escape run. It is logged under TorneDexPlayer with its message,
        // and runs stays 1.
        TaskRunnable(0, { throw IllegalStateException("boom") }).run()
        assertEquals(1, runs)
        assertTrue(ShadowLog.getLogsForTag("TorneDexPlayer").any { it.msg == "Retry action error: boom" })
        var background = false
        // Kind 3 must have run the Runnable by the time run returns, since no looper is idled in
        // between.
        TaskRunnable(3, Runnable { background = true }).run()
        assertTrue(background)
    }

    @Test
    fun fadeTransitionAdvancesThenRemovesTheOldView() {
        val server = Harness.server()
        try {
            Harness.configure(server.url() + "/api")
            // configure runs before the activity is built, so it starts with a server URL in its
            // prefs; setup() takes it through create, start and resume.
            val activity = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().get()
            activity.playlist = listOf(PlaylistItemData(id = 1, type = "text", name = "One"), PlaylistItemData(id = 2, type = "text", name = "Two"))
            activity.playCurrentItem()
            val first = activity.rootContainer.getChildAt(0)
            // Within 50 ms of looper time the transition must move playlistIndex to 1 and show
            // "Two".
            MainActivity.showFadeTransition(activity)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            assertEquals(1, activity.playlistIndex)
            assertTrue(Harness.shows(activity.rootContainer, "Two"))
            // After 400 ms more the first item's view must have been removed from the container.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
            assertEquals(-1, (activity.rootContainer as FrameLayout).indexOfChild(first))
        } finally {
            server.stop()
        }
    }
}
