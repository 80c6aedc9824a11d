/*
 * Carries the server's answer to a device registration, read by Gson from the snake_case JSON keys
 * named in each annotation.
 */
package com.tornedex.player.data.models

import com.google.gson.annotations.SerializedName

/**
 * pairingCode is nullable, so any code that reads it must handle a reply that carries no code.
 */
data class RegisterResponse(
    @SerializedName("device_id") val deviceId: Long,
    @SerializedName("pairing_code") val pairingCode: String?,
    @SerializedName("paired") val paired: Boolean,
    // Optional fields
    @SerializedName("tenant_name") val tenantName: String? = null,
    @SerializedName("device_name") val deviceName: String? = null,
    @SerializedName("lock_pin") val lockPin: String? = null,
    @SerializedName("is_locked") val isLocked: Boolean = false
)
