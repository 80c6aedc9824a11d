/*
 * Requests the playlist from the API, keyed by this device's stored uuid.
 */
package app.player.tasks

import com.tornedex.player.MainActivity
import com.tornedex.player.api.ApiClient

suspend fun PlaylistFetcher(activity: MainActivity) =
    ApiClient.api.getPlaylist(activity.prefs.uuid())
