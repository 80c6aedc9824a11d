// Stand-in for the signage server, a server that commands other machines: it keeps devices,
// playlists and what the operator queued in memory, and serves the player's calls under /api/.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Devices register, are paired by the operator, send heartbeats and logs, and fetch what the
 * operator set for them. Run standalone with: SignageServer PORT MEDIA_DIR. The operator side is
 * both a Java API (for tests) and /operator/ endpoints (for runs).
 */
public final class SignageServer {
    /** Everything the server knows of one device. */
    public static final class Device {
        public final long id;
        public final String uuid;
        public final String pairingCode;
        public boolean paired;
        public String tenantName;
        public String deviceName;
        public String lockPin;
        public boolean locked;
        public JsonObject info = new JsonObject();
        public JsonObject playlist;
        public JsonObject layout;
        public boolean showWatermark;
        /** Heartbeat fields the operator queued, each sent in the next heartbeat only. */
        public final JsonObject queued = new JsonObject();
        public final List<JsonObject> commands = new ArrayList<>();
        public final List<JsonObject> heartbeats = new ArrayList<>();
        public final List<JsonObject> acks = new ArrayList<>();
        public final List<JsonObject> playLogs = new ArrayList<>();
        public final List<JsonObject> syncStates = new ArrayList<>();
        public final List<JsonObject> deletions = new ArrayList<>();
        public final List<JsonObject> logs = new ArrayList<>();
        public final List<JsonObject> crashReports = new ArrayList<>();
        public final List<JsonObject> screenshots = new ArrayList<>();

        Device(long id, String uuid, String pairingCode) {
            this.id = id;
            this.uuid = uuid;
            this.pairingCode = pairingCode;
        }
    }

    private static final Gson GSON = new Gson();

    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final File mediaDir;
    public JsonObject defaultPlaylist;
    public JsonObject latestApp;
    private final HttpServer http;
    private final Random random = new Random();
    private long nextId = 1;

    public SignageServer(int port, File mediaDir) throws IOException {
        this.mediaDir = mediaDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        SignageServer server = new SignageServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "."));
        server.defaultPlaylist = server.mediaPlaylist();
        server.start();
        System.out.println("Signage server on " + server.url() + " serving " + server.mediaDir.getAbsolutePath());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---- the operator's side ----

    public synchronized Device pair(String pairingCode, String tenantName, String deviceName) {
        for (Device device : devices.values()) {
            if (device.pairingCode.equals(pairingCode)) {
                device.paired = true;
                device.tenantName = tenantName;
                device.deviceName = deviceName;
                return device;
            }
        }
        return null;
    }

    public synchronized void setPlaylist(String uuid, JsonObject playlist, JsonObject layout, boolean showWatermark) {
        Device device = devices.get(uuid);
        device.playlist = playlist;
        device.layout = layout;
        device.showWatermark = showWatermark;
    }

    /** Queues one heartbeat field (pending_commands add up; the rest replace). */
    public synchronized void queue(String uuid, String key, JsonElement value) {
        devices.get(uuid).queued.add(key, value);
    }

    public synchronized JsonObject queueCommand(String uuid, String type, JsonObject payload) {
        JsonObject command = new JsonObject();
        command.addProperty("id", nextId++);
        command.addProperty("type", type);
        if (payload != null) {
            command.add("payload", payload);
        }
        devices.get(uuid).commands.add(command);
        return command;
    }

    /** A playlist of every image in the media folder, ten seconds each. */
    public JsonObject mediaPlaylist() {
        JsonArray items = new JsonArray();
        File[] files = mediaDir.listFiles((dir, name) -> name.endsWith(".png") || name.endsWith(".jpg"));
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File file : files) {
                JsonObject item = new JsonObject();
                item.addProperty("id", items.size() + 1);
                item.addProperty("content_id", items.size() + 1);
                item.addProperty("name", file.getName());
                item.addProperty("type", "image");
                item.addProperty("download_url", url() + "/media/" + file.getName());
                item.addProperty("duration", 10);
                item.addProperty("order", items.size() + 1);
                items.add(item);
            }
        }
        JsonObject playlist = new JsonObject();
        playlist.addProperty("id", 1);
        playlist.addProperty("name", "Media folder");
        playlist.addProperty("transition", "fade");
        playlist.add("items", items);
        return playlist;
    }

    public synchronized Device device(String uuid) {
        return devices.get(uuid);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = query(uri.getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/media/")) {
                File file = new File(mediaDir, path.substring("/media/".length()));
                if (!file.isFile() || !file.getCanonicalPath().startsWith(mediaDir.getCanonicalPath())) {
                    send(exchange, 404, error("no such file"));
                    return;
                }
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
                return;
            }
            JsonElement answer;
            synchronized (this) {
                answer = route(exchange, path, query, body);
            }
            if (answer == null) {
                return;
            }
            send(exchange, 200, answer);
        } catch (Exception e) {
            send(exchange, 500, error(e.toString()));
        } finally {
            exchange.close();
        }
    }

    /** Answers one call; null when the answer was sent already. */
    private JsonElement route(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8);
        switch (path) {
            case "/api/device/register":
                return register(exchange, json(text));
            case "/api/device/heartbeat":
                return heartbeat(json(text));
            case "/api/device/playlist":
                return playlist(exchange, query.get("uuid"));
            case "/api/device/commands":
                return commands(exchange, query.get("uuid"));
            case "/api/device/play-log":
                return record(exchange, json(text), "uuid", d -> d.playLogs);
            case "/api/device/sync-status":
                return record(exchange, json(text), "uuid", d -> d.syncStates);
            case "/api/device/confirm-delete":
                return record(exchange, json(text), "uuid", d -> d.deletions);
            case "/api/device/upload-logs":
                return record(exchange, json(text), "uuid", d -> d.logs);
            case "/api/device/crash-report":
                return record(exchange, json(text), "uuid", d -> d.crashReports);
            case "/api/device/check-update":
                return checkUpdate(query);
            case "/api/device/screenshot":
                return screenshot(exchange, body);
            case "/api/device/youtube/extract":
                return youtube(exchange, json(text));
            case "/operator/pair":
                Device paired = pair(query.get("code"), query.getOrDefault("tenant", "Tenant"), query.getOrDefault("name", "Display"));
                return paired == null ? fail(exchange, 404, "no device with that code") : GSON.toJsonTree(paired.uuid);
            case "/operator/playlist": {
                JsonObject request = json(text);
                setPlaylist(request.get("uuid").getAsString(), object(request, "playlist"), object(request, "layout"),
                        request.has("show_watermark") && request.get("show_watermark").getAsBoolean());
                return ok();
            }
            case "/operator/queue": {
                JsonObject request = json(text);
                queue(request.get("uuid").getAsString(), request.get("key").getAsString(), request.get("value"));
                return ok();
            }
            case "/operator/command": {
                JsonObject request = json(text);
                return queueCommand(request.get("uuid").getAsString(), request.get("type").getAsString(), object(request, "payload"));
            }
            case "/operator/devices":
                return GSON.toJsonTree(devices.values());
            default:
                break;
        }
        Matcher ack = Pattern.compile("/api/device/commands/(\\d+)/ack").matcher(path);
        if (ack.matches()) {
            return acknowledge(exchange, Long.parseLong(ack.group(1)), json(text));
        }
        return fail(exchange, 404, "unknown path " + path);
    }

    private JsonElement register(HttpExchange exchange, JsonObject request) throws IOException {
        if (!request.has("uuid") || request.get("uuid").getAsString().isEmpty()) {
            return fail(exchange, 422, "uuid is required");
        }
        String uuid = request.get("uuid").getAsString();
        Device device = devices.get(uuid);
        if (device == null) {
            device = new Device(nextId++, uuid, String.format("%06d", random.nextInt(1_000_000)));
            devices.put(uuid, device);
        }
        device.info = request;
        JsonObject answer = new JsonObject();
        answer.addProperty("device_id", device.id);
        answer.addProperty("pairing_code", device.paired ? null : device.pairingCode);
        answer.addProperty("paired", device.paired);
        if (device.paired) {
            answer.addProperty("tenant_name", device.tenantName);
            answer.addProperty("device_name", device.deviceName);
            answer.addProperty("lock_pin", device.lockPin);
            answer.addProperty("is_locked", device.locked);
        }
        return answer;
    }

    private JsonElement heartbeat(JsonObject request) {
        Device device = devices.get(request.get("uuid").getAsString());
        JsonObject answer = new JsonObject();
        if (device == null) {
            answer.addProperty("unpaired", true);
            return answer;
        }
        device.heartbeats.add(request);
        JsonArray pending = new JsonArray();
        for (JsonObject command : device.commands) {
            if (!command.has("sent") && !command.has("acked")) {
                pending.add(command.deepCopy());
                command.addProperty("sent", true);
            }
        }
        answer.addProperty("has_update", device.paired && (device.playlist != null || defaultPlaylist != null));
        for (Map.Entry<String, JsonElement> entry : device.queued.entrySet()) {
            answer.add(entry.getKey(), entry.getValue());
        }
        device.queued.entrySet().clear();
        if (pending.size() > 0) {
            answer.add("pending_commands", pending);
        }
        return answer;
    }

    private JsonElement playlist(HttpExchange exchange, String uuid) throws IOException {
        Device device = devices.get(uuid);
        if (device == null || !device.paired) {
            return fail(exchange, 404, "device not paired");
        }
        JsonObject answer = new JsonObject();
        answer.add("playlist", device.playlist);
        answer.add("default_playlist", defaultPlaylist);
        answer.add("content_to_download", new JsonArray());
        answer.add("content_to_delete", new JsonArray());
        answer.addProperty("show_watermark", device.showWatermark);
        answer.add("layout", device.layout);
        return answer;
    }

    private JsonElement commands(HttpExchange exchange, String uuid) throws IOException {
        Device device = devices.get(uuid);
        if (device == null) {
            return fail(exchange, 404, "unknown device");
        }
        JsonArray pending = new JsonArray();
        for (JsonObject command : device.commands) {
            if (!command.has("acked")) {
                JsonObject copy = command.deepCopy();
                copy.remove("sent");
                pending.add(copy);
            }
        }
        return pending;
    }

    private JsonElement acknowledge(HttpExchange exchange, long id, JsonObject request) throws IOException {
        String uuid = request.has("uuid") ? request.get("uuid").getAsString() : exchange.getRequestHeaders().getFirst("X-Device-UUID");
        Device device = devices.get(uuid);
        if (device == null) {
            return fail(exchange, 404, "unknown device");
        }
        for (JsonObject command : device.commands) {
            if (command.get("id").getAsLong() == id) {
                command.addProperty("acked", true);
                request.addProperty("command_id", id);
                request.addProperty("type", command.get("type").getAsString());
                device.acks.add(request);
                return ok();
            }
        }
        return fail(exchange, 404, "unknown command");
    }

    private JsonElement record(HttpExchange exchange, JsonObject request, String key, java.util.function.Function<Device, List<JsonObject>> list)
            throws IOException {
        Device device = request.has(key) ? devices.get(request.get(key).getAsString()) : null;
        if (device == null) {
            return fail(exchange, 404, "unknown device");
        }
        list.apply(device).add(request);
        return ok();
    }

    private JsonElement checkUpdate(Map<String, String> query) {
        JsonObject answer = new JsonObject();
        int current = Integer.parseInt(query.getOrDefault("current_version_code", "0"));
        boolean newer = latestApp != null && latestApp.get("version_code").getAsInt() > current;
        answer.addProperty("has_update", newer);
        if (newer) {
            answer.add("update", latestApp);
        }
        return answer;
    }

    /** Takes a multipart body apart far enough to keep the uuid part and the file's size. */
    private JsonElement screenshot(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            return fail(exchange, 400, "multipart body expected");
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String uuid = null;
        long fileBytes = 0;
        for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (headers.contains("name=\"uuid\"")) {
                uuid = content;
            } else if (headers.contains("filename=")) {
                fileBytes = content.length();
            }
        }
        Device device = uuid == null ? null : devices.get(uuid);
        if (device == null) {
            return fail(exchange, 404, "unknown device");
        }
        JsonObject shot = new JsonObject();
        shot.addProperty("bytes", fileBytes);
        device.screenshots.add(shot);
        return ok();
    }

    /** Gives the stream of a YouTube video that the media folder holds as youtube_{id}.mp4. */
    private JsonElement youtube(HttpExchange exchange, JsonObject request) throws IOException {
        String url = request.has("url") ? request.get("url").getAsString() : "";
        Matcher id = Pattern.compile("(?:v=|youtu\\.be/|embed/)([A-Za-z0-9_-]{6,})").matcher(url);
        if (!id.find() || !new File(mediaDir, "youtube_" + id.group(1) + ".mp4").isFile()) {
            return fail(exchange, 404, "video not available");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("stream_url", url() + "/media/youtube_" + id.group(1) + ".mp4");
        return answer;
    }

    // ---- helpers ----

    private static JsonObject json(String text) {
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonObject object(JsonObject parent, String key) {
        return parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : null;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", true);
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonElement fail(HttpExchange exchange, int code, String message) throws IOException {
        send(exchange, code, error(message));
        return null;
    }

    private static void send(HttpExchange exchange, int code, JsonElement answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
