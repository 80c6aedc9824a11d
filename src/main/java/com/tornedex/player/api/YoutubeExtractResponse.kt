/*
 * Reply of extractYoutubeUrl; streamUrl is null when stream_url is absent.
 */
package com.tornedex.player.api

import com.google.gson.annotations.SerializedName

data class YoutubeExtractResponse(
    @SerializedName("stream_url") val streamUrl: String? = null
)
