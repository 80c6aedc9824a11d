/*
 * Gson writes this as snake_case JSON to report one content item's status for a device uuid;
 * errorMessage may stay null.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

data class SyncStatusRequest(
    @SerializedName("uuid") val uuid: String,
    @SerializedName("content_id") val contentId: Long,
    @SerializedName("status") val status: String,
    @SerializedName("error_message") val errorMessage: String? = null
)
