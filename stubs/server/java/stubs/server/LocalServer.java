/*
 * Stand-in: the local replacement for the app's own servers (AppCenter API and its static files, Product API,
 * the member SDK's back end, the SSO and web pages). One in-process HTTP server on 127.0.0.1:18080, answering
 * from the seed data in stubs/data and the state kept in Store. Start it with LocalServer.start() (tests) or
 * LocalServer.main (by hand).
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class LocalServer {
    public static final int PORT = 18080;
    public static final String HOST = "http://127.0.0.1:" + PORT;
    private static HttpServer server;

    private LocalServer() {
    }

    /** Starts the server once per JVM and returns its base URL when it listens; later calls only return it. */
    public static synchronized String start() {
        if (server != null) return HOST;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
            Store store = new Store();
            AppCenterApi appCenter = new AppCenterApi(store);
            ProductApi product = new ProductApi(store);
            MemberApi member = new MemberApi(store);
            s.createContext("/appcenter", ex -> serve(ex, store, "/appcenter", appCenter::handle));
            s.createContext("/product", ex -> serve(ex, store, "/product", product::handle));
            s.createContext("/mbaas", ex -> serve(ex, store, "/mbaas", member::handle));
            s.createContext("/sso", ex -> serve(ex, store, "/sso", LocalServer::page));
            s.createContext("/web", ex -> serve(ex, store, "/web", c -> web(c, store)));
            s.createContext("/brarilix", ex -> serve(ex, store, "/brarilix",
                    c -> c.json(200, obj("result", obj("status", "SYSTEM_ERROR")))));
            s.createContext("/__admin", ex -> serve(ex, store, "/__admin", store::admin));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "local-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (BindException e) {
            // Already listening: started by another class loader of this JVM (Robolectric) or by hand.
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return HOST;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Local server listening on " + start());
        Thread.currentThread().join();
    }

    interface Handler {
        void handle(Call c) throws IOException;
    }

    private static void serve(HttpExchange ex, Store store, String prefix, Handler h) {
        try {
            Call c = new Call(ex, prefix);
            synchronized (store) {
                h.handle(c);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                Call.send(ex, 500, "application/json", "{\"error\":\"" + t + "\"}");
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Plain HTML page for any web, SSO, terms or notice path; SSO pages link back to the app with the query. */
    static void page(Call c) throws IOException {
        if (c.path.endsWith(".png")) {
            c.png();
            return;
        }
        // The SSO login goes on to the page the app asked for (next), with the state and the member's omni token.
        String next = c.query.getOrDefault("next", "");
        if (c.path.equals("/auth") && !next.isEmpty()) {
            c.ex.getResponseHeaders().set("Location", next + (next.contains("?") ? "&" : "?") + "state="
                    + c.query.getOrDefault("state", "") + "&token=" + c.query.getOrDefault("token", ""));
            c.send(302, "text/plain", "");
            return;
        }
        // SSO pages send the user back to the deep link the app passed (deepLink), else to its state host
        // (url_scheme_host_state), with the state and a code.
        String to = c.query.getOrDefault("deepLink", c.query.getOrDefault("redirect_uri", "sellalixapp://state"));
        to += (to.contains("?") ? "&" : "?") + "state=" + c.query.getOrDefault("state", "") + "&code=" + Store.newId(16);
        String back = c.prefix.equals("/sso") ? "<p><a id=\"back\" href=\"" + to + "\">アプリに戻る</a></p>" : "";
        c.send(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + c.path
                + "</title></head><body><h1>" + c.prefix + c.path + "</h1><p>ローカルサーバーのページです。</p>" + back + "</body></html>");
    }

    /**
     * The web pages that show seed data; any other path is a plain page. store.html is the store map tab's page: the
     * shops within 3 km of lat/lon, nearest first (all shops without them), and a link to the location page, which the
     * tab catches to reload the page with the device's position; sms_map.html, the new-mail service's store map, is the
     * same list. The payment web module's two pages (WebConfig.BASE_URL = /web/sevenpay): charge/code shows the code
     * read by the app's QR reader (qrdata) or a link that opens it; common/location lists the shops, each a link with
     * its locationID, which the module hands on.
     */
    static void web(Call c, Store store) throws IOException {
        StringBuilder b = new StringBuilder();
        switch (c.path) {
            case "/store.html":
            case "/sms_map.html": {
                boolean located = c.query.containsKey("lat") && c.query.containsKey("lon");
                List<Object[]> near = new ArrayList<>();
                for (JsonElement e : Store.arr(store.shops, "shops")) {
                    JsonObject shop = e.getAsJsonObject();
                    double d = located ? Store.distance(Double.parseDouble(c.query.get("lat")), Double.parseDouble(c.query.get("lon")),
                            Double.parseDouble(Store.str(shop, "lat")), Double.parseDouble(Store.str(shop, "lon"))) : 0;
                    if (d <= 3000) near.add(new Object[]{d, shop});
                }
                near.sort(Comparator.comparingDouble(o -> (double) o[0]));
                for (Object[] o : near) {
                    JsonObject shop = (JsonObject) o[1];
                    b.append("<p class=\"shop\">").append(escape(Store.str(shop, "shopName"))).append(" ").append(escape(Store.str(shop, "addr")))
                            .append(located ? " " + Math.round((double) o[0]) + "m" : "").append("</p>");
                }
                b.append("<p><a id=\"here\" href=\"").append(HOST).append("/web/map_location.html?p_s1=android\">現在地から探す</a></p>");
                break;
            }
            case "/sevenpay/charge/code": {
                String qr = c.query.getOrDefault("qrdata", "");
                b.append(qr.isEmpty() ? "<p><a id=\"scan\" href=\"sevenpayweb://qrreader\">QRコードを読み取る</a></p>"
                        : "<p id=\"qrdata\">読み取ったコード: " + escape(qr) + "</p>");
                b.append("<p><a href=\"../common/location\">チャージできる店舗</a></p>");
                b.append("<p><a id=\"close\" href=\"sevenpayweb://closewindow\">閉じる</a></p>");
                break;
            }
            case "/sevenpay/common/location":
                for (JsonElement e : Store.arr(store.shops, "shops")) {
                    JsonObject shop = e.getAsJsonObject();
                    b.append("<p><a href=\"location?locationID=").append(Store.str(shop, "shopId")).append("\">")
                            .append(escape(Store.str(shop, "shopName"))).append("</a> ").append(escape(Store.str(shop, "addr"))).append("</p>");
                }
                b.append("<p><a id=\"close\" href=\"sevenpayweb://closewindow\">閉じる</a></p>");
                break;
            default:
                page(c);
                return;
        }
        c.send(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + c.path
                + "</title></head><body>" + b + "</body></html>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], Store.GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** One request: its path below the prefix, query, headers and JSON body, and the ways to answer it. */
    static final class Call {
        final HttpExchange ex;
        final String prefix, path, method, rawQuery, body;
        final Map<String, String> query = new LinkedHashMap<>();

        Call(HttpExchange ex, String prefix) throws IOException {
            this.ex = ex;
            this.prefix = prefix;
            String p = ex.getRequestURI().getRawPath().substring(prefix.length());
            path = p.isEmpty() ? "/" : p.replaceAll("/{2,}", "/");
            method = ex.getRequestMethod();
            rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A posted HTML form's fields join the query's.
            String form = header("Content-Type").startsWith("application/x-www-form-urlencoded") ? "&" + body : "";
            for (String pair : (rawQuery + form).split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                query.put(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
            }
        }

        private static String dec(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        /** The body as a JSON object; an empty body gives an empty object, anything else that is no object null. */
        JsonObject json() {
            if (body.isBlank()) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(body);
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        void json(int status, JsonElement body) throws IOException {
            send(ex, status, "application/json;charset=utf-8", Store.GSON.toJson(body));
        }

        void send(int status, String type, String text) throws IOException {
            send(ex, status, type, text);
        }

        /** A placeholder image: one solid colour, chosen from the path so that different images differ. */
        void png() throws IOException {
            BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int x = 0; x < 120; x++) for (int y = 0; y < 120; y++) img.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        }

        static void send(HttpExchange ex, int status, String type, String text) throws IOException {
            send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
