package jp.co.sellalix.app.activity;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.launch;
import static jp.co.sellalix.app.AppStart.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.sellalix.app.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.LocalServer;

/**
 * Maintenance and updates announced by the app property.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

    /** J32: during maintenance the app stops on the start screen with the maintenance notice. */
    @Test
    public void maintenanceBlocksTheStart() throws Exception {
        LocalServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.HOST + "/__admin/config?maintenance=1").openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        launch();
        await(a -> shows(a, "ErrorDialogFragment"));
        assertTrue(AppStart.screen(), AppStart.current() instanceof SplashActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("ただいまメンテナンス中です", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
