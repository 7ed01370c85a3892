package jp.co.sellalix.app.fragment.paypay;

import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import app.api.manage.GetManageTask;
import app.network.api2.HttpResponseTask;
import app.sdk.config.BiometricAuthenticator;
import app.sdk.config.SdkState;
import app.sdk.config.SecurityErrorListener;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.ApiTestSupport;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.HttpClients;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.agreement.AgreementFragment;
import jp.co.sellalix.app.fragment.coupon.CouponListFragment;
import jp.co.sellalix.app.fragment.coupon.CouponUseFragment;
import jp.co.sellalix.app.fragment.menu.coupon.MultipleCouponUseFragment;
import jp.co.sellalix.app.fragment.menu.lordania.MySevenDisplaySettingFragment;
import jp.co.sellalix.app.fragment.myseven.MemberBarcodeFragment;
import jp.co.sellalix.app.fragment.myseven.PagerFragment;
import jp.co.sellalix.app.fragment.mypage.MyPageFragment;
import jp.co.sellalix.app.fragment.settings.AppSettingsFragment;
import jp.co.sellalix.app.model.api.response.manage.GetManageResponse;
import jp.dalronex.android.ext.sdk.PayPayActivity;
import jp.dalronex.android.ext.sdk.entity.jsBridge.SecurityError;
import jp.dalronex.android.ext.sdk.network.entity.PayPayHttpResponse;
import jp.dalronex.android.ext.sdk.presenter.Screen;
import jp.dalronex.android.ext.sdk.view.FingerprintDialog;
import kotlin.Unit;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;
import sdk.internal.core.feature.common.callback.AuthCallback;
import stubs.server.LocalServer;

/**
 * The PayPay payment code from the menu, a coupon and the member barcode, up to the payment SDK's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PayPayTest {

    /** Each test starts from the seed: one test's agreement to the PayPay terms stays on the server. */
    @Before
    public void resetServer() throws IOException {
        new URL(LocalServer.HOST + "/__admin/reset").openStream().close();
    }

    /** The home's PayPay icon (shown, with its image) asks for the payment terms; once agreed, the PayPay row opens the PayPay payment code screen. */
    @Test
    public void payPayRowAgreesThenOpensThePaymentCode() throws InterruptedException {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        View icon = main.findViewById(R.id.showPayPay);
        assertTrue(icon.isShown() && icon.getHeight() > 0);
        icon.performClick();
        AgreementFragment terms = await(AgreementFragment.class);
        ((CheckBox) terms.getView().findViewById(R.id.checkbox)).setChecked(true);
        terms.getView().findViewById(R.id.nextButton).performClick();
        runUntil(AppStart::isMain);
        main.findViewById(R.id.memberPayPay).performClick();
        Intent next = payPayStarted();
        assertEquals(AppStart.screen(), PayPayActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    /** Runs the looper until the payment SDK's screen is started; its intent, or null. */
    private static Intent payPayStarted() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && !PayPayActivity.class.getName().equals(next.getComponent().getClassName())) next = null;
        }
        return next;
    }

    /** A member whose PayPay is tied (seed) taps PayPay on a coupon, then on the barcode's worded button; the server keeps the tie. */
    @Test
    public void payPayTieStaysFromCouponToBarcode() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        // PayPay linked: the payment SDK holds a token (its link flow needs the payment server, which is not rebuilt)
        SdkState.tokenManager.saveAccessToken("linked");
        SdkState.preferences.edit().putBoolean("isPermissionGranted", true).commit();
        main.findViewById(R.id.coupon).performClick();
        RecyclerView rows = await(CouponListFragment.class).getView().findViewById(R.id.couponRecyclerView);
        runUntil(a -> rows.getChildCount() > 1);
        rows.getChildAt(1).findViewById(R.id.useAreaSingleUse).performClick();
        click(await(CouponUseFragment.class), R.id.pay_pay_button);
        await(AgreementFragment.class);

        MemberBarcodeFragment barcode = Screens.open(MemberBarcodeFragment.class, MemberBarcodeFragment.createArguments("2900000000011"));
        assertEquals("PayPay\n", Screens.texts(Screens.view(barcode, R.id.pay_pay_button)));
        click(barcode, R.id.pay_pay_button);
        runUntil(a -> HttpClients.getInstance().getUserAgentClient().dispatcher().runningCallsCount() == 0);
        ApiTestSupport.Result manage = new ApiTestSupport.Result();
        GetManageTask.create(main, 0, ((SEJApplication) main.getApplication()).getLoginToken(), null, null, null, manage);
        runUntil(a -> manage.callback != null);
        assertEquals("1", manage.<GetManageResponse>model().getServiceInfo().getPpTyingFlg());
    }

    /** The multiple coupon use screen's PayPay button opens the payment code, and a later tap opens it again (the server holds the member's PayPay common id). */
    @Test
    public void multipleCouponUsePayPayOpensOnEachTap() throws InterruptedException {
        MultipleCouponUseFragment multi = linkedMultipleCouponUse();
        assertTrue(Screens.view(multi, R.id.pay_pay_button).isShown());
        click(multi, R.id.pay_pay_button);
        assertNotNull(AppStart.screen(), payPayStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(multi, R.id.pay_pay_button);
        assertNotNull(AppStart.screen(), payPayStarted());
    }

    /** The payment code screen closes after the system destroyed the multiple coupon use screen under it; the app goes on. */
    @Test
    public void payPayClosesAfterMultipleCouponUseIsGone() throws InterruptedException {
        MultipleCouponUseFragment multi = linkedMultipleCouponUse();
        click(multi, R.id.pay_pay_button);
        Intent payPay = payPayStarted();
        assertNotNull(AppStart.screen(), payPay);
        Activity modal = multi.requireActivity();
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(modal);
        system.callActivityOnStop(modal);
        system.callActivityOnDestroy(modal);
        assertNull(multi.getView());
        // the payment code screen closes (the stand-in closes at once)
        Robolectric.buildActivity(PayPayActivity.class, payPay).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AppPrefs.isPaypayEnableKey(RuntimeEnvironment.getApplication()));
    }

    /** MyPage's PayPay setting takes the PayPay card off the home, and the balance display setting hides the nanaco money balance there. */
    @Test
    public void displaySettingsChooseWhatTheHomeShows() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        runUntil(a -> homePage(main, R.id.pay_pay_information) != null && homePage(main, R.id.priceBalance) != null);
        AppStart.click(R.id.mypageTab);
        MyPageFragment myPage = await(MyPageFragment.class);
        click(myPage, R.id.paymentButton);
        PayPayDisplaySettingFragment payPay = await(PayPayDisplaySettingFragment.class);
        click(payPay, R.id.pay_pay_show_switch);
        payPay.getActivity().finish();
        runUntil(AppStart::isMain);
        click(myPage, R.id.settingsButton);
        AppSettingsFragment settings = await(AppSettingsFragment.class);
        click(settings, R.id.displaySettingButton);
        MySevenDisplaySettingFragment balances = await(MySevenDisplaySettingFragment.class);
        click(balances, R.id.nanaco_money_balance_switch);
        balances.getActivity().finish();
        settings.getActivity().finish();
        runUntil(AppStart::isMain);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.click(R.id.mySevenTab);
        runUntil(a -> homePage(main, R.id.priceBalance) != null);
        assertEquals(View.GONE, homePage(main, R.id.priceBalance).getVisibility());
        assertEquals(View.VISIBLE, homePage(main, R.id.pointBalance).getVisibility());
        assertNull(homePage(main, R.id.pay_pay_information));
        assertEquals(View.GONE, main.findViewById(R.id.bottomOverlay).getVisibility());
    }

    /** With PayPay linked, the home's PayPay card shows the balance, and its charge button opens the charge screen once the terms are agreed. */
    @Test
    public void linkedCardOpensTheChargeScreen() throws InterruptedException {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // PayPay linked, with the balance the payment SDK last fetched (its server is not rebuilt)
        SdkState.tokenManager.saveAccessToken("linked");
        SdkState.preferences.edit().putBoolean("isPermissionGranted", true).putString("cache_balance",
                "{\"walletSummary\":{\"totalBalanceInfo\":{\"balance\":1200,\"currency\":\"JPY\"}},\"updatedAt\":\"" + utc.format(new Date()) + "\"}").commit();
        AppStart.click(R.id.couponTab);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.click(R.id.mySevenTab);
        AppStart.await(a -> a == main && homePage(main, R.id.pay_pay_information) != null);
        View card = homePage(main, R.id.pay_pay_information);
        assertEquals("1,200", ((TextView) card.findViewById(R.id.amount)).getText().toString());
        card.findViewById(R.id.charge_button).performClick();
        AgreementFragment terms = await(AgreementFragment.class);
        ((CheckBox) terms.getView().findViewById(R.id.checkbox)).setChecked(true);
        terms.getView().findViewById(R.id.nextButton).performClick();
        AppStart.await(AppStart::isMain);
        card.findViewById(R.id.charge_button).performClick();
        Intent next = payPayStarted();
        assertEquals(AppStart.screen(), Screen.CHARGE, next == null ? null : next.getSerializableExtra("SCREEN"));
    }

    /** A payment SDK answer whose body breaks off while it is read reaches the caller as a failed call. */
    @Test
    public void answerCutOffWhileReadIsAnError() {
        Source cutOff = new Source() {
            @Override public long read(Buffer sink, long byteCount) throws IOException { throw new ProtocolException("unexpected end of stream"); }
            @Override public Timeout timeout() { return Timeout.NONE; }
            @Override public void close() {}
        };
        Response response = new Response.Builder().request(new Request.Builder().url(LocalServer.HOST).build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(Okio.buffer(cutOff), null, -1L)).build();
        PayPayHttpResponse[] got = new PayPayHttpResponse[1];
        new HttpResponseTask(r -> { got[0] = r; return Unit.INSTANCE; }, response).run();
        assertEquals(new PayPayHttpResponse.PayPayHttpError("unexpected end of stream"), got[0]);
    }

    /** The payment SDK's fingerprint dialogs, on show when their activity is recreated (a rotation), close instead of failing to be rebuilt. */
    @Test
    public void fingerprintDialogsCloseWhenRecreated() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        // a screen stays below, as the app's is below the payment SDK's (the last one's destroy releases the image cache)
        Robolectric.buildActivity(AppCompatActivity.class).setup();
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ShadowFingerprintManager fingerprints = Shadow.extract(screen.get().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        new BiometricAuthenticator(new SecurityErrorListener() {
            public void onReady() {}
            public void onSecurityError(SecurityError error) {}
        }).authenticate(screen.get(), true, null);
        new FingerprintDialog(new AuthCallback() {
            public void onSuccess() {}
            public void onError(SecurityError error) {}
        }).show(screen.get().getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.get().getSupportFragmentManager().getFragments().size());
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    /** A member whose PayPay is linked, on the multiple coupon use screen. */
    private static MultipleCouponUseFragment linkedMultipleCouponUse() {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        // PayPay linked: the payment SDK holds a token
        SdkState.tokenManager.saveAccessToken("linked");
        SdkState.preferences.edit().putBoolean("isPermissionGranted", true).commit();
        // the server holds the member's PayPay common id, and the member has agreed to the PayPay link
        ApiTestSupport.Result tie = new ApiTestSupport.Result();
        GetManageTask.create(main, 0, ((SEJApplication) main.getApplication()).getLoginToken(), "1", "1", "CMN0000000001", tie);
        runUntil(a -> tie.callback != null);
        AppPrefs.setPaypayLinkAgreement(main, true);
        return Screens.open(MultipleCouponUseFragment.class, null);
    }

    /** The view of that id on one of the home's pager pages. */
    private static View homePage(MainActivity main, int id) {
        for (Fragment f : AppStart.fragments(main)) {
            if (f instanceof PagerFragment && f.getView() != null && f.getView().findViewById(id) != null) return f.getView().findViewById(id);
        }
        return null;
    }
}
