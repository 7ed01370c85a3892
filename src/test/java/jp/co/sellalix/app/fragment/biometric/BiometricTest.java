/*
 * One test sets up biometric login end to end. It makes the shadowed BiometricManager report a
 * strong authenticator, sends the password from the login settings, then calls the androidx prompt
 * fragment's success callback by reflection, as a recognised fingerprint would. It checks that the
 * stored preferences hold the biometric flag and the login e-mail, dismisses the dialog that
 * follows, logs out, and checks that both values are still there.
 */
package jp.co.sellalix.app.fragment.biometric;

import static jp.co.sellalix.app.Screens.await;
import static jp.co.sellalix.app.Screens.click;
import static jp.co.sellalix.app.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.Screens;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class BiometricTest {

    /** From the login settings, the member confirms the password and the OS prompt, and biometric login is on. */
    @Test
    public void setUpBiometricLogin() throws Exception {
        MainActivity main = (MainActivity) AppStart.startAsMember();
        // Shadow.extract returns Robolectric's shadow of the system BiometricManager, so the test
        // chooses what the device reports.
        ShadowBiometricManager device = Shadow.extract(main.getSystemService(BiometricManager.class));
        // Both device answers are set before the settings screen opens, so the app sees a device
        // able to use a strong biometric.
        device.setCanAuthenticate(true);
        device.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        main.openDrawer();
        main.findViewById(R.id.loginSetting).performClick();

        BiometricPasswordFragment setting = await(BiometricPasswordFragment.class);
        type(setting, R.id.passwordEditText, "Hanako#2026");
        click(setting, R.id.loginButton);
        // The prompt is added as a child of the settings fragment under this tag; waiting for it
        // keeps the lookup below from returning null.
        AppStart.runUntil(a -> setting.getChildFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment") != null);

        // The OS prompt is the device's: it answers a recognised fingerprint.
        Fragment prompt = setting.getChildFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment");
        assertNotNull(AppStart.screen(), prompt);
        // The result's constructor takes a CryptoObject and an int and is reached by reflection,
        // made accessible before use.
        Constructor<BiometricPrompt.AuthenticationResult> result =
                BiometricPrompt.AuthenticationResult.class.getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        Method succeeded = prompt.getClass().getDeclaredMethod("onAuthenticationSucceeded", BiometricPrompt.AuthenticationResult.class);
        succeeded.setAccessible(true);
        // The callback gets a null crypto object and the biometric result type, the same path a
        // recognised fingerprint takes through the prompt.
        succeeded.invoke(prompt, result.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        // The preference is written after the callback returns, so the asserts wait for it.
        AppStart.runUntil(a -> AppPrefs.getUseBiometric(main));

        assertTrue(AppPrefs.getUseBiometric(main));
        assertEquals("hanako@example.com", AppPrefs.getLoginEmail(main));

        // A later logout keeps the stored login for biometric login while the device can still use it.
        AppStart.runUntil(a -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button returns to the main activity; the drawer is opened only once it is
        // current again.
        AppStart.await(a -> a == main);
        main.openDrawer();
        main.findViewById(R.id.logout).performClick();
        AppStart.await(a -> AppStart.shows(a, "LoginModeSelectFragment"));
        assertTrue(AppPrefs.getUseBiometric(main));
        assertEquals("hanako@example.com", AppPrefs.getLoginEmail(main));
    }
}
