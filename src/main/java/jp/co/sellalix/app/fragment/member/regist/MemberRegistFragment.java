/*
 * Collects the password, prefecture, birthday and gender for a new member and keeps them in the
 * MemberInfo shared through SEJApplication, then hands off to MemberRegistEnforceFragment.
 * onCreate starts a BehaviorDetection fingerprint send and a 20-second timeout flag on a
 * main-looper handler. onViewCreated wires the inputs, builds two agreement rows and requests the
 * latest agreement versions, whose onComplete or onError callback fills in the agreement URLs or
 * shows an error dialog. Every input listener goes through updateNextButtonState, which writes the
 * current values back and enables the next button only when all fields are valid and the agreement
 * box is checked. Tapping next validates the password and either commits the transition at once or
 * polls every second until the fingerprint send finishes or times out.
 */
package jp.co.sellalix.app.fragment.member.regist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Date;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.InputValidator;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.UrlUtils;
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
import jp.co.almetia.mobile.sdk.BehaviorDetection;

import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.member.token.OmniAgreementVerRequest;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import sinm.oc.mz.bean.member.io.OmniLatestAgreementVerReferOVO;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasIOException;

/**
 * 会員情報入力画面
 */
public class MemberRegistFragment extends BaseFragment implements OnClickListener, TextWatcher,
        PrefectureSpinner.OnPrefectureSelectedListener, BirthdayButtonView.BirthdayListener, GenderSelectView.GenderSelectListener,
        ActivityResultCallback, OmniResultCallback<OmniLatestAgreementVerReferOVO>, TwofaAgreementListAdapter.Listener {

    /**
     * Working copy of the registration data. onCreate and onResume reload it from SEJApplication,
     * and updateNextButtonState and the next button write it back, so other screens see the values
     * entered here.
     */
    private MemberInfo memberInfo;

    private EditText passwordEditText;
    private PrefectureSpinner prefectureSpinner;
    private GenderSelectView genderSelectView;
    private BirthdayButtonView birthdayButtonView;

    private AddScrollView scrollView;

    private Button phoneRegistButton;
    private LinearLayout phoneRegistSelectedArea;

    /**
     * Built in onComplete from the agreement display URL. They stay null until the version request
     * succeeds, and onAgreementSelected passes whatever value is held when a row is tapped.
     */
    private String sevenIdAgreementUrl;
    private String sejAgreementUrl;

    /**
     * Request code for the network error dialog shown in onError. REQUEST_REFUSAL_DIALOG below is
     * the code for the relogin dialog. Results for both codes arrive in onResult.
     */
    private static final int REQUEST_LOGIN = 200;
    private ReAgreeVersion reAgreeVersion;
    private ArrayList<AgreementItem> agreementItems;
    private static final int REQUEST_REFUSAL_DIALOG = 297;

    private TwofaAgreementListAdapter agreementAdapter;
    private CheckBox agreementCheckBox;

    private TextView mailAddressView;
    /**
     * Fingerprint wait state, all read by pollRunnable on the main-looper handler. onCreate resets
     * fingerprintSent to false before the send starts, and the SDK callback sets it back to true.
     * timedOut becomes true only when timeoutRunnable fires.
     */
    private boolean fingerprintSent = true;
    private Handler handler = null;
    private Runnable timeoutRunnable = null;
    private boolean timedOut = false;
    private Runnable pollRunnable = null;

    /**
     * Identifies which agreement row was tapped; the adapter passes it to onAgreementSelected.
     */
    public enum AgreementType {
        SEJ, SEVEN_ID/*7iD利用規約*/;
    }

    /**
     * The member data goes into SEJApplication rather than into the arguments Bundle, which stays
     * empty. onCreate reads it back with getMemberInfo.
     */
    public static MemberRegistFragment newInstance(MemberInfo memberInfo) {
        SEJApplication.setMemberInfo(memberInfo);
        Bundle args = new Bundle();
        MemberRegistFragment fragment = new MemberRegistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns newline-joined error messages, or an empty string when the password passes. The
     * first message covers a weak password or a length outside the 9 to 256 range checked by
     * isLengthBetween. The second covers non-ASCII text. Both can appear together, and onClick
     * treats only the empty result as valid.
     */
    private String validatePassword(String password) {
        StringBuilder errors = new StringBuilder();
        if (!InputValidator.isStrongPassword(password) || !InputValidator.isLengthBetween(password, 9, 256)) {
            errors.append(getString(R.string.validation_regist_password1)).append("\n");
        }
        if (!InputValidator.isValidAsciiText(password)) {
            errors.append(getString(R.string.validation_regist_password3)).append("\n");
        }
        return errors.toString();
    }

    /**
     * Toolbar shows a close button on the left and nothing on the right.
     */
    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.CLOSE;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_member_confirm);
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_register_member_info);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.memberInfo = SEJApplication.getMemberInfo();
        // The arguments come from newInstance with no keys, so this receives whatever getSavedInfo
        // yields for an empty bundle. OmniAgreementVerRequest later uses that value.
        this.reAgreeVersion = ReAgreeVersion.getSavedInfo(getArguments());
        this.agreementItems = new ArrayList<AgreementItem>();

        getArguments().getBoolean("isTransition", true);

        final SEJApplication app = getApp();
        // Clears the flag and the stored key before the send, so a key from an earlier
        // registration is not kept while the new send is pending.
        fingerprintSent = false;
        AppPreferences.setFingerprintKey(app, null);
        BehaviorDetection mBehaviorDetection = new BehaviorDetection(app, 
                "0005");
        // The callback marks the send as done, stores the returned key and cancels the timeout, so
        // timedOut stays false when the SDK answers in time.
        mBehaviorDetection.sendTerminalAttributeInfoForNewMember(new BehaviorDetection.BehaviorDetectionCallback() {
            @Override
            public void sendTerminalAttributeInfoFinish(String fingerPrintKey, BehaviorDetection.ErrorCode errorCode) {
                //  呼び出しが完了した時点で処理を終了する
                fingerprintSent = true;
                // 取得したFingerprintをプリファレンスに保存
                AppPreferences.setFingerprintKey(app, fingerPrintKey);
                Logger.logInfo("FingerprintKey : " + AppPreferences.getFingerprintKey(app));
                Logger.logInfo("FingerprintKey errorCode : " + errorCode);
                handler.removeCallbacks(timeoutRunnable);
            }
        });
        // Handler on the main looper. Both the timeout and the polling started in onClick run
        // here, on the same thread as the click handling.
        handler = new Handler(Looper.getMainLooper());
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // タイムアウトしたらフラグを変更
                timedOut = true;
            }
        };
        // After 20000 ms timedOut becomes true, which lets a waiting poll commit the transition
        // without a fingerprint.
        handler.postDelayed(timeoutRunnable, 20000L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_regist, container, false);
    }

    @Override
    public void onDestroy() {
        // Removing both runnables stops a pending poll from committing a transaction after the
        // fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(pollRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (host != null) {
            // Reverses the secure setting applied in onResume once this view is gone.
            host.setSecure(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null) {
            // The host is set to secure only while this screen is resumed.
            host.setSecure(true);
        }
        // The password is masked again on every resume.
        setPasswordVisible(false);

        // Reloaded so that values stored in SEJApplication by other screens fill the form before
        // the button state is recalculated.
        this.memberInfo = SEJApplication.getMemberInfo();
        fillFormFromMemberInfo();
        updateNextButtonState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scrollView = view.findViewById(R.id.scrollView);
        scrollView.setTargetView(view.findViewById(R.id.bottomArea));
        
        passwordEditText = view.findViewById(R.id.passwordEditText);
        passwordEditText.addTextChangedListener(this);

        prefectureSpinner = view.findViewById(R.id.prefectureSpinner);
        prefectureSpinner.setListener(this);
        
        genderSelectView = view.findViewById(R.id.selectView);
        genderSelectView.setListener(this);

        birthdayButtonView = view.findViewById(R.id.birthdayButton);
        birthdayButtonView.setFragment(this);
        birthdayButtonView.setFragmentManager(getFragmentManager());
        birthdayButtonView.setListener(this);

        view.findViewById(R.id.passwordVisibleToggle).setOnClickListener(this);
        view.findViewById(R.id.detailButton).setOnClickListener(this);
        view.findViewById(R.id.nextButton).setOnClickListener(this);
        mailAddressView = view.findViewById(R.id.mail_address);
        // The mail address comes from the memberInfo read in onCreate and is only displayed.
        mailAddressView.setText(memberInfo.mailaddress);
        phoneRegistButton = view.findViewById(R.id.buttonByPhone);
        // Opens the two-factor setup page, with the stored access key appended as the key query
        // parameter.
        phoneRegistButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logInfo(getClass().getSimpleName() + " test001 mButtonByPhone click");

                // 二要素設定画面に遷移
                final String twoFactorAccessKey = AppPreferences.getTwoFactorAuthAccessKey(getContext());
                Logger.logInfo(getClass().getSimpleName() + " test001 mButtonByPhone twoFactorAccessKey:***");
                final String linkUrl = getAppProperty().getLinkURL(
                        getApp(),
                        "7id_2fa_set");
                final String tfaSettingUrl = UrlUtils.appendQuery(linkUrl, "key=" + twoFactorAccessKey);
                startFragmentWithBundle(
                        0,
                        TwoFactorWebFragment.class,
                        WebViewFragment.createArgs(getContext(), tfaSettingUrl));
            }
        });
        phoneRegistSelectedArea = view.findViewById(R.id.buttonByPhoneSelected);
        // The selected-state area only logs the tap.
        phoneRegistSelectedArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logInfo(getClass().getSimpleName() + " test001 mButtonByPhoneSelected click");
            }
        });


        // onViewCreated runs again when the view is recreated while the fragment instance and its
        // list survive. Clearing first keeps exactly one SEVEN_ID row and one SEJ row.
        agreementItems.clear();

        agreementItems.addAll(
                buildSevenIdAgreementList()
        );

        agreementItems.addAll(
                buildSejAgreementList()
        );

        // The result comes back to this fragment through onComplete or onError.
        OmniAgreementVerRequest.create(reAgreeVersion).refer(this);

        AddBottomMarginRecyclerView recyclerView = getView().findViewById(R.id.agreementRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is created once and reused when the view is recreated.
        if (agreementAdapter == null) {
            agreementAdapter = new TwofaAgreementListAdapter(agreementItems, this);
        }

        recyclerView.setAdapter(agreementAdapter);
        recyclerView.setBottomView(getView().findViewById(R.id.bottomArea));

        // The agreement box starts unchecked on every view creation. Each change re-runs
        // updateNextButtonState, so the next button stays disabled until the box is checked.
        agreementCheckBox = view.findViewById(R.id.checkbox_agreement);
        agreementCheckBox.setChecked(false);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateNextButtonState();
            }
        });


        ((CheckBox) getView().findViewById(R.id.checkbox)).setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.passwordVisibleToggle: {
                // The input type is compared to the exact visible value set in setPasswordVisible.
                // Any other type flips to visible, and the visible type flips back to masked.
                EditText passwordEditText = getView().findViewById(R.id.passwordEditText);
                // Compares against TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, which
                // is exactly what the visible branch below sets. Any other input type, including
                // the masked TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, therefore toggles to
                // visible, and the visible value toggles back to masked.
                setPasswordVisible(passwordEditText.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
            } break;

            // Validates the password, copies the form into memberInfo and opens
            // MemberRegistEnforceFragment, waiting for the fingerprint send first if it is still
            // pending.
            case R.id.nextButton: {
                if (getView() == null) {
                    return;
                }

                final String password = passwordEditText.getText().toString();

                // パスワード入力規則
                final String passwordError = validatePassword(password);

                ((TextView) getView().findViewById(R.id.errorText)).setText(passwordError);
                // The error text is set even when it is empty, which clears an earlier message. A
                // non-empty result scrolls to the top and stops the transition.
                if (!passwordError.isEmpty()) {
                    scrollView.scrollToTop();
                    return;
                }
                // The state of this checkbox is passed to MemberRegistEnforceFragment.
                // onViewCreated checks it by default.
                boolean isEnforce = ((CheckBox) getView().findViewById(R.id.checkbox)).isChecked();

                memberInfo.password = password;
                memberInfo.prefecture = prefectureSpinner.getSelectedItem();
                memberInfo.prefectureNo = prefectureSpinner.getSelectedNo();
                memberInfo.birthDay = birthdayButtonView.getBirthday();
                // Gender is stored as its label string. fillFormFromMemberInfo compares that
                // string with the MALE label to restore the selection.
                memberInfo.gender = getString(genderSelectView.getSelect().getLabelResId());
                SEJApplication.setMemberInfo(memberInfo);
 
                // The transaction is built before the wait, so the poll only has to commit it.
                final FragmentTransaction transaction = getFragmentManagerCompat().beginTransaction();
                transaction.replace(R.id.mainContentHideArea, MemberRegistEnforceFragment.newInstance(isEnforce, memberInfo));
                transaction.setTransition(4097);
                transaction.addToBackStack(null);
                // If the fingerprint callback has already run, the commit happens immediately.
                // Otherwise the loading state starts and the poll begins.
                if (fingerprintSent) {
                    transaction.commit();
                } else {
                    // Paired with endLoading inside the poll, so the loading state lasts only
                    // while waiting for the fingerprint.
                    resetLoading();
                    // The first check runs at once and then repeats every 1000 ms. For example, if
                    // the callback arrives at 2.5 s, the checks at 0, 1 and 2 s wait and the one
                    // at 3 s commits. If there is no callback, the commit happens at the first
                    // check after the 20 s timeout.
                    pollRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (fingerprintSent || timedOut) {
                                endLoading();
                                // The app may have gone to the background while waiting.
                                transaction.commitAllowingStateLoss();
                            } else {
                                // Poll until finished or timeout occurs
                                handler.postDelayed(pollRunnable, 1000);
                            }
                        }
                    };
                    handler.post(pollRunnable);
                }
            }
            break;

            // Opens the auto-login guide link in a new tab.
            case R.id.detailButton: {
                // 自動ログイン説明の詳細を表示
                openUrlNewTab(
                        getAppProperty().getLinkURL(getActivity(), "sejapp_auto_login"),
                        getString(R.string.screen_name_auto_login_guide),
                        getScreenName(),
                        null,
                        false,
                        false);
            }break;
        }
    }

    /**
     * Only afterTextChanged is used; the other two TextWatcher methods are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onPrefectureSelected() {
        updateNextButtonState();
    }
    @Override
    public void afterTextChanged(Editable s) {
        updateNextButtonState();
    }

    /**
     * Swaps the input type and the toggle icon together. Any exception, such as getView returning
     * null before the view exists, is swallowed, leaving the field unchanged.
     */
    private void setPasswordVisible(boolean visible) {
        try {
            EditText passwordEditText = getView().findViewById(R.id.passwordEditText);
            ImageButton passwordVisibleToggle = getView().findViewById(R.id.passwordVisibleToggle);
            if (visible) {
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordVisibleToggle.setBackgroundResource(R.drawable.password_disable);
            } else {
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordVisibleToggle.setBackgroundResource(R.drawable.password_enable);
            }
        } catch (Exception ignored) {
            // Should get view first
        }
    }

    @Override
    public void onBirthdayChanged() {
        updateNextButtonState();
    }

    /**
     * Restores the saved values into the widgets and does nothing when there is no view.
     */
    private void fillFormFromMemberInfo() {
        if (getView() == null) {
            return;
        }

        if (memberInfo.birthDay != null) {
            birthdayButtonView.setBirthday(
                    memberInfo.getBirthYear(getActivity()),
                    memberInfo.getBirthMouth(getActivity()),
                    memberInfo.getBirthDay(getActivity()));
        }

        if (!TextUtils.isEmpty(memberInfo.gender)) {
            // Any non-empty gender that is not the MALE label selects FEMALE.
            genderSelectView.setSelect(memberInfo.gender.equals(getString(GenderSelectView.Gender.MALE.getLabelResId()))
                    ? GenderSelectView.Gender.MALE : GenderSelectView.Gender.FEMALE);
        }

        if (!TextUtils.isEmpty(memberInfo.prefecture)) {
            prefectureSpinner.setPrefecture(memberInfo.prefecture);
        }

        if (!TextUtils.isEmpty(memberInfo.password)) {
            // Setting the text fires afterTextChanged, which runs updateNextButtonState again.
            passwordEditText.setText(memberInfo.password);
        }
        // 二要素登録したかどうか表示切り替え
        String tfaRequiredFlg = AppPreferences.getLoginTwoFactorAuthRequiredFlg(getContext());
        // Only the value "1" shows the already-registered area. Any other value shows the phone
        // registration button.
        if (tfaRequiredFlg.equals("1")) {
        	// フラグあり:二要素登録済
            phoneRegistButton.setVisibility(View.GONE);
            phoneRegistSelectedArea.setVisibility(View.VISIBLE);
        } else {
        	// フラグなし:ボタン - 未登録
            phoneRegistButton.setVisibility(View.VISIBLE);
            phoneRegistSelectedArea.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the current inputs into memberInfo and saves it on every call, then enables the next
     * button only when every check passes.
     */
    private void updateNextButtonState() {
        if (getView() == null || memberInfo == null) {
            return;
        }

        String password = passwordEditText.getText().toString();
        memberInfo.password = password;
        memberInfo.prefecture = prefectureSpinner.getSelectedItem();
        memberInfo.prefectureNo = prefectureSpinner.getSelectedNo();

        final boolean isValidBirthday = birthdayButtonView.hasBirthday();
        final Date today = new Date();
        final Date birthday = birthdayButtonView.getBirthday();
        // Compares against the current time. A birthday dated tomorrow fails, so it is not stored
        // and the button stays disabled. A date earlier today passes.
        final boolean isBirthdayBeforeToday = !(birthday.after(today)); // 今日以前
        if (isValidBirthday && isBirthdayBeforeToday) {
            memberInfo.birthDay = birthdayButtonView.getBirthday();
        }

        final boolean isSelectedGender = genderSelectView.getSelect() != null;
        if(isSelectedGender){
            memberInfo.gender = getString(genderSelectView.getSelect().getLabelResId());
        }
        // Saved even when the form is incomplete, so onResume and the next screen see the partial
        // input.
        SEJApplication.setMemberInfo(memberInfo);

        // Password, prefecture, birthday and gender must all be valid, and the agreement box must
        // be checked as well.
        if (!TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(memberInfo.prefecture)
                && isValidBirthday && isSelectedGender && isBirthdayBeforeToday) {
            CheckBox agreementCheckBox = getView().findViewById(R.id.checkbox_agreement);
            if (agreementCheckBox.isChecked()) {
                getView().findViewById(R.id.nextButton).setEnabled(true);
            } else {
                getView().findViewById(R.id.nextButton).setEnabled(false);
            }
        } else {
            getView().findViewById(R.id.nextButton).setEnabled(false);
        }
    }

    @Override
    public void onGenderSelected() {
        updateNextButtonState();
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle args) {
    }

    /**
     * One-row list whose item carries the SEVEN_ID type. The adapter reports that type back
     * through onAgreementSelected.
     */
    private ArrayList<AgreementItem> buildSevenIdAgreementList() {
        final ArrayList<AgreementItem> returnList = new ArrayList<AgreementItem>();
        final AgreementTwofaContent content = new AgreementTwofaContent();
        content.setTitle(getString(R.string.agreement_app_title));
        content.setAgreeType(AgreementType.SEVEN_ID);
        returnList.add(content);
        return returnList;
    }

    /**
     * One-row list for the SEJ agreement, built the same way as the SEVEN_ID list.
     */
    private ArrayList<AgreementItem> buildSejAgreementList() {
        final ArrayList<AgreementItem> returnList = new ArrayList<AgreementItem>();
        final AgreementTwofaContent content = new AgreementTwofaContent();
        content.setTitle(getString(R.string.agreement_sej_title));
        content.setAgreeType(AgreementType.SEJ);
        returnList.add(content);
        return returnList;
    }

    @Override
    public void onComplete(OmniLatestAgreementVerReferOVO ovo, MbaasException e) {
        // Results that arrive after the fragment has left its activity are dropped.
        if (getActivity() == null) {
            return;
        }
        if (ovo != null) {
            getAppProperty();
            // The latest version numbers are written onto the current memberInfo object, ready for
            // the next screen.
            this.memberInfo.sevenIdAgreementVer = ovo.getSevenidLatestAgreementVer();
            this.memberInfo.sejAgreementVer = ovo.getJigyoCompanyAppNewVer();

            // Both query strings share the same application code, reagree and display values. The
            // SEVEN_ID one uses button_kbn=1 and adds four terms flags, while the SEJ one uses
            // button_kbn=2. Both are appended to the same display URL.
            final String parameterSevenId =
                    "jigyo_cmpny_appl_cd=01" +
                    "&button_kbn=1" +
                    "&7iD_member_terms_1=1" +
                    "&7iD_member_terms_2=1" +
                    "&7iD_member_terms_3=1" +
                    "&7iD_member_terms_4=1" +
                    "&reagree_kbn=0" +
                    "&display_kbn=1";
            final String parameterSej =
                    "jigyo_cmpny_appl_cd=01" +
                    "&button_kbn=2" +
                    "&reagree_kbn=0" +
                    "&display_kbn=1";
            this.sevenIdAgreementUrl = UrlUtils.appendQuery(ovo.getOmniAgreementDispUrl(), parameterSevenId);
            this.sejAgreementUrl = UrlUtils.appendQuery(ovo.getOmniAgreementDispUrl(), parameterSej);
        }
    }

    @Override
    public void onError(OmniLatestAgreementVerReferOVO ovo, MbaasException e) {
        if (getActivity() == null) {
            return;
        }
        final String message = ApiError.getErrorMessage(getActivity(), e);
        if (ApiError.isReloginRequired(e)) {
            ErrorDialogFragment.showCommonErrorDialog(REQUEST_REFUSAL_DIALOG, this, getFragmentManager(), message, false);
        } else if (e instanceof MbaasIOException) {
            // new Handler() binds to the looper of the thread running this callback.
            Handler handler = new Handler();
            // timeout /network error
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ErrorDialogFragment.showNetworkErrorWithMessage(REQUEST_LOGIN, MemberRegistFragment.this, getFragmentManager(), message);
                }
            }, 200);
        } else {
            // common message
            ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), message);
        }
    }

    @Override
    public void onAgreementSelected(AgreementType agreementType) {
        if (agreementType.equals(AgreementType.SEVEN_ID)) {
            openWebPage(sevenIdAgreementUrl, getString(R.string.screen_name_app_user_terms_app_user), getScreenName(), null, false);
        } else if (agreementType.equals(AgreementType.SEJ)) {
            openWebPage(sejAgreementUrl, getString(R.string.screen_name_sej_terms), getScreenName(), null, false);
        }
    }
}
