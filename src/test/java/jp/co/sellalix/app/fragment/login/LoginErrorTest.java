/*
 * Drives the login screen from the app's first run through three outcomes in one test: entries
 * refused by the screen's own check, credentials the server refuses, and a correct login. Each
 * refused pair is typed into the same fragment and its alert is dismissed. The screen and login
 * state are then checked before the next pair, so the attempts run in order on one screen.
 */
package jp.co.sellalix.app.fragment.login;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.Screens.click;
import static jp.co.sellalix.app.Screens.type;
import static jp.co.sellalix.app.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import sinm.oc.mz.MbaasMember;

@RunWith(RobolectricTestRunner.class)
public class LoginErrorTest {

    /** Empty or unusable entries are refused on the screen; a wrong password or unknown address shows the error and stays; the right one logs in. */
    @Test
    public void refusedLoginsStayOnTheLoginScreen() {
        click(Screens.firstRun(), R.id.loginButton);
        LoginFragment login = Screens.await(LoginFragment.class);
        // With both fields empty the button starts disabled; typing into both enables it even when
        // the password fails the screen's own check.
        assertFalse(view(login, R.id.loginButton).isEnabled());
        type(login, R.id.memberIdEditText, "hanako@example.com");
        type(login, R.id.passwordEditText, "パスワード");
        assertTrue(view(login, R.id.loginButton).isEnabled());
        click(login, R.id.loginButton);
        String check = ((TextView) view(login, R.id.errorText)).getText().toString();
        // That check writes its message to errorText with a trailing newline rather than showing a
        // dialog.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.validation_login_password) + "\n", check);

        // A wrong password and an unknown address are both expected to give this same message.
        String refused = RuntimeEnvironment.getApplication().getString(R.string.omni_error_site_business_1011);
        for (String[] entry : new String[][]{{"hanako@example.com", "Wrong#2026"}, {"nobody@example.com", "Hanako#2026"}}) {
            type(login, R.id.memberIdEditText, entry[0]);
            type(login, R.id.passwordEditText, entry[1]);
            // Each attempt waits until the fragment accepts navigation again before clicking.
            runUntil(a -> login.isNavigationEnabled());
            click(login, R.id.loginButton);
            runUntil(a -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(entry[0], refused, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            runUntil(a -> !dialog.isShowing());
            // After the dialog closes, the login fragment is still current and no member is logged
            // in.
            assertTrue(AppStart.screen(), AppStart.shows(AppStart.current(), "LoginFragment") && !MbaasMember.isLogin());
        }

        type(login, R.id.memberIdEditText, "hanako@example.com");
        type(login, R.id.passwordEditText, "Hanako#2026");
        runUntil(a -> login.isNavigationEnabled());
        click(login, R.id.loginButton);
        // The correct pair lands on the main screen showing MySevenFragment.
        await(a -> AppStart.isMain(a) && AppStart.shows(a, "MySevenFragment"));
        assertTrue(MbaasMember.isLogin());
    }
}
