/*
 * Answers the app's HTTP calls from local JSON files instead of remote servers: start loads
 * panel.json and backend.json and binds one server, and handle routes each logged path to the
 * panel API, the backend and service answers, or the stream paths, otherwise 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers the app talks to, which can't be had here: the IPTV panel
 * (player_api.php and the stream paths), answered from the accounts and catalogue in
 * stubs/panel.json; and the maker's backend (update check, info, user data, APK downloads)
 * with the public IP, geo, weather and time-zone services, answered from stubs/backend.json.
 * One JDK HttpServer on 127.0.0.1, port 8090 (or -Dstub.port).
 * Every request path is logged, so a caller can see what the app fetched.
 */
public final class StubServer {

    public static final int PORT = Integer.getInteger("stub.port", 8090);

    /** Request log, kept in the system properties so every class loader of the JVM shares it. */
    @SuppressWarnings("unchecked")
    public static final List<String> REQUESTS = (List<String>) System.getProperties()
            .computeIfAbsent("stub.requests", k -> Collections.synchronizedList(new ArrayList<String>()));

    /** The forms posted to the backend's userinfo.php, shared like REQUESTS. */
    @SuppressWarnings("unchecked")
    public static final List<Map<String, String>> USER_DATA = (List<Map<String, String>>) System.getProperties()
            .computeIfAbsent("stub.userdata", k -> Collections.synchronizedList(new ArrayList<Map<String, String>>()));

    private static JSONObject panel;
    private static JSONObject backend;

    private StubServer() {
    }

    /** Starts the server once per JVM; a second call (or another class loader's) finds it running. */
    public static synchronized void start() throws Exception {
        panel = new JSONObject(read("stubs/panel.json"));
        backend = new JSONObject(read("stubs/backend.json"));
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", StubServer::handle);
            server.start();
        } catch (BindException alreadyRunning) {
            // started by an earlier class loader of this JVM
        }
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            // a path starting "//" reaches the JDK's URI as an authority: put it back
            java.net.URI uri = ex.getRequestURI();
            String path = (uri.getScheme() == null && uri.getRawAuthority() != null ? "//" + uri.getRawAuthority() : "")
                    .concat(uri.getPath()).replaceAll("/+", "/");
            Map<String, String> q = params(ex);
            REQUESTS.add(ex.getRequestMethod() + " " + path);
            if (path.endsWith("/player_api.php")) {
                send(ex, 200, "application/json", playerApi(ex, q).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (backend(ex, path, q)) {
                return;
            }
            byte[] stream = stream(path);
            if (stream != null) {
                // Every stream found gets the same short silent WAV, whatever extension was asked
                // for (a .ts or .mp4 id gets audio too), where a real panel sends the item's own
                // media.
                send(ex, 200, "audio/wav", stream);
                return;
            }
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Query string and, for a POST, the form body. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        parse(query, map);
        if ("POST".equals(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                parse(body.toString(StandardCharsets.UTF_8), map);
            }
        }
        return map;
    }

    private static void parse(String s, Map<String, String> map) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject account(String user, String pass) throws Exception {
        JSONArray accounts = panel.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getString("username").equals(user) && a.getString("password").equals(pass)) return a;
        }
        return null;
    }

    private static boolean expired(JSONObject account) throws Exception {
        return !account.isNull("exp_date")
                && account.getLong("exp_date") * 1000 < System.currentTimeMillis();
    }

    private static String playerApi(HttpExchange ex, Map<String, String> q) throws Exception {
        JSONObject account = account(q.get("username"), q.get("password"));
        String action = q.get("action");
        if (action == null || account == null) {
            JSONObject userInfo = new JSONObject().put("auth", account == null ? 0 : 1);
            if (account == null) return new JSONObject().put("user_info", userInfo).toString();
            userInfo.put("username", account.getString("username"))
                    .put("password", account.getString("password"))
                    .put("status", expired(account) ? "Expired" : "Active")
                    .put("exp_date", account.isNull("exp_date") ? JSONObject.NULL : account.get("exp_date").toString())
                    .put("created_at", account.get("created_at").toString());
            InetSocketAddress local = ex.getLocalAddress();
            JSONObject serverInfo = new JSONObject()
                    .put("url", local.getAddress().getHostAddress())
                    .put("port", String.valueOf(local.getPort()))
                    .put("https_port", String.valueOf(local.getPort()))
                    .put("server_protocol", "http")
                    .put("timezone", panel.getString("timezone"));
            return new JSONObject().put("user_info", userInfo).put("server_info", serverInfo).toString();
        }
        if (expired(account)) return new JSONObject().put("user_info", new JSONObject().put("auth", 0)).toString();
        switch (action) {
            case "get_live_categories":
                return bouquet(account, "live_categories").toString();
            case "get_vod_categories":
                return bouquet(account, "vod_categories").toString();
            case "get_series_categories":
                return bouquet(account, "series_categories").toString();
            case "get_live_streams":
                return filter(panel.getJSONArray("live_streams"), "category_id", q.get("category_id")).toString();
            case "get_vod_streams":
                return filter(panel.getJSONArray("vod_streams"), "category_id", q.get("category_id")).toString();
            case "get_series":
                return filter(panel.getJSONArray("series"), "category_id", q.get("category_id")).toString();
            case "get_vod_info":
                return vodInfo(q.get("vod_id")).toString();
            case "get_series_info":
                return seriesInfo(q.get("series_id")).toString();
            default:
                return "[]";
        }
    }

    /**
     * The backend and services: update.php?version= ("[]" unless older than the latest, else the
     * APK's URL), info.php, userinfo.php (kept in USER_DATA), /ip and /ip2 (the caller's address),
     * /geo/IP (the place its prefix maps to), /weather?lat=&lon= and /timezone?location=lat,lon
     * (the nearest place's), /apk/NAME (that many bytes; an empty one is sent chunked, of unknown length).
     * False when the path is none of these.
     */
    private static boolean backend(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        String answer;
        if (path.equals("/backend/update.php")) {
            JSONObject update = backend.getJSONObject("update");
            answer = !olderThan(q.get("version"), update.getString("version")) ? "[]" : new JSONObject()
                    .put("file", "http://" + ex.getRequestHeaders().getFirst("Host") + "/apk/" + update.getString("file")).toString();
        } else if (path.equals("/backend/info.php")) {
            answer = backend.getJSONObject("info").toString();
        } else if (path.equals("/backend/userinfo.php")) {
            USER_DATA.add(q);
            answer = "ok";
        } else if (path.equals("/ip") || path.equals("/ip2")) {
            answer = ex.getRemoteAddress().getAddress().getHostAddress();
        } else if (path.startsWith("/geo/")) {
            answer = new JSONObject().put("status", "fail").toString();
            JSONArray geo = backend.getJSONArray("geo");
            for (int i = 0; i < geo.length(); i++) {
                if (path.substring(5).startsWith(geo.getJSONObject(i).getString("prefix"))) {
                    JSONObject place = find(backend.getJSONArray("places"), "location", geo.getJSONObject(i).getString("location"));
                    answer = new JSONObject().put("status", "success")
                            .put("lat", place.get("lat").toString()).put("lon", place.get("lon").toString()).toString();
                }
            }
        } else if (path.equals("/weather")) {
            JSONObject place = new JSONObject(nearest(q.get("lat"), q.get("lon")).toString());
            place.remove("lat");
            place.remove("lon");
            place.remove("timeZoneId");
            answer = place.toString();
        } else if (path.equals("/timezone")) {
            String[] at = q.getOrDefault("location", "").split(",");
            answer = (at.length != 2 ? new JSONObject().put("status", "INVALID_REQUEST") : new JSONObject()
                    .put("status", "OK").put("timeZoneId", nearest(at[0], at[1]).getString("timeZoneId"))).toString();
        } else if (path.startsWith("/apk/") && backend.getJSONObject("apks").has(path.substring(5))) {
            // The body is that many zero bytes, not an installable package, so a download can be
            // checked for length but not installed.
            send(ex, 200, "application/vnd.android.package-archive", new byte[backend.getJSONObject("apks").getInt(path.substring(5))]);
            return true;
        } else {
            return false;
        }
        // Only the first "{" or "[" decides the content type, so a text answer such as an address
        // or "ok" goes out as text/plain.
        send(ex, 200, answer.startsWith("{") || answer.startsWith("[") ? "application/json" : "text/plain",
                answer.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** Whether dotted version a is older than b ("1.2" < "1.10"); a missing or unreadable part counts 0. */
    private static boolean olderThan(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) return d < 0;
        }
        return false;
    }

    private static int number(String[] parts, int i) {
        try {
            return Integer.parseInt(parts[i].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The place of backend.json nearest to lat, lon. */
    private static JSONObject nearest(String lat, String lon) throws Exception {
        JSONArray places = backend.getJSONArray("places");
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double dLat = p.getDouble("lat") - Double.parseDouble(lat), dLon = p.getDouble("lon") - Double.parseDouble(lon);
            if (dLat * dLat + dLon * dLon < bestDistance) {
                bestDistance = dLat * dLat + dLon * dLon;
                best = p;
            }
        }
        return best;
    }

    /** The categories of the account's bouquet ("categories" ids); all of them when it names none. */
    private static JSONArray bouquet(JSONObject account, String kind) throws Exception {
        JSONArray all = panel.getJSONArray(kind), allowed = account.optJSONArray("categories");
        if (allowed == null) return all;
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (allowed.toString().contains("\"" + all.getJSONObject(i).getString("category_id") + "\"")) out.put(all.get(i));
        }
        return out;
    }

    /** The items whose key equals value; all of them when no value is given. */
    private static JSONArray filter(JSONArray items, String key, String value) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (value == null || item.get(key).toString().equals(value)) out.put(item);
        }
        return out;
    }

    private static JSONObject find(JSONArray items, String key, String value) throws Exception {
        JSONArray found = filter(items, key, value == null ? "" : value);
        return found.length() == 0 ? null : found.getJSONObject(0);
    }

    private static JSONObject vodInfo(String vodId) throws Exception {
        JSONObject movie = find(panel.getJSONArray("vod_streams"), "stream_id", vodId);
        if (movie == null) return new JSONObject().put("info", new JSONArray()).put("movie_data", new JSONArray());
        JSONObject info = new JSONObject(movie.getJSONObject("info").toString())
                .put("movie_image", movie.getString("stream_icon"))
                .put("name", movie.getString("name"))
                .put("rating", movie.get("rating").toString());
        JSONObject data = new JSONObject()
                .put("stream_id", movie.get("stream_id"))
                .put("name", movie.getString("name"))
                .put("added", movie.get("added").toString())
                .put("category_id", movie.get("category_id").toString())
                .put("container_extension", movie.getString("container_extension"));
        return new JSONObject().put("info", info).put("movie_data", data);
    }

    private static JSONObject seriesInfo(String seriesId) throws Exception {
        JSONObject series = find(panel.getJSONArray("series"), "series_id", seriesId);
        if (series == null) return new JSONObject().put("seasons", new JSONArray()).put("info", new JSONArray());
        JSONObject info = new JSONObject(series.getJSONObject("info").toString())
                .put("name", series.getString("name"))
                .put("cover", series.getString("cover"))
                .put("rating", series.get("rating").toString())
                .put("releaseDate", series.getString("releaseDate"))
                .put("youtube_trailer", series.getString("youtube_trailer"));
        JSONObject episodes = new JSONObject();
        JSONArray all = panel.getJSONArray("episodes");
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = all.getJSONObject(i);
            if (!e.get("series_id").toString().equals(seriesId)) continue;
            String season = e.get("season").toString();
            if (!episodes.has(season)) episodes.put(season, new JSONArray());
            episodes.getJSONArray(season).put(new JSONObject()
                    .put("id", e.get("id").toString())
                    .put("episode_num", e.get("episode_num"))
                    .put("title", e.getString("title"))
                    .put("container_extension", e.getString("container_extension"))
                    .put("season", e.get("season")));
        }
        return new JSONObject().put("info", info).put("episodes", episodes);
    }

    /**
     * The stream paths: /user/pass/id (live), /live|movie|series/user/pass/id[.ext]. A known account
     * and id get a short silent WAV; anything else null (404).
     */
    private static byte[] stream(String path) throws Exception {
        String[] p = path.substring(1).split("/");
        String kind = p.length == 4 ? p[0] : p.length == 3 ? "live" : null;
        if (kind == null) return null;
        int o = p.length - 3;
        JSONObject account = account(p[o], p[o + 1]);
        if (account == null || expired(account)) return null;
        String id = p[o + 2].replaceAll("\\.[A-Za-z0-9]+$", "");
        JSONObject item;
        switch (kind) {
            case "live":
                item = find(panel.getJSONArray("live_streams"), "stream_id", id);
                break;
            case "movie":
                item = find(panel.getJSONArray("vod_streams"), "stream_id", id);
                break;
            case "series":
                item = find(panel.getJSONArray("episodes"), "id", id);
                break;
            default:
                item = null;
        }
        // The WAV's length comes from the panel file's stream_seconds, so each stream is a fixed
        // short clip rather than a live or full-length stream.
        return item == null ? null : silentWav(panel.getInt("stream_seconds"));
    }

    /** 8 kHz, 8-bit mono PCM silence of the given length, with its RIFF header. */
    static byte[] silentWav(int seconds) {
        int rate = 8000;
        int size = rate * seconds;
        byte[] wav = new byte[44 + size];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        java.util.Arrays.fill(wav, 44, wav.length, (byte) 0x80);
        return wav;
    }
}
