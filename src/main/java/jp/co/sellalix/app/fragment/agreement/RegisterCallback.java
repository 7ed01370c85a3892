/*
 * Handles the result of registering the PayPay agreement, reading the fragment, activity, intent
 * and auth flag from the PropertyCheckCallback that created it. Success stores the agreed term
 * version and finishes with RESULT_OK. For an authenticated user, maintenance, network and most
 * response errors also finish with RESULT_OK; an unauthenticated user gets the activity's own
 * handling.
 */
package jp.co.sellalix.app.fragment.agreement;

import android.app.Activity;

import app.api.ApiError;
import app.api.ApiResponseListener;
import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.paymentAgreement.RegisterAgreementResponse;

import sinm.oc.mz.exception.MbaasException;

class RegisterCallback implements ApiResponseListener {
    final PropertyCheckCallback callback;

    RegisterCallback(PropertyCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMaintenance(int reqCode) {
        if(callback.authenticated) {
            callback.activity.setResult(Activity.RESULT_OK, callback.intent);
            callback.fragment.closeActivity();
        }else{
            callback.activity.onMaintenance(reqCode);
        }
    }

    @Override
    public void onNetworkError(int reqCode) {
        if(callback.authenticated) {
            callback.activity.setResult(Activity.RESULT_OK, callback.intent);
            callback.fragment.closeActivity();
        }else{
            callback.activity.onNetworkError(reqCode);
        }
    }

    @Override
    public void onResponseSuccess(int reqCode, int sendHashCode, ResponseModel res) {
        RegisterAgreementResponse response = (RegisterAgreementResponse) res;
        String smiVersion = response.getServiceInfo().getmAgrmntSmiTermVer();
        // The version comes from the response's service info and is stored in AppPreferences
        // before the activity closes.
        AppPreferences.setPaypayAgreedVersion(callback.application, smiVersion);

        callback.activity.setResult(Activity.RESULT_OK, callback.intent);
        callback.fragment.closeActivity();
    }

    @Override
    public void onResponseError(int reqCode, int sendHashCode, CommonInfo commonInfo,MbaasException err) {
        if(callback.authenticated) {
            // Request code 399 logs out and opens the not-logged-in modal. 052 or login-required
            // errors show dialog 298 and keep the screen open. Any other error finishes the same
            // way as success.
            if(reqCode == 399) {
                callback.application.logout(callback.activity, false);
                callback.fragment.openNotLoggedInModal();
            }else if (ApiError.isError052(commonInfo) || ApiError.isLoginRequired(commonInfo)) {
                String message = ApiError.getDisplayMessage(callback.activity, sendHashCode, commonInfo);
                ErrorDialogFragment.showErrorWithTitleId(298, callback.activity, callback.activity.getSupportFragmentManager(), 0, message, false);
            }else{
                callback.activity.setResult(Activity.RESULT_OK, callback.intent);
                callback.fragment.closeActivity();
            }
        }else{
            callback.activity.onResponseError(reqCode, sendHashCode, commonInfo,err);
        }
    }
}
