/*
 * Checks that a member following the app's mile deep link is sent out of the app to the local
 * server's SSO auth page, with the app parameter bpc.
 */
package jp.co.sellalix.app.activity;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MileTest {

    /** The mile link opens the member's mile page in the browser, signed in through the SSO URL. */
    @Test
    public void mileLinkOpensTheMilePageSignedIn() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        Screens.link(main.getString(R.string.url_scheme) + "://" + main.getString(R.string.url_scheme_host_mile));
        Uri page = Screens.awaitOutside().getData();
        // Joining only scheme, authority and path drops the query, so the auth address is compared
        // apart from its parameters; the app parameter is checked on the next line.
        assertEquals(LocalServer.HOST + "/sso/auth", page.getScheme() + "://" + page.getAuthority() + page.getPath());
        assertEquals("bpc", page.getQueryParameter("app"));
    }
}
