package jp.co.sellalix.app.activity;

import static jp.co.sellalix.app.AppStart.startAsMember;
import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.firstRun;
import static jp.co.sellalix.app.AppStart.runUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.Collections;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.salesforce.marketingcloud.notifications.NotificationMessage;

import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.service.SEJFirebaseMessagingService;
import jp.quavalor.popinfo.sdk.Popinfo;

/**
 * Push notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** A member taps a marketing push whose url is a web page; the app opens that page. */
    @Test
    public void openedPushShowsItsPage() throws Exception {
        startAsMember();
        SEJApplication app = (SEJApplication) RuntimeEnvironment.getApplication();
        Notification n = app.setupNotificationBuilder(app, new NotificationMessage(7, null,
                Collections.singletonMap("url", "http://127.0.0.1:18080/web/push.html"))).build();
        n.contentIntent.send();
        await(a -> String.valueOf(MenuLinkTest.loaded(a)).endsWith("/web/push.html"));
    }

    /** The app's start registers for push and hands the token to the push SDK, which it then initializes. */
    @Test
    public void startHandsPushTokenToPopinfo() throws Exception {
        firstRun();
        SEJApplication app = (SEJApplication) RuntimeEnvironment.getApplication();
        runUntil(a -> Popinfo.getToken(app) != null);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), Popinfo.getToken(app));
    }

    /** A popinfo push that Play services delivers to the app's messaging service shows the app's notification; its tap opens the page. */
    @Test
    public void popinfoPushShowsItsPage() throws Exception {
        startAsMember();
        SEJApplication app = (SEJApplication) RuntimeEnvironment.getApplication();
        runUntil(a -> Popinfo.getToken(app) != null);
        Robolectric.setupService(SEJFirebaseMessagingService.class).handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "0:1").putExtra("popinfo_message_id", "12").putExtra("message", "Sale today")
                .putExtra("link_url", "http://127.0.0.1:18080/web/push.html"));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("popinfo", 12);
        assertEquals("Sale today", n.extras.getString(Notification.EXTRA_TEXT));
        n.contentIntent.send();
        await(a -> String.valueOf(MenuLinkTest.loaded(a)).endsWith("/web/push.html"));
    }
}
