/*
 * Pairs a start-to-end window, given as strings, with a volume level read from JSON.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

data class VolumeRule(
    @SerializedName("start") val start: String,
    @SerializedName("end") val end: String,
    @SerializedName("volume") val volume: Int
)
