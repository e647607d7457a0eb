// Stand-in server, not part of the app: it plays, on this machine, the three servers the app talks to.
// - the IPTV panel: player_api.php (the actions the code sends) and the stream files
//   /live|movie|series/<user>/<password>/<id>.<ext> (an HLS playlist and its segment, or a few bytes);
// - the Firebase Realtime Database values, GET /firebase/<path>.json (the JSON value);
// - the activation (licence) server, /api/*.php, which ALWAYS refuses, in the form Decrypt reads;
// and an update file to download. It listens on loopback at the port of Global.STANDIN_URL and answers
// from stubs/standin/data.json (read relative to the project root), every request logged in order.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import org.cryptonode.jncryptor.AES256JNCryptor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tv.quavivan.pro.Helpers.Decrypt;
import tv.quavivan.pro.Helpers.Global;

public final class StandInServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String CONTROL = "/_standin/";
    private static StandInServer instance;

    private final String base;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final boolean remote;
    private final Map<String, List<JSONObject>> lists = new HashMap<>();
    private final Map<String, JSONArray> categories = new HashMap<>();
    private final Map<String, JSONObject> byId = new HashMap<>();
    private JSONObject data;
    private ZoneId zone;
    private volatile String slow = ""; // see delay

    private record Reply(int code, String type, byte[] body) { }

    /** Starts the server once per class loader; a port already served by a stand-in (another class loader,
     * e.g. a second Robolectric sandbox, or another process) is used through its control paths. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            instance = new StandInServer(Global.STANDIN_URL);
        }
        return instance;
    }

    /** Every request's path and query received, in order (control requests excluded). */
    public List<String> log() {
        if (remote) {
            String text = fetch(CONTROL + "log");
            return text == null || text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\n")));
        }
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public void clearLog() {
        if (remote) {
            fetch(CONTROL + "clear");
        } else {
            log.clear();
        }
    }

    /** Answers the next request whose path and query contain the text two seconds late: a reply still on its
     * way while the user moves on. */
    public void delay(String text) {
        if (remote) {
            fetch(CONTROL + "delay?" + URLEncoder.encode(text, StandardCharsets.UTF_8));
        } else {
            slow = text;
        }
    }

    private StandInServer(String base) {
        this.base = base;
        boolean served = false;
        try {
            String text = new String(Files.readAllBytes(Paths.get(System.getProperty("standin.data",
                    "stubs/standin/data.json"))), StandardCharsets.UTF_8);
            index(new JSONObject(text.replace("${standin}", base)));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    URI.create(base).getPort()), 0);
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-worker");
                t.setDaemon(true);
                return t;
            }));
            Thread starter = new Thread(server::start); // the dispatcher inherits daemon: it won't hold the JVM
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException e) {
            served = "standin".equals(fetch(CONTROL + "ping"));
            if (!served) {
                throw new IllegalStateException("port of " + base + " is taken by something else", e);
            }
        } catch (IOException | JSONException | InterruptedException e) {
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
        remote = served;
    }

    private void index(JSONObject d) throws JSONException {
        data = d;
        zone = ZoneId.of(d.getJSONObject("server").getString("timezone"));
        for (String kind : new String[]{"live", "vod", "series"}) {
            JSONArray cats = d.getJSONArray(kind), served = new JSONArray();
            List<JSONObject> items = new ArrayList<>();
            for (int c = 0; c < cats.length(); c++) {
                JSONObject cat = cats.getJSONObject(c);
                served.put(new JSONObject().put("category_id", cat.getString("id"))
                        .put("category_name", cat.getString("name")).put("parent_id", 0));
                JSONArray its = cat.getJSONArray("items");
                for (int i = 0; i < its.length(); i++) {
                    JSONObject it = its.getJSONObject(i).put("category_id", cat.getString("id"));
                    items.add(it);
                    byId.put(kind + ":" + it.getInt("id"), it);
                    JSONArray seasons = it.optJSONArray("seasons");
                    for (int s = 0; seasons != null && s < seasons.length(); s++) {
                        JSONArray eps = seasons.getJSONObject(s).getJSONArray("episodes");
                        for (int e = 0; e < eps.length(); e++) {
                            byId.put("episode:" + eps.getJSONObject(e).getInt("id"), eps.getJSONObject(e));
                        }
                    }
                }
            }
            categories.put(kind, served);
            lists.put(kind, items);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath().replaceAll("/{2,}", "/");
            String entry = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            if (path.startsWith(CONTROL)) {
                if (path.equals(CONTROL + "delay")) {
                    slow = URLDecoder.decode(uri.getRawQuery(), StandardCharsets.UTF_8);
                }
                String body = path.equals(CONTROL + "ping") ? "standin" : String.join("\n", log());
                if (path.equals(CONTROL + "clear")) {
                    log.clear();
                }
                send(ex, new Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)));
                return;
            }
            log.add(entry);
            if (!slow.isEmpty() && entry.contains(slow)) {
                slow = "";
                Thread.sleep(2000);
            }
            send(ex, route(path, params(ex)));
        } catch (Exception e) {
            send(ex, text(500, "stand-in error: " + e));
        }
    }

    private Reply route(String path, Map<String, String> p) throws Exception {
        String[] s = path.split("/");
        if (path.equals("/player_api.php")) {
            return json(playerApi(p));
        }
        if ((s.length == 5 || s.length == 6) && Arrays.asList("live", "movie", "series").contains(s[1])) {
            return stream(s);
        }
        // Only reads are served: the method is never checked, so a PUT, PATCH or DELETE, which
        // write in Firebase's REST API, gets the stored value back and changes nothing. Query
        // parameters such as shallow are ignored too.
        if (path.startsWith("/firebase/") && path.endsWith(".json")) {
            Object v = data.getJSONObject("firebase");
            for (String part : path.substring(10, path.length() - 5).split("/")) {
                v = part.isEmpty() ? v : v instanceof JSONObject ? ((JSONObject) v).opt(part) : null;
            }
            return json(v == null ? "null" : v instanceof String ? JSONObject.quote((String) v).replace("\\/", "/") : v.toString());
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return new Reply(200, "image/png", png(path));
        }
        JSONObject update = data.getJSONObject("update");
        JSONArray paths = update.getJSONArray("paths");
        for (int i = 0; i < paths.length(); i++) {
            if (paths.getString(i).equals(path)) {
                return new Reply(200, "application/vnd.android.package-archive",
                        (update.getString("text") + " " + update.getString("version")).getBytes(StandardCharsets.UTF_8));
            }
        }
        if (path.startsWith("/api/") && path.endsWith(".php")) {
            return refuse(path, p);
        }
        return text(404, "no such path on the stand-in: " + path);
    }

    // ---- the panel's player API ----

    private String playerApi(Map<String, String> p) throws JSONException {
        JSONObject acc = account(p.get("username"), p.get("password"));
        if (acc == null) {
            return new JSONObject().put("user_info", new JSONObject().put("auth", 0)).toString();
        }
        JSONObject info = accountInfo(acc);
        if (!"Active".equals(info.getJSONObject("user_info").getString("status"))) {
            return info.toString(); // an expired line gets its account, as panels do, whatever the action
        }
        String action = p.getOrDefault("action", ""), cat = p.get("category_id"), limit = p.getOrDefault("limit", "4");
        switch (action) {
            case "get_live_categories": return categories.get("live").toString();
            case "get_vod_categories": return categories.get("vod").toString();
            case "get_series_categories": return categories.get("series").toString();
            case "get_live_streams": return listing("live", cat).toString();
            case "get_vod_streams": return listing("vod", cat).toString();
            case "get_series": return listing("series", cat).toString();
            case "get_vod_info": return vodInfo(byId.get("vod:" + p.get("vod_id")));
            case "get_series_info": return seriesInfo(byId.get("series:" + p.get("series_id")));
            case "get_short_epg": return shortEpg(byId.get("live:" + p.get("stream_id")),
                    limit.matches("[1-9]\\d{0,2}") ? Integer.parseInt(limit) : 4);
            default: return info.toString();
        }
    }

    private JSONObject account(String user, String password) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getString("username").equals(user) && a.getString("password").equals(password)) {
                return a;
            }
        }
        return null;
    }

    private JSONObject accountInfo(JSONObject a) throws JSONException {
        ZonedDateTime now = ZonedDateTime.now(zone);
        JSONObject server = data.getJSONObject("server");
        URI uri = URI.create(base);
        JSONObject user = new JSONObject().put("username", a.getString("username")).put("password", a.getString("password"))
                .put("message", "").put("auth", 1).put("status", a.getInt("exp_days") > 0 ? "Active" : "Expired")
                .put("exp_date", String.valueOf(now.plusDays(a.getInt("exp_days")).toEpochSecond()))
                .put("is_trial", "0").put("active_cons", "0")
                .put("created_at", String.valueOf(now.minusDays(a.getInt("created_days_ago")).toEpochSecond()))
                .put("max_connections", String.valueOf(a.getInt("max_connections")))
                .put("allowed_output_formats", server.getJSONArray("formats"));
        JSONObject info = new JSONObject().put("url", uri.getHost()).put("port", String.valueOf(uri.getPort()))
                .put("https_port", server.getString("port_https")).put("server_protocol", uri.getScheme())
                .put("rtmp_port", server.getString("rtmp_port")).put("timezone", zone.getId())
                .put("timestamp_now", now.toEpochSecond()).put("time_now", TIME.format(now));
        return new JSONObject().put("user_info", user).put("server_info", info);
    }

    private JSONArray listing(String kind, String category) throws JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> items = lists.get(kind);
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.get(i);
            if (category == null || category.isEmpty() || category.equals(it.getString("category_id"))) {
                out.put(kind.equals("live") ? liveItem(it, i + 1) : kind.equals("vod") ? vodItem(it, i + 1)
                        : seriesItem(it).put("num", i + 1));
            }
        }
        return out;
    }

    private String icon(JSONObject it, String kind) throws JSONException {
        return it.optString("icon", base + "/img/" + kind + it.getInt("id") + ".png");
    }

    private JSONObject liveItem(JSONObject it, int num) throws JSONException {
        return new JSONObject().put("num", num).put("name", it.getString("name")).put("stream_type", "live")
                .put("stream_id", it.getInt("id")).put("stream_icon", icon(it, "live"))
                .put("epg_channel_id", it.optString("epg_id")).put("added", it.getString("added"))
                .put("category_id", it.getString("category_id")).put("custom_sid", "").put("tv_archive", 0)
                .put("direct_source", "").put("tv_archive_duration", 0);
    }

    private JSONObject vodItem(JSONObject it, int num) throws JSONException {
        double rating = Double.parseDouble(it.getString("rating"));
        return new JSONObject().put("num", num).put("name", it.getString("name")).put("stream_type", "movie")
                .put("stream_id", it.getInt("id")).put("stream_icon", icon(it, "vod"))
                .put("rating", it.getString("rating")).put("rating_5based", rating / 2)
                .put("added", it.getString("added")).put("category_id", it.getString("category_id"))
                .put("container_extension", it.getString("ext")).put("custom_sid", "").put("direct_source", "")
                .put("series_no", "");
    }

    private JSONObject seriesItem(JSONObject it) throws JSONException {
        return new JSONObject().put("name", it.getString("name")).put("title", it.getString("name"))
                .put("year", it.getString("year")).put("stream_type", "series").put("series_id", it.getInt("id"))
                .put("cover", icon(it, "series")).put("plot", it.getString("plot")).put("cast", it.getString("cast"))
                .put("director", it.getString("director")).put("genre", it.getString("genre"))
                .put("releaseDate", it.getString("released")).put("last_modified", it.getString("last_modified"))
                .put("rating", it.getString("rating"))
                .put("rating_5based", Double.parseDouble(it.getString("rating")) / 2)
                .put("backdrop_path", new JSONArray().put(base + "/img/backdrop" + it.getInt("id") + ".png"))
                .put("youtube_trailer", it.getString("trailer")).put("episode_run_time", it.getString("run_time"))
                .put("category_id", it.getString("category_id"));
    }

    private static String duration(int secs) {
        return String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
    }

    private String vodInfo(JSONObject it) throws JSONException {
        if (it == null) {
            return "[]"; // what panels answer for an unknown id
        }
        JSONObject info = new JSONObject().put("name", it.getString("name")).put("o_name", it.getString("name"))
                .put("movie_image", icon(it, "vod")).put("cover_big", icon(it, "vod"))
                .put("backdrop_path", new JSONArray().put(base + "/img/backdrop" + it.getInt("id") + ".png"))
                .put("youtube_trailer", it.getString("trailer")).put("plot", it.getString("plot"))
                .put("description", it.getString("plot")).put("rating", it.getString("rating"))
                .put("director", it.getString("director")).put("actors", it.getString("actors"))
                .put("cast", it.getString("actors")).put("genre", it.getString("genre"))
                .put("releasedate", it.getString("released")).put("duration_secs", it.getInt("secs"))
                .put("duration", duration(it.getInt("secs")));
        JSONObject movie = new JSONObject().put("stream_id", it.getInt("id")).put("name", it.getString("name"))
                .put("added", it.getString("added")).put("category_id", it.getString("category_id"))
                .put("container_extension", it.getString("ext")).put("custom_sid", "").put("direct_source", "");
        return new JSONObject().put("info", info).put("movie_data", movie).toString();
    }

    private String seriesInfo(JSONObject it) throws JSONException {
        if (it == null) {
            return "[]";
        }
        JSONArray seasons = new JSONArray(), given = it.getJSONArray("seasons");
        JSONObject episodes = new JSONObject(); // a season without episodes has no key here
        for (int s = 0; s < given.length(); s++) {
            JSONObject season = given.getJSONObject(s);
            int number = season.getInt("number");
            JSONArray eps = season.getJSONArray("episodes"), served = new JSONArray();
            String cover = base + "/img/season" + it.getInt("id") + "_" + number + ".png";
            seasons.put(new JSONObject().put("id", it.getInt("id") * 100 + number).put("season_number", number)
                    .put("name", "Season " + number).put("air_date", season.getString("air_date"))
                    .put("episode_count", eps.length()).put("cover", cover).put("cover_big", cover)
                    .put("overview", it.getString("name") + ", season " + number + "."));
            for (int e = 0; e < eps.length(); e++) {
                JSONObject ep = eps.getJSONObject(e);
                served.put(new JSONObject().put("id", String.valueOf(ep.getInt("id"))).put("episode_num", e + 1)
                        .put("title", ep.getString("title")).put("container_extension", ep.getString("ext"))
                        .put("season", number).put("custom_sid", "").put("direct_source", "")
                        .put("added", it.getString("last_modified"))
                        .put("info", new JSONObject().put("movie_image", base + "/img/episode" + ep.getInt("id") + ".png")
                                .put("plot", ep.getString("plot")).put("releasedate", season.getString("air_date"))
                                .put("rating", ep.getString("rating")).put("duration_secs", ep.getInt("secs"))
                                .put("duration", duration(ep.getInt("secs")))));
            }
            if (served.length() > 0) {
                episodes.put(String.valueOf(number), served);
            }
        }
        JSONObject info = seriesItem(it);
        info.remove("series_id");
        return new JSONObject().put("seasons", seasons).put("info", info).put("episodes", episodes).toString();
    }

    /** The channel's day repeats its programme list from midnight in the server's zone; the listings start
     * with the programme on air now. */
    private String shortEpg(JSONObject channel, int max) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray programmes = channel == null ? null : channel.optJSONArray("epg");
        ZonedDateTime now = ZonedDateTime.now(zone), start = now.toLocalDate().atStartOfDay(zone);
        for (int i = 0; programmes != null && programmes.length() > 0 && out.length() < max; i++) {
            JSONObject pr = programmes.getJSONObject(i % programmes.length());
            ZonedDateTime end = start.plus(Duration.ofMinutes(Math.max(1, pr.getInt("min"))));
            if (end.isAfter(now)) {
                out.put(new JSONObject().put("id", String.valueOf(channel.getInt("id") * 10000 + i))
                        .put("epg_id", String.valueOf(channel.getInt("id"))).put("lang", "en")
                        .put("title", b64(pr.getString("title"))).put("description", b64(pr.getString("desc")))
                        .put("start", TIME.format(start)).put("end", TIME.format(end))
                        .put("channel_id", channel.optString("epg_id"))
                        .put("start_timestamp", String.valueOf(start.toEpochSecond()))
                        .put("stop_timestamp", String.valueOf(end.toEpochSecond())));
            }
            start = end;
        }
        return new JSONObject().put("epg_listings", out).toString();
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    // ---- stream files ----

    /** /kind/user/password/id.ext, or /kind/user/password/id/n.ts for a segment of id's playlist. */
    private Reply stream(String[] s) throws JSONException {
        JSONObject acc = account(s[2], s[3]);
        if (acc == null || !"Active".equals(accountInfo(acc).getJSONObject("user_info").getString("status"))) {
            return text(401, "wrong or expired line credentials");
        }
        String file = s[s.length - 1], id = s.length == 6 ? s[4] : file.replaceFirst("\\.[^.]*$", "");
        String ext = file.contains(".") ? file.substring(file.lastIndexOf('.') + 1) : "";
        String key = (s[1].equals("live") ? "live:" : s[1].equals("movie") ? "vod:" : "episode:") + id;
        if (!id.matches("\\d+") || !byId.containsKey(key)) {
            return text(404, "no " + s[1] + " stream " + id);
        }
        byte[] mark = (s[1] + " " + id).getBytes(StandardCharsets.UTF_8);
        switch (s.length == 6 ? "ts" : ext) {
            case "m3u8":
                // The playlist ends with EXT-X-ENDLIST and never changes, so HLS players treat
                // even a live channel as finished after its one 4-second segment, where a real
                // live playlist omits that tag and keeps adding segments.
                return new Reply(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n"
                        + "#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:4.0,\n" + id + "/0.ts\n"
                        + "#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
            case "ts":
                // A demuxer drops null packets, so a player finds no programme or track in this
                // segment, unlike a real one carrying PAT, PMT and media packets.
                byte[] ts = new byte[188 * 8]; // MPEG-TS null packets (sniffers peek five), payload naming the stream
                for (int i = 0; i < ts.length; i++) {
                    int at = i % 188;
                    ts[i] = (byte) (at == 0 ? 0x47 : at == 1 ? 0x1F : at == 2 ? 0xFF : at == 3 ? 0x10 : mark[at % mark.length]);
                }
                return new Reply(200, "video/mp2t", ts);
            // With no moov box the file has no tracks, so an MP4 parser can read its brand but
            // finds nothing to play.
            case "mp4": // an ftyp box, then a free box naming the stream
                return new Reply(200, "video/mp4", ByteBuffer.allocate(32 + mark.length).put(new byte[]{0, 0, 0, 24,
                        'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                        0, 0, 0, (byte) (8 + mark.length), 'f', 'r', 'e', 'e'}).put(mark).array());
            case "mkv": // an EBML header, DocType "matroska"
                return new Reply(200, "video/x-matroska", new byte[]{0x1A, 0x45, (byte) 0xDF, (byte) 0xA3, (byte) 0x8B,
                        0x42, (byte) 0x82, (byte) 0x88, 'm', 'a', 't', 'r', 'o', 's', 'k', 'a'});
            default:
                return new Reply(200, "application/octet-stream", mark);
        }
    }

    /** A 16x16 picture whose colour comes from its name. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) {
            img.setRGB(i % 16, i / 16, path.hashCode() & 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- the activation server: always refuses ----

    private Reply refuse(String path, Map<String, String> p) throws Exception {
        JSONObject act = data.getJSONObject("activation");
        String message = act.getJSONObject("messages").optString(path, act.getString("default"))
                .replace("{code}", p.getOrDefault("username", ""));
        byte[] inner = new JSONArray().put(new JSONObject().put("user", new JSONArray().put(new JSONObject()
                .put("status", "false").put("data", message)))).toString().getBytes(StandardCharsets.UTF_8);
        String sealed;
        do { // Splash takes a reply mentioning "html" for a web page
            sealed = Base64.getEncoder().encodeToString(new AES256JNCryptor().encryptData(inner, Decrypt.KEY.toCharArray()));
        } while (sealed.toLowerCase().contains("html"));
        return json(new JSONObject().put("data", sealed).toString());
    }

    // ---- plumbing ----

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            boolean form = type != null && type.contains("application/x-www-form-urlencoded");
            for (String pair : ((form ? body : "") + "&" + (query == null ? "" : query)).split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    private static Reply json(String body) {
        return new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String body) {
        return new Reply(code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, Reply r) throws IOException {
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Type", r.type());
        // The Range header is never read, so each reply is a 200 with the whole body, where a
        // server that honours ranges answers 206 with only the bytes asked for.
        ex.sendResponseHeaders(r.code(), head || r.body().length == 0 ? -1 : r.body().length);
        if (!head) {
            ex.getResponseBody().write(r.body());
        }
        ex.close();
    }

    private String fetch(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
