/*
 * One offered build: version text, integer versionCode, where to download it, and an optional
 * hash.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

data class AppUpdateInfo(
    @SerializedName("version") val version: String,
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("download_url") val downloadUrl: String,
    @SerializedName("hash") val hash: String? = null
)
