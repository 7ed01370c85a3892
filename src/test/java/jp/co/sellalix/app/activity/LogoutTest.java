package jp.co.sellalix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import jp.co.sellalix.app.common.SEJApplication;
import sinm.oc.mz.MbaasMember;
import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /** J7: the menu's logout row signs the member out and returns to the login-mode choice. */
    @Test
    public void logOut() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        assertTrue(MbaasMember.isLogin());
        main.openDrawer();
        main.findViewById(R.id.logout).performClick();

        AppStart.await(a -> AppStart.shows(a, "LoginModeSelectFragment"));
        assertFalse(MbaasMember.isLogin());
        assertNull(((SEJApplication) main.getApplication()).getLoginToken());
    }

    /** J7: once the member's sessions end elsewhere, a member request gets 052; the re-login dialog logs out to the login-mode choice. */
    @Test
    public void endedSessionAsksToLogInAgain() throws IOException {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.HOST + "/__admin/end-sessions").openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        main.findViewById(R.id.coupon).performClick();
        AppStart.runUntil(a -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.appcenter_error_require_relogin_passreset),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.await(a -> AppStart.shows(a, "LoginModeSelectFragment"));
        assertNull(main.getSEJApplication().getLoginToken());
    }
}
