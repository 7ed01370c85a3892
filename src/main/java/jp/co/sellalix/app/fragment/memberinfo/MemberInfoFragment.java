/*
 * Loads the signed-in member's profile, fills the screen with it, and turns taps on edit buttons
 * into link URLs that it opens. onViewCreated wires the click listeners, hides the content
 * container and caches the area views. onResume issues ReferMemberInfoRequest with this fragment
 * as the callback. onComplete saves the response through AppPreferences, reloads memberInfo from
 * there and calls showMemberInfo, while onError shows an error dialog. onClick maps the tapped
 * view to a link key, resolves it through AppProperty, records it as pre-deeplink info and opens
 * the URL. memberInfo stays null until the first successful response, yet most onClick branches
 * dereference it.
 */
package jp.co.sellalix.app.fragment.memberinfo;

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
import app.api.listener.LogUtil;
import app.dialog.ErrorDialogFragment;
import app.member.token.ReferMemberInfoRequest;
import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.RoundedDrawables;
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
 * Fragment to show OMNI Member information.
 */
public class MemberInfoFragment extends BaseFragment implements android.view.View.OnClickListener,OmniResultCallback<AppMemberInfoReferOVO>{
    /**
     * Assigned only in onComplete, from AppPreferences after the response has been saved there;
     * showMemberInfo then overwrites its fields.
     */
    private MemberInfo memberInfo;
    /**
     * These areas are cached in onViewCreated and toggled in showMemberInfo, so the view must
     * exist before a response is shown.
     */
    private LinearLayout buttonByPhoneArea;
    private LinearLayout autoPhoneSettingArea;
    private LinearLayout autoPhoneSetting7ptlArea;
    private LabelTwofaView creditCardLabel;
    private LinearLayout creditCardArea;

    /**
     *  Set member information.
     */
    private void showMemberInfo(AppMemberInfoReferOVO refermemberinfo) {
        // The response can arrive after the view is torn down; returning here keeps the
        // findViewById calls below from running on a null view.
        if (getView() == null) {
            return;
        }
        // nonNullString turns a missing value into "", so the text views get empty text instead of
        // null.
        memberInfo.id = nonNullString(refermemberinfo.getSevenAndIdMstInfo().getSevenAndId());
        memberInfo.password = nonNullString(refermemberinfo.getSevenAndIdMstInfo().getPassword());
        // The prefecture source depends on registration type. When neither branch applies,
        // prefecture keeps whatever the stored member info already held.
        if (OmniRequest.isOmniRegistration(refermemberinfo)) {
            memberInfo.prefecture = nonNullString(refermemberinfo.getMemberBasicInfo().getAddressPrefectures());
            memberInfo.prefectureNo = nonNullString(refermemberinfo.getMemberBasicInfo().getAddressCd1());
        } else if (refermemberinfo.getAppCmnInfoMstInfo() != null) {
            memberInfo.prefecture = nonNullString(refermemberinfo.getAppCmnInfoMstInfo().getResidenceName());
            memberInfo.prefectureNo = nonNullString(refermemberinfo.getAppCmnInfoMstInfo().getResidenceCd());
        }
        memberInfo.birthDay = refermemberinfo.getMemberBasicInfo().getBirthday();
        // A null nanaco master record yields "", which the display below treats as "no card".
        memberInfo.nanacoNo = refermemberinfo.getNanacoMstInfo() == null ? "" : nonNullString(refermemberinfo.getNanacoMstInfo().getNanacoNo());
        memberInfo.gender = nonNullString(refermemberinfo.getMemberBasicInfo().getSexDivision());
        memberInfo.relationTblUpdateDT = nonNullString(refermemberinfo.getMemberBasicInfo().getRelationTblUpdateDT().toString());
        memberInfo.lastName = nonNullString(refermemberinfo.getMemberBasicInfo().getLastName());
        memberInfo.firstName = nonNullString(refermemberinfo.getMemberBasicInfo().getFirstName());
        memberInfo.authTelno = refermemberinfo.getMemberBasicInfo().getAuthTelno();
        memberInfo.loginTwoFactorAuthRequiredFlg = refermemberinfo.getMemberBasicInfo().getLoginTwoFactorAuthRequiredFlg();

        Logger.logInfo(this.getClass().getSimpleName() + " test001 setMemberInfo mMemberInfo.authTelno:" + memberInfo.authTelno);
        Logger.logInfo(this.getClass().getSimpleName() + " test001 setMemberInfo mMemberInfo.loginTwoFactorAuthRequiredFlg:" + memberInfo.loginTwoFactorAuthRequiredFlg);

        // This container is hidden in onViewCreated, so the details appear only once a response
        // has been applied.
        getView().findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);

        // The regular layout hides the light-member mail and password rows. The else branch does
        // the reverse, and both set the same mail address and residence title.
        if (memberInfo.isRegularMember()) {
            memberInfo.mailaddress = nonNullString(refermemberinfo.getMemberBasicInfo().getMailAddress1());
            getView().findViewById(R.id.regularLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lightMailLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.lightPassLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.passView).setVisibility(View.GONE);
            // This checks the raw response, because memberInfo.id has already been turned from
            // null into "".
            if (refermemberinfo.getSevenAndIdMstInfo().getSevenAndId() == null) {
                getView().findViewById(R.id.idTextView).setVisibility(View.GONE);
            }
            ((InputConfirmTextTwofaView) getView().findViewById(R.id.residenceTextView)).setTitle(getString(R.string.member_info_residence));
        } else {
            memberInfo.mailaddress = nonNullString(refermemberinfo.getMemberBasicInfo().getMailAddress1());
            getView().findViewById(R.id.regularLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.lightMailLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lightPassLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.passView).setVisibility(View.VISIBLE);
            ((InputConfirmTextTwofaView) getView().findViewById(R.id.residenceTextView)).setTitle(getString(R.string.member_info_residence));
        }

        ((InputConfirmTextTwofaView) getView().findViewById(R.id.idTextView)).setValue(memberInfo.id);
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.mailTextView)).setValue(memberInfo.mailaddress);
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.passwordTextView)).setValue("・・・・・・");
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.lightMailText)).setValue(memberInfo.mailaddress);
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.lightPassText)).setValue("・・・・・・");
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.residenceTextView)).setValue(memberInfo.prefecture);
        // The pattern comes from a string resource and is applied with the device's default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.year_mouth_day_date_format1), Locale.getDefault());
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.birthTextView)).setValue(sdf.format(memberInfo.birthDay));

        // "1" maps to male and "2" to female; any other code, including "" from a null value,
        // shows the "nothing" label.
        switch (memberInfo.gender) {
            case "1":
                ((InputConfirmTextTwofaView) getView().findViewById(R.id.sexTextView)).setValue(getString(R.string.gender_male));
                break;

            case "2":
                ((InputConfirmTextTwofaView) getView().findViewById(R.id.sexTextView)).setValue(getString(R.string.gender_female));
                break;

            default:
                ((InputConfirmTextTwofaView) getView().findViewById(R.id.sexTextView)).setValue(getString(R.string.gender_nothing));
                break;
        }

        String tNanacoNo = memberInfo.nanacoNo;
        // With no card number the card block is hidden and noNanacoContents is shown.
        if (TextUtils.isEmpty(tNanacoNo)) {
            getView().findViewById(R.id.nanacoLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.noNanacoContents).setVisibility(View.VISIBLE);

        } else {
            // The number is shown as four groups of four characters, so it needs at least 16
            // characters or substring throws. For example, "1234567890123456" displays as "1234
            // 5678 9012 3456".
            getView().findViewById(R.id.nanacoLayout).setVisibility(View.VISIBLE);
            // 2-fa判定
            if (InputValidator.isNanacoTwoFactorAuthRequired(tNanacoNo, memberInfo == null ? null : memberInfo.getOVO())) {
                // 2-fa対象
                getView().findViewById(R.id.noNanacoContents).setVisibility(View.GONE);
            } else {
                // 2-fa未対象
                getView().findViewById(R.id.noNanacoContents).setVisibility(View.VISIBLE);

            }

            ((TextView) getView().findViewById(R.id.noTextView)).setText(tNanacoNo.substring(0, 4) + " " + tNanacoNo.substring(4, 8) + " " + tNanacoNo.substring(8, 12) + " " + tNanacoNo.substring(12, 16));
        }

        // A response without a number makes buttonByPhoneArea visible again and hides
        // autoPhoneSetting7ptlArea.
        if (!TextUtils.isEmpty(memberInfo.authTelno)) {
            // When a phone number is on file, both the setup button and autoPhoneSettingArea are
            // hidden, and only the 7ptl area is shown.
            buttonByPhoneArea.setVisibility(View.GONE);
            autoPhoneSettingArea.setVisibility(View.GONE);
            autoPhoneSetting7ptlArea.setVisibility(View.VISIBLE);
        } else {
            buttonByPhoneArea.setVisibility(View.VISIBLE);
            autoPhoneSetting7ptlArea.setVisibility(View.GONE);
        }
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneNumberText)).setValue(memberInfo.authTelno);
        ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneNumberText7ptl)).setValue(memberInfo.authTelno);
        // A null flag and any value other than "1" both show "off". Each branch writes the same
        // text to both the plain view and the 7ptl view.
        if (memberInfo.loginTwoFactorAuthRequiredFlg == null) {
            ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneOnoffText)).setValue(getString(R.string.regist_auto_by_phone_off));
            ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneOnoffText7ptl)).setValue(getString(R.string.regist_auto_by_phone_off));
        } else if (memberInfo.loginTwoFactorAuthRequiredFlg.equals("1")) {
            ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneOnoffText)).setValue(getString(R.string.regist_auto_by_phone_on));
            ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneOnoffText7ptl)).setValue(getString(R.string.regist_auto_by_phone_on));
        } else {
            ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneOnoffText)).setValue(getString(R.string.regist_auto_by_phone_off));
            ((InputConfirmTextTwofaView) getView().findViewById(R.id.autoPhoneOnoffText7ptl)).setValue(getString(R.string.regist_auto_by_phone_off));
        }

        // クレジットカードの設定
        creditCardLabel.setVisibility(View.VISIBLE);
        // The credit card label and area are shown on every response, with no condition.
        creditCardArea.setVisibility(View.VISIBLE);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    protected String getScreenName() {
        // Returns null when there is no application, no stored member info, or a member that is
        // neither regular nor light. onClick stores this value along with the link.
        String screenName = null;
        SEJApplication app = getSeApplication();
        MemberInfo memberInfo = app == null ? null : app.getStoredMemberInfo();
        if (memberInfo != null) {
            if (memberInfo.isRegularMember()) {
                screenName = getString(R.string.screen_name_user_info_omni7);
            } else if (memberInfo.isLightMember()) {
                screenName = getString(R.string.screen_name_user_info);
            }
        }
        return screenName;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_member_info);
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    /**
     * Callback called when result was OK.
     */
    @Override
    public void onComplete(AppMemberInfoReferOVO appMemberInfoReferOVO, MbaasException e) {
        Logger.logWithTag("AppMemberInfoReferOVO",appMemberInfoReferOVO);
        // When isActiveStatus is true, the fragment logs out and returns before saving the
        // response or touching any view.
        if (OmniRequest.isActiveStatus(appMemberInfoReferOVO)) {
            Logger.logInfo("The member is withdraw");
            logout();
            return;
        }

        // If the fragment is detached, the response is also left unsaved.
        if (getActivity() == null) {
            return;
        }
        endLoading();
        SEJApplication app = getSeApplication();
        // The order matters: the response is saved first, so memberInfo is re-read in its stored
        // form before showMemberInfo fills it from the raw response.
        AppPreferences.setMemberInfo(app, appMemberInfoReferOVO);
        memberInfo = AppPreferences.getMemberInfo(app);
        showMemberInfo(appMemberInfoReferOVO);
    }

    /**
     * Callback called when result was NG.
     */
    @Override
    public void onError(AppMemberInfoReferOVO appMemberInfoReferOVO, MbaasException e) {
        Logger.logInfo("ReferAppMemberInfo.onError");
        Logger.logDebug("omniSDK Exception requestID: " + e.getRequestId());
        Logger.logError(e);
        if (getActivity() == null) {
            return;
        }
        endLoading();
        String userErrorMsg = ApiError.getExceptionMessage(getActivity(), e);
        // A relogin error opens a dialog with request code 297 and this fragment as target; other
        // errors get a plain message dialog.
        if (ApiError.isReloginRequired(e)) {
            ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), userErrorMsg, false);
        } else {
            ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), userErrorMsg);
        }
    }

    /**
     * Used wherever a response field may be absent, so views and memberInfo fields hold "" instead
     * of null.
     */
    private String nonNullString(String s) {
        return s == null ? "" : s;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 208, 209 and 200 all pass RESULT_OK on to the host activity when it is still
        // attached. Code 200 also logs, and other codes are ignored.
        switch (requestCode) {
            case 208:
            case 209:
                if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                break;

            case 200:
                Logger.logInfo("REQUEST_MODIFY_NANACO");
                Logger.logInfo("resultCode:" + resultCode);
                if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                break;

        }
    }

    /**
     * R.id values are not final in library modules, which lint flags for switch statements; the
     * annotation silences that check.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Link key chosen by the switch; it stays null for any view not listed, so the method
        // returns without opening anything.
        String id = null;
        SEJApplication app = getSeApplication();
        // The application and its property are checked here, but their absence is acted on only
        // after the switch.
        AppProperty appProperty = app == null || !app.hasAppProperty() ? null : getAppProperty();
        if (!isNavigationEnabled()) {
            return;
        }
        // Navigation is disabled before the key is resolved, so even a tap that ends without a URL
        // disables it.
        disableNavigationShort();

        switch (v.getId()) {

            // The mail change key is the same for every member type.
            case R.id.mailModificationButton:
                // 会員カード連携：Omni会員メールアドレス変更へ遷移有キー　Omni会員
                id = "7id_omni7_change_login"; // メールアドレス・パスワード変更
                break;

            case R.id.residenceModificationButton:
                LogUtil.log("");
                // 会員カード連携：Omni会員お住まい・性別等の変更へ遷移キー　Omni会員
                if (memberInfo.isRegularMember()) {
                    id = "7id_omni7_change_userinfo";
                } else {    // 会員カード連携：お住まい・性別等の変更へ遷移キー　アプリ会員
                    id = "7id_app_user_change_userinfo";
                }
                break;

            case R.id.nanacoModificationButton:
                // 会員カード連携：OmninanacoID連携有会員nanacoID連携・変更へ遷移キー　Omni会員
                if (memberInfo.isRegularMember()) {
                    id = "7id_omni7_change_nanaco";
                } else {    // 会員カード連携：nanacoID連携・変更へ遷移キー　アプリ会員
                    id = "7id_app_user_change_nanaco";
                }

                break;
            // This button sends the same keys as nanacoModificationButton, plus an analytics
            // event.
            case R.id.nanacoTying:
                // 会員カード連携：OmninanacoID連携無会員nanacoID連携へ遷移キー Omni会員
                if (memberInfo.isRegularMember()) {
                    id = "7id_omni7_change_nanaco";
                } else {
                    // 会員カード連携：nanacoID連携・変更へ遷移キー アプリ会員
                    id = "7id_app_user_change_nanaco";
                }
                // GA計測 プロファイル > タップ > nanacoの紐づけ
                app.sendGaHitOrScreen(
                        getString(R.string.event_category_user_info),
                        getString(R.string.event_action_nanaco_appeal),
                        null);

                break;
            case R.id.secedeButton:
                if (memberInfo.isRegularMember()) {
                    id = "7id_omni7_unregister"; // Omni会員退会
                } else {
                    id = "7id_app_user_unregister"; // アプリ会員退会
                }
                break;
            // The two light-member buttons use app-user keys without checking member type.
            case R.id.lightMailButton:
                id = "7id_app_user_change_mail"; // メールアドレス変更
                break;

            case R.id.lightPassButton:
                id = "7id_app_user_change_password"; // パスワード変更
                break;

            case R.id.autoPhoneNumberButton:
            // Both phone-number buttons, plain and 7ptl, map to the same keys.
            case R.id.autoPhoneNumber7ptlButton:
                //自動音声二段階認証番号変更キー
                if (memberInfo.isRegularMember()) {
                    id = "7id_omni7_change_2fa_phone_number"; // 自動音声二段階認証電話番号変更
                } else {
                    id = "7id_app_user_change_2fa_phone_number"; // 自動音声二段階認証電話番号変更
                }
                break;
            case R.id.autoPhoneOnoffButton:
                //自動音声二段階認証ON-OFFキー
                if (memberInfo.isRegularMember()) {
                    id = "7id_omni7_change_2fa_on_off"; // 自動音声二段階認証ON-OFF変更
                } else {
                    id = "7id_app_user_change_2fa_on_off"; // 自動音声二段階認証ON-OFF変更
                }
                break;

            case R.id.buttonByPhone:
                //自動音声二段階認証キー
                if (memberInfo.isRegularMember()) {
                    id = "7id_omni7_change_2fa"; // 自動音声二段階認証変更
                } else {
                    id = "7id_app_user_change_2fa"; // 自動音声二段階認証変更
                }
                break;

            case R.id.buttonByCreditCard:
                //クレジットカード変更キー
                if (memberInfo.isRegularMember()) {
                    id = "7id_omni7_change_credit";
                } else {
                    id = "7id_app_user_change_credit";
                }
                break;
        }

        // No key or no app property means there is nothing to resolve, so the tap only disables
        // navigation.
        if(id==null || appProperty==null){
            return;
        }
        String url = appProperty.getLinkURL(getActivity(), id);
        // The key, URL, screen name and a clear-view flag are stored before the URL opens;
        // getScreenName may store null.
        AppPreferences.setPreDeeplinkInfoClearView(getContext(), true);
        AppPreferences.setPreDeeplinkInfoCellTypeText(getContext(), getScreenName());
        AppPreferences.setPreDeeplinkInfo(getContext(), id);
        AppPreferences.setPreDeeplinkInfoUrl(getContext(), url);
        // The raw URL is saved, but the encoded form from getEncodedLinkUrl is what gets opened.
        openUrl(getSeApplication().getEncodedLinkUrl(url));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_member_info, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the setSecure(true) made in onResume once this view is gone.
        if (host != null) {
            host.setSecure(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null) {
            host.setSecure(true);
        }

        // The profile is requested again on every resume, so returning from an opened link
        // refreshes the screen.
        ReferMemberInfoRequest.create().refer(this);
        stopLoading();
    }


    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        //クリックイベントの登録
        v.findViewById(R.id.mailModificationButton).setOnClickListener(this);
        v.findViewById(R.id.residenceModificationButton).setOnClickListener(this);
        v.findViewById(R.id.nanacoModificationButton).setOnClickListener(this);
        v.findViewById(R.id.autoPhoneNumberButton).setOnClickListener(this);
        v.findViewById(R.id.autoPhoneNumber7ptlButton).setOnClickListener(this);
        v.findViewById(R.id.autoPhoneOnoffButton).setOnClickListener(this);
        v.findViewById(R.id.secedeButton).setOnClickListener(this);
        v.findViewById(R.id.lightMailButton).setOnClickListener(this);
        v.findViewById(R.id.lightPassButton).setOnClickListener(this);
        v.findViewById(R.id.nanacoTying).setOnClickListener(this);
        // nanacoTying gets its background from RoundedDrawables instead of from the layout.
        v.findViewById(R.id.nanacoTying).setBackground(RoundedDrawables.getMemberButtonBackground(getResources()));
        //情報部分の表示初期化
        v.findViewById(R.id.linearLayout).setVisibility(View.GONE);

        // クレジットカード
        v.findViewById(R.id.buttonByCreditCard).setOnClickListener(this);

        //ボタン（電話変更押下）イベント
        v.findViewById(R.id.buttonByPhone).setOnClickListener(this);

        // These lookups must run before any response is shown, because showMemberInfo uses these
        // fields without null checks.
        buttonByPhoneArea = (LinearLayout) v.findViewById(R.id.buttonByPhoneArea);
        autoPhoneSettingArea = (LinearLayout) v.findViewById(R.id.autoPhoneSettingArea);
        autoPhoneSetting7ptlArea = (LinearLayout) v.findViewById(R.id.autoPhoneSetting7ptlArea);
        creditCardLabel = (LabelTwofaView) v.findViewById(R.id.buttonByCreditCardLabel);
        creditCardArea = (LinearLayout) v.findViewById(R.id.buttonByCreditCardArea);
    }
}
