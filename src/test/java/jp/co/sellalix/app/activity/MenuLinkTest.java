package jp.co.sellalix.app.activity;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.startAsGuest;
import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.startAsMember;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import jp.co.sellalix.app.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.R;

/**
 * The web pages that the menu and the app's links open.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuLinkTest {

    /** The seed member's home; the achievement popup that it opens on the first start is closed as a user would. */
    private static void home() {
        startAsMember();
        long end = System.currentTimeMillis() + 10_000;
        runUntil(a -> shows(a, "GokoichiAchieveFragment") || System.currentTimeMillis() > end);
        if (shows(current(), "GokoichiAchieveFragment")) {
            click(android.R.id.closeButton);
            await(AppStart::isMain);
        }
    }


    /** J26: a survey or any web page sent as an app link opens in the app. */
    @Test
    public void webLinkOpensInApp() {
        home();
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("sellalixapp://openwebview?url=http%3A%2F%2F127.0.0.1%3A18080%2Fweb%2Fsurvey.html"))).setup();
        await(a -> screen().contains("/web/survey.html"));
        System.out.println(screen());
    }

    /** J27: a guest opens the FAQ from the menu's header; it shows the page that the app property links. */
    @Test
    public void faqFromTheMenu() {
        startAsGuest();
        click(R.id.faq_for_guest);
        await(a -> screen().contains("/web/"));
        System.out.println(screen());
    }
}
