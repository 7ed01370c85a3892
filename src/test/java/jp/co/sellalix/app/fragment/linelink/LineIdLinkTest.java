package jp.co.sellalix.app.fragment.linelink;

import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.click;
import static jp.co.sellalix.app.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linesdk.auth.LineLoginApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LineIdLinkTest {

    /** The menu's LINE ID link (its about row worded) starts the LINE login with the app's channel; its token links the member, and unlinking removes the link, each state read again. */
    @Test
    public void linkLineId() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.openDrawer();
        main.onDrawerOpen();
        main.findViewById(R.id.line_id_link).performClick();

        LineIdLinkFragment link = await(LineIdLinkFragment.class);
        AppStart.runUntil(a -> view(link, R.id.line_link_btn).getVisibility() == View.VISIBLE);
        // The about-link row, a tap target, carries a word
        assertTrue(((TextView) view(link, R.id.info_message_textview)).getText().length() > 0);
        click(link, R.id.line_link_btn);

        // The LINE app is a stand-in: the app's login intent is what the job reaches, and the login's result comes back.
        Activity screen = link.getActivity();
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.linecorp.linesdk.auth.LOGIN", login.getAction());
        assertEquals(main.getString(R.string.line_id_channel_id), login.getStringExtra("channelId"));
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, "line-token-1"));
        AppStart.runUntil(a -> view(link, R.id.remove_line_link_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(link, R.id.remove_line_link_btn).getVisibility());
        assertEquals(View.GONE, view(link, R.id.line_link_btn).getVisibility());

        AppStart.runUntil(a -> link.isClickEnabled());
        click(link, R.id.remove_line_link_btn);
        AppStart.runUntil(a -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.runUntil(a -> view(link, R.id.line_link_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(link, R.id.line_link_btn).getVisibility());
        assertEquals(View.GONE, view(link, R.id.remove_line_link_btn).getVisibility());
    }
}
