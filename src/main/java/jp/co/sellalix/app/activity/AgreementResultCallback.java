/*
 * Finishes the agreement check started by AgreementCheckCallback, reading its activity,
 * application, function and hostActivity fields. A successful reply saves the agreed version. It
 * then either opens AgreementFragment with request 307 for a newer member terms version or runs
 * the pending function. With the PayPay preference enabled, network errors and most API errors
 * still run the function. Without it, errors go to hostActivity's own handlers.
 */
package jp.co.sellalix.app.activity;

import app.api.ApiError;
import app.api.ApiResponseListener;
import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.fragment.agreement.AgreementFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.paymentAgreement.GetAgreementResponse;

import sinm.oc.mz.exception.MbaasException;

class AgreementResultCallback implements ApiResponseListener {
    final AgreementCheckCallback checkCallback;

    AgreementResultCallback(AgreementCheckCallback checkCallback) {
        this.checkCallback = checkCallback;
    }

    @Override
    public void onMaintenance(int requestCode) {
        checkCallback.onMaintenance(requestCode);
    }

    @Override
    public void onNetworkError(int statusCode) {
        if (AppPreferences.isPaypayEnabled(checkCallback.application)) {
            checkCallback.function.invoke();
        } else {
            checkCallback.hostActivity.onNetworkError(statusCode);
        }
    }

    @Override
    public void onResponseSuccess(int requestCode, int resultCode, ResponseModel responseModel) {
        // The agreed version is saved before the comparison because isVersionOlder reads that
        // saved value, so the terms version is checked against the version just returned. Example:
        // saved 2.1 and terms 2.3 count as older, so the agreement screen opens.
        GetAgreementResponse response = (GetAgreementResponse) responseModel;
        AppPreferences.setPaypayAgreedVersion(checkCallback.application, response.getServiceInfo().getmAgrmntSmiTermVer());
        String apiVersion = response.getServiceInfo().getmMstnwTermVer();
        if (checkCallback.activity.isVersionOlder(apiVersion)) {
            String url = response.getServiceInfo().getmMstnwTermCntnsUrl();
            checkCallback.activity.startFragmentWithBundle(307, AgreementFragment.class, AgreementFragment.createMemberInfoLinkArguments(apiVersion, url));
        } else {
            checkCallback.function.invoke();
        }
    }

    @Override
    public void onResponseError(int requestCode, int statusCode, CommonInfo commonInfo, MbaasException e) {
        if (AppPreferences.isPaypayEnabled(checkCallback.application)) {
            // The 052 and login-required cases show dialog 298, which logs out through onResult.
            if (requestCode == 398) {
                // 398 is the code executeLogout uses for RegistLogout. The local logout and the
                // login mode modal follow directly here.
                checkCallback.application.logout(checkCallback.hostActivity, false);
                checkCallback.activity.showLogoutModal();
            } else if (ApiError.isError052(commonInfo) || ApiError.isLoginRequired(commonInfo)) {
                String message = ApiError.getDisplayMessage(checkCallback.hostActivity, statusCode, commonInfo);
                ErrorDialogFragment.showErrorWithTitleId(
                        298,
                        checkCallback.hostActivity, checkCallback.activity.getSupportFragmentManager(), 0, message, false
                );
            } else {
                checkCallback.function.invoke();
            }
        } else {
            checkCallback.hostActivity.onResponseError(requestCode, statusCode, commonInfo, e);
        }
    }
}
