package jp.co.sellalix.app.fragment.paypay;

import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.api.manage.GetManageTask;
import app.sdk.config.SdkState;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.ApiTestSupport;
import jp.co.sellalix.app.common.HttpClients;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.agreement.AgreementFragment;
import jp.co.sellalix.app.fragment.coupon.CouponListFragment;
import jp.co.sellalix.app.fragment.coupon.CouponUseFragment;
import jp.co.sellalix.app.fragment.myseven.MemberBarcodeFragment;
import jp.co.sellalix.app.model.api.response.manage.GetManageResponse;
import jp.dalronex.android.ext.sdk.PayPayActivity;
import stubs.server.LocalServer;

/**
 * The PayPay payment code from the menu, a coupon and the member barcode, up to the payment SDK's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PayPayTest {

    /** J15: the PayPay row asks for the payment terms until the member agrees, then opens the PayPay payment code screen. */
    @Test
    public void payPayRowAgreesThenOpensThePaymentCode() throws InterruptedException {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        main.findViewById(R.id.memberPayPay).performClick();
        AgreementFragment terms = await(AgreementFragment.class);
        ((CheckBox) terms.getView().findViewById(R.id.checkbox)).setChecked(true);
        terms.getView().findViewById(R.id.nextButton).performClick();
        runUntil(AppStart::isMain);
        main.findViewById(R.id.memberPayPay).performClick();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && !PayPayActivity.class.getName().equals(next.getComponent().getClassName())) next = null;
        }
        assertEquals(AppStart.screen(), PayPayActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    /** J15: a member whose PayPay is tied (seed) taps PayPay on a coupon, then on the barcode; the server keeps the tie. */
    @Test
    public void payPayTieStaysFromCouponToBarcode() throws IOException {
        new URL(LocalServer.HOST + "/__admin/reset").openStream().close();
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

        click(Screens.open(MemberBarcodeFragment.class, MemberBarcodeFragment.createArguments("2900000000011")), R.id.pay_pay_button);
        runUntil(a -> HttpClients.getInstance().getUserAgentClient().dispatcher().runningCallsCount() == 0);
        ApiTestSupport.Result manage = new ApiTestSupport.Result();
        GetManageTask.create(main, 0, ((SEJApplication) main.getApplication()).getLoginToken(), null, null, null, manage);
        runUntil(a -> manage.callback != null);
        assertEquals("1", manage.<GetManageResponse>model().getServiceInfo().getPpTyingFlg());
    }
}
