/*
 * Downloads one content item's URL into a cache file, reports the saved byte count through
 * MainActivity.confirmSync, then passes the file to the callback on the main thread. A non-2xx
 * reply or any exception passes null instead. The HTTP call is blocking, so the caller should run
 * this off the main thread.
 */
package app.player.tasks

import android.util.Log
import com.tornedex.player.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

suspend fun ContentDownloader(url: String, activity: MainActivity, contentId: Long, callback: (java.io.File?) -> Unit) {
    try {
        val client = OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(300, TimeUnit.SECONDS).build()
        // Blocking download on the calling dispatcher
        val resp = client.newCall(Request.Builder().url(url).build()).execute()
        if (!resp.isSuccessful) { resp.close(); withContext(Dispatchers.Main) { callback(null) }; return }
        var name = url.substringAfterLast("/")
        val q = name.indexOf("?")
        if (q != -1) name = name.substring(0, q)
        if (name.isEmpty()) name = "media"
        val file = MainActivity.getCacheFile(activity, contentId, name)
        resp.body?.byteStream()?.use { f -> FileOutputStream(file).use { o -> f.copyTo(o) } }
        resp.close()
        // Runs only after the copy has finished and the streams are closed, so the length is the
        // full downloaded size.
        MainActivity.confirmSync(activity, contentId, file.length())
        withContext(Dispatchers.Main) { callback(file) }
    } catch (e: Exception) {
        Log.e("TorneDexPlayer", "Download failed for content $contentId: ${e.message}")
        withContext(Dispatchers.Main) { callback(null) }
    }
}
