package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

/**
 * Cell (col, row) within a cols-by-rows wall; each cell defaults to 1920 by 1080.
 */
data class VideoWallData(
    @SerializedName("wall_id") val wallId: Long,
    @SerializedName("cols") val cols: Int,
    @SerializedName("rows") val rows: Int,
    @SerializedName("col") val col: Int,
    @SerializedName("row") val row: Int,
    @SerializedName("cell_width") val cellWidth: Int = 1920,
    @SerializedName("cell_height") val cellHeight: Int = 1080
) {
    // Gson builds through this no-argument constructor, so a reply without cell sizes keeps the defaults.
    constructor() : this(0, 0, 0, 0, 0)
}
