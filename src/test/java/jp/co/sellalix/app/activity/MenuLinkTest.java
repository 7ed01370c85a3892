package jp.co.sellalix.app.activity;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.startAsGuest;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.R;

/**
 * The web pages that the menu and the app's links open in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuLinkTest {

    /** The URL that the first web view of the screen loaded last. */
    public static String loaded(Activity activity) {
        return activity == null ? null : loaded(activity.getWindow().getDecorView());
    }

    private static String loaded(View view) {
        if (view instanceof WebView) return shadowOf((WebView) view).getLastLoadedUrl();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String url = loaded(((ViewGroup) view).getChildAt(i));
            if (url != null) return url;
        }
        return null;
    }

    /** J26: a survey or any web page sent as an app link opens in the app. */
    @Test
    public void webLinkOpensInApp() {
        startAsGuest();
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("sellalixapp://openwebview?url=http%3A%2F%2F127.0.0.1%3A18080%2Fweb%2Fsurvey.html"))).setup();
        await(a -> String.valueOf(loaded(a)).endsWith("/web/survey.html"));
    }

    /** J27: the FAQ row of the menu opens the page that the app property links. */
    @Test
    public void faqFromTheMenu() {
        startAsGuest();
        click(R.id.faq);
        await(a -> String.valueOf(loaded(a)).endsWith("/web/sejapp_user_guide_new.html"));
    }
}
