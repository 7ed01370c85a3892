/*
 * Asks the event-action server which of the given condition ids matched and turns the answer into
 * an EventActionResult. The constructor builds the POST body once. loadData then sends it with a
 * configurable timeout and reads the action fields, filling only actionType when the action is
 * "ignore".
 */
package jp.quavalor.popinfo.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.AppConfig;
import jp.quavalor.popinfo.sdk.common.ConfigUtil;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;
import jp.quavalor.popinfo.sdk.event.EventActionResult;
import jp.quavalor.popinfo.sdk.exception.SdkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchedConditionRequest extends ApiRequest<EventActionResult> {

    private JSONObject params;

    public MatchedConditionRequest(Context context, long[] conditionIds) throws JSONException {
        super(context);

        // The body has the shape {"condition_id":[ids], "popinfo_id":…, "device":"android",
        // "appli_id":…}; an empty id array is still sent.
        params = new JSONObject();
        JSONArray ibmConditionIds = new JSONArray();
        for (long c : conditionIds) {
            ibmConditionIds.put(c);
        }
        params.put("condition_id", ibmConditionIds);

        params.put("popinfo_id", PopinfoStorage.getPopinfoId(context));
        params.put("device", "android");
        params.put("appli_id", AppConfig.getString(context, "POPINFO_APP_ID"));
    }

    @Override
    protected EventActionResult loadData(Context context) throws IOException {

        String url = String.format(UrlHelper.resolveUrl(context,"https://event-action.popinfo.jp/v1/condition/_matched?popinfo_id=%s"), PopinfoStorage.getPopinfoId(context));

        EventActionResult ret = new EventActionResult();
        try {

            long timeout = DEFAULT_TIMEOUT;

            String timeoutStr = ConfigUtil.getString(context, "popinfo_eventaction_timeout");
            try {
                if (timeoutStr != null) {
                    int timeoutInt = Integer.valueOf(timeoutStr);
                    // This follows the same rule as condition loading: seconds from 5 to 60, so
                    // "15" gives 15000 ms, and any other value keeps 10 seconds.
                    if(timeoutInt>=5 && timeoutInt <=60) {
                        timeout = timeoutInt * 1000L;
                    }
                }
            }catch (NumberFormatException e) {
                PLog.e(e);
            }

        	// postJsonChecked throws SdkException when the response has no result object, so resp
        	// is never null here.
        	JSONObject resp = postJsonChecked(url, params, (int)timeout, (int)timeout);

            ret.actionType = resp.getString("action_type");

            // For "ignore" no condition or content is read, so the remaining fields stay at their
            // defaults.
            if(ret.actionType.equals("ignore")){
                return ret;
            }

            ret.conditionId = resp.getString("condition_id");

            JSONObject content = resp.getJSONObject("content");

            ret.deliveryId = content.getString("delivery_id");
            ret.messageId = content.getString("message_id");
            ret.script = content.getString("script");

        }catch (JSONException e) {
            // A missing or mistyped field is logged and rethrown as SdkException.
            PLog.e(e);
            throw new SdkException(e);
        }
        return ret;
    }

    /** タイムアウト 10秒 */
    private static final int DEFAULT_TIMEOUT = 10 * 1000;
}
