/*
 * Acts as an uncaught-exception handler. It writes the exception and its stack trace to crash.txt,
 * logs it, and sets an alarm to relaunch the app's launch activity two seconds later. It then ends
 * the process.
 */
package app.player.tasks

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Process
import android.os.SystemClock
import android.util.Log
import com.tornedex.player.TorneDexApp
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.system.exitProcess

class CrashHandler(private val app: TorneDexApp) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        try {
            // Uses app-specific external storage, or internal filesDir when that is unavailable.
            // The file is overwritten, so only the latest crash is kept.
            val crashFile = File(app.getExternalFilesDir(null) ?: app.filesDir, "crash.txt")
            val sw = StringWriter()
            ex.printStackTrace(PrintWriter(sw))
            FileOutputStream(crashFile).use { it.write("${ex.javaClass.simpleName}: ${ex.message}\n\n$sw".toByteArray(Charsets.UTF_8)) }
            Log.e("TorneDexApp", "CRASH: ${ex.message}", ex)
            // Schedule restart
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
                // ONE_SHOT lets the intent fire once.
                val pi = PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
                (app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(
                    AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, pi
                )
            }
        } catch (_: Exception) {}
        // Reached even when logging or scheduling threw, because those errors are swallowed above.
        // The process always dies.
        Process.killProcess(Process.myPid())
        exitProcess(1)
    }
}
