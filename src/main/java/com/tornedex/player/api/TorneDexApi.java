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

import j2.d_2;

import java.util.List;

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

public interface TorneDexApi {

    @POST("device/register")
    Object registerDevice(
        @Body DeviceInfo deviceInfo,
        d_2<? super Response<RegisterResponse>> continuation
    );

    @POST("device/heartbeat")
    Object heartbeat(
        @Body HeartbeatRequest request,
        d_2<? super Response<HeartbeatResponse>> continuation
    );

    @GET("device/playlist")
    Object getPlaylist(
        @Query("uuid") String uuid,
        d_2<? super Response<PlaylistResponse>> continuation
    );

    @POST("device/play-log")
    Object logPlay(
        @Body PlayLogRequest request,
        d_2<? super Response<Object>> continuation
    );

    @GET("device/commands")
    Object getPendingCommands(
        @Query("uuid") String uuid,
        d_2<? super Response<List<CommandData>>> continuation
    );

    @POST("device/commands/{id}/ack")
    Object acknowledgeCommand(
        @Path("id") long commandId,
        @Body CommandAckRequest request,
        d_2<? super Response<Object>> continuation
    );

    @GET("device/check-update")
    Object checkForUpdate(
        @Query("uuid") String uuid,
        @Query("current_version_code") int currentVersionCode,
        d_2<? super Response<AppUpdateCheckResponse>> continuation
    );

    @POST("device/sync-status")
    Object updateSyncStatus(
        @Body SyncStatusRequest request,
        d_2<? super Response<Object>> continuation
    );

    @Multipart
    @POST("device/screenshot")
    Object uploadScreenshot(
        @Part("uuid") RequestBody uuid,
        @Part MultipartBody.Part screenshot,
        d_2<? super Response<Object>> continuation
    );

    /**
     * Extract actual stream URL from YouTube.
     */
    @POST("device/youtube/extract")
    Object extractYoutubeUrl(
        @Body YoutubeExtractRequest request,
        d_2<? super Response<YoutubeExtractResponse>> continuation
    );
}
