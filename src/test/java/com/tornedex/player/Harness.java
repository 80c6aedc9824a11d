/*
 * Helpers the tests call in order. server starts a SignageServer over a new media folder, and
 * configure points the app's prefs and ApiClient at that server's URL. waitFor and idle then
 * advance the Robolectric main looper, while shows searches a view tree for text and item and
 * playlist build the JSON the server hands out.
 */
package com.tornedex.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tornedex.player.api.ApiClient;
import com.tornedex.player.data.AppDatabase;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import server.SignageServer;

/** What the tests share: the stand-in server on 127.0.0.1, a configured app, and the looper. */
final class Harness {
    private Harness() {
    }

    static SignageServer server() throws Exception {
        // Each call gets its own temporary folder, so a test can add media files, as the YouTube
        // test does, without touching the files under stubs/server/media.
        File media = Files.createTempDirectory("media").toFile();
        for (File image : new File("stubs/server/media").listFiles()) {
            Files.copy(image.toPath(), new File(media, image.getName()).toPath());
        }
        // Written after the copy, so clip.mp4 is always 2048 zero bytes, replacing any copied file
        // of that name.
        Files.write(new File(media, "clip.mp4").toPath(), new byte[2048]);
        SignageServer server = new SignageServer(0, media);
        server.start();
        // Clears the shared AppDatabase.instance field, so a test does not start with the instance
        // an earlier test left there.
        AppDatabase.instance = null;
        return server;
    }

    /** The app as it is after the setup screen connected to server. */
    static TorneDexApp configure(String serverUrl) {
        TorneDexApp app = (TorneDexApp) RuntimeEnvironment.getApplication();
        // commit has written the keys before init runs, and init has to come second because it
        // reads server_url to build the base URL.
        app.getPrefs().getPreferences().edit().putString("server_url", serverUrl).putBoolean("server_configured", true).commit();
        ApiClient.INSTANCE.init(app);
        return app;
    }

    /** Runs the main looper, its clock ten times faster than real time, until done holds. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // At most 1500 passes of 100 ms looper time gives 150 s of looper time, against about 15 s
        // of real sleeping, and the loop stops at the first pass where done holds.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // done is checked once more, so a condition that became true on the last pass still
        // passes.
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static boolean shows(View view, String text) {
        // A depth-first search: a TextView matches when its text contains the string anywhere, and
        // the first match ends the search.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static JsonObject item(SignageServer server, long id, String type, String file, int order, int duration) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        // id and content_id get the same value. For example item(server, 3, "image", "a.png", 1,
        // 5) gives download_url "<server url>/media/a.png", and source_url is JSON null because
        // "a.png" does not start with "http".
        item.addProperty("content_id", id);
        item.addProperty("name", file);
        item.addProperty("type", type);
        item.addProperty("download_url", server.url() + "/media/" + file);
        item.addProperty("source_url", file.startsWith("http") ? file : null);
        item.addProperty("order", order);
        item.addProperty("duration", duration);
        return item;
    }

    static JsonObject playlist(JsonObject... items) {
        JsonObject playlist = new JsonObject();
        // Every playlist built here has id 7 and name "Lobby", with its items in argument order.
        playlist.addProperty("id", 7);
        playlist.addProperty("name", "Lobby");
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item);
        }
        playlist.add("items", list);
        return playlist;
    }
}
