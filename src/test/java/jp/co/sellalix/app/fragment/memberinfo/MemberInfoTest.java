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
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.fragment.WebFragment;
import jp.co.sellalix.app.fragment.WebViewFragment;
import jp.co.sellalix.app.fragment.agreement.ReAgreementTest;
import jp.co.sellalix.app.fragment.nanaco.number.NanacoNumberConfirmFragment;
import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MemberInfoTest {

    /** The menu's member info shows the member's data from the server, and its change row opens the 7iD page through a state. */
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
        // Hanako has no phone number for two-step verification: only its registration row shows, no phone settings.
        assertTrue(view(info, R.id.buttonByPhone).isShown());
        assertFalse(view(info, R.id.autoPhoneNumberButton).isShown() || view(info, R.id.autoPhoneNumber7ptlButton).isShown());

        click(info, R.id.mailModificationButton);
        Uri page = Uri.parse(await(WebViewFragment.class).getArguments().getString("url"));
        assertEquals(page.toString(), LocalServer.HOST + "/sso/get_state", page.getScheme() + "://" + page.getAuthority() + page.getPath());
        assertEquals(LocalServer.HOST + "/appcenter/web/7id_omni7_change_login.html", page.getQueryParameter("appid"));
    }

    /** The other change rows and withdrawal each open their own 7iD page through a state. */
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

    /** The member-info link opens the member's info on the running app. */
    @Test
    public void memberInfoLink() {
        AppStart.startAsMember();
        Screens.link("sellalixapp://memberinfo");
        MemberInfoFragment info = await(MemberInfoFragment.class);
        AppStart.runUntil(a -> ((TextView) view(info, R.id.mailTextView).findViewById(R.id.inputValue)).getText().length() > 0);
        assertEquals("hanako@example.com", ((TextView) view(info, R.id.mailTextView).findViewById(R.id.inputValue)).getText().toString());
    }

    /** A light member, once the new terms are agreed, sees the light rows and the worded nanaco link, and a change row opens the app-user page through a state. */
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
        // jiro has no nanaco: its link button shows, with a word
        assertTrue(view(info, R.id.nanacoTying).isShown());
        assertTrue(((TextView) view(info, R.id.nanacoTying)).getText().length() > 0);

        click(info, R.id.residenceModificationButton);
        Uri page = Uri.parse(await(WebViewFragment.class).getArguments().getString("url"));
        assertEquals(page.toString(), LocalServer.HOST + "/sso/get_state", page.getScheme() + "://" + page.getAuthority() + page.getPath());
        assertEquals(LocalServer.HOST + "/appcenter/web/7id_app_user_change_userinfo.html", page.getQueryParameter("appid"));
    }

    /**
     * Taro changes his residence, then his nanaco number: each state page's return runs the handler of its key,
     * which opens the change page; its form changes the server's data, and member information, reached again through
     * the page's link, shows the new values.
     */
    @Test
    public void changeResidenceAndNanacoOnThePages() throws IOException {
        AppStart.logIn("taro@example.com", "Taro#2026");
        click(await(NanacoNumberConfirmFragment.class), R.id.confirmButton);
        MainActivity main = (MainActivity) AppStart.await(a -> AppStart.isMain(a) && AppStart.shows(a, "MySevenFragment"));
        main.openDrawer();
        main.findViewById(R.id.memberInfo).performClick();
        MemberInfoFragment info = shown(null);
        assertEquals("神奈川県", residence(info));
        // each value has its title beside it
        assertEquals(info.getString(R.string.member_info_mail) + ": taro@example.com", row(info, R.id.mailTextView));
        assertEquals(info.getString(R.string.member_info_gender) + ": " + info.getString(R.string.gender_male), row(info, R.id.sexTextView));
        try {
            info = change(info, R.id.residenceModificationButton, "7id_omni7_change_userinfo", "residenceCd=27");
            assertEquals("大阪府", residence(info));
            info = change(info, R.id.nanacoModificationButton, "7id_omni7_change_nanaco", "nanacoNo=9990000000000037");
            assertEquals("9990 0000 0000 0037", ((TextView) view(info, R.id.noTextView)).getText().toString());
        } finally {
            new URL(LocalServer.HOST + "/__admin/reset").openStream().close();
        }
    }

    /** The row's state page and its return link, the change page that the key's handler opens, its form sent, and its link. */
    private static MemberInfoFragment change(MemberInfoFragment info, int row, String key, String form) throws IOException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(info, row);
        WebViewFragment state = await(WebViewFragment.class);
        tap(state, link(new URL(state.getArguments().getString("url")).openConnection(), "sellalixapp://state?state="));
        WebFragment page = await(WebFragment.class);
        // The SSO login leads on to the change page; its form goes to the page's own address.
        URLConnection sso = new URL(page.getArguments().getString("url")).openConnection();
        sso.getInputStream().close();
        assertEquals(LocalServer.HOST + "/appcenter/web/" + key + ".html", sso.getURL().toString().replaceAll("\\?.*", ""));
        URLConnection post = sso.getURL().openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        tap(page, link(post, "sellalixapp://memberinfo"));
        return shown(info);
    }

    /** The member info screen that is not the given one, once it shows the server's data. */
    private static MemberInfoFragment shown(MemberInfoFragment old) {
        AppStart.runUntil(a -> Screens.find(MemberInfoFragment.class) != null && Screens.find(MemberInfoFragment.class) != old);
        MemberInfoFragment info = await(MemberInfoFragment.class);
        AppStart.runUntil(a -> residence(info).length() > 0);
        return info;
    }

    private static String residence(MemberInfoFragment info) {
        return ((TextView) view(info, R.id.residenceTextView).findViewById(R.id.inputValue)).getText().toString();
    }

    /** A row's title and value. */
    private static String row(MemberInfoFragment info, int id) {
        View row = view(info, id);
        return ((TextView) row.findViewById(R.id.title)).getText() + ": " + ((TextView) row.findViewById(R.id.inputValue)).getText();
    }

    /** The page's link back to the app, which starts with the given text. */
    private static String link(URLConnection page, String start) throws IOException {
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher back = Pattern.compile("id=\"back\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, back.find() && back.group(1).startsWith(start));
        return back.group(1);
    }

    private static void tap(WebViewFragment fragment, String link) {
        WebView web = fragment.getView().findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }
}
