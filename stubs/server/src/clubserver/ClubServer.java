/*
 * Stand-in for the club's web service (server_url + api_base + <Script>.php), which can't be had
 * here. A small working replacement on the JDK's HTTP server and Gson: it serves every script the
 * app calls under /ws/ from an editable data file (stubs/server/data.json, notation in its
 * "_comment"), draws its own placeholder PNGs, and keeps votes and uploads in memory for its life.
 * It binds to the loopback address only.
 */
package clubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ClubServer {

    private static final String BASE = "/ws/";
    private static final String JSON = "application/json";
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /** "now", or offsets like "-7d", "+2h", "+1d-30m", each optionally followed by " HH:MM" (UTC). */
    private static final Pattern RELATIVE_DATE =
            Pattern.compile("(now|(?:[+-]\\d+[dhm])+)(?: (\\d{1,2}):(\\d{2}))?");
    private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([dhm])");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final DateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    private final HttpServer http;
    private final String host;
    private final JsonObject data;
    private final File uploadDir;
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    /** voteId -> device ids that voted in that MVP vote. */
    private final Map<Long, Set<String>> mvpVoters = new HashMap<Long, Set<String>>();
    /** imageId -> "user:<username>" and "device:<salt>" of those who voted for that photo. */
    private final Map<Long, Set<String>> imageVoters = new HashMap<Long, Set<String>>();

    private ClubServer(int port, File dataFile) throws IOException {
        iso.setTimeZone(UTC);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        host = "http://localhost:" + http.getAddress().getPort();
        Reader reader = new InputStreamReader(new java.io.FileInputStream(dataFile), StandardCharsets.UTF_8);
        try {
            data = resolve(JsonParser.parseReader(reader), System.currentTimeMillis()).getAsJsonObject();
        } finally {
            reader.close();
        }
        uploadDir = Files.createTempDirectory("clubserver-upload").toFile();
        http.createContext("/", exchange -> handle(exchange));
        http.start();
    }

    public static ClubServer start(int port, File dataFile) {
        try {
            return new ClubServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        File[] files = uploadDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        uploadDir.delete();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        ClubServer server = start(port, dataFile);
        System.out.println("Club web service stand-in on " + server.host + BASE + " (data: " + dataFile + ")");
    }

    // ---- data file: relative dates and server paths ----------------------------------------

    /** Copies the data tree, turning relative dates into ISO-UTC text and "/..." paths into URLs. */
    private JsonElement resolve(JsonElement e, long now) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (!m.getKey().startsWith("_")) {
                    out.add(m.getKey(), resolve(m.getValue(), now));
                }
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(resolve(item, now));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            Matcher m = RELATIVE_DATE.matcher(s);
            if (m.matches()) {
                Calendar c = Calendar.getInstance(UTC);
                c.setTimeInMillis(now);
                Matcher o = OFFSET.matcher(m.group(1));
                while (o.find()) {
                    int field = o.group(2).equals("d") ? Calendar.DAY_OF_MONTH
                            : o.group(2).equals("h") ? Calendar.HOUR_OF_DAY : Calendar.MINUTE;
                    c.add(field, Integer.parseInt(o.group(1)));
                }
                if (m.group(2) != null) {
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
                    c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
                    c.set(Calendar.SECOND, 0);
                }
                return new JsonPrimitive(iso.format(c.getTime()));
            }
            if (s.startsWith("/")) {
                return new JsonPrimitive(host + s);
            }
        }
        return e;
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(BASE)) {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("unknown path " + path));
                return;
            }
            String script = path.substring(BASE.length());
            if (script.startsWith("images/")) {
                byte[] png = image(script.substring("images/".length()));
                send(ex, png == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, png == null ? JSON : "image/png", png == null ? error("no image") : png);
                return;
            }
            String src = String.valueOf(query(ex).get("src"));
            if (script.equals("Image.php") && src.matches("upload/[\\w.-]+")) {
                // User-gallery photos: Image.php?src=upload/<name>, an upload or else a drawn image.
                File upload = new File(uploadDir, src.substring("upload/".length()));
                byte[] bytes = upload.isFile() ? Files.readAllBytes(upload.toPath()) : image(upload.getName());
                send(ex, bytes == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, bytes == null ? JSON : upload.isFile() ? "image/jpeg" : "image/png",
                        bytes == null ? error("no image") : bytes);
                return;
            }
            JsonElement answer = route(script, ex.getRequestMethod(), query(ex), ex);
            if (answer == null) {
                send(ex, HttpURLConnection.HTTP_NOT_FOUND, JSON, error("no such resource: " + ex.getRequestMethod() + " " + script));
            } else {
                send(ex, HttpURLConnection.HTTP_OK, JSON, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (ParseException | RuntimeException e) {
            send(ex, HttpURLConnection.HTTP_BAD_REQUEST, JSON, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private JsonElement route(String script, String method, Map<String, String> q, HttpExchange ex)
            throws IOException, ParseException {
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        long now = System.currentTimeMillis();
        if (get && script.equals("News.php")) {
            return byDate(list("news"), "modificationDate", q);
        } else if (get && script.equals("FacebookNews.php")) {
            return byDate(list("facebookNews"), "modificationDate", q);
        } else if (get && script.equals("Movies.php")) {
            JsonObject o = new JsonObject();
            o.add("movies", byDate(list("movies"), "publishedAt", q));
            return o;
        } else if (get && script.equals("TeamMembers.php")) {
            return list("teamMembers");
        } else if (get && script.equals("SeasonStatistics.php")) {
            return limit(elements(list("seasons")), q.get("MaxCount"));
        } else if (get && (script.equals("CurrentSeasonSchedule.php") || script.equals("CurrentPlayOffSchedule.php"))) {
            List<JsonObject> matches = objects(list(script.startsWith("CurrentSeason") ? "seasonSchedule" : "playOffSchedule"));
            sortByDate(matches, "matchDate", false);
            return toArray(matches);
        } else if (get && script.equals("MvpVotes.php")) {
            return mvpVotes(q, now);
        } else if (post && script.equals("MvpVotes.php")) {
            return result("votingResult", mvpVote(body(ex), now));
        } else if (get && script.equals("TopPlayers.php")) {
            return topPlayers(q);
        } else if (get && script.equals("LiveScore.php")) {
            JsonElement game = data.get("liveGame");
            return game != null ? game : result("gameId", 0);
        } else if (get && script.equals("v2/LiveScoreDetails.php")) {
            JsonObject stats = data.getAsJsonObject("gameStats");
            return stats == null ? null : stats.get(q.get("gameId"));
        } else if (get && script.equals("ActiveGallery.php")) {
            for (JsonObject g : objects(list("galleries"))) {
                if (isUserGallery(g) && isActive(g, now)) {
                    return userGallery(g, null, now, false);
                }
            }
            return new JsonObject();
        } else if (get && script.equals("UsersGallery.php")) {
            JsonArray out = new JsonArray();
            JsonObject g = gallery(q.get("galleryId"));
            if (g != null && isUserGallery(g)) {
                out.add(userGallery(g, q.get("username"), now, true));
            }
            return out;
        } else if (post && script.equals("ImageVotes.php")) {
            return result("votingResult", imageVote(body(ex), now));
        } else if (post && script.equals("ImageUploader.php")) {
            return upload(ex, now);
        } else if (get && script.equals("v2/Galleries.php")) {
            return galleries(q.get("galleryId"));
        } else if (get && script.equals("AdvertisingBanner.php")) {
            return list("banners");
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // A raw '+' in a value is kept as it is.
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        return text.trim().isEmpty() ? null : gson.fromJson(text, JsonObject.class);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private byte[] error(String message) {
        return gson.toJson(result("error", message)).getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject result(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else {
            o.addProperty(key, String.valueOf(value));
        }
        return o;
    }

    // ---- lists and dates ---------------------------------------------------------------------

    private JsonArray list(String key) {
        JsonArray a = data.getAsJsonArray(key);
        return a != null ? a : new JsonArray();
    }

    private static List<JsonElement> elements(JsonArray a) {
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (JsonElement e : a) {
            out.add(e);
        }
        return out;
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : a) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonArray toArray(List<? extends JsonElement> items) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            out.add(e);
        }
        return out;
    }

    private static JsonArray limit(List<? extends JsonElement> items, String max) {
        int n = max == null ? items.size() : Math.min(items.size(), Integer.parseInt(max));
        return toArray(items.subList(0, n));
    }

    private Date date(JsonObject o, String key) {
        try {
            return o.has(key) ? iso.parse(o.get(key).getAsString()) : new Date(0);
        } catch (ParseException e) {
            throw new IllegalStateException("data.json: bad date in " + key + ": " + o.get(key));
        }
    }

    private void sortByDate(List<JsonObject> items, final String key, final boolean newestFirst) {
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = date(a, key).compareTo(date(b, key));
                return newestFirst ? -c : c;
            }
        });
    }

    /** ModifiedFrom / ModifiedTo (inclusive, ISO UTC) filter on key, newest first, MaxCount cut. */
    private JsonArray byDate(JsonArray all, String key, Map<String, String> q) throws ParseException {
        Date from = q.containsKey("ModifiedFrom") ? iso.parse(q.get("ModifiedFrom")) : null;
        Date to = q.containsKey("ModifiedTo") ? iso.parse(q.get("ModifiedTo")) : null;
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject o : objects(all)) {
            Date d = date(o, key);
            if ((from == null || !d.before(from)) && (to == null || !d.after(to))) {
                hits.add(o);
            }
        }
        sortByDate(hits, key, true);
        return limit(hits, q.get("MaxCount"));
    }

    private boolean isActive(JsonObject o, long now) {
        return date(o, "activeFromDate").getTime() <= now && now <= date(o, "activeToDate").getTime();
    }

    private JsonObject teamMember(long serverId) {
        for (JsonObject m : objects(list("teamMembers"))) {
            if (m.get("serverId").getAsLong() == serverId) {
                return m;
            }
        }
        return new JsonObject();
    }

    private static void copy(JsonObject from, String fromKey, JsonObject to, String toKey) {
        if (from.has(fromKey)) {
            to.add(toKey, from.get(fromKey));
        }
    }

    private static Set<String> voters(Map<Long, Set<String>> all, long id) {
        Set<String> s = all.get(id);
        if (s == null) {
            s = new HashSet<String>();
            all.put(id, s);
        }
        return s;
    }

    // ---- MVP vote and top players ------------------------------------------------------------

    private JsonArray mvpVotes(Map<String, String> q, long now) {
        List<JsonObject> votes = objects(list("mvpVotes"));
        sortByDate(votes, "activeFromDate", true);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject vote : votes) {
            JsonObject o = new JsonObject();
            copy(vote, "voteId", o, "voteId");
            copy(vote, "activeFromDate", o, "activeFromDate");
            copy(vote, "activeToDate", o, "activeToDate");
            o.addProperty("isActive", isActive(vote, now));
            JsonArray items = new JsonArray();
            for (JsonObject item : objects(vote.getAsJsonArray("items"))) {
                JsonObject member = teamMember(item.get("teamMemberId").getAsLong());
                JsonObject i = new JsonObject();
                copy(item, "teamMemberId", i, "teamMemberId");
                copy(member, "firstName", i, "firstName");
                copy(member, "lastName", i, "lastName");
                copy(member, "portraitPhotoUrl", i, "illustrationImageUrl");
                copy(member, "role", i, "role");
                copy(member, "playerNumber", i, "playerNumber");
                copy(item, "voteCount", i, "voteCount");
                items.add(i);
            }
            o.add("items", items);
            out.add(o);
        }
        return limit(out, q.get("MaxCount"));
    }

    private String mvpVote(JsonObject body, long now) {
        if (body == null || !body.has("voteId") || !body.has("teamMemberId") || !body.has("deviceId")) {
            return "UNKNOWN_ERROR";
        }
        for (JsonObject vote : objects(list("mvpVotes"))) {
            if (vote.get("voteId").getAsLong() != body.get("voteId").getAsLong()) {
                continue;
            }
            for (JsonObject item : objects(vote.getAsJsonArray("items"))) {
                if (item.get("teamMemberId").getAsLong() == body.get("teamMemberId").getAsLong()) {
                    if (!isActive(vote, now)) {
                        return "VOTE_EXPIRED";
                    }
                    if (!voters(mvpVoters, vote.get("voteId").getAsLong()).add(body.get("deviceId").getAsString())) {
                        return "ALREADY_VOTED";
                    }
                    item.addProperty("voteCount", item.has("voteCount") ? item.get("voteCount").getAsInt() + 1 : 1);
                    return "SUCCESS";
                }
            }
        }
        return "UNKNOWN_ERROR";
    }

    private JsonArray topPlayers(Map<String, String> q) {
        JsonArray out = new JsonArray();
        for (JsonObject category : objects(list("topPlayers"))) {
            List<JsonObject> players = objects(category.getAsJsonArray("playersAndScores"));
            Collections.sort(players, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble());
                }
            });
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject p : players) {
                JsonObject member = teamMember(p.get("serverId").getAsLong());
                JsonObject row = new JsonObject();
                copy(p, "serverId", row, "serverId");
                copy(member, "firstName", row, "firstName");
                copy(member, "lastName", row, "lastName");
                copy(member, "smallPortraitPhotoUrl", row, "smallPlayerPhotoUrl");
                row.addProperty("score", p.get("score").getAsString());
                rows.add(row);
            }
            JsonObject c = new JsonObject();
            copy(category, "category", c, "category");
            copy(category, "categoryLabel", c, "categoryLabel");
            c.add("playersAndScores", limit(rows, q.get("PositionCount")));
            out.add(c);
        }
        return out;
    }

    // ---- galleries, user photos, votes and uploads -------------------------------------------

    private JsonObject gallery(String galleryId) {
        for (JsonObject g : objects(list("galleries"))) {
            if (g.get("galleryId").getAsString().equals(galleryId)) {
                return g;
            }
        }
        return null;
    }

    private static boolean isUserGallery(JsonObject g) {
        return "mobile".equals(g.get("type").getAsString());
    }

    private JsonArray photos(JsonObject g) {
        if (!g.has("photos")) {
            g.add("photos", new JsonArray());
        }
        return g.getAsJsonArray("photos");
    }

    /** Gallery as UsersGallery.php / ActiveGallery.php give it; voteStatus 1 = username voted. */
    private JsonObject userGallery(JsonObject g, String username, long now, boolean withPhotos) {
        JsonObject o = new JsonObject();
        copy(g, "galleryId", o, "galleryId");
        o.addProperty("isActive", isActive(g, now));
        copy(g, "activeFromDate", o, "activeFromDate");
        copy(g, "activeToDate", o, "activeToDate");
        if (withPhotos) {
            JsonArray photos = new JsonArray();
            for (JsonObject p : objects(photos(g))) {
                JsonObject photo = p.deepCopy();
                photo.add("galleryId", g.get("galleryId"));
                boolean voted = voters(imageVoters, p.get("imageId").getAsLong()).contains("user:" + username);
                photo.addProperty("voteStatus", username != null && voted ? 1 : 0);
                photos.add(photo);
            }
            o.add("photos", photos);
        }
        return o;
    }

    private String imageVote(JsonObject body, long now) {
        if (body == null || !body.has("imageId")) {
            return "UNKNOWN_ERROR";
        }
        long imageId = body.get("imageId").getAsLong();
        for (JsonObject g : objects(list("galleries"))) {
            for (JsonObject p : isUserGallery(g) ? objects(photos(g)) : new ArrayList<JsonObject>()) {
                if (p.get("imageId").getAsLong() != imageId) {
                    continue;
                }
                if (!isActive(g, now)) {
                    return "VOTE_EXPIRED";
                }
                Set<String> voters = voters(imageVoters, imageId);
                String user = "user:" + (body.has("username") ? body.get("username").getAsString() : "");
                String device = "device:" + (body.has("salt") ? body.get("salt").getAsString() : "");
                if (voters.contains(user) || voters.contains(device)) {
                    return "ALREADY_VOTED";
                }
                voters.add(user);
                voters.add(device);
                p.addProperty("voteCount", p.has("voteCount") ? p.get("voteCount").getAsInt() + 1 : 1);
                return "SUCCESS";
            }
        }
        return "UNKNOWN_ERROR";
    }

    /** Parses UploadImageCommand's multipart body. */
    private JsonObject upload(HttpExchange ex, long now) throws IOException {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int boundaryAt = contentType.indexOf("boundary=");
        byte[] body = readAll(ex.getRequestBody());
        JsonObject fields = null;
        byte[] image = null;
        if (boundaryAt >= 0) {
            String boundary = contentType.substring(boundaryAt + "boundary=".length()).split(";")[0].replace("\"", "").trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int partStart = start + delimiter.length;
                int next = indexOf(body, delimiter, partStart);
                int partEnd = next >= 0 ? next : body.length;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
                if (headerEnd >= 0 && headerEnd < partEnd) {
                    String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                    int contentStart = headerEnd + 4;
                    int contentEnd = partEnd;
                    if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
                        contentEnd -= 2;
                    }
                    byte[] content = new byte[contentEnd - contentStart];
                    System.arraycopy(body, contentStart, content, 0, content.length);
                    if (headers.contains("filename=")) {
                        image = content;
                    } else if (headers.contains("name=\"json\"")) {
                        fields = gson.fromJson(new String(content, StandardCharsets.UTF_8), JsonObject.class);
                    }
                }
                start = next;
            }
        }
        JsonObject active = null;
        for (JsonObject g : objects(list("galleries"))) {
            if (active == null && isUserGallery(g) && isActive(g, now)) {
                active = g;
            }
        }
        JsonObject answer = new JsonObject();
        if (active == null || image == null || image.length == 0) {
            answer.addProperty("imageId", 0);
            answer.addProperty("uploadResult", "FAILED");
            return answer;
        }
        long imageId = 0;
        for (JsonObject g : objects(list("galleries"))) {
            for (JsonObject p : isUserGallery(g) ? objects(photos(g)) : new ArrayList<JsonObject>()) {
                imageId = Math.max(imageId, p.get("imageId").getAsLong());
            }
        }
        imageId++;
        Files.write(new File(uploadDir, imageId + ".jpg").toPath(), image);
        String url = host + BASE + "Image.php?src=upload/" + imageId + ".jpg";
        JsonObject photo = new JsonObject();
        photo.addProperty("imageId", imageId);
        photo.addProperty("fullUrl", url);
        photo.addProperty("thumbnailUrl", url);
        photo.add("tag", fields == null ? null : fields.get("tag"));
        photo.add("username", fields == null ? null : fields.get("username"));
        photo.addProperty("voteCount", 0);
        photos(active).add(photo);
        active.addProperty("modificationDate", iso.format(new Date(now)));
        answer.addProperty("imageId", imageId);
        answer.addProperty("uploadResult", "SUCCESS");
        return answer;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** v2/Galleries.php: all descriptions, or one gallery with its photos when galleryId is given. */
    private JsonObject galleries(String galleryId) {
        if (galleryId != null) {
            JsonObject g = gallery(galleryId);
            if (g == null) {
                return null;
            }
            JsonObject o = description(g);
            JsonArray photos = new JsonArray();
            for (JsonObject p : objects(photos(g))) {
                JsonObject photo = new JsonObject();
                copy(p, "thumbnailUrl", photo, "thumbnailUrl");
                copy(p, "fullUrl", photo, "fullUrl");
                photos.add(photo);
            }
            o.add("photos", photos);
            return o;
        }
        JsonObject o = new JsonObject();
        o.add("types", list("galleryTypes"));
        JsonArray all = new JsonArray();
        for (JsonObject g : objects(list("galleries"))) {
            all.add(description(g));
        }
        o.add("galleries", all);
        return o;
    }

    private JsonObject description(JsonObject g) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"galleryId", "title", "type", "date", "modificationDate"}) {
            copy(g, key, o, key);
        }
        JsonArray photos = photos(g);
        o.addProperty("count", photos.size());
        JsonObject cover = new JsonObject();
        if (photos.size() > 0) {
            copy(photos.get(0).getAsJsonObject(), "fullUrl", cover, "fullUrl");
            copy(photos.get(0).getAsJsonObject(), "thumbnailUrl", cover, "thumbnailUrl");
        }
        o.add("galleryPhoto", cover);
        return o;
    }

    // ---- placeholder images ------------------------------------------------------------------

    /** Draws images/<name> from its data.json spec "WxH #RRGGBB rect|circle", or null if unknown. */
    private byte[] image(String name) throws IOException {
        JsonObject specs = data.getAsJsonObject("images");
        if (specs == null || !specs.has(name)) {
            return null;
        }
        if (!images.containsKey(name)) {
            String[] spec = specs.get(name).getAsString().trim().split("\\s+");
            String[] size = spec[0].split("x");
            images.put(name, png(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                    Integer.parseInt(spec[1].substring(1), 16), spec.length > 2 && spec[2].equals("circle")));
        }
        return images.get(name);
    }

    /** One solid shape on transparent, as an RGBA PNG. */
    private static byte[] png(int w, int h, int rgb, boolean circle) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < h; y++) {
            deflater.write(0);
            for (int x = 0; x < w; x++) {
                double dx = (x + 0.5 - w / 2.0) / (w / 2.0);
                double dy = (y + 0.5 - h / 2.0) / (h / 2.0);
                boolean inside = !circle || dx * dx + dy * dy <= 1;
                deflater.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, (byte) (inside ? 255 : 0)});
            }
        }
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerData = new DataOutputStream(header);
        headerData.writeInt(w);
        headerData.writeInt(h);
        headerData.write(new byte[] {8, 6, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        d.writeInt(content.length);
        d.write(t);
        d.write(content);
        d.writeInt((int) crc.getValue());
    }
}
