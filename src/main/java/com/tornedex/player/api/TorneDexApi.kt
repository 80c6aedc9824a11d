// Package and import lines as the first commit wrote them; Kotlin accepts their semicolons.
package com.tornedex.player.api;

import com.tornedex.player.data.models.AppUpdateCheckResponse;
import com.tornedex.player.data.models.CommandAckRequest;
import com.tornedex.player.data.models.CommandData;
import com.tornedex.player.data.models.DeviceInfo;
import com.tornedex.player.data.models.HeartbeatRequest;
import com.tornedex.player.data.models.HeartbeatResponse;
import com.tornedex.player.data.models.PlayLogRequest;
import com.tornedex.player.data.models.PlaylistResponse;
import com.tornedex.player.data.models.RegisterResponse;
import com.tornedex.player.data.models.SyncStatusRequest;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Each method is a suspend Retrofit call returning Response, so an HTTP error status comes back as
 * a Response whose isSuccessful is false instead of an exception. Network failures still throw.
 * The paths have no leading slash, so they resolve beneath the path part of the base URL that
 * ApiClient sets.
 */
interface TorneDexApi {

    /**
     * The DeviceInfo properties are sent under their own names, so os_version and app_version
     * appear in the JSON exactly as written.
     */
    @POST("device/register")
    suspend fun registerDevice(
        @Body deviceInfo: DeviceInfo
    ): Response<RegisterResponse>

    @POST("device/heartbeat")
    suspend fun heartbeat(
        @Body request: HeartbeatRequest
    ): Response<HeartbeatResponse>

    /**
     * The uuid goes into the query string, for example device/playlist?uuid=abc.
     */
    @GET("device/playlist")
    suspend fun getPlaylist(
        @Query("uuid") uuid: String
    ): Response<PlaylistResponse>

    /**
     * Response<Any> leaves the reply's shape open, and Gson maps whatever JSON arrives to generic
     * maps or lists.
     */
    @POST("device/play-log")
    suspend fun logPlay(
        @Body request: PlayLogRequest
    ): Response<Any>

    @GET("device/commands")
    suspend fun getPendingCommands(
        @Query("uuid") uuid: String
    ): Response<List<CommandData>>

    /**
     * The id fills the path, so command 12 is acknowledged at device/commands/12/ack.
     */
    @POST("device/commands/{id}/ack")
    suspend fun acknowledgeCommand(
        @Path("id") commandId: Long,
        @Body request: CommandAckRequest
    ): Response<Any>

    /**
     * Both values are query parameters, for example ?uuid=abc&current_version_code=44.
     */
    @GET("device/check-update")
    suspend fun checkForUpdate(
        @Query("uuid") uuid: String,
        @Query("current_version_code") currentVersionCode: Int
    ): Response<AppUpdateCheckResponse>

    @POST("device/sync-status")
    suspend fun updateSyncStatus(
        @Body request: SyncStatusRequest
    ): Response<Any>

    /**
     * The uuid travels as its own form part named uuid. The screenshot part carries its own name
     * and filename, as MultipartBody.Part.createFormData builds it.
     */
    @Multipart
    @POST("device/screenshot")
    suspend fun uploadScreenshot(
        @Part("uuid") uuid: RequestBody,
        @Part screenshot: MultipartBody.Part
    ): Response<Any>

    /**
     * Extract actual stream URL from YouTube.
     */
    @POST("device/youtube/extract")
    suspend fun extractYoutubeUrl(
        @Body request: YoutubeExtractRequest
    ): Response<YoutubeExtractResponse>
}
