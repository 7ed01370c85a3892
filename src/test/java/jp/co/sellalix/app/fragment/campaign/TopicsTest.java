package jp.co.sellalix.app.fragment.campaign;

import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.Screens.await;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;

/**
 * Topics (pickup and campaigns), from the menu's topics row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TopicsTest {

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown() && view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The member's home, once the achievement popup that the seed member's full gauges bring has been closed. */
    static MainActivity home() {
        AppStart.startAsMember();
        runUntil(a -> AppStart.shows(a, "GokoichiAchieveFragment"));
        AppStart.click(android.R.id.closeButton);
        runUntil(AppStart::isMain);
        return (MainActivity) AppStart.current();
    }

    /** J19: the topics row shows the pickup page with the recommendations from the server. */
    @Test
    public void topicsShowThePickup() {
        MainActivity main = home();
        main.findViewById(R.id.topics).performClick();
        TopicsTabFragment topics = await(TopicsTabFragment.class);
        runUntil(a -> texts(topics.getView()).contains("今週のいちおし"));
        String shown = texts(topics.getView());
        assertTrue(shown, shown.contains("今週のいちおし"));
        assertTrue(shown, shown.contains("おやつにどうぞ"));
    }
}
