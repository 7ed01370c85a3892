package jp.co.sellalix.app.activity;

import static jp.co.sellalix.app.AppStart.await;
import static jp.co.sellalix.app.AppStart.launch;
import static jp.co.sellalix.app.AppStart.shows;
import static jp.co.sellalix.app.common.ApiTestSupport.admin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import jp.co.sellalix.app.AppStart;
import jp.co.sellalix.app.common.SEJApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Maintenance and updates announced by the app property.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

    /** During maintenance the app stops on the start screen with the maintenance notice. */
    @Test
    public void maintenanceBlocksTheStart() throws Exception {
        admin("config?maintenance=1");
        launch();
        await(a -> shows(a, "ErrorDialogFragment"));
        assertTrue(AppStart.screen(), AppStart.current() instanceof SplashActivity);
        assertEquals("ただいまメンテナンス中です", message(ShadowDialog.getLatestDialog()));
    }

    /** A forced update for this version stops the start; its button opens the app's store page and ends the start screen. */
    @Test
    public void forcedUpdate() throws Exception {
        admin("config?forceUpdate=3.3.10");
        launch();
        Activity splash = await(a -> shows(a, "ErrorDialogFragment"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("最新版へのアップデートが必要です", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + splash.getPackageName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }

    /** A recommended update can be declined: the start goes on, and the app does not offer it again. */
    @Test
    public void recommendedUpdateDeclined() throws Exception {
        admin("config?recommendUpdate=3.3.10");
        launch();
        await(a -> shows(a, "ErrorDialogFragment"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新しいバージョンをご利用いただけます", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(a -> shows(a, "LoginModeSelectFragment"));
        assertFalse(AppStart.screen(), shows(AppStart.current(), "ErrorDialogFragment"));
    }

    /** A forced update found by the refresh while a member uses the app; its barcode button still opens the member barcode, which the notice leaves free. */
    @Test
    public void forcedUpdateLeavesTheBarcode() throws Exception {
        Activity main = AppStart.startAsMember();
        admin("config?forceUpdate=3.3.10");
        // The start's own property load may answer after the reset and date the check anew: reset until the refresh runs.
        await(a -> {
            if (a == main && shows(a, "ErrorDialogFragment")) return true;
            ((SEJApplication) main.getApplication()).resetPropertyTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
            return false;
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("最新版へのアップデートが必要です", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity barcode = await(a -> shows(a, "MemberBarcodeFragment"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AppStart.screen(), shows(barcode, "ErrorDialogFragment"));
    }

    @Before
    public void resetServer() throws Exception {
        admin("reset");
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
