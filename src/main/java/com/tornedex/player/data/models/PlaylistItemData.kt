package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

/**
 * Data class para items de la respuesta de playlist
 * Contiene información básica del item
 */
data class PlaylistItemData(
    @SerializedName("id")
    val id: Long,

    @SerializedName("content_id")
    val contentId: Long? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("source_url")
    val sourceUrl: String? = null,

    @SerializedName("download_url")
    val downloadUrl: String? = null,

    @SerializedName("duration")
    val duration: Int? = null,

    @SerializedName("file_hash")
    val fileHash: String? = null,

    @SerializedName("file_size_mb")
    val fileSizeMb: String? = null,

    @SerializedName("mime_type")
    val mimeType: String? = null,

    @SerializedName("content")
    val content: ContentItem? = null,

    @SerializedName("order")
    val order: Int = 0,

    @SerializedName("duration_override")
    val durationOverride: Int? = null,

    @SerializedName("start_time_seconds")
    val startTimeSeconds: Int? = null,

    @SerializedName("end_time_seconds")
    val endTimeSeconds: Int? = null,

    @SerializedName("widget_type")
    val widgetType: String? = null,

    @SerializedName("widget_config")
    val widgetConfig: Map<String, Any>? = null,

    @SerializedName("expires_at")
    val expiresAt: String? = null,

    @SerializedName("starts_at")
    val startsAt: String? = null,

    @SerializedName("must_download")
    val mustDownload: Boolean = false,

    @SerializedName("file_size_bytes")
    val fileSizeBytes: Long = 0
) {
    /**
     * Obtener el ID efectivo del contenido
     * Prioridad: contentId > content?.id
     */
    fun getEffectiveContentId(): Long {
        // Gives 0 when neither id is present.
        return contentId ?: content?.id ?: 0L
    }

    /**
     * Obtener la duración efectiva del item
     */
    fun getEffectiveDuration(): Int {
        // Priority 1: if trimmed, use the actual trimmed duration
        if (startTimeSeconds != null && endTimeSeconds != null && endTimeSeconds > startTimeSeconds) {
            // Trim bounds win over every other duration, but only when end is greater than start:
            // start 5 and end 20 give 15 seconds, while equal or reversed bounds fall through to
            // the override and defaults, ending at 10.
            return endTimeSeconds - startTimeSeconds
        }
        // Priority 2: explicit duration override
        return durationOverride ?: duration ?: content?.duration ?: 10
    }

    /**
     * Obtener el nombre efectivo del item
     */
    fun getEffectiveName(): String {
        return name ?: content?.name ?: "Unknown"
    }

    /**
     * Obtener la URL/source efectiva
     */
    fun getEffectiveSourceUrl(): String? {
        // Unlike name and type, this has no default and may be null.
        return sourceUrl ?: content?.sourceUrl
    }

    /**
     * Obtener el tipo efectivo del item
     */
    fun getEffectiveType(): String {
        return type ?: content?.type ?: "unknown"
    }

    /**
     * Convertir a ContentItem si no existe el objeto content
     */
    fun toContentItem(): ContentItem {
        // An attached content object is returned unchanged, so the flat fields are ignored then.
        // Otherwise the size text is parsed, with null or non-numeric text giving 0.0, and a
        // missing contentId gives id 0.
        return content ?: ContentItem(
            id = contentId ?: 0,
            name = name ?: "Unknown",
            type = type ?: "unknown",
            sourceUrl = sourceUrl,
            downloadUrl = downloadUrl,
            duration = duration,
            fileHash = fileHash,
            fileSizeMb = fileSizeMb?.toDoubleOrNull() ?: 0.0,
            mimeType = mimeType
        )
    }
}
