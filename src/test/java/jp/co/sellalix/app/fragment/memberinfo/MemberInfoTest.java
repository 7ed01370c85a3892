package jp.co.sellalix.app.fragment.memberinfo;

import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.click;
import static jp.co.sellalix.app.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.fragment.WebViewFragment;
import jp.co.sellalix.app.fragment.agreement.ReAgreementTest;
import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MemberInfoTest {

    /** J8: the menu's member info shows the member's data from the server, and its change row opens the 7iD page through a state. */
    @Test
    public void viewAndChangeMemberInfo() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.openDrawer();
        main.findViewById(R.id.memberInfo).performClick();

        MemberInfoFragment info = await(MemberInfoFragment.class);
        TextView mail = (TextView) view(info, R.id.mailTextView).findViewById(R.id.inputValue);
        AppStart.runUntil(a -> mail.getText().length() > 0);
        assertEquals("hanako@example.com", mail.getText().toString());
        assertEquals("東京都", ((TextView) view(info, R.id.residenceTextView).findViewById(R.id.inputValue)).getText().toString());

        click(info, R.id.mailModificationButton);
        Uri page = Uri.parse(await(WebViewFragment.class).getArguments().getString("url"));
        assertEquals(page.toString(), LocalServer.HOST + "/sso/get_state", page.getScheme() + "://" + page.getAuthority() + page.getPath());
        assertEquals(LocalServer.HOST + "/appcenter/web/7id_omni7_change_login.html", page.getQueryParameter("appid"));
    }

    /** J8: the other change rows and withdrawal each open their own 7iD page through a state. */
    @Test
    public void changeRowsAndWithdrawalOpenTheirPages() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.openDrawer();
        main.findViewById(R.id.memberInfo).performClick();
        MemberInfoFragment info = await(MemberInfoFragment.class);
        AppStart.runUntil(a -> ((TextView) view(info, R.id.mailTextView).findViewById(R.id.inputValue)).getText().length() > 0);
        int[] rows = {R.id.residenceModificationButton, R.id.nanacoModificationButton, R.id.buttonByPhone, R.id.buttonByCreditCard, R.id.secedeButton};
        String[] pages = {"change_userinfo", "change_nanaco", "change_2fa", "change_credit", "unregister"};
        for (int i = 0; i < rows.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            click(info, rows[i]);
            WebViewFragment web = await(WebViewFragment.class);
            Uri page = Uri.parse(web.getArguments().getString("url"));
            assertEquals(LocalServer.HOST + "/appcenter/web/7id_omni7_" + pages[i] + ".html", page.getQueryParameter("appid"));
            web.getActivity().finish();
            AppStart.runUntil(a -> Screens.find(MemberInfoFragment.class) == info);
        }
    }

    /** J8: the member-info link opens the member's info on the running app. */
    @Test
    public void memberInfoLink() {
        AppStart.startAsMember();
        Screens.link("sellalixapp://memberinfo");
        MemberInfoFragment info = await(MemberInfoFragment.class);
        AppStart.runUntil(a -> ((TextView) view(info, R.id.mailTextView).findViewById(R.id.inputValue)).getText().length() > 0);
        assertEquals("hanako@example.com", ((TextView) view(info, R.id.mailTextView).findViewById(R.id.inputValue)).getText().toString());
    }

    /** J8: a light member, once the new terms are agreed, sees the light rows, and a change row opens the app-user page through a state. */
    @Test
    public void lightMemberOpensAppUserPages() {
        Screens.returnResult(ReAgreementTest.logInAndAgree());
        MainActivity main = (MainActivity) AppStart.await(a -> a instanceof MainActivity);
        main.openDrawer();
        main.findViewById(R.id.memberInfo).performClick();

        MemberInfoFragment info = await(MemberInfoFragment.class);
        TextView mail = (TextView) view(info, R.id.lightMailText).findViewById(R.id.inputValue);
        AppStart.runUntil(a -> mail.getText().length() > 0);
        assertEquals("jiro@example.com", mail.getText().toString());
        assertTrue(view(info, R.id.lightPassButton).isShown());
        assertFalse(view(info, R.id.mailModificationButton).isShown());

        click(info, R.id.residenceModificationButton);
        Uri page = Uri.parse(await(WebViewFragment.class).getArguments().getString("url"));
        assertEquals(page.toString(), LocalServer.HOST + "/sso/get_state", page.getScheme() + "://" + page.getAuthority() + page.getPath());
        assertEquals(LocalServer.HOST + "/appcenter/web/7id_app_user_change_userinfo.html", page.getQueryParameter("appid"));
    }
}
