package display;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Turns this device's screen on (a wake lock that wakes it) and off (locking it, which needs
 * the app to be a device admin). Failures throw; callers catch them.
 */
public final class DisplayController {
    public final Context context;

    public DisplayController(Context context) {
        this.context = context;
    }

    public void screenOn() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TorneDex:screen_on");
        wakeLock.acquire(3000L);
    }

    public void screenOff() {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        policyManager.lockNow();
    }
}
