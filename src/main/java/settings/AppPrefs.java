/*
 * Reads and writes the private tornedex_prefs file. Several methods are aliases: getPreferences
 * and getSharedPrefs, getDeviceUuid with getUuid and uuid, and setPin with setLockPin, while both
 * fields hold the same object. Each setter writes one key with apply, so later reads see the value
 * at once while the disk write happens afterwards.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import kotlin.text.StringsKt;

/**
 * The player's settings, in one SharedPreferences file. The device uuid is made on first use and
 * kept from then on.
 */
public final class AppPrefs {
    public final SharedPreferences preferences;
    public final SharedPreferences sharedPreferences;

    public AppPrefs(Context context) {
        this.preferences = context.getSharedPreferences("tornedex_prefs", Context.MODE_PRIVATE);
        this.sharedPreferences = this.preferences;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences getSharedPrefs() {
        return preferences;
    }

    public String getServerUrl() {
        return preferences.getString("server_url", "");
    }

    /** The server URL without a trailing slash, for appending paths. */
    public String getBaseUrl() {
        return StringsKt.trimEnd(getServerUrl(), '/');
    }

    /**
     * synchronized so that two threads asking one AppPrefs object for the first time cannot each
     * store a different new uuid.
     */
    public synchronized String getDeviceUuid() {
        String uuid = preferences.getString("device_uuid", null);
        // An empty stored value is handled like a missing one and replaced with a random UUID,
        // whose text is 36 characters long.
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }

    public String getUuid() {
        return getDeviceUuid();
    }

    public String uuid() {
        return getDeviceUuid();
    }

    public void setPin(String pin) {
        preferences.edit().putString("lock_pin", pin).apply();
    }

    public void setLockPin(String pin) {
        setPin(pin);
    }

    public void setLocked(boolean locked) {
        preferences.edit().putBoolean("is_locked", locked).apply();
    }

    public void setScreenOn(boolean on) {
        preferences.edit().putBoolean("screen_on", on).apply();
    }

    public void setOrientation(String orientation) {
        preferences.edit().putString("orientation", orientation).apply();
    }

    public void setRebootTime(String time) {
        preferences.edit().putString("scheduled_reboot_time", time).apply();
    }
}
