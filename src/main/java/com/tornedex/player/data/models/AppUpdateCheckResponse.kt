/*
 * Reply of checkForUpdate; update carries the offered build, and hasUpdate reads false when
 * absent.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

data class AppUpdateCheckResponse(
    @SerializedName("has_update") val hasUpdate: Boolean = false,
    @SerializedName("update") val update: AppUpdateInfo? = null
)
