package jp.co.sellalix.app.activity;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.click;
import static jp.co.sellalix.app.AppStart.current;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.AppStart.startAsGuest;
import static jp.co.sellalix.app.AppStart.startAsMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.fragment.license.LicenseFragment;
import jp.co.sellalix.app.fragment.menu.sms.SmsFragment;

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

    /** A survey or any web page sent as an app link opens in the app. */
    @Test
    public void webLinkOpensInApp() {
        startAsGuest();
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("sellalixapp://openwebview?url=http%3A%2F%2F127.0.0.1%3A18080%2Fweb%2Fsurvey.html"))).setup();
        await(a -> String.valueOf(loaded(a)).endsWith("/web/survey.html"));
    }

    /** Whether the row is shown in the menu: it and each view up to the menu are visible (the drawer itself hides while closed). */
    private static boolean inMenu(View row) {
        for (View v = row; v.getId() != R.id.slideMenuContainer; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    /** A guest's menu offers login and no member information; its FAQ row opens the page that the app property links. */
    @Test
    public void faqFromTheMenu() {
        Activity main = startAsGuest();
        assertTrue(inMenu(main.findViewById(R.id.login)));
        assertFalse(inMenu(main.findViewById(R.id.memberInfo)));
        click(R.id.faq);
        await(a -> String.valueOf(loaded(a)).endsWith("/web/sejapp_user_guide_new.html"));
    }

    /** The licence row of the menu opens the licence screen with the licence texts from the app's assets. */
    @Test
    public void licenceFromTheMenu() {
        startAsGuest();
        click(R.id.license);
        LicenseFragment licence = Screens.await(LicenseFragment.class);
        String shown = Screens.texts(licence.getView());
        assertTrue(shown, shown.contains("Apache License") && shown.contains("MIT License"));
        // The two libraries' rows name them, their Apache notice set from the layout (the fragment folds the notice away).
        for (int id : new int[] {R.id.jacksonLicense, R.id.springForAndroidLicense}) {
            View row = licence.getView().findViewById(id);
            String notice = ((TextView) row.findViewById(R.id.licenseText)).getText().toString();
            assertTrue(notice, notice.startsWith("Licensed under the Apache License, Version 2.0"));
        }
        assertTrue(shown, shown.contains("Jackson\n") && shown.contains("Spring for Android\n"));
    }

    /** A member's menu offers no login or registration; its My page row shows the MyPage tab, member information over it. */
    @Test
    public void myPageFromTheMenu() {
        MainActivity main = (MainActivity) startAsMember();
        assertFalse(inMenu(main.findViewById(R.id.login)));
        assertFalse(inMenu(main.findViewById(R.id.memberRegist)));
        // The menu's four cells show their titles and icons.
        String titles = "";
        for (int id : new int[] {R.id.memberInfo, R.id.coupon, R.id.aboutPayPay, R.id.contractAgreement7Id}) {
            View row = main.findViewById(id);
            assertTrue(inMenu(row) && ((ImageView) row.findViewById(R.id.icon)).getDrawable() != null);
            titles += ((TextView) row.findViewById(R.id.title)).getText() + "/";
        }
        assertEquals("会員情報/クーポン/PayPayについて/会員ID利用規約/", titles);
        click(R.id.myPage);
        await(a -> shows(a, "MemberInfoFragment"));
        assertTrue(main.isTabSelected(4));
    }

    /** The menu's member-ID terms row opens the member-ID terms page that the app property links, and no other page over the menu's screen. */
    @Test
    public void memberIdTermsFromTheMenu() {
        Activity main = startAsMember();
        click(R.id.contractAgreement7Id);
        await(a -> String.valueOf(loaded(a)).endsWith("/web/7id_user_terms_list.html")).finish();
        // Closed, the page leaves the menu's screen.
        assertSame(AppStart.screen(), main, current());
    }

    /** The menu's app list row opens the app list page that the app property links. */
    @Test
    public void appListFromTheMenu() {
        startAsGuest();
        click(R.id.memberSevenAppList2);
        await(a -> String.valueOf(loaded(a)).equals("http://127.0.0.1:18080/appcenter/web/appli_list.html"));
    }

    /** The menu's review row opens the app's page in the store. */
    @Test
    public void reviewFromTheMenu() {
        startAsGuest();
        click(R.id.review);
        assertEquals("market://details?id=jp.co.sellalix.app", Screens.awaitOutside().getDataString());
    }

    /** The menu's new-mail row opens the service for the member's prefecture; its store link, the location refused, maps the stores there. */
    @Test
    public void newMailServiceStoreMap() {
        startAsMember();
        click(R.id.memberSMS);
        SmsFragment sms = Screens.await(SmsFragment.class);
        await(a -> String.valueOf(loaded(a)).endsWith("/web/new_sms.html?pref=13"));
        // The page's store link, as the web view hands it to the page's client.
        WebView web = sms.getView().findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, sms.getString(R.string.url_zenrin_sms_shop) + "?p_s1=sms");
        await(a -> shadowOf(a).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        await(a -> String.valueOf(loaded(a)).equals("http://127.0.0.1:18080/web/sms_map.html?p_s1=sms&lat=35.68944&lon=139.69167"));
    }

    /** A gift-inbox link opens the inbox page of the gift service in the browser. */
    @Test
    public void giftInboxLink() {
        startAsMember();
        Screens.link("sellalixapp://gift?path=inbox");
        Intent browser = Screens.awaitOutside();
        assertEquals("http://127.0.0.1:18080/appcenter/web/gift/inbox?appid=sejapp", browser.getDataString());
    }

    /** A survey link opens the survey of its key in the app, the member's id in its cookie. */
    @Test
    public void surveyLink() {
        Activity main = startAsMember();
        Screens.link("sellalixapp://survey?key=S001");
        await(a -> String.valueOf(loaded(a)).equals("http://127.0.0.1:18080/appcenter/web/survey/S001"));
        // Robolectric's cookie store hands the (secure) cookie to https URLs only.
        assertEquals("memberId=" + ((BaseActivity) main).getSEJApplication().getMemberId(), CookieManager.getInstance().getCookie("https://127.0.0.1:18080/S001"));
    }
}
