/*
 * Requests one ad for a group/unit pair and turns the reply into a listener callback. requestAd
 * builds a load task through the injected DeliveryRequest, attaches a response callback and
 * executes it. On success the body goes to handleResponse, which reads adStatus and picks the
 * winning creative for this unit. The outcome reaches the listener as onSucceeded with a creative,
 * or as onFailed with NO_ADS or SERVER_ERROR.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.shared.MediaId;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestTask {
    private static final String TAG = "i";

    @NonNull
    private final DeliveryRequest requester;
    @NonNull
    private final String groupId, unitId;
    @NonNull
    private final AdRequestListener listener;
    private final int width, height;

    public AdRequestTask(@NonNull String groupId, @NonNull String unitId, int width, int height, @NonNull DeliveryRequest requester,
            @NonNull AdRequestListener listener) {
        this.groupId = groupId;
        this.unitId = unitId;
        this.height = height;
        this.width = width;
        this.requester = requester;
        this.listener = listener;
    }

    public void requestAd(Context context) {
        // The response callback is attached first, and the task is executed only at the end of
        // this method.
        AdLoadTask loadTask = requester.requestAd(context, new MediaId(groupId, unitId), String.valueOf(height), String.valueOf(width));
        loadTask.setResponseCallback(new AdLoadTask.ResponseCallback() {
            @Override
            public void onSuccess(AdResponse response, AdLoadTask.RequestOptions options) {
                try {
                    LorlevikInternalLog.d(TAG,"success request g: %s, u: %s", groupId, unitId);
                    handleResponse(response);
                } catch (JSONException e) {
                    LorlevikInternalLog.d(TAG,"invalid json, error: %s", e.toString());
                    listener.onFailed(LorlevikErrorCode.SERVER_ERROR);
                }
            }

            @Override
            public void onFailure(AdResponse response, Exception e, AdLoadTask.RequestOptions options) {
                LorlevikInternalLog.d(TAG,"failed request g: %s, u: %s", groupId, unitId);
                // Transport failures ignore the response and exception details and are reported as
                // SERVER_ERROR.
                listener.onFailed(LorlevikErrorCode.SERVER_ERROR);
            }
        });

        loadTask.execute();
    }

    /*package*/ void handleResponse(AdResponse response) throws JSONException {
        // Throws JSONException to its caller instead of reporting it; onSuccess converts it to
        // SERVER_ERROR. Example: adStatus 204 gives NO_ADS, 500 gives SERVER_ERROR, and 200 goes
        // on to creative selection.
        JSONObject responseJson = new JSONObject(response.getBody());
        int adStatus = responseJson.getInt("adStatus");

        if (adStatus == 204) {
            LorlevikInternalLog.d(TAG, "no ad");
            listener.onFailed(LorlevikErrorCode.NO_ADS);
            return;
        }

        if (adStatus != 200) {
            LorlevikInternalLog.d(TAG, "invalid ad status, ad status: %s", adStatus);
            listener.onFailed(LorlevikErrorCode.SERVER_ERROR);
            return;
        }

        // Selection is scoped to this unitId. A null result means the 200 reply held nothing
        // usable, and it is treated as no fill.
        WinningCreative winningCreative = WinningCreative.parseBestCreative(responseJson, unitId);

        if (winningCreative == null) {
            listener.onFailed(LorlevikErrorCode.NO_ADS);
            return;
        }

        listener.onSucceeded(winningCreative);
    }

    /**
     * 広告ロードのレスポンスを受け取るリスナー
     */
    public interface AdRequestListener {
        /**
         * @param winningCreative 広告ロードのレスポンスをパースしたデータ
         */
        void onSucceeded(WinningCreative winningCreative);

        /**
         * 広告ロードに失敗した時に呼び出される
         */
        void onFailed(LorlevikErrorCode reason);
    }
}
