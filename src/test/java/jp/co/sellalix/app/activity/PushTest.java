package jp.co.sellalix.app.activity;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.screen;
import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.startAsMember;

import android.app.Notification;

import java.util.Collections;

import jp.co.sellalix.app.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.salesforce.marketingcloud.notifications.NotificationMessage;

import jp.co.sellalix.app.common.SEJApplication;

/**
 * Push notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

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


    /** J28: a member taps a marketing push whose url is a web page; the app opens that page. */
    @Test
    public void openedPushShowsItsPage() throws Exception {
        home();
        SEJApplication app = (SEJApplication) RuntimeEnvironment.getApplication();
        Notification n = app.setupNotificationBuilder(app, new NotificationMessage(7, null,
                Collections.singletonMap("url", "http://127.0.0.1:18080/web/push.html"))).build();
        n.contentIntent.send();
        await(a -> String.valueOf(MenuLinkTest.loaded(a)).endsWith("/web/push.html"));
    }
}
