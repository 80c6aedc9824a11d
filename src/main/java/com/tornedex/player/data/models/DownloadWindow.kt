/*
 * The start and end values as raw strings, either possibly null.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

data class DownloadWindow(
    @SerializedName("start") val start: String? = null,
    @SerializedName("end") val end: String? = null
)
