/*
 * One pending command from getPendingCommands; payload is a free-form JSON map, possibly null.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

data class CommandData(
    @SerializedName("id") val id: Long,
    @SerializedName("type") val type: String,
    @SerializedName("payload") val payload: Map<String, Any>? = null
)
