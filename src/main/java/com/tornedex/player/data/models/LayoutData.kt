/*
 * Gson-mapped wrapper for the list of zones that makes up a layout.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

data class LayoutData(
    @SerializedName("zones")
    val zones: List<ZoneData>
)
