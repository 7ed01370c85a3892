package jp.co.sellalix.app;

import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.launch;
import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.AppStart.shows;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.view.PrefectureSpinner;

/**
 * J1, J2, J4: the app starts from the launcher, loads the app property from the local server and
 * shows the login-mode choice on a first run; a member who logged in, and a guest, start to
 * MainActivity's first tab.
 */
@Ignore("until SEJApplication, SplashActivity and MainActivity are in the build (out-of-build.txt)")
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static void click(int id) {
        current().findViewById(id).performClick();
    }

    private static void firstRun() {
        launch();
        runUntil(AppStart::startEnded);
        assertTrue(AppStart.screen(), shows(current(), "LoginModeSelectFragment"));
    }

    @Test
    public void memberStartsToHome() {
        firstRun();
        click(R.id.loginButton);
        runUntil(a -> shows(a, "LoginFragment"));
        ((EditText) current().findViewById(R.id.memberIdEditText)).setText("hanako@example.com");
        ((EditText) current().findViewById(R.id.passwordEditText)).setText("Hanako#2026");
        click(R.id.loginButton);
        runUntil(a -> AppStart.isMain(a) || shows(a, "NanacoNumberConfirmFragment"));
        launch();
        runUntil(AppStart::startEnded);
        assertTrue(AppStart.screen(), AppStart.isMain(current()) && shows(current(), "MySevenFragment"));
    }

    @Test
    public void guestStartsToGuestHome() {
        firstRun();
        click(R.id.guestsButton);
        runUntil(a -> shows(a, "AgreementFragment") || shows(a, "GuestPrefectureFragment"));
        if (shows(current(), "AgreementFragment")) {
            ((CheckBox) current().findViewById(R.id.checkbox)).setChecked(true);
            click(R.id.nextButton);
            runUntil(a -> shows(a, "GuestPrefectureFragment"));
        }
        ((PrefectureSpinner) current().findViewById(R.id.prefectureSpinner)).setPrefecture("東京都");
        click(R.id.nextButton);
        runUntil(AppStart::startEnded);
        assertTrue(AppStart.screen(), AppStart.isMain(current()) && shows(current(), "GuestFragment"));
    }
}
