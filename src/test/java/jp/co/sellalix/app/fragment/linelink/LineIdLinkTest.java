package jp.co.sellalix.app.fragment.linelink;

import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.click;
import static jp.co.sellalix.app.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LineIdLinkTest {

    /** J9: the menu's LINE ID link reads the member's link state and starts the LINE login with the app's channel. */
    @Test
    public void linkLineId() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.openDrawer();
        main.onDrawerOpen();
        main.findViewById(R.id.line_id_link).performClick();

        LineIdLinkFragment link = await(LineIdLinkFragment.class);
        AppStart.runUntil(a -> view(link, R.id.line_link_btn).getVisibility() == View.VISIBLE);
        click(link, R.id.line_link_btn);

        // The LINE app is a stand-in: the app's login intent is what the job reaches here.
        Intent login = shadowOf(link.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals("com.linecorp.linesdk.auth.LOGIN", login.getAction());
        assertEquals(main.getString(R.string.line_id_channel_id), login.getStringExtra("channelId"));
    }
}
