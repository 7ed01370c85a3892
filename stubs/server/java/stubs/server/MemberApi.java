/*
 * Stand-in: the member SDK's back end (manifest meta-data baseURL = http://127.0.0.1:18080/mbaas): device
 * registration (users), app-member login, service resume, logout, omni-token republish, and the ec/ member
 * operations (mail auth codes, id duplication, registration, member info, nanaco, agreement versions, SSO URL, the
 * registration type of a mail address for the password reminder).
 * Errors use the SDK's {"error":{code,message,causedResource,detailMessage}} body.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class MemberApi {
    private final Store store;

    MemberApi(Store store) {
        this.store = store;
    }

    /** Ends a request with an SDK error answer. */
    private static final class Fail extends Exception {
        final int status;
        final String code, detail;

        Fail(int status, String code, String detail) {
            super(code, null, false, false);
            this.status = status;
            this.code = code;
            this.detail = detail;
        }
    }

    /** A site error (ME_OMZ_AE0031): resultCode "050" becomes a business exception, "100" a service exception. */
    private static Fail site(String resultCode, String messageCode, String message) {
        JsonObject d = LocalServer.obj("resultCode", resultCode, "messageCode", messageCode, "message", message,
                "connectorResultCode", "", "errorMessages", new String[0], "exceptionOutputLogLevel", "INFO");
        return new Fail(400, "ME_OMZ_AE0031", Store.GSON.toJson(d));
    }

    void handle(LocalServer.Call c) throws IOException {
        String path = c.path.replaceAll("/+$", "");
        try {
            // The app's id and key (manifest meta-data appId, apiKey) as the seed data names them.
            JsonObject app = store.content.getAsJsonObject("settings");
            if (!c.header("X-APP-ID").equals(Store.str(app, "mbaas_app_id")) || !c.header("X-API-KEY").equals(Store.str(app, "mbaas_api_key"))) {
                throw new Fail(401, "ME_OMZ_AE0023", "");
            }
            JsonObject in = c.json();
            if (in == null) throw new Fail(400, "ME_OMZ_AE0001", "");
            if (path.equals("/users") && c.method.equals("POST")) {
                String id = Store.newId(32);
                store.devices.put(id, LocalServer.obj("_id", id, "deviceId", id, "ext", new JsonObject()));
                c.json(200, LocalServer.obj("uri", LocalServer.HOST + "/mbaas/users/" + id, "result", store.devices.get(id)));
                return;
            }
            if (path.startsWith("/users/")) {
                JsonObject device = store.devices.get(path.split("/")[2]);
                if (device == null) throw new Fail(404, "ME_OMZ_AE0004", "");
                if (c.method.equals("PUT")) {
                    if (path.endsWith("/device")) device.add("device", in);
                    else device.add("ext", in.has("ext") ? in.get("ext") : in);
                }
                c.json(200, LocalServer.obj("result", device));
                return;
            }
            if (!store.devices.containsKey(c.header("X-DEVICE-ID"))) throw new Fail(401, "ME_OMZ_AE0023", "");
            JsonObject session = store.sessions.get(c.header("X-AUTH-TOKEN"));
            switch (path) {
                case "/auth/loginAppMember":
                case "/auth/serviceResumeUsageAppMember":
                    c.json(200, LocalServer.obj("result", login(in)));
                    return;
                case "/auth/republishOmniToken": {
                    String old = Store.str(in, "omniToken");
                    Object m = store.tokenMember(old);
                    // A token whose session was ended elsewhere: the site asks for a new login (the app's re-login answer).
                    if (store.endedTokens.contains(old)) throw site("050", "ME_OSD_CW01014", "パスワードが変更されました。再度ログインしてください");
                    if (m == null) throw new Fail(401, "ME_OMZ_AE0039", "");
                    JsonObject member = (JsonObject) store.omniTokens.get(old)[0];
                    agree(member, in);
                    requireAgreement(member);
                    store.omniTokens.remove(old);
                    c.json(200, LocalServer.obj("result", LocalServer.obj("omniToken", store.issueOmniToken(member))));
                    return;
                }
                case "/auth/logout":
                    if (session != null) store.dropTokens(session);
                    c.json(200, LocalServer.obj("result", new JsonObject()));
                    return;
                default:
                    if (!path.startsWith("/ec/")) throw new Fail(404, "ME_OMZ_AE0004", "");
                    c.json(200, ec(path.substring(path.lastIndexOf('/') + 1).toLowerCase(), in, session));
            }
        } catch (Fail f) {
            c.json(f.status, LocalServer.obj("error", LocalServer.obj("code", f.code, "message", f.code,
                    "causedResource", path, "detailMessage", f.detail)));
        }
    }

    private JsonObject login(JsonObject in) throws Fail {
        JsonObject m = store.members.get(Store.str(in, "sevenAndId").toLowerCase());
        if (Store.str(in, "sevenAndId").isEmpty() || Store.str(in, "password").isEmpty()) throw new Fail(400, "ME_OMZ_AE0001", "");
        if (m == null || !Store.str(m, "password").equals(Store.str(in, "password"))) {
            throw site("050", "ME_OSD_CW01011", "IDまたはパスワードが正しくありません");
        }
        agree(m, in);
        requireAgreement(m);
        // Each session is told its full lottery gauges once again (AppCenterApi get_lotcampaign_list).
        m.remove("achieveNotified");
        String token = "AT" + Store.newId(30);
        store.sessions.put(token, m);
        return LocalServer.obj("token", token, "memberId", Store.str(m, "memberId"), "memberIdHash", hash(Store.str(m, "memberId")),
                "omniToken", store.issueOmniToken(m), "agreementDispDivision", "0",
                "nanacoNo", Store.str(m, "nanacoNo"), "nanacoType", Store.str(m, "nanacoType"),
                "memberRegistrationType", Store.str(m, "mmbrRgstType"), "barcodeNo", Store.str(m, "barcodeNo"),
                "rankAndMileInfo", LocalServer.obj("rankInfo", Store.str(m, "rankInfo"), "mileInfo", Store.str(m, "mileBalance")));
    }

    /** Records the agreement versions that a login or republish carries. */
    private static void agree(JsonObject m, JsonObject in) {
        if (!Store.str(in, "jigyoCompanyAppAgreementVer").isEmpty()) m.addProperty("agreementVer", Store.str(in, "jigyoCompanyAppAgreementVer"));
        if (!Store.str(in, "sevenidMmbrAgreementVer").isEmpty()) m.addProperty("sevenidAgreementVer", Store.str(in, "sevenidMmbrAgreementVer"));
    }

    /** Which terms the member has yet to agree to: "1" the 7iD terms, "2" the app's, "3" both, "0" none. */
    private String division(JsonObject m) {
        JsonObject latest = store.content.getAsJsonObject("notices").getAsJsonObject("agreement");
        boolean app = Store.num(m, "agreementVer", 0) < Store.num(latest, "jigyoCompanyAppNewVer", 0);
        boolean sevenId = Store.num(m, "sevenidAgreementVer", 0) < Store.num(latest, "sevenidLatestAgreementVer", 0);
        return app && sevenId ? "3" : sevenId ? "1" : app ? "2" : "0";
    }

    /**
     * Logins and token republishes of a member with terms to agree to fail with ME_OMZ_AE0014: pattern "RC" (agree
     * again) or "FC" (never agreed to the app's terms), with the division of the terms to show.
     */
    private void requireAgreement(JsonObject m) throws Fail {
        String division = division(m);
        if (division.equals("0")) return;
        JsonObject latest = store.content.getAsJsonObject("notices").getAsJsonObject("agreement");
        JsonObject d = LocalServer.obj("memberAuthPatternNo", Store.str(m, "agreementVer").isEmpty() ? "FC" : "RC",
                "agreementDispDIvision", division, "memberRegistrationType", Store.str(m, "mmbrRgstType"),
                "omniAgreementDispUrl", Store.str(latest, "omniAgreementDispUrl"), "appNegaFlgInfo", new JsonObject[0]);
        throw new Fail(400, "ME_OMZ_AE0014", Store.GSON.toJson(d));
    }

    /** A seed birthday (yyyy-MM-dd) in the SDK's Jackson date format; other values as they came in. */
    private static String birthday(String s) {
        if (!s.matches("\\d{4}-\\d{2}-\\d{2}")) return s;
        return java.time.LocalDate.parse(s).atStartOfDay().format(
                java.time.format.DateTimeFormatter.ofPattern("MMM d, yyyy h:mm:ss a", java.util.Locale.ENGLISH));
    }

    static String hash(String memberId) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(memberId.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ec/ member operations, told apart by the last path segment (operation or bean name). */
    private JsonObject ec(String op, JsonObject in, JsonObject session) throws Fail {
        JsonObject latest = store.content.getAsJsonObject("notices").getAsJsonObject("agreement");
        if (op.contains("memberregistrationtyperefer")) {
            // Password reminder: the registration type of the mail's member and a one-time key for the reminder page.
            JsonObject m = store.members.get(Store.str(in, "mailAddress").trim().toLowerCase());
            if (m == null) throw site("050", "ME_OSD_CW01012", "このメールアドレスは登録されていません");
            String key = "AK" + Store.newId(20);
            store.authCodes.put(key, LocalServer.obj("authAccessKey", key, "authCode", "", "mail", Store.str(m, "sevenAndId"),
                    "checked", false, "tries", 0, "expires", Store.now() + 30 * 60_000L));
            return LocalServer.obj("memberRegistrationType", Store.str(m, "mmbrRgstType"), "oneTimeAccessKey", key);
        }
        if (op.contains("authcodeissue") || op.contains("issueappmemberauthcode")) {
            String mail = Store.str(in, "mailAddressForDeliveryConfirm").trim();
            if (mail.isEmpty()) throw site("100", "ME_OSD_CE02027", "メールアドレスを入力してください");
            if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw site("100", "ME_OSD_CE02027", "メールアドレスの形式が正しくありません");
            if (mail.length() > 256) throw site("100", "ME_OSD_CE02028", "メールアドレスが長すぎます");
            String key = "AK" + Store.newId(20);
            store.authCodes.put(key, LocalServer.obj("authAccessKey", key, "authCode", Store.digits(6), "mail", mail,
                    "checked", false, "tries", 0, "expires", Store.now() + 30 * 60_000L));
            return LocalServer.obj("authAccessKey", key, "mailAddressDuplicationFlg", store.members.containsKey(mail.toLowerCase()) ? "1" : "0");
        }
        if (op.contains("authcodecheck") || op.contains("checkappmemberauthcode")) {
            JsonObject code = store.authCodes.get(Store.str(in, "authAccessKey"));
            String given = Store.str(in, "authCode");
            if (given.isEmpty()) throw site("100", "ME_OSD_CE02032", "認証コードを入力してください");
            if (!given.matches("\\d{6}")) throw site("100", "ME_OSD_CE02033", "認証コードの形式が正しくありません");
            if (code == null || code.get("expires").getAsLong() < Store.now()) throw site("100", "ME_OSD_CE02035", "認証コードの有効期限が切れています");
            if (code.get("tries").getAsInt() >= 5) throw site("100", "ME_OSD_CE02037", "認証コードの入力回数が上限を超えました");
            code.addProperty("tries", code.get("tries").getAsInt() + 1);
            if (!Store.str(code, "authCode").equals(given)) throw site("100", "ME_OSD_CE02038", "認証コードが一致しません");
            code.addProperty("checked", true);
            return new JsonObject();
        }
        if (op.contains("idduplication")) {
            String id = Store.str(in, "sevenAndId").toLowerCase();
            return LocalServer.obj("authAccessKey", "", "mailAddressDuplicationFlg", store.members.containsKey(id) ? "1" : "0");
        }
        if (op.contains("appmemberregist") || op.contains("registerappmember")) return register(in, latest);
        if (op.contains("omnilatestagreement") || op.contains("omniusepolicy")) {
            return LocalServer.obj("jigyoCompanyAppNewVer", Store.str(latest, "jigyoCompanyAppNewVer"),
                    "sevenidLatestAgreementVer", Store.str(latest, "sevenidLatestAgreementVer"),
                    "omniAgreementDispUrl", Store.str(latest, "omniAgreementDispUrl"));
        }
        if (op.contains("ssoauthurl")) {
            // An expired token is a site service error, on which the app republishes it and asks again.
            Object owner = store.tokenMember(Store.str(in, "omniToken"));
            if ("stale".equals(owner)) throw site("100", "ME_OSD_CF11006", "オムニトークンの有効期限が切れています");
            if (!(owner instanceof JsonObject)) throw new Fail(401, "ME_OMZ_AE0038", "");
            String url = LocalServer.HOST + "/sso/auth?app=" + Store.str(in, "ssoAppId") + "&state=" + Store.str(in, "state")
                    + "&next=" + Store.str(in, "accessUrl") + "&token=" + Store.str(in, "omniToken");
            return LocalServer.obj("ssoAuthUrl", url, "omniToken", Store.str(in, "omniToken"));
        }
        if (session == null) throw new Fail(401, "ME_OMZ_AE0040", "");
        JsonObject m = session;
        if (op.contains("appmemberinforefer") || op.contains("referappmemberinfo")) {
            JsonObject basic = LocalServer.obj("loginIdDivision", "1", "mailAddress1", Store.str(m, "sevenAndId"),
                    "sexDivision", Store.str(m, "sexDivision"), "birthday", birthday(Store.str(m, "birthday")),
                    "sevenidMmbrAgreementVer", Store.str(m, "sevenidAgreementVer"), "mmbrRgstType", Store.str(m, "mmbrRgstType"),
                    "memberStsDivision", "0", "addressCd1", Store.str(m, "addressCd1"), "addressPrefectures", Store.str(m, "residenceName"),
                    "authTelno", "", "loginTwoFactorAuthRequiredFlg", "0", "relationTblUpdateDT", "2026-01-01 00:00:00.0");
            for (String k : new String[]{"lastName", "firstName", "lastNameKana", "firstNameKana", "addressCity", "addressCityOaza",
                    "addressCityBlock", "addressHouseNum", "addressApartment"}) basic.addProperty(k, Store.str(m, k));
            String[] tel = (Store.str(m, "telNo1") + "--").split("-", -1);
            basic.addProperty("telNo1First", tel[0]);
            basic.addProperty("telNo1Middle", tel[1]);
            basic.addProperty("telNo1Last", tel[2]);
            return LocalServer.obj(
                    "memberBasicInfo", basic,
                    "appCmnInfoMstInfo", LocalServer.obj("residenceCd", Store.str(m, "residenceCd"), "residenceName", Store.str(m, "residenceName")),
                    "sevenAndIdMstInfo", LocalServer.obj("sevenAndId", Store.str(m, "sevenAndId"), "sevenAndIdDivision", "1"),
                    "nanacoMstInfo", LocalServer.obj("nanacoNo", Store.str(m, "nanacoNo"), "nanacoType", Store.str(m, "nanacoType")),
                    "jigyoCompanyAppUseStatusInfo", LocalServer.obj("jigyoCompanyAppAgreementVer", Store.str(m, "agreementVer"),
                            "useStsFlg", "1", "barcodeNo", Store.str(m, "barcodeNo")),
                    "firstLoginKbn", m.has("firstLoginDone") ? "0" : "1");
        }
        if (op.contains("nanaco")) {
            if (Store.str(m, "nanacoNo").isEmpty()) throw site("050", "ME_OSD_CW04009", "nanaco番号が登録されていません");
            String now = Store.format(new java.util.Date());
            // The points' expiry titles, as the card's dates show: the end of this March, or of next March from April on, then a year later.
            java.util.Calendar today = java.util.Calendar.getInstance();
            int year = today.get(java.util.Calendar.YEAR) + (today.get(java.util.Calendar.MONTH) >= java.util.Calendar.APRIL ? 1 : 0);
            String limit1 = year + "年3月末", limit2 = (year + 1) + "年3月末";
            JsonObject info = LocalServer.obj("nanacoNo", Store.str(m, "nanacoNo"), "eMoney", Store.str(m, "eMoney"),
                    "point1", Store.str(m, "pointAll"), "point2", "0", "pointAll", Store.str(m, "pointAll"), "totalDate", now,
                    "dispTimeLimit1", limit1, "dispTimeLimit2", limit2, "centerEMoney", Store.str(m, "centerEMoney"),
                    "centerPoint1", Store.str(m, "centerPointAll"), "centerPoint2", "0", "centerPointAll", Store.str(m, "centerPointAll"),
                    "centerTotalDate", now, "dispCenterTimeLimit1", limit1, "dispCenterTimeLimit2", limit2);
            return LocalServer.obj("nanacoMstInfo", LocalServer.obj("nanacoNo", Store.str(m, "nanacoNo"), "nanacoType", Store.str(m, "nanacoType")),
                    "nanacoInfoOriginalInfo", info, "status", "0");
        }
        throw new Fail(404, "ME_OMZ_AE0004", "");
    }

    /** Creates the member once the mail code of its access key has been checked; answers its first omni token. */
    private JsonObject register(JsonObject in, JsonObject latest) throws Fail {
        JsonObject code = store.authCodes.get(Store.str(in, "authAccessKey"));
        if (code == null || !code.get("checked").getAsBoolean()) throw site("100", "ME_OSD_CE02035", "メール認証が完了していません");
        JsonObject id = in.has("sevenAndIdMstInfo") ? in.getAsJsonObject("sevenAndIdMstInfo") : new JsonObject();
        JsonObject basic = in.has("memberBasicInfo") ? in.getAsJsonObject("memberBasicInfo") : new JsonObject();
        JsonObject common = in.has("appCommonMstInfo") ? in.getAsJsonObject("appCommonMstInfo") : new JsonObject();
        JsonObject use = in.has("jigyoCompanyAppUseStatusInfo") ? in.getAsJsonObject("jigyoCompanyAppUseStatusInfo") : new JsonObject();
        String sevenAndId = Store.str(id, "sevenAndId").isEmpty() ? Store.str(code, "mail") : Store.str(id, "sevenAndId");
        String password = Store.str(id, "password");
        if (password.length() < 6) throw new Fail(400, "ME_OMZ_AE0002", "");
        if (store.members.containsKey(sevenAndId.toLowerCase())) throw site("100", "ME_OSD_CE03005", "このIDは既に登録されています");
        String n = String.format("%06d", store.members.size() + 1);
        JsonObject m = LocalServer.obj("sevenAndId", sevenAndId, "password", password, "memberId", "M" + n,
                "lastName", "", "firstName", "", "sexDivision", Store.str(basic, "sexDivision"), "birthday", Store.str(basic, "birthday"),
                "addressCd1", Store.str(common, "residenceCd"), "residenceCd", Store.str(common, "residenceCd"),
                "residenceName", Store.str(common, "residenceName"), "nanacoNo", "", "nanacoType", "", "eMoney", "0", "pointAll", "0",
                "centerEMoney", "0", "centerPointAll", "0", "barcodeNo", "2900000" + n, "mileBalance", "0", "rankInfo", "0",
                "mmbrRgstType", "0", "agreementVer", Store.str(use, "jigyoCompanyAppAgreementVer"),
                "sevenidAgreementVer", Store.str(basic, "sevenidMmbrAgreementVer"),
                "coupons", new String[]{"C0001"}, "badges", new JsonObject(), "lotteries", new JsonObject(),
                "favoriteProducts", new String[0], "favoriteShops", new String[0]);
        store.addMember(m);
        store.authCodes.remove(Store.str(in, "authAccessKey"));
        return LocalServer.obj("omniToken", store.issueOmniToken(m), "jigyoCompanyAppNewVer", Store.str(latest, "jigyoCompanyAppNewVer"),
                "sevenidLatestAgreementVer", Store.str(latest, "sevenidLatestAgreementVer"));
    }
}
