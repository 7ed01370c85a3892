/*
 * Decides, from a fresh app property reply, whether the function given to
 * BaseActivity.checkAgreementThen can run now or must wait for an agreement check. It refreshes
 * the application's cached property first. A maintenance or force-update state then runs the
 * function if `authenticated` was set, or passes the state to the activity's dialog handling.
 * Otherwise an older PayPay agreement version starts GetAgreementCall with an
 * AgreementResultCallback, which reads this object's fields to finish the decision. Errors go to
 * hostActivity.
 */
package jp.co.sellalix.app.activity;

import app.api.ApiError;
import app.api.PropertyListener;
import app.payment.agreement.GetAgreementCall;
import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.model.api.response.AppProperty;

import kotlin.jvm.functions.Function0;

class AgreementCheckCallback implements PropertyListener {
    final boolean authenticated;
    final BaseActivity activity;
    final SEJApplication application;
    final Function0 function;
    final String loginToken;
    final BaseActivity hostActivity;

    AgreementCheckCallback(BaseActivity activity, SEJApplication application, boolean authenticated, Function0 function, String loginToken, BaseActivity hostActivity) {
        this.activity = activity;
        this.application = application;
        this.authenticated = authenticated;
        this.function = function;
        this.loginToken = loginToken;
        this.hostActivity = hostActivity;
    }

    @Override
    public void onPropertyResponse(int requestCode, int resultCode, AppProperty appProperty) {
        Logger.logInfo("success GetPropertyAPI");
        application.refreshAppProperty(appProperty);
        if (appProperty.getMaintenanceFlg() || appProperty.getForceUpdateFlg()) {
            if (authenticated) {
                function.invoke();
            } else {
                activity.handleAppPropertyUpdate();
            }
        } else {
            // isVersionOlder compares the locally saved PayPay agreed version with the version in
            // the property. A missing saved value also counts as older, so the agreement API is
            // called then.
            if (activity.isVersionOlder(application.getAppProperty().getPayPayAgreementVersion())) {
                GetAgreementCall.newInstance(application, 313, loginToken, new AgreementResultCallback(this));
            } else {
                function.invoke();
            }
        }
    }

    @Override
    public void onMaintenance(int requestCode) {
        hostActivity.onMaintenance(requestCode);
    }

    @Override
    public void onNetworkError(int requestCode) {
        hostActivity.onNetworkError(requestCode);
    }

    @Override
    public void onPropertyError(int requestCode, int resultCode) {
        String message = ApiError.getDisplayMessage(application, resultCode, null);
        // Request code 295 routes the dialog result to the 30 s property retry in onResult.
        ErrorDialogFragment.showNetworkErrorIfNeeded(295, hostActivity, activity.getSupportFragmentManager(),
                message, activity.getResources());
    }
}
