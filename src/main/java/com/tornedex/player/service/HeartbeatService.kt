/*
 * Runs a foreground Android service that reports device state to a server every 15 minutes and
 * then acts on the server's reply. Each pass of the heartbeat loop first checks the stored reboot
 * time and the display sleep window. It then gathers disk, battery, IP, WiFi and preference values
 * into a HeartbeatRequest. The reply can store settings in shared preferences, broadcast intents
 * to the rest of the app, run pending commands and delete media files. Two more loops on the same
 * IO scope upload unsent play logs and re-apply the stored CEC and volume schedules, and onDestroy
 * cancels all three. Results reach other components through broadcast actions and preference keys,
 * so those strings must match what their receivers and readers use.
 */
package com.tornedex.player.service

import display.DisplayController

import settings.AppPrefs

import app.heartbeat.AppUpdater
import app.heartbeat.HeartbeatNetworkCallback

import app.player.tasks.AndroidCompat

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.os.StatFs
import android.os.SystemClock
import android.util.Log

import androidx.core.app.NotificationCompat

import com.tornedex.player.TorneDexApp
import com.tornedex.player.MainActivity
import com.tornedex.player.R
import com.tornedex.player.api.ApiClient
import com.tornedex.player.data.AppDatabase
import com.tornedex.player.data.models.CommandData
import com.tornedex.player.data.models.HeartbeatRequest
import com.tornedex.player.data.models.PlayLogRequest
import com.tornedex.player.data.models.VolumeRule
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import java.net.Inet4Address
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/**
 * The service returns START_STICKY, so Android recreates it after killing it. Its periodic work
 * runs in coroutines on the IO scope below; only the field write in onStartCommand happens on the
 * calling thread.
 */
class HeartbeatService : Service() {
    /**
     * Assigned from the application's AppPrefs in onCreate before any loop is launched, so every
     * coroutine that reads it sees it set.
     */
    private lateinit var prefs: AppPrefs
    /**
     * The SupervisorJob keeps an exception that escapes one launched loop from cancelling the
     * other loops. onDestroy cancels the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Handle for the loop that runs the reboot check, the sleep schedule and the heartbeat; kept
     * so onDestroy can cancel it.
     */
    private var heartbeatJob: Job? = null
    /**
     * Handle for the loop that flushes play logs every heartbeatIntervalMs.
     */
    private var scheduleJob: Job? = null

    /**
     * Set from the content_name extra of an UPDATE_CONTENT start intent and sent as currentContent
     * in the next heartbeat. It is null until such an intent arrives.
     */
    private var currentContentName: String? = null
    /**
     * Captured when the service instance is constructed. elapsedRealtime keeps counting through
     * deep sleep, so uptimeSeconds in the heartbeat is the time since this service was created,
     * not since the device booted.
     */
    private val startedAt: Long = SystemClock.elapsedRealtime()

    /**
     * 15 minutes (900 000 ms). This is the pause after each heartbeat pass and also the period of
     * the play-log flush.
     */
    private val heartbeatIntervalMs = 15 * 60 * 1000L
    /**
     * 5 minutes (300 000 ms): the period of the loop that re-applies the CEC and volume schedules.
     */
    private val updateIntervalMs = 5 * 60 * 1000L
    private var pendingVolume: Int = 0

    // Schedule re-check job and cached WiFi signal
    private var monitorJob: Job? = null
    /**
     * The last WiFi level read by sendHeartbeat, reused while it is less than 30 seconds old. A
     * null value forces a fresh read.
     */
    private var signalLevel: Int? = null
    /**
     * elapsedRealtime of the last successful WiFi read. It starts at 0, so the first heartbeat
     * always reads.
     */
    private var lastSignalCheck: Long = 0L

    // Network connectivity
    private var networkCallback: HeartbeatNetworkCallback? = null
    /**
     * Starts true, so the first heartbeat is attempted before anything reports on connectivity. It
     * is internal, so other classes in the module can set it; sendHeartbeat skips the whole pass
     * while it is false.
     */
    internal var networkAvailable = true

    /**
     * These helpers take the service as a parameter and reach its private members through it. They
     * keep no state of their own.
     */
    companion object {
        /**
         * Builds one status report, posts it, and applies each section of the reply in a fixed
         * order. Any exception from the call or from handling the reply is logged and ends the
         * pass, so later sections of that reply are not applied. The calling loop continues
         * whatever happens here.
         */
        private suspend fun sendHeartbeat(service: HeartbeatService) {
            // Returns before reading any device state. An offline pass therefore sends nothing,
            // and the schedules that a reply would re-apply are not re-applied on this path.
            if (!service.networkAvailable) {
                Log.d("HeartbeatService", "Network unavailable, skipping heartbeat")
                return
            }

            // Disk usage — /data partition
            val (diskTotalMb, diskUsedMb) = try {
                // Free space uses availableBlocks, the blocks usable by apps, so used = total −
                // available includes blocks reserved for the system. Both values are divided by 1
                // 048 576 with integer division, so 32 000 000 000 bytes gives 30 517 MB. Any
                // failure reports 0 and 0.
                val statFs = StatFs(Environment.getDataDirectory().path)
                val totalBytes = statFs.blockSizeLong * statFs.blockCountLong
                val freeBytes = statFs.blockSizeLong * statFs.availableBlocksLong
                val usedBytes = totalBytes - freeBytes
                totalBytes / (1024 * 1024) to usedBytes / (1024 * 1024)
            } catch (e: Exception) {
                0L to 0L
            }

            // Battery
            val (battery, charging) = try {
                // Capacity is a percentage, clamped to 0..100. FULL counts as charging, so a
                // device on power at 100 % reports true. Any failure reports battery -1 and
                // charging false, and the server receives those values as they are.
                val batteryManager = service.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                val level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                val status = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)
                val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                level.coerceIn(0, 100) to isCharging
            } catch (e: Exception) {
                -1 to false
            }

            // Collect extended device info
            val uuid = service.prefs.getUuid()
            // Takes the first IPv4 address that is not loopback, across all interfaces in the
            // order the system lists them. With several active interfaces it can be any one of
            // them. No such address, or an exception, sends null.
            val ipAddress = try {
                NetworkInterface.getNetworkInterfaces()
                    .let { Collections.list(it).flatMap { iface -> Collections.list(iface.inetAddresses) } }
                    .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
                    ?.hostAddress
            } catch (e: Exception) {
                Log.e("HeartbeatService", "Failed to get IP address: ${e.message}")
                null
            }

            // This same value is written to lastSignalCheck on a fresh read, so the 30-second
            // window counts from this moment.
            val now = SystemClock.elapsedRealtime()
            // Throttle WiFi signal check to 30s
            var wifiSignal: Int? = service.signalLevel
            // Reads WiFi again when the cached reading is 30 000 ms old or more, or when it is
            // null. For example, a last read at 100 000 and now at 125 000 gives 25 000, so a
            // non-null cached level is reused.
            if (now - service.lastSignalCheck >= 30_000 || wifiSignal == null) {
                wifiSignal = try {
                    // If this block throws, the cache fields stay unchanged and wifiSignal becomes
                    // null, so the next pass retries. A successful read that yields a null level
                    // also caches null, which forces a re-read on the next pass too.
                    val wifiManager = service.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val wifiInfo = wifiManager.connectionInfo
                    // calculateSignalLevel with 100 levels maps the RSSI onto 0..99. Missing
                    // connection info, or an RSSI of exactly -127, gives null instead.
                    val level = if (wifiInfo != null && wifiInfo.rssi != -127) {
                        WifiManager.calculateSignalLevel(wifiInfo.rssi, 100)
                    } else null
                    service.signalLevel = level
                    service.lastSignalCheck = now
                    level
                } catch (e: Exception) {
                    null
                }
            }

            // These are stored preference values, not live device readings. The volume key, for
            // example, is written by the volume command, not by the volume schedule, which changes
            // only the audio stream.
            val screenOn = service.prefs.getPreferences().getBoolean("screen_on", true)
            val volume = service.prefs.getPreferences().getInt("volume", 50)
            val locked = service.prefs.getPreferences().getBoolean("is_locked", false)
            // Whole seconds since startedAt, truncated: 125 999 ms gives 125.
            val runtimeSeconds = (SystemClock.elapsedRealtime() - service.startedAt) / 1000

            // storageFreeMb is derived from the two already-rounded values, so it can differ by
            // one MB from converting the free bytes directly. versionCode here is a fixed literal,
            // and an offered update must exceed that same number further below.
            val request = HeartbeatRequest(
                uuid = uuid,
                ipAddress = ipAddress,
                storageTotalMb = diskTotalMb,
                storageUsedMb = diskUsedMb,
                storageFreeMb = diskTotalMb - diskUsedMb,
                wifiSignal = wifiSignal,
                currentContent = service.currentContentName,
                appVersion = "3.2.1",
                versionCode = 44,
                screenOn = screenOn,
                volume = volume,
                isLocked = locked,
                uptimeSeconds = runtimeSeconds,
                batteryLevel = battery,
                isCharging = charging
            )

            try {
                // The heartbeat call suspends on this loop's IO coroutine. A non-2xx status only
                // logs its code, and a null body skips all reply handling.
                val response = ApiClient.api.heartbeat(request)
                if (response.isSuccessful) {
                    val body = response.body()
                    body?.let {
                        // Download speed limit is clamped to 1..100 Mbps but not applied yet
                        val speedMbps = it.downloadSpeedLimitMbps?.toInt()
                        if (speedMbps != null && speedMbps > 0) {
                            speedMbps.coerceIn(1, 100)
                        }

                        // First playlist detection - send immediate sync on first playlist
                        if (it.hasUpdate) {
                            // This local prefs shadows the service field and is the
                            // SharedPreferences object itself. The flag is written before the
                            // broadcast and never cleared here, so TRIGGER_SYNC goes out only for
                            // the first reply with hasUpdate; later replies with hasUpdate do
                            // nothing in this block.
                            val prefs = service.prefs.getPreferences()
                            val hasReceivedFirstPlaylist = prefs.getBoolean("has_received_first_playlist", false)
                            if (!hasReceivedFirstPlaylist) {
                                Log.i("HeartbeatService", "First playlist available, triggering initial sync")
                                prefs.edit().putBoolean("has_received_first_playlist", true).apply()
                                service.sendBroadcast(Intent("com.tornedex.player.TRIGGER_SYNC"))
                            }
                        }

                        // Emergency alert handling
                        val emergencyAlert = it.emergencyAlert
                        // Sent on every reply that carries an alert, so receivers get the same
                        // alert again every 15 minutes for as long as the server keeps including
                        // it.
                        if (emergencyAlert != null) {
                            // Broadcast emergency alert intent
                            val alertIntent = Intent("com.tornedex.player.EMERGENCY_ALERT").apply {
                                putExtra("alert_title", emergencyAlert.title)
                                putExtra("alert_message", emergencyAlert.message)
                                putExtra("alert_bg_color", emergencyAlert.backgroundColor)
                                putExtra("alert_text_color", emergencyAlert.textColor)
                                putExtra("alert_media_url", emergencyAlert.mediaUrl)
                            }
                            service.sendBroadcast(alertIntent)
                        }

                        // PIN storage
                        val lockPin = it.lockPin
                        // Stored on every reply that includes a PIN, without comparing it to the
                        // stored one.
                        if (lockPin != null) {
                            service.prefs.setPin(lockPin)
                        }

                        // Lock state change
                        val newIsLocked = it.isLocked
                        // Compared with the stored is_locked, so LOCK_STATE_CHANGED goes out only
                        // on a real change. A null value in the reply leaves the lock state as it
                        // is.
                        if (newIsLocked != null && newIsLocked != service.prefs.getPreferences().getBoolean("is_locked", false)) {
                            service.prefs.setLocked(newIsLocked)
                            val lockIntent = Intent("com.tornedex.player.LOCK_STATE_CHANGED")
                            service.sendBroadcast(lockIntent)
                        }

                        // Handle app update
                        val appUpdate = it.appUpdate
                        if (appUpdate != null) {
                            Log.i("HeartbeatService", "App update available: v${appUpdate.version} (code ${appUpdate.versionCode})")
                            // Installs only when the offered code is above the literal 44 sent in
                            // the request; an equal or older code is only logged. The install runs
                            // on a new scope that is not tied to this service's scope, so
                            // onDestroy's scope.cancel does not stop it, and this pass does not
                            // wait for it.
                            if (appUpdate.versionCode > 44) {
                                val appUpdater = AppUpdater()
                                CoroutineScope(Dispatchers.IO).launch {
                                    appUpdater.installUpdate(service, appUpdate)
                                }
                            }
                        }

                        // Handle pending commands
                        val pendingCommands = it.pendingCommands
                        if (pendingCommands != null) {
                            // Commands run one after another in list order, and each awaits its
                            // own acknowledgement before the next starts. processCommand catches
                            // its own exceptions, so one failing command does not stop the rest.
                            for (command in pendingCommands) {
                                service.processCommand(command)
                            }
                        }

                        // Check for content changes
                        if (it.hasChanges) {
                            Log.i("HeartbeatService", "Server indicates content changed, notifying MainActivity")
                            val contentChangedIntent = Intent("com.tornedex.player.CONTENT_CHANGED")
                            service.sendBroadcast(contentChangedIntent)
                        }

                        // Video wall changes — store in SharedPreferences and broadcast the change
                        val newVideoWall = it.videoWall
                        // The reply is serialised with Gson and compared as a string with the
                        // stored JSON. Null against null counts as no change. A reply without
                        // videoWall after a wall was stored writes null and broadcasts, so leaving
                        // the field out clears the wall.
                        val newWallJson = if (newVideoWall != null) Gson().toJson(newVideoWall) else null
                        if (newWallJson != service.prefs.getPreferences().getString("video_wall", null)) {
                            service.prefs.getPreferences().edit().putString("video_wall", newWallJson).apply()
                            service.sendBroadcast(Intent("com.tornedex.player.VIDEO_WALL_CHANGED"))
                            // Describes the layout for the log only, for example 3x2 col=1 row=0,
                            // or none when cleared.
                            val wallDesc = newVideoWall?.let { vw -> "${vw.cols}x${vw.rows} col=${vw.col} row=${vw.row}" } ?: "none"
                            Log.i("HeartbeatService", "Video wall updated: $wallDesc")
                        }

                        // Cleanup — delete local files for deleted content
                        val contentToDelete = it.contentToDelete
                        // confirmContentDeletion runs on this coroutine's thread and makes a
                        // blocking HTTP call, so handling of the rest of this reply waits until it
                        // finishes.
                        if (!contentToDelete.isNullOrEmpty()) {
                            // Delete files and confirm with the server
                            service.confirmContentDeletion(contentToDelete)
                        }

                        // CEC schedule — save to prefs and apply immediately
                        val cecSchedule = it.cecSchedule
                        if (cecSchedule != null) {
                            // A missing power_on or power_off is stored as an empty string, which
                            // makes applyCecSchedule return without broadcasting. The two keys are
                            // written in separate edits.
                            service.prefs.getPreferences().edit()
                                .putString("cec_power_on", cecSchedule.powerOn ?: "")
                                .apply()
                            service.prefs.getPreferences().edit()
                                .putString("cec_power_off", cecSchedule.powerOff ?: "")
                                .apply()
                        }
                        service.applyCecSchedule()  // Apply even if server didn't send cec_schedule (uses cached prefs)

                        // Volume schedule — store JSON array, then apply the active rule
                        val volumeSchedule = it.volumeSchedule
                        // A missing or empty list leaves the stored schedule untouched, so
                        // applyVolumeSchedule keeps using whatever JSON was stored before.
                        if (volumeSchedule != null && volumeSchedule.isNotEmpty()) {
                            service.prefs.getPreferences().edit()
                                .putString("volume_schedule_json", Gson().toJson(volumeSchedule))
                                .apply()
                        }
                        service.applyVolumeSchedule()  // Apply current time's rule

                        // Backup WiFi — store SSID and password
                        val backupWifi = it.backupWifi
                        // Stored as plain preference strings; null fields become empty strings.
                        if (backupWifi != null) {
                            service.prefs.getPreferences().edit()
                                .putString("backup_wifi_ssid", backupWifi.ssid ?: "")
                                .apply()
                            service.prefs.getPreferences().edit()
                                .putString("backup_wifi_password", backupWifi.password ?: "")
                                .apply()
                        }

                        // Download window — store in prefs
                        val downloadWindow = it.downloadWindow
                        // Stored as Gson JSON of the reply's object. A reply without this field
                        // keeps the previously stored value.
                        if (downloadWindow != null) {
                            service.prefs.getPreferences().edit()
                                .putString("download_window_json", Gson().toJson(downloadWindow))
                                .apply()
                        }
                    }
                } else {
                    Log.w("HeartbeatService", "Heartbeat response error: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e("HeartbeatService", "Heartbeat network error: ${e.message}")
            }
        }

        // Scheduled reboot check (HH:MM format)
        private fun checkScheduledReboot(service: HeartbeatService) {
            // No stored time means no scheduled reboot. last_reboot_date limits the reboot to one
            // per calendar day, formatted in the device's default time zone.
            val rebootTime = service.prefs.getPreferences().getString("scheduled_reboot_time", null) ?: return
            val currentDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            if (service.prefs.getPreferences().getString("last_reboot_date", null) == currentDate) return
            try {
                val cal = Calendar.getInstance()
                // Minutes since local midnight; for example, 03:07 gives 187.
                val currentMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
                val parts = rebootTime.split(":")
                // Expects HH:MM. A value without a colon, or with non-digits, throws into the
                // catch below, and the check fails the same way on every pass while that value is
                // stored.
                val targetMinutes = parts[0].toInt() * 60 + parts[1].toInt()
                // Passes come 15 minutes apart, so the window spans 17 minutes to hold one of them.
                if (Math.abs(currentMinutes - targetMinutes) <= 8) {
                    // Example: a target of 03:00 is 180, and a pass at 03:07 is 187. The
                    // difference of 7 is within 8, so the reboot fires; a pass at 03:09 gives 9
                    // and does not fire.
                    Log.i("HeartbeatService", "Scheduled reboot time reached ($rebootTime) - rebooting")
                    // The date is stored before the broadcast, so even if the reboot never
                    // happens, no second attempt is made that day.
                    service.prefs.getPreferences().edit().putString("last_reboot_date", currentDate).apply()
                    // Uses the same PROCESS_COMMAND form as broadcastCommand, with command_id -1.
                    // No server acknowledgement is sent for it.
                    val rebootIntent = Intent("com.tornedex.player.PROCESS_COMMAND").apply {
                        putExtra("command_type", "reboot")
                        putExtra("command_id", -1L)
                    }
                    service.sendBroadcast(rebootIntent)
                }
            } catch (e: Exception) {
                Log.w("HeartbeatService", "Reboot schedule check failed: ${e.message}")
            }
        }

        // Display sleep schedule check
        private fun applySleepSchedule(service: HeartbeatService) {
            // Both times must be stored; if either one is missing, the display is left as it is.
            val sleepStart = service.prefs.getPreferences().getString("sleep_start_time", null) ?: return
            val sleepEnd = service.prefs.getPreferences().getString("sleep_end_time", null) ?: return
            try {
                val now = Calendar.getInstance()
                val currentMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
                val startParts = sleepStart.split(":")
                val endParts = sleepEnd.split(":")
                val startMinutes = startParts[0].toInt() * 60 + startParts[1].toInt()
                val endMinutes = endParts[0].toInt() * 60 + endParts[1].toInt()

                // When start ≤ end the window lies within one day and excludes its end:
                // 09:00–17:00 covers 540..1019. Otherwise the window wraps midnight: 22:00–06:00
                // gives 1320 and 360, so 23:00 (1380) and 05:59 (359) are inside, while 06:00 is
                // not. Equal start and end give an empty range, so the display never sleeps.
                val inSleepWindow = if (startMinutes <= endMinutes) {
                    currentMinutes in startMinutes until endMinutes
                } else {
                    currentMinutes >= startMinutes || currentMinutes < endMinutes
                }

                if (inSleepWindow) {
                    // Acts only when the stored screen_on changes, so repeated passes inside the
                    // window do not send screen_off again.
                    val screenDeviceState = service.prefs.getPreferences().getBoolean("screen_on", true)
                    if (screenDeviceState) {
                        Log.i("HeartbeatService", "Display sleep schedule active ($sleepStart-$sleepEnd) - turning screen off")
                        service.prefs.setScreenOn(false)
                        // Marks this turn-off as scheduled rather than commanded, so the else
                        // branch turns the screen back on when the window ends.
                        service.prefs.getPreferences().edit().putBoolean("screen_off_by_command", false).apply()
                        val sleepIntent = Intent("com.tornedex.player.PROCESS_COMMAND").apply {
                            putExtra("command_type", "screen_off")
                            putExtra("command_id", -1L)
                        }
                        service.sendBroadcast(sleepIntent)
                        try {
                            // The display is also driven directly after the broadcast. Failures
                            // are swallowed, so the stored state and the broadcast stand either
                            // way.
                            DisplayController(service).screenOff()
                        } catch (_: Exception) {
                        }
                    }
                } else {
                    val screenDeviceState = service.prefs.getPreferences().getBoolean("screen_on", true)
                    // A screen that a screen_off command turned off stays off.
                    if (service.prefs.getPreferences().getBoolean("screen_off_by_command", false)) return
                    // Turns the screen on only when the stored screen_on is false; a screen that
                    // is already on is left alone.
                    if (!screenDeviceState) {
                        Log.i("HeartbeatService", "Display sleep schedule ended - turning screen on")
                        service.prefs.setScreenOn(true)
                        val wakeIntent = Intent("com.tornedex.player.PROCESS_COMMAND").apply {
                            putExtra("command_type", "screen_on")
                            putExtra("command_id", -1L)
                        }
                        service.sendBroadcast(wakeIntent)
                        try {
                            DisplayController(service).screenOn()
                        } catch (_: Exception) {
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w("HeartbeatService", "Display sleep check failed: ${e.message}")
            }
        }
    }

    // Process pending commands from server
    private suspend fun processCommand(cmd: CommandData) {
        // Called for each pending command in a heartbeat reply and for RUN_COMMAND start intents.
        // Most branches acknowledge the command id to the server with a message. Some broadcast
        // first and acknowledge after, others do the reverse, so a receiver may act before or
        // after the server hears about it.
        Log.i("HeartbeatService", "Processing command: ${cmd.type} (id=${cmd.id})")
        try {
            when (cmd.type) {
                "reboot" -> {
                    // For reboot and restart_app, the acknowledgement is awaited before the
                    // broadcast, so it is sent while the process is still running.
                    acknowledgeCommand(cmd.id, "Rebooting")
                    broadcastCommand(cmd)
                }
                "restart_app" -> {
                    acknowledgeCommand(cmd.id, "Restarting app")
                    broadcastCommand(cmd)
                }
                "refresh" -> {
                    // refresh sends TRIGGER_SYNC directly instead of a PROCESS_COMMAND broadcast.
                    acknowledgeCommand(cmd.id, "Refreshing")
                    // Trigger a content sync
                    sendBroadcast(Intent("com.tornedex.player.TRIGGER_SYNC"))
                }
                "clear_cache" -> {
                    try {
                        // Deletes only the direct entries of the media folder and of cacheDir.
                        // File.delete fails on a non-empty subfolder, and such failures are
                        // ignored. The acknowledgement says the cache was cleared whether or not
                        // every delete succeeded.
                        val mediaDir = java.io.File(getExternalFilesDir(null), "media")
                        if (mediaDir.exists()) {
                            mediaDir.listFiles()?.forEach { it.delete() }
                        }
                        cacheDir.listFiles()?.forEach { it.delete() }
                    } catch (e: Exception) {
                        Log.e("HeartbeatService", "Clear cache failed", e)
                    }
                    acknowledgeCommand(cmd.id, "Cache cleared")
                    broadcastCommand(cmd)
                }
                "screenshot" -> {
                    // Broadcast the screenshot request
                    broadcastCommand(cmd)
                    acknowledgeCommand(cmd.id, "Screenshot requested")
                }
                "update_app" -> {
                    // Broadcast the update request
                    broadcastCommand(cmd)
                    acknowledgeCommand(cmd.id, "Update initiated")
                }
                "volume" -> {
                    // A missing or non-numeric level becomes 50, and a decimal such as 70.9
                    // truncates to 70. The level is stored as given, without clamping, although
                    // setVolume clamps what reaches the stream.
                    val level = (cmd.payload?.get("level") as? Number)?.toInt() ?: 50
                    setVolume(level)
                    prefs.getPreferences().edit().putInt("volume", level).apply()
                    acknowledgeCommand(cmd.id, "Volume set to $level")
                }
                "brightness" -> {
                    // level is used only in the acknowledgement text; receivers get the whole
                    // payload as JSON.
                    val level = (cmd.payload?.get("level") as? Number)?.toInt() ?: 50
                    // Broadcast with payload
                    val intent = Intent("com.tornedex.player.PROCESS_COMMAND").apply {
                        putExtra("command_type", cmd.type)
                        putExtra("command_id", cmd.id)
                        cmd.payload?.let { putExtra("command_payload", Gson().toJson(it)) }
                    }
                    sendBroadcast(intent)
                    acknowledgeCommand(cmd.id, "Brightness set to $level")
                }
                "screen_off" -> {
                    // Setting screen_off_by_command to true stops applySleepSchedule from turning
                    // the screen back on when a sleep window ends.
                    prefs.setScreenOn(false)
                    prefs.getPreferences().edit().putBoolean("screen_off_by_command", true).apply()
                    try {
                        DisplayController(this).screenOff()
                    } catch (_: Exception) {
                    }
                    broadcastCommand(cmd)
                    acknowledgeCommand(cmd.id, "Screen off")
                }
                "screen_on" -> {
                    // Display failures are ignored, and the broadcast and acknowledgement still go
                    // out.
                    prefs.setScreenOn(true)
                    try {
                        DisplayController(this).screenOn()
                    } catch (_: Exception) {
                    }
                    broadcastCommand(cmd)
                    acknowledgeCommand(cmd.id, "Screen on")
                }
                "lock" -> {
                    // Lock and unlock always broadcast LOCK_STATE_CHANGED, even when the state is
                    // unchanged. The heartbeat path, by contrast, broadcasts only on a change.
                    prefs.setLocked(true)
                    sendBroadcast(Intent("com.tornedex.player.LOCK_STATE_CHANGED"))
                    acknowledgeCommand(cmd.id, "Device locked")
                }
                "unlock" -> {
                    prefs.setLocked(false)
                    sendBroadcast(Intent("com.tornedex.player.LOCK_STATE_CHANGED"))
                    acknowledgeCommand(cmd.id, "Device unlocked")
                }
                "orientation" -> {
                    // A missing or non-string orientation falls back to landscape.
                    val orientation = (cmd.payload?.get("orientation") as? String) ?: "landscape"
                    prefs.setOrientation(orientation)
                    broadcastCommand(cmd)
                    acknowledgeCommand(cmd.id, "Orientation set to $orientation")
                }
                "set_reboot_schedule" -> {
                    // A missing or non-string reboot_time passes null to setRebootTime, and the
                    // acknowledgement reports the schedule as cleared.
                    val rebootTime = cmd.payload?.get("reboot_time") as? String
                    prefs.setRebootTime(rebootTime)
                    val msg = if (rebootTime != null) "Reboot scheduled at $rebootTime" else "Reboot schedule cleared"
                    acknowledgeCommand(cmd.id, msg)
                }
                "set_sleep_schedule" -> {
                    val sleepStart = cmd.payload?.get("start") as? String
                    val sleepEnd = cmd.payload?.get("end") as? String
                    // Both times must be present to set a schedule. If either is missing, both
                    // keys are written as null, which SharedPreferences treats as removal, so
                    // applySleepSchedule then returns early.
                    if (sleepStart != null && sleepEnd != null) {
                        prefs.getPreferences().edit().putString("sleep_start_time", sleepStart).apply()
                        prefs.getPreferences().edit().putString("sleep_end_time", sleepEnd).apply()
                        acknowledgeCommand(cmd.id, "Sleep schedule set: $sleepStart - $sleepEnd")
                    } else {
                        prefs.getPreferences().edit().putString("sleep_start_time", null).apply()
                        prefs.getPreferences().edit().putString("sleep_end_time", null).apply()
                        acknowledgeCommand(cmd.id, "Sleep schedule cleared")
                    }
                }
                "display_message" -> {
                    // Broadcast the message for display
                    broadcastCommand(cmd)
                    acknowledgeCommand(cmd.id, "Message displayed")
                }
                "get_logs" -> {
                    // Get logcat and upload to server
                    try {
                        // logcat -d dumps the buffer and exits, -t 200 keeps the last 200 lines,
                        // and *:W keeps warnings and above. Because -d makes logcat exit, the
                        // blocking readText below ends; the text is then cut to 50 000 characters.
                        val process = Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-t", "200", "*:W"))
                        val logs = process.inputStream.bufferedReader().readText().take(50000)
                        process.destroy()

                        val client = OkHttpClient()
                        val logsJson = JSONObject().apply {
                            put("uuid", prefs.getUuid())
                            put("logs", logs)
                        }
                        val logsBody = logsJson.toString().toRequestBody("application/json".toMediaType())
                        val logsRequest = Request.Builder()
                            .url("${prefs.getBaseUrl()}/device/upload-logs")
                            .post(logsBody)
                            .build()
                        // A non-2xx status throws into the catch, so the server receives a failure
                        // acknowledgement instead of the upload one. use closes the response in
                        // both cases.
                        client.newCall(logsRequest).execute().use { if (!it.isSuccessful) throw java.io.IOException("HTTP ${it.code}") }
                        acknowledgeCommand(cmd.id, "Logs uploaded (${logs.length} chars)")
                    } catch (e: Exception) {
                        acknowledgeCommand(cmd.id, "Failed to get logs: ${e.message}")
                    }
                }
                "delete_content" -> {
                    try {
                        // A missing or non-string content_id becomes empty and deletes nothing,
                        // but the command is still broadcast and acknowledged. For id 12,
                        // content_12_a.mp4 and content_12.mp4 match, while content_123.mp4 does
                        // not.
                        val contentId = cmd.payload?.get("content_id") as? String ?: ""
                        if (contentId.isNotEmpty()) {
                            val mediaDir = java.io.File(getExternalFilesDir(null), "media")
                            mediaDir.listFiles()
                                ?.filter { it.name.startsWith("content_${contentId}_") || it.name.startsWith("content_${contentId}.") }
                                ?.forEach { it.delete() }
                        }
                    } catch (e: Exception) {
                        Log.e("HeartbeatService", "Delete content failed", e)
                    }
                    broadcastCommand(cmd)
                    acknowledgeCommand(cmd.id, "Content deletion initiated")
                }
                "set_pin" -> {
                    // The return exits processCommand after this acknowledgement, so no PIN is
                    // stored.
                    val pin = cmd.payload?.get("pin") as? String ?: return acknowledgeCommand(cmd.id, "No PIN given")
                    prefs.setPin(pin)
                    acknowledgeCommand(cmd.id, "PIN updated")
                }
                else -> {
                    Log.w("HeartbeatService", "Unknown command type: ${cmd.type}")
                    // Unknown types are still acknowledged, so the server learns they were
                    // received.
                    acknowledgeCommand(cmd.id, "Unknown command type")
                }
            }
        } catch (e: Exception) {
            // acknowledgeCommand catches its own errors, so exceptions reaching here come from the
            // branch's own work, and the command is then acknowledged with the error text. A
            // branch that fails after its first acknowledgement is acknowledged a second time.
            Log.e("HeartbeatService", "Error processing command ${cmd.type}: ${e.message}")
            acknowledgeCommand(cmd.id, "Error: ${e.message}")
        }
    }

    /**
     * Posts the message for one command id. Any failure is only logged, so callers never see an
     * exception and nothing is retried from here.
     */
    private suspend fun acknowledgeCommand(commandId: Long, message: String) {
        try {
            val request = com.tornedex.player.data.models.CommandAckRequest(
                uuid = prefs.getUuid(),
                message = message
            )
            ApiClient.api.acknowledgeCommand(commandId, request)
        } catch (e: Exception) {
            Log.e("HeartbeatService", "Failed to acknowledge command $commandId: ${e.message}")
        }
    }

    /**
     * Forwards a command to in-app receivers as PROCESS_COMMAND with its type, its id and, when
     * present, the payload serialised with Gson under command_payload.
     */
    private fun broadcastCommand(cmd: CommandData) {
        val intent = Intent("com.tornedex.player.PROCESS_COMMAND").apply {
            putExtra("command_type", cmd.type)
            putExtra("command_id", cmd.id)
            cmd.payload?.let { putExtra("command_payload", Gson().toJson(it)) }
        }
        sendBroadcast(intent)
    }

    /**
     * Maps a 0..100 level onto the music stream's range with integer division. Level 50 with a
     * maximum of 15 gives 750 / 100 = 7, and level 150 gives 22, which is clamped to 15. Flag 0
     * shows no volume UI.
     */
    private fun setVolume(level: Int) {
        try {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val targetVolume = (level * maxVolume / 100).coerceIn(0, maxVolume)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0)
        } catch (e: Exception) {
            Log.e("HeartbeatService", "Failed to set volume: ${e.message}")
        }
    }

    /**
     * The notification channel and foreground notification are set up before the loops launch. A
     * startForeground failure is only logged and does not stop the loops from starting.
     */
    override fun onCreate() {
        super.onCreate()
        prefs = TorneDexApp.instance.prefs

        // Notification channels exist from API 26 on. The notification below names channel
        // tornedex_heartbeat, and on those versions a notification posted to a channel that does
        // not exist is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = AndroidCompat.createHeartbeatChannel()
                .apply(AndroidCompat::setChannelDescription)
                .apply(AndroidCompat::hideBadge)
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Android 14 and later require a foreground service type here, and data sync is
                // declared. 1001 is the notification id.
                startForeground(
                    1001,
                    createNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
                )
            } else {
                startForeground(1001, createNotification())
            }
        } catch (e: Exception) {
            Log.e("HeartbeatService", "Failed to start foreground: ${e.message}")
        }

        // The first pass runs at once, and each pass is followed by a 15-minute pause, so passes
        // start 15 minutes plus the pass's own duration apart. The reboot and sleep checks come
        // before sendHeartbeat, so they still run when the network is down.
        heartbeatJob = scope.launch(Dispatchers.IO) {
            while (true) {
                // Scheduled reboot check (runs independently of network)
                checkScheduledReboot(this@HeartbeatService)
                // Display sleep schedule (off-hours)
                applySleepSchedule(this@HeartbeatService)
                sendHeartbeat(this@HeartbeatService)
                delay(heartbeatIntervalMs)
            }
        }

        // Periodic flush of pending play logs
        scheduleJob = scope.launch(Dispatchers.IO) {
            while (true) {
                // The loop waits first, so the first flush happens 15 minutes after start rather
                // than at creation.
                delay(heartbeatIntervalMs)
                try { flushPlayLogs() } catch (e: Exception) { Log.w("HeartbeatService", "Play log flush error: ${e.message}") }
            }
        }

        // Periodic re-check of stored CEC and volume schedules
        monitorJob = scope.launch(Dispatchers.IO) {
            while (true) {
                // Re-applies the stored schedules every 5 minutes even without a heartbeat reply,
                // so schedule boundaries take effect within about 5 minutes.
                delay(updateIntervalMs)
                applyCecSchedule()
                applyVolumeSchedule()
            }
        }

        // Network connectivity callback
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // The callback object is kept in the field so onDestroy can unregister the same instance.
        networkCallback = HeartbeatNetworkCallback(this)
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // Only networks with internet capability are requested. Registration happens after the
        // loops start, so the first heartbeat sees networkAvailable at its initial true.
        cm.registerNetworkCallback(networkRequest, networkCallback!!)
    }

    /**
     * Uploads unsent play logs one by one in the order the query returns them, blocking the
     * calling thread through runBlocking. A rejected response leaves that log unsent and moves on.
     * An exception stops the loop, so the remaining logs wait for the next flush.
     */
    private fun flushPlayLogs() {
        try {
            val db = AppDatabase.getInstance(this)
            val pending = runBlocking { db.getPlayLogDao().getUnuploaded() }
            if (pending.isEmpty()) return
            Log.i("HeartbeatService", "Flushing ${pending.size} pending play logs")
            for (log in pending) {
                try {
                    val resp = runBlocking {
                        ApiClient.api.logPlay(PlayLogRequest(
                            uuid = log.uuid,
                            contentId = log.contentId,
                            playlistId = log.playlistId,
                            startedAt = log.startedAt,
                            endedAt = log.endedAt,
                            durationSeconds = log.durationSeconds,
                            completed = log.completed
                        ))
                    }
                    if (resp.isSuccessful) {
                        // A log is marked only after a successful response. If the process dies
                        // between the upload and this call, the same log is sent again next time.
                        runBlocking { db.getPlayLogDao().markUploaded(log.id) }
                    }
                } catch (e: Exception) {
                    Log.w("HeartbeatService", "Failed to flush log ${log.id}: ${e.message}")
                    break  // stop flushing if one fails
                }
            }
        } catch (e: Exception) {
            Log.e("HeartbeatService", "Play log flush error: ${e.message}")
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A START_STICKY restart can deliver a null intent; the action is then null and no branch
        // runs.
        when (intent?.action) {
            "com.tornedex.player.UPDATE_CONTENT" -> {
                // This only stores the name; it reaches the server with the next heartbeat, up to
                // 15 minutes later.
                currentContentName = intent?.getStringExtra("content_name")
            }
            "com.tornedex.player.RUN_COMMAND" -> {
                // The command extra is parsed as JSON into CommandData on the calling thread, so
                // malformed JSON throws here before any coroutine starts. A parsed command then
                // runs on the service scope in the same way as a server-sent one.
                val command = Gson().fromJson(intent.getStringExtra("command"), CommandData::class.java)
                scope.launch { processCommand(command) }
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        // The loops are cancelled first, so no new pass begins during shutdown.
        heartbeatJob?.cancel()
        scheduleJob?.cancel()
        monitorJob?.cancel()
        networkCallback?.let {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            // Unregistering a callback that is not registered throws; that error is ignored.
            try { cm.unregisterNetworkCallback(it) } catch (_: Exception) {}
        }
        // The flush runs before scope.cancel; it uses runBlocking, not the scope, so cancellation
        // does not interrupt it.
        // It is started on an IO thread of its own, so its uploads do not block the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try { flushPlayLogs() } catch (_: Exception) {}  // flush pending logs before shutdown
        }
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Tapping the notification opens MainActivity. FLAG_IMMUTABLE is required for PendingIntents
     * from Android 12 on. Ongoing and low priority keep the notification persistent and quiet.
     */
    private fun createNotification(): Notification {
        val intent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(this, "tornedex_heartbeat")
            .setContentTitle("TorneDex Player")
            .setContentText("Digital signage running")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentIntent(intent)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    /**
     * Binding returns null, so clients can only start this service, not bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    // Apply volume for current time window from stored schedule JSON.
    // Called every heartbeat. Reads prefs, parses JSON, sets volume.
    private fun applyVolumeSchedule() {
        // A missing key defaults to empty and returns early. The JSON is the VolumeRule array
        // stored from the heartbeat reply.
        val json = prefs.getPreferences().getString("volume_schedule_json", "") ?: ""
        if (json.isBlank()) return
        try {
            // The JSON is parsed on every call. Bad JSON or a bad time string throws into the
            // catch, and no volume is set on that pass.
            val schedule = Gson().fromJson(json, Array<VolumeRule>::class.java)
            val now = java.time.LocalTime.now()
            // Find rule that covers current time
            val active = schedule.firstOrNull { rule ->
                val start = java.time.LocalTime.parse(rule.start)
                val end = java.time.LocalTime.parse(rule.end)
                // Both bounds are exclusive, and the first matching rule in array order wins. For
                // example, a rule 08:00–20:00 at volume 70 with a stream maximum of 15 matches at
                // 12:00 and sets 70 × 15 / 100 = 10, but does not match at exactly 08:00:00. Equal
                // start and end take the midnight branch, which matches at every instant except
                // that one.
                if (start.isBefore(end)) {
                    now.isAfter(start) && now.isBefore(end)
                } else {
                    // Crosses midnight
                    now.isAfter(start) || now.isBefore(end)
                }
            }
            // With no matching rule the volume is left as it is; nothing resets it when a rule
            // ends.
            if (active != null) {
                val audio = getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
                val max = audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC)
                val target = (active.volume * max / 100).coerceIn(0, max)
                audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, target, 0)
                android.util.Log.d("HeartbeatService", "Volume scheduled to ${active.volume}% ($target/$max)")
            }
        } catch (e: Exception) {
            android.util.Log.w("HeartbeatService", "Volume schedule check failed: ${e.message}")
        }
    }

    // Broadcast the desired HDMI CEC power state based on the stored schedule.
    // Called every heartbeat. Reads prefs, compares with current time.
    private fun applyCecSchedule() {
        // If either key is blank, which is what is stored when the server sent null, the method
        // returns without any broadcast.
        val power_on = prefs.getPreferences().getString("cec_power_on", "") ?: ""
        val power_off = prefs.getPreferences().getString("cec_power_off", "") ?: ""
        if (power_on.isBlank() || power_off.isBlank()) return
        try {
            val now = java.time.LocalTime.now()
            val onTime = java.time.LocalTime.parse(power_on)
            val offTime = java.time.LocalTime.parse(power_off)
            // CEC power: on if current time is strictly between power_on and power_off
            val shouldBeOn = if (onTime.isBefore(offTime)) {
                // Both ends are exclusive. For example, on 08:00 and off 18:00 gives true at
                // 12:00, and false at 18:00 and at 07:59. Equal times take the midnight branch and
                // are on at every instant except that one.
                now.isAfter(onTime) && now.isBefore(offTime)
            } else {
                // Crosses midnight: e.g. on=22:00, off=06:00
                now.isAfter(onTime) || now.isBefore(offTime)
            }
            // Broadcast the desired power state
            val intent = Intent("com.tornedex.player.CEC_POWER")
            // The desired state is broadcast on every call, even when it has not changed: every 5
            // minutes and after each heartbeat reply.
            intent.putExtra("power", shouldBeOn)
            sendBroadcast(intent)
        } catch (e: Exception) {
            Log.w("HeartbeatService", "CEC schedule check failed: ${e.message}")
        }
    }

    // Delete local files for the given content IDs and confirm the deletion with the server.
    private fun confirmContentDeletion(contentIds: List<Number>) {
        // Without the media folder, the method returns before confirming anything, even for ids
        // that have no files.
        val mediaDir = java.io.File(getExternalFilesDir(null), "media")
        if (!mediaDir.exists()) return

        // Delete files matching each content_id pattern: content_{id}_* or content_{id}.*
        val deletedIds = mutableListOf<Long>()
        for (idNum in contentIds) {
            val id = idNum.toLong()
            // Ids are converted with toLong, so 12.0 becomes 12. Zero and negative ids are skipped
            // and never confirmed.
            if (id <= 0) continue
            // kept becomes true if any matching file fails to delete. An id with no matching files
            // deletes nothing, leaves kept false and is still confirmed.
            var kept = false
            // Match any filename starting with content_{id}_ or content_{id}.
            mediaDir.listFiles { _, name -> name.startsWith("content_${id}_") || name.startsWith("content_${id}.") }
                ?.forEach { file ->
                    if (file.delete()) Log.i("HeartbeatService", "Deleted local file: ${file.name}")
                    else kept = true
                }
            // An id whose files could not all be deleted is not confirmed.
            if (kept) continue
            deletedIds.add(id)
        }

        // Tell server which IDs are confirmed deleted
        if (deletedIds.isNotEmpty()) {
            try {
                // Sends the uuid and content_ids as JSON to the base URL's device/confirm-delete
                // path in one blocking call. The response is closed without checking its status. A
                // failure is only logged, so the server is not told and nothing is retried from
                // here.
                val client = okhttp3.OkHttpClient()
                val body = org.json.JSONObject().apply {
                    put("uuid", prefs.getUuid())
                    put("content_ids", org.json.JSONArray(deletedIds))
                }.toString().toRequestBody("application/json".toMediaType())
                val request = okhttp3.Request.Builder()
                    .url("${prefs.getBaseUrl()}/device/confirm-delete")
                    .post(body)
                    .build()
                client.newCall(request).execute().close()
            } catch (e: Exception) {
                Log.e("HeartbeatService", "Failed to confirm delete", e)
            }
        }
    }
}
