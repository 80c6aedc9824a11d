/*
 * JSON body for extractYoutubeUrl, sending the page address as url.
 */
package com.tornedex.player.api

import com.google.gson.annotations.SerializedName

data class YoutubeExtractRequest(
    @SerializedName("url") val url: String
)
