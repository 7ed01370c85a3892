package jp.co.sellalix.app.activity;

import static jp.co.sellalix.app.AppStart.await;

import android.app.Notification;

import java.util.Collections;

import jp.co.sellalix.app.fragment.ProductTest;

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

    /** J28: a member taps a marketing push whose url is a web page; the app opens that page. */
    @Test
    public void openedPushShowsItsPage() throws Exception {
        ProductTest.memberHome();
        SEJApplication app = (SEJApplication) RuntimeEnvironment.getApplication();
        Notification n = app.setupNotificationBuilder(app, new NotificationMessage(7, null,
                Collections.singletonMap("url", "http://127.0.0.1:18080/web/push.html"))).build();
        n.contentIntent.send();
        await(a -> String.valueOf(MenuLinkTest.loaded(a)).endsWith("/web/push.html"));
    }
}
