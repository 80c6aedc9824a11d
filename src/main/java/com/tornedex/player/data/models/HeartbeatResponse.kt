/*
 * Holds the server's reply to a device heartbeat. Each property is bound to a snake_case JSON key
 * through Gson's SerializedName, so the annotation string, not the property name, fixes the wire
 * format.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use, and
 * an absent key leaves false or null. Nullable flags such as unpaired and isLocked can therefore
 * tell an omitted value from an explicit false.
 */
data class HeartbeatResponse(
    @SerializedName("has_update")
    val hasUpdate: Boolean = false,
    @SerializedName("has_changes")
    val hasChanges: Boolean = false,
    @SerializedName("unpaired")
    val unpaired: Boolean? = null,
    @SerializedName("heartbeat_interval")
    val heartbeatInterval: Int? = null,
    @SerializedName("download_speed_limit_mbps")
    val downloadSpeedLimitMbps: Int? = null,
    @SerializedName("content_to_delete")
    val contentToDelete: List<Long>? = null,
    @SerializedName("emergency_alert")
    val emergencyAlert: EmergencyAlert? = null,
    @SerializedName("lock_pin")
    val lockPin: String? = null,
    @SerializedName("is_locked")
    val isLocked: Boolean? = null,
    @SerializedName("pending_commands")
    val pendingCommands: List<CommandData>? = null,
    @SerializedName("app_update")
    val appUpdate: AppUpdateInfo? = null,
    @SerializedName("idle_screen_url")
    val idleScreenUrl: String? = null,
    @SerializedName("video_wall")
    val videoWall: VideoWallData? = null,
    @SerializedName("cec_schedule")
    val cecSchedule: CecSchedule? = null,
    @SerializedName("volume_schedule")
    val volumeSchedule: List<VolumeRule>? = null,
    @SerializedName("backup_wifi")
    val backupWifi: BackupWifi? = null,
    @SerializedName("download_window")
    val downloadWindow: DownloadWindow? = null
)
