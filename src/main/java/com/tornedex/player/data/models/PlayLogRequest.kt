/*
 * Carries one playback record for a content item, serialized by Gson with snake_case keys.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

/**
 * Only playlistId and endedAt may be null, and the timestamps are plain strings whose format the
 * caller sets.
 */
data class PlayLogRequest(
    @SerializedName("uuid")
    val uuid: String,
    @SerializedName("content_id")
    val contentId: Long,
    @SerializedName("playlist_id")
    val playlistId: Long?,
    @SerializedName("started_at")
    val startedAt: String,
    @SerializedName("ended_at")
    val endedAt: String?,
    @SerializedName("duration_seconds")
    val durationSeconds: Int,
    @SerializedName("completed")
    val completed: Boolean
)
