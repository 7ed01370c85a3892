/*
 * Checks that the opt-out page's JavaScript bridge leads to the stop notice. A guest opens the
 * privacy page in a WebViewFragment, and the test calls the bridge's optoutStop as the page script
 * would. It then waits for OptoutChangeActivity and compares its text with the stop string.
 */
package jp.co.sellalix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.fragment.WebViewFragment;
import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class OptoutTest {

    /** The opt-out page's stop button (its script calls appJsInterface.optoutStop()) shows the stop notice. */
    @Test
    public void stopAnalyticsSharing() throws Exception {
        AppStart.startAsGuest();
        WebViewFragment page = Screens.open(WebViewFragment.class,
                WebViewFragment.createArgs(AppStart.current(), LocalServer.HOST + "/appcenter/web/7id_privacy.html"));
        // The Robolectric shadow of the WebView hands back the object the page registered under
        // the name appJsInterface, the same one its script reaches.
        Object bridge = shadowOf((WebView) page.getView().findViewById(R.id.webView)).getJavascriptInterface("appJsInterface");
        Method stop = bridge.getClass().getMethod("optoutStop");
        // Reflection cannot invoke a public method of a non-public class unless access is opened
        // first.
        stop.setAccessible(true);
        stop.invoke(bridge);

        // The notice opens as a new activity, so the test waits for it rather than reading the
        // current screen at once.
        AppStart.await(a -> a instanceof OptoutChangeActivity);
        OptoutChangeActivity notice = (OptoutChangeActivity) AppStart.current();
        assertEquals(notice.getString(R.string.detail_url_optout_stop), ((TextView) notice.findViewById(R.id.firebase_changed_text)).getText().toString());
    }
}
