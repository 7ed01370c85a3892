/*
 * Receives the app property load started when the PayPay agreement is accepted, and decides
 * whether to register the agreement or finish. Its fields hold the state captured when Next was
 * tapped, and RegisterCallback reads them from this object after registration. Maintenance and
 * network failures go straight to the hosting activity.
 */
package jp.co.sellalix.app.fragment.agreement;

import android.app.Activity;
import android.content.Intent;

import app.api.ApiError;
import app.api.PropertyListener;
import app.payment.agreement.RegisterAgreementCall;
import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.model.api.response.AppProperty;

class PropertyCheckCallback implements PropertyListener {
    final AgreementFragment fragment;
    final SEJApplication application;
    /**
     * PayPay authentication state at click time. When it is set, the maintenance and forced-update
     * path still finishes the activity with RESULT_OK.
     */
    final boolean authenticated;
    final BaseActivity activity;
    final Intent intent;
    final String loginToken;
    final String userRuleVersion;

    PropertyCheckCallback(AgreementFragment fragment, SEJApplication application, boolean authenticated, BaseActivity activity, Intent intent,String loginToken,String userRuleVersion) {
        this.fragment = fragment;
        this.application = application;
        this.authenticated = authenticated;
        this.activity = activity;
        this.intent = intent;
        this.loginToken = loginToken;
        this.userRuleVersion = userRuleVersion;
    }

    @Override
    public void onPropertyResponse(int reqCode, int sendHashCode, AppProperty response) {
        Logger.logInfo("success GetPropertyAPI");
        // The application's property is refreshed before the flags are checked, whichever branch
        // follows.
        application.refreshAppProperty(response);
        // Registration runs, with request code 314, only when neither maintenance nor a forced
        // update is flagged.
        if (!response.getMaintenanceFlg() && !response.getForceUpdateFlg()) {
            RegisterAgreementCall.newInstance(
                    application, 314, loginToken, userRuleVersion, new RegisterCallback(this)
            );
        }else{
            if(authenticated) {
                activity.setResult(Activity.RESULT_OK, intent);
                fragment.closeActivity();
            }
            else{
                // PayPay未認証でメンテナンスまたは強制アップデートの場合
                activity.handleAppPropertyUpdate();
            }
        }
    }

    @Override
    public void onMaintenance(int reqCode) {
        activity.onMaintenance(reqCode);
    }

    @Override
    public void onNetworkError(int reqCode) {
        activity.onNetworkError(reqCode);
    }


    @Override
    public void onPropertyError(int reqCode, int sendHashCode) {
        // Request code 295 is tied to the activity, not to the fragment's onResult.
        ErrorDialogFragment.showNetworkErrorIfNeeded(
                295, activity, activity.getSupportFragmentManager(),
                ApiError.getDisplayMessage(application, sendHashCode, null), fragment.getResources()
        );
    }
}
