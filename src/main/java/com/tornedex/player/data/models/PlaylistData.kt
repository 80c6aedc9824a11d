/*
 * Describes a playlist read from JSON by Gson: its id, name, transition style and ordered list of
 * items.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

data class PlaylistData(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String,
    @SerializedName("transition")
    val transition: String = "none",
    @SerializedName("items")
    val items: List<PlaylistItemData>
)
