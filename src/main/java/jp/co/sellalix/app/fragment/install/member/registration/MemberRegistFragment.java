/*
 * Collects the remaining registration inputs (password, prefecture, gender and birthday) for a
 * member whose data is held in SEJApplication, then pushes MemberRegistEnforceFragment once the
 * password passes validation. Every input listener funnels into syncInputAndNextButton, which
 * copies the view state into the shared MemberInfo and enables the next button only when every
 * field is filled, the birthday is not in the future and the agreement box is checked. onResume
 * reloads MemberInfo from SEJApplication and writes it back into the views, so the order of fill
 * then sync matters. onViewCreated also requests the latest agreement versions; onAgreementLoaded
 * stores the terms URLs and version numbers, and tapping an agreement row opens the matching URL.
 */
package jp.co.sellalix.app.fragment.install.member.registration;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Date;

import jp.co.sellalix.app.R;
import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.member.token.OmniAgreementVerRequest;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.TwoFactorWebFragment;
import jp.co.sellalix.app.fragment.WebViewFragment;
import jp.co.sellalix.app.fragment.login.agreement.TwofaAgreementListAdapter;
import jp.co.sellalix.app.model.app.agreement.AgreementItem;
import jp.co.sellalix.app.model.app.agreement.AgreementTwofaContent;
import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.AddBottomMarginRecyclerView;
import jp.co.sellalix.app.view.AddScrollView;
import jp.co.sellalix.app.view.BirthdayButtonView;
import jp.co.sellalix.app.view.GenderSelectView;
import jp.co.sellalix.app.view.PrefectureSpinner;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.bean.member.io.OmniLatestAgreementVerReferOVO;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasIOException;

public class MemberRegistFragment extends BaseFragment implements TextWatcher, View.OnClickListener, OmniResultCallback, ActivityResultCallback, TwofaAgreementListAdapter.Listener, BirthdayButtonView.BirthdayListener, GenderSelectView.GenderSelectListener, PrefectureSpinner.OnPrefectureSelectedListener {

    /**
     * Working copy of the member being registered; it is read from and written back to
     * SEJApplication, which is the store other screens share.
     */
    private MemberInfo memberInfo;
    private EditText passwordEditText;
    private PrefectureSpinner prefectureSpinner;
    private GenderSelectView genderSelectView;
    private BirthdayButtonView birthdayButton;
    private AddScrollView scrollView;
    private LinearLayout phoneSelectedLayout;

    /**
     * Holds exactly two rows built in onViewCreated, the app terms first and the operator terms
     * second; the adapter is given this same list.
     */
    private ArrayList<AgreementItem> agreementItems;
    private boolean loaded;
    private boolean isTransition;

    /**
     * Kept across view re-creation, so a returning view reuses the existing adapter instead of
     * building a new one.
     */
    private TwofaAgreementListAdapter agreementAdapter;
    private ReAgreeVersion reAgreeVersion;

    /**
     * Must be checked before the next button can be enabled; it is reset to unchecked each time
     * the view is created.
     */
    private CheckBox agreementCheckBox;

    /**
     * Both terms URLs are set only by onAgreementLoaded.
     */
    private String sejTermsUrl;
    private String sevenIdTermsUrl;

    public enum AgreeType{
        SEJ,
        SEVEN_ID
    }

    /**
     * MemberInfo goes into SEJApplication, not the arguments Bundle, so the Bundle stays empty;
     * onCreate and onResume read the member back from SEJApplication.
     */
    public static MemberRegistFragment newInstance(MemberInfo memberInfo) {
        SEJApplication.setMemberInfo(memberInfo);
        Bundle args = new Bundle();
        MemberRegistFragment fragment = new MemberRegistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_register_input_mail);
    }


    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_member_confirm);
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.TEXT;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memberInfo = SEJApplication.getMemberInfo();
        // With the empty Bundle from newInstance, the isTransition lookup below falls back to its
        // default of true.
        reAgreeVersion = ReAgreeVersion.getSavedInfo(getArguments());

        agreementItems = new ArrayList<>();
        isTransition = getArguments().getBoolean("isTransition", true);
        loaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_regist, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Switches off the host's secure mode that onResume turns on, so it stays on only while
        // this view exists.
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
        resetPasswordToggle();
        // Reloaded on each resume so the views reflect whatever MemberInfo SEJApplication holds
        // now.
        memberInfo = SEJApplication.getMemberInfo();
        // Fill must run before sync, because sync copies view state into MemberInfo; in the
        // reverse order an empty password field would overwrite the stored password.
        fillFromMemberInfo();
        syncInputAndNextButton();
    }

    /** Viewにパラメータを設定します。 */
    private void fillFromMemberInfo() {
        // Views are looked up in onViewCreated, so without a view these fields are not usable.
        if (getView() == null) return;
        if (memberInfo.birthDay != null) {
            birthdayButton.setBirthday(memberInfo.getBirthYear(getActivity()), memberInfo.getBirthMouth(getActivity()), memberInfo.getBirthDay(getActivity()));
        }
        if (!TextUtils.isEmpty(memberInfo.gender)) {
            // Any non-empty gender that does not equal the MALE label selects FEMALE; for example,
            // a stored value matching neither label still selects FEMALE.
            genderSelectView.setSelect(memberInfo.gender.equals(getString(GenderSelectView.Gender.MALE.getLabelResId())) ? GenderSelectView.Gender.MALE : GenderSelectView.Gender.FEMALE);
        }
        if (!TextUtils.isEmpty(memberInfo.prefecture)) {
            prefectureSpinner.setPrefecture(memberInfo.prefecture);
        }
        // setText fires afterTextChanged, so sync runs here, after birthday, gender and prefecture
        // have already been pushed into their views.
        if (!TextUtils.isEmpty(memberInfo.password)) {
            passwordEditText.setText(memberInfo.password);
        }

        // 保存された状態に応じて電話認証ボタンの表示を切り替える
        if(AppPrefs.getLoginTwoFactorAuthRequiredFlg(getContext()).equals(MEMBER_JPCOIP)){
            mButtonByPhone.setVisibility(View.GONE);
            phoneSelectedLayout.setVisibility(View.VISIBLE);
        }else{
            mButtonByPhone.setVisibility(View.VISIBLE);
            phoneSelectedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every keystroke in the password field re-syncs MemberInfo and the next button; only the
        // empty/non-empty state is checked here, and full password rules wait for the next-button
        // tap.
        syncInputAndNextButton();
    }

    @Override
    public void onBirthdayChanged() {
        syncInputAndNextButton();
    }

    @Override
    public void onGenderSelected() {
        syncInputAndNextButton();
    }

    @Override
    public void onPrefectureSelected() {
        syncInputAndNextButton();
    }

    /** View の入力パラメータを memberInfo に反映し、「次へ」ボタンの有効性を動的に設定します。 */
    private void syncInputAndNextButton() {
        // Listeners can fire before the view is set up or before onCreate loads MemberInfo; both
        // cases return without changes.
        if (getView() == null || memberInfo == null) return;
        String password = passwordEditText.getText().toString();
        // The raw, unvalidated password is stored on each change.
        memberInfo.password = password;
        memberInfo.prefecture = prefectureSpinner.getSelectedItem();
        memberInfo.prefectureNo = prefectureSpinner.getSelectedNo();
        boolean isBirthdaySetting = birthdayButton.hasBirthday();
        // Starts true, so it only fails when the picked date is strictly after the current moment.
        boolean isBirthdayBeforeToday = true;
        Date today = new Date();
        if(birthdayButton.getBirthday().after(today)){
            isBirthdayBeforeToday = false;
        }
        // A future birthday is not copied into MemberInfo, which keeps the last valid date, and
        // the button stays disabled through the check below.
        if(isBirthdaySetting && isBirthdayBeforeToday){
            memberInfo.birthDay = birthdayButton.getBirthday();
        }
        boolean isGenderSetting = genderSelectView.getSelect() != null;
        if (isGenderSetting) memberInfo.gender = getString(genderSelectView.getSelect().getLabelResId());

        // Written back on each change so SEJApplication always holds the latest input.
        SEJApplication.setMemberInfo(memberInfo);

        // All six conditions must pass: non-empty password, a prefecture, a birthday, a gender, a
        // birthday not after today, and the agreement box checked; otherwise the next button is
        // disabled.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(memberInfo.prefecture)
                || !isBirthdaySetting || !isGenderSetting || !isBirthdayBeforeToday
                || !((CheckBox) getView().findViewById(R.id.checkbox_agreement)).isChecked()) {
            getView().findViewById(R.id.nextButton).setEnabled(false);
        } else {
            getView().findViewById(R.id.nextButton).setEnabled(true);
        }
    }

    /** 入力されたパスワードを検証します。 */
    private String validatePassword(String password) {
        // Each failed rule adds its message plus a newline, so an empty result means the password
        // is valid; a short password that is also weak yields two lines.
        StringBuilder validation = new StringBuilder();
        if (!InputValidator.isValidAsciiText(password) || !InputValidator.isLengthBetween(password, 9, 256)) {
            validation.append(getString(R.string.validation_regist_password1)).append("\n");
        }
        if (!InputValidator.isStrongPassword(password)) {
            validation.append(getString(R.string.validation_regist_password3)).append("\n");
        }
        return validation.toString();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.detailButton:
            // Opens the auto-login guide page in a web view, using the current screen name for
            // tracking.
            openInWebViewWithOptions(getAppProperty().getLinkURL(getActivity(), "sejapp_auto_login"), getString(R.string.screen_name_auto_login_guide), getTrackingScreenName(), null, false, false);
            break;

        case R.id.nextButton:
            if (getView() == null) return;
            String password = passwordEditText.getText().toString();
            String validation = validatePassword(password);

            ((TextView) getView().findViewById(R.id.errorText)).setText(validation);

            // The error text is set even when empty, which clears messages left from an earlier
            // attempt; on failure the view scrolls down to show them.
            if (!validation.isEmpty()) {
                scrollView.scrollToBottom();
                break;
            }

            // Defaults to checked in onViewCreated and decides whether the next screen starts
            // phone authentication.
            boolean isStartTelAuth = ((CheckBox) getView().findViewById(R.id.checkbox)).isChecked();
            memberInfo.password = password;
            memberInfo.prefecture = prefectureSpinner.getSelectedItem();
            memberInfo.prefectureNo = prefectureSpinner.getSelectedNo();
            memberInfo.birthDay = birthdayButton.getBirthday();
            // getSelect() is not null here because the next button is enabled only after a gender
            // is chosen.
            memberInfo.gender = getString(genderSelectView.getSelect().getLabelResId());

            SEJApplication.setMemberInfo(memberInfo);
            FragmentTransaction transaction = getFragmentManagerCompat().beginTransaction();
            // Added over the current content rather than replacing it, and placed on the back
            // stack so Back returns to this screen with its inputs.
            transaction.add(R.id.mainContentHideArea, MemberRegistEnforceFragment.newInstance(isStartTelAuth, memberInfo));
            // 4097: フラグメントを開くトランジション
            transaction.setTransition(4097);
            transaction.addToBackStack(null);
            transaction.commit();
            break;
        }
    }



    /**
     * Called when loading the latest agreement versions fails.
     *
     * @param data      the response data
     * @param exception the exception
     */
    @Override
    public void onError(Object data, final MbaasException exception) {
        // The casts here and in onComplete rely on this fragment being the callback of the
        // agreement-version request started in onViewCreated.
        showError((OmniLatestAgreementVerReferOVO) data, exception);
    }

    @Override
    public void onComplete(Object data, MbaasException exception) {
        onAgreementLoaded((OmniLatestAgreementVerReferOVO)data, exception);
    }

    /**
     * Display error.
     *
     * @param data      the response data
     * @param exception the exception
     */
    public void showError(OmniLatestAgreementVerReferOVO data, MbaasException exception) {
        if (getActivity() == null) return;

        String message = ApiError.getErrorMessage(getActivity(), exception);

        // Three cases: an app authentication error shows a titled dialog, an I/O failure shows a
        // network message after a 200 ms delay, and any other error shows a simple error dialog.
        if (ApiError.isApplicationNotAuthenticated(exception)) {
            CommonDialogFactory.showErrorWithTitle(294, this, getFragmentManager(), message, false);
        } else if (exception instanceof MbaasIOException) {
            // 少し遅らせてダイアログを表示する
            final String msg = message;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonDialogFactory.showNetworkMessage(200, MemberRegistFragment.this, getFragmentManager(), msg);
                }
            }, 200);
        } else {
            CommonDialogFactory.showSimpleError(getFragmentManager(), message);
        }
    }

    /** 「パスワードを表示」の切り替えを設定し直します。 */
    private void resetPasswordToggle() {
        try {
            TextInputLayout layout = (TextInputLayout) getView().findViewById(R.id.passwordInputLayout);
            // Disabling then re-enabling the toggle rebuilds it, so the password field reappears
            // in its default state on resume; any exception, such as a missing view, is ignored so
            // onResume can continue.
            layout.setPasswordVisibilityToggleEnabled(false);
            layout.setPasswordVisibilityToggleEnabled(true);
        } catch (Exception e) {
            // できない場合も続行
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = (AddScrollView) view.findViewById(R.id.scrollView);
        // The scroll view and the RecyclerView below are both given the bottom area, which lets
        // scrollToBottom bring the error text and buttons into view.
        scrollView.setTargetView(view.findViewById(R.id.bottomArea));
        passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        passwordEditText.addTextChangedListener(this);

        prefectureSpinner = (PrefectureSpinner) view.findViewById(R.id.prefectureSpinner);
        prefectureSpinner.setListener(this);

        genderSelectView = (GenderSelectView) view.findViewById(R.id.selectView);
        genderSelectView.setListener(this);

        birthdayButton = (BirthdayButtonView) view.findViewById(R.id.birthdayButton);
        birthdayButton.setFragment(this);
        birthdayButton.setFragmentManager(getFragmentManager());
        birthdayButton.setListener(this);

        view.findViewById(R.id.detailButton).setOnClickListener(this);
        view.findViewById(R.id.nextButton).setOnClickListener(this);
        mMailAddressText = (TextView) view.findViewById(R.id.mail_address);
        // Shows the mail address entered earlier; this screen does not edit it.
        mMailAddressText.setText(memberInfo.mailaddress);

        mButtonByPhone = (Button) view.findViewById(R.id.buttonByPhone);
        mButtonByPhone.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  Logger.debug(getClass().getSimpleName() + " test001 mButtonByPhone click");
                                                  // twoFactorAccessKeyを使って、二要素認証ページのURLを生成
                                                  String twoFactorAccessKey = AppPrefs.getTwoFactorAuthAccessKey(getContext());
                                                  Logger.debug(getClass().getSimpleName() + " test001 mButtonByPhone " +
                                                          "twoFactorAccessKey obtained");
                                                  // The URL is built from the SSO host, the two-factor
                                                  // path and the saved access key as the key query
                                                  // parameter, and opens in TwoFactorWebFragment.
                                                  String url = getContext().getString(R.string.url_seven_pay_sso_host) +
                                                          getContext().getString(R.string.url_two_factor_auth) + "?key=" +
                                                          twoFactorAccessKey;
                                                  startFragmentWithArgs(0, TwoFactorWebFragment.class, WebViewFragment.createArgs(getContext(), url));
                                              }
                                          }
        );

        // Only one of this layout and the phone button is visible at a time; fillFromMemberInfo
        // picks which from the saved two-factor flag.
        phoneSelectedLayout = (LinearLayout) view.findViewById(R.id.buttonByPhoneSelected);
        phoneSelectedLayout.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       Logger.debug(getClass().getSimpleName() + " test001 mButtonByPhoneSelected click");
                                                   }
                                               }
        );
        // Cleared first so a re-created view does not add the two rows again to the list the
        // reused adapter already holds.
        agreementItems.clear();
        agreementItems.addAll(createSevenIdAgreements());
        agreementItems.addAll(createSejAgreements());

        // Asynchronous; the result arrives in onComplete or onError, and until then the terms URLs
        // and agreement versions are unset.
        OmniAgreementVerRequest.create(reAgreeVersion).refer(this);

        AddBottomMarginRecyclerView recyclerView = (AddBottomMarginRecyclerView)getView().findViewById(R.id.agreementRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if(agreementAdapter == null)
            agreementAdapter = new TwofaAgreementListAdapter(agreementItems, this);

        recyclerView.setAdapter(agreementAdapter);
        recyclerView.setBottomView(getView().findViewById(R.id.bottomArea));

        agreementCheckBox = (CheckBox)view.findViewById(R.id.checkbox_agreement);
        // Unchecked before the listener is attached, so this reset does not trigger a sync call.
        agreementCheckBox.setChecked(false);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                syncInputAndNextButton();
            }
        });

        ((CheckBox) getView().findViewById(R.id.checkbox)).setChecked(true);
    }

    /** アプリ利用規約の項目を作成します。 */
    private ArrayList<AgreementItem> createSevenIdAgreements() {
        ArrayList<AgreementItem> items = new ArrayList<>();
        // Each builder returns a one-item list whose agreement type lets onAgreementSelected pick
        // the URL.
        AgreementTwofaContent contents = new AgreementTwofaContent();
        contents.setTitle(getString(R.string.agreement_app_title));
        contents.setAgreeType(jp.co.sellalix.app.fragment.member.regist.MemberRegistFragment.AgreementType.SEVEN_ID);
        items.add(contents);
        return items;
    }

    /** 事業者規約の項目を作成します。 */
    private ArrayList<AgreementItem> createSejAgreements() {
        ArrayList<AgreementItem> items = new ArrayList<>();
        AgreementTwofaContent contents = new AgreementTwofaContent();
        contents.setTitle(getString(R.string.agreement_sej_title));
        contents.setAgreeType(jp.co.sellalix.app.fragment.member.regist.MemberRegistFragment.AgreementType.SEJ);
        items.add(contents);
        return items;
    }

    /** 選択された利用規約を表示します。 */
    @Override
    public void onAgreementSelected(jp.co.sellalix.app.fragment.member.regist.MemberRegistFragment.AgreementType agreeType) {
        // The app-terms row opens the URL from the version response, and the operator-terms row
        // opens the URL from app properties.
        if(agreeType.equals(jp.co.sellalix.app.fragment.member.regist.MemberRegistFragment.AgreementType.SEVEN_ID)){
            openWebPage(sevenIdTermsUrl, getString(R.string.screen_name_app_user_terms_app_user), getTrackingScreenName(), null, false);
        }else if(agreeType.equals(jp.co.sellalix.app.fragment.member.regist.MemberRegistFragment.AgreementType.SEJ)){
            openWebPage(sejTermsUrl, getString(R.string.screen_name_sej_terms), getTrackingScreenName(), null, false);
        }
    }

    public void onAgreementLoaded(OmniLatestAgreementVerReferOVO data, MbaasException exception) {
        if (getActivity() == null) return;
        // With null data nothing changes, so the URLs and the agreement versions on MemberInfo
        // stay as they were.
        if (data != null) {
            sevenIdTermsUrl = data.getOmniAgreementDispUrl();
            memberInfo.sevenIdAgreementVer = data.getSevenidLatestAgreementVer();
            sejTermsUrl = getAppProperty().getSevenIdSEJAppTermsDefine().getUrl(getActivity());
            memberInfo.sejAgreementVer = data.getJigyoCompanyAppNewVer();
        }
    }

    /**
     * Left empty, so results delivered through ActivityResultCallback cause no action here.
     */
    @Override
    public void onResult(int arg0, int arg1, Bundle arg2) {
    }

    private TextView mMailAddressText;
    private Button mButtonByPhone;
    /**
     * fillFromMemberInfo compares the saved two-factor flag against this value; on a match the
     * phone button is hidden and the selected layout is shown.
     */
    private static final String MEMBER_JPCOIP = "1";
}
