/*
 * Stand-in for the servers the app calls, none of which can be had here: the backend at Apis.Api,
 * the lyrics server and the payment backend, which is a billing stand-in that answers unpaid (only
 * a test's own markPaid call sets a track paid). One HTTP server on 127.0.0.1 at a free port; every
 * answer is computed from the request, the seed data in seed.json beside this file and the state
 * the requests build up (users, favourites, follows, likes, views). It also serves the media the
 * data names: a short WAV for each track, the PNG placeholder for every image, clip.mp4 for the
 * videos that are not on YouTube, and for each station an endless WAV stream with ICY metadata (or,
 * for a station marked "hls", a playlist of segment.ts). The https payment backend the app names
 * (backend.example) is served by the same handler on an HTTPS listener whose certificate, in
 * backend.p12 beside this file, names that host; a CONNECT relay on 127.0.0.1, the JVM's https proxy
 * in the start and the tests, passes every tunnel on to that listener. A test may make the next
 * backend request that carries a given field fail with 500 (failNext).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Reads seed.json into per-kind record lists plus the favourite and follow sets, then start opens
 * a plain HTTP listener and an HTTPS listener that share one handler, and spawns a daemon thread
 * that accepts CONNECT tunnels and pipes each one both ways to the HTTPS port. The handler routes
 * by path: media names are generated or read from files, the lyrics, token and checkout paths
 * answer directly, and api.php form fields go to the first matching branch of api. In api, the
 * order of the field tests decides which handler answers a request that carries several fields.
 * The handlers read and change the shared records, favourites, follows and likes under the
 * server's lock, and views are rebuilt from those records on every request, so later answers
 * reflect earlier requests. Station streams loop, writing a block every 100 ms until the client
 * disconnects, and stop closes both listeners and the relay socket.
 */
public final class StandInServer {

    static final File HOME = new File("stubs/backend");
    static final int TRACK_SECONDS = 10;
    static final int SAMPLE_RATE = 8000;
    static final int ICY_METAINT = 4000;
    static final int TITLE_BLOCKS = 50;
    public static final File KEYSTORE = new File(HOME, "backend.p12");
    public static final String KEYSTORE_PASSWORD = "standin";

    private final HttpServer server;
    private final HttpsServer https;
    private final ServerSocket relay;
    private final String base;
    private final Map<String, List<JSONObject>> data = new HashMap<>();
    private final JSONObject lyrics;
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Map<String, Set<String>> followers = new HashMap<>();
    private final Map<String, Map<String, String>> likes = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Set<String> failing = new HashSet<>();
    private int tokens;
    private Map<String, String> lastCheckout;

    private StandInServer() throws IOException, JSONException, GeneralSecurityException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(HOME, "seed.json").toPath()), StandardCharsets.UTF_8));
        for (String kind : new String[]{"genres", "artists", "albums", "tracks", "stations", "videos", "users"}) {
            List<JSONObject> records = new ArrayList<>();
            JSONArray array = seed.getJSONArray(kind);
            for (int i = 0; i < array.length(); i++) {
                records.add(array.getJSONObject(i));
            }
            data.put(kind, records);
        }
        lyrics = seed.getJSONObject("lyrics");
        JSONArray liked = seed.getJSONArray("favourites");
        for (int i = 0; i < liked.length(); i++) {
            JSONObject f = liked.getJSONObject(i);
            favourites(f.getString("kind"), f.getString("user")).add(f.getString("id"));
        }
        JSONArray follows = seed.getJSONArray("follows");
        for (int i = 0; i < follows.length(); i++) {
            followers(follows.getJSONObject(i).getString("artist")).add(follows.getJSONObject(i).getString("user"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(Executors.newCachedThreadPool());
        https.createContext("/", this::handle);
        relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public static StandInServer start() throws IOException, JSONException, GeneralSecurityException {
        StandInServer standIn = new StandInServer();
        standIn.server.start();
        standIn.https.start();
        daemon(standIn::relay);
        return standIn;
    }

    public String url() {
        return base;
    }

    public String apiUrl() {
        return base + "/api/api.php";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port of the CONNECT relay, for https.proxyPort. */
    public int proxyPort() {
        return relay.getLocalPort();
    }

    /** The billing stand-in's only way to a paid track: a test's own call, never a request. */
    public synchronized void markPaid(String trackId) {
        paid.add(trackId);
    }

    /** A test's own call: the next backend request that carries the form field [key] fails with 500. */
    public synchronized void failNext(String key) {
        failing.add(key);
    }

    /** The form of the last checkout the app posted, for a test to read. */
    public synchronized Map<String, String> lastCheckout() {
        return lastCheckout;
    }

    public void stop() {
        server.stop(0);
        https.stop(0);
        try {
            relay.close();
        } catch (IOException e) {
            // closed already
        }
    }

    // ---- the https proxy: every CONNECT tunnel ends at the HTTPS listener

    private void relay() {
        while (!relay.isClosed()) {
            try {
                Socket client = relay.accept();
                daemon(() -> tunnel(client));
            } catch (IOException e) {
                // closed by stop
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket in = client; Socket out = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            // the CONNECT request, up to its blank line; whatever host it names, the listener answers
            InputStream request = in.getInputStream();
            int last = 0;
            for (int b = request.read(); b != -1 && !(b == '\n' && last == '\n'); b = request.read()) {
                last = b == '\r' ? last : b;
            }
            in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = daemon(() -> pipe(out, in));
            pipe(in, out);
            back.join();
        } catch (IOException | InterruptedException e) {
            // the client or the listener went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            copy(from.getInputStream(), to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static Thread daemon(Runnable work) {
        Thread thread = new Thread(work, "stand-in relay");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(exchange, path.substring("/media/".length()));
                return;
            }
            JSONObject reply;
            int status = 200;
            if (path.equals("/api/api.php")) {
                reply = api(form(exchange));
                if (reply == null) {
                    status = 500;
                    reply = new JSONObject().put("status", "0").put("message", "Server error");
                }
            } else if (path.equals("/api/lyrics.php")) {
                reply = lyrics(query(exchange.getRequestURI().getRawQuery()));
            } else if (path.equals("/app/zpy.php") || path.equals("/app/api/zpy.php")) {
                reply = token();
            } else if (path.equals("/app/ws.php") || path.equals("/app/api/ws.php")) {
                // the billing stand-in takes the checkout and answers unpaid: a plain word, no receipt
                synchronized (this) {
                    lastCheckout = form(exchange);
                }
                send(exchange, 200, "text/plain", "unpaid".getBytes(StandardCharsets.UTF_8));
                return;
            } else {
                status = 404;
                reply = new JSONObject().put("status", "0").put("message", "Not found");
            }
            send(exchange, status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject api(Map<String, String> p) throws JSONException {
        if (failing.removeIf(p::containsKey)) {
            return null;
        }
        String uid = p.containsKey("uid") ? p.get("uid") : p.getOrDefault("userId", "0");
        if (p.containsKey("genres")) {
            return new JSONObject().put("data", list("genres", null, null, uid));
        } else if (p.containsKey("all_track")) {
            return page(list("tracks", null, null, uid), p);
        } else if (p.containsKey("album_track")) {
            return page(list("tracks", "album", p.get("album_id"), uid), p);
        } else if (p.containsKey("album")) {
            return page(list("albums", null, null, uid), p);
        } else if (p.containsKey("artist")) {
            return page(list("artists", null, null, uid), p);
        } else if (p.containsKey("station")) {
            return page(list("stations", null, null, uid), p);
        } else if (p.containsKey("videos")) {
            return page(list("videos", null, null, uid), p);
        } else if (p.containsKey("genredetail")) {
            String gid = p.get("gid");
            return new JSONObject().put("songs", list("tracks", "genre", gid, uid)).put("station", list("stations", "genre", gid, uid))
                    .put("videos", list("videos", "genre", gid, uid)).put("albums", list("albums", "genre", gid, uid));
        } else if (p.containsKey("artist_detail")) {
            return artistDetail(p.get("artid"), uid);
        } else if (p.containsKey("followartist")) {
            return follow(p.get("artid"), uid, p.get("action"));
        } else if (p.containsKey("search")) {
            return search(p.getOrDefault("keyword", ""), uid);
        } else if (p.containsKey("login")) {
            return login(p.get("username"), p.get("pass"));
        } else if (p.containsKey("register")) {
            return register(p.get("fname"), p.get("lname"), p.get("email"), p.get("pass"));
        } else if (p.containsKey("favourite")) {
            return favouriteLists(uid);
        } else if (p.containsKey("following")) {
            return following(uid);
        } else if (p.containsKey("addtofavourite")) {
            boolean video = "video".equals(p.get("action"));
            return toggleFavourite(video ? "videos" : playable(p.get("trackId")), video ? p.get("id") : p.get("trackId"), uid);
        } else if (p.containsKey("trackId")) {
            if (!known(uid)) {
                return new JSONObject().put("status", "0").put("data", "Please login first");
            }
            return new JSONObject().put("status", "1").put("data", check(playable(p.get("trackId")), p.get("trackId"), uid));
        } else if (p.containsKey("artistId")) {
            return recommended(p.get("artistId"));
        } else if (p.containsKey("track_id")) {
            return price(p.get("track_id"));
        } else if (p.containsKey("videodetail")) {
            return videoDetail(p.get("vid"), uid);
        } else if (p.containsKey("updateviews")) {
            JSONObject video = find("videos", p.get("id"));
            if (video == null) {
                return new JSONObject().put("status", "0").put("data", "No such video");
            }
            video.put("views", String.valueOf(Integer.parseInt(video.getString("views")) + 1));
            return new JSONObject().put("status", "1").put("data", video.getString("views"));
        } else if (p.containsKey("likedislike")) {
            return likeDislike(p.get("vid"), uid, p.get("status"));
        }
        return new JSONObject().put("status", "0").put("data", "Unknown request");
    }

    // ---- records as the callers read them

    private JSONArray list(String kind, String field, String value, String uid) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject record : data.get(kind)) {
            if (field == null || record.getString(field).equals(value)) {
                out.put(view(kind, record, uid));
            }
        }
        return out;
    }

    private JSONObject view(String kind, JSONObject r, String uid) throws JSONException {
        String id = r.getString("id");
        JSONObject v = new JSONObject().put("id", id);
        switch (kind) {
            case "genres":
                return v.put("category_name", r.getString("category_name")).put("thumbnailImage", image("genre", id))
                        .put("featured", r.getString("featured")).put("alias", r.getString("alias")).put("createDate", r.getString("createDate"));
            case "artists":
                return v.put("artist_name", r.getString("artist_name")).put("description", r.getString("description"))
                        .put("thumbnailImage", image("artist", id));
            case "albums":
                return v.put("album_name", r.getString("album_name")).put("artist_name", find("artists", r.getString("artist")).getString("artist_name"))
                        .put("description", r.getString("description")).put("thumbnailImage", image("album", id)).put("views", r.getString("views"));
            case "tracks":
                return v.put("song_id", id).put("title", r.getString("title")).put("mp3", base + "/media/track/" + id + ".wav")
                        .put("coverImage", image("album", r.getString("album"))).put("thumbnailImage", image("album", r.getString("album")))
                        .put("artist_name", find("artists", r.getString("artist")).getString("artist_name"))
                        .put("description", find("artists", r.getString("artist")).getString("artist_name"))
                        .put("album_id", r.getString("album")).put("track_id", id).put("favourite_check", check("tracks", id, uid));
            case "stations":
                String stream = base + "/media/station/" + id + (r.optBoolean("hls") ? ".m3u8" : "");
                return v.put("title", r.getString("title")).put("mp3", stream).put("stream", stream)
                        .put("coverImage", image("station", id)).put("thumbnailImage", image("station", id)).put("alias", r.getString("alias"))
                        .put("category_name", find("genres", r.getString("genre")).getString("category_name")).put("cat_id", r.getString("genre"))
                        .put("track_id", id).put("favourite_check", check("stations", id, uid));
            default:
                boolean youtube = r.getString("video_type").equals("youtube");
                return v.put("video_id", r.getString("video_id")).put("video_title", r.getString("video_title"))
                        .put("video_description", r.getString("video_description")).put("video_thumbnail", image("video", id))
                        .put("total_views", r.getString("views")).put("video_type", r.getString("video_type"))
                        .put("video_url", youtube ? "https://www.youtube.com/watch?v=" + r.getString("video_id") : base + "/media/video/" + id + ".mp4")
                        .put("category_name", find("genres", r.getString("genre")).getString("category_name"))
                        .put("favourite_check", check("videos", id, uid));
        }
    }

    private String image(String kind, String id) {
        return base + "/media/image/" + kind + "-" + id + ".png";
    }

    private JSONObject find(String kind, String id) throws JSONException {
        for (JSONObject record : data.get(kind)) {
            if (record.getString("id").equals(id)) {
                return record;
            }
        }
        return null;
    }

    /** Pages of "offset" records; "page" counts from 1. */
    static JSONObject page(JSONArray all, Map<String, String> p) throws JSONException {
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("offset", "10")));
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        JSONArray slice = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
            slice.put(all.get(i));
        }
        return new JSONObject().put("total_pages", (all.length() + size - 1) / size).put("data", slice);
    }

    // ---- users

    private boolean known(String uid) throws JSONException {
        return uid != null && !uid.equals("0") && find("users", uid) != null;
    }

    private JSONObject login(String email, String pass) throws JSONException {
        for (JSONObject user : data.get("users")) {
            if (user.getString("email").equalsIgnoreCase(email) && user.getString("pass").equals(pass)) {
                return session(user);
            }
        }
        return new JSONObject().put("status", "0").put("empty", "Wrong email or password");
    }

    private JSONObject register(String first, String last, String email, String pass) throws JSONException {
        for (JSONObject user : data.get("users")) {
            if (user.getString("email").equalsIgnoreCase(email)) {
                return new JSONObject().put("status", "0").put("empty", "This email is already registered");
            }
        }
        JSONObject user = new JSONObject().put("id", String.valueOf(data.get("users").size() + 1)).put("first_name", first)
                .put("last_name", last).put("email", email).put("pass", pass);
        data.get("users").add(user);
        return session(user);
    }

    private static JSONObject session(JSONObject user) throws JSONException {
        return new JSONObject().put("status", "1").put("id", user.getString("id")).put("first_name", user.getString("first_name"))
                .put("last_name", user.getString("last_name")).put("username", user.getString("email"));
    }

    // ---- favourites, follows, likes

    private Set<String> favourites(String kind, String uid) {
        return favourites.computeIfAbsent(kind + ":" + uid, k -> new HashSet<>());
    }

    private boolean isFavourite(String kind, String id, String uid) {
        return favourites(kind, uid).contains(id);
    }

    private String check(String kind, String id, String uid) {
        return isFavourite(kind, id, uid) ? "1" : "0";
    }

    private JSONObject toggleFavourite(String kind, String id, String uid) throws JSONException {
        if (!known(uid)) {
            return new JSONObject().put("status", "0").put("data", "Please login first");
        }
        if (find(kind, id) == null) {
            return new JSONObject().put("status", "0").put("data", "Not found");
        }
        Set<String> mine = favourites(kind, uid);
        boolean added = mine.add(id);
        if (!added) {
            mine.remove(id);
        }
        return new JSONObject().put("status", "1").put("data", added ? "1" : "0");
    }

    private JSONObject favouriteLists(String uid) throws JSONException {
        if (!known(uid)) {
            return new JSONObject().put("status", "0").put("data", "Please login first");
        }
        JSONObject out = new JSONObject();
        String[][] sections = {{"songs", "tracks"}, {"station", "stations"}, {"video", "videos"}};
        for (String[] section : sections) {
            JSONArray items = new JSONArray();
            for (JSONObject record : data.get(section[1])) {
                if (isFavourite(section[1], record.getString("id"), uid)) {
                    items.put(view(section[1], record, uid));
                }
            }
            out.put(section[0], items);
        }
        return out;
    }

    private Set<String> followers(String artist) {
        return followers.computeIfAbsent(artist, k -> new HashSet<>());
    }

    private JSONObject follow(String artist, String uid, String action) throws JSONException {
        if (!known(uid)) {
            return new JSONObject().put("status", "0").put("data", "Please login first");
        }
        if (find("artists", artist) == null) {
            return new JSONObject().put("status", "0").put("data", "Not found");
        }
        if ("follow".equals(action)) {
            followers(artist).add(uid);
            return new JSONObject().put("status", "1").put("data", "unfollow");
        }
        followers(artist).remove(uid);
        return new JSONObject().put("status", "1").put("data", "follow");
    }

    private JSONObject following(String uid) throws JSONException {
        if (!known(uid)) {
            return new JSONObject().put("status", "0").put("data", "Please login first");
        }
        JSONArray out = new JSONArray();
        for (JSONObject artist : data.get("artists")) {
            if (followers(artist.getString("id")).contains(uid)) {
                out.put(view("artists", artist, uid));
            }
        }
        return new JSONObject().put("data", out);
    }

    private JSONObject artistDetail(String artist, String uid) throws JSONException {
        JSONObject record = find("artists", artist);
        if (record == null) {
            return new JSONObject().put("status", "0").put("data", "Not found");
        }
        JSONObject detail = new JSONObject().put("tags", record.getJSONArray("tags"))
                .put("followers", String.valueOf(followers(artist).size()))
                .put("follow_check", followers(artist).contains(uid) ? "1" : "0");
        return new JSONObject().put("detail", detail).put("album", new JSONObject().put("data", list("albums", "artist", artist, uid)))
                .put("video", new JSONObject().put("data", list("videos", "artist", artist, uid)));
    }

    private JSONObject videoDetail(String vid, String uid) throws JSONException {
        JSONObject r = find("videos", vid);
        JSONArray out = new JSONArray();
        if (r != null) {
            out.put(view("videos", r, uid).put("video_duration", r.getString("video_duration")).put("createDate", r.getString("createDate"))
                    .put("userlike", likes(vid).getOrDefault(uid, "2")).put("thumbs_up", String.valueOf(count(r, "1")))
                    .put("thumbs_down", String.valueOf(count(r, "0"))));
        }
        return new JSONObject().put("data", out);
    }

    private Map<String, String> likes(String vid) {
        return likes.computeIfAbsent(vid, k -> new HashMap<>());
    }

    /** The seed's thumbs plus the users' own likes ("1") or dislikes ("0"). */
    private int count(JSONObject video, String vote) throws JSONException {
        int n = Integer.parseInt(video.getString(vote.equals("1") ? "thumbs_up" : "thumbs_down"));
        for (String v : likes(video.getString("id")).values()) {
            if (v.equals(vote)) {
                n++;
            }
        }
        return n;
    }

    private JSONObject likeDislike(String vid, String uid, String action) throws JSONException {
        JSONObject video = find("videos", vid);
        if (!known(uid) || video == null) {
            return new JSONObject().put("result", "0").put("data", "Please login first");
        }
        Map<String, String> votes = likes(vid);
        if ("like".equals(action)) {
            votes.put(uid, "1");
        } else if ("dislike".equals(action)) {
            votes.put(uid, "0");
        } else {
            votes.remove(uid);
        }
        return new JSONObject().put("result", "1").put("data", new JSONObject().put("thumbs_up", String.valueOf(count(video, "1")))
                .put("thumbs_down", String.valueOf(count(video, "0"))).put("userlike", votes.getOrDefault(uid, "2")));
    }

    // ---- search, recommendations, price, lyrics, token

    private JSONObject search(String keyword, String uid) throws JSONException {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        String[][] sections = {{"songs", "tracks", "title"}, {"stations", "stations", "title"}, {"videos", "videos", "video_title"}, {"artists", "artists", "artist_name"}};
        JSONObject out = new JSONObject();
        for (String[] section : sections) {
            JSONArray items = new JSONArray();
            for (JSONObject record : data.get(section[1])) {
                if (record.getString(section[2]).toLowerCase(Locale.ROOT).contains(k)) {
                    items.put(view(section[1], record, uid));
                }
            }
            out.put(section[0], items);
        }
        return new JSONObject().put("data", out);
    }

    /** The player sends tracks and stations by id alone: the ids of the two never meet. */
    private String playable(String id) throws JSONException {
        return find("tracks", id) != null ? "tracks" : "stations";
    }

    /** What plays next: the other items of the same kind as the id, its own genre first. */
    private JSONObject recommended(String id) throws JSONException {
        String kind = playable(id);
        JSONObject current = find(kind, id);
        JSONArray out = new JSONArray();
        if (current != null) {
            for (boolean sameGenre : new boolean[]{true, false}) {
                for (JSONObject record : data.get(kind)) {
                    if (!record.getString("id").equals(id) && record.getString("genre").equals(current.getString("genre")) == sameGenre) {
                        out.put(view(kind, record, "0"));
                    }
                }
            }
        }
        return new JSONObject().put("data", out);
    }

    private synchronized JSONObject price(String trackId) throws JSONException {
        JSONObject track = find("tracks", trackId);
        if (track == null) {
            return new JSONObject().put("status", "0").put("data", "Not found");
        }
        boolean bought = paid.contains(trackId);
        return new JSONObject().put("isDownload", new JSONObject().put("download", bought ? "1" : "0").put("text", bought ? "Download" : "Buy"))
                .put("track", new JSONObject().put("price_value", track.getString("price")));
    }

    private JSONObject lyrics(Map<String, String> q) throws JSONException {
        return new JSONObject().put("lyrics", lyrics.optString(q.get("artist") + "|" + q.get("title"), ""));
    }

    private synchronized JSONObject token() throws JSONException {
        return new JSONObject().put("access_token", "sandbox-token-" + (++tokens));
    }

    // ---- media

    private void media(HttpExchange exchange, String name) throws IOException {
        if (name.startsWith("track/")) {
            byte[] pcm = tone(SAMPLE_RATE * TRACK_SECONDS, name.hashCode());
            ByteArrayOutputStream wav = new ByteArrayOutputStream();
            wav.write(wavHeader(pcm.length));
            wav.write(pcm);
            send(exchange, 200, "audio/wav", wav.toByteArray());
        } else if (name.startsWith("image/")) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(HOME, "cover.png").toPath()));
        } else if (name.startsWith("video/")) {
            send(exchange, 200, "video/mp4", Files.readAllBytes(new File(HOME, "clip.mp4").toPath()));
        } else if (name.equals("station/segment.ts")) {
            send(exchange, 200, "video/mp2t", Files.readAllBytes(new File(HOME, "segment.ts").toPath()));
        } else if (name.endsWith(".m3u8")) {
            // an HLS station: one short segment, then the end of the list
            send(exchange, 200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n"
                    + "#EXTINF:1.0,\nsegment.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        } else if (name.startsWith("station/")) {
            station(exchange, name.substring("station/".length()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** An endless WAV stream; asked with "Icy-MetaData: 1", a StreamTitle each ICY_METAINT bytes. */
    private void station(HttpExchange exchange, String id) throws IOException {
        List<String> titles = new ArrayList<>();
        try {
            JSONObject station = find("stations", id);
            if (station == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            for (JSONObject track : data.get("tracks")) {
                if (track.getString("genre").equals(station.getString("genre"))) {
                    titles.add(find("artists", track.getString("artist")).getString("artist_name") + " - " + track.getString("title"));
                }
            }
            exchange.getResponseHeaders().set("icy-name", station.getString("title"));
            exchange.getResponseHeaders().set("icy-genre", find("genres", station.getString("genre")).getString("category_name"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(ICY_METAINT));
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] audio = new byte[ICY_METAINT];
            byte[] header = wavHeader(Integer.MAX_VALUE - 64);
            System.arraycopy(header, 0, audio, 0, header.length);
            byte[] pcm = tone(SAMPLE_RATE, id.hashCode());
            for (int block = 0; ; block++) {
                int from = block == 0 ? header.length : 0;
                for (int i = from; i < audio.length; i++) {
                    audio[i] = pcm[(block * ICY_METAINT + i) % pcm.length];
                }
                out.write(audio);
                if (icy) {
                    // a new song every TITLE_BLOCKS blocks; between, an empty block as ICY servers send
                    out.write(icyBlock(block % TITLE_BLOCKS != 0 ? ""
                            : "StreamTitle='" + titles.get(block / TITLE_BLOCKS % titles.size()).replace("'", "") + "';"));
                }
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the listener went away
        }
    }

    static byte[] icyBlock(String metadata) {
        byte[] text = metadata.getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] out = new byte[1 + blocks * 16];
        out[0] = (byte) blocks;
        System.arraycopy(text, 0, out, 1, text.length);
        return out;
    }

    /** 16-bit mono PCM: a sine whose pitch follows the seed. */
    static byte[] tone(int samples, int seed) {
        double hz = 220 + Math.floorMod(seed, 440);
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 8000);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    static byte[] wavHeader(int dataBytes) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataBytes).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataBytes);
        return b.array();
    }

    // ---- HTTP

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            copy(in, body);
        }
        return query(body.toString("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    static Map<String, String> query(String encoded) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return out;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
