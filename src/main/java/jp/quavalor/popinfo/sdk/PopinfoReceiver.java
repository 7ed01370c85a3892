/*
 * Receives system broadcasts for the Popinfo SDK and routes each one by action, but only after the
 * SDK is initialized. A boot rebuilds the SDK's periodic alarms from scratch, and Wi-Fi scan
 * results cancel a pending alarm. A Bluetooth state change is renamed into the SDK's action
 * namespace and forwarded, an install referrer becomes a tracked event, and any other action is
 * forwarded unchanged through ConfigUtil.forwardIntent.
 */
package jp.quavalor.popinfo.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.util.Collections;

import jp.quavalor.popinfo.sdk.common.AlarmHelper;
import jp.quavalor.popinfo.sdk.common.ConfigUtil;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.event.EventTracker;
import jp.quavalor.popinfo.sdk.manager.AlarmScheduler;
import jp.quavalor.popinfo.sdk.manager.PopinfoManager;
import jp.quavalor.popinfo.sdk.manager.ReceiverGuard;

/**
 * A class to receive broadcast messages.
 */
public final class PopinfoReceiver extends BroadcastReceiver {

    /**
     * Action of the Play Store install.
     */
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    /**
     * Dispatches received messages according to {@link Intent} action.
     *
     * @param context Context to use
     * @param intent  received message intent
     */
    private void dispatchIntent(Context context, Intent intent) {
        // onReceive has already returned on a null action, so getAction() is non-null here.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            {
                PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received BOOT_COMPLETED");

                // Alarms do not survive a reboot. When the SDK is ready, the stored sync, daily
                // and scan times are reset to 0 and the alarms are scheduled again; when it is not
                // ready, nothing is rebuilt.
                if (ReceiverGuard.isSdkReady(context)) {
                    PopinfoStorage.setLastSyncTime(context, 0);
                    PopinfoStorage.setLastDailyTime(context, 0);
                    PopinfoStorage.setLastScanTime(context, 0);

                    // Cancelling comes first, so the schedule calls below start with no pending
                    // alarm for these two actions.
                    ConfigUtil.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.DAILY_ALARM");
                    ConfigUtil.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.ACTION_CHECK_APP_ALIVE");

                    AlarmScheduler.scheduleDailyAlarm(context);
                    AlarmScheduler.scheduleLocationCheck(context);
                    AlarmScheduler.scheduleBluetoothScan(context);
                    AlarmScheduler.scheduleWifiScan(context);
                    AlarmScheduler.scheduleBeaconScan(context);

                    // Fires COMPLETE_CHECK one minute later: 60 * 1000 ms is added to the
                    // elapsed-realtime clock, which counts time since boot.
                    AlarmHelper.schedule(context, SystemClock.elapsedRealtime() + 60 * 1000,
                            "jp.quavalor.popinfo.sdk.intent.COMPLETE_CHECK");

                    AlarmScheduler.scheduleInstallCheck(context);
                }
            }
        } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            {
                PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received WiFi SCAN_RESULTS");

                // Scan results have arrived, so the alarm registered under the scan-results action
                // is cancelled.
                ConfigUtil.cancelAlarm(context, "jp.quavalor.popinfo.sdk.action.WIFI_SCAN_RESULTS");
            }
        } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            {
                PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received Device Bluetooth STATE_CHANGED");

                // The received intent is modified in place, so what is forwarded keeps the
                // Bluetooth extras under the SDK's own action.
                intent.setAction("jp.quavalor.popinfo.sdk.action.ACTION_BLUETOOTH_STATE_CHANGED");

                ConfigUtil.forwardIntent(context, intent);
            }
        } else if (intent.getAction().equals(ACTION_INSTALL_REFERRER)) {
            {
                PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received INSTALL_REFERRER");

                String referrerValue = intent.getStringExtra("referrer");
                // If the referrer extra is absent, the single item carries a null value. The true
                // flag is the same one that trackEventUnsafe passes.
                EventTracker.addValidatedEvent(context, "_install.referrer",
                        Collections.singletonList(new PopinfoEventItem("referrer", referrerValue)), true);
            }
        } else {
            PLog.i("[PopinfoReceiver] Received Other Intent Action! " + intent.getAction());
            ConfigUtil.forwardIntent(context, intent);
        }
    }

    /**
     * Receives broadcast messages.
     *
     * @param context Context to use
     * @param intent  received message intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        PLog.d("<BROADCAST_DBG> [PopinfoReceiver] onReceive()");

        if ((intent == null) || (intent.getAction() == null)) {
            return;
        }
        PLog.i("<BROADCAST_DBG> [PopinfoReceiver] Received Broadcast: " + intent.getAction());
        // Before initialization nothing is dispatched, and the broadcast is only noted in the SDK
        // log.
        if (!PopinfoManager.isInitialized(context)) {
            PLog.logger.write(context, "PopinfoReceiver onReceive");
            return;
        }
        dispatchIntent(context, intent);
    }
}
