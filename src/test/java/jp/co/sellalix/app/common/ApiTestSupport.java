package jp.co.sellalix.app.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.api.ApiResponseListener;
import app.api.BaseApiListener;
import app.api.PropertyListener;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import sinm.oc.mz.MbaasEnvironment;
import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.exception.MbaasException;
import stubs.server.LocalServer;

/**
 * The API tests' shared part: the local server with fresh seed data, the shared HTTP clients (which the application
 * builds at its start), a member's login, and the wait for a callback.
 */
public abstract class ApiTestSupport {
    protected Context context;

    @Before
    public void freshServer() throws IOException {
        admin("reset");
        context = RuntimeEnvironment.getApplication();
        HttpClients.initialize(context);
    }

    /** Calls an admin path of the local server (reset, config?..., expire-tokens). */
    public static void admin(String path) throws IOException {
        LocalServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.HOST + "/__admin/" + path).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Logs a seed member in through the member SDK, as the login screen does; returns the omni token. */
    protected String login(String id, String password) throws Exception {
        MbaasEnvironment.initialize(context);
        return MbaasMember.loginAppMember(id, password).getOmniToken();
    }

    /** What a request reported: which callback, and its status. */
    public abstract static class Reported implements BaseApiListener {
        public volatile String callback;
        public int status;

        @Override
        public void onMaintenance(int id) {
            callback = "maintenance";
        }

        @Override
        public void onNetworkError(int id) {
            callback = "network";
        }
    }

    /** The listener of the API requests: the model of a success, the commonInfo of an error. */
    public static class Result extends Reported implements ApiResponseListener {
        public ResponseModel model;
        public CommonInfo info;

        @Override
        public void onResponseSuccess(int id, int status, ResponseModel model) {
            this.status = status;
            this.model = model;
            callback = "success";
        }

        @Override
        public void onResponseError(int id, int status, CommonInfo info, MbaasException error) {
            this.status = status;
            this.info = info;
            callback = "error";
        }

        @SuppressWarnings("unchecked")
        public <T> T model() {
            return (T) model;
        }

        /** resultCode/messageCode of the success's commonInfo. */
        public String code() {
            return model.getCommonInfo().getResultCode() + "/" + model.getCommonInfo().getMessageCode();
        }
    }

    /** The listener of the property file, as the splash screen has it. */
    public static class PropertyResult extends Reported implements PropertyListener {
        public AppProperty property;

        @Override
        public void onPropertyResponse(int id, int status, AppProperty property) {
            this.status = status;
            this.property = property;
            callback = "property";
        }

        @Override
        public void onPropertyError(int id, int status) {
            this.status = status;
            callback = "propertyError";
        }
    }

    /** Runs the main looper until the request has called back (at most 20 s), and checks which callback it was. */
    protected static <T extends Reported> T await(String expected, T r) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (r.callback == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, r.callback);
        return r;
    }
}
