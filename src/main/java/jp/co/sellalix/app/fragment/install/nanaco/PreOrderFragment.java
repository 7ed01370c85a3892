/*
 * Shows the nanaco pre-issue registration screen and the member's stored details, then lets the
 * member move on to the barcode screen. Once the view is built, every detail row is hidden, a
 * loading indicator is shown and a member-info request is sent with this fragment as callback.
 * onComplete passes the response to showMemberInfo, which reveals a different set of rows
 * depending on the registration type. It then sets loaded and hides the indicator; onError shows a
 * dialog instead. The checkbox listener and the phone watcher enable the next button. onClick
 * reads memberRegistType, which showMemberInfo sets, to decide whether the phone number must be
 * validated before moving to PreOrderBarcodeFragment.
 */
package jp.co.sellalix.app.fragment.install.nanaco;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.sellalix.app.R;
import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.omni.OmniRequest;
import app.member.token.ReferMemberInfoRequest;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.AddScrollView;
import jp.co.sellalix.app.view.InputConfirmTextView;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.exception.MbaasException;

/**
 * 事前発行登録画面
 */

public class PreOrderFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OmniResultCallback {

    /**
     * Pattern read from resources in onCreate and used by formatBirthday, so it is set before any
     * member response can arrive.
     */
    private String dateFormat;
    /**
     * Registration type code from the last member response, and null until showMemberInfo runs.
     * onClick returns early while it is null, so the next button does nothing before the data has
     * loaded.
     */
    private String memberRegistType;
    /**
     * Becomes true once the member-info callback has been handled. For regular members,
     * onCheckedChanged ignores the checkbox until then.
     */
    private boolean loaded;

    /**
     * Enables next only when the phone input is non-empty and the checkbox is checked, the same
     * rule as the light-member branch of onCheckedChanged. For example, typing "0" with the box
     * checked enables the button, and clearing the field disables it again.
     */
    private TextWatcher createPhoneWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher can fire after the view is destroyed, when getView returns null, so
                // the update is skipped then.
                View view = getView();
                if (view == null) {
                    return;
                }
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
                view.findViewById(R.id.nextButton).setEnabled(s.length() > 0 && checkBox.isChecked());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing.
            }
        };
    }

    /**
     * Picks the screen label by member kind and returns null when there is no application, no
     * member info, or neither kind applies. It is also passed as the referring screen to every web
     * page opened here.
     */
    @Override
    protected String getTrackingScreenName() {
        SEJApplication app = getSEJApplication();
        MemberInfo memberInfo = (app == null) ? null : app.getMemberInfo();
        if (memberInfo == null) {
            return null;
        }
        if (memberInfo.isRegularMember()) {
            // 正会員用の画面ラベル
            return getString(R.string.screen_name_nanaco_register_input_regular);
        } else if (memberInfo.isLightMember()) {
            // ライト会員用の画面ラベル
            return getString(R.string.screen_name_nanaco_register_input);
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved once per fragment instance, before the view or the request exists.
        this.dateFormat = getString(R.string.year_mouth_day_date_format1);
        setLoaded(false);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pre_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // リスナー設定
        view.findViewById(R.id.nextButton).setOnClickListener(this);
        view.findViewById(R.id.personalInformationButton).setOnClickListener(this);
        view.findViewById(R.id.nanacoAgreementButton).setOnClickListener(this);
        ((CheckBox)view.findViewById(R.id.checkbox)).setOnCheckedChangeListener(this);
        AddScrollView scrollView = (AddScrollView)view.findViewById(R.id.scrollView);
        scrollView.setTargetView(view.findViewById(R.id.buttonContent));
        EditText telNoInput = (EditText)view.findViewById(R.id.telNoInput);
        telNoInput.addTextChangedListener(createPhoneWatcher());
        // 初期状態は全部隠す
        view.findViewById(R.id.nanacoImg).setVisibility(View.GONE);
        view.findViewById(R.id.headerText).setVisibility(View.GONE);
        view.findViewById(R.id.idText).setVisibility(View.GONE);
        view.findViewById(R.id.mailText).setVisibility(View.GONE);
        view.findViewById(R.id.nameText).setVisibility(View.GONE);
        view.findViewById(R.id.kanaText).setVisibility(View.GONE);
        view.findViewById(R.id.addressText).setVisibility(View.GONE);
        view.findViewById(R.id.telNoText).setVisibility(View.GONE);
        view.findViewById(R.id.birthdayText).setVisibility(View.GONE);
        view.findViewById(R.id.sexText).setVisibility(View.GONE);
        view.findViewById(R.id.labelCity).setVisibility(View.GONE);
        view.findViewById(R.id.telNoArea).setVisibility(View.GONE);
        view.findViewById(R.id.agreementArea).setVisibility(View.GONE);
        view.findViewById(R.id.pleaseArea).setVisibility(View.GONE);
        // WebAPI回して会員データ
        showLoading();
        // The result comes back to this fragment through onComplete or onError.
        ReferMemberInfoRequest.create().refer(this);
        // 注意文面
        TextView captionView = (TextView)view.findViewById(R.id.caption);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getString(R.string.pre_order_please_fix_content1));
        // Records where the link text will start, so the clickable span covers only the appended
        // link text. For example, with a 20-character first part and a 5-character link, the span
        // covers offsets 20 to 25.
        int start = stringBuilder.length();
        stringBuilder.append(getString(R.string.pre_order_please_link_content));
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // SEJ会員の利用ガイドへ遷移
                SEJApplication application = getSEJApplication();
                if (application == null) {
                    return;
                }
                // The guide URL is looked up by key from the application properties.
                String userGuideLink = application.getAppProperty().getLinkURL(application, "sejapp_user_guide");
                openWebPage(userGuideLink, getString(R.string.screen_name_menu_guide), getTrackingScreenName(), null, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the span in the primary colour with an underline so it reads as a link.
                ds.setColor(getResources().getColor(R.color.colorPrimary));
                ds.setUnderlineText(true);
            }
        }, start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(getString(R.string.pre_order_please_fix_content2));
        captionView.setText(stringBuilder);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        captionView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_pre_order);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    /**
     * Returns an empty string unless all three parts are non-empty. For example,
     * "03","1234","5678" gives "03-1234-5678", while "03","","5678" gives "".
     */
    private String joinPhoneNumber(String phoneNumber1, String phoneNumber2, String phoneNumber3) {
        if (TextUtils.isEmpty(phoneNumber1) || TextUtils.isEmpty(phoneNumber2) ||
                TextUtils.isEmpty(phoneNumber3)) {
            return "";
        } else {
            return phoneNumber1 + "-" + phoneNumber2 + "-" + phoneNumber3;
        }
    }

    private String formatBirthday(Date birthday) {
        // A null date stays null, and the caller turns it into "". Otherwise the resource pattern
        // is formatted with the Japanese locale.
        return (birthday == null) ? null : new SimpleDateFormat(dateFormat, Locale.JAPAN).format(birthday);
    }

    private void showMemberInfo(AppMemberInfoReferOVO memberResponse) {
        //会員情報表示処理
        View view = getView();
        // With no view or no response, nothing is shown and memberRegistType keeps its previous
        // value.
        if (view == null || memberResponse == null) {
            return;
        }
        String sevenAndId = nullToEmpty(memberResponse.getSevenAndIdMstInfo().getSevenAndId());
        // Stored in a field because onClick branches on the same code later.
        memberRegistType = nullToEmpty(memberResponse.getMemberBasicInfo().getMmbrRgstType());
        String mailAddress = nullToEmpty(memberResponse.getMemberBasicInfo().getMailAddress1());
        String lastName = nullToEmpty(memberResponse.getMemberBasicInfo().getLastName());
        String firstName = nullToEmpty(memberResponse.getMemberBasicInfo().getFirstName());
        String lastNameKana = nullToEmpty(memberResponse.getMemberBasicInfo().getLastNameKana());
        String firstNameKana = nullToEmpty(memberResponse.getMemberBasicInfo().getFirstNameKana());
		String addressPrefectures = "";
        // The prefecture comes from the residence name for SNS registrations and from the
        // basic-info prefecture for Omni registrations. For any other registration it stays "".
        if (OmniRequest.isSnsRegistration(memberResponse) && memberResponse.getAppCmnInfoMstInfo() != null) {
			addressPrefectures = nullToEmpty(memberResponse.getAppCmnInfoMstInfo().getResidenceName());
        } else if (OmniRequest.isOmniRegistration(memberResponse) && memberResponse.getMemberBasicInfo() != null) {
			addressPrefectures = nullToEmpty(memberResponse.getMemberBasicInfo().getAddressPrefectures());
		}
        String addressCity = nullToEmpty(memberResponse.getMemberBasicInfo().getAddressCity());
        String addressCityOaza = nullToEmpty(memberResponse.getMemberBasicInfo().getAddressCityOaza());
        String addressCityBlock = nullToEmpty(memberResponse.getMemberBasicInfo().getAddressCityBlock());
        String addressHouseNum = nullToEmpty(memberResponse.getMemberBasicInfo().getAddressHouseNum());
        String addressApartment = nullToEmpty(memberResponse.getMemberBasicInfo().getAddressApartment());
        String telNo1First = nullToEmpty(memberResponse.getMemberBasicInfo().getTelNo1First());
        String telNo1Middle = nullToEmpty(memberResponse.getMemberBasicInfo().getTelNo1Middle());
        String telNo1Last = nullToEmpty(memberResponse.getMemberBasicInfo().getTelNo1Last());
        String birthday = nullToEmpty(formatBirthday(memberResponse.getMemberBasicInfo().getBirthday()));
        String sexDivision = nullToEmpty(getGenderLabel(memberResponse.getMemberBasicInfo().getSexDivision()));
        view.findViewById(R.id.nanacoImg).setVisibility(View.VISIBLE);
        view.findViewById(R.id.headerText).setVisibility(View.VISIBLE);
        //分岐処理
        switch(memberRegistType) {
            // Case "0" shows the full profile as read-only rows with no phone input. The address
            // parts are concatenated with no separator.
            case "0":
                ((InputConfirmTextView) view.findViewById(R.id.idText)).setValue(sevenAndId);
                ((InputConfirmTextView) view.findViewById(R.id.mailText)).setValue(mailAddress);
                ((InputConfirmTextView) view.findViewById(R.id.mailText)).setTitle(getResources().getString(R.string.member_info_mail));
                ((InputConfirmTextView) view.findViewById(R.id.nameText)).setValue(lastName + " " + firstName);
                ((InputConfirmTextView) view.findViewById(R.id.kanaText)).setValue(lastNameKana + " " + firstNameKana);
                ((InputConfirmTextView) view.findViewById(R.id.addressText)).setValue(addressPrefectures + addressCity + addressCityOaza + addressCityBlock + addressHouseNum + addressApartment);
                ((InputConfirmTextView) view.findViewById(R.id.telNoText)).setValue(joinPhoneNumber(telNo1First, telNo1Middle, telNo1Last));
                ((InputConfirmTextView) view.findViewById(R.id.birthdayText)).setValue(birthday);
                ((InputConfirmTextView) view.findViewById(R.id.sexText)).setValue(sexDivision);
                view.findViewById(R.id.idText).setVisibility(View.VISIBLE);
                view.findViewById(R.id.mailText).setVisibility(View.VISIBLE);
                view.findViewById(R.id.nameText).setVisibility(View.VISIBLE);
                view.findViewById(R.id.kanaText).setVisibility(View.VISIBLE);
                view.findViewById(R.id.addressText).setVisibility(View.VISIBLE);
                view.findViewById(R.id.telNoText).setVisibility(View.VISIBLE);
                view.findViewById(R.id.birthdayText).setVisibility(View.VISIBLE);
                view.findViewById(R.id.sexText).setVisibility(View.VISIBLE);
                ((InputConfirmTextView)view.findViewById(R.id.sexText)).setIsShowDivider(false);
                view.findViewById(R.id.agreementArea).setVisibility(View.VISIBLE);
                break;
            // Case "4" shows a smaller set of rows plus the phone input and notice areas. The
            // phone number typed here is validated in onClick.
            case "4":
                ((InputConfirmTextView) view.findViewById(R.id.mailText)).setValue(mailAddress);
                ((InputConfirmTextView) view.findViewById(R.id.labelCity)).setValue(addressPrefectures);
                ((InputConfirmTextView) view.findViewById(R.id.birthdayText)).setValue(birthday);
                ((InputConfirmTextView) view.findViewById(R.id.sexText)).setValue(sexDivision);
                view.findViewById(R.id.mailText).setVisibility(View.VISIBLE);
                view.findViewById(R.id.labelCity).setVisibility(View.VISIBLE);
                view.findViewById(R.id.birthdayText).setVisibility(View.VISIBLE);
                view.findViewById(R.id.sexText).setVisibility(View.VISIBLE);
                view.findViewById(R.id.telNoArea).setVisibility(View.VISIBLE);
                view.findViewById(R.id.agreementArea).setVisibility(View.VISIBLE);
                view.findViewById(R.id.pleaseArea).setVisibility(View.VISIBLE);
                break;
        }
    }

    private final static String GENDER_MALE = "1";

    private String getGenderLabel(String value) {
        // Only "1" gives the male label; any other value, including null or "", gives the female
        // label.
        return getString(GENDER_MALE.equals(value) ? R.string.gender_male : R.string.gender_female);
    }

    private String nullToEmpty(String src) {
        return (src == null) ? "" : src;
    }

    /**
     * Both checks run independently, so both messages can be appended. An empty result means the
     * input passed, and onClick relies on that.
     */
    private String validatePhone(String phone) {
        StringBuilder sb = new StringBuilder();
        if (!InputValidator.isNumeric(phone)) {
            sb.append(getString(R.string.validation_phone1));
        }
        if (!InputValidator.isLengthBetween(phone, 10, 11)) {
            sb.append(getString(R.string.validation_phone2));
        }
        return sb.toString();
    }

    private void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * For regular members, the checkbox alone drives the next button, but only after loaded is
     * true. For light members, the phone text must also be non-empty. Any other member kind leaves
     * the button unchanged.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SEJApplication app = getSEJApplication();
        MemberInfo memberInfo = (app == null) ? null : app.getMemberInfo();
        View view = getView();
        if (memberInfo != null && view != null) {
            if (memberInfo.isRegularMember()) {
                if (loaded) {
                    view.findViewById(R.id.nextButton).setEnabled(isChecked);
                }
            } else if (memberInfo.isLightMember()) {
                EditText phoneNumberText = (EditText) view.findViewById(R.id.telNoInput);
                String phoneNumberString = phoneNumberText.getText().toString();
                view.findViewById(R.id.nextButton).setEnabled(!phoneNumberString.isEmpty() && isChecked);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Returns early while no member data has arrived. For "0" or any other code, telNumber
            // stays null. Only "4" validates the phone number and stops on an error.
            case R.id.nextButton:
                String telNumber = null;
                String validate;
                if (memberRegistType == null) {
                    return;
                }
                switch(memberRegistType) {
                    case "0":
                        break;
                    case "4":
                        //電話番号の確認
                        View v = getView();
                        if (v != null) {
                            EditText telNo = (EditText)v.findViewById(R.id.telNoInput);
                            telNumber = telNo.getText().toString();
                            validate = validatePhone(telNumber);
                            ((TextView)v.findViewById(R.id.errorText)).setText(validate);
                            if (!validate.isEmpty()) {
                                return;
                            }
                        }
                        break;
                }
                //先にアプリ内部ステータスのチェック
                SEJApplication sejApplication = getSEJApplication();
                if (sejApplication == null) {
                    return;
                }
                MemberInfo memberInfo = sejApplication.getMemberInfo();
                if (memberInfo == null) {
                    return;
                }
                // Navigation needs a non-null update timestamp; without one the click has no
                // effect. When it proceeds, the completion event is tracked first, then the
                // barcode screen replaces this one with the phone number, which is null for codes
                // other than "4".
                if (memberInfo.getUpdateTimestamp() != null) {
                    getSEJApplication().trackEvent(getString(R.string.event_category_nanaco_register),
                            getString(R.string.event_action_nanaco_register_complete), null);
                    replaceFragment(PreOrderBarcodeFragment.newInstance(telNumber, false));
                }
                break;
            case R.id.personalInformationButton: // 個人情報
            {
                if (getActivity() == null) {
                    return;
                }
                // The privacy-policy URL is resolved against the current activity, which is why a
                // detached fragment returns early.
                String url = getAppProperty().getNanacoPrivacyPolicy().getUrl(getActivity());
                String title = getResources().getString(R.string.screen_name_nanaco_privacy_policy);
                openWebPage(url, title, getTrackingScreenName(), null, false);
            }
            break;
            case R.id.nanacoAgreementButton:  // nanacoご利用約款のbutton
            {
                if (getActivity() == null) {
                    return;
                }
                String url = getAppProperty().getNanacoTermsDefine().getUrl(getActivity());
                String title = getResources().getString(R.string.screen_name_nanaco_terms);
                openWebPage(url, title, getTrackingScreenName(), null, false);
            }
            break;
        }
    }

    @Override
    public void onComplete(Object mbaasResponse, MbaasException e) {
        // The response is cast to the member-info type before it is handed on.
        onMemberInfoReceived((AppMemberInfoReferOVO)mbaasResponse, e);
    }

    @Override
    public void onError(Object mbaasResponse, MbaasException e) {
        showError((AppMemberInfoReferOVO)mbaasResponse, e);
    }

    /**
     * A relogin-required error opens a titled dialog that receives 294 and this fragment. Any
     * other error opens a simple dialog. Both paths then hide the loading indicator.
     */
    public void showError(AppMemberInfoReferOVO appMemberInfo, MbaasException e) {
        if (getActivity() == null) return ;
        String errorMessage = ApiError.getErrorMessage(getActivity(), e);
        if (ApiError.isReloginRequired(e)) {
            CommonDialogFactory.showErrorWithTitle(294, PreOrderFragment.this, getFragmentManager(),
                    errorMessage, false);
        } else {
            CommonDialogFactory.showSimpleError(getFragmentManager(), errorMessage);
        }
        hideLoading();
    }

    /**
     * Rows are shown first, then loaded is set, so regular members can enable next only after the
     * details are on screen.
     */
    public void onMemberInfoReceived(AppMemberInfoReferOVO appMemberInfo, MbaasException e) {
        showMemberInfo(appMemberInfo);
        setLoaded(true);
        hideLoading();
    }
}
