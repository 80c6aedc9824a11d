/*
 * Robolectric tests that drive the player's MainActivity against a SignageServer from
 * Harness.server(), checking effects both in the server's recorded device state and in the
 * activity's fields and view tree. Harness.waitFor polls a condition, so most steps queue
 * something on the server and then wait for the registration, pairing, playlist fetch or heartbeat
 * result to show up. The shared service field holds a HeartbeatService that serviceRuns builds
 * from intents the app starts, and @After destroys it before stopping the server. The paired() and
 * playing() helpers fix the setup order: configure the API URL, start the activity, wait for the
 * device to register, and then pair. In playing(), the playlist is set before pairing, so the
 * first fetch after pairing already finds it.
 */
package com.tornedex.player;

import static com.tornedex.player.Harness.configure;
import static com.tornedex.player.Harness.item;
import static com.tornedex.player.Harness.playlist;
import static com.tornedex.player.Harness.shows;
import static com.tornedex.player.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.player.tasks.CrashHandler;
import app.player.tasks.CrashReporter;
import app.player.tasks.PlaybackEndListener;
import app.player.tasks.PlayerState;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.tornedex.player.data.AppDatabase;
import com.tornedex.player.service.HeartbeatService;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.SignageServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * One server per test, made in startServer and stopped in stopServer.
     */
    private SignageServer server;
    /**
     * Stays null until serviceRuns sees a started-service intent, so tests that never call it
     * leave nothing to destroy.
     */
    private ServiceController<HeartbeatService> service;

    @Before
    public void startServer() throws Exception {
        server = Harness.server();
    }

    @After
    public void stopServer() {
        // Null when the test never ran serviceRuns; the first test destroys its own local
        // controller.
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /** The host's part: HeartbeatService is created at the first intent that starts it and gets each one. */
    private boolean serviceRuns() {
        // Drains every pending started-service intent in order and stops when
        // getNextStartedService returns null.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // The service is created once, from the first intent; later intents only reach
            // onStartCommand.
            if (service == null) {
                service = Robolectric.buildService(HeartbeatService.class, started).create();
            }
            service.withIntent(started).startCommand(0, 1);
        }
        // Always true, so it can lead a waitFor condition joined with &&, delivering pending
        // intents on each poll before the rest is checked.
        return true;
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String uuid() {
        // The device UUID kept in the app's prefs; the server looks devices up by it.
        return ((TorneDexApp) RuntimeEnvironment.getApplication()).getPrefs().uuid();
    }

    /** A configured, registered device that the operator pairs once the code shows. */
    private MainActivity paired() throws Exception {
        configure(server.url() + "/api");
        MainActivity activity = start();
        // Waits until the screen shows the code too, so pairing uses the code a person would read.
        waitFor("registration", () -> server.device(uuid()) != null && shows(activity.rootContainer, server.device(uuid()).pairingCode));
        server.pair(server.device(uuid()).pairingCode, "Acme", "Lobby TV");
        // is_paired turns true only once the app has learned of the pairing from the server.
        waitFor("pairing", () -> activity.prefs.getPreferences().getBoolean("is_paired", false));
        return activity;
    }

    private MainActivity playing(JsonObject playlist) throws Exception {
        configure(server.url() + "/api");
        MainActivity activity = start();
        waitFor("registration", () -> server.device(uuid()) != null);
        server.setPlaylist(uuid(), playlist, null, false);
        server.pair(server.device(uuid()).pairingCode, "Acme", "Lobby TV");
        // Requires both PLAYING and the full item count, so a test starts with the whole playlist
        // loaded.
        waitFor("playback", () -> activity.playbackState == PlayerState.PLAYING && activity.playlist.size() == playlist.getAsJsonArray("items").size());
        return activity;
    }

    private Map<String, ?> storedSettings(Context context) {
        // Copied into a new HashMap so callers can remove keys without touching the map the prefs
        // returned; mode 0 is MODE_PRIVATE.
        return new java.util.HashMap<>(context.getSharedPreferences("tornedex_prefs", 0).getAll());
    }

    @Test
    public void startCreatesAppHandlersFullScreenActivityAndForegroundService() throws Exception {
        configure(server.url() + "/api");
        MainActivity activity = start();
        TorneDexApp app = (TorneDexApp) activity.getApplication();
        assertEquals(app, TorneDexApp.instance);
        // The default uncaught handler is a CrashReporter whose previous handler is a
        // CrashHandler.
        CrashReporter reporter = (CrashReporter) Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(reporter.defaultHandler instanceof CrashHandler);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.rootContainer.getLayoutParams().width);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());
        // A local controller rather than the field, so it is destroyed here and stopServer skips
        // it.
        ServiceController<HeartbeatService> service = Robolectric.buildService(HeartbeatService.class, started).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service.get().getForegroundServiceType());
        service.destroy();
    }

    @Test
    public void setupScreenNormalisesTypedUrlAndConnects() throws Exception {
        MainActivity activity = start();
        EditText url = PlayerLauncher.find(activity.rootContainer, EditText.class, "Server URL");
        url.setText(server.url());
        PlayerLauncher.find(activity.rootContainer, Button.class, "Connect").performClick();
        SharedPreferences prefs = activity.prefs.getPreferences();
        waitFor("configuration", () -> prefs.getBoolean("server_configured", false));
        assertEquals(server.url() + "/api", prefs.getString("server_url", null));
        waitFor("pairing code", () -> server.device(uuid()) != null && shows(activity.rootContainer, server.device(uuid()).pairingCode));
    }

    @Test
    public void setupScreenRejectsBadInputAndReportsFailingServers() throws Exception {
        MainActivity activity = start();
        EditText qr = PlayerLauncher.find(activity.rootContainer, EditText.class, "Paste QR data ({\"server\": ...})");
        EditText url = PlayerLauncher.find(activity.rootContainer, EditText.class, "Server URL");
        Button connect = PlayerLauncher.find(activity.rootContainer, Button.class, "Connect");
        // Pressed with nothing typed at all.
        connect.performClick();
        assertTrue(shows(activity.rootContainer, "Please enter a valid server URL"));
        url.setText("");
        connect.performClick();
        assertTrue(shows(activity.rootContainer, "Please enter a valid server URL"));
        qr.setText("{not json");
        connect.performClick();
        assertTrue(shows(activity.rootContainer, "Please enter a valid server URL"));

        // The QR's "server" value is copied into the URL field before connecting.
        qr.setText("{\"server\": \"" + server.url() + "/missing\"}");
        connect.performClick();
        assertEquals(server.url() + "/missing", url.getText().toString());
        // Checked straight after the click, while the request is still running.
        assertFalse(connect.isEnabled());
        waitFor("error status", () -> shows(activity.rootContainer, "Server responded with error (404)"));
        assertTrue(connect.isEnabled());

        qr.setText("");
        // Port 1 is expected to refuse the connection, so no HTTP status comes back.
        url.setText("http://127.0.0.1:1");
        connect.performClick();
        waitFor("connect failure", () -> shows(activity.rootContainer, "Cannot connect"));
        assertTrue(connect.isEnabled());
        // Neither failure marks the server as configured.
        assertFalse(activity.prefs.getPreferences().getBoolean("server_configured", false));
    }

    @Test
    public void defaultServerButtonTriesTheBuiltInUrl() throws Exception {
        MainActivity activity = start();
        PlayerLauncher.find(activity.rootContainer, Button.class, "Default server").performClick();
        assertTrue(shows(activity.rootContainer, "Connecting to default server..."));
        waitFor("connect failure", () -> shows(activity.rootContainer, "Cannot connect"));
    }

    @Test
    public void registrationShowsCodeThenStoresPairingLockAndPin() throws Exception {
        configure(server.url() + "/api");
        MainActivity activity = start();
        waitFor("registration", () -> server.device(uuid()) != null);
        // Set on the server record after the first registration, so these values can reach prefs
        // only through a later registration.
        server.device(uuid()).lockPin = "4321";
        server.device(uuid()).locked = true;
        // as the README's server does, a default playlist is offered; the unpaired device can't fetch it yet
        server.defaultPlaylist = playlist(item(server, 1, "image", "offers.png", 1, 600));
        // A backup_wifi value for the service's heartbeat to deliver; the SSID landing in prefs
        // shows the service ran.
        server.queue(uuid(), "backup_wifi", JsonParser.parseString("{\"ssid\": \"Lobby\"}"));
        SharedPreferences prefs = activity.prefs.getPreferences();
        waitFor("the service's heartbeat", () -> serviceRuns() && "Lobby".equals(prefs.getString("backup_wifi_ssid", null)));
        Harness.idle(Duration.ZERO);
        waitFor("pairing code", () -> shows(activity.rootContainer, server.device(uuid()).pairingCode));
        // While unpaired: PAIRING state, no sync job, no first playlist received, and a retry
        // scheduled.
        assertEquals(PlayerState.PAIRING, activity.playbackState);
        assertNull(activity.syncJob);
        assertFalse(prefs.getBoolean("has_received_first_playlist", false));
        assertNotNull(activity.retryTask);
        server.pair(server.device(uuid()).pairingCode, "Acme", "Lobby TV");
        waitFor("pairing", () -> prefs.getBoolean("is_paired", false));
        assertEquals("Acme", prefs.getString("tenant_name", null));
        assertEquals("Lobby TV", prefs.getString("device_name", null));
        // a registration of a paired device, as at the next start, brings the lock and PIN
        activity.connectToServer();
        waitFor("lock", () -> "4321".equals(prefs.getString("lock_pin", null)) && prefs.getBoolean("is_locked", false));
        // Playback of the server's default playlist starts once the device is paired.
        waitFor("the default playlist", () -> activity.playbackState == PlayerState.PLAYING);
    }

    @Test
    public void registrationErrorShowsMessageAndRetries() throws Exception {
        configure("http://127.0.0.1:1/api");
        MainActivity activity = start();
        waitFor("error", () -> shows(activity.rootContainer, "Connection error"));
        assertNotNull(activity.retryTask);
        assertEquals(PlayerState.ERROR, activity.playbackState);
    }

    @Test
    public void playlistFallsBackToDefaultSortsByOrderAndAddsWatermark() throws Exception {
        server.defaultPlaylist = playlist(item(server, 2, "image", "welcome.png", 2, 10), item(server, 1, "image", "offers.png", 1, 10));
        MainActivity activity = paired();
        // A null device playlist, so the fetch has to fall back to the default.
        server.setPlaylist(uuid(), null, null, true);
        activity.loadPlaylist();
        waitFor("playlist", () -> activity.playlist.size() == 2 && activity.showPoweredBy);
        assertEquals(1L, activity.playlist.get(0).getEffectiveContentId());
        waitFor("banner", () -> shows(activity.rootContainer, "Powered by"));
    }

    @Test
    public void emptyPlaylistShowsIdleScreenAndFailedFetchShowsError() throws Exception {
        MainActivity activity = paired();
        waitFor("idle screen", () -> shows(activity.rootContainer, "No content assigned"));
        assertEquals(PlayerState.NO_CONTENT, activity.playbackState);
        assertNotNull(activity.retryTask);
        // Flips only the server's record, so the app still believes it is paired and fetches
        // anyway.
        server.device(uuid()).paired = false;
        activity.loadPlaylist();
        waitFor("error", () -> shows(activity.rootContainer, "Failed to load playlist: 404"));
    }

    @Test
    public void playbackDownloadsConfirmsShowsLogsAndAdvances() throws Exception {
        MainActivity activity = playing(playlist(item(server, 1, "image", "offers.png", 1, 3), item(server, 2, "video", "clip.mp4", 2, 4)));
        File image = new File(activity.getExternalFilesDir(null), "media/content_1_offers.png");
        // The download counts as done when its size equals the server's copy and an ImageView is
        // on screen.
        waitFor("download", () -> image.length() == new File(server.mediaDir, "offers.png").length()
                && activity.rootContainer.getChildAt(0) instanceof ImageView);
        // The first sync state the server records is for content id 1.
        waitFor("sync status", () -> server.device(uuid()).syncStates.size() > 0);
        assertEquals(1, server.device(uuid()).syncStates.get(0).get("content_id").getAsLong());
        // At least one play-log row is waiting for upload.
        waitFor("play log", () -> AppDatabase.getInstance(activity).getPlayLogDao().getUnuploaded().size() > 0);

        // After the image's 3 s, index 1 plays through an ExoPlayer.
        waitFor("video", () -> activity.playlistIndex == 1 && activity.exoPlayer != null);
        assertTrue(new File(activity.getExternalFilesDir(null), "media/content_2_clip.mp4").exists());
        // Kept so its release can be checked after the wrap-around.
        ExoPlayer video = activity.exoPlayer;
        // the video's 4 s run out: the wrap-around re-fetch shows the image and the video's player is released
        waitFor("wrap-around re-fetch", () -> activity.playlistIndex == 0 && activity.rootContainer.getChildAt(0) instanceof ImageView);
        assertTrue(video.isReleased());
        waitFor("video again", () -> activity.playlistIndex == 1 && activity.exoPlayer != null);
        // Sends STATE_ENDED to a new listener directly instead of waiting out the clip; the index
        // must then wrap to 0.
        new PlaybackEndListener(activity, activity.exoPlayer).onPlaybackStateChanged(Player.STATE_ENDED);
        Harness.idle(Duration.ZERO);
        assertEquals(0, activity.playlistIndex);
        Intent update = null;
        // Drains all started intents and keeps the last one whose action is UPDATE_CONTENT.
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            if ("com.tornedex.player.UPDATE_CONTENT".equals(started.getAction())) {
                update = started;
            }
        }
        assertNotNull(update);
    }

    @Test
    public void watchdogLetsLongItemsFinishAndRestartsPlaybackStalledPastItsDuration() throws Exception {
        MainActivity activity = playing(playlist(item(server, 1, "image", "offers.png", 1, 300), item(server, 2, "image", "welcome.png", 2, 10)));
        waitFor("image", () -> activity.rootContainer.getChildAt(0) instanceof ImageView);
        View first = activity.rootContainer.getChildAt(0);
        // Moves the clock 295 s ahead, close to the end of item 1; the waitFor covers the rest.
        Harness.idle(Duration.ofSeconds(295));
        waitFor("next item after 300 s", () -> activity.playlistIndex == 1
                && activity.rootContainer.getChildAt(0) instanceof ImageView && activity.rootContainer.getChildAt(0) != first);
        View stalled = activity.rootContainer.getChildAt(0);
        // Drops the scheduled advance so item 2 stalls and only the watchdog can restart it.
        activity.cancelPendingTask();
        // A restart shows a new view while the index stays at 1.
        waitFor("restart 120 s after the item's 10 s", () -> activity.rootContainer.getChildAt(0) instanceof ImageView
                && activity.rootContainer.getChildAt(0) != stalled && activity.playlistIndex == 1);
    }

    @Test
    public void youtubeItemPlaysInWebViewThatBlocksNavigation() throws Exception {
        // The youtube item's URL is loaded as it stands into a WebView.
        JsonObject youtube = item(server, 3, "youtube", "https://www.youtube.com/embed/abcdefgh", 1, 30);
        MainActivity activity = playing(playlist(youtube));
        waitFor("web view", () -> activity.rootContainer.getChildAt(0) instanceof WebView);
        WebView web = (WebView) activity.rootContainer.getChildAt(0);
        assertEquals("https://www.youtube.com/embed/abcdefgh", shadowOf(web).getLastLoadedUrl());
        // The client returns true even for a null request, so the page cannot navigate away.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, (android.webkit.WebResourceRequest) null));
    }

    @Test
    public void layoutZonesRenderOneViewEachAtItsPlace() throws Exception {
        configure(server.url() + "/api");
        MainActivity activity = start();
        waitFor("registration", () -> server.device(uuid()) != null);
        JsonObject layout = new JsonObject();
        JsonArray zones = new JsonArray();
        // A web zone is expected to become a WebView.
        zones.add(com.google.gson.JsonParser.parseString("{\"id\":\"main\",\"x\":0,\"y\":0,\"width\":640,\"height\":360,\"content_type\":\"web\",\"content_url\":\"https://example.org/menu\"}"));
        // A clock widget zone is expected to become a TextView whose text is "clock".
        zones.add(com.google.gson.JsonParser.parseString("{\"id\":\"side\",\"x\":640,\"y\":40,\"width\":320,\"height\":320,\"content_type\":\"widget\",\"widget_type\":\"clock\"}"));
        layout.add("zones", zones);
        server.setPlaylist(uuid(), playlist(item(server, 1, "image", "offers.png", 1, 10)), layout, false);
        server.pair(server.device(uuid()).pairingCode, "Acme", "Lobby TV");
        waitFor("zones", () -> activity.rootContainer.findViewWithTag("zone_side") != null);
        View side = activity.rootContainer.findViewWithTag("zone_side");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) side.getLayoutParams();
        // x and y map to leftMargin and topMargin, and width maps to the width of the params.
        assertEquals(640, params.leftMargin);
        assertEquals(40, params.topMargin);
        assertEquals(320, params.width);
        assertTrue(activity.rootContainer.findViewWithTag("zone_main") instanceof WebView);
        assertEquals("clock", ((TextView) side).getText().toString());
    }

    @Test
    public void activityHeartbeatShowsAndRemovesAlertAcksCommandsAndRefetches() throws Exception {
        MainActivity activity = playing(playlist(item(server, 1, "image", "offers.png", 1, 600)));
        JsonObject alert = new JsonObject();
        alert.addProperty("title", "Fire drill");
        alert.addProperty("message", "Leave by the east stairs");
        // Not a parsable colour; the overlay is expected to be red instead.
        alert.addProperty("background_color", "not a colour");
        server.queue(uuid(), "emergency_alert", alert);
        // Given in seconds; 5 becomes a heartbeatIntervalMs of 5000.
        server.queue(uuid(), "heartbeat_interval", new JsonPrimitive(5));
        JsonObject command = server.queueCommand(uuid(), "screenshot", null);
        waitFor("alert", () -> activity.rootContainer.findViewWithTag("emergency_alert_overlay") != null);
        View overlay = activity.rootContainer.findViewWithTag("emergency_alert_overlay");
        assertEquals(Color.RED, ((android.graphics.drawable.ColorDrawable) overlay.getBackground()).getColor());
        assertTrue(shows(overlay, "Fire drill"));
        waitFor("ack", () -> !server.device(uuid()).acks.isEmpty());
        // The first ack carries the id of the queued command.
        assertEquals(command.get("id").getAsLong(), server.device(uuid()).acks.get(0).get("command_id").getAsLong());
        assertEquals(5000L, activity.heartbeatIntervalMs);
        waitFor("alert removed and playback back", () -> activity.rootContainer.findViewWithTag("emergency_alert_overlay") == null
                && activity.rootContainer.getChildAt(0) instanceof ImageView);

        // Kept to detect that has_changes started a new sync job.
        kotlinx.coroutines.Job before = activity.syncJob;
        server.queue(uuid(), "has_changes", new JsonPrimitive(true));
        waitFor("re-fetch", () -> activity.syncJob != before);
        waitFor("screenshot through the service", () -> serviceRuns() && server.device(uuid()).screenshots.size() == 1);
        // The uploaded screenshot must have a nonzero byte count.
        assertTrue(server.device(uuid()).screenshots.get(0).get("bytes").getAsLong() > 0);
    }

    @Test
    public void activityHeartbeatDownloadsAndInstallsAppUpdate() throws Exception {
        MainActivity activity = playing(playlist(item(server, 1, "image", "offers.png", 1, 600)));
        JsonObject update = new JsonObject();
        update.addProperty("version", "3.3.0");
        update.addProperty("version_code", 45);
        update.addProperty("download_url", server.url() + "/media/clip.mp4");
        server.queue(uuid(), "app_update", update);
        waitFor("installer session", () -> !activity.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
        assertTrue(shows(activity.rootContainer, "Update ready"));
        assertTrue(new File(activity.getExternalFilesDir(null), "updates/update-45.apk").exists());
    }

    @Test
    public void unpairedHeartbeatResetsDeviceKeepingOnlyServerUuidAndConfigured() throws Exception {
        MainActivity activity = playing(playlist(item(server, 1, "image", "offers.png", 1, 600)));
        File media = new File(activity.getExternalFilesDir(null), "media");
        waitFor("download", () -> media.exists() && media.list().length > 0);
        String uuid = uuid();
        // Removing the record makes the server treat the device as unknown on the next heartbeat.
        server.devices.remove(uuid);
        waitFor("reset", () -> !activity.prefs.getPreferences().contains("tenant_name"));
        Map<String, ?> kept = storedSettings(activity);
        // the reconnect that follows the reset stores its own device_id and pairing_code
        kept.keySet().removeAll(java.util.List.of("device_id", "pairing_code"));
        assertEquals(server.url() + "/api", kept.get("server_url"));
        assertEquals(uuid, kept.get("device_uuid"));
        assertEquals(true, kept.get("server_configured"));
        // Exactly server_url, device_uuid and server_configured remain.
        assertEquals(3, kept.size());
        assertEquals(0, media.list().length);
        waitFor("reconnect", () -> server.device(uuid) != null);
    }

    @Test
    public void serviceBroadcastsReachThePlayerAndKioskPausesForUpdate() throws Exception {
        MainActivity activity = playing(playlist(item(server, 1, "image", "offers.png", 1, 600)));
        waitFor("the activity's first heartbeat", () -> !server.device(uuid()).heartbeats.isEmpty());
        JsonObject alert = new JsonObject();
        alert.addProperty("title", "Storm");
        server.queue(uuid(), "emergency_alert", alert);
        server.queue(uuid(), "is_locked", new JsonPrimitive(true));
        server.queueCommand(uuid(), "brightness", JsonParser.parseString("{\"level\": 70}").getAsJsonObject());
        server.queueCommand(uuid(), "display_message", JsonParser.parseString("{\"message\": \"Doors close at 6\"}").getAsJsonObject());
        kotlinx.coroutines.Job before = activity.syncJob;
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        waitFor("the service's heartbeat carried out in the player", () -> serviceRuns()
                && activity.rootContainer.findViewWithTag("emergency_alert_overlay") != null && activity.syncJob != before
                && manager.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_LOCKED
                && activity.getWindow().getAttributes().screenBrightness == 0.7f && shows(activity.rootContainer, "Doors close at 6"));

        kotlinx.coroutines.Job synced = activity.syncJob;
        // setPackage limits the broadcast to the app's own receivers.
        activity.sendBroadcast(new Intent("com.tornedex.player.CONTENT_CHANGED").setPackage(activity.getPackageName()));
        Harness.idle(Duration.ZERO);
        // a second load replaces the first while it fetches; the first ends without an error or a retry
        activity.sendBroadcast(new Intent("com.tornedex.player.TRIGGER_SYNC").setPackage(activity.getPackageName()));
        waitFor("re-sync", () -> activity.syncJob != synced && activity.syncJob.isCompleted());
        // The replaced load left no retry scheduled.
        assertNull(activity.retryTask);
        activity.sendBroadcast(new Intent("com.tornedex.player.PAUSE_KIOSK_FOR_UPDATE").setPackage(activity.getPackageName()));
        waitFor("lock task left", () -> manager.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE);
    }

    @Test
    public void cacheCommandsClearMediaAndDeleteOneContentsFiles() throws Exception {
        MainActivity activity = playing(playlist(item(server, 1, "image", "offers.png", 1, 600)));
        File media = new File(activity.getExternalFilesDir(null), "media");
        waitFor("download", () -> new File(media, "content_1_offers.png").exists());
        // Files placed by hand at the paths the app uses for ids 42 and 420.
        File other = MainActivity.getCacheFile(activity, 42, "a.png");
        File longer = MainActivity.getCacheFile(activity, 420, "b.png");
        assertTrue(other.createNewFile() && longer.createNewFile());
        JsonArray delete = new JsonArray();
        delete.add(42);
        server.queue(uuid(), "content_to_delete", delete);
        waitFor("content deleted", () -> !other.exists());
        // Id 420 survives, so the match is on the whole id, not on its prefix.
        assertTrue(longer.exists());

        File cached = new File(activity.getCacheDir(), "thumb.bin");
        assertTrue(cached.createNewFile());
        server.queueCommand(uuid(), "clear_cache", null);
        // clear_cache is carried out through the service, so serviceRuns must deliver its intents.
        waitFor("cache cleared", () -> serviceRuns() && !cached.exists() && !longer.exists());
        waitFor("player reloaded", () -> activity.rootContainer.getChildAt(0) instanceof ImageView);
        // After the reload, no alert overlay is left on screen.
        assertNull(activity.rootContainer.findViewWithTag("emergency_alert_overlay"));
    }
}
