/*
 * Shows a pre-order barcode screen and refreshes member info in the background once its view
 * exists. A phone number and a from-My-Seven flag are packed into arguments by newArguments and
 * newInstance, then read back in onCreate. The flag hides the bottom area. The member-info request
 * uses an anonymous callback. On success it saves the response into the application and AppPrefs.
 * On failure it hides loading and shows a relogin or simple error dialog. While resumed, screen
 * brightness is maxed and the loading state is on, and onPause reverts both. The activity result
 * is RESULT_OK, and both the toolbar close button and nextButton finish the activity.
 */
package jp.co.sellalix.app.fragment.install.nanaco;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.sellalix.app.R;
import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.member.token.ReferMemberInfoRequest;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.view.AddScrollView;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.exception.MbaasException;

public class PreOrderBarcodeFragment extends BaseFragment implements View.OnClickListener {
    private String phoneNo;
    private boolean fromMySeven;

    /**
     * The keys "phoneNo" and "formMySeven" must match the reads in onCreate exactly, spelling
     * included, or the values fall back to their defaults.
     */
    public static Bundle newArguments(String phoneNo, boolean fromMySeven) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNo", phoneNo);
        bundle.putBoolean("formMySeven", fromMySeven);
        return bundle;
    }

    /**
     * showLoading is matched by hideLoading in both callback paths. A path that returns early
     * (detached fragment or null application) leaves loading shown.
     */
    private void loadMemberInfo() {
        Logger.debug("MySevenFragment.runReferAppMemberInfo");
        showLoading();
        ReferMemberInfoRequest.create().refer(createMemberInfoCallback());
    }

    private OmniResultCallback<AppMemberInfoReferOVO> createMemberInfoCallback() {
        // A raw OmniResultCallback is returned, so each response is cast to AppMemberInfoReferOVO
        // inside.
        return new OmniResultCallback() {


            @Override
            public void onError(Object response, MbaasException exception) {
                handleError((AppMemberInfoReferOVO) response, exception);
            }

            public void handleError(AppMemberInfoReferOVO response, MbaasException exception) {
                Logger.debug("error AppMemberInfoRefer");
                Logger.logError("omniSDK Exception requestID: " + exception.getRequestId());
                Logger.logError(exception);

                // Logging happens first. Once detached, the fragment neither hides loading nor
                // shows a dialog.
                if (getActivity() == null) {
                    return;
                }

                hideLoading();
                String message = ApiError.getErrorMessage(getActivity(), exception);
                if (ApiError.isReloginRequired(exception)) {
                    Logger.debug("error AppMemberInfoRefer : forced logout");
                    // PreOrderBarcodeFragment.this is needed as the dialog target because a bare
                    // this would be the anonymous callback.
                    CommonDialogFactory.showErrorWithTitle(294, PreOrderBarcodeFragment.this, getFragmentManager(), message, false);

                } else {
                    Logger.debug("error AppMemberInfoRefer : common error");
                    CommonDialogFactory.showSimpleError(getFragmentManager(), message);
                }
            }

            public void onMemberInfoReceived(AppMemberInfoReferOVO response, MbaasException e) {
                Logger.logWithTag("AppMemberInfoReferOVO", response);
                SEJApplication application = getSEJApplication();
                // Without an application the response is dropped and loading is not hidden.
                if (application == null) {
                    return;
                }
                // The response is stored both in the application and in AppPrefs, so both views of
                // member info agree.
                application.saveOvo(response);

                AppPrefs.setMemberInfo(application, response);
                hideLoading();

            }

            @Override
            public void onComplete(Object response, MbaasException exception) {

                onMemberInfoReceived((AppMemberInfoReferOVO) response, exception);
            }
        };
    }

    public static PreOrderBarcodeFragment newInstance(String phoneNo, boolean fromMySeven) {
        PreOrderBarcodeFragment fragment = new PreOrderBarcodeFragment();
        fragment.setArguments(newArguments(phoneNo, fromMySeven));
        return fragment;
    }



    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_nanaco_register_barcode);
    }

    @Override
    public void bindLeftButton(SEJToolbar toolbar) {
        toolbar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLeftButtonType always returns CLOSE, so every press of the left button
                // finishes the activity.
                switch (getLeftButtonType()) {
                    case CLOSE:
                        finishActivity();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_pre_order_barcode);
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.CLOSE;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Activity.RESULT_OK is set as soon as the activity exists, so closing via the
        // toolbar and via nextButton report the same result.
        getActivity().setResult(Activity.RESULT_OK);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextButton:
                finishActivity();
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, phoneNo stays null and fromMySeven stays false, so the bottom area is
        // shown.
        if (getArguments() != null) {
            this.phoneNo = getArguments().getString("phoneNo", null);
            this.fromMySeven = getArguments().getBoolean("formMySeven", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pre_order_barcode, container, false);
    }

    @Override
    public void onPause() {
        // Brightness is restored before leaving so the maxed setting only applies while the
        // barcode is on screen.
        setScreenBrightnessMax(false);
        setLoadingState(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setLoadingState(true);
        setScreenBrightnessMax(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.nextButton).setOnClickListener(this);
        view.findViewById(R.id.bottomArea).setVisibility(fromMySeven ? View.GONE : View.VISIBLE);

        // The scroll view is only given the bottom area as a target when it is visible, i.e. when
        // the screen was not opened from My Seven.
        if (view.findViewById(R.id.bottomArea).getVisibility() == View.VISIBLE) {
            ((AddScrollView) view.findViewById(R.id.scrollView)).setTargetView(view.findViewById(R.id.bottomArea));
        }
        // Member info is loaded once per created view, not on every resume.
        loadMemberInfo();
    }
}
