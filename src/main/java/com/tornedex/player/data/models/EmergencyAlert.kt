/*
 * The content of an alert: title, message, background and text colours and a media address, all
 * strings, each possibly null.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

data class EmergencyAlert(
    @SerializedName("title") val title: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("background_color") val backgroundColor: String? = null,
    @SerializedName("text_color") val textColor: String? = null,
    @SerializedName("media_url") val mediaUrl: String? = null
)
