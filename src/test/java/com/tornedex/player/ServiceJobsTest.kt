/*
 * Robolectric tests drive the player's background jobs against an in-process signage server. Each
 * test queues heartbeat fields or commands on the server, then either starts HeartbeatService or
 * calls an updater, crash or boot class directly. It then waits until the server has recorded the
 * player's calls, or until preferences and broadcasts change. Before each test the uuid from the
 * app's preferences is registered on the server, because the server records heartbeats, acks and
 * uploads only for devices it knows. Results are read from the server's per-device lists, the
 * app's shared preferences, and the broadcasts and activity starts that Robolectric captures on
 * the app.
 */
package com.tornedex.player

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.media.AudioManager
import android.net.ConnectivityManager
import app.heartbeat.AppUpdater
import app.heartbeat.HeartbeatNetworkCallback
import app.player.tasks.CrashHandler
import app.player.tasks.CrashReporter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.tornedex.player.Harness.configure
import com.tornedex.player.Harness.waitFor
import com.tornedex.player.data.AppDatabase
import com.tornedex.player.data.PlayLogEntity
import com.tornedex.player.data.models.AppUpdateInfo
import com.tornedex.player.receiver.BootReceiver
import com.tornedex.player.service.AppUpdateReceiver
import com.tornedex.player.service.HeartbeatService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetwork
import server.SignageServer
import java.io.File
import java.time.LocalTime
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {
    /**
     * Set afresh in start before every test. The same server object is later read for the device's
     * recorded calls.
     */
    private lateinit var server: SignageServer
    private lateinit var app: TorneDexApp
    private lateinit var uuid: String

    @Before
    fun start() {
        server = Harness.server()
        // The server's base URL plus "/api" is handed to configure, and the app it returns is used
        // for preferences, files and captured broadcasts.
        app = configure(server.url() + "/api")
        uuid = app.getPrefs().uuid()
        // Registration must come before any service starts. For an unknown uuid the server answers
        // a heartbeat with "unpaired" and records nothing, and device(uuid) returns null. The
        // device stays unpaired, so the server's own has_update is false unless a test queues one.
        registerDevice()
    }

    @After
    fun stop() = server.stop()

    private fun registerDevice() {
        // The server answers 422 when uuid is missing or empty, so the body must carry the
        // preference uuid. The other fields are kept only as device info.
        val body = """{"uuid":"$uuid","model":"test","os_version":"test","app_version":"test"}"""
        // The request body has no media type, which the server ignores. The answer, holding the
        // pairing code, is closed unread.
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(server.url() + "/api/device/register")
            .post(okhttp3.RequestBody.create(null, body)).build()).execute().close()
    }

    /**
     * Only builds and creates the service. No onStartCommand is sent, so each call gives a fresh
     * pass against the same server state.
     */
    private fun service(): ServiceController<HeartbeatService> =
        Robolectric.buildService(HeartbeatService::class.java).create()

    /**
     * Robolectric keeps every broadcast sent on the app for the whole test, so counts taken here
     * include those from earlier passes in the same test.
     */
    private fun broadcasts(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    /**
     * Gives a wall-clock time relative to now, and it wraps at midnight. For example, at 14:30
     * clock(-60) is "13:30" and clock(60) is "15:30"; at 23:30 clock(60) is "00:30".
     */
    private fun clock(minutesFromNow: Long): String =
        LocalTime.now().plusMinutes(minutesFromNow).format(DateTimeFormatter.ofPattern("HH:mm"))

    @Test
    fun heartbeatSendsFiguresAndAppliesEverySetting() {
        val media = File(app.getExternalFilesDir(null), "media").apply { mkdirs() }
        // The leading 12 in the name matches the 12 in content_to_delete. The test expects this
        // file to be removed.
        val doomed = File(media, "content_12_old.png").apply { writeText("x") }
        // Both schedules span from an hour ago to an hour ahead, so now falls inside them. At
        // 14:30 CEC power runs 13:30 to 15:30, so power is expected on and volume 40 expected to
        // apply.
        val settings = JsonParser.parseString("""{
            "has_update": true, "has_changes": true, "lock_pin": "9999", "is_locked": true,
            "emergency_alert": {"title": "Storm", "message": "Stay inside", "background_color": "#FF0000"},
            "video_wall": {"wall_id": 1, "cols": 2, "rows": 1, "col": 1, "row": 0},
            "content_to_delete": [12],
            "cec_schedule": {"power_on": "${clock(-60)}", "power_off": "${clock(60)}"},
            "volume_schedule": [{"start": "${clock(-60)}", "end": "${clock(60)}", "volume": 40}],
            "backup_wifi": {"ssid": "Spare", "password": "secret"},
            "download_window": {"start": "01:00", "end": "05:00"}}""").asJsonObject
        // Each key is queued separately. The server adds queued fields after its computed
        // has_update, so the queued true replaces it, and it clears them after one heartbeat, so
        // only the next heartbeat carries them.
        settings.entrySet().forEach { server.queue(uuid, it.key, it.value) }
        val controller = Robolectric.buildService(HeartbeatService::class.java)
        // The content name is delivered before create(). The first heartbeat the server records is
        // expected to report it as current_content.
        controller.get().onStartCommand(Intent("com.tornedex.player.UPDATE_CONTENT").putExtra("content_name", "Menu board"), 0, 1)
        controller.create()
        // The server stores each confirm-delete post in deletions, so this waits until the player
        // has reported removing content 12.
        waitFor("heartbeat") { server.device(uuid).deletions.size == 1 }
        val sent = server.device(uuid).heartbeats[0]
        assertEquals("3.2.1", sent["app_version"].asString)
        assertEquals(44, sent["version_code"].asInt)
        assertEquals("Menu board", sent["current_content"].asString)
        val prefs = app.getPrefs().getPreferences()
        // The download window is waited for on its own before the other applied settings are
        // checked.
        waitFor("settings") { prefs.getString("download_window_json", null) != null }
        assertEquals(1, broadcasts("com.tornedex.player.TRIGGER_SYNC").size)
        assertEquals("Storm", broadcasts("com.tornedex.player.EMERGENCY_ALERT")[0].getStringExtra("alert_title"))
        assertEquals("9999", prefs.getString("lock_pin", null))
        assertEquals(1, broadcasts("com.tornedex.player.LOCK_STATE_CHANGED").size)
        assertEquals(1, broadcasts("com.tornedex.player.CONTENT_CHANGED").size)
        assertEquals(1, broadcasts("com.tornedex.player.VIDEO_WALL_CHANGED").size)
        assertTrue(prefs.getString("video_wall", null)!!.contains("\"cols\":2"))
        assertTrue(prefs.getString("video_wall", null)!!.contains("\"cell_width\":1920,\"cell_height\":1080"))
        assertFalse(doomed.exists())
        assertEquals(12, server.device(uuid).deletions[0]["content_ids"].asJsonArray[0].asInt)
        assertTrue(broadcasts("com.tornedex.player.CEC_POWER")[0].getBooleanExtra("power", false))
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Volume 40 is a percentage of the stream maximum, using integer division. If the maximum
        // were 15, 40 * 15 / 100 = 600 / 100 = 6.
        assertEquals(40 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals("Spare", prefs.getString("backup_wifi_ssid", null))
        controller.destroy()
    }

    @Test
    fun lockStateEqualToStoredOneSendsNoBroadcast() {
        app.getPrefs().setLocked(true)
        // The queued lock state equals the stored one, so no lock change should be broadcast.
        server.queue(uuid, "is_locked", JsonPrimitive(true))
        server.queue(uuid, "backup_wifi", JsonParser.parseString("""{"ssid": "Spare"}"""))
        val controller = service()
        // The backup Wi-Fi entry serves as proof that this heartbeat's answer was applied, because
        // an absent broadcast cannot itself be waited for.
        waitFor("heartbeat applied") { app.getPrefs().getPreferences().contains("backup_wifi_ssid") }
        assertTrue(broadcasts("com.tornedex.player.LOCK_STATE_CHANGED").isEmpty())
        controller.destroy()
    }

    @Test
    fun offlineSkipsHeartbeatAndNetworkCallbackTracksConnectivity() {
        val controller = Robolectric.buildService(HeartbeatService::class.java)
        // The flag is set before create() so the first pass already sees the device as offline.
        controller.get().networkAvailable = false
        controller.create()
        // A fixed wait is used because the absence of a heartbeat cannot be waited for.
        Thread.sleep(1000)
        assertTrue(server.device(uuid).heartbeats.isEmpty())
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // single() fails unless exactly one network callback was registered by the service.
        val callback = shadowOf(connectivity).networkCallbacks.single() as HeartbeatNetworkCallback
        callback.onAvailable(ShadowNetwork.newInstance(100))
        assertTrue(controller.get().networkAvailable)
        callback.onLost(ShadowNetwork.newInstance(100))
        assertFalse(controller.get().networkAvailable)
        controller.destroy()
    }

    @Test
    fun everyCommandActsAndIsAcknowledged() {
        // Every command, including the unknown self_destruct, must be acknowledged. A null payload
        // leaves the command without a payload key on the server.
        val commands = listOf(
            "reboot" to null, "restart_app" to null, "refresh" to null, "clear_cache" to null,
            "screenshot" to null, "update_app" to null, "volume" to """{"level": 30}""", "brightness" to """{"level": 70}""",
            "screen_off" to null, "screen_on" to null, "lock" to null, "unlock" to null,
            "orientation" to """{"orientation": "portrait"}""", "set_reboot_schedule" to """{"reboot_time": "03:00"}""",
            "set_sleep_schedule" to """{"start": "23:00", "end": "06:00"}""", "display_message" to """{"text": "Hi"}""",
            "get_logs" to null, "delete_content" to """{"content_id": "5"}""", "set_pin" to """{"pin": "2468"}""",
            "self_destruct" to null
        )
        val media = File(app.getExternalFilesDir(null), "media").apply { mkdirs() }
        val five = File(media, "content_5_a.png").apply { writeText("x") }
        val cached = File(app.cacheDir, "tmp.bin").apply { writeText("x") }
        // The server gives each command a rising id and sends it once, in the next heartbeat's
        // pending_commands.
        commands.forEach { (type, payload) -> server.queueCommand(uuid, type, payload?.let { JsonParser.parseString(it).asJsonObject }) }
        val controller = service()
        waitFor("acks") { server.device(uuid).acks.size == commands.size }
        // The server stores the command's type with each ack. All types here differ, so associate
        // keeps one message per type.
        val acks = server.device(uuid).acks.associate { it["type"].asString to it["message"].asString }
        assertEquals("Volume set to 30", acks["volume"])
        assertEquals("Brightness set to 70", acks["brightness"])
        assertEquals("Orientation set to portrait", acks["orientation"])
        assertEquals("Sleep schedule set: 23:00 - 06:00", acks["set_sleep_schedule"])
        assertEquals("Unknown command type", acks["self_destruct"])
        // Either outcome of the log upload is accepted.
        assertTrue(acks["get_logs"]!!.startsWith("Logs uploaded") || acks["get_logs"]!!.startsWith("Failed to get logs"))
        val prefs = app.getPrefs().getPreferences()
        assertEquals(30, prefs.getInt("volume", 0))
        // These expect the later command of each opposing pair to win: screen_on after screen_off,
        // and unlock after lock. They rely on commands being applied in queue order.
        assertTrue(prefs.getBoolean("screen_on", false))
        assertFalse(prefs.getBoolean("is_locked", true))
        assertEquals("portrait", prefs.getString("orientation", null))
        assertEquals("03:00", prefs.getString("scheduled_reboot_time", null))
        assertEquals("2468", prefs.getString("lock_pin", null))
        // delete_content names content 5, and clear_cache is expected to empty the cache
        // directory.
        assertFalse(five.exists() || cached.exists())
        val forwarded = broadcasts("com.tornedex.player.PROCESS_COMMAND").map { it.getStringExtra("command_type") }
        // containsAll checks only that these types were forwarded, not that the others were
        // handled without forwarding.
        assertTrue(forwarded.containsAll(listOf("reboot", "restart_app", "clear_cache", "screenshot", "update_app", "brightness",
            "screen_off", "screen_on", "orientation", "display_message", "delete_content")))
        controller.destroy()
    }

    @Test
    fun commandWithoutLevelUses50AndPinCommandWithoutPinIsRefused() {
        server.queueCommand(uuid, "volume", null)
        server.queueCommand(uuid, "set_pin", JsonObject())
        server.queueCommand(uuid, "refresh", null)
        val controller = service()
        // The acks are read by index, so this relies on the player acknowledging the three
        // commands in queue order.
        waitFor("acks") { server.device(uuid).acks.size == 3 }
        assertEquals("Volume set to 50", server.device(uuid).acks[0]["message"].asString)
        assertEquals("No PIN given", server.device(uuid).acks[1]["message"].asString)
        assertEquals("refresh", server.device(uuid).acks[2]["type"].asString)
        controller.destroy()
    }

    @Test
    fun schedulesRebootSleepAcrossMidnightAndCec() {
        val prefs = app.getPrefs().getPreferences()
        // The reboot time stays within seven minutes of now on the same day: before noon it lies
        // ahead, after noon behind. At 09:00 it stores 09:07, at 15:00 14:53. The sleep window
        // starts after it ends, so it crosses midnight and covers now. At 15:00 it runs 14:00 to
        // 13:00 the next day. CEC power is from 16:00 to 17:00, so the expected power is off.
        prefs.edit().putString("scheduled_reboot_time", clock(if (LocalTime.now().hour < 12) 7 else -7))
            .putString("sleep_start_time", clock(-60)).putString("sleep_end_time", clock(-120))
            .putString("cec_power_on", clock(60)).putString("cec_power_off", clock(120)).commit()
        val controller = service()
        waitFor("heartbeat applied") { broadcasts("com.tornedex.player.CEC_POWER").isNotEmpty() }
        val commands = broadcasts("com.tornedex.player.PROCESS_COMMAND").map { it.getStringExtra("command_type") }
        // Exactly these two forwarded commands are expected in the first pass, in this order.
        assertEquals(listOf("reboot", "screen_off"), commands)
        assertNotNull(prefs.getString("last_reboot_date", null))
        assertFalse(prefs.getBoolean("screen_on", true))
        assertFalse(broadcasts("com.tornedex.player.CEC_POWER")[0].getBooleanExtra("power", true))
        controller.destroy()
        // the window has ended by the next pass, which wakes the screen and then runs a screen_off command
        prefs.edit().putString("sleep_start_time", clock(60)).putString("sleep_end_time", clock(120)).commit()
        // This command is sent only in the next heartbeat. The server marks it sent, so the third
        // pass gets no command.
        server.queueCommand(uuid, "screen_off", null)
        val nextPass = service()
        waitFor("next pass") { broadcasts("com.tornedex.player.CEC_POWER").size == 2 }
        // The scheduled reboot time is still close to now, yet only the first pass is expected to
        // reboot.
        assertEquals(1, broadcasts("com.tornedex.player.PROCESS_COMMAND").count { it.getStringExtra("command_type") == "reboot" })
        nextPass.destroy()
        val thirdPass = service()
        waitFor("third pass") { broadcasts("com.tornedex.player.CEC_POWER").size == 3 }
        // The third pass adds no command: the window already ended, the screen is off again, and
        // the earlier screen_off was not resent.
        assertEquals(listOf("reboot", "screen_off", "screen_on", "screen_off"),
            broadcasts("com.tornedex.player.PROCESS_COMMAND").map { it.getStringExtra("command_type") })
        assertFalse(prefs.getBoolean("screen_on", true))
        thirdPass.destroy()
    }

    @Test
    fun playLogsAreFlushedWhenTheServiceStopsAndAFailedSendKeepsThem() {
        val dao = AppDatabase.getInstance(app).getPlayLogDao()
        // The two rows differ in the last flag, and only the first is expected to count as
        // unuploaded.
        dao.insert(PlayLogEntity(0, uuid, 1, 7L, "2026-12-17T10:00:00Z", null, 10, true, false))
        dao.insert(PlayLogEntity(0, uuid, 2, null, "2026-12-17T10:00:10Z", null, 10, true, true))
        assertEquals(listOf(1L), dao.getUnuploaded().map { it.contentId })
        val controller = service()
        waitFor("heartbeat") { server.device(uuid).heartbeats.isNotEmpty() }
        // the server answers only after destroy has returned, so a flush on the main thread would time out
        synchronized(server) { controller.destroy() }
        waitFor("flushed") { dao.getUnuploaded().isEmpty() }
        assertEquals(1, server.device(uuid).playLogs.size)
        // The 7 comes from the first row's playlist field. The second row must not have been sent.
        assertEquals(7, server.device(uuid).playLogs[0]["playlist_id"].asInt)

        dao.insert(PlayLogEntity(0, uuid, 3, null, "2026-12-17T10:01:00Z", null, 10, true, false))
        dao.insert(PlayLogEntity(0, uuid, 4, null, "2026-12-17T10:01:10Z", null, 10, true, false))
        val offline = service()
        // Stopping the server before destroy makes the flush on destroy fail, so both rows must
        // stay unuploaded.
        server.stop()
        offline.destroy()
        waitFor("failed send") { ShadowLog.getLogsForTag("HeartbeatService").any { it.msg.startsWith("Failed to flush log") } }
        assertEquals(listOf(3L, 4L), dao.getUnuploaded().map { it.contentId })
    }

    @Test
    fun selfUpdateDownloadsChecksHashAndInstallsThroughPackageInstaller() {
        // Any file the server serves under /media/ serves as the package. The good hash is that
        // file's MD5, given in upper case.
        val apk = File(server.mediaDir, "clip.mp4")
        val good = AppUpdateInfo("3.3.0", 45, server.url() + "/media/clip.mp4", AppUpdater.md5Hex(apk).uppercase())
        val service = service().get()
        // A hash that does not match is expected to leave neither the downloaded file nor an
        // installer session.
        AppUpdater().installUpdate(service, good.copy(hash = "0123456789abcdef0123456789abcdef"))
        assertFalse(File(service.getExternalFilesDir(null), "updates/kioskapp-v3.3.0.apk").exists())
        assertTrue(app.packageManager.packageInstaller.allSessions.isEmpty())
        // The update reaches the player as a field of the next heartbeat, serialized from the same
        // info.
        server.queue(uuid, "app_update", com.google.gson.Gson().toJsonTree(good))
        // The service is not destroyed, so the install can run to its end.
        Robolectric.buildService(HeartbeatService::class.java).create()
        // the install runs on past the test unless it is waited for to its end
        waitFor("install through the heartbeat") { app.packageManager.packageInstaller.allSessions.size == 1 &&
            ShadowLog.getLogsForTag("AppUpdateService").any { it.msg == "PackageInstaller session committed" } }
    }

    @Test
    fun intentInstallLeavesKioskAndOffersTheApkThroughTheFileProvider() {
        app.getPrefs().setLocked(true)
        val service = service().get()
        // The file must exist at the updates path before the intent install is tried.
        val apk = File(service.getExternalFilesDir(null), "updates/kioskapp-v3.3.0.apk").apply { parentFile!!.mkdirs(); writeText("apk") }
        AppUpdater.installWithIntent(AppUpdater(), service, apk)
        // Installing through an intent is expected to clear the stored lock and broadcast a kiosk
        // pause first.
        assertFalse(app.getPrefs().getPreferences().getBoolean("is_locked", true))
        assertEquals(1, broadcasts("com.tornedex.player.PAUSE_KIOSK_FOR_UPDATE").size)
        val install = shadowOf(app).nextStartedActivity
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.action)
        assertEquals("com.tornedex.player.fileprovider", install.data!!.authority)
    }

    @Test
    fun installerResultAsksForConfirmationWhenNeeded() {
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // With STATUS_PENDING_USER_ACTION, the confirmation intent carried in EXTRA_INTENT is
        // expected to be started. With STATUS_SUCCESS, no activity is started.
        AppUpdateReceiver().onReceive(app, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirm))
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(app).nextStartedActivity.action)
        AppUpdateReceiver().onReceive(app, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun crashReportsAreRedactedKeptToTwentyAndSentAtNextStart() {
        val reporter = CrashReporter(app, app.getPrefs().getServerUrl(), uuid)
        // Twenty-one crashes are saved, and each message carries a bearer token, a token value and
        // a password.
        for (i in 1..21) reporter.saveCrash("main", RuntimeException("crash $i Bearer abc.def token=xyz password:hunter2"))
        val stored = JsonParser.parseString(reporter.prefs.getString("pending_crashes", "[]")).asJsonArray
        assertEquals(20, stored.size())
        // Only the newest twenty are kept, so crash 1 is dropped and the first entry is crash 2.
        // The trailing space keeps "crash 20" and "crash 21" from matching.
        assertTrue(stored[0].asJsonObject["message"].asString.startsWith("crash 2 "))
        // Each value is expected to be replaced, and the password's colon becomes an equals sign.
        assertTrue(stored[19].asJsonObject["stack_trace"].asString.contains("Bearer [REDACTED] token=[REDACTED] password=[REDACTED]"))

        app.crashHandler = reporter
        // Starting the activity is what triggers sending the pending crashes, all twenty in one
        // report. The stored key is removed afterwards.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("crash report") { server.device(uuid).crashReports.isNotEmpty() }
        assertEquals(20, server.device(uuid).crashReports[0]["crashes"].asJsonArray.size())
        waitFor("cleared") { !reporter.prefs.contains("pending_crashes") }
    }

    @Test
    fun crashHandlerWritesCrashFileAndSchedulesRestart() {
        // The exit check turns the handler's process exit into an exception. The empty permission
        // check lets the manager itself be set and removed.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: java.security.Permission) {}
        })
        try {
            CrashHandler(app).uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        } catch (exit: SecurityException) {
            // the test JVM refuses the handler's exitProcess
        } finally {
            System.setSecurityManager(null)
        }
        // The crash file is expected to begin with the exception's simple class name and message.
        assertTrue(File(app.getExternalFilesDir(null), "crash.txt").readText().startsWith("IllegalStateException: boom"))
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm
        // A restart alarm is expected, measured from boot time rather than wall-clock time.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm!!.type)
    }

    @Test
    fun bootReceiverStartsThePlayer() {
        for (action in listOf(Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON", Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // Sent to the app's own package. Idling the main looper delivers the broadcast, and
            // each delivery is expected to start MainActivity once.
            app.sendBroadcast(Intent(action).setPackage(app.packageName))
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        // Any other action, delivered straight to the receiver, must start nothing.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
