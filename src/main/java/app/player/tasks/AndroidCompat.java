/*
 * Thin static wrappers over Android and java.lang.Process calls: receiver registration, waiting on
 * and killing a process, BitmapFactory.Options color-space fields, canvas clipping, and
 * notification-channel setup. Each method forwards its arguments to one platform call, so callers
 * reach these calls through one place. The class keeps no state and, being abstract, is never
 * instantiated.
 */
package app.player.tasks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.RectF;

import com.tornedex.player.MainActivity;

import java.util.concurrent.TimeUnit;

public abstract class AndroidCompat {
    public static void registerReceiver(MainActivity activity, ActivityBroadcastReceiver receiver,
            IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED means broadcasts sent by other apps are not delivered to this
        // receiver.
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerNotExportedReceiver(MainActivity activity, ActivityBroadcastReceiver receiver,
            IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void forceDestroy(Process process) {
        process.destroyForcibly();
    }

    public static boolean awaitProcess(Process process, TimeUnit unit) throws InterruptedException {
        // Blocks for at most 60 units of the given TimeUnit and returns true if the process exited
        // in that time, false on timeout.
        return process.waitFor(60, unit);
    }

    public static void awaitProcessShort(Process process, TimeUnit unit) throws InterruptedException {
        // Blocks for at most 5 units; whether the process actually exited is not reported to the
        // caller.
        process.waitFor(5, unit);
    }

    public static void setPreferredColorSpace(BitmapFactory.Options o, ColorSpace cs) {
        o.inPreferredColorSpace = cs;
    }

    public static void clearPreferredColorSpace(BitmapFactory.Options o) {
        o.inPreferredColorSpace = null;
    }

    public static void clearOutColorSpace(BitmapFactory.Options o) {
        o.outColorSpace = null;
    }

    public static void clearOutConfig(BitmapFactory.Options o) {
        o.outConfig = null;
    }

    public static void clipOutRect(Canvas c, RectF rect) {
        c.clipOutRect(rect);
    }

    public static NotificationChannel createChannel(String id, int importance, String name) {
        // The constructor's argument order differs from this method's: NotificationChannel takes
        // id, name, then importance.
        return new NotificationChannel(id, name, importance);
    }

    public static void setChannelDescription(NotificationChannel c) {
        c.setDescription("TorneDex Player is running");
    }

    public static void hideBadge(NotificationChannel c) {
        c.setShowBadge(false);
    }

    public static NotificationChannel createHeartbeatChannel() {
        // Fixed channel id at low importance, which posts without sound.
        return new NotificationChannel(
                "tornedex_heartbeat", "TorneDex Player",
                NotificationManager.IMPORTANCE_LOW);
    }
}
