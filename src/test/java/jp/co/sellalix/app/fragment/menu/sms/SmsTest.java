package jp.co.sellalix.app.fragment.menu.sms;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.startAsMember;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MenuLinkTest;

/**
 * The new-arrival mail service's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    /** J26: with the location allowed, the mail service's store map link opens the map at the device's location. */
    @Test
    public void storeMapAtTheDevice() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.66);
        here.setLongitude(139.744);
        here.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        startAsMember();
        click(R.id.memberSMS);
        WebView page = (WebView) Screens.view(Screens.await(SmsFragment.class), R.id.webView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:18080/web/sms_location.html?p_s1=mail");
        await(a -> String.valueOf(MenuLinkTest.loaded(a)).equals("http://127.0.0.1:18080/web/sms_map.html?p_s1=mail&lat=35.66&lon=139.744"));
    }
}
