/*
 * Stand-in: the Product API (url_product_api_host = http://127.0.0.1:18080/product): catalogue search by genre,
 * keyword and code, suggestions, new items, ranking, services, shops by distance or keyword, shop detail, stock by
 * item and by shop, coupon items. GET parameters come in the query, POST ones in a flat JSON body. Answers
 * {resultCode, baseDate, total, offset, limit, result, errors}; "050" when nothing matches, 400 with "100" and
 * PROD_AE_* errors for bad parameters.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import static stubs.server.LocalServer.obj;
import static stubs.server.Store.arr;
import static stubs.server.Store.list;
import static stubs.server.Store.str;

final class ProductApi {
    private final Store store;

    ProductApi(Store store) {
        this.store = store;
    }

    private static final class Bad extends Exception {
        final String code;

        Bad(String code) {
            super(code, null, false, false);
            this.code = code;
        }
    }

    /** One request's parameters, from the query (GET) or the JSON body (POST). */
    private static final class Params {
        final JsonObject p;

        Params(LocalServer.Call c) throws Bad {
            JsonObject body = c.method.equals("GET") ? new JsonObject() : c.json();
            if (body == null) throw new Bad("PROD_AE_00001");
            p = body;
            c.query.forEach((k, v) -> {
                if (!p.has(k)) p.addProperty(k, v);
            });
        }

        String s(String k) {
            String v = str(p, k);
            return v.equals("null") ? "" : v.trim();
        }

        String need(String k) throws Bad {
            if (s(k).isEmpty()) throw new Bad("PROD_AE_00001");
            return s(k);
        }

        int i(String k, int dflt) throws Bad {
            try {
                return s(k).isEmpty() ? dflt : Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                throw new Bad("PROD_AE_00002");
            }
        }

        double d(String k, double dflt) throws Bad {
            try {
                return s(k).isEmpty() ? dflt : Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                throw new Bad("PROD_AE_00002");
            }
        }

        List<String> list(String k) {
            List<String> l = new ArrayList<>();
            JsonElement e = p.get(k);
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x.getAsString());
            else if (!s(k).isEmpty()) for (String x : s(k).replaceAll("[\\[\\]\"]", "").split(",")) if (!x.isBlank()) l.add(x.trim());
            return l;
        }
    }

    void handle(LocalServer.Call c) throws IOException {
        JsonObject out = obj("resultCode", "000", "baseDate", Store.format(new Date()));
        try {
            Params q = new Params(c);
            JsonObject result = api(c.path.substring(1), q, out);
            out.add("result", result);
            out.add("errors", new JsonArray());
            if (empty(result)) out.addProperty("resultCode", "050");
            c.json(200, out);
        } catch (Bad b) {
            out.addProperty("resultCode", "100");
            out.add("errors", Store.GSON.toJsonTree(new JsonObject[]{obj("errorCode", b.code, "message", b.code)}));
            c.json(b.code.equals("PROD_AE_00009") ? 404 : 400, out);
        }
    }

    private static boolean empty(JsonObject result) {
        if (result == null) return true;
        for (String k : new String[]{"items", "shops", "stocks", "suggestList", "services"}) {
            if (result.has(k)) return result.getAsJsonArray(k).size() == 0;
        }
        return false;
    }

    private JsonObject api(String p, Params q, JsonObject out) throws Bad {
        switch (p) {
            case "get_product_item_list_by_genre": {
                String genre = q.need("apiGenreCode");
                return page(filterItems(q, i -> genre.equals("000000") || str(i, "genre").equals(genre)), q, out);
            }
            case "get_product_item_list_by_keyword": {
                String kw = keyword(q, "PROD_AE_00013");
                return page(filterItems(q, i -> str(i, "name").contains(kw) || str(i, "description").contains(kw)), q, out);
            }
            case "get_product_item_suggest": {
                String kw = keyword(q, "PROD_AE_00013");
                List<String> names = new ArrayList<>();
                for (JsonObject i : filterItems(q, i -> str(i, "name").contains(kw))) names.add(str(i, "name"));
                return obj("suggestList", names.subList(0, Math.min(names.size(), q.i("limit", 10))));
            }
            case "get_product_item_list_by_code":
            case "get_product_new_item_list_by_code": {
                List<JsonObject> rows = new ArrayList<>();
                for (String code : q.list("itemCodeList")) {
                    JsonObject i = Store.find(arr(store.products, "items"), "code", code);
                    if (i != null && (p.contains("new_item") ? "1".equals(str(i, "newItemFlg")) : true)) rows.add(item(i, q.s("areaCode")));
                }
                int limit = q.i("limit", 0);
                return obj("items", limit > 0 && rows.size() > limit ? rows.subList(0, limit) : rows);
            }
            case "get_product_item_info_detail": {
                JsonObject i = Store.find(arr(store.products, "items"), "code", q.need("itemCode"));
                if (i == null) return null;
                return item(i, q.s("areaCode"));
            }
            case "get_product_new_item_list": {
                String week = q.s("weekKbn");
                return page(filterItems(q, i -> "1".equals(str(i, "newItemFlg")) && (week.isEmpty() || week.equals(str(i, "newWeek")))), q, out);
            }
            case "get_product_ranking_item_list": {
                String genre = q.s("apiGenreCode").isEmpty() ? q.s("genreCode") : q.s("apiGenreCode");
                String period = q.s("aggregatePeriod");
                List<JsonObject> rows = filterItems(q, i -> genre.isEmpty() || genre.equals("000000") || str(i, "genre").equals(genre));
                rows.sort(Comparator.comparingInt((JsonObject i) -> score(i, period)).reversed());
                if ("1".equals(q.s("randomFlg"))) Collections.shuffle(rows, new Random());
                out.addProperty("apiGenreCode", genre);
                return page(rows, q, out);
            }
            case "get_product_coupon_item_list": {
                JsonObject coupon = Store.find(arr(store.content, "coupons"), "coupon_id", q.need("couponId"));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement code : arr(coupon, "items")) {
                    JsonObject i = Store.find(arr(store.products, "items"), "code", code.getAsString());
                    if (i != null) rows.add(item(i, q.s("areaCode")));
                }
                return obj("items", rows);
            }
            case "get_product_service_list":
                return obj("services", arr(store.shops, "services"));
            case "post_product_shop_list": {
                double lat = q.d("centreLat", Double.NaN), lon = q.d("centreLon", Double.NaN);
                if (Double.isNaN(lat) || Double.isNaN(lon)) throw new Bad("PROD_AE_00001");
                double range = q.d("range", 1000);
                List<String> flags = serviceFlags(q);
                List<JsonObject> rows = new ArrayList<>();
                double nearest = Double.MAX_VALUE;
                for (JsonObject s : list(arr(store.shops, "shops"))) {
                    if (!hasServices(s, flags)) continue;
                    double fromCentre = dist(s, lat, lon), d = dist(s, q.d("locationLat", lat), q.d("locationLon", lon));
                    nearest = Math.min(nearest, fromCentre);
                    if (fromCentre <= range) rows.add(shop(s, d));
                }
                rows.sort(Comparator.comparingDouble(s -> Double.parseDouble(str(s, "distance"))));
                return obj("nearestDistance", nearest == Double.MAX_VALUE ? "" : String.valueOf(Math.round(nearest)), "range", String.valueOf(Math.round(range)), "shops", rows);
            }
            case "post_product_shop_list_by_keyword": {
                String kw = keyword(q, "PROD_AE_00018");
                boolean addr = "1".equals(q.s("shopAddrFlg"));
                List<String> flags = serviceFlags(q);
                List<JsonObject> rows = new ArrayList<>();
                boolean located = !q.s("locationLat").isEmpty() && !q.s("locationLon").isEmpty();
                for (JsonObject s : list(arr(store.shops, "shops"))) {
                    boolean hit = str(s, addr ? "addr" : "shopName").contains(kw);
                    if (hit && hasServices(s, flags)) rows.add(shop(s, located ? dist(s, q.d("locationLat", 0), q.d("locationLon", 0)) : -1));
                }
                if (located) rows.sort(Comparator.comparingDouble(s -> Double.parseDouble(str(s, "distance"))));
                int offset = q.i("offset", 1), limit = q.i("limit", 20);
                out.addProperty("total", rows.size());
                out.addProperty("offset", String.valueOf(offset));
                out.addProperty("limit", String.valueOf(limit));
                return obj("shops", slice(rows, offset, limit));
            }
            case "get_product_shop_info_detail": {
                JsonObject s = Store.find(arr(store.shops, "shops"), "shopId", q.need("shopId"));
                if (s == null) return null;
                return obj("shop", shop(s, -1));
            }
            case "get_product_shop_list_by_code": {
                List<JsonObject> rows = new ArrayList<>();
                for (String id : q.list("shopIdList")) {
                    JsonObject s = Store.find(arr(store.shops, "shops"), "shopId", id);
                    if (s != null) rows.add(obj("shopId", id, "shopName", str(s, "shopName"), "shopStatus", str(s, "shopStatus"),
                            "sejDispFlg", str(s, "sejDispFlg"), "stockNoDispFlg", str(s, "stockNoDispFlg"), "favoriteShopNoDispFlg", str(s, "favoriteShopNoDispFlg")));
                }
                return obj("shops", rows);
            }
            case "get_product_stock_from_item": {
                String code = q.need("itemCode");
                double lat = q.d("centreLat", Double.NaN), lon = q.d("centreLon", Double.NaN);
                if (Double.isNaN(lat) || Double.isNaN(lon)) throw new Bad("PROD_AE_00001");
                double range = q.d("range", 1000), nearest = Double.MAX_VALUE;
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject s : list(arr(store.shops, "shops"))) {
                    JsonObject stock = store.shops.getAsJsonObject("stock").getAsJsonObject(str(s, "shopId"));
                    if (stock == null || !stock.has(code)) continue;
                    double fromCentre = dist(s, lat, lon);
                    nearest = Math.min(nearest, fromCentre);
                    if (fromCentre <= range) rows.add(stock(s, code, stock.get(code).getAsInt(), dist(s, q.d("locationLat", lat), q.d("locationLon", lon))));
                }
                rows.sort(Comparator.comparingDouble(s -> Double.parseDouble(str(s, "distance"))));
                return obj("nearestDistance", nearest == Double.MAX_VALUE ? "" : String.valueOf(Math.round(nearest)), "range", String.valueOf(Math.round(range)), "stocks", rows);
            }
            case "post_product_stock_from_shop": {
                JsonObject s = Store.find(arr(store.shops, "shops"), "shopId", q.need("shopId"));
                if (s == null) return obj("stocks", new JsonArray());
                JsonObject stock = store.shops.getAsJsonObject("stock").getAsJsonObject(str(s, "shopId"));
                boolean located = !q.s("locationLat").isEmpty() && !q.s("locationLon").isEmpty();
                double d = located ? dist(s, q.d("locationLat", 0), q.d("locationLon", 0)) : -1;
                List<JsonObject> rows = new ArrayList<>();
                for (String code : q.list("itemCodeList")) rows.add(stock(s, code, stock != null && stock.has(code) ? stock.get(code).getAsInt() : 0, d));
                return obj("stocks", rows);
            }
            default:
                throw new Bad("PROD_AE_00009");
        }
    }

    private static String keyword(Params q, String badChars) throws Bad {
        String kw = q.need("keyword");
        if (!kw.matches("[\\p{L}\\p{N}\\s\\-ー・ 　]+")) throw new Bad(badChars);
        return kw;
    }

    private List<JsonObject> filterItems(Params q, java.util.function.Predicate<JsonObject> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject i : list(arr(store.products, "items"))) if (p.test(i)) rows.add(i);
        return rows;
    }

    /** The rows of one page; offset counts from 1 (the app asks for 1, 21, 41, ...). */
    private static List<JsonObject> slice(List<JsonObject> rows, int offset, int limit) {
        int from = Math.min(Math.max(offset, 1) - 1, rows.size());
        return rows.subList(from, Math.min(rows.size(), from + limit));
    }

    /** One offset/limit page of items, with total/offset/limit at the top level. */
    private JsonObject page(List<JsonObject> rows, Params q, JsonObject out) throws Bad {
        int offset = q.i("offset", 1), limit = q.i("limit", 20);
        if (offset < 0 || limit < 0) throw new Bad("PROD_AE_00002");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject i : slice(rows, offset, limit)) items.add(item(i, q.s("areaCode")));
        out.addProperty("total", rows.size());
        out.addProperty("offset", offset);
        out.addProperty("limit", limit);
        return obj("items", items);
    }

    private static int score(JsonObject item, String period) {
        JsonObject rank = item.getAsJsonObject("rank");
        if (rank.has(period)) return rank.get(period).getAsInt();
        int sum = 0;
        for (String k : rank.keySet()) sum += rank.get(k).getAsInt();
        return sum;
    }

    /** The wire form of an item: the seed record less the server's own keys, with its sale flag for the area (the app's "99" + prefecture code). */
    private static JsonObject item(JsonObject i, String area) {
        if (area.length() == 4 && area.startsWith("99")) area = area.substring(2);
        JsonObject o = i.deepCopy();
        o.remove("rank");
        o.remove("newWeek");
        String areas = str(i, "salesAreas");
        o.addProperty("areaOnSaleFlg", area.isEmpty() || areas.equals("ALL") || List.of(areas.split(",")).contains(area) ? "1" : "0");
        return o;
    }

    private static double dist(JsonObject shop, double lat, double lon) {
        return Store.distance(Double.parseDouble(str(shop, "lat")), Double.parseDouble(str(shop, "lon")), lat, lon);
    }

    /** The services asked for: the app sends each checked service's flag name as a key of its own, set to 1. */
    private List<String> serviceFlags(Params q) {
        List<String> flags = new ArrayList<>();
        for (JsonObject svc : list(arr(store.shops, "services"))) {
            if (q.s(str(svc, "serviceFlgName")).replace("\"", "").equals("1")) flags.add(str(svc, "serviceFlgName"));
        }
        return flags;
    }

    private static boolean hasServices(JsonObject shop, List<String> flags) {
        List<String> has = new ArrayList<>();
        for (JsonElement e : arr(shop, "services")) has.add(e.getAsString());
        return has.containsAll(flags);
    }

    /** The wire form of a shop: services expanded from their flags, distance in metres when known. */
    private JsonObject shop(JsonObject s, double distance) {
        JsonObject o = s.deepCopy();
        JsonArray services = new JsonArray();
        for (JsonElement f : arr(s, "services")) {
            JsonObject svc = Store.find(arr(store.shops, "services"), "serviceFlgName", f.getAsString());
            if (svc != null) services.add(svc);
        }
        o.add("services", services);
        o.addProperty("distance", distance < 0 ? "" : String.valueOf(Math.round(distance)));
        return o;
    }

    private JsonObject stock(JsonObject s, String code, int count, double distance) {
        return obj("shopId", str(s, "shopId"), "shopName", str(s, "shopName"), "code", code, "lat", str(s, "lat"), "lon", str(s, "lon"),
                "distance", distance < 0 ? "" : String.valueOf(Math.round(distance)), "stockCnt", count, "ecalStockCnt", count,
                "stockUpdDate", str(store.shops, "stockUpdDate"), "newIconFlg", str(s, "newIconFlg"));
    }
}
