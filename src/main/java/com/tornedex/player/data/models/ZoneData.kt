/*
 * Describes one rectangular screen zone by its integer position and size, with a content type and
 * an optional URL or widget.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

/**
 * Gson reads any JSON numbers inside widgetConfig as Double, because the map's values are typed
 * Any.
 */
data class ZoneData(
    @SerializedName("id") val id: String,
    @SerializedName("x") val x: Int,
    @SerializedName("y") val y: Int,
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
    @SerializedName("content_type") val contentType: String,
    @SerializedName("content_url") val contentUrl: String? = null,
    @SerializedName("widget_type") val widgetType: String? = null,
    @SerializedName("widget_config") val widgetConfig: Map<String, Any>? = null
)
