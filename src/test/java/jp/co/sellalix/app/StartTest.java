package jp.co.sellalix.app;

import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.isMain;
import static jp.co.sellalix.app.AppStart.shows;
import static org.junit.Assert.assertTrue;


import jp.co.sellalix.app.activity.MenuLinkTest;
import jp.co.sellalix.app.fragment.nanaco.number.NanacoNumberConfirmFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts from the launcher, loads the app property from the local server and
 * shows the login-mode choice on a first run; a member who logs in, and a guest, start to
 * MainActivity's first tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Log in from the first run's choice; a later start of the app goes straight to the home tab. */
    @Test
    public void memberStartsToHome() {
        AppStart.startAsMember();
        AppStart.launch();
        AppStart.runUntil(AppStart::startEnded);
        assertTrue(AppStart.screen(), isMain(current()) && shows(current(), "MySevenFragment"));
    }

    /** A guest agrees to the terms and picks a prefecture. */
    @Test
    public void guestStartsToGuestHome() {
        AppStart.startAsGuest();
        assertTrue(AppStart.screen(), isMain(current()) && shows(current(), "GuestFragment"));
    }

    /** A member's first login shows the nanaco number to confirm; its modify button opens the page that changes it. */
    @Test
    public void firstLoginModifiesNanacoNumber() {
        AppStart.logIn("taro@example.com", "Taro#2026");
        NanacoNumberConfirmFragment confirm = Screens.await(NanacoNumberConfirmFragment.class);
        AppStart.runUntil(a -> confirm.isNavigationEnabled());
        Screens.click(confirm, R.id.modifyButton);
        AppStart.await(a -> String.valueOf(MenuLinkTest.loaded(a)).contains("7id_omni7_change_nanaco"));
    }
}
