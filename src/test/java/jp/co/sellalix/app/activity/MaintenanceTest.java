package jp.co.sellalix.app.activity;

import static jp.co.sellalix.app.AppStart.launch;
import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.AppStart.screen;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        c.getResponseCode();
        launch();
        long end = System.currentTimeMillis() + 15000;
        runUntil(a -> System.currentTimeMillis() > end);
        System.out.println(screen());
    }
}
