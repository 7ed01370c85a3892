/*
 * Robolectric tests of the ways a logged-in member ends up logged out and back on the login-mode
 * choice. Each test starts the app through AppStart and drives its screens. Most tests first end
 * the member's sessions on the local server, then do something that sends a member request. The
 * tests then wait for LoginModeSelectFragment and check that the application holds no login token.
 */
package jp.co.sellalix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.ApiTestSupport;
import jp.co.sellalix.app.common.SEJApplication;
import sinm.oc.mz.MbaasMember;
import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /** The menu's logout row signs the member out and returns to the login-mode choice. */
    @Test
    public void logOut() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        // This precondition makes the later assertFalse show that the logout itself cleared the
        // login.
        assertTrue(MbaasMember.isLogin());
        main.openDrawer();
        main.findViewById(R.id.logout).performClick();

        AppStart.await(a -> AppStart.shows(a, "LoginModeSelectFragment"));
        assertFalse(MbaasMember.isLogin());
        // The token is checked on the application as well as through MbaasMember, since both must
        // be cleared.
        assertNull(((SEJApplication) main.getApplication()).getLoginToken());
    }

    /** Once the member's sessions end elsewhere, a member request gets 052; the re-login dialog logs out to the login-mode choice. */
    @Test
    public void endedSessionAsksToLogInAgain() throws IOException {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        // The sessions end only on the server, so the app keeps a token that the next member
        // request will find refused.
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.HOST + "/__admin/end-sessions").openConnection();
        c.setRequestMethod("POST");
        // Checking the status first ensures the sessions have ended before the coupon tap sends
        // its request.
        assertEquals(200, c.getResponseCode());
        main.findViewById(R.id.coupon).performClick();
        // The run stops as soon as the re-login alert shows, so the dialog can be read before
        // anything is tapped.
        AppStart.runUntil(a -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.appcenter_error_require_relogin_passreset),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button of the re-login alert is the one that carries out the logout.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.await(a -> AppStart.shows(a, "LoginModeSelectFragment"));
        assertNull(main.getSEJApplication().getLoginToken());
    }

    /** A 052 answer to a request that the activity itself sends (the agreement check, 313) logs out through dialog 298 and request 398. */
    @Test
    public void endedSessionLogsOutFromActivityRequest() throws IOException {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        // ApiTestSupport.admin sends the same ended-sessions command as the hand-built POST in the
        // previous test.
        ApiTestSupport.admin("end-sessions");
        // Unlike the coupon tap, this path's request is sent by MainActivity itself, so the
        // refusal is handled in the activity and not in a fragment.
        main.onPayPayMemberClick();
        AppStart.runUntil(a -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.await(a -> AppStart.shows(a, "LoginModeSelectFragment"));
        assertNull(main.getSEJApplication().getLoginToken());
    }

    /** At the next start after the member's sessions ended elsewhere, the refused token republish asks to log in again and logs out. */
    @Test
    public void startAfterEndedSessionAsksToLogInAgain() throws IOException {
        SEJApplication app = (SEJApplication) AppStart.startAsMember().getApplication();
        ApiTestSupport.admin("end-sessions");
        // A second launch restarts with the stored token, and the server refuses that token during
        // the start.
        AppStart.launch();
        AppStart.runUntil(a -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.appcenter_error_require_relogin_passreset),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.await(a -> AppStart.shows(a, "LoginModeSelectFragment"));
        assertNull(app.getLoginToken());
    }

    /** A member who logged in without "stay logged in" is logged out at the next start (SplashActivity.callLogout). */
    @Test
    public void startWithoutStayLoggedInLogsOut() {
        // A first run lands on the login-mode choice, where the login button leads to the login
        // form.
        AppStart.firstRun();
        AppStart.click(R.id.loginButton);
        AppStart.await(a -> AppStart.shows(a, "LoginFragment"));
        ((EditText) AppStart.current().findViewById(R.id.memberIdEditText)).setText("hanako@example.com");
        ((EditText) AppStart.current().findViewById(R.id.passwordEditText)).setText("Hanako#2026");
        ((CheckBox) AppStart.current().findViewById(R.id.checkbox)).setChecked(false);
        AppStart.click(R.id.loginButton);
        // AppStart.await returns the activity that met the condition, and the application is read
        // from that activity.
        SEJApplication app = (SEJApplication) AppStart.await(a -> AppStart.isMain(a) && AppStart.shows(a, "MySevenFragment")).getApplication();
        // The token exists here, so its absence after the relaunch comes from the start's logout.
        assertNotNull(app.getLoginToken());
        // No session is ended on the server, so only the unchecked box explains the logout at this
        // start.
        AppStart.launch();
        AppStart.await(a -> AppStart.shows(a, "LoginModeSelectFragment"));
        assertFalse(MbaasMember.isLogin());
        assertNull(app.getLoginToken());
    }
}
