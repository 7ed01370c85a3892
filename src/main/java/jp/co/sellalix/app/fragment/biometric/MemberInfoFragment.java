/*
 * Shows the member's registration details and sends each edit button to a web link. Each onResume
 * calls ReferMemberInfoRequest with this fragment as the callback. onComplete stores the result
 * through AppPrefs, reloads the MemberInfo model and calls bindMemberInfo. bindMemberInfo fills
 * the views captured in onViewCreated and picks the layouts for a regular or a light member.
 * onClick turns the tapped button into a deeplink key, resolves it to a URL through AppProperty,
 * records it in AppPrefs and opens it. onError ends the spinner and shows an error dialog, and
 * onActivityResult passes OK results from child screens up to the host activity.
 */
package jp.co.sellalix.app.fragment.biometric;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.omni.OmniRequest;
import app.member.token.ReferMemberInfoRequest;
import app.api.listener.LogUtil;
import app.dialog.ErrorDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.RoundedDrawables;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.InputConfirmTextTwofaView;
import jp.co.sellalix.app.view.LabelTwofaView;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.exception.MbaasException;

/**
 *
 * 登録情報画面ページを制御する
 *
 */
public class MemberInfoFragment extends BaseFragment implements View.OnClickListener,
        OmniResultCallback<AppMemberInfoReferOVO> {

    // 会員情報
    private MemberInfo memberInfo;


    /**
     * View references captured once in onViewCreated and read by bindMemberInfo, so a bind can
     * only run after the view has been created; bindMemberInfo also returns early when getView()
     * is null.
     */
    private LinearLayout buttonByPhoneArea;
    private LinearLayout autoPhoneSettingArea;
    private LinearLayout autoPhoneSetting7ptlArea;

    /**
     * The credit card label and its area are made visible at the end of every bindMemberInfo,
     * whatever the member type.
     */
    private LabelTwofaView creditCardLabel;
    private LinearLayout creditCardArea;

    /**
     * Only inflates the layout; listeners and view references are set in onViewCreated, which runs
     * after this returns.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_member_info, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Turns off the host's secure setting that onResume turned on, so it lasts only while this
        // view exists.
        super.onDestroyView();
        if (host != null) {
            host.setSecure(false);
        }
    }

    @Override
    public void onResume() {
        // host.setSecure(true) is applied on each resume, and onDestroyView turns it off again.
        super.onResume();

        if (host != null) {
            host.setSecure(true);
        }
        // Member info is fetched again on every resume, so the screen is rebuilt from fresh data
        // each time it returns to the foreground. The spinner is ended by endLoading in
        // onComplete or onError.
        ReferMemberInfoRequest.create().refer(this);
        showLoadingSpinner();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Every edit button shares this fragment as its listener; onClick tells them apart by view
        // id.
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.mailModificationButton).setOnClickListener(this);
        view.findViewById(R.id.residenceModificationButton).setOnClickListener(this);
        view.findViewById(R.id.nanacoModificationButton).setOnClickListener(this);
        view.findViewById(R.id.autoPhoneNumberButton).setOnClickListener(this);
        view.findViewById(R.id.autoPhoneNumber7ptlButton).setOnClickListener(this);
        view.findViewById(R.id.autoPhoneOnoffButton).setOnClickListener(this);
        view.findViewById(R.id.secedeButton).setOnClickListener(this);
        view.findViewById(R.id.lightMailButton).setOnClickListener(this);
        view.findViewById(R.id.lightPassButton).setOnClickListener(this);

        view.findViewById(R.id.nanacoTying).setOnClickListener(this);
        // The nanacoTying button gets its rounded background from RoundedDrawables here rather
        // than from the layout.
        view.findViewById(R.id.nanacoTying).setBackground(RoundedDrawables.getMemberButtonBackground(getResources()));
        // The main content stays hidden until bindMemberInfo makes it visible, so no empty fields
        // show before the first successful fetch.
        view.findViewById(R.id.linearLayout).setVisibility(View.GONE);


        view.findViewById(R.id.buttonByCreditCard).setOnClickListener(this);
        view.findViewById(R.id.buttonByPhone).setOnClickListener(this);

        // Kept as fields because bindMemberInfo switches their visibility after each fetch,
        // depending on the phone number and the card data.
        buttonByPhoneArea = view.findViewById(R.id.buttonByPhoneArea);
        autoPhoneSettingArea = view.findViewById(R.id.autoPhoneSettingArea);
        autoPhoneSetting7ptlArea = view.findViewById(R.id.autoPhoneSetting7ptlArea);

        creditCardLabel = view.findViewById(R.id.buttonByCreditCardLabel);
        creditCardArea = view.findViewById(R.id.buttonByCreditCardArea);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request codes 200, 208 and 209, an OK result becomes the host activity's own OK
        // result, so whoever opened this screen sees that a change happened. Other codes and other
        // result codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 200:
                Logger.logInfo("REQUEST_MODIFY_NANACO");
                Logger.logInfo("resultCode:" + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    // The getActivity() check keeps a result that arrives after the fragment has
                    // detached from throwing.
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                }
                break;

            case 208:
                if (resultCode == Activity.RESULT_OK) {
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                }
                break;
            case 209:
                if (resultCode == Activity.RESULT_OK) {
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {

        // The app property is read only when the application reports a stored one; otherwise it
        // stays null and the click ends at the check after the switch.
        SEJApplication application = getSeApplication();

        AppProperty appProperty = null;
        if (application != null && application.hasStoredAppProperty()) {
            appProperty = getAppProperty();
        }
        // The click is dropped while clicks are locked, and lockClicksBriefly then locks them so a
        // fast double tap does not open the same link twice.
        if (!isClickEnabled()) {
            return;
        }
        lockClicksBriefly();

        String strDeeplinkKey = null;
        // memberInfo is null until the first onComplete; it is read here to pick the key for the
        // member type.
        MemberInfo mi = memberInfo;

        switch (view.getId()) {
            case R.id.mailModificationButton:
                //メールアドレスボタン
                strDeeplinkKey = "7id_omni7_change_login";
                break;
            case R.id.residenceModificationButton:
                LogUtil.log("");
                //住所・性別ボタン
                strDeeplinkKey = mi.isRegularMember() ? "7id_omni7_change_userinfo" : "7id_app_user_change_userinfo";
                break;

            case R.id.nanacoModificationButton:
                strDeeplinkKey = mi.isRegularMember() ? "7id_omni7_change_nanaco" : "7id_app_user_change_nanaco";
                break;

            case R.id.autoPhoneNumberButton:
            // Both phone number buttons lead to the same key, because only one of their areas is
            // shown at a time.
            case R.id.autoPhoneNumber7ptlButton:
                strDeeplinkKey = mi.isRegularMember() ? "7id_omni7_change_2fa_phone_number" : "7id_app_user_change_2fa_phone_number";
                break;
            case R.id.autoPhoneOnoffButton:
                strDeeplinkKey = mi.isRegularMember() ? "7id_omni7_change_2fa_on_off" : "7id_app_user_change_2fa_on_off";
                break;

            case R.id.secedeButton:
                strDeeplinkKey = mi.isRegularMember() ? "7id_omni7_unregister" : "7id_app_user_unregister";
                break;
            case R.id.lightMailButton:
                // The light mail and password buttons are shown only in the light layout, so they
                // have no regular-member form.
                strDeeplinkKey = "7id_app_user_change_mail";
                break;
            case R.id.lightPassButton:
                strDeeplinkKey = "7id_app_user_change_password";
                break;

            case R.id.nanacoTying:
                strDeeplinkKey = mi.isRegularMember() ? "7id_omni7_change_nanaco" : "7id_app_user_change_nanaco";

                // nanacoTying opens the same link as nanacoModificationButton but also sends a GA4
                // event, which tells the two entry points apart in analytics.
                application.sendGa4Hit(getString(R.string.event_category_user_info),
                        getString(R.string.event_action_nanaco_appeal), null);
                break;

            case R.id.buttonByPhone:
                strDeeplinkKey = mi.isRegularMember() ? "7id_omni7_change_2fa" : "7id_app_user_change_2fa";
                break;
            case R.id.buttonByCreditCard:
                strDeeplinkKey = mi.isRegularMember() ? "7id_omni7_change_credit" : "7id_app_user_change_credit";
                break;

            // Unmapped views leave the key null, and the check below returns without navigating, as it
            // also does when the app property is null.
            default:
                break;
        }
        if (strDeeplinkKey == null || appProperty == null) {
            return;
        }

        // The key is resolved to a full URL by AppProperty. The URL is stored before it is encoded
        // for opening, so AppPrefs keeps the unencoded form.
        String applink = appProperty.getLinkURL(getActivity(), strDeeplinkKey);

        // These preferences record the screen name, key and URL before navigation, so the code
        // that handles the deeplink on return knows where it came from. They must be written
        // before openUrl.
        AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
        AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(), getScreenName());
        AppPrefs.setPreDeeplinkInfo(getContext(), strDeeplinkKey);

        AppPrefs.setPreDeeplinkInfoUrl(getContext(), applink);
        openUrl(getSeApplication().getEncodedLinkUrl(applink));
    }

    @Override
    public void onComplete(AppMemberInfoReferOVO result, MbaasException error) {
        // When OmniRequest.isActiveStatus returns true for the result, the member is logged out
        // and nothing is stored or bound.
        Logger.logWithTag("AppMemberInfoReferOVO", result);

    /*
      メンバーが退会の場合はlogoutメセッドを呼び出す
     */
        if (OmniRequest.isActiveStatus(result)) {
            Logger.logInfo("The member is withdraw");
            logout();
            return;
        }

        // The response can arrive after the fragment has detached; in that case nothing is stored
        // or shown, and the spinner is not ended.
        if (getActivity() == null) {
            return;
        }
        endLoading();

        SEJApplication sejApplication = getSeApplication();
        // The raw result is saved first and then read back as the app's MemberInfo model, so
        // memberInfo always reflects this response before bindMemberInfo adds more fields to it.
        AppPrefs.setMemberInfo(sejApplication, result);

        /*
              アプリ依存のモデルのメンバ情報設定
         */
        memberInfo = AppPrefs.getMemberInfo(sejApplication);
        bindMemberInfo(result);
    }


    @Override
    public void onError(AppMemberInfoReferOVO data, MbaasException error) {
        // The request ID goes to the log so that a failure can be matched with the server side.
        Logger.logInfo("ReferAppMemberInfo.onError");
        Logger.logError("omniSDK Exception requestID: " + error.getRequestId());
        Logger.logError(error);

        if (getActivity() == null) {
            return;
        }
        endLoading();

        String message = ApiError.getExceptionMessage(getActivity(), error);
        // Errors that need a new login get the dialog with code 297 and this fragment as target;
        // all other errors get a plain message dialog.
        if (ApiError.isReloginRequired(error)) {
            ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(),
                    message, false);
            return;
        }
        ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), message);
    }

    private String nullToEmpty(String str) {
        // Turns null into an empty string so later code can call switch, isEmpty and setValue on
        // these fields without null checks.
        return null == str ? "" : str;
    }


    /**
     * 取得した会員情報をViewに設定する
     */
    private void bindMemberInfo(AppMemberInfoReferOVO appMemberInfoReferOVO) {

        // Binding needs both the view and the app property, because the unselect message below
        // comes from the property. If either is missing, the screen stays hidden.
        AppProperty appProperty = getAppProperty();
        if (getView() == null || appProperty == null) {
            return;
        }
        AppMemberInfoReferOVO aOvo = appMemberInfoReferOVO;

        memberInfo.id = nullToEmpty(aOvo.getSevenAndIdMstInfo().getSevenAndId());
        memberInfo.password = nullToEmpty(aOvo.getSevenAndIdMstInfo().getPassword());
        // The prefecture comes from the basic info when OmniRequest.isOmniRegistration is true,
        // otherwise from the app common info. If that is null too, the value stored in preferences
        // is kept.
        if (OmniRequest.isOmniRegistration(appMemberInfoReferOVO)) {
            memberInfo.prefecture = nullToEmpty(aOvo.getMemberBasicInfo().getAddressPrefectures());
            memberInfo.prefectureNo = nullToEmpty(aOvo.getMemberBasicInfo().getAddressCd1());
        } else if (aOvo.getAppCmnInfoMstInfo() != null) {
            memberInfo.prefecture = nullToEmpty(aOvo.getAppCmnInfoMstInfo().getResidenceName());
            memberInfo.prefectureNo = nullToEmpty(aOvo.getAppCmnInfoMstInfo().getResidenceCd());
        }
        // birthDay is not passed through nullToEmpty and is later given directly to
        // SimpleDateFormat.format.
        memberInfo.birthDay = aOvo.getMemberBasicInfo().getBirthday();
        memberInfo.nanacoNo = aOvo.getNanacoMstInfo() == null ?
                "" : nullToEmpty(aOvo.getNanacoMstInfo().getNanacoNo());

        memberInfo.gender = nullToEmpty(aOvo.getMemberBasicInfo().getSexDivision());
        memberInfo.relationTblUpdateDT = nullToEmpty(aOvo.getMemberBasicInfo().getRelationTblUpdateDT().toString());
        memberInfo.lastName = nullToEmpty(aOvo.getMemberBasicInfo().getLastName());
        memberInfo.firstName = nullToEmpty(aOvo.getMemberBasicInfo().getFirstName());
        memberInfo.authTelno = aOvo.getMemberBasicInfo().getAuthTelno();
        memberInfo.loginTwoFactorAuthRequiredFlg = aOvo.getMemberBasicInfo().getLoginTwoFactorAuthRequiredFlg();

        Logger.logInfo(getClass().getSimpleName() + " test001 setMemberInfo mMemberInfo.authTelno:" + memberInfo.authTelno);
        Logger.logInfo(getClass().getSimpleName() + " test001 setMemberInfo mMemberInfo.loginTwoFactorAuthRequiredFlg:" + memberInfo.loginTwoFactorAuthRequiredFlg);

        // This reveals the content hidden in onViewCreated. From here on, the layouts for regular
        // and light members are switched by isRegularMember.
        getView().findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
        if (memberInfo.isRegularMember()) {

            memberInfo.mailaddress = nullToEmpty(aOvo.getMemberBasicInfo().getMailAddress1());
            // Regular members see the shared regular layout without the password row. The ID row
            // is hidden when the ID is null, even though memberInfo.id has become an empty string.
            getView().findViewById(R.id.regularLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lightMailLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.lightPassLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.passView).setVisibility(View.GONE);
            if (aOvo.getSevenAndIdMstInfo().getSevenAndId() == null) {
                getView().findViewById(R.id.idTextView).setVisibility(View.GONE);
            }

            ((InputConfirmTextTwofaView) getView().findViewById(R.id.residenceTextView)).setTitle(getString(R.string.member_info_residence));
        } else {
            memberInfo.mailaddress = nullToEmpty(aOvo.getMemberBasicInfo().getMailAddress1());
            getView().findViewById(R.id.regularLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.lightMailLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lightPassLayout).setVisibility(View.VISIBLE);
            // Light members get separate mail and password rows, and the password row is shown.
            getView().findViewById(R.id.passView).setVisibility(View.VISIBLE);

            ((InputConfirmTextTwofaView) getView().findViewById(R.id.residenceTextView)).setTitle(getString(R.string.member_info_residence));
        }

        ((InputConfirmTextTwofaView) getView().findViewById(R.id.idTextView)).setValue(memberInfo.id);
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.mailTextView)).setValue(memberInfo.mailaddress);

        ((InputConfirmTextTwofaView) getView().findViewById(R.id.passwordTextView)).setValue("・・・・・・");
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.lightMailText)).setValue(memberInfo.mailaddress);
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.lightPassText)).setValue("・・・・・・");
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.residenceTextView)).setValue(memberInfo.prefecture);

        // The birthday format pattern comes from a string resource and uses the device's default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.year_mouth_day_date_format1), Locale.getDefault());
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.birthTextView)).setValue(sdf.format(memberInfo.birthDay));
        // gender is never null here because of nullToEmpty, so this String switch can run. The
        // codes "1", "2", "4" and "5" get their own labels; any other value, including "" and "3",
        // shows gender_nothing.
        switch (memberInfo.gender) {
            case "1":
                ((InputConfirmTextTwofaView) getView().findViewById(R.id.sexTextView)).setValue(getString(R.string.gender_male));
                break;
            case "2":
                ((InputConfirmTextTwofaView) getView().findViewById(R.id.sexTextView)).setValue(getString(R.string.gender_female));
                break;
            case "4":
                ((InputConfirmTextTwofaView) getView().findViewById(R.id.sexTextView)).setValue(getString(R.string.gender_other));
                break;
            case "5":
                ((InputConfirmTextTwofaView) getView().findViewById(R.id.sexTextView)).setValue(getString(R.string.gender_not_answered));
                break;
            default:
                ((InputConfirmTextTwofaView) getView().findViewById(R.id.sexTextView)).setValue(getString(R.string.gender_nothing));
                break;
        }

        TextView unselectMessageTextView = getView().findViewById(R.id.unselectMessageTextView);
        // The unselect message is shown only when the app property's
        // getLgbtqProperty().isCutover() returns true, and its text comes from the same property.
        if (appProperty.getLgbtqProperty().isCutover()) {
            unselectMessageTextView.setVisibility(View.VISIBLE);
            unselectMessageTextView.setText(appProperty.getLgbtqProperty().getUnselectMessage());
        } else {
            unselectMessageTextView.setVisibility(View.GONE);
        }

        String nanacoNo = memberInfo.nanacoNo;
        // With no number, the number layout is hidden and the noNanacoContents prompt is shown.
        if (TextUtils.isEmpty(nanacoNo)) {
            getView().findViewById(R.id.nanacoLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.noNanacoContents).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.nanacoLayout).setVisibility(View.VISIBLE);
            // With a number, the prompt stays visible only when
            // InputValidator.isNanacoTwoFactorAuthRequired returns false for the number and the
            // member's OVO.
            if (InputValidator.isNanacoTwoFactorAuthRequired(nanacoNo, memberInfo == null ? null : memberInfo.getOVO())) {
                getView().findViewById(R.id.noNanacoContents).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.noNanacoContents).setVisibility(View.VISIBLE);
            }
            ((TextView) getView().findViewById(R.id.noTextView)).setText(new StringBuilder(nanacoNo.substring(0, 4))
                    .append(" ")
                    .append(nanacoNo.substring(4, 8))
                    .append(" ")
                    .append(nanacoNo.substring(8, 12))
                    .append(" ")
                    .append(nanacoNo.substring(12, 16)).toString());
        }
        // With an auth phone number, the registration button and the normal settings area give way
        // to the 7ptl area. With none, the registration button is shown and the 7ptl area hidden.
        if (!TextUtils.isEmpty(memberInfo.authTelno)) {
            buttonByPhoneArea.setVisibility(View.GONE);
            autoPhoneSettingArea.setVisibility(View.GONE);
            autoPhoneSetting7ptlArea.setVisibility(View.VISIBLE);
        } else {
            // In this branch autoPhoneSettingArea is left as the layout or an earlier bind set it;
            // only the registration button and the 7ptl area change.
            buttonByPhoneArea.setVisibility(View.VISIBLE);
            autoPhoneSetting7ptlArea.setVisibility(View.GONE);
        }
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneNumberText)).setValue(memberInfo.authTelno);
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneNumberText7ptl)).setValue(memberInfo.authTelno);

        String loginTwoFactorAuthRequiredFlg = memberInfo.loginTwoFactorAuthRequiredFlg;
        // Two-factor login is shown as on only when the flag is exactly "1"; null and every other
        // value show off. The normal and 7ptl views always get the same text.
        if (loginTwoFactorAuthRequiredFlg == null) {
            ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneOnoffText)).setValue(getString(R.string.regist_auto_by_phone_off));
            ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneOnoffText7ptl)).setValue(getString(R.string.regist_auto_by_phone_off));
        } else if (loginTwoFactorAuthRequiredFlg.equals("1")) {
            ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneOnoffText)).setValue(getString(R.string.regist_auto_by_phone_on));
            ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneOnoffText7ptl)).setValue(getString(R.string.regist_auto_by_phone_on));
        } else {
            ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneOnoffText)).setValue(getString(R.string.regist_auto_by_phone_off));
            ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneOnoffText7ptl)).setValue(getString(R.string.regist_auto_by_phone_off));
        }

        creditCardLabel.setVisibility(View.VISIBLE);
        creditCardArea.setVisibility(View.VISIBLE);
    }

    /**
     * タイトルバー表示タイプ取得
     */
    @Override
    public SEJToolbar.TitleType getTitleType() {
        // The toolbar shows a text title, supplied by getToolbarTitle, and no right-hand button.
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    /**
     * タイトルバー文言取得
     * @return {@link String}
     */
    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_member_info);
    }

    @Override
    protected String getScreenName() {
        // The name comes from the member info stored in the application, not from this fragment's
        // memberInfo field. It is null when there is no application or stored info, or when the
        // member is neither regular nor light. onClick saves it as the cell type text.
        SEJApplication application = getSeApplication();
        MemberInfo memberInfo = application == null ? null : application.getStoredMemberInfo();
        String screenName = null;
        if (memberInfo != null) {
            if (memberInfo.isRegularMember()) {
                screenName = getString(R.string.screen_name_user_info_omni7);
            } else if (memberInfo.isLightMember()) {
                screenName = getString(R.string.screen_name_user_info);
            }
        }
        return screenName;
    }

}
