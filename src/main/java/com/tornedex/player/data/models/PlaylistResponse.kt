package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

/**
 * Respuesta de playlist del reproductor
 * 
 * Estructura devuelta:
 * {
 *   "playlist": {...},
 *   "default_playlist": {...},
 *   "content_to_download": [...],
 *   "content_to_delete": [...],
 *   "show_watermark": false,
 *   "layout": {...}
 * }
 */
data class PlaylistResponse(
    @SerializedName("playlist")
    val playlist: PlaylistData?,
    
    @SerializedName("default_playlist")
    val defaultPlaylist: PlaylistData?,
    
    @SerializedName("content_to_download")
    val contentToDownload: List<ContentItem>?,
    
    @SerializedName("content_to_delete")
    val contentToDelete: List<Long>?,
    
    @SerializedName("show_watermark")
    val showWatermark: Boolean = false,
    
    @SerializedName("layout")
    val layout: LayoutData? = null
)
