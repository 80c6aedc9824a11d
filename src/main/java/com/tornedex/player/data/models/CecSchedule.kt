/*
 * The power_on and power_off values, kept as raw strings, either possibly null.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

data class CecSchedule(
    @SerializedName("power_on") val powerOn: String? = null,
    @SerializedName("power_off") val powerOff: String? = null
)
