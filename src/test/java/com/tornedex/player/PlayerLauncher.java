/*
 * Runs MainActivity under Robolectric as a live host for a set number of seconds, in 100 ms ticks.
 * Each tick sleeps 100 ms of real time and then advances the main looper by the same amount. It
 * then follows a recreated activity, draws a frame, feeds started-service intents to a single
 * HeartbeatService, and prints the screen's text when it changes. When asked, it types a server
 * URL once the field appears, and every 50 ticks it saves a PNG. At the end it tears down the
 * service and activity and waits up to 30 s for play logs to be uploaded. The static find helper
 * is also used by PlayerJobsTest to locate views by their text or hint.
 */
package com.tornedex.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.tasks.PlayerState;

import com.tornedex.player.data.AppDatabase;
import com.tornedex.player.service.HeartbeatService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player's start, not a test: Robolectric plays the Android host. It creates TorneDexApp and
 * MainActivity, creates the services the app starts, runs the main looper in step with real time,
 * draws a frame each tick, prints the screen's texts as they change and saves a PNG of the screen
 * every 5 s. Given
 * -Dplayer.server it types that URL into the setup screen and presses Connect, as a person would.
 * -Dplayer.log=true prints the app's log too.
 * mvn -q test -Dtest=PlayerLauncher -Dplayer.server=http://127.0.0.1:8080/api -Dplayer.seconds=90
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class PlayerLauncher {
    @Test
    public void run() throws Exception {
        // Defaults to 60 seconds, which gives 600 ticks.
        long seconds = Long.getLong("player.seconds", 60);
        String server = System.getProperty("player.server");
        // A relative default, so it resolves against the working directory.
        File screens = new File(System.getProperty("player.screens", "target/screens"));
        screens.mkdirs();
        if (Boolean.getBoolean("player.log")) {
            // Sends android.util.Log output to standard out.
            ShadowLog.stream = System.out;
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[player] application " + app.getClass().getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<ServiceController<HeartbeatService>> services = new ArrayList<>();
        // Starts empty, so the first screen with any text is printed.
        String lastTexts = "";
        boolean typed = false;
        for (long tick = 0; tick < seconds * 10; tick++) {
            // Real sleep lets background work such as network calls proceed while the looper's
            // clock moves by the same 100 ms.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A recreated activity makes the controller return a new instance.
            if (controller.get() != activity) {
                // restart_app recreated the activity: the host shows the new one
                activity = controller.visible().get();
                System.out.println("[player] activity recreated");
            }
            drawFrame(activity.getWindow().getDecorView());
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                // Only the first intent creates the service; each later intent is delivered to
                // that same instance.
                if (services.isEmpty()) {
                    services.add(Robolectric.buildService(HeartbeatService.class, started).create());
                    System.out.println("[player] HeartbeatService created");
                }
                // The tick number serves as the start id.
                services.get(0).withIntent(started).startCommand(0, (int) tick);
            }
            String texts = String.join(" | ", texts(activity.rootContainer, new ArrayList<>()));
            // The number shown is 1-based, e.g. index 0 of 2 prints "playing item 1 of 2".
            if (activity.playbackState == PlayerState.PLAYING && !activity.playlist.isEmpty()) {
                texts += " (playing item " + (activity.playlistIndex + 1) + " of " + activity.playlist.size() + ": "
                        + activity.playlist.get(activity.playlistIndex).getEffectiveName() + ")";
            }
            if (!texts.equals(lastTexts)) {
                System.out.println("[player] t=" + tick / 10.0 + "s screen: " + texts);
                lastTexts = texts;
            }
            // Typed only once, and only after the URL field exists on screen.
            if (server != null && !typed) {
                EditText url = find(activity.rootContainer, EditText.class, "Server URL");
                if (url != null) {
                    url.setText(server);
                    find(activity.rootContainer, Button.class, "Connect").performClick();
                    System.out.println("[player] typed " + server + " and pressed Connect");
                    typed = true;
                }
            }
            // Every 50 ticks, i.e. every 5 s; tick 150 saves screen-015.png.
            if (tick % 50 == 0) {
                save(activity.getWindow().getDecorView(), new File(screens, String.format("screen-%03d.png", tick / 10)));
            }
        }
        save(activity.getWindow().getDecorView(), new File(screens, "screen-last.png"));
        for (ServiceController<HeartbeatService> service : services) {
            service.destroy();
        }
        controller.pause().stop().destroy();
        // On Android the process outlives onDestroy, so the service's play-log flush ends there: wait for it
        for (int waited = 0; waited < 300 && !AppDatabase.getInstance(app).getPlayLogDao().getUnuploaded().isEmpty(); waited++) {
            Thread.sleep(100);
        }
        System.out.println("[player] stopped; screens in " + screens.getAbsolutePath());
    }

    /** The host's drawing: a frame at the current time, so view animations step, end and run their end listeners. */
    static void drawFrame(View root) {
        // A view with zero size has not been laid out and cannot back a bitmap.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            // Sets the drawing time through reflection so that animations are computed at the
            // current uptime.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * Collects text depth-first in view order; EditText is tested before TextView because it is a
     * subclass, and it is shown bracketed.
     */
    static List<String> texts(View view, List<String> out) {
        if (view instanceof ImageView) {
            out.add("[image]");
        } else if (view instanceof SurfaceView) {
            out.add("[video]");
        } else if (view instanceof WebView) {
            out.add("[web page]");
        } else if (view instanceof EditText) {
            out.add("[" + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T extends TextView> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view)) {
            TextView textView = (TextView) view;
            // Views other than EditText match on their text when they have any and on their hint
            // otherwise; an EditText always matches on its hint, so typing into it does not change
            // the lookup.
            CharSequence shown = textView.getText().length() > 0 && !(view instanceof EditText) ? textView.getText() : textView.getHint();
            if (shown != null && shown.toString().equals(text)) {
                return (T) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Returns the first match in depth-first order.
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view of the type shows exactly that text.
        return null;
    }

    static void save(View root, File file) throws Exception {
        // Skipped before layout, when there is nothing to draw.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
