/*
 * Stand-in: the state of the local replacement server (members, devices, sessions, omni tokens, mail auth codes,
 * terminals and every member's favourites, coupons, badges and lottery progress), loaded from the seed data in
 * stubs/data (a test resource) and kept in memory. POST /__admin/reset reloads it (registered devices stay).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    JsonObject products, shops, content, property, layout;
    /** Members by sevenAndId (lower case); each is the seed record plus its state. */
    final Map<String, JsonObject> members = new LinkedHashMap<>();
    final Map<String, JsonObject> devices = new HashMap<>();
    /** X-AUTH-TOKEN → member. */
    final Map<String, JsonObject> sessions = new HashMap<>();
    /** omni token (the AppCenter onetime_token) → {member, expires}. */
    final Map<String, Object[]> omniTokens = new HashMap<>();
    /** Omni tokens whose sessions were ended elsewhere (/__admin/end-sessions); the AppCenter asks for a new login (052). */
    final Set<String> endedTokens = new HashSet<>();
    /** mail auth access key → {code, mail, checked}. */
    final Map<String, JsonObject> authCodes = new LinkedHashMap<>();
    /** popinfo_id → terminal {usr_kbn, prfctr_cd, member, rule_ver}. */
    final Map<String, JsonObject> terminals = new HashMap<>();
    /** Read marks of news per member id or popinfo id. */
    final Map<String, List<String>> newsRead = new HashMap<>();
    /** When each reader last fetched the news list. */
    final Map<String, String> newsReadAt = new HashMap<>();
    long tokenTtlMillis = 30 * 60 * 1000L;
    boolean maintenance;
    /** The highest app versions told to update (force or recommended); null tells none. */
    String forceUpdate, recommendUpdate;
    private int serial;

    Store() {
        reset();
    }

    void reset() {
        products = load("products.json");
        shops = load("shops.json");
        content = load("content.json");
        property = load("property.json");
        layout = load("layout.json");
        members.clear();
        // Registered devices stay: an installed app keeps its device id across a reset of the data.
        sessions.clear();
        omniTokens.clear();
        endedTokens.clear();
        authCodes.clear();
        terminals.clear();
        newsRead.clear();
        newsReadAt.clear();
        tokenTtlMillis = 30 * 60 * 1000L;
        maintenance = false;
        forceUpdate = null;
        recommendUpdate = null;
        for (JsonElement e : load("members.json").getAsJsonArray("members")) addMember(e.getAsJsonObject());
    }

    /** Adds a member with its seed coupons, favourites, badges and lottery gauges turned into state. */
    JsonObject addMember(JsonObject m) {
        JsonArray held = new JsonArray();
        long t = Store.now();
        for (JsonElement id : arr(m, "coupons")) {
            JsonObject c = LocalServer.obj("coupon_id", id.getAsString(), "coupon_seq_no", "1", "used", "0",
                    "disp_state", "0", "coupon_acquisition_tmp", format(new Date(t -= 3_600_000L)));
            held.add(c);
        }
        m.add("held", held);
        JsonObject fav = new JsonObject();
        for (JsonElement code : arr(m, "favoriteProducts")) {
            JsonObject item = find(arr(products, "items"), "code", code.getAsString());
            fav.addProperty(code.getAsString(), item == null ? "" : str(item, "name"));
        }
        m.add("fav", fav);
        JsonObject favShops = new JsonObject();
        for (JsonElement id : arr(m, "favoriteShops")) {
            JsonObject shop = find(arr(shops, "shops"), "shopId", id.getAsString());
            favShops.addProperty(id.getAsString(), shop == null ? "" : str(shop, "shopName"));
        }
        m.add("favShops", favShops);
        // Timeline rows: one per gauge step of each seeded badge and lottery campaign.
        JsonArray timeline = new JsonArray();
        for (String kind : new String[]{"badges", "lotteries"}) {
            JsonObject gauges = m.has(kind) ? m.getAsJsonObject(kind) : new JsonObject();
            for (String id : gauges.keySet()) {
                for (int i = 0; i < gauges.get(id).getAsInt(); i++) {
                    timeline.add(LocalServer.obj("target", id, "id", "T" + (++serial), "tmp",
                            format(new Date(Store.now() - (i + 1) * 86_400_000L)), "msg", "ゲージが1つたまりました"));
                }
            }
        }
        m.add("timeline", timeline);
        m.add("entries", new JsonArray());
        m.add("introCodes", new JsonObject());
        m.add("introEntered", new JsonArray());
        members.put(str(m, "sevenAndId").toLowerCase(), m);
        return m;
    }

    JsonObject memberById(String memberId) {
        for (JsonObject m : members.values()) if (str(m, "memberId").equals(memberId)) return m;
        return null;
    }

    String issueOmniToken(JsonObject member) {
        String token = "OT" + newId(24);
        omniTokens.put(token, new Object[]{member, Store.now() + tokenTtlMillis});
        return token;
    }

    /** The member of a live omni token; "stale" for an expired one, null for an unknown one. */
    Object tokenMember(String token) {
        Object[] t = omniTokens.get(token);
        if (t == null) return null;
        return (long) t[1] < Store.now() ? "stale" : t[0];
    }

    void dropTokens(JsonObject member) {
        omniTokens.values().removeIf(t -> t[0] == member);
        sessions.values().removeIf(m -> m == member);
    }

    static String newId(int len) {
        StringBuilder b = new StringBuilder();
        while (b.length() < len) b.append(Integer.toString(RANDOM.nextInt(36), 36));
        return b.toString();
    }

    static String digits(int len) {
        StringBuilder b = new StringBuilder();
        while (b.length() < len) b.append(RANDOM.nextInt(10));
        return b.toString();
    }

    /** Tools for tests and manual runs: reset, the mail code of an access key, token lifetime, maintenance, updates, ended sessions. */
    void admin(LocalServer.Call c) throws IOException {
        switch (c.path) {
            case "/reset":
                reset();
                break;
            case "/auth-code":
                JsonObject code = authCodes.get(c.query.getOrDefault("key", ""));
                if (code == null) {
                    c.json(404, LocalServer.obj("error", "unknown key"));
                    return;
                }
                c.json(200, code);
                return;
            case "/config":
                if (c.query.containsKey("tokenTtlSeconds")) tokenTtlMillis = Long.parseLong(c.query.get("tokenTtlSeconds")) * 1000L;
                if (c.query.containsKey("maintenance")) maintenance = "1".equals(c.query.get("maintenance")) || "true".equals(c.query.get("maintenance"));
                if (c.query.containsKey("forceUpdate")) forceUpdate = c.query.get("forceUpdate");
                if (c.query.containsKey("recommendUpdate")) recommendUpdate = c.query.get("recommendUpdate");
                break;
            case "/expire-tokens":
                for (Object[] t : omniTokens.values()) t[1] = 0L;
                break;
            case "/end-sessions":
                // Every session ends, as a password change elsewhere ends them: the tokens can't be republished
                // (the member SDK's logins stay; the app learns of the end at the republish or the AppCenter).
                endedTokens.addAll(omniTokens.keySet());
                omniTokens.clear();
                break;
            default:
                c.json(404, LocalServer.obj("error", "unknown admin path"));
                return;
        }
        c.json(200, LocalServer.obj("tokenTtlSeconds", tokenTtlMillis / 1000, "maintenance", maintenance));
    }

    // ---- small JSON and date helpers shared by the handlers ----

    static JsonObject load(String name) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("stubs/data/" + name)) {
            if (in == null) throw new IllegalStateException("seed data stubs/data/" + name + " is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key, int dflt) {
        try {
            String s = str(o, key).trim();
            return s.isEmpty() ? dflt : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    static List<JsonObject> filter(List<JsonObject> l, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : l) if (p.test(o)) out.add(o);
        return out;
    }

    /**
     * Keyset paging: the {@code count} rows after the row whose {@code keys} equal those of {@code last}
     * (from the start when {@code last} has none of them set; nothing when that row is gone). count ≤ 0 means all.
     */
    static List<JsonObject> after(List<JsonObject> sorted, JsonObject last, int count, String... keys) {
        int from = 0;
        boolean given = false;
        for (String k : keys) given |= !str(last, k).isEmpty();
        if (given) {
            from = -1;
            for (int i = 0; i < sorted.size() && from < 0; i++) {
                boolean same = true;
                for (String k : keys) same &= str(sorted.get(i), k).equals(str(last, k)) || str(last, k).isEmpty();
                if (same) from = i + 1;
            }
            if (from < 0) return new ArrayList<>();
        }
        int to = count <= 0 ? sorted.size() : Math.min(sorted.size(), from + count);
        return new ArrayList<>(sorted.subList(Math.min(from, to), to));
    }

    /** The wall-clock time (read through Date, so that a test sandbox's clock shadow doesn't change it). */
    static long now() {
        return new Date().getTime();
    }

    static String format(Date d) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(d);
    }

    static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** True when now lies between the two timestamps (an empty bound is open). */
    static boolean current(String from, String to) {
        long now = Store.now();
        return (from.isEmpty() || time(from) <= now) && (to.isEmpty() || now <= time(to));
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6_371_000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }
}
