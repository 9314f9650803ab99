// Stand-in for the app's web service (the server behind ws_url, which can't be had): a small HTTP
// server kept in memory, for the tests (start it in-process) and the start command (main). It
// serves every path of network/ApiService under /ws, picture bytes under /img/ (ws_url_img), and
// the Graph paths the Facebook stand-in asks for under /graph (with photo bytes under /fbcdn/).
// Everything is worked out from the input data (see sample-data.json) and what callers send.
//
// Input: {"minAppVersion": "1.0",
//         "users": [{ UserInfo keys (id, id_fb, username, birthday in Unix seconds, ...),
//                     "token": Facebook access-token string that signs this account in,
//                     "userDetails": {...}, "userPref": {...},
//                     "pictures": [{"name", "url" (relative to ws_url_img), "main", "color"}],
//                     "albums": [{"id", "name", "photos": [{"id", "name", "color"}]}],
//                     "banned"/"unregistered": optional flags }],
//         "votes": [{"from", "to", "state": "Y"/"N", "date"}],   (two Y make a match, already seen)
//         "messages": [{"fromuserid", "touserid", "message", "image_name", "date", "isseen"}]}
// Rules: /connect sets the SESSION cookie that every other /ws path (but /getAppVersion and
// /contact) reads; dates are Unix seconds as strings; "0" means no bound for date_after and
// date_before; /getMatch answers a page (MATCH_PAGE_SIZE) of the newest entries within the
// bounds; a search preference of 0 means "any" (location 1, 2, 3: within 10, 50, 200 km of the
// searcher's lat/lng, and a user without coordinates is left out); a new presentation text gets
// description_state 0; an automatic location (isAuto 1) does not replace a position picked on the
// map (is_gps "0"). Pictures are small solid-colour PNGs made on the fly.
package standin.ws;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class WebServiceStandIn implements HttpHandler {

    /** The keys of the app's UserInfo that are copied from an account into its answers. */
    private static final String[] PROFILE_KEYS = {"id", "id_fb", "folder_name", "last_connection",
            "username", "email", "gender", "birthday", "lng", "lat", "city", "last_update_pos",
            "is_gps", "status", "iphone_token", "iphone_token_status", "register_time", "lang"};
    private static final String[] PREF_KEYS = {"age_max", "age_min", "is_pratikan", "location", "origine"};
    /** The most entries one /getMatch answer holds. */
    private static final int MATCH_PAGE_SIZE = 10;
    /** The distance in km that each search preference "location" allows (0: any). */
    private static final int[] LOCATION_KM = {0, 10, 50, 200};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static class Match {
        String id;
        String a;
        String b;
        long date;
        boolean deleted;
        Set<String> reportedTo = new HashSet<String>();
        Set<String> seenBy = new HashSet<String>();

        String partner(String me) {
            return me.equals(a) ? b : me.equals(b) ? a : null;
        }
    }

    private final HttpServer server;
    private final String minAppVersion;
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> votes = new HashMap<String, String>();
    private final List<Match> matches = new ArrayList<Match>();
    private final List<JsonObject> messages = new ArrayList<JsonObject>();
    private final List<JsonObject> contacts = new ArrayList<JsonObject>();
    private final List<JsonObject> abuses = new ArrayList<JsonObject>();
    private final List<String> calls = new ArrayList<String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    private WebServiceStandIn(HttpServer server, JsonObject data) {
        this.server = server;
        minAppVersion = str(data, "minAppVersion");
        for (JsonObject u : objects(data, "users")) {
            if (!u.has("folder_name")) u.addProperty("folder_name", str(u, "id"));
            if (!u.has("last_connection")) u.addProperty("last_connection", "0");
            if (!u.has("pictures")) u.add("pictures", new JsonArray());
            for (JsonObject p : objects(u, "pictures")) {
                if (!p.has("url")) p.addProperty("url", str(u, "folder_name") + "/" + str(p, "name"));
            }
            users.put(str(u, "id"), u);
        }
        for (JsonObject v : objects(data, "votes")) {
            recordVote(str(v, "from"), str(v, "to"), str(v, "state"), number(str(v, "date")), true);
        }
        for (JsonObject m : objects(data, "messages")) {
            m.addProperty("id", String.valueOf(nextId++));
            if (!m.has("image_name")) m.addProperty("image_name", "");
            if (!m.has("isseen")) m.addProperty("isseen", "0");
            messages.add(m);
        }
    }

    /** Starts the service on localhost (127.0.0.1) only; port 0 picks a free port (see port()). */
    public static WebServiceStandIn start(int port, String jsonData) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WebServiceStandIn service = new WebServiceStandIn(server, new JsonParser().parse(jsonData).getAsJsonObject());
        server.createContext("/", service);
        server.start();
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: the data file, then the port (18089 when left out). */
    public static void main(String[] args) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
        WebServiceStandIn service = start(args.length > 1 ? Integer.parseInt(args[1]) : 18089, json);
        System.out.println("Web service stand-in: http://localhost:" + service.port() + "/ws");
    }

    // ---- what tests can read ----

    public int port() {
        return server.getAddress().getPort();
    }

    /** The account as recorded now (a copy), or null. */
    public synchronized JsonObject user(String id) {
        return users.containsKey(id) ? GSON.fromJson(users.get(id), JsonObject.class) : null;
    }

    /** "Y", "N" or null when fromId has not voted on toId. */
    public synchronized String vote(String fromId, String toId) {
        return votes.get(fromId + ">" + toId);
    }

    public synchronized List<JsonObject> messages() {
        return new ArrayList<JsonObject>(messages);
    }

    public synchronized List<JsonObject> contacts() {
        return new ArrayList<JsonObject>(contacts);
    }

    public synchronized List<JsonObject> abuses() {
        return new ArrayList<JsonObject>(abuses);
    }

    /** The paths called, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                String path = ex.getRequestURI().getPath();
                calls.add(path);
                Map<String, String> form = new HashMap<String, String>();
                parseForm(ex.getRequestURI().getRawQuery(), form);
                parseForm(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), form);
                if (path.startsWith("/ws/")) {
                    ws(ex, path.substring(4), form);
                } else if (path.startsWith("/img/")) {
                    sendImage(ex, imageColor(path.substring(5)));
                } else if (path.startsWith("/graph/")) {
                    graph(ex, path.substring(7).split("/"), form);
                } else if (path.startsWith("/fbcdn/") && path.endsWith(".png")) {
                    JsonObject photo = photo(path.substring(7, path.length() - 4));
                    sendImage(ex, photo == null ? null : color(photo, str(photo, "id")));
                } else {
                    send(ex, 404, error("NOT_FOUND"));
                }
            }
        } finally {
            ex.close();
        }
    }

    private void ws(HttpExchange ex, String name, Map<String, String> f) throws IOException {
        if (name.equals("connect")) {
            send(ex, 200, connect(ex, f.get("TOKEN_FACEBOOK")));
            return;
        }
        String sid = sessionId(ex);
        JsonObject me = sid == null ? null : users.get(sessions.get(sid));
        JsonElement answer;
        if (name.equals("getAppVersion")) {
            answer = appVersion(f.get("version"));
        } else if (name.equals("contact")) {
            answer = contact(me, f);
        } else if (me == null) {
            answer = error("ERROR_CONNECTION");
        } else if (name.equals("getUsers")) {
            answer = getUsers(me, intOf(f.get("NBR_USERS")));
        } else if (name.equals("sendLike")) {
            answer = sendLike(me, f.get("user_liked"), f.get("state"));
        } else if (name.equals("getNewMatch")) {
            answer = getNewMatch(me);
        } else if (name.equals("getAllNotif")) {
            answer = getAllNotif(me);
        } else if (name.equals("getMatch")) {
            answer = getMatch(me, number(f.get("date_after")), number(f.get("date_before")));
        } else if (name.equals("getMessages")) {
            answer = getMessages(me, f.get("idUser"), number(f.get("date_after")), number(f.get("date_before")));
        } else if (name.equals("sendMessage")) {
            answer = sendMessage(me, f.get("idUser"), f.get("message"), f.get("image"));
        } else if (name.equals("deleteMatch")) {
            answer = deleteMatch(me, f.get("idUser"));
        } else if (name.equals("sendAbus")) {
            answer = sendAbus(me, f.get("idUser"), intOf(f.get("case")));
        } else if (name.equals("updateLocation")) {
            answer = updateLocation(me, f);
        } else if (name.equals("updateUserPrefs")) {
            answer = updateUserPrefs(me, f);
        } else if (name.equals("updateUserDetails")) {
            answer = updateUserDetails(me, f);
        } else if (name.equals("updateNotifToken")) {
            me.addProperty("notif_token", f.get("token"));
            me.addProperty("notif_device", f.get("device"));
            answer = object("token", f.get("token"));
        } else if (name.equals("logout")) {
            sessions.remove(sid);
            answer = object("logout", "OK");
        } else if (name.equals("unregister")) {
            me.addProperty("unregistered", true);
            sessions.values().removeAll(Collections.singleton(str(me, "id")));
            answer = object("unregister", "OK");
        } else if (name.equals("addPictureUrl")) {
            answer = addPicture(me, f.get("URL_PICTURE"));
        } else if (name.equals("removePicture")) {
            answer = removePicture(me, f.get("URL_PICTURE"));
        } else if (name.equals("setMainPicture")) {
            answer = setMainPicture(me, f.get("URL_PICTURE"));
        } else {
            send(ex, 404, error("NOT_FOUND"));
            return;
        }
        // The picture paths answer a bare UserInfo, so their errors go to the callback's failure().
        boolean isError = answer.isJsonObject() && answer.getAsJsonObject().has("error");
        send(ex, isError && name.contains("Picture") ? 403 : 200, answer);
    }

    // ---- /ws paths ----

    private JsonObject connect(HttpExchange ex, String token) {
        JsonObject u = userByToken(token);
        if (u == null) return error("REFUSED");
        if (bool(u, "banned")) return error("USER_BANNED");
        if (bool(u, "unregistered")) return error("USER_UNREGISTER");
        String sid = new BigInteger(130, random).toString(32);
        sessions.put(sid, str(u, "id"));
        ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + sid + "; Path=/");
        u.addProperty("last_connection", String.valueOf(now()));
        return object("user_info", userInfo(u));
    }

    private JsonObject appVersion(String version) {
        boolean needUpdate = version != null && minAppVersion != null && compareVersions(version, minAppVersion) < 0;
        JsonObject v = new JsonObject();
        v.addProperty("needUpdate", needUpdate);
        return object("version", v);
    }

    /** Others not yet voted on by me, active, within my search preferences; at most n. */
    private JsonObject getUsers(JsonObject me, int n) {
        JsonArray list = new JsonArray();
        JsonObject pref = obj(me, "userPref");
        for (JsonObject o : users.values()) {
            if (list.size() >= n) break;
            if (o == me || !active(o) || votes.containsKey(str(me, "id") + ">" + str(o, "id"))) continue;
            if (fits(me, pref, o)) list.add(userInfo(o));
        }
        return object("new_users", list);
    }

    private boolean fits(JsonObject me, JsonObject pref, JsonObject o) {
        int age = age(o);
        if (intOf(pref, "age_max") > 0 && (age < intOf(pref, "age_min") || age > intOf(pref, "age_max"))) return false;
        JsonObject details = obj(o, "userDetails");
        if (intOf(pref, "origine") > 0 && intOf(details, "origine") != intOf(pref, "origine")) return false;
        if (intOf(pref, "is_pratikan") > 0 && intOf(details, "is_pratikan") != intOf(pref, "is_pratikan")) return false;
        int location = intOf(pref, "location");
        if (location == 0) return true;
        if (!located(me) || !located(o)) return false;
        return km(me, o) <= LOCATION_KM[Math.min(location, LOCATION_KM.length - 1)];
    }

    private static boolean located(JsonObject u) {
        return str(u, "lat") != null && !str(u, "lat").isEmpty() && str(u, "lng") != null && !str(u, "lng").isEmpty();
    }

    /** The great-circle distance between two users' lat/lng, in km. */
    private static double km(JsonObject x, JsonObject y) {
        double lat1 = Math.toRadians(Double.parseDouble(str(x, "lat")));
        double lat2 = Math.toRadians(Double.parseDouble(str(y, "lat")));
        double dLng = Math.toRadians(Double.parseDouble(str(y, "lng")) - Double.parseDouble(str(x, "lng")));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private JsonObject sendLike(JsonObject me, String other, String state) {
        if (!users.containsKey(other) || other.equals(str(me, "id")) || !("Y".equals(state) || "N".equals(state))) {
            return error("REFUSED");
        }
        Match match = recordVote(str(me, "id"), other, state, now(), false);
        JsonObject answer = object("user_liked", other);
        answer.addProperty("state", state);
        answer.addProperty("match", match != null);
        return answer;
    }

    /** Matches not yet reported to me; each is reported once. */
    private JsonObject getNewMatch(JsonObject me) {
        JsonArray list = new JsonArray();
        for (Match m : liveMatches(str(me, "id"))) {
            if (m.reportedTo.add(str(me, "id"))) list.add(userInfo(users.get(m.partner(str(me, "id")))));
        }
        return object("new_users", list);
    }

    private JsonObject getAllNotif(JsonObject me) {
        String id = str(me, "id");
        int unread = 0;
        for (JsonObject m : messages) {
            if (id.equals(str(m, "touserid")) && "0".equals(str(m, "isseen")) && liveMatch(id, str(m, "fromuserid")) != null) {
                unread++;
            }
        }
        int unseen = 0;
        for (Match m : liveMatches(id)) {
            if (!m.seenBy.contains(id)) unseen++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("MessagesNbr", unread);
        answer.addProperty("MatchNbr", unseen);
        return answer;
    }

    /**
     * My matches, newest activity first: date is the later of the match and its last message, kept
     * when date >= after (the caller replaces entries by id) and date < before; 0 is no bound. At
     * most MATCH_PAGE_SIZE, the newest. The last message counts as seen for its sender. Listed
     * matches become seen.
     */
    private JsonObject getMatch(JsonObject me, long after, long before) {
        String id = str(me, "id");
        List<JsonObject> entries = new ArrayList<JsonObject>();
        for (Match m : liveMatches(id)) {
            String partner = m.partner(id);
            JsonObject last = null;
            for (JsonObject msg : thread(id, partner)) last = msg;
            long lastDate = last == null ? m.date : number(str(last, "date"));
            long date = Math.max(m.date, lastDate);
            if ((after != 0 && date < after) || (before != 0 && date >= before)) continue;
            JsonObject entry = object("id", m.id);
            entry.addProperty("date", String.valueOf(date));
            entry.addProperty("dateLastMessage", String.valueOf(lastDate));
            entry.add("user", userInfo(users.get(partner)));
            if (last != null) {
                JsonObject message = new JsonObject();
                for (Map.Entry<String, JsonElement> e : last.entrySet()) message.add(e.getKey(), e.getValue());
                if (id.equals(str(last, "fromuserid"))) message.addProperty("isseen", "1");
                entry.add("message", message);
            }
            entries.add(entry);
        }
        Collections.sort(entries, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(number(str(y, "date")), number(str(x, "date")));
            }
        });
        entries = entries.subList(0, Math.min(MATCH_PAGE_SIZE, entries.size()));
        for (JsonObject entry : entries) {
            for (Match m : matches) {
                if (m.id.equals(str(entry, "id"))) m.seenBy.add(id);
            }
        }
        return object("new_users", GSON.toJsonTree(entries));
    }

    /** The thread with idUser, oldest first, within the bounds; messages to me become seen. */
    private JsonObject getMessages(JsonObject me, String other, long after, long before) {
        JsonArray list = new JsonArray();
        for (JsonObject msg : thread(str(me, "id"), other)) {
            long date = number(str(msg, "date"));
            if ((after != 0 && date <= after) || (before != 0 && date >= before)) continue;
            if (str(me, "id").equals(str(msg, "touserid"))) msg.addProperty("isseen", "1");
            list.add(msg);
        }
        return object("messages", list);
    }

    private JsonObject sendMessage(JsonObject me, String other, String text, String image) {
        if (liveMatch(str(me, "id"), other) == null) return error("REFUSED");
        JsonObject msg = object("id", String.valueOf(nextId++));
        msg.addProperty("fromuserid", str(me, "id"));
        msg.addProperty("touserid", other);
        msg.addProperty("message", text == null ? "" : text);
        msg.addProperty("image_name", image == null ? "" : image);
        msg.addProperty("date", String.valueOf(now()));
        msg.addProperty("isseen", "0");
        messages.add(msg);
        return object("message", msg);
    }

    private JsonObject deleteMatch(JsonObject me, String other) {
        Match m = liveMatch(str(me, "id"), other);
        if (m == null) return error("REFUSED");
        m.deleted = true;
        return object("deleteMatch", other);
    }

    private JsonObject sendAbus(JsonObject me, String other, int reason) {
        if (!users.containsKey(other)) return error("REFUSED");
        JsonObject abuse = object("fromuserid", str(me, "id"));
        abuse.addProperty("idUser", other);
        abuse.addProperty("case", reason);
        abuse.addProperty("date", String.valueOf(now()));
        abuses.add(abuse);
        return abuse;
    }

    private JsonObject updateLocation(JsonObject me, Map<String, String> f) {
        boolean keepMapPick = "1".equals(f.get("isAuto")) && "0".equals(str(me, "is_gps")) && me.has("lat");
        if (!keepMapPick) {
            me.addProperty("lat", f.get("lat"));
            me.addProperty("lng", f.get("lng"));
            me.addProperty("city", f.get("city"));
            me.addProperty("is_gps", f.get("isGps"));
            me.addProperty("last_update_pos", String.valueOf(now()));
        }
        return object("user_info", userInfo(me));
    }

    private JsonObject updateUserPrefs(JsonObject me, Map<String, String> f) {
        JsonObject pref = new JsonObject();
        for (String key : PREF_KEYS) pref.addProperty(key, intOf(f.get(key)));
        me.add("userPref", pref);
        return object("user_info", userInfo(me));
    }

    /** Only the fields sent are changed (Retrofit leaves out null ones); birthday 0 is "not set". */
    private JsonObject updateUserDetails(JsonObject me, Map<String, String> f) {
        JsonObject details = obj(me, "userDetails");
        if (details == null) {
            details = new JsonObject();
            me.add("userDetails", details);
        }
        if (intOf(f.get("birthday")) != 0) me.addProperty("birthday", f.get("birthday"));
        for (String key : new String[]{"origine", "fit", "is_pratikan"}) {
            if (f.containsKey(key)) details.addProperty(key, intOf(f.get(key)));
        }
        if (f.containsKey("size")) details.addProperty("size", f.get("size"));
        String text = f.get("description");
        if (text != null && !text.equals(str(details, "description"))) {
            details.addProperty("description", text);
            details.addProperty("description_state", text.isEmpty() ? -1 : 0);
        }
        return object("user_info", userInfo(me));
    }

    private JsonObject contact(JsonObject me, Map<String, String> f) {
        JsonObject c = object("idUser", me == null ? null : str(me, "id"));
        for (String key : new String[]{"name", "email", "message"}) c.addProperty(key, f.get(key));
        c.addProperty("date", String.valueOf(now()));
        contacts.add(c);
        return c;
    }

    /** A picture from a Facebook photo link; it takes the photo's colour when the photo is ours. */
    private JsonElement addPicture(JsonObject me, String link) {
        if (link == null || link.isEmpty()) return error("REFUSED");
        String name = "pic" + (nextId++) + ".png";
        JsonObject pic = object("name", name);
        pic.addProperty("url", str(me, "folder_name") + "/" + name);
        pic.addProperty("source", link);
        String photoId = link.substring(link.lastIndexOf('/') + 1).replace(".png", "");
        JsonObject photo = link.contains("/fbcdn/") ? photo(photoId) : null;
        pic.addProperty("color", String.format("#%06x", photo != null ? color(photo, photoId) : color(pic, link)));
        me.getAsJsonArray("pictures").add(pic);
        return userInfo(me);
    }

    private JsonElement removePicture(JsonObject me, String name) {
        for (Iterator<JsonElement> it = me.getAsJsonArray("pictures").iterator(); it.hasNext(); ) {
            if (str(it.next().getAsJsonObject(), "name").equals(name)) {
                it.remove();
                return userInfo(me);
            }
        }
        return error("REFUSED");
    }

    private JsonElement setMainPicture(JsonObject me, String name) {
        JsonObject chosen = null;
        for (JsonObject p : objects(me, "pictures")) {
            if (str(p, "name").equals(name)) chosen = p;
        }
        if (chosen == null) return error("REFUSED");
        for (JsonObject p : objects(me, "pictures")) p.addProperty("main", p == chosen);
        return userInfo(me);
    }

    // ---- Graph paths: /graph/{fbUserId}/albums, /graph/{albumId}/photos, /graph/{albumId}/picture ----

    private void graph(HttpExchange ex, String[] parts, Map<String, String> f) throws IOException {
        // A Graph access token is accepted only when it equals the "token" of an account in the
        // input data, and it then opens the albums and photos of every account; Facebook's Graph
        // API instead checks the token itself and what that account may read.
        if (userByToken(f.get("access_token")) == null) {
            JsonObject e = object("message", "Invalid OAuth access token.");
            e.addProperty("type", "OAuthException");
            e.addProperty("code", 190);
            send(ex, 401, object("error", e));
            return;
        }
        JsonArray data = new JsonArray();
        if (parts.length == 2 && parts[1].equals("albums") && userByFbId(parts[0]) != null) {
            for (JsonObject album : objects(userByFbId(parts[0]), "albums")) {
                JsonObject a = object("id", str(album, "id"));
                a.addProperty("name", str(album, "name"));
                a.addProperty("count", objects(album, "photos").size());
                data.add(a);
            }
        } else if (parts.length == 2 && parts[1].equals("photos") && album(parts[0]) != null) {
            for (JsonObject photo : objects(album(parts[0]), "photos")) {
                JsonObject p = object("id", str(photo, "id"));
                p.addProperty("name", str(photo, "name"));
                // Each photo's source link points at this server's /fbcdn/ path, which serves a
                // solid-colour PNG, where Facebook's Graph API links to the photo's image file on
                // Facebook's own image host.
                p.addProperty("source", "http://localhost:" + port() + "/fbcdn/" + str(photo, "id") + ".png");
                data.add(p);
            }
        } else if (parts.length == 2 && parts[1].equals("picture") && album(parts[0]) != null) {
            List<JsonObject> photos = objects(album(parts[0]), "photos");
            // The album picture is the first photo's colour, or one made from the album id when
            // the album has no photos, and its bytes come straight back.
            sendImage(ex, photos.isEmpty() ? color(null, parts[0]) : color(photos.get(0), str(photos.get(0), "id")));
            return;
        } else {
            send(ex, 404, object("error", object("message", "Unknown path")));
            return;
        }
        send(ex, 200, object("data", data));
    }

    // ---- the store ----

    /** Records a vote; returns the match it makes (two Y), or null. Loaded matches count as seen. */
    private Match recordVote(String from, String to, String state, long date, boolean loaded) {
        votes.put(from + ">" + to, state);
        if (!"Y".equals(state) || !"Y".equals(votes.get(to + ">" + from))) return null;
        for (Match m : matches) {
            if (m.partner(from) != null && m.partner(from).equals(to)) return null;
        }
        Match m = new Match();
        m.id = String.valueOf(nextId++);
        m.a = to;
        m.b = from;
        m.date = date;
        if (loaded) {
            m.reportedTo.addAll(Arrays.asList(from, to));
            m.seenBy.addAll(m.reportedTo);
        }
        matches.add(m);
        return m;
    }

    /** My matches that are not deleted and whose partner is still active, newest first. */
    private List<Match> liveMatches(String me) {
        List<Match> list = new ArrayList<Match>();
        for (int i = matches.size() - 1; i >= 0; i--) {
            Match m = matches.get(i);
            if (!m.deleted && m.partner(me) != null && active(users.get(m.partner(me)))) list.add(m);
        }
        Collections.sort(list, new Comparator<Match>() {
            @Override
            public int compare(Match x, Match y) {
                return Long.compare(y.date, x.date);
            }
        });
        return list;
    }

    private Match liveMatch(String me, String other) {
        for (Match m : liveMatches(me)) {
            if (m.partner(me).equals(other)) return m;
        }
        return null;
    }

    /** Messages between two users, oldest first. */
    private List<JsonObject> thread(String one, String two) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject m : messages) {
            String from = str(m, "fromuserid");
            String to = str(m, "touserid");
            if ((one.equals(from) && to.equals(two)) || (from.equals(two) && one.equals(to))) list.add(m);
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                long d = number(str(x, "date")) - number(str(y, "date"));
                return d != 0 ? Long.signum(d) : Long.compare(number(str(x, "id")), number(str(y, "id")));
            }
        });
        return list;
    }

    /** The app's UserInfo JSON: main picture as picturesWall, the others in picturesUrl. */
    private JsonObject userInfo(JsonObject u) {
        JsonObject info = new JsonObject();
        for (String key : PROFILE_KEYS) {
            if (u.has(key)) info.add(key, u.get(key));
        }
        info.addProperty("age", age(u));
        JsonArray others = new JsonArray();
        for (JsonObject p : objects(u, "pictures")) {
            JsonObject pic = object("name", str(p, "name"));
            pic.addProperty("url", str(p, "url"));
            if (bool(p, "main")) {
                info.add("picturesWall", pic);
            } else {
                others.add(pic);
            }
        }
        info.add("picturesUrl", others);
        if (obj(u, "userDetails") != null) {
            JsonObject details = new JsonObject();
            for (Map.Entry<String, JsonElement> e : obj(u, "userDetails").entrySet()) details.add(e.getKey(), e.getValue());
            details.addProperty("birthTimeStamp", number(str(u, "birthday")));
            info.add("userDetails", details);
        }
        if (obj(u, "userPref") != null) info.add("userPref", obj(u, "userPref"));
        return info;
    }

    private static int age(JsonObject u) {
        long birthday = number(str(u, "birthday"));
        if (birthday == 0) return 0;
        Calendar born = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        born.setTimeInMillis(birthday * 1000);
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    private static boolean active(JsonObject u) {
        return u != null && !bool(u, "unregistered") && !bool(u, "banned");
    }

    private JsonObject userByToken(String token) {
        for (JsonObject u : users.values()) {
            if (token != null && token.equals(str(u, "token"))) return u;
        }
        return null;
    }

    private JsonObject userByFbId(String fbId) {
        for (JsonObject u : users.values()) {
            if (fbId.equals(str(u, "id_fb"))) return u;
        }
        return null;
    }

    private JsonObject album(String albumId) {
        for (JsonObject u : users.values()) {
            for (JsonObject a : objects(u, "albums")) {
                if (albumId.equals(str(a, "id"))) return a;
            }
        }
        return null;
    }

    private JsonObject photo(String photoId) {
        for (JsonObject u : users.values()) {
            for (JsonObject a : objects(u, "albums")) {
                for (JsonObject p : objects(a, "photos")) {
                    if (photoId.equals(str(p, "id"))) return p;
                }
            }
        }
        return null;
    }

    /** The colour of a stored picture at this path (relative to ws_url_img), or null when none. */
    private Integer imageColor(String path) {
        for (JsonObject u : users.values()) {
            for (JsonObject p : objects(u, "pictures")) {
                if (path.equals(str(p, "url"))) return color(p, path);
            }
        }
        for (JsonObject m : messages) {
            if (path.startsWith("messages/") && path.substring(9).equals(str(m, "image_name"))) return color(null, path);
        }
        return null;
    }

    /** The "color" of the item ("#rrggbb"), else one made from the key. */
    private static int color(JsonObject item, String key) {
        String c = str(item, "color");
        return c != null ? Integer.parseInt(c.substring(1), 16) : (key.hashCode() & 0x7f7f7f) + 0x404040;
    }

    // ---- helpers ----

    private String sessionId(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split("[;,]")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("SESSION")) {
                    String sid = kv[1].replace("\"", "");
                    if (sessions.containsKey(sid)) return sid;
                }
            }
        }
        return null;
    }

    private static void parseForm(String text, Map<String, String> form) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] body = GSON.toJson(json).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static void sendImage(HttpExchange ex, Integer rgb) throws IOException {
        if (rgb == null) {
            send(ex, 404, error("NOT_FOUND"));
            return;
        }
        byte[] body = png(rgb, 48);
        // Not image/png: on the host's JVM, URL.getContent() (Utils.LoadImageFromWebOperations)
        // turns that type into an AWT image producer, where Android hands back the byte stream.
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    /** A size x size PNG of one colour (8-bit RGB, no filter). */
    private static byte[] png(int rgb, int size) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(pixels);
        for (int y = 0; y < size; y++) {
            deflate.write(0);
            for (int x = 0; x < size; x++) {
                deflate.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        deflate.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = (i < x.length ? number(x[i]) : 0) - (i < y.length ? number(y[i]) : 0);
            if (d != 0) return Long.signum(d);
        }
        return 0;
    }

    private static JsonObject error(String code) {
        return object("error", object("code", code));
    }

    private static JsonObject object(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static int intOf(JsonObject o, String key) {
        return (int) number(str(o, key));
    }

    private static int intOf(String text) {
        return (int) number(text);
    }

    /** The digits of a number as text (decimals dropped); 0 when there are none. */
    private static long number(String text) {
        String digits = text == null ? "" : text.split("\\.")[0].replaceAll("[^0-9-]", "");
        return digits.isEmpty() || digits.equals("-") ? 0 : Long.parseLong(digits);
    }

    private static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
