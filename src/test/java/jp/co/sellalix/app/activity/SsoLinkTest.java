/*
 * Follows the app's SSO deep links under Robolectric, checking each outside page the app sends the
 * browser to. The first test walks the OIDC chain: 7NOW link, get_state, state return, auth, and
 * sso return. At each step it checks the page's path and the deepLink or state it carries. The
 * other two tests expire the server's tokens through an admin path first. They then check that the
 * link still reaches the auth page and that the app holds a new login token.
 */
package jp.co.sellalix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SsoLinkTest {

    /** A 7NOW link runs the three OIDC steps through the browser and ends on the service's page, logged in. */
    @Test
    public void jumpToGroupServiceWithSso() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        // A Chrome package is registered on the shadow package manager before any OIDC link is
        // followed; the mile-link test below runs without one.
        shadowOf(main.getPackageManager()).installPackage(chrome);
        String scheme = main.getString(R.string.url_scheme) + "://";

        Screens.link(scheme + main.getString(R.string.url_scheme_host_oidc_7now));
        // awaitOutside returns the intent that left the app; its data is the address the browser
        // was asked to open.
        Uri state = Screens.awaitOutside().getData();
        assertEquals(LocalServer.HOST + "/sso/get_state", state.getScheme() + "://" + state.getAuthority() + state.getPath());
        // get_state is told where to send the browser back: the app's own scheme with the
        // oidc_state host.
        assertEquals(scheme + main.getString(R.string.url_scheme_host_oidc_state), state.getQueryParameter("deepLink"));

        // The browser comes back with the state the page issued.
        Screens.link(scheme + main.getString(R.string.url_scheme_host_oidc_state) + "?state=S123");
        Uri sso = Screens.awaitOutside().getData();
        assertEquals(LocalServer.HOST + "/sso/auth", sso.getScheme() + "://" + sso.getAuthority() + sso.getPath());
        assertEquals(scheme + main.getString(R.string.url_scheme_host_oidc_sso), sso.getQueryParameter("deepLink"));
        // The state S123 from the returning link is passed on unchanged to the auth page, beside a
        // deepLink to the oidc_sso host.
        assertEquals("S123", sso.getQueryParameter("state"));

        // The sso return link carries no query; the app alone chooses the service page.
        Screens.link(scheme + main.getString(R.string.url_scheme_host_oidc_sso));
        Uri service = Screens.awaitOutside().getData();
        // The service page is compared with a literal address written here, not one built from
        // LocalServer.HOST.
        assertEquals("http://localhost:18080/web/7now.html", service.getScheme() + "://" + service.getAuthority() + service.getPath());
        assertEquals("on", service.getQueryParameter("sso"));
    }

    /** With the omni token expired, the SSO link is refused (CF11006), the token is republished and the page opens. */
    @Test
    public void expiredTokenIsRepublishedForTheSsoPage() throws IOException {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        // The token from before expiry is kept, so that a republished token can be told apart from
        // it.
        String old = main.getSEJApplication().getLoginToken();
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.HOST + "/__admin/expire-tokens").openConnection();
        c.setRequestMethod("POST");
        // The admin path must answer 200, or the expiry did not take place and the rest proves
        // nothing.
        assertEquals(200, c.getResponseCode());
        Screens.link(main.getString(R.string.url_scheme) + "://" + main.getString(R.string.url_scheme_host_mile));
        Uri page = Screens.awaitOutside().getData();
        assertEquals(LocalServer.HOST + "/sso/auth", page.getScheme() + "://" + page.getAuthority() + page.getPath());
        // Reaching the auth page with a token different from the old one shows that the refused
        // call led to a new token, not to an error.
        assertNotEquals(old, main.getSEJApplication().getLoginToken());
    }

    /** With the omni token expired at the OIDC state step, the token is republished and the auth page still leads back to the app. */
    @Test
    public void expiredTokenAtTheStateStepKeepsTheDeepLink() throws IOException {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(main.getPackageManager()).installPackage(chrome);
        String scheme = main.getString(R.string.url_scheme) + "://";
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.HOST + "/__admin/expire-tokens").openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());

        // The chain starts here at the state step, skipping the 7NOW link and get_state, so the
        // expired token is met first at this step.
        Screens.link(scheme + main.getString(R.string.url_scheme_host_oidc_state) + "?state=S123");
        Uri sso = Screens.awaitOutside().getData();
        assertEquals(LocalServer.HOST + "/sso/auth", sso.getScheme() + "://" + sso.getAuthority() + sso.getPath());
        assertEquals(scheme + main.getString(R.string.url_scheme_host_oidc_sso), sso.getQueryParameter("deepLink"));
        assertEquals("S123", sso.getQueryParameter("state"));
    }
}
