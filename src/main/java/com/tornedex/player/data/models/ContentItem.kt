/*
 * A content entry read by Gson. It has a required id, name and type, plus optional source and
 * download addresses, duration, file hash and MIME type, and a size in megabytes that reads 0.0
 * when not sent.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

data class ContentItem(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: String,
    @SerializedName("source_url") val sourceUrl: String? = null,
    @SerializedName("download_url") val downloadUrl: String? = null,
    @SerializedName("duration") val duration: Int? = null,
    @SerializedName("file_hash") val fileHash: String? = null,
    @SerializedName("file_size_mb") val fileSizeMb: Double = 0.0,
    @SerializedName("mime_type") val mimeType: String? = null
)
