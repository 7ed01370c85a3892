package jp.co.sellalix.app.fragment.member.regist;

import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.click;
import static jp.co.sellalix.app.Screens.type;
import static jp.co.sellalix.app.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.ApiTestSupport;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.view.BirthdayButtonView;
import jp.co.sellalix.app.view.PrefectureSpinner;
import sinm.oc.mz.MbaasMember;
import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** Each registration adds a member, whose id the next would take, so each test starts from the seed data. */
    @Before
    public void freshServer() throws IOException {
        ApiTestSupport.admin("reset");
    }

    /** Mail address, the mailed code, profile and password, then the new member is logged in on the home screen. */
    @Test
    public void registerAsMember() throws Exception {
        VerifyCodeDialog dialog = signUp("saburo@example.com");
        type(dialog, R.id.verifyCodeEditText, mailedCode());
        click(dialog, R.id.verifyCodeButton);

        MemberRegistFragment form = await(MemberRegistFragment.class);
        fillForm(form, "Saburo#2026x");
        click(form, R.id.nextButton);

        AppStart.runUntil(a -> a instanceof MainActivity);
        assertTrue(AppStart.screen(), AppStart.current() instanceof MainActivity);
        assertTrue(MbaasMember.isLogin());
        assertEquals("M000004", MbaasMember.getMemberId());
    }

    /** Next pressed while the device fingerprint is on its way, and the app sent to the background before it comes: back in front, the registration goes on. */
    @Test
    public void nextWhileFingerprintPendingThenBackground() throws Exception {
        VerifyCodeDialog dialog = signUp("rokuro@example.com");
        type(dialog, R.id.verifyCodeEditText, mailedCode());
        click(dialog, R.id.verifyCodeButton);
        MemberRegistFragment form = await(MemberRegistFragment.class);
        fillForm(form, "Rokuro#2026x");
        click(form, R.id.nextButton);
        Activity host = form.requireActivity();
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(host);
        system.callActivityOnStop(host);
        system.callActivityOnSaveInstanceState(host, new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        system.callActivityOnRestart(host);
        system.callActivityOnStart(host);
        system.callActivityOnResume(host);
        AppStart.runUntil(a -> a instanceof MainActivity);
        assertTrue(AppStart.screen(), AppStart.current() instanceof MainActivity);
        assertTrue(MbaasMember.isLogin());
    }

    /** The profile form filled in with the password given, a prefecture, gender and birthday, the terms agreed. */
    private static void fillForm(MemberRegistFragment form, String password) {
        type(form, R.id.passwordEditText, password);
        ((PrefectureSpinner) view(form, R.id.prefectureSpinner)).setPrefecture("東京都");
        click(form, R.id.maleButton);
        Bundle date = new Bundle();
        date.putInt("year", 1990);
        date.putInt("month", 4);
        date.putInt("day", 1);
        ((BirthdayButtonView) view(form, R.id.birthdayButton)).onResult(100, 101, date);
        click(form, R.id.checkbox_agreement);
        assertTrue(view(form, R.id.nextButton).isEnabled());
    }

    /** A confirmation unlike the address is refused; a registered address is refused with the login link shown; a wrong mailed code is refused in the dialog and the right one goes on. */
    @Test
    public void refusedAddressAndCode() throws Exception {
        click(Screens.firstRun(), R.id.memberRegistrationButton);
        RegisterMailFragment mail = await(RegisterMailFragment.class);
        type(mail, R.id.mailEditText, "hanako@example.com");
        type(mail, R.id.mailConcernEditText, "hanako@example.jp");
        click(mail, R.id.nextButton);
        assertEquals(mail.getString(R.string.validation_regist_mailaddress_concern) + "\n", ((TextView) view(mail, R.id.errorText)).getText().toString());

        type(mail, R.id.mailConcernEditText, "hanako@example.com");
        click(mail, R.id.nextButton);
        AppStart.runUntil(a -> view(mail, R.id.toLoginButton).getVisibility() == View.VISIBLE);
        assertEquals(mail.getString(R.string.validation_regist_mailaddress_is_omni7), ((TextView) view(mail, R.id.errorText)).getText().toString());
        assertNull(Screens.find(VerifyCodeDialog.class));

        type(mail, R.id.mailEditText, "shiro@example.com");
        type(mail, R.id.mailConcernEditText, "shiro@example.com");
        click(mail, R.id.nextButton);
        VerifyCodeDialog dialog = await(VerifyCodeDialog.class);
        String code = mailedCode();
        type(dialog, R.id.verifyCodeEditText, code.equals("123456") ? "654321" : "123456");
        click(dialog, R.id.verifyCodeButton);
        TextView error = (TextView) view(dialog, R.id.errorText);
        AppStart.runUntil(a -> error.getText().length() > 0);
        assertEquals(dialog.getString(R.string.omni_sdk_error_verify_code_format_error), error.getText().toString());
        assertNull(Screens.find(MemberRegistFragment.class));

        type(dialog, R.id.verifyCodeEditText, code);
        AppStart.runUntil(a -> ((SEJApplication) RuntimeEnvironment.getApplication()).isSplashPending());
        click(dialog, R.id.verifyCodeButton);
        await(MemberRegistFragment.class);
    }

    /** The server counts wrong mailed codes; after five, even the right one is refused with the limit message. */
    @Test
    public void mailedCodeEntryLimit() throws Exception {
        VerifyCodeDialog dialog = signUp("goro@example.com");
        String code = mailedCode();
        TextView error = (TextView) view(dialog, R.id.errorText);
        for (int i = 0; i < 6; i++) {
            type(dialog, R.id.verifyCodeEditText, i < 5 ? (code.equals("123456") ? "654321" : "123456") : code);
            AppStart.runUntil(a -> ((SEJApplication) RuntimeEnvironment.getApplication()).isSplashPending());
            click(dialog, R.id.verifyCodeButton);
            AppStart.runUntil(a -> error.getText().length() > 0);
        }
        assertEquals(dialog.getString(R.string.omni_sdk_error_verify_code_number_of_trials), error.getText().toString());
        assertNull(Screens.find(MemberRegistFragment.class));
    }

    /** From the first run's register button, a sign-up with a new address up to the mailed-code dialog. */
    private static VerifyCodeDialog signUp(String address) {
        click(Screens.firstRun(), R.id.memberRegistrationButton);
        RegisterMailFragment mail = await(RegisterMailFragment.class);
        type(mail, R.id.mailEditText, address);
        type(mail, R.id.mailConcernEditText, address);
        click(mail, R.id.nextButton);
        return await(VerifyCodeDialog.class);
    }

    /** The code mailed for this sign-up's access key, as the local server shows it (no mail is sent). */
    private static String mailedCode() throws IOException {
        String key = AppPreferences.getSignUpAuthAccessKey(RuntimeEnvironment.getApplication());
        try (InputStreamReader in = new InputStreamReader(new URL(LocalServer.HOST + "/__admin/auth-code?key=" + key).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().get("authCode").getAsString();
        }
    }
}
