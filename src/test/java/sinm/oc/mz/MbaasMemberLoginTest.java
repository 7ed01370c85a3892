/*
 * Drives the SDK's member calls over real HTTP against an in-process HttpServer. setUp binds the
 * server and writes the manifest meta-data that points the SDK at it. answer fakes the
 * registration and login endpoints and records every request. Each test calls
 * MbaasEnvironment.initialize before any MbaasMember call, because the login sends the device id
 * that registration returned. tearDown stops the server and clears the SDK's static device id.
 */
package sinm.oc.mz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.GoogleApiAvailability;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sinm.oc.mz.bean.auth.io.AppMemberLoginOVO;
import sinm.oc.mz.exception.MbaasAuthException;

/**
 * The member path against a small server on a free port: initialize registers the device from the
 * manifest meta-data, and a login stores the auth data and sends the device id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MbaasMemberLoginTest {

    private HttpServer server;
    /**
     * The server's dispatcher thread appends here while the test thread reads, hence a concurrent
     * list; JUnit makes a new instance per test, so index 0 is always that test's first request.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Written on the server thread and read by the test thread, so it is volatile.
     */
    private volatile String loginDeviceHeader;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mbaas/", this::answer);
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("apiKey", "test-key");
        metaData.putString("appId", "test-app");
        metaData.putString("baseURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/mbaas");
        // Play services code reads this entry from the manifest, so it is set alongside the SDK's
        // own keys.
        metaData.putInt("com.google.android.gms.version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // Replaces the meta-data that Robolectric's PackageManager hands back, which is where the
        // SDK reads its keys.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The SDK keeps the device id in a static; the next test class registers with its own server.
        MbaasEnvironment.setDeviceId("");
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Each record has the form "POST /mbaas/users test-app"; the tests compare against this
        // exact string.
        requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("X-APP-ID"));
        int status = 200;
        String reply;
        try {
            if (path.equals("/mbaas/users")) {
                reply = "{\"uri\":\"users/dev-1\",\"result\":{\"_id\":\"1\",\"deviceId\":\"dev-1\"}}";
            } else if (path.equals("/mbaas/auth/loginAppMember")) {
                // Captured before the body is parsed, so it is recorded even for a failing login.
                loginDeviceHeader = exchange.getRequestHeaders().getFirst("X-DEVICE-ID");
                JSONObject req = new JSONObject(body);
                // Both the password "pw" and agreement version "1.0" must match; optString yields
                // "" when the field is absent, which falls to the 400 branch.
                if ("pw".equals(req.getString("password")) && "1.0".equals(req.optString("jigyoCompanyAppAgreementVer"))) {
                    reply = "{\"result\":{\"token\":\"tok-1\",\"memberId\":\"m-1\",\"memberIdHash\":\"hash-1\","
                            + "\"omniToken\":\"omni-1\",\"memberRegistrationType\":\"0\"}}";
                } else {
                    status = 400;
                    // The test expects the SDK to turn this into LOGIN_AUTHENTICATION_FAILED with
                    // pattern number "3", read from detailMessage.
                    reply = new JSONObject().put("error", new JSONObject().put("code", "ME_OMZ_AE0014")
                            .put("message", "login failed").put("detailMessage", "{\"memberAuthPatternNo\":\"3\"}")).toString();
                }
            } else {
                status = 404;
                reply = "{}";
            }
        } catch (Exception e) {
            // A body that is not JSON still gets a reply, so the SDK sees a 500 instead of a
            // dropped connection.
            status = 500;
            reply = "{}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length is known up front, so the reply goes out with a fixed Content-Length.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void initializeRegistersDeviceAndLoginStoresAuth() throws Exception {
        // The assertions right after it show that registration has finished by the time initialize
        // returns.
        MbaasEnvironment.initialize(RuntimeEnvironment.getApplication());

        assertEquals("POST /mbaas/users test-app", requests.get(0));
        assertEquals("dev-1", MbaasEnvironment.getDeviceId());

        try {
            // The success call below passes the same arguments, so only the password decides the
            // outcome.
            MbaasMember.loginAppMember("user@example.com", "bad", null, null, null, "1.0", "2.0");
            fail();
        } catch (MbaasAuthException e) {
            assertEquals(MbaasAuthException.Code.LOGIN_AUTHENTICATION_FAILED, e.getCode());
            assertEquals("3", e.getMemberAuthPatternNo());
        }
        // A rejected login leaves the SDK logged out.
        assertFalse(MbaasMember.isLogin());

        AppMemberLoginOVO ovo = MbaasMember.loginAppMember("user@example.com", "pw", null, null, null, "1.0", "2.0");

        // The login header carries the id from the registration reply.
        assertEquals("dev-1", loginDeviceHeader);
        assertEquals("omni-1", ovo.getOmniToken());
        assertEquals("0", ovo.getMemberRegistrationType());
        assertTrue(MbaasMember.isLogin());
        assertEquals("hash-1", MbaasMember.getMemberIdHash());
    }

    @Test
    public void initializeRegistersAgainWhenTheStoredDeviceIdCannotBeDecrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A cut-off value under the device id's key: its five bytes are not a whole cipher block.
        context.getSharedPreferences("sinm.oc.mz.userdata", Context.MODE_PRIVATE).edit()
                .putString(AESUtil.getInstance().encrypt("SYS_DEVICEID"), "AAAAAAA=").commit();

        // The stored id cannot be decrypted, so the SDK registers again instead of failing; the
        // POST and the fresh id show this.
        MbaasEnvironment.initialize(context);

        assertEquals("POST /mbaas/users test-app", requests.get(0));
        assertEquals("dev-1", MbaasEnvironment.getDeviceId());
    }
}
