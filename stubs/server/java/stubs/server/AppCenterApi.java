/*
 * Stand-in: the AppCenter API (url_api_host = http://127.0.0.1:18080/appcenter) and its static files. Every
 * url_api_* path is "/" + the resource name without "url_api_"; bodies are {"<x>_ivo":{...}} (or flat), answers
 * {"commonInfo":{resultCode,messageCode,message,validateMessages},"serviceInfo":{...}}. onetime_token is the omni
 * token that MemberApi issues: unknown or expired gives 051/ME_SZZ_AI00030, one whose session was ended elsewhere
 * 052/ME_SZZ_AI00161 (log in again), missing where a member is needed 500/ME_SZZ_AE00013 (for the held coupons
 * 500/ME_SZZ_AE00019, coupons need a login). Static JSON (property,
 * layout, notices, genre lists), the weather (GET get_weather?areaCode=), HTML pages (the lottery entry page applies
 * an entry, the 7iD change pages change the residence or nanaco number) and PNG placeholders too.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.LocalServer.obj;
import static stubs.server.Store.after;
import static stubs.server.Store.arr;
import static stubs.server.Store.list;
import static stubs.server.Store.num;
import static stubs.server.Store.str;

final class AppCenterApi {
    private static final String H = LocalServer.HOST + "/appcenter";
    private final Store store;

    AppCenterApi(Store store) {
        this.store = store;
    }

    /** A non-"000" answer: a warning (050) or an error, with the HTTP status it goes out with. */
    private static final class Answer extends Exception {
        final int status;
        final String code, messageCode;
        final JsonObject serviceInfo;

        Answer(int status, String code, String messageCode, JsonObject serviceInfo) {
            super(messageCode, null, false, false);
            this.status = status;
            this.code = code;
            this.messageCode = messageCode;
            this.serviceInfo = serviceInfo;
        }
    }

    private static Answer warn(String messageCode, JsonObject serviceInfo) {
        return new Answer(200, "050", messageCode, serviceInfo);
    }

    private static Answer error(String messageCode) {
        return new Answer(200, "500", messageCode, null);
    }

    private static JsonObject envelope(String code, String messageCode, JsonObject serviceInfo) {
        JsonObject o = obj("commonInfo", obj("resultCode", code, "messageCode", messageCode, "message", messageCode.isEmpty() ? "" : messageCode,
                "validateMessages", new JsonObject()));
        if (serviceInfo != null) o.add("serviceInfo", serviceInfo);
        return o;
    }

    void handle(LocalServer.Call c) throws IOException {
        String p = c.path.substring(1);
        JsonObject file = staticFile(p);
        if (file != null) {
            c.json(200, file);
            return;
        }
        if (p.equals("get_weather")) {
            JsonObject w = weather(c.query.getOrDefault("areaCode", ""));
            c.json(w == null ? 404 : 200, w == null ? obj("error", "no forecast for the area") : w);
            return;
        }
        if (p.endsWith(".png")) {
            // The detail images of coupons and lottery campaigns exist only for those in the seed data.
            String id = p.replaceAll(".*/|\\.png$", "");
            if (p.startsWith("images/coupon/") && Store.find(arr(store.content, "coupons"), "coupon_id", id) == null
                    || p.startsWith("images/campaign/") && Store.find(arr(store.content, "lotteries"), "lottery_campaign_id", id) == null) {
                c.send(404, "text/plain", "no image");
                return;
            }
            c.png();
            return;
        }
        if (p.equals("web/lottery/entry.html")) {
            entryPage(c);
            return;
        }
        if (p.matches("web/7id_(omni7|app_user)_change_(userinfo|nanaco)\\.html")) {
            changePage(c, p.endsWith("nanaco.html"));
            return;
        }
        if (p.endsWith(".html") || p.startsWith("web/") || p.isEmpty()) {
            LocalServer.page(c);
            return;
        }
        try {
            if (store.maintenance) throw new Answer(503, "503", "ME_SFZ_CE0004", null);
            JsonObject in = c.json();
            if (in == null) throw error("ME_SZZ_AE00009");
            // Unwrap {"<x>_ivo":{...}}; the three flat requests keep their fields at the top level.
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                if (e.getKey().toLowerCase().endsWith("_ivo") && e.getValue().isJsonObject()) {
                    in = e.getValue().getAsJsonObject();
                    break;
                }
            }
            c.json(200, envelope("000", "", api(p, in)));
        } catch (Answer a) {
            c.json(a.status, envelope(a.code, a.messageCode, a.serviceInfo));
        }
    }

    private JsonObject staticFile(String p) {
        JsonObject notices = store.content.getAsJsonObject("notices");
        switch (p) {
            case "get_property": {
                if (!store.maintenance && store.forceUpdate == null && store.recommendUpdate == null) return store.property;
                // During maintenance or an update the property announces it, as the start screen checks.
                JsonObject property = store.property.deepCopy();
                JsonArray m = new JsonArray();
                if (store.maintenance) m.add(obj("mode", "maintenance", "title", "メンテナンス中", "android_message", "ただいまメンテナンス中です", "execute", true,
                        "android_upper_limit_version", ""));
                if (store.forceUpdate != null) m.add(obj("mode", "force_update", "title", "アップデートのお願い", "android_message",
                        "最新版へのアップデートが必要です", "execute", true, "android_upper_limit_version", store.forceUpdate));
                if (store.recommendUpdate != null) m.add(obj("mode", "recommend_update", "title", "アップデートのお知らせ", "android_message",
                        "新しいバージョンをご利用いただけます", "execute", true, "android_upper_limit_version", store.recommendUpdate));
                property.add("maintenance", m);
                return property;
            }
            case "get_layout_def":
                return store.layout;
            case "get_badge_notice_file":
                return obj("badge_notice", notices.get("badge_notice"));
            case "get_campaign_file":
                return obj("campaign", notices.get("campaign"));
            case "get_stock_info_file":
                return obj("stock_info", notices.get("stock_info"));
            case "get_notification_permission_file":
                return notices.getAsJsonObject("notification_permission");
            case "data/products_genre.json":
                return obj("products_genre", store.property.get("products_genre"));
            case "data/ranking_genre.json":
                return obj("ranking_genre", store.property.get("products_genre"));
            default:
                return null;
        }
    }

    /** The member of onetime_token; null for a guest (no token) unless a member is required. */
    private JsonObject member(JsonObject in, boolean required) throws Answer {
        String token = str(in, "onetime_token");
        if (token.isEmpty()) {
            if (required) throw error("ME_SZZ_AE00013");
            return null;
        }
        if (store.endedTokens.contains(token)) throw new Answer(200, "052", "ME_SZZ_AI00161", null);
        Object m = store.tokenMember(token);
        if (!(m instanceof JsonObject)) throw new Answer(200, "051", "ME_SZZ_AI00030", null);
        return (JsonObject) m;
    }

    private static JsonObject listInfo(String key, List<JsonObject> rows, Object... more) throws Answer {
        JsonObject si = obj(more);
        si.add(key, Store.GSON.toJsonTree(rows));
        if (rows.isEmpty()) throw warn("ME_SZZ_AI00016", si);
        return si;
    }

    private static JsonObject sub(JsonObject in, String key) {
        return in.has(key) && in.get(key).isJsonObject() ? in.getAsJsonObject(key) : new JsonObject();
    }

    private JsonObject api(String p, JsonObject in) throws Answer {
        int count = num(in, "disp_item_numb", 0);
        JsonObject notices = store.content.getAsJsonObject("notices");
        switch (p) {
            // ---- terminal, rule version, agreements, partner links ----
            case "regist_terminal_info": {
                // usr_kbn "0": a member with a login token, "1": a guest (the screens send it so).
                JsonObject m = "0".equals(str(in, "usr_kbn")) ? member(in, true) : null;
                String id = str(in, "popinfo_id");
                JsonObject t = store.terminals.get(id);
                boolean created = t == null;
                if (created) store.terminals.put(id, t = new JsonObject());
                String before = str(t, "member");
                t.addProperty("usr_kbn", str(in, "usr_kbn"));
                if (!str(in, "prfctr_cd").isEmpty()) t.addProperty("prfctr_cd", str(in, "prfctr_cd"));
                t.addProperty("member", m == null ? "" : str(m, "memberId"));
                String first = m != null && !m.has("firstLoginDone") ? "1" : "0";
                if (m != null) m.addProperty("firstLoginDone", true);
                boolean tied = m != null && !before.equals(str(m, "memberId"));
                return obj("first_login_kbn", first, "mmbr_infrg_numb", created ? 1 : 0, "mmbr_info_upd_numb", created ? 0 : 1,
                        "mmbr_info_tying_rgst_numb", tied && before.isEmpty() ? 1 : 0, "mmbr_info_tying_upd_numb", tied && !before.isEmpty() ? 1 : 0);
            }
            case "regist_logout": {
                JsonObject m = member(in, true);
                JsonObject t = store.terminals.get(str(in, "popinfo_id"));
                boolean untied = t != null && str(t, "member").equals(str(m, "memberId"));
                if (untied) {
                    t.addProperty("member", "");
                    t.addProperty("usr_kbn", "1");
                }
                return obj("mmbr_info_tying_upd_numb", untied ? 1 : 0);
            }
            case "get_user_rule_version": {
                String latest = str(notices.getAsJsonObject("agreement"), "use_rule_ver");
                JsonObject t = store.terminals.get(str(in, "popinfo_id"));
                boolean need = Store.num(t, "rule_ver", 0) < Integer.parseInt(latest);
                return obj("sej_use_rule_ver_cnfrm_reslt", need ? "1" : "0", "use_rule_ver", latest);
            }
            case "regist_user_rule_version": {
                String id = str(in, "popinfo_id");
                boolean created = !store.terminals.containsKey(id);
                if (created) store.terminals.put(id, obj("usr_kbn", "1", "member", ""));
                store.terminals.get(id).addProperty("rule_ver", str(in, "sej_use_rule_ver"));
                return obj("mmbr_infrg_numb", created ? 1 : 0, "mmbr_info_tying_rgst_numb", 0, "mmbr_info_tying_upd_numb", created ? 0 : 1);
            }
            case "get_agreement":
            case "register_agreement": {
                JsonObject m = member(in, true);
                JsonObject terms = notices.getAsJsonObject("payment_terms");
                if (p.equals("register_agreement")) {
                    if (str(in, "agrmnt_term_ver").isEmpty()) throw error("ME_SZZ_AE00009");
                    m.addProperty("paymentTermsVer", str(in, "agrmnt_term_ver"));
                }
                return obj("agrmnt_smi_term_ver", str(m, "paymentTermsVer"), "mstnw_term_ver", str(terms, "mstnw_term_ver"),
                        "mstnw_term_cntns_url", str(terms, "mstnw_term_cntns_url"));  // a path: the agreement screen adds url_api_host
            }
            case "get_manage": {
                JsonObject m = member(in, true);
                for (String k : new String[]{"aksk_renk_same_flg", "aksk_tying_flg", "aksk_cmn_id"}) {
                    if (!str(in, k).isEmpty()) m.addProperty(k, str(in, k));
                }
                return obj("aksk_tying_flg", m.has("aksk_tying_flg") ? str(m, "aksk_tying_flg") : "0", "aksk_cmn_id", str(m, "aksk_cmn_id"),
                        "aksk_renk_same_flg", m.has("aksk_renk_same_flg") ? str(m, "aksk_renk_same_flg") : "0", "mmbr_barcode", str(m, "barcodeNo"));
            }
            case "get_mile_balance_info":
                return obj("mile_balance", str(member(in, true), "mileBalance"));
            case "set_biometric_setting": {
                JsonObject m = member(in, true);
                String flag = str(in, "biometric_auth_flg");
                if (!(flag.equals("0") || flag.equals("1"))) throw error("ME_SZZ_AE00009");
                m.addProperty("biometricAuthFlg", flag);
                return new JsonObject();
            }
            case "get_line_link_info":
                // "0": linked, "1": not linked.
                return obj("kaijo_skbt_flg", member(in, true).has("lineToken") ? "0" : "1");
            // These two answers carry no serviceInfo: the app reads them into a model with none.
            case "set_line_link_regist": {
                JsonObject m = member(in, true);
                if (str(in, "line_acc_token").isEmpty()) throw error("ME_SFA_AE00038");
                m.addProperty("lineToken", str(in, "line_acc_token"));
                return null;
            }
            case "set_line_link_remove":
                member(in, true).remove("lineToken");
                return null;

            // ---- favourite products and shops ----
            case "get_fvrt_shohn_list": {
                JsonObject fav = member(in, true).getAsJsonObject("fav");
                List<JsonObject> rows = new ArrayList<>();
                for (String code : fav.keySet()) rows.add(0, obj("shohn_id", code, "shohn_nm", str(fav, code)));
                return listInfo("shohn_id_lst", after(rows, obj("shohn_id", str(in, "prevs_lst_disp_shohn_id")), count, "shohn_id"));
            }
            case "get_fvrt_shohn_rgst_or_not":
            case "get_favorite_product_regited": {
                JsonObject fav = member(in, true).getAsJsonObject("fav");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject o : list(arr(in, "shohn_id_lst"))) {
                    rows.add(obj("shohn_id", str(o, "shohn_id"), "fvrt_rgst_or_not", fav.has(str(o, "shohn_id")) ? "0" : "1"));
                }
                return listInfo("fvrt_shohn_lst", rows);
            }
            case "get_fvrt_shohn_rgst_kaijo":
            case "regist_favorite_product": {
                JsonObject fav = member(in, true).getAsJsonObject("fav");
                String id = str(in, "shohn_id"), flag = str(in, "rgst_kaijo_flg");
                if (id.isEmpty() || !(flag.equals("0") || flag.equals("1"))) throw error("ME_SZZ_AE00009");
                if (flag.equals("0") == fav.has(id)) throw warn("ME_SFM_AE00005", null);
                if (flag.equals("0") && fav.size() >= num(store.property.getAsJsonObject("favorite"), "max_num", 10)) throw warn("ME_SFM_AE00004", null);
                if (flag.equals("0")) fav.addProperty(id, str(in, "shohn_nm"));
                else fav.remove(id);
                return obj("fvrt_shohn_rgst_kaijo_OVO", obj("shohn_id", id, "shohn_nm", str(in, "shohn_nm"), "rgst_kaijo_flg", flag), "dummy", "");
            }
            case "get_fvrt_shop_list":
            case "get_favorite_shop_list": {
                JsonObject fav = member(in, true).getAsJsonObject("favShops");
                List<JsonObject> rows = new ArrayList<>();
                for (String id : fav.keySet()) rows.add(obj("shop_id", id, "tnpo_nm", str(fav, id)));
                return listInfo("fvrt_shop_lst", rows);
            }
            case "get_fvrt_shop_info_rgst_kaijo":
            case "regist_favorite_shop": {
                JsonObject fav = member(in, true).getAsJsonObject("favShops");
                String id = str(in, "tnpo_id"), flag = str(in, "rgst_kaijo_flg");
                if (id.isEmpty() || !(flag.equals("0") || flag.equals("1"))) throw error("ME_SZZ_AE00009");
                if (flag.equals("0") == fav.has(id)) throw warn("ME_SFM_AE00002", null);
                if (flag.equals("0") && fav.size() >= num(store.content.getAsJsonObject("settings"), "favorite_shop_max_num", 10)) throw warn("ME_SFM_AE00001", null);
                if (flag.equals("0")) fav.addProperty(id, str(in, "tnpo_nm"));
                else fav.remove(id);
                return obj("fvrt_shop_info_rgst_kaijo_OVO", obj("tnpo_id", id, "tnpo_nm", str(in, "tnpo_nm"), "rgst_kaijo_flg", flag), "dummy", "");
            }
            case "get_fvrt_shop_name_update": {
                JsonObject fav = member(in, true).getAsJsonObject("favShops");
                for (JsonObject o : list(arr(in, "tnpo_lst"))) if (fav.has(str(o, "tnpo_id"))) fav.addProperty(str(o, "tnpo_id"), str(o, "tnpo_nm"));
                return new JsonObject();
            }

            // ---- coupons ----
            case "get_hold_coupon_list": {
                JsonObject m = member(in, false);
                if (m == null) throw error("ME_SZZ_AE00019");
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject h : list(arr(m, "held"))) if (!"1".equals(str(h, "deleted"))) rows.add(coupon(h, false));
                rows.sort(Comparator.comparing((JsonObject o) -> str(o, "sort_yo_coupon_use_sta"))
                        .thenComparing(o -> str(o, "coupon_use_end_tmp"))
                        .thenComparing(o -> str(o, "coupon_acquisition_tmp"), Comparator.reverseOrder())
                        .thenComparing(o -> str(o, "coupon_id")).thenComparing(o -> str(o, "coupon_seq_no")));
                return listInfo("coupon_top_lst_lst", after(rows, sub(in, "coupon_lst_prevs_lst_line_info"), count, "coupon_id", "coupon_seq_no"));
            }
            case "get_coupon_ssi_info": {
                JsonObject m = member(in, false);
                if (m == null) throw error("ME_SZZ_AE00019");
                JsonObject h = held(m, str(in, "coupon_id"), str(in, "coupon_seq_no"));
                if (h == null) throw warn("ME_SZZ_AI00016", null);
                return coupon(h, true);
            }
            case "regist_hold_coupon": {
                JsonObject info = sub(in, "coupon_info");
                JsonObject h = held(member(in, true), str(info, "coupon_id"), str(info, "coupon_seq_no"));
                if (h == null) throw warn("ME_SZZ_AI00016", null);
                String sta = str(coupon(h, false), "coupon_use_sta");
                int updated = 0;
                if (sta.equals("0") || sta.equals("3")) {
                    h.addProperty("used", "1");
                    h.addProperty("barcode", "99" + Store.digits(11));
                    updated = 1;
                } else if (!sta.equals("1")) {
                    throw error("ME_SZZ_AE00010");
                }
                return obj("upd_numb", updated, "coupon_info", obj("barcode_no", str(h, "barcode")));
            }
            case "change_hold_coupon_disp_state":
            case "delete_hold_coupon": {
                JsonObject m = member(in, true);
                String state = str(in, "disp_state");
                if (p.startsWith("change") && !(state.equals("0") || state.equals("1"))) throw error("ME_SZZ_AE00009");
                int updated = 0;
                JsonArray deleted = new JsonArray();
                for (JsonObject o : list(arr(in, "coupon_lst"))) {
                    JsonObject h = held(m, str(o, "coupon_id"), str(o, "coupon_seq_no"));
                    if (h == null) continue;
                    updated++;
                    if (p.startsWith("change")) h.addProperty("disp_state", state);
                    else {
                        h.addProperty("deleted", "1");
                        deleted.add(obj("coupon_id", str(h, "coupon_id")));
                    }
                }
                return p.startsWith("change") ? obj("upd_numb", updated) : obj("coupon_list", deleted);
            }

            // ---- badges ----
            case "get_badge_list": {
                JsonObject m = member(in, true);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject b : list(arr(store.content, "badges"))) {
                    if (!Store.current(str(b, "badge_disp_str_tmp"), str(b, "badge_disp_end_tmp"))) continue;
                    int gauge = num(sub(m, "badges"), str(b, "badge_id"), 0);
                    JsonObject[] rank = rank(b, gauge);
                    rows.add(obj("badge_id", str(b, "badge_id"), "badge_name", str(b, "badge_name"), "badge_img_url", str(b, "badge_img_url"),
                            "badge_explnb", str(b, "badge_explnb"), "badge_disp_type", gauge == 0 ? str(b, "badge_disp_type") : "1",
                            "badge_disp_ordr", num(b, "badge_disp_ordr", 0), "badge_disp_str_tmp", str(b, "badge_disp_str_tmp"),
                            "badge_disp_end_tmp", str(b, "badge_disp_end_tmp"), "current_badge_rnk_nm", str(rank[0], "name"),
                            "next_badge_rnk_nm", str(rank[1], "name"), "fdsply_badge_gauge_rsek_num", String.valueOf(gauge),
                            "fdsply_badge_rnk_achieve_trsld", str(rank[1] == null ? rank[0] : rank[1], "trsld")));
                }
                rows.sort(Comparator.comparingInt((JsonObject o) -> num(o, "badge_disp_ordr", 0)).thenComparing(o -> str(o, "badge_id")));
                return listInfo("badge_get_lst_lst", after(rows, sub(in, "badge_lst_prevs_lst_line_info"), count, "badge_id"));
            }
            case "get_badge_time_line": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject t : timeline(member(in, true), str(in, "badge_id"))) {
                    rows.add(obj("badge_time_line_id", str(t, "id"), "badge_gauge_get_tmp", str(t, "tmp"), "time_line_msg", str(t, "msg")));
                }
                return listInfo("badge_time_line_lst", after(rows, sub(in, "badge_time_line_lst_prevs_lst_line_info"), count, "badge_time_line_id"));
            }

            // ---- lottery campaigns ----
            case "get_lotcampaign_list": {
                JsonObject m = member(in, true);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject l : lotteries()) rows.add(lotDisp(m, l));
                List<JsonObject> page = after(rows, sub(in, "lottery_campaign_lst_prevs_lst_line_info"), count, "lottery_campaign_id");
                // ttl_numb counts the running campaigns, the list the app pages through (it stops once it holds that many).
                int total = Store.filter(rows, o -> "0".equals(str(o, "achieve_flg"))).size();
                List<JsonObject> running = Store.filter(page, o -> "0".equals(str(o, "achieve_flg")));
                List<JsonObject> achieved = Store.filter(page, o -> "1".equals(str(o, "achieve_flg")));
                // A full gauge is announced once a session: its flag is "1" in the first list that reports it, "0" after that.
                JsonObject told = sub(m, "achieveNotified");
                for (JsonObject o : achieved) {
                    if (told.has(str(o, "lottery_campaign_id"))) o.addProperty("achieve_flg", "0");
                    else told.addProperty(str(o, "lottery_campaign_id"), true);
                }
                m.add("achieveNotified", told);
                JsonObject si = obj("lottery_campaign_top_lst_lst", running, "achieve_lottery_campaign_top_lst_lst", achieved, "ttl_numb", total);
                if (page.isEmpty()) throw warn("ME_SZZ_AI00016", si);
                return si;
            }
            case "get_lotcampaign_detail_list": {
                JsonObject m = member(in, true);
                JsonObject l = Store.find(arr(store.content, "lotteries"), "lottery_campaign_id", str(in, "lottery_campaign_id"));
                if (l == null) throw warn("ME_SZZ_AI00016", null);
                // realized_num is the gauge's size, lottery_campaign_gauge_disp_num how far the member has filled it (the app shows the difference).
                JsonObject d = obj("realized_num", str(l, "gauge"),
                        // A reward campaign's gauge is the entry its video gave this member (0 until watched).
                        "lottery_campaign_gauge_disp_num", "5".equals(str(l, "lottery_type"))
                                ? (Store.find(m.getAsJsonArray("entries"), "id", str(l, "lottery_campaign_id")) != null ? "1" : "0")
                                : String.valueOf(num(sub(m, "lotteries"), str(l, "lottery_campaign_id"), 0)));
                for (String k : new String[]{"lottery_campaign_name", "ssi_expln", "lottery_trgt_sya_slct_str_tmp", "lottery_trgt_sya_slct_end_tmp",
                        "lottery_entry_end_tmp", "lottery_type", "prize_info_lst"}) d.add(k, l.get(k));
                return obj("lottery_campaign_ssi_disp_info", d);
            }
            case "get_lotcampaign_timeline_list": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject t : timeline(member(in, true), str(in, "lottery_campaign_id"))) {
                    rows.add(obj("lottery_campaign_time_line_id", str(t, "id"), "time_line_msg", str(t, "msg"), "lottery_campaign_gauge_get_tmp", str(t, "tmp")));
                }
                return listInfo("lottery_campaign_time_line_lst", after(rows, sub(in, "lottery_campaign_time_line_prevs_lst_line_info"), count,
                        "lottery_campaign_time_line_id"), "ttl_numb", rows.size());
            }
            case "get_lotcampaign_target_list": {
                List<JsonObject> rows = entries(member(in, true));
                return listInfo("lottery_trgt_top_lst_lst", after(rows, sub(in, "lottery_trgt_lst_prevs_lst_line_info"), count,
                        "lottery_campaign_id", "lottery_seq_no"), "ttl_numb", rows.size());
            }
            case "get_lotcampaign_advert_reward": {
                JsonObject m = member(in, true);
                String id = str(in, "lottery_campaign_id");
                JsonObject l = Store.find(arr(store.content, "lotteries"), "lottery_campaign_id", id);
                if (l == null || !Store.current(str(l, "lottery_trgt_sya_slct_str_tmp"), str(l, "lottery_entry_end_tmp"))) throw warn("ME_SZZ_AI00016", null);
                JsonArray own = m.getAsJsonArray("entries");
                if (Store.find(own, "id", id) != null) return obj("lottrig_giv_reslt", "1", "lottery_top_gamen_url", null);
                own.add(obj("id", id));
                List<JsonObject> mine = Store.filter(entries(m), e -> str(e, "lottery_campaign_id").equals(id));
                return obj("lottrig_giv_reslt", "0", "lottery_top_gamen_url", str(mine.get(mine.size() - 1), "lottery_top_gamen_url"));
            }

            // ---- introduction (friend referral) campaigns ----
            case "get_intro_campaign_list": {
                JsonObject m = member(in, true);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject i : list(arr(store.content, "intro_campaigns"))) rows.add(intro(m, i, false));
                rows.sort(Comparator.comparing((JsonObject o) -> str(o, "lottery_trgt_sya_slct_end_tmp")).thenComparing(o -> str(o, "lottery_campaign_id")));
                List<JsonObject> page = after(rows, sub(in, "intro_campaign_lst_prevs_lst_line_info"), count, "lottery_campaign_id");
                List<JsonObject> wrapped = new ArrayList<>();
                for (JsonObject o : page) wrapped.add(obj("intro_campaign_info", o));
                return listInfo("intro_campaign_info_lst", wrapped, "ttl_numb", rows.size());
            }
            case "get_intro_code": {
                JsonObject m = member(in, true);
                JsonObject i = Store.find(arr(store.content, "intro_campaigns"), "lottery_campaign_id", str(in, "lottery_campaign_id"));
                if (i == null) throw warn("ME_SZZ_AI00016", null);
                return obj("intro_campaign_info", intro(m, i, true));
            }
            case "post_intro_code":
                return postIntroCode(member(in, true), str(in, "intro_cd").trim());

            // ---- content feeds ----
            case "get_campaign_content_list": {
                member(in, false);
                List<JsonObject> rows = feed("campaigns", in, "campaign_id", "img_url", "nextlayout_url", "yusn_grd", "snddat_str_tmp", "campaign_text");
                return obj("campaign_cntns_info_lst", after(rows, sub(in, "campaign_lst_prevs_lst_line_info"), count, "campaign_id"));
            }
            case "get_banner_content":
                member(in, false);
                return obj("banner_cntns_info_lst", feed("banners", in, "img_url", "nextlayout_url"));
            case "get_recomend_content": {
                member(in, false);
                String type = str(in, "rcmmndtn_type");
                List<JsonObject> rows = Store.filter(feed("recommends", in, "rcmmndtn_id", "img_url", "nextlayout_url", "rcmmndtn_text", "rcmmndtn_type",
                        "snddat_str_tmp", "yusn_grd"), o -> type.isEmpty() || type.equals(str(o, "rcmmndtn_type")));
                return obj("rcmmndtn_cntns_info_lst", after(rows, sub(in, "rcmmndtn_lst_prevs_lst_line_info"), count, "rcmmndtn_id"));
            }
            case "get_topix_cntns_info":
                member(in, false);
                return obj("topix_cntns_info_lst", feed("topics", in, "cntns_id", "cntns_text", "cntns_type", "rcmmndtn_type", "topix_img_url",
                        "nextlayout_url", "snddat_tmp", "yusn_grd"));
            case "get_new_product_info":
                member(in, false);
                return obj("disp_url", H + str(notices.getAsJsonObject("new_product"), "disp_url"));
            case "get_osrse_info": {
                JsonObject m = member(in, false);
                List<JsonObject> rows = feed("news", in, "osrse_id", "snddat_tmp", "icon_url", "nextlayout_url", "text");
                List<JsonObject> page = after(rows, sub(in, "osrse_lst_prevs_lst_line_info"), count, "osrse_id");
                List<String> read = store.newsRead.computeIfAbsent(reader(m, in), k -> new ArrayList<>());
                String previous = store.newsReadAt.getOrDefault(reader(m, in), "");
                store.newsReadAt.put(reader(m, in), Store.format(new Date()));
                for (JsonObject o : page) if (!read.contains(str(o, "osrse_id"))) read.add(str(o, "osrse_id"));
                return listInfo("osrse_cntns_info_lst", page, "prevs_osrse_lst_read_tmp", previous);
            }
            case "get_osrse_Unread_numb": {
                JsonObject m = member(in, false);
                List<String> read = store.newsRead.getOrDefault(reader(m, in), new ArrayList<>());
                return obj("osrse_unread_numb", Store.filter(feed("news", in, "osrse_id"), o -> !read.contains(str(o, "osrse_id"))).size());
            }
            case "get_app_top_topaggregation":
                return topAggregation(member(in, false), in);
            default:
                throw new Answer(404, "500", "ME_SZZ_AE00002", null);
        }
    }

    // ---- coupons ----

    private JsonObject held(JsonObject m, String id, String seq) {
        for (JsonObject h : list(arr(m, "held"))) {
            if (str(h, "coupon_id").equals(id) && (seq.isEmpty() || seq.equals("0") || str(h, "coupon_seq_no").equals(seq)) && !"1".equals(str(h, "deleted"))) return h;
        }
        return null;
    }

    /** A held coupon with its definition: the list row, or (detail) the CouponSsiInfoInfo fields. */
    private JsonObject coupon(JsonObject h, boolean detail) {
        JsonObject d = Store.find(arr(store.content, "coupons"), "coupon_id", str(h, "coupon_id"));
        long end = Store.time(str(d, "coupon_use_end_tmp")), now = Store.now();
        String sta = "1".equals(str(h, "deleted")) ? "2" : "1".equals(str(h, "used")) ? "1" : end < now ? "4"
                : end - now < num(store.property, "coupon_new_valid_date", 3) * 86_400_000L ? "3" : "0";
        JsonObject o = obj("coupon_img_url", H + "/img/coupon/" + str(h, "coupon_id") + ".png", "coupon_use_sta", sta, "disp_state", str(h, "disp_state"));
        for (String k : new String[]{"coupon_slsprmtn_trgt", "coupon_special_mttr", "coupon_specialreport", "coupon_use_str_tmp", "coupon_use_end_tmp"}) {
            o.add(k, d.get(k));
        }
        if (detail) {
            o.add("coupon_use_cautn_matters", d.get("coupon_use_cautn_matters"));
            o.add("coupon_slsprmtn_mttr", d.get("coupon_slsprmtn_mttr"));
            o.addProperty("lnk_far_url", H + str(d, "lnk_far_url"));
        } else {
            o.addProperty("coupon_id", str(h, "coupon_id"));
            o.addProperty("coupon_seq_no", str(h, "coupon_seq_no"));
            o.addProperty("coupon_kbn", str(d, "coupon_kbn"));
            o.addProperty("coupon_acquisition_tmp", str(h, "coupon_acquisition_tmp"));
            o.addProperty("ai_renk_flg", str(d, "ai_renk_flg"));
            o.addProperty("sort_yo_coupon_use_sta", sta.equals("0") || sta.equals("3") ? "0" : sta.equals("1") ? "1" : "2");
        }
        return o;
    }

    // ---- badges and lotteries ----

    /** {current rank, next rank} for a gauge; either may be null. */
    private static JsonObject[] rank(JsonObject badge, int gauge) {
        JsonObject cur = null, next = null;
        for (JsonObject r : list(arr(badge, "ranks"))) {
            if (num(r, "trsld", 0) <= gauge) cur = r;
            else if (next == null) next = r;
        }
        return new JsonObject[]{cur, next};
    }

    private static List<JsonObject> timeline(JsonObject m, String target) {
        List<JsonObject> rows = Store.filter(list(arr(m, "timeline")), t -> str(t, "target").equals(target));
        rows.sort(Comparator.comparing((JsonObject t) -> str(t, "tmp")).reversed());
        return rows;
    }

    private List<JsonObject> lotteries() {
        List<JsonObject> rows = Store.filter(list(arr(store.content, "lotteries")),
                l -> Store.current(str(l, "lottery_trgt_sya_slct_str_tmp"), str(l, "lottery_trgt_sya_slct_end_tmp")));
        rows.sort(Comparator.comparing((JsonObject l) -> str(l, "lottery_trgt_sya_slct_end_tmp"))
                .thenComparing(l -> str(l, "lottery_type")).thenComparing(l -> str(l, "lottery_campaign_id")));
        return rows;
    }

    private static JsonObject lotDisp(JsonObject m, JsonObject l) {
        int gauge = num(sub(m, "lotteries"), str(l, "lottery_campaign_id"), 0);
        JsonObject o = obj("realized_num", str(l, "gauge"), "lottery_campaign_gauge_disp_num", String.valueOf(gauge),
                "achieve_flg", gauge >= num(l, "gauge", 1) ? "1" : "0");
        for (String k : new String[]{"lottery_campaign_id", "lottery_campaign_name", "lottery_type", "disp_mttr_rep_necessity",
                "lottery_trgt_sya_slct_str_tmp", "lottery_trgt_sya_slct_end_tmp"}) o.add(k, l.get(k));
        return o;
    }

    /** Lottery entries: one per full gauge of each campaign, plus those the advert reward granted; open ones only. */
    private List<JsonObject> entries(JsonObject m) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : list(arr(store.content, "lotteries"))) {
            String id = str(l, "lottery_campaign_id");
            int n = num(sub(m, "lotteries"), id, 0) / Math.max(1, num(l, "gauge", 1)) + (Store.find(arr(m, "entries"), "id", id) != null ? 1 : 0)
                    - num(sub(m, "applied"), id, 0);
            if (!Store.current(str(l, "lottery_trgt_sya_slct_str_tmp"), str(l, "lottery_entry_end_tmp"))) continue;
            for (int seq = 1; seq <= n; seq++) {
                rows.add(obj("lottery_campaign_id", id, "lottery_campaign_name", str(l, "lottery_campaign_name"), "lottery_type", str(l, "lottery_type"),
                        "lottery_top_gamen_url", H + "/web/lottery/entry.html?lottery_campaign_id=" + id + "&seq=" + seq, "lottery_entry_end_tmp", str(l, "lottery_entry_end_tmp"),
                        "lottery_seq_no", String.valueOf(seq), "disp_mttr_rep_necessity", str(l, "disp_mttr_rep_necessity")));
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "lottery_entry_end_tmp")).thenComparing(o -> str(o, "lottery_type"))
                .thenComparing(o -> str(o, "lottery_campaign_id")).thenComparing(o -> num(o, "lottery_seq_no", 0)));
        return rows;
    }

    /**
     * The entry page that the app opens with the cookies lottery_campaign_id and token (the omni token): it shows the
     * member's open entries of the campaign, and its form (POST) applies one of them, which leaves the entry list.
     */
    private void entryPage(LocalServer.Call c) throws IOException {
        Map<String, String> cookies = new HashMap<>();
        for (String kv : c.header("Cookie").split(";\\s*")) if (kv.contains("=")) cookies.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        Object m = store.tokenMember(cookies.getOrDefault("token", ""));
        String id = cookies.getOrDefault("lottery_campaign_id", "");
        JsonObject l = Store.find(arr(store.content, "lotteries"), "lottery_campaign_id", id);
        String text;
        if (!(m instanceof JsonObject) || l == null) {
            text = "<p id=\"error\">ログインしてください</p>";
        } else {
            JsonObject member = (JsonObject) m;
            int open = Store.filter(entries(member), e -> str(e, "lottery_campaign_id").equals(id)).size();
            if (c.method.equals("POST") && open > 0) {
                if (!member.has("applied")) member.add("applied", new JsonObject());
                member.getAsJsonObject("applied").addProperty(id, num(member.getAsJsonObject("applied"), id, 0) + 1);
                open--;
                text = "<p id=\"applied\">" + str(l, "lottery_campaign_name") + "に応募しました</p>";
            } else {
                text = "<p>" + str(l, "lottery_campaign_name") + "</p>";
            }
            text += "<p id=\"open\">応募できる抽選券: " + open + "枚</p>"
                    + (open > 0 ? "<form method=\"post\"><button id=\"apply\" type=\"submit\">応募する</button></form>" : "");
        }
        c.send(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>抽選</title></head><body>" + text + "</body></html>");
    }

    /** The prefectures by their code (01 to 47), as the residence change page offers them. */
    private static final String[] PREFECTURES = {"北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県", "福島県", "茨城県", "栃木県",
            "群馬県", "埼玉県", "千葉県", "東京都", "神奈川県", "新潟県", "富山県", "石川県", "福井県", "山梨県", "長野県", "岐阜県", "静岡県",
            "愛知県", "三重県", "滋賀県", "京都府", "大阪府", "兵庫県", "奈良県", "和歌山県", "鳥取県", "島根県", "岡山県", "広島県", "山口県",
            "徳島県", "香川県", "愛媛県", "高知県", "福岡県", "佐賀県", "長崎県", "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県"};

    /**
     * The 7iD change pages of the residence (change_userinfo) and the nanaco number (change_nanaco) that the SSO login
     * leads to, for the member of its omni token (token): a form whose POST changes the member's residence
     * (residenceCd, addressCd1, residenceName) or nanaco number (16 digits), then links back to the app's member
     * information (url_scheme_member_info).
     */
    private void changePage(LocalServer.Call c, boolean nanaco) throws IOException {
        Object m = store.tokenMember(c.query.getOrDefault("token", ""));
        String text;
        if (!(m instanceof JsonObject)) {
            text = "<p id=\"error\">ログインしてください</p>";
        } else {
            JsonObject member = (JsonObject) m;
            String value = c.query.getOrDefault(nanaco ? "nanacoNo" : "residenceCd", "");
            boolean valid = nanaco ? value.matches("\\d{16}") : value.matches("0[1-9]|[1-3]\\d|4[0-7]");
            if (c.method.equals("POST") && valid) {
                if (nanaco) {
                    member.addProperty("nanacoNo", value);
                } else {
                    member.addProperty("residenceCd", value);
                    member.addProperty("addressCd1", value);
                    member.addProperty("residenceName", PREFECTURES[Integer.parseInt(value) - 1]);
                }
                text = "<p id=\"changed\">変更しました</p><p><a id=\"back\" href=\"sellalixapp://memberinfo\">会員情報に戻る</a></p>";
            } else {
                StringBuilder field = new StringBuilder();
                if (nanaco) {
                    field.append("<input name=\"nanacoNo\" value=\"").append(str(member, "nanacoNo")).append("\">");
                } else {
                    field.append("<select name=\"residenceCd\">");
                    for (int i = 0; i < PREFECTURES.length; i++) {
                        String cd = String.format("%02d", i + 1);
                        field.append("<option value=\"").append(cd).append(cd.equals(str(member, "residenceCd")) ? "\" selected>" : "\">")
                                .append(PREFECTURES[i]).append("</option>");
                    }
                    field.append("</select>");
                }
                text = (c.method.equals("POST") ? "<p id=\"error\">入力内容をご確認ください</p>" : "")
                        + "<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"" + c.query.get("token") + "\">" + field
                        + "<button id=\"change\" type=\"submit\">変更する</button></form>";
            }
        }
        c.send(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + (nanaco ? "nanaco番号の変更" : "お住まいの変更")
                + "</title></head><body>" + text + "</body></html>");
    }

    // ---- introduction campaigns ----

    private static String introStatus(JsonObject i) {
        long now = Store.now();
        return now < Store.time(str(i, "lottery_trgt_sya_slct_str_tmp")) ? "1" : now > Store.time(str(i, "lottery_trgt_sya_slct_end_tmp")) ? "2" : "0";
    }

    /** The member's own code for a campaign, made on first use: 12 letters or digits, the form the input screen takes. */
    private JsonObject introCode(JsonObject m, String campaign) {
        JsonObject codes = m.getAsJsonObject("introCodes");
        if (!codes.has(campaign)) codes.add(campaign, obj("code", Store.newId(12).toUpperCase(), "uses", 0));
        return codes.getAsJsonObject(campaign);
    }

    private JsonObject intro(JsonObject m, JsonObject i, boolean detail) {
        String id = str(i, "lottery_campaign_id");
        JsonObject own = m.getAsJsonObject("introCodes").getAsJsonObject(id);
        JsonObject o = obj("lottery_campaign_id", id, "lottery_campaign_nm", str(i, "intro_campaign_name"),
                "lottery_trgt_sya_slct_str_tmp", str(i, "lottery_trgt_sya_slct_str_tmp"), "lottery_trgt_sya_slct_end_tmp", str(i, "lottery_trgt_sya_slct_end_tmp"),
                "intro_campaign_sts", introStatus(i), "present_psbl_numb", String.valueOf(num(i, "intro_limit", 0) - num(own, "uses", 0)));
        if (detail) {
            o.addProperty("intro_campaign_expl", str(i, "intro_expln"));
            o.addProperty("intro_cd", str(introCode(m, id), "code"));
        }
        return o;
    }

    private JsonObject postIntroCode(JsonObject m, String code) throws Answer {
        if (!code.matches("[0-9a-zA-Z]{12}")) throw warn("ME_SFL_AI00010", null);
        code = code.toUpperCase();
        for (JsonObject owner : store.members.values()) {
            JsonObject codes = owner.getAsJsonObject("introCodes");
            for (String campaign : codes.keySet()) {
                JsonObject c = codes.getAsJsonObject(campaign);
                if (!str(c, "code").equals(code)) continue;
                JsonObject i = Store.find(arr(store.content, "intro_campaigns"), "lottery_campaign_id", campaign);
                if (owner == m) throw warn("ME_SFL_AI00016", null);
                if (!"0".equals(introStatus(i))) throw warn("ME_SFL_AI00013", null);
                if (Store.find(arr(m, "introEntered"), "campaign", campaign) != null) throw warn("ME_SFL_AI00012", null);
                if (num(c, "uses", 0) >= num(i, "intro_limit", 0)) throw warn("ME_SFL_AI00011", null);
                c.addProperty("uses", num(c, "uses", 0) + 1);
                m.getAsJsonArray("introEntered").add(obj("campaign", campaign, "code", code));
                return new JsonObject();
            }
        }
        throw warn("ME_SFL_AI00010", null);
    }

    // ---- content feeds ----

    /**
     * The rows of a content list that are out (sent before now) and meant for the caller's usr_kbn (a row with
     * usr_kbn "0" is for members only, as a member's request has usr_kbn "0"), in priority then newest-first order, with only the given fields.
     */
    private List<JsonObject> feed(String kind, JsonObject in, String... fields) {
        boolean memberView = "0".equals(str(in, "usr_kbn"));
        String now = Store.format(new Date());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : list(arr(store.content, kind))) {
            String sent = str(o, o.has("snddat_tmp") ? "snddat_tmp" : "snddat_str_tmp");
            if (sent.compareTo(now) > 0 || ("0".equals(str(o, "usr_kbn")) && !memberView)) continue;
            JsonObject r = new JsonObject();
            for (String f : fields) {
                JsonElement v = o.get(f);
                r.add(f, v != null && f.equals("nextlayout_url") && v.getAsString().startsWith("/") ? Store.GSON.toJsonTree(H + v.getAsString()) : v);
            }
            r.addProperty("_grd", num(o, "yusn_grd", 0));
            r.addProperty("_sent", sent);
            rows.add(r);
        }
        rows.sort(Comparator.comparingInt((JsonObject o) -> num(o, "_grd", 0)).thenComparing(o -> str(o, "_sent"), Comparator.reverseOrder()));
        for (JsonObject r : rows) {
            r.remove("_grd");
            r.remove("_sent");
        }
        return rows;
    }

    /**
     * Today's forecast for an area (GET ?areaCode=, the codes of prefectures_code_weather_api): the seed's day, with
     * the rain chance of each 6-hour span, left empty for the spans that are over; null for an area with none.
     */
    private JsonObject weather(String area) {
        JsonObject w = sub(sub(store.content, "weather"), area);
        if (w.size() == 0) return null;
        Date now = new Date();
        int hour = Integer.parseInt(new SimpleDateFormat("H").format(now));
        JsonArray probs = new JsonArray();
        JsonArray seed = arr(w, "probPrecip");
        for (int i = 0; i < seed.size(); i++) {
            probs.add(obj("time", String.format("%02d-%02d", i * 6, i * 6 + 6), "prob", hour >= i * 6 + 6 ? "" : seed.get(i).getAsString(),
                    "code", String.valueOf(i + 1)));
        }
        String today = new SimpleDateFormat("yyyy/MM/dd").format(now);
        return obj("areaCode", area, "date", today, "time", new SimpleDateFormat("HH:00").format(now),
                "daily", obj("date", today, "dateName", "今日", "maxTemp", str(w, "maxTemp"), "minTemp", str(w, "minTemp"),
                        "telop", str(w, "telop"), "wDescription", str(w, "wDescription"), "probPrecip", probs));
    }

    private static String reader(JsonObject m, JsonObject in) {
        return m != null ? str(m, "memberId") : "p:" + str(in, "popinfo_id");
    }

    /** The "my page" top: each requested content type with its flag ("1": the list is there). */
    private JsonObject topAggregation(JsonObject m, JsonObject in) {
        JsonObject si = new JsonObject();
        for (JsonObject t : list(arr(in, "cntns_type_lst"))) {
            int n = num(t, "disp_item_numb", 0);
            switch (str(t, "cntns_type")) {
                case "002":
                    put(si, "campaign", feed("campaigns", in, "campaign_id", "img_url", "campaign_text", "yusn_grd", "snddat_str_tmp", "nextlayout_url"), n);
                    break;
                case "004": {
                    if (m == null) {
                        si.addProperty("lottery_campaign_get_flg", "0");
                        break;
                    }
                    List<JsonObject> rows = new ArrayList<>();
                    for (JsonObject l : lotteries()) {
                        JsonObject d = lotDisp(m, l);
                        rows.add(obj("lottery_campaign_id", str(d, "lottery_campaign_id"), "lottery_campaign_name", str(d, "lottery_campaign_name"),
                                "establ_num", str(d, "realized_num"), "achiev_flg", str(d, "achieve_flg"), "lottery_campaign_gauge_disp_nm",
                                str(d, "lottery_campaign_gauge_disp_num"), "disp_mttr_rep_necessity", str(d, "disp_mttr_rep_necessity"),
                                "lottery_type", str(d, "lottery_type"), "lottery_trgt_sya_slct_str_tmp", str(d, "lottery_trgt_sya_slct_str_tmp"),
                                "lottery_trgt_sya_slct_end_tmp", str(d, "lottery_trgt_sya_slct_end_tmp")));
                    }
                    put(si, "lottery_campaign", rows, n);
                    si.addProperty("lottery_campaign_ttl_numb", String.valueOf(rows.size()));
                    break;
                }
                case "005": {
                    if (m == null) {
                        si.addProperty("lottery_trgt_flg", "0");
                        break;
                    }
                    List<JsonObject> rows = new ArrayList<>();
                    for (JsonObject e : entries(m)) {
                        rows.add(obj("lottery_campaign_id", str(e, "lottery_campaign_id"), "lottery_campaign_name", str(e, "lottery_campaign_name"),
                                "disp_mttr_rep_necessity", str(e, "disp_mttr_rep_necessity"), "lottery_type", str(e, "lottery_type"),
                                "lottery_subscrp_end_tmp", str(e, "lottery_entry_end_tmp"), "lottery_top_gamen_url", str(e, "lottery_top_gamen_url"),
                                "lottrig_seq_no", str(e, "lottery_seq_no")));
                    }
                    put(si, "lottery_trgt", rows, n);
                    si.addProperty("lottery_trgt_numb", String.valueOf(rows.size()));
                    break;
                }
                case "008": {
                    List<JsonObject> rows = new ArrayList<>();
                    for (JsonObject r : feed("recommends", in, "rcmmndtn_id", "img_url", "rcmmndtn_text", "yusn_grd", "snddat_str_tmp", "nextlayout_url")) {
                        r.addProperty("yusn_grd", str(r, "yusn_grd"));
                        rows.add(r);
                    }
                    put(si, "ossme", rows, n);
                    break;
                }
                case "009":
                    si.addProperty("loyalty_get_flg", m == null ? "0" : "1");
                    if (m != null) si.add("loyalty_prg", loyalty(m));
                    break;
                default:
            }
        }
        return si;
    }

    private static void put(JsonObject si, String kind, List<JsonObject> rows, int n) {
        si.addProperty(kind.equals("lottery_trgt") ? "lottery_trgt_flg" : kind + "_get_flg", "1");
        si.add(kind + "_lst", Store.GSON.toJsonTree(n > 0 && rows.size() > n ? rows.subList(0, n) : rows));
    }

    /** The badge the member has progressed furthest in, with its rank ladder. */
    private JsonObject loyalty(JsonObject m) {
        JsonObject best = null;
        for (JsonObject b : list(arr(store.content, "badges"))) {
            if (best == null || num(sub(m, "badges"), str(b, "badge_id"), 0) > num(sub(m, "badges"), str(best, "badge_id"), 0)) best = b;
        }
        int gauge = num(sub(m, "badges"), str(best, "badge_id"), 0);
        JsonObject[] rank = rank(best, gauge);
        JsonArray ranks = new JsonArray();
        int level = 0;
        for (JsonObject r : list(arr(best, "ranks"))) {
            ranks.add(obj("badge_rnk_level", String.valueOf(++level), "badge_rnk_name", str(r, "name"), "badge_rnk_achiev_trsld", str(r, "trsld"),
                    "badge_rnk_img_url", H + "/img/badge/" + str(best, "badge_id") + "_" + level + ".png"));
        }
        return obj("badge_id", str(best, "badge_id"), "badge_img_url", str(best, "badge_img_url"), "badge_name", str(best, "badge_name"),
                "badge_disp_type", gauge == 0 ? str(best, "badge_disp_type") : "1", "badge_explnb", str(best, "badge_explnb"), "badge_rnk_info_lst", ranks,
                "last_badge_rnk_nm", str(rank[0], "name"), "next_badge_rnk_nm", str(rank[1], "name"), "fdsply_badguge_rsek_num", gauge,
                "fdsply_badge_rnk_achiev_trsld", str(rank[1] == null ? rank[0] : rank[1], "trsld"));
    }
}
