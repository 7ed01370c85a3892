/*
 * Turns a pending deep-link handoff kept in AppPreferences into one SSO page open, all inside
 * onCreate. It first pulls the "state" query parameter out of the stored state URL, or shows an
 * error and wipes the handoff if that URL is missing. It then branches on the stored next-screen
 * info string: campaign, pickup, MySeven and notice-article targets go to openSsoUrl with the
 * stored cell type and a UTM choice, the blacklist target goes to openSsoUrlInternal, and
 * user-info targets are mapped to a tracking screen name for openSsoUrlSimple. The consumed keys
 * are cleared afterwards, and onPause closes the host activity.
 */
package jp.co.sellalix.app.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.CallTarget;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.view.SEJToolbar;

public class OmniRedirectFragment extends BaseFragment {

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        //①　Get the "state" value from the stored URL
        String getPreCurrentUrl = AppPreferences.getPreDeeplinkInfoStateUrl(getContext());
        // Stays null when the stored URL has no "state" parameter, and is then passed as null to
        // whichever SSO helper runs below.
        String state = null;
        // A null or empty state URL counts as an error. The common error dialog is shown, every
        // pending key is cleared so a later redirect cannot start from this half-stored data, and
        // the method returns before any URL is opened.
        if(getPreCurrentUrl != null && !getPreCurrentUrl.equals("")) {
            Uri getPreCurrentStateUrl = Uri.parse(getPreCurrentUrl);
            // The loop only decides whether a "state" name exists; getQueryParameter returns the
            // first value for that name. For a query of "?code=a&state=abc", state becomes "abc".
            for (String param_name : getPreCurrentStateUrl.getQueryParameterNames()) {
                if (param_name.equals("state")) {
                    state = getPreCurrentStateUrl.getQueryParameter(param_name);
                }
            }

            Logger.logInfo("state：" + state);
        } else{
            ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), getString(R.string.appcenter_error_common));
            clearPendingData();
            return;
        }

        //②　Get the stored next-screen info (nextInfo)
        String getPreNextInfo = AppPreferences.getPreDeeplinkInfo(context);
        Logger.logInfo("nextInfo："+getPreNextInfo);

        //③　Get the stored next URL
        String getPreNextUrl = AppPreferences.getPreDeeplinkInfoUrl(context);
        Logger.logInfo("nextUrl："+getPreNextUrl);

        // The branches forward this value as stored, except some user-info cases in the switch.
        // For the two userinfo keys it also decides whether the coupon-list branch or the switch
        // handles the request.
        String getPreCellTypeText = AppPreferences.getPreDeeplinkInfoCellTypeText(context);

        /*
         * Branch on the stored next-screen info
         */

        if(getPreNextInfo.equals(getString(R.string.screen_name_topics_campaign))) {
            //Campaign

            //Stored cell type
            int getPreCellType =
                    AppPreferences.getPreDeeplinkInfoCellType(context);

            //Whether to add the Omni UTM parameter
            boolean apiCallType  = AppPreferences.isPreDeeplinkInfoSsoApiCallType(context);
            // Every target starts as the no-UTM call. The stored SSO call-type flag upgrades it to
            // the added-UTM call. The pickup, MySeven and notice-article branches repeat this same
            // choice.
            CallTarget type = CallTarget.CALL_OMNI_WITHOUT_UTM_PARAM;
            if(apiCallType){
                type = CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM;
            }
            // The stored next-screen info string is forwarded as the screen name together with the
            // stored URL, cell type, cell type text and state.
            openSsoUrl(
                    getPreNextUrl,
                    type,
                    getPreCellType,
                    getPreCellTypeText,
                    getPreNextInfo,
                    state
            );

            //Clear the stored URL, cell type and SSO call type
            AppPreferences.clearPreDeeplinkInfoUrl(context);
            // Only the openSsoUrl branches clear the cell type and SSO call-type keys. The
            // blacklist, coupon-list and switch paths leave them stored.
            AppPreferences.clearPreDeeplinkInfoCellType(context);
            AppPreferences.clearPreDeeplinkInfoSsoApiCallType(context);

        }else if(getPreNextInfo.equals(getString(R.string.screen_name_topics_pickup))){
            //Pickup

            //Stored cell type
            int getPreCellType =
                    AppPreferences.getPreDeeplinkInfoCellType(context);

            //Whether to add the Omni UTM parameter
            boolean apiCallType  = AppPreferences.isPreDeeplinkInfoSsoApiCallType(context);
            // Same choice as the campaign branch, read from the same stored flag.
            CallTarget type = CallTarget.CALL_OMNI_WITHOUT_UTM_PARAM;
            if(apiCallType){
                type = CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM;
            }
            // Pickup opens its stored URL with exactly the same arguments as the campaign branch.
            openSsoUrl(
                    getPreNextUrl,
                    type,
                    getPreCellType,
                    getPreCellTypeText,
                    getPreNextInfo,
                    state
            );

            //Clear the stored URL, cell type and SSO call type
            AppPreferences.clearPreDeeplinkInfoUrl(context);
            // As in the campaign branch, the cell type and call-type keys are consumed only here
            // and on the error path.
            AppPreferences.clearPreDeeplinkInfoCellType(context);
            AppPreferences.clearPreDeeplinkInfoSsoApiCallType(context);

        }else if(getPreNextInfo.equals(getString(R.string.screen_name_myseven))){
            //MySeven

            //Stored cell type
            int getPreCellType =
                    AppPreferences.getPreDeeplinkInfoCellType(context);
            //Whether to add the Omni UTM parameter
            boolean apiCallType  = AppPreferences.isPreDeeplinkInfoSsoApiCallType(context);
            // MySeven repeats the flag-to-target mapping used for campaign and pickup.
            CallTarget type = CallTarget.CALL_OMNI_WITHOUT_UTM_PARAM;
            if(apiCallType){
                type = CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM;
            }
            openSsoUrl(
                    getPreNextUrl,
                    type,
                    getPreCellType,
                    getPreCellTypeText,
                    getPreNextInfo,
                    state
            );

            //Clear the stored URL, cell type and SSO call type
            AppPreferences.clearPreDeeplinkInfoUrl(context);
            // The stored URL is cleared here and again by the common clearing after the if-chain.
            AppPreferences.clearPreDeeplinkInfoCellType(context);
            AppPreferences.clearPreDeeplinkInfoSsoApiCallType(context);
        }else if(getPreNextInfo.equals("exBlackList")){
            //Black list: SSO login
            openSsoUrlInternal(
                    getPreNextUrl,
                    CallTarget.CALL_OMNI_WITHOUT_UTM_PARAM,
                    2,
                    null,
                    getScreenName(),
                    null,
                    state,
                    false,
                    false,
                    false,
                    null
            );

        }else if(getPreNextInfo.equals(getString(R.string.screen_name_notice_article))){
            //Notice article

            //Stored cell type
            int getPreCellType =
                    AppPreferences.getPreDeeplinkInfoCellType(context);
            //Whether to add the Omni UTM parameter
            boolean apiCallType  = AppPreferences.isPreDeeplinkInfoSsoApiCallType(context);
            // The notice article uses the same stored flag to pick its call target.
            CallTarget type = CallTarget.CALL_OMNI_WITHOUT_UTM_PARAM;
            if(apiCallType){
                type = CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM;
            }
            openSsoUrl(
                    getPreNextUrl,
                    type,
                    getPreCellType,
                    getPreCellTypeText,
                    getPreNextInfo,
                    state
            );

            //Clear the stored URL, cell type and SSO call type
            AppPreferences.clearPreDeeplinkInfoUrl(context);
            // Cleared here so a later notice-article redirect does not reuse this cell type or
            // call type.
            AppPreferences.clearPreDeeplinkInfoCellType(context);
            AppPreferences.clearPreDeeplinkInfoSsoApiCallType(context);

        }else if(getPreNextInfo.equals("7id_omni7_change_userinfo") &&
                getPreCellTypeText.equals(getString(R.string.screen_name_coupon_list))){
            //Profile edit started from the coupon list
            openSsoUrlSimple(
                    getPreNextUrl,
                    CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM,
                    1,
                    state,
                    getString(R.string.screen_name_user_info_omni7_profile_edit),
                    getPreCellTypeText,
                    false,
                    true

            );
        } else if(getPreNextInfo.equals("7id_app_user_change_userinfo") &&
                getPreCellTypeText.equals(getString(R.string.screen_name_coupon_list))){
            //Profile edit started from the coupon list
            openSsoUrlSimple(
                    getPreNextUrl,
                    CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM,
                    1,
                    state,
                    getString(R.string.screen_name_user_info_profile_edit),
                    getPreCellTypeText,
                    false,
                    true

            );
        }
        else{

            //7iD-APP and 7iD-OMNI7 user info screens
            String screenName = null;
            // Starts as the stored cell type text. Some cases replace it with a user-info screen
            // name. For example, "7id_omni7_change_userinfo" reached from anywhere other than the
            // coupon list (which the earlier branch handles) is tagged with the OMNI7 user-info
            // screen.
            String cellTypeText = getPreCellTypeText;

            switch (getPreNextInfo){
                case "7id_omni7_change_login":
                    screenName = getString(R.string.screen_name_user_info_omni7_login_edit);
                    cellTypeText = getString(R.string.screen_name_user_info_omni7);
                    break;
                case "7id_omni7_change_nanaco":
                    screenName = getString(R.string.screen_name_user_info_omni7_nanaco_edit);
                    break;
                case "7id_app_user_change_nanaco":
                    screenName = getString(R.string.screen_name_user_info_nanaco_edit);
                    break;
                case "7id_app_user_change_password":
                    screenName = getString(R.string.screen_name_user_info_pw_edit);
                    cellTypeText = getString(R.string.screen_name_user_info);
                    break;
                // Both the OMNI7 and APP keys for the same setting map to one screen name. The two
                // phone-number keys and the two on/off keys below work the same way.
                case "7id_omni7_change_2fa":
                case "7id_app_user_change_2fa":
                    screenName = getString(R.string.screen_name_user_info_two_factor_button_by_phone_button);
                    break;
                case "7id_omni7_change_2fa_phone_number":
                case "7id_app_user_change_2fa_phone_number":
                    screenName = getString(R.string.screen_name_user_info_two_factor_button_by_phone_number_edit);
                    break;
                case "7id_omni7_change_2fa_on_off":
                case "7id_app_user_change_2fa_on_off":
                    screenName = getString(R.string.screen_name_user_info_two_factor_button_by_phone_on_off_edit);
                    break;
                case "7id_omni7_unregister":
                    screenName = getString(R.string.screen_name_user_quit_omni7);
                    cellTypeText = getString(R.string.screen_name_user_info_omni7);
                    break;
                case "7id_app_user_unregister":
                    screenName = getString(R.string.screen_name_user_quit_input);
                    cellTypeText = getString(R.string.screen_name_user_info);
                    break;
                case "7id_omni7_change_credit":
                    screenName = getString(R.string.screen_name_user_info_omni7_credit_edit);
                    break;
                case "7id_app_user_change_credit":
                    screenName = getString(R.string.screen_name_user_info_credit_edit);
                    break;
                case "7id_omni7_change_userinfo":
                    screenName = getString(R.string.screen_name_user_info_omni7_profile_edit);
                    cellTypeText = getString(R.string.screen_name_user_info_omni7);
                    break;
                case "7id_app_user_change_userinfo":
                    screenName = getString(R.string.screen_name_user_info_profile_edit);
                    break;
                case "7id_app_user_change_mail":
                    screenName = getString(R.string.screen_name_user_info_mail_edit);
                    cellTypeText = getString(R.string.screen_name_user_info);
                    break;
                // An unknown key returns at once. Nothing is opened, and none of the stored keys
                // are cleared, including the next-screen info, URL and cell type text.
                default:
                    //Unsupported link
                    return;

            }

            // Every switch target is opened with the added-UTM call, whatever the stored SSO
            // call-type flag says.
            openSsoUrlSimple(
                    getPreNextUrl,
                    CallTarget.CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM,
                    1,
                    state,
                    screenName,
                    cellTypeText,
                    false,
                    true
            );
        }

        //Clear "nextInfo", "nextUrl" and the cell type text
        AppPreferences.clearPreDeeplinkInfo(context);
        // Every branch reaches this clearing except the switch default. The state URL and
        // clear-view keys are not cleared here; only clearPendingData on the error path clears
        // them.
        AppPreferences.clearPreDeeplinkInfoUrl(context);
        AppPreferences.clearPreDeeplinkInfoCellTypeText(context);

        return;
    }

    /**
     * Clears every pending deep-link key, including clear-view and state URL, which the normal path
     * leaves alone.
     */
    private void clearPendingData() {
        Context context = getContext();
        AppPreferences.clearPreDeeplinkInfo(context);
        AppPreferences.clearPreDeeplinkInfoUrl(context);
        AppPreferences.clearPreDeeplinkInfoClearView(context);
        AppPreferences.clearPreDeeplinkInfoStateUrl(context);
        AppPreferences.clearPreDeeplinkInfoCellTypeText(context);
        AppPreferences.clearPreDeeplinkInfoCellType(context);
        AppPreferences.clearPreDeeplinkInfoSsoApiCallType(context);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();

        // Pausing always closes the host activity, so this redirect step is not kept to be shown
        // again.
        closeActivity();
    }
}
