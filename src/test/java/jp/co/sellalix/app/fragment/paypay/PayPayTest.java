package jp.co.sellalix.app.fragment.paypay;

import static jp.co.sellalix.app.AppStart.runUntil;
import static jp.co.sellalix.app.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.fragment.agreement.AgreementFragment;
import jp.dalronex.android.ext.sdk.PayPayActivity;

/**
 * The PayPay payment code from the menu, up to the payment SDK's stand-in.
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
}
