// Stand-in for the operator's portal backend and its redirect router, which cannot be had here.
// A small HTTP server on 127.0.0.1, started in-process, that serves the paths the client library
// calls. It answers from each request and from backend-data.json beside this file (accounts,
// channels with their programme loops, products), and keeps its state (devices, locks, favourite
// lists, recordings, playback leases, the log of requests) in memory until stop(). Every account
// starts unpaid, with no active subscription; only a test's own call to subscribe() makes one active.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendStandIn {

    private static final long MINUTE = 60000L, HOUR = 3600000L;
    /** Programme ids are the station id times this, plus the start minute since the epoch. */
    private static final long ID_SPAN = 100000000L;

    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static JsonObject sData;
    private static final Map<String, Lease> sLeases = new HashMap<>();
    private static final List<String> sLog = new ArrayList<>();
    private static long sNextId;

    private BackendStandIn() {
    }

    /**
     * Starts the server on the given loopback port (0 picks a free one) with fresh state from the
     * data file, and returns the portal base URL.
     */
    public static synchronized String start(int port) throws IOException {
        stop();
        sData = JsonParser.parseReader(new InputStreamReader(
                BackendStandIn.class.getResourceAsStream("backend-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        sLeases.clear();
        sLog.clear();
        sNextId = 1000;
        for (JsonElement account : sData.getAsJsonArray("accounts")) {
            for (JsonElement device : account.getAsJsonObject().getAsJsonArray("devices")) {
                fillDevice(device.getAsJsonObject());
            }
        }
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        sServer.createContext("/", BackendStandIn::handle);
        sExecutor = Executors.newCachedThreadPool();
        sServer.setExecutor(sExecutor);
        sServer.start();
        return portalUrl();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
        }
    }

    public static synchronized String portalUrl() {
        return "http://127.0.0.1:" + sServer.getAddress().getPort();
    }

    /** The redirect router's URL on this server. */
    public static synchronized String routerUrl() {
        return "http://127.0.0.1:" + sServer.getAddress().getPort() + "/router";
    }

    /** Makes the account's subscriptions of those operatorRefs active, as a purchase would. */
    public static synchronized void subscribe(String username, String... subscriptionRefs) {
        JsonObject account = find(sData.getAsJsonArray("accounts"), "username", username);
        for (String subscriptionRef : subscriptionRefs) {
            find(account.getAsJsonArray("products"), "operatorRef", subscriptionRef).addProperty("active", true);
        }
    }

    /** The requests received so far, each as its method and raw path with query. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(sLog);
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static final class Answer {
        final int status;
        final String body;
        final Map<String, String> headers = new HashMap<>();
        String type = "application/json; charset=utf-8";

        Answer(int status, Object body) {
            this.status = status;
            this.body = body == null ? "" : body instanceof String ? (String) body : new Gson().toJson(body);
        }

        Answer header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class Request {
        String method, path, body, host;
        Headers headers;
        Map<String, String> query = new HashMap<>();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Request r = new Request();
            r.method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            r.path = uri.getPath();
            r.headers = exchange.getRequestHeaders();
            r.host = r.headers.getFirst("Host");
            r.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parseForm(uri.getRawQuery(), r.query);
            synchronized (BackendStandIn.class) {
                sLog.add(r.method + " " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
                answer = answer(r);
            }
        } catch (RuntimeException e) {
            answer = error(500, "internal", e.toString());
        }
        for (Map.Entry<String, String> h : answer.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0) {
            exchange.getResponseHeaders().add("Content-Type", answer.type);
        }
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static Answer error(int status, String key, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorKey", key);
        o.addProperty("message", message);
        return new Answer(status, o);
    }

    private static Answer answer(Request r) {
        String p = r.path;
        int i;
        if (p.endsWith("/router")) return router(r);
        if ((i = p.indexOf("/auth/rs/")) >= 0) {
            JsonObject account = authorise(r);
            if (account == null) return error(401, "unauthorized", "wrong credentials");
            return authenticated(r, p.substring(i + "/auth/rs".length()), account);
        }
        if ((i = p.indexOf("/rs/")) >= 0) return open(r, p.substring(i + "/rs".length()));
        if (p.contains("/json-facade/CommonPropertyFacade.getStringProperties")) return properties(r);
        if (p.endsWith("/statistics/v2")) {
            JsonObject upload = JsonParser.parseString(r.query.get("body")).getAsJsonObject();
            boolean complete = upload.has("masterdata") && upload.get("events").getAsJsonArray().size() > 0;
            return complete ? new Answer(200, "{}") : error(400, "bad-request", "masterdata and events expected");
        }
        if ((p.endsWith(".html") || p.endsWith("/")) && r.method.equals("GET")) {
            Answer page = new Answer(200, "<!DOCTYPE html>\n<html><head><title>Portal</title></head><body>"
                    + "<h1>Portal</h1><p>" + p + "</p></body></html>\n");
            page.type = "text/html; charset=utf-8";
            return page;
        }
        return error(404, "not-found", "no such path " + p);
    }

    // ------------------------------------------------------------------ open paths

    private static Answer router(Request r) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("fokusonHost", r.host);
        o.addProperty("protocol", "http://");
        o.addProperty("path", "");
        return new Answer(200, o);
    }

    private static Answer open(Request r, String path) {
        String[] seg = path.split("/");
        if (path.equals("/customer/forgotPassword") && r.method.equals("POST")) {
            Map<String, String> form = new HashMap<>();
            parseForm(r.body, form);
            for (JsonElement a : sData.getAsJsonArray("accounts")) {
                if (str(a, "email").equalsIgnoreCase(form.getOrDefault("email", ""))) {
                    return new Answer(200, "{}");
                }
            }
            return error(404, "unknown-email", "no customer with email " + form.get("email"));
        }
        if (seg.length == 5 && path.startsWith("/epg/stations/")) {
            JsonObject channel = find(sData.getAsJsonArray("channels"), "epgStationId", seg[3]);
            String[] hours = seg[4].split("_");
            if (channel == null || hours.length != 2) return error(404, "not-found", "station not found");
            long from = Long.parseLong(hours[0]) * HOUR;
            JsonArray out = new JsonArray();
            for (JsonObject programme : programmes(channel, from, from + Long.parseLong(hours[1]) * HOUR)) {
                out.add(programme);
            }
            return new Answer(200, out);
        }
        if (path.equals("/system/customOptions")) return keyed(sData.getAsJsonObject("customOptions"), r.query.get("key"));
        if (path.equals("/system/settings")) return keyed(sData.getAsJsonObject("settings"), r.query.get("key"));
        return error(404, "not-found", "no such path " + path);
    }

    private static Answer keyed(JsonObject values, String key) {
        JsonObject o = new JsonObject();
        if (key != null && values.has(key)) o.add(key, values.get(key));
        return new Answer(200, o);
    }

    private static Answer properties(Request r) {
        JsonObject value = new JsonObject();
        JsonObject known = sData.getAsJsonObject("properties");
        for (JsonElement key : JsonParser.parseString(r.query.get("json")).getAsJsonObject().getAsJsonArray("keys")) {
            String k = key.getAsString();
            if (k.equals("statistics.v2.url")) {
                value.addProperty(k, "http://" + r.host + known.get(k).getAsString());
            } else if (known.has(k)) {
                value.add(k, known.get(k));
            }
        }
        JsonObject o = new JsonObject();
        o.add("value", value);
        return new Answer(200, o);
    }

    // ------------------------------------------------------------------ authenticated paths

    /** The account whose user:password, or registered deviceId:accessKey, the request carries. */
    private static JsonObject authorise(Request r) {
        String auth = r.headers.getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return null;
        String[] cred = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        if (cred.length != 2) return null;
        for (JsonElement a : sData.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            if (str(account, "username").equals(cred[0]) && str(account, "password").equals(cred[1])) return account;
            JsonObject device = find(account.getAsJsonArray("devices"), "id", cred[0]);
            if (device != null && str(device, "accessKey").equals(cred[1])) return account;
        }
        return null;
    }

    private static Answer authenticated(Request r, String path, JsonObject account) {
        String m = r.method;
        String[] seg = path.split("/");
        String version = sData.get("fokusonVersion").getAsString();
        if (path.equals("/customer/auth") && m.equals("GET")) {
            JsonObject o = new JsonObject();
            o.addProperty("customerNumber", str(account, "customerNumber"));
            o.addProperty("username", str(account, "username"));
            return new Answer(200, o).header("Fokuson-Version", version);
        }
        if (path.equals("/device/register2") && m.equals("POST")) {
            JsonArray devices = account.getAsJsonArray("devices");
            JsonObject device = find(devices, "serial", r.query.get("serial"));
            if (device == null) {
                if (devices.size() >= account.get("maxDevices").getAsInt()) {
                    return error(409, "max-devices-exceeded", "too many devices registered");
                }
                device = new JsonObject();
                device.addProperty("serial", r.query.get("serial"));
                device.addProperty("name", r.query.get("name"));
                fillDevice(device);
                devices.add(device);
            }
            return new Answer(200, deviceJson(device)).header("Fokuson-Version", version);
        }
        if (path.equals("/device/updatedevice2") && m.equals("POST")) {
            JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
            JsonObject device = find(account.getAsJsonArray("devices"), "serial", str(body, "serialNo"));
            if (device == null) return error(404, "not-found", "device not registered");
            for (String key : body.keySet()) {
                if (!key.equals("mac")) device.add(key, body.get(key));
            }
            device.addProperty("ip", str(body, "ipAddress"));
            return new Answer(200, deviceJson(device));
        }
        if (path.equals("/customer/productSubscriptions") && m.equals("GET")) {
            String type = r.query.getOrDefault("productType", "");
            boolean inactive = Boolean.parseBoolean(r.query.get("includeInactive"));
            JsonArray out = new JsonArray();
            for (JsonElement e : account.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                if ((type.isEmpty() || type.equals(str(p.getAsJsonObject("product"), "productType")))
                        && (inactive || p.remove("active").getAsBoolean())) {
                    out.add(p);
                }
            }
            return new Answer(200, out);
        }
        JsonObject profile = account.getAsJsonObject("profile");
        if (path.equals("/profiles/active") && m.equals("GET")) {
            JsonObject o = profile.deepCopy();
            if (!"EXTENDED".equals(r.headers.getFirst("X-Result-View"))) o.remove("settings");
            o.add("favoriteLists", account.get("favoriteLists"));
            return new Answer(200, o);
        }
        if (path.startsWith("/profiles/active/settings/") && seg.length == 5 && m.equals("PUT")) {
            profile.getAsJsonObject("settings").add(seg[4], JsonParser.parseString(r.body));
            return new Answer(204, null);
        }
        if (path.startsWith("/profiles/active/favoritelists")) return favouriteLists(r, seg, account);
        if (path.equals("/locks")) {
            JsonArray locks = account.getAsJsonArray("locks");
            if (m.equals("GET")) return new Answer(200, locks);
            JsonObject lock = JsonParser.parseString(r.body).getAsJsonObject();
            if (channel(str(lock, "channelId")) == null) return error(404, "not-found", "channel not found");
            JsonObject old = find(locks, "channelId", str(lock, "channelId"));
            if (old != null) locks.remove(old);
            locks.add(lock);
            return new Answer(200, lock);
        }
        if (path.equals("/channels") && m.equals("GET")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : sData.getAsJsonArray("channels")) {
                JsonObject c = e.getAsJsonObject();
                boolean subscribed = false;
                for (JsonElement sub : account.getAsJsonArray("products")) {
                    subscribed |= sub.getAsJsonObject().get("active").getAsBoolean()
                            && str(sub.getAsJsonObject().get("product"), "operatorRef").equals(str(c, "product"));
                }
                if (str(c, "channelType").equals(r.query.getOrDefault("type", str(c, "channelType")))
                        && (subscribed || !"true".equals(r.query.get("subscribed")))) {
                    JsonObject o = c.deepCopy();
                    o.remove("programmes");
                    out.add(o);
                }
            }
            return new Answer(200, out);
        }
        if ((path.startsWith("/channels/") || path.startsWith("/recordings/")) && seg.length == 4) {
            return playback(r, seg[1], seg[2], seg[3], account);
        }
        if (path.startsWith("/recordings2")) return recordings(r, seg, account);
        return error(404, "not-found", "no such path " + path);
    }

    private static Answer favouriteLists(Request r, String[] seg, JsonObject account) {
        JsonArray lists = account.getAsJsonArray("favoriteLists");
        if (r.method.equals("GET")) return new Answer(200, lists);
        JsonObject list = JsonParser.parseString(r.body).getAsJsonObject();
        if (r.method.equals("POST")) {
            list.addProperty("id", sNextId++);
        } else {
            JsonObject old = seg.length == 5 ? find(lists, "id", seg[4]) : null;
            if (old == null) return error(404, "not-found", "favourite list not found");
            lists.remove(old);
            list.add("id", old.get("id"));
        }
        lists.add(list);
        return new Answer(r.method.equals("POST") ? 201 : 200, list);
    }

    private static Answer recordings(Request r, String[] seg, JsonObject account) {
        JsonArray recordings = account.getAsJsonArray("recordings");
        if (r.method.equals("GET")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : recordings) {
                out.add(recordingJson(e.getAsJsonObject()));
            }
            return new Answer(200, out);
        }
        if (r.method.equals("DELETE")) {
            JsonObject old = seg.length == 3 ? find(recordings, "id", seg[2]) : null;
            if (old == null) return error(404, "not-found", "recording not found");
            recordings.remove(old);
            return new Answer(204, null);
        }
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        JsonObject channel = channel(str(body, "channelId"));
        if (channel == null) return error(404, "channel-not-found", "channel not found");
        JsonObject programme = programme(str(body, "programId"));
        if (programme == null) return error(404, "program-not-found", "program not found");
        if (!str(programme, "epgStationId").equals(str(channel, "epgStationId"))) {
            return error(400, "program-not-on-channel", "program " + str(body, "programId") + " is not on channel " + str(channel, "id"));
        }
        if (!channel.get("recordable").getAsBoolean()) return error(400, "channel-not-recordable", "channel-not-recordable");
        if (!programme.get("recordable").getAsBoolean()) return error(400, "program-not-recordable", "program-not-recordable");
        JsonObject rec = new JsonObject();
        rec.addProperty("id", sNextId++);
        rec.addProperty("channelId", channel.get("id").getAsLong());
        rec.add("programme", programme);
        recordings.add(rec);
        return new Answer(201, null).header("Location",
                "http://" + r.host + "/auth/rs/recordings2/" + rec.get("id").getAsLong());
    }

    /** GET .../play hands out a playback lease; PUT .../playing renews it and DELETE ends it. */
    private static Answer playback(Request r, String kind, String id, String action, JsonObject account) {
        JsonObject channel = null, recording = null;
        if (kind.equals("channels")) {
            channel = channel(id);
        } else {
            for (JsonElement e : account.getAsJsonArray("recordings")) {
                if (str(e.getAsJsonObject(), "id").equals(id) && recordingStart(e.getAsJsonObject()) <= now()) recording = e.getAsJsonObject();
            }
        }
        if (channel == null && recording == null) return error(404, "not-found", kind + " " + id + " not found");
        String session = r.headers.getFirst("X-Playback-Session-Id");
        String customer = str(account, "customerNumber");
        long lifetime = sData.get("leaseLifetimeMillis").getAsLong();
        for (Iterator<Lease> it = sLeases.values().iterator(); it.hasNext(); ) {
            if (it.next().expires < now()) it.remove();
        }
        Lease lease = sLeases.get(customer + "/" + session);
        if (action.equals("playing")) {
            if (lease == null || !lease.target.equals(kind + "/" + id)) return error(404, "no-lease", "no playback lease");
            if (r.method.equals("DELETE")) {
                sLeases.remove(customer + "/" + session);
                return new Answer(204, null);
            }
            lease.expires = now() + 2 * lifetime;
            return new Answer(200, "{}").header("X-Playback-Lease-Lifetime", "" + lifetime);
        }
        int total = 0, same = 0;
        for (Map.Entry<String, Lease> e : sLeases.entrySet()) {
            if (e.getKey().startsWith(customer + "/") && !e.getKey().equals(customer + "/" + session)) {
                total++;
                if (e.getValue().target.equals(kind + "/" + id)) same++;
            }
        }
        int maxConcurrent = account.get("maxConcurrentStreams").getAsInt();
        int maxChannel = account.get("maxChannelConcurrentStreams").getAsInt();
        String exceeded = same >= maxChannel ? "channel" : total >= maxConcurrent ? "concurrent" : null;
        if (exceeded != null) {
            Answer a = error(400, "max-playback-leases-exceeded-" + exceeded, "max playback leases exceeded");
            JsonObject body = JsonParser.parseString(a.body).getAsJsonObject();
            JsonObject elements = new JsonObject();
            elements.addProperty("maxConcurrentStreams", maxConcurrent);
            elements.addProperty("maxChannelConcurrentStreams", maxChannel);
            elements.addProperty("channelStreams", same);
            elements.addProperty("totalStreams", total);
            elements.addProperty("maxDevices", account.get("maxDevices").getAsInt());
            body.add("elements", elements);
            return new Answer(400, body);
        }
        lease = new Lease();
        lease.target = kind + "/" + id;
        lease.expires = now() + 2 * lifetime;
        sLeases.put(customer + "/" + session, lease);
        String base = "http://" + r.host + "/streams/" + kind + "/" + id;
        JsonObject o = new JsonObject();
        if (channel != null) {
            JsonObject now = programmes(channel, now(), now() + 1).get(0);
            JsonObject next = programmes(channel, time(now, "endTime"), time(now, "endTime") + 1).get(0);
            o.addProperty("channelId", channel.get("id").getAsLong());
            o.addProperty("requestTime", format(now()));
            JsonArray streams = new JsonArray();
            JsonObject stream = new JsonObject();
            stream.addProperty("url", base + "/index.m3u8");
            streams.add(stream);
            o.add("streams", streams);
            JsonObject nowNext = new JsonObject();
            nowNext.addProperty("stationId", channel.get("epgStationId").getAsLong());
            nowNext.addProperty("currentProgramId", now.get("id").getAsLong());
            nowNext.addProperty("nextProgramId", next.get("id").getAsLong());
            o.add("nowNext", nowNext);
            return new Answer(200, o).header("X-Playback-Lease-Lifetime", "" + lifetime);
        }
        o.addProperty("asset", id);
        o.addProperty("url", base + "/index.m3u8");
        JsonObject format = new JsonObject();
        format.addProperty("name", "HLS");
        o.add("format", format);
        JsonArray out = new JsonArray();
        out.add(o);
        return new Answer(200, out).header("X-Playback-Lease-Lifetime", "" + lifetime);
    }

    private static final class Lease {
        String target;
        long expires;
    }

    // ------------------------------------------------------------------ data

    private static void fillDevice(JsonObject device) {
        long id = sNextId++;
        device.addProperty("id", id);
        device.addProperty("accessKey", "k" + Long.toHexString(Double.doubleToLongBits(Math.random())));
        device.addProperty("mac", String.format(Locale.ROOT, "02:00:00:00:%02x:%02x", (id >> 8) & 0xff, id & 0xff));
        device.addProperty("lastSeen", format(now()));
    }

    private static JsonObject deviceJson(JsonObject device) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "ip", "mac", "accessKey", "lastSeen"}) {
            if (device.has(key)) o.add(key, device.get(key));
        }
        return o;
    }

    private static JsonObject channel(String id) {
        return find(sData.getAsJsonArray("channels"), "id", id);
    }

    /**
     * Each channel plays its programme loop over and over, the first loop starting at the epoch.
     * Returns the programmes that overlap [from, to).
     */
    private static List<JsonObject> programmes(JsonObject channel, long from, long to) {
        JsonArray loop = channel.getAsJsonArray("programmes");
        long cycle = 0;
        for (JsonElement p : loop) cycle += p.getAsJsonObject().get("minutes").getAsLong() * MINUTE;
        List<JsonObject> out = new ArrayList<>();
        long t = from - Math.floorMod(from, cycle);
        long station = channel.get("epgStationId").getAsLong();
        while (t < to) {
            for (JsonElement e : loop) {
                JsonObject p = e.getAsJsonObject();
                long end = t + p.get("minutes").getAsLong() * MINUTE;
                if (end > from && t < to) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", String.valueOf(station * ID_SPAN + t / MINUTE));
                    o.addProperty("epgStationId", station);
                    o.addProperty("startTime", format(t));
                    o.addProperty("endTime", format(end));
                    for (String key : new String[]{"title", "genre", "shortText", "longText"}) {
                        o.addProperty(key, p.has(key) ? p.get(key).getAsString() : "");
                    }
                    o.addProperty("hasImage", false);
                    o.addProperty("recordable", !p.has("recordable") || p.get("recordable").getAsBoolean());
                    o.addProperty("minimumAge", p.has("minimumAge") ? p.get("minimumAge").getAsInt() : 0);
                    out.add(o);
                }
                t = end;
            }
        }
        return out;
    }

    private static JsonObject programme(String id) {
        long value;
        try {
            value = Long.parseLong(id);
        } catch (NumberFormatException e) {
            return null;
        }
        long start = (value % ID_SPAN) * MINUTE;
        JsonObject channel = find(sData.getAsJsonArray("channels"), "epgStationId", "" + value / ID_SPAN);
        if (channel == null) return null;
        List<JsonObject> at = programmes(channel, start, start + 1);
        return at.isEmpty() || !str(at.get(0), "id").equals(id) ? null : at.get(0);
    }

    private static long recordingStart(JsonObject rec) {
        return time(rec.getAsJsonObject("programme"), "startTime");
    }

    private static JsonObject recordingJson(JsonObject rec) {
        JsonObject programme = rec.getAsJsonObject("programme");
        long start = time(programme, "startTime"), end = time(programme, "endTime");
        JsonObject inner = new JsonObject();
        inner.addProperty("id", str(rec, "id"));
        inner.add("channelId", rec.get("channelId"));
        inner.addProperty("programId", programme.get("id").getAsLong());
        inner.addProperty("recordingType", "NETWORK_PVR");
        inner.add("startTime", programme.get("startTime"));
        inner.add("endTime", programme.get("endTime"));
        if (start <= now()) inner.add("playableFrom", programme.get("startTime"));
        inner.addProperty("durationSeconds", (end - start) / 1000);
        inner.addProperty("startEarlySeconds", 0);
        inner.addProperty("finishLateSeconds", 0);
        inner.add("title", programme.get("title"));
        inner.add("minimumAge", programme.get("minimumAge"));
        JsonObject o = new JsonObject();
        o.add("id", rec.get("id"));
        o.addProperty("status", now() < start ? "SCHEDULED" : now() < end ? "RECORDING" : "RECORDED");
        o.add("recording", inner);
        return o;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().has(key) && str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String format(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    private static long time(JsonObject o, String key) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
            return f.parse(str(o, key)).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
