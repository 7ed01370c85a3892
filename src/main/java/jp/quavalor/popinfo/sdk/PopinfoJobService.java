/*
 * Queues Popinfo work intents on a JobIntentService and, on its worker thread, logs each intent
 * and passes it to JobWorkDispatcher. enqueueWorkStart is the entry point: it drops work while the
 * SDK is disabled and takes the job ID from configuration.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import jp.quavalor.popinfo.sdk.common.ConfigUtil;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;
import jp.quavalor.popinfo.sdk.manager.JobWorkDispatcher;

/**
 * JobService class for Popinfo.
 */
public final class PopinfoJobService extends JobIntentService {

    /**
     * Enqueues JobWork for starting the service.
     *
     * @param context Context to use
     * @param intent  {@code Intent} to process
     */
    public static void enqueueWorkStart(Context context, Intent intent) {
        // While the SDK is disabled the work is dropped, and the action and extras are written to
        // the SDK log instead.
        if (PopinfoStorage.isDisabled(context)) {
            PLog.logger.write(context, "PopinfoJobService enqueueWorkStart " + intent.getAction() +
                    " " + intent.getExtras());
            return;
        }

        // JobIntentService needs one job ID per service class, so the ID comes from a single
        // config key. A null or non-numeric value makes Integer.valueOf throw
        // NumberFormatException, which leaves 9000 in place.
        int jobId = 9000;   // default JobID
        try {
            // JobID can be overridden by the "popinfo_job_id" setting
            jobId = Integer.valueOf(ConfigUtil.getConfigValue(context, "popinfo_job_id"));
        } catch (NumberFormatException e) {
            // JobID should be Integer(int).
            PLog.d("[PopinfoJobService] JobID value is invalied. Using Default JobID 9000.");
        }
        PLog.d("[PopinfoJobService] enqueueWork JobID: " + jobId);
        enqueueWork(context, PopinfoJobService.class, jobId, intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        PLog.d("[PopinfoJobService] onHandleWork()");

        PLog.i("[PopinfoJobService] Intent: " + intent.getAction());
        // Extras are dumped one per line only when PLog.isDebugSdk is true.
        if (PLog.isDebugSdk(this) && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                PLog.v(key + ": " + intent.getExtras().get(key));
            }
        }
        JobWorkDispatcher.dispatch(this, PopinfoJobService.class, intent);
    }
}
