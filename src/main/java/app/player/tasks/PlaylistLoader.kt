/*
 * Fetches the playlist and applies it to the activity. The assigned playlist wins and the default
 * is the fallback. The watermark flag and layout are stored before the content is checked. A
 * non-empty playlist either renders layout zones or plays the current item. An empty or missing
 * playlist shows the idle screen and retries in 15 s. HTTP failures and exceptions show an error
 * and retry in 10 s, each retry calling loadPlaylist again.
 */
package app.player.tasks

import android.util.Log
import com.tornedex.player.MainActivity
import com.tornedex.player.data.models.PlaylistData
import com.tornedex.player.data.models.PlaylistResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

class PlaylistLoader(private val activity: MainActivity) {
    suspend operator fun invoke() {
        try {
            // The fetch runs on the IO dispatcher; any exception but a cancellation lands in the
            // catch and retries after 10 s.
            val response: Response<PlaylistResponse> = withContext(Dispatchers.IO) { PlaylistFetcher(activity) }
            if (response.isSuccessful) {
                val body = response.body()
                // A null body yields null here and so reaches the idle branch.
                val playlistData: PlaylistData? = body?.playlist ?: body?.defaultPlaylist
                // Set on every successful response, even an empty one, so the flag tracks the
                // latest reply.
                activity.showPoweredBy = body?.showWatermark == true
                activity.layoutState = body?.layout
                if (playlistData != null && playlistData.items.isNotEmpty()) {
                    // Items are sorted by order and the index reset, so playback starts from
                    // the first item.
                    activity.playlist = playlistData.items.sortedBy { it.order }
                    activity.playlistIndex = 0
                    // The retry counter is reset only on a successful, non-empty load.
                    activity.retryCount = 0
                    Log.i("KioskScreen", "Playlist loaded: '${playlistData.name}' with ${playlistData.items.size} items")
                    val layoutData = activity.layoutState
                    // Zones take precedence: with a non-empty layout, playCurrentItem is not
                    // called here.
                    if (layoutData != null && layoutData.zones.isNotEmpty()) {
                        MainActivity.renderZones(activity, activity.rootContainer, layoutData.zones)
                    } else {
                        activity.playCurrentItem()
                    }
                    // The banner is added to rootContainer after the zones or the first item have
                    // been set up.
                    if (activity.showPoweredBy) {
                        activity.addPoweredByBanner(activity.rootContainer)
                    }
                } else {
                    activity.showIdleScreen()
                    activity.scheduleRetry(15_000L) { activity.loadPlaylist() }
                }
            } else {
                // For example, a 404 reply shows "Failed to load playlist: 404" with
                // "Retrying...".
                MainActivity.showError(activity, "Failed to load playlist: ${response.code()}", "Retrying...")
                activity.scheduleRetry(10_000L) { activity.loadPlaylist() }
            }
        } catch (e: CancellationException) {
            // A newer load replaced this one.
            throw e
        } catch (e: Exception) {
            Log.e("KioskScreen", "Playlist fetch error: ${e.message}", e)
            MainActivity.showError(activity, "Playlist error", "${e.message}\n\nRetrying...")
            activity.scheduleRetry(10_000L) { activity.loadPlaylist() }
        }
    }
}
