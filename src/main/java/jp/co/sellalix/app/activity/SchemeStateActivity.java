/*
 * Handles a return intent whose "state" extra holds a URI: it takes that URI's state query
 * parameter and reopens the target saved earlier in AppPreferences as the pre-deeplink info,
 * passing the state on through openUrl. The info and URL entries are cleared after routing. On a
 * missing or empty extra, it shows the common error and clears all three stored entries. The
 * activity finishes on its first pause.
 */
package jp.co.sellalix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.CallTarget;
import jp.co.sellalix.app.common.Logger;

public class SchemeStateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Context context = getApplicationContext();

        // 引数の取得
        String data = intent.getStringExtra("state");

        // Without the extra there is no state to forward, so the flow stops after the error
        // dialog; clearing the stored entries keeps a stale target from being reused on a later
        // return.
        if (data == null || data.equals("")) {
            ErrorDialogFragment.showCommonErrorMessage(getSupportFragmentManager(),
                    getString(R.string.appcenter_error_common));
            // ステートクリア
            clearSessionState();
            return;
        }

        Uri uri = Uri.parse(data);
        String state = null;
        // A URI without a state parameter leaves state null, and that null is still forwarded to
        // openUrl below.
        for (String key : uri.getQueryParameterNames()) {
            if (key.equals("state")) {
                state = uri.getQueryParameter(key);
            }
        }
        Logger.logInfo("state\uff1a" + state);

        String nextInfo = AppPreferences.getPreDeeplinkInfo(context);
        Logger.logInfo("nextInfo\uff1a" + nextInfo);
        String nextUrl = AppPreferences.getPreDeeplinkInfoUrl(context);
        Logger.logInfo("nextUrl\uff1a" + nextUrl);

        // nextInfo is compared with the mile screen name and three link URLs from the app
        // property; a value matching none opens nothing, yet the stored entries are still cleared
        // below.
        if (nextInfo.equals(getString(R.string.screen_name_mile))) {
            openUrl("", true, CallTarget.CALL_MILE, getString(R.string.screen_name_mile), state);
        } else if (nextInfo.equals(getSEJApplication().getAppProperty().getLinkURL(this, "omni7_top"))) {
            openUrl(nextInfo, true, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, null, state);
        } else if (nextInfo.equals(getSEJApplication().getAppProperty().getLinkURL(this, "7meal"))) {
            openUrl(nextInfo, true, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, null, state);
        } else if (nextInfo.equals(getSEJApplication().getAppProperty().getLinkURL(this, "7net_shopping"))) {
            openUrl(nextInfo, true, CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM, null, state);
        }

        // ストレージから削除
        AppPreferences.clearPreDeeplinkInfo(context);
        AppPreferences.clearPreDeeplinkInfoUrl(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means this activity never lingers in the back stack once another
        // screen comes up.
        finish();
        AppPreferences.clearPreDeeplinkInfoClearView(this);
    }

    private void clearSessionState() {
        AppPreferences.clearPreDeeplinkInfo(this);
        AppPreferences.clearPreDeeplinkInfoUrl(this);
        AppPreferences.clearPreDeeplinkInfoClearView(this);
    }
}
