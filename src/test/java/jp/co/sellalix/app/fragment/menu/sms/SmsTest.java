/*
 * Checks the mail service's store map link: with the device placed at a fixed position and a
 * member logged in, the link is handed to the mail page's web client, and the test waits until a
 * screen loads the map address carrying those coordinates.
 */
package jp.co.sellalix.app.fragment.menu.sms;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.startAsMember;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MenuLinkTest;
import jp.co.sellalix.app.fragment.NearbyTest;

/**
 * The new-arrival mail service's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    /** With the location allowed, the mail service's store map link opens the map at the device's location. */
    @Test
    public void storeMapAtTheDevice() {
        // These coordinates reappear in the expected address as lat=35.66 and lon=139.744.
        NearbyTest.deviceAt(35.66, 139.744);
        startAsMember();
        click(R.id.memberSMS);
        WebView page = (WebView) Screens.view(Screens.await(SmsFragment.class), R.id.webView);
        // Passing the link straight to the page's client stands in for a tap on it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:18080/web/sms_location.html?p_s1=mail");
        // The coordinates follow the link's own p_s1 query; String.valueOf keeps a screen with
        // nothing loaded from failing the comparison.
        await(a -> String.valueOf(MenuLinkTest.loaded(a)).equals("http://127.0.0.1:18080/web/sms_map.html?p_s1=mail&lat=35.66&lon=139.744"));
    }
}
