/*
 * Body of acknowledgeCommand: the device uuid plus a message text.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

data class CommandAckRequest(
    @SerializedName("uuid") val uuid: String,
    @SerializedName("message") val message: String
)
