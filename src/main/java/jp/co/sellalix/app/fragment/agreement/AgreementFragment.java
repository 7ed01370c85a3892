/*
 * Shows the terms agreement screen for several flows, chosen by the agreeFor argument. The terms
 * entries are listed in a RecyclerView, and the Next button is enabled only when the checkbox is
 * ticked while checking is allowed. For most flows, onViewCreated starts a latest-version lookup;
 * its onComplete stores the versions, builds the terms URLs and unlocks checking. The guest and
 * PayPay link flows skip that lookup, and the PayPay flow shows a WebView whose scroll position
 * unlocks the checkbox instead. Next either replaces this fragment with the next screen or
 * finishes the activity with a result; in the PayPay case this happens through
 * PropertyCheckCallback and RegisterCallback.
 */
package jp.co.sellalix.app.fragment.agreement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.LinearLayoutManagerWrapper;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.UrlUtils;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.login.agreement.AgreementListAdapter;
import jp.co.sellalix.app.fragment.login.guest.GuestPrefectureFragment;
import jp.co.sellalix.app.fragment.member.regist.MemberRegistFragment;
import jp.co.sellalix.app.model.app.agreement.AgreementContent;
import jp.co.sellalix.app.model.app.agreement.AgreementItem;
import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.AddBottomMarginRecyclerView;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.dalronex.android.ext.sdk.PayPay;

import app.api.ApiError;
import app.api.layout.PropertyLoader;
import app.omni.OmniResultCallback;
import app.member.token.OmniAgreementVerRequest;
import app.dialog.ErrorDialogFragment;

import sinm.oc.mz.bean.member.io.OmniLatestAgreementVerReferOVO;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasIOException;

/**
 * Acts as its own click, checkbox, version-lookup and list-row listener, so all of these callbacks
 * read and write the fields below.
 */
public class AgreementFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OmniResultCallback<OmniLatestAgreementVerReferOVO>, AgreementListAdapter.Listener {

    /**
     * Every attached instance, added in onAttach and removed in onDetach; finishAll and
     * finishAllWithResult walk this list, so they act on the activity of every attached instance,
     * not just this one.
     */
    public static List<AgreementFragment> activeInstances = new ArrayList<>();

    public AgreementFragment(){
         getClass().getName();
    }

    /**
     * Selects the flow; onViewCreated, onClick, getToolbarTitle and getScreenName each switch on
     * it. In onViewCreated, a value with no case there gets no rows and an empty header.
     */
    public enum AgreeForType {
        /** 会員登録 */
        MEMBER_REGIST,

        /** セブンID・OMNI再同意 */
        RE_AGREE_SEVEN_ID_ONLY,

        /** SEJアプリ再同意 */
        RE_AGREE_SEJ_ONLY,

        /** SEJアプリ・セブンID・OMNI再同意 */
        RE_AGREE_SEVEN_ID_AND_SEJ,

        /** ゲスト */
        GUEST,

        /** PayPay会員情報連携時 */
        MEMBER_INFO_LINK,

        /** アプリ利用停止時 */
        APP_STOP,

    }

    /**
     * Tags each list row so onAgreementSelected knows which of the two terms URLs to open.
     */
    public enum AgreementTarget {
        SEJ,
        SEVEN_ID

    }

    /**
     * Gate for onCheckedChanged: while it is false, ticking the checkbox leaves the Next button
     * unchanged. It is only written by updateControls.
     */
    private boolean checkboxEnabled;

    /**
     * Terms pages opened from the list rows. They stay null until onComplete builds them, except
     * sejTermsUrl in the guest and PayPay flows, which onViewCreated sets from the app property.
     */
    private String sejTermsUrl, sevenIdTermsUrl;
    /**
     * Carries the agreed term versions: onComplete fills it, Next passes it to
     * MemberRegistFragment, and finishAllWithResult copies it into ReAgreeVersion.
     */
    private MemberInfo memberInfo;

    private AgreeForType agreeFor;
    /**
     * Restored from the arguments; it gives the lookup its request data, and the member auth
     * pattern that chooses the reagree query values.
     */
    private ReAgreeVersion reAgreeVersion;
    /**
     * False for re-agreement arguments, which makes Next finish with a result instead of moving to
     * another screen.
     */
    private boolean isTransition;

    private AgreementListAdapter adapter;
    /**
     * Cleared and refilled in onViewCreated; the adapter is built from this list only once.
     */
    private ArrayList<AgreementItem> agreementItems;

    // === ライフサイクル ===================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agreeFor = (AgreeForType)getArguments().getSerializable("agreeFor");
        // Rebuilt from the same Bundle that createReAgreeArguments filled through saveInfo.
        reAgreeVersion = ReAgreeVersion.getSavedInfo(getArguments());
        agreementItems = new ArrayList<>();
        // Falls back to true when the key is absent.
        isTransition = getArguments().getBoolean("isTransition", true);
        if(getArguments() != null) {
            memberInfo = getArguments().getParcelable("memberInfo");
        }
        // Falls back to an empty MemberInfo, so onResume and onComplete can assign version fields
        // without a null check.
        if (memberInfo == null) {
            memberInfo = new MemberInfo();
        }
        // Checking stays blocked until updateControls(view, true) runs, either after the version
        // lookup or for flows that need no lookup.
        checkboxEnabled = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contract_agreement, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Intent resultIntent = new Intent();
        if(getArguments() != null && getArguments().containsKey("apiRequestCode")) {
            resultIntent.putExtra("apiRequestCode", getArguments().getInt("apiRequestCode"));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Paired with onDetach, so the finish helpers only see attached instances.
        activeInstances.add(this);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activeInstances.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swaps in the application's current MemberInfo but keeps versions this screen already
        // holds. If the fresh object has an empty sejAgreementVer and the old one held "3", the
        // result keeps "3"; a non-empty fresh value is never overwritten.
        if (AgreeForType.MEMBER_REGIST.equals(agreeFor)) {
            // 保持していた規約バージョンを最新の会員情報に引き継ぐ
            MemberInfo previousInfo = memberInfo;
            String sevenIdAgreementVer = previousInfo.sevenIdAgreementVer;
            String sejAgreementVer = previousInfo.sejAgreementVer;
            memberInfo = SEJApplication.getMemberInfo();
            if (TextUtils.isEmpty(memberInfo.sevenIdAgreementVer) && !TextUtils.isEmpty(sevenIdAgreementVer)) {
                memberInfo.sevenIdAgreementVer = sevenIdAgreementVer;
            }
            if (TextUtils.isEmpty(memberInfo.sejAgreementVer) && !TextUtils.isEmpty(sejAgreementVer)) {
                memberInfo.sejAgreementVer = sejAgreementVer;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Disables the checkbox and Next before anything loads. The lookup's onComplete, or the
        // guest and PayPay cases below, enable checking later.
        updateControls(view, false);
        // With no flow set, no rows, adapter or listeners are set up, and the view stays disabled.
        if (agreeFor == null) {
            return;
        }
        switch (agreeFor) {
            case MEMBER_REGIST:
            case RE_AGREE_SEVEN_ID_AND_SEJ:
            case APP_STOP:
                agreementItems.clear();
                // The 7iD row is left out when the saved re-agree info says only the SEJ terms
                // apply; in these three flows the SEJ row is always added.
                if(!reAgreeVersion.isReagreeSejOnly()) {
                    agreementItems.addAll(createSevenIdAgreementItems());
                }
                agreementItems.addAll(createSejAgreementItems());
                // Asynchronous: the result arrives in onComplete or onError on this fragment, and
                // onComplete then enables checking.
                OmniAgreementVerRequest.create(reAgreeVersion).refer(this);
                break;
            case RE_AGREE_SEVEN_ID_ONLY:
                agreementItems.clear();
                agreementItems.addAll(createSevenIdAgreementItems());
                OmniAgreementVerRequest.create(reAgreeVersion).refer(this);
                break;
            case RE_AGREE_SEJ_ONLY:
                agreementItems.clear();
                agreementItems.addAll(createSejAgreementItems());
                OmniAgreementVerRequest.create(reAgreeVersion).refer(this);
                break;
            // The guest flow makes no lookup, so checking is enabled at once, and the SEJ URL
            // comes from the guest terms define in the app property.
            case GUEST:
                agreementItems.clear();
                agreementItems.addAll(createSejAgreementItems());
                updateControls(view, true);
                sejTermsUrl = getAppProperty().getSEJAppGuestTermsDefine().getUrl(getActivity());
                break;
            // No list rows; the PayPay terms are shown in the WebView set up further down.
            case MEMBER_INFO_LINK:
                agreementItems.clear();
                updateControls(view, true);
                sejTermsUrl = getAppProperty().getSEJAppGuestTermsDefine().getUrl(getActivity());
                break;
        }
        final AddBottomMarginRecyclerView recyclerView;
        recyclerView = view.findViewById(R.id.agreementRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getActivity()));
        // Created only on the first view creation and reused afterwards, so it keeps the rows and
        // header it was given.
        if (adapter == null) {
            adapter = new AgreementListAdapter(agreementItems, this);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setBottomView(view.findViewById(R.id.bottomArea));
        final CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(this);
        TextView checkboxText = view.findViewById(R.id.checkboxText);
        checkboxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label toggles the box only while the box is enabled, so tapping the label
                // cannot get around the loading or scroll gate.
                if (checkBox.isEnabled()) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });

        String headerText = "";
        switch (agreeFor) {
            case MEMBER_REGIST:
                checkboxText.setText(getString(R.string.agreement_checkbox_text_sej_omni7));
                headerText = getString(R.string.agreement_header_text_for_app);
                adapter.setHeaderSubText(getString(R.string.agreement_header_text_sub_for_app));
                break;

            case RE_AGREE_SEVEN_ID_AND_SEJ:
            case RE_AGREE_SEVEN_ID_ONLY:
            case RE_AGREE_SEJ_ONLY:
                checkboxText.setText(getString(R.string.agreement_checkbox_text_sej_omni7));
                headerText = getString(R.string.re_agreement_header_text);
                break;

            case APP_STOP:
                checkboxText.setText(getString(R.string.agreement_checkbox_text_sej_omni7));
                headerText = getString(R.string.app_stop_agreement_header_text);
                break;

            case GUEST:
                checkboxText.setText(getString(R.string.agreement_checkbox_text_sej));
                headerText = getString(R.string.agreement_header_text_for_guest);
                break;

            case MEMBER_INFO_LINK:
                SEJApplication application = getSejApplication();
                // checkboxEnabled is already true here, but the checkbox itself stays disabled and
                // greyed out until the terms are scrolled to the end.
                checkBox.setEnabled(false);
                checkboxText.setEnabled(false);
                checkboxText.setText(getString(R.string.agreement_checkbox_text_paypay));
                checkboxText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.disableColor, null));
                final WebView payPayWebView = view.findViewById(R.id.agreementPayPay);

                try {
                    // Appends the app's user-agent suffix, with its versionName, to the WebView
                    // default. Any exception, such as missing package info, keeps the default
                    // string.
                    WebSettings webSettings = payPayWebView.getSettings();
                    String ua = webSettings.getUserAgentString();
                    ua += " " + application.getString(
                            R.string.user_agent,
                            application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName
                    );
                    webSettings.setUserAgentString(ua);
                } catch (Exception e) {
                    // ゲットできない場合は無視
                }


                // 規約を最後までスクロールしたらチェックボックスを有効にする
                final ScrollView scrollView = view.findViewById(R.id.paypayScrollView);
                // The PayPay terms replace the list: the scroll view is shown and the RecyclerView
                // hidden.
                scrollView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                final View scrollContent = scrollView.getChildAt(0);
                scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Example: content 2000 px tall, view 800 px, scrollY 1190 gives 1990 >=
                        // 1990, so the controls unlock. The 10 px slack allows stopping just short
                        // of the bottom. Unlocking is one-way; scrolling back up does not disable
                        // anything.
                        if (scrollView.getScrollY() + scrollView.getHeight() >= scrollContent.getHeight() - 10) {
                            checkBox.setEnabled(true);
                            checkboxText.setEnabled(true);
                            checkboxText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.textColor, null));
                        }
                    }
                });
                // The agreement_url argument is a path appended to the API host string resource.
                payPayWebView.loadUrl(application.getString(R.string.url_api_host) + getArguments().getString("agreement_url"));
                payPayWebView.setVisibility(View.VISIBLE);
                // The client repeats the threshold check after each page load and reports
                // main-frame load errors with request code 201.
                payPayWebView.setWebViewClient(
                        new AgreementWebViewClient(this,scrollView,scrollContent,checkBox,checkboxText,application)
                );
                break;
        }
        // The header title is set after the per-flow switch, so MEMBER_INFO_LINK, which sets no
        // text, gets an empty title.
        adapter.setHeaderTitle(headerText);
        view.findViewById(R.id.nextButton).setOnClickListener(this);
        // Every view creation starts with the box unticked and Next disabled.
        checkBox.setChecked(false);
        view.findViewById(R.id.nextButton).setEnabled(false);
    }

    // === UI操作 =========================================================================

    @Override
    public void bindLeftButton(SEJToolbar toolbar) {
        // Taps are ignored while loading. CLOSE closes the activity of every attached agreement
        // screen through finishAll.
        toolbar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoadingBlocked()) {
                    return;
                }
                switch (getLeftButtonType()) {
                    case MENU:
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity)getActivity()).closeDrawerAndRefresh();
                        }
                        break;
                    case BACK:
                        navigateBack();
                        break;
                    case CLOSE:
                        finishAll();
                        break;
                }
            }
        });
    }
    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public String getToolbarTitle() {
        if(agreeFor == AgreeForType.MEMBER_INFO_LINK) {
            return getString(R.string.title_agreement_paypay);
        }else{
            return getString(R.string.title_agreement);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextButton) {
            // Re-agreement arguments set isTransition to false, so for them Next ends here
            // whatever agreeFor is.
            if(!isTransition) {
                // 再同意の場合、ここで終了
                finishAllWithResult();
                return;
            }
            // Flows without a case here, such as APP_STOP with isTransition true, do nothing on
            // Next.
            switch (agreeFor) {
                case MEMBER_REGIST:
                    // 会員登録
                    replaceFragment(MemberRegistFragment.newInstance(memberInfo));
                    break;

                case GUEST:
                    // ゲスト
                    replaceFragment(
                            GuestPrefectureFragment.newInstance(
                                    getArguments().getString("sej_user_rule_version")
                            )
                    );
                    break;

                case MEMBER_INFO_LINK:
                    ((SEJApplication)getActivity().getApplication()).setAgreementAccepted(true);
                    getSejApplication().sendGaHitOrScreen(
                            getString(R.string.event_category_pay_pay_contract),
                            getString(R.string.event_action_pay_pay_contract_register),
                            null
                    );
                    checkPropertyAndFinish();
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * Captures the token, rule version, activity and PayPay auth state now, because the property
     * and registration callbacks run later and read them from PropertyCheckCallback.
     */
    private void checkPropertyAndFinish() {
        final Intent resultIntent = new Intent();
        if (getArguments() != null && getArguments().containsKey("apiRequestCode")) {
            resultIntent.putExtra("apiRequestCode", getArguments().getInt("apiRequestCode"));
        }

        final SEJApplication application = getSejApplication();
        final String loginToken = application.getLoginToken();
        final String userRuleVersion = getArguments().getString("sej_user_rule_version");
        
        final BaseActivity fragmentActivity = (BaseActivity)getActivity();
        final boolean authenticated = PayPay.INSTANCE.isAuthenticated();

        // An authenticated PayPay user who is offline is finished with RESULT_OK without
        // registering. Everyone else goes through the property load and its error handling.
        if (authenticated && !isNetworkConnected()) {
            fragmentActivity.setResult(Activity.RESULT_OK, resultIntent);
            closeActivity();
            return;
        }


        // アプリプロパティを取得してから規約同意を登録する
        PropertyLoader.create(application, 0,
                new PropertyCheckCallback(this,application,authenticated,fragmentActivity,resultIntent,loginToken,userRuleVersion)
        );
    }

    // === チェック ======================================================================

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        View v = getView();
        // Next follows the tick only while checking is allowed; before that, ticking changes
        // nothing.
        if (v != null && checkboxEnabled) {
            v.findViewById(R.id.nextButton).setEnabled(checked);
        }
    }


    private void updateControls(View targetView, boolean enabled) {
        // Sets the gate and the checkbox's enabled state together, then sets Next to the current
        // tick. With a null view, only the flag changes.
        checkboxEnabled = enabled;
        if (targetView != null) {
            targetView.findViewById(R.id.checkbox).setEnabled(enabled);
            boolean checked = ((CompoundButton)targetView.findViewById(R.id.checkbox)).isChecked();
            targetView.findViewById(R.id.nextButton).setEnabled(checked);
        }
    }

    // === API =====================================================================
    @Override
    public void onComplete(OmniLatestAgreementVerReferOVO data, MbaasException error) {
        // The lookup can finish after the fragment has left its activity; in that case the result
        // is dropped.
        if (getActivity() == null) {
            return;
        }
        View view = getView();
        // Checking is enabled even when data is null; in that case the terms URLs stay as they
        // were.
        updateControls(view, true);

        if (data != null) {
            getAppProperty();
            // These versions later reach MemberRegistFragment or ReAgreeVersion through
            // memberInfo.
            memberInfo.sevenIdAgreementVer = data.getSevenidLatestAgreementVer();
            memberInfo.sejAgreementVer = data.getJigyoCompanyAppNewVer();


            // 会員認証パターンに応じて再同意区分を切り替える
            String reagreeKbn1 = "reagree_kbn=0";
            String reagreeKbn2 = "reagree_kbn=2";
            String memberAuthPatternNo = reAgreeVersion.getMemberAuthPatternNo();
            // Starting values are reagree_kbn=0 for the 7iD query and reagree_kbn=2 for the SEJ
            // query. FC sets both to 0; RC and any unlisted pattern set both to 2; AS swaps them
            // to 2 and 0.
            switch (memberAuthPatternNo) {
                case "FC":
                    reagreeKbn2 = "reagree_kbn=0";
                    break;
                case "RC":
                    reagreeKbn1 = "reagree_kbn=2";
                    break;
                case "AS":
                    reagreeKbn1 = "reagree_kbn=2";
                    reagreeKbn2 = "reagree_kbn=0";
                    break;
                default:
                    reagreeKbn1 = "reagree_kbn=2";
                    break;
            }
            // Both URLs are built on the same display URL from the response and differ only in
            // button_kbn, the 7iD terms flags and the reagree value. For pattern AS, the 7iD query
            // ends with reagree_kbn=2&display_kbn=1.
            sevenIdTermsUrl =
                    UrlUtils.appendQuery(data.getOmniAgreementDispUrl(),
                            "jigyo_cmpny_appl_cd=01" +
                                    "&button_kbn=1" +
                                    "&7iD_member_terms_1=1&7iD_member_terms_2=1&7iD_member_terms_3=1&7iD_member_terms_4=1&" +
                                    reagreeKbn1 +
                                    "&display_kbn=1");
            sejTermsUrl =
                    UrlUtils.appendQuery(data.getOmniAgreementDispUrl(),
                            "jigyo_cmpny_appl_cd=01&button_kbn=2&" +
                                    reagreeKbn2 +
                                    "&display_kbn=1");
        }
    }
    @Override
    public void onError(OmniLatestAgreementVerReferOVO data, MbaasException error) {
        if (getActivity() == null) {
            return;
        }
        final String errMessage = ApiError.getErrorMessage(getActivity(), error);
        // Relogin errors use request code 297. IO errors show the network dialog with code 200
        // after a 200 ms delay, and onResult retries the lookup when that dialog returns OK.
        if (ApiError.isReloginRequired(error)) {
            ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), errMessage, false);
            return;
        }
        if (error instanceof MbaasIOException) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ErrorDialogFragment.showNetworkErrorWithMessage(200, AgreementFragment.this, getFragmentManager(), errMessage);
                }
            }, 200L);
        }else{
           // Other errors only show a message with no retry, and nothing here enables the
           // checkbox.
           ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), errMessage);
        }
    }

    //-----------------------------------------------------------------------------------
    // Agreement作成
    //-----------------------------------------------------------------------------------
    private ArrayList<AgreementItem> createSevenIdAgreementItems() {
        // Each builder returns a single row; its target tag decides which URL onAgreementSelected
        // opens.
        ArrayList<AgreementItem> items = new ArrayList<>();
        AgreementContent item = new AgreementContent();
        item.setTitle(getString(R.string.agreement_app_title));
        item.setAgreeType(AgreementTarget.SEVEN_ID);
        items.add(item);
        return items;
    }

    private ArrayList<AgreementItem> createSejAgreementItems() {
        ArrayList<AgreementItem> items = new ArrayList<>();
        AgreementContent item = new AgreementContent();
        item.setTitle(getString(R.string.agreement_sej_title));
        item.setAgreeType(AgreementTarget.SEJ);
        items.add(item);
        return items;
    }

    //-----------------------------------------------------------------------------------
    // アクティビティ戻り
    //-----------------------------------------------------------------------------------
    private void finishAll() {
        // Closes the activity of each attached instance in list order; the loop returns at the
        // first instance that no longer has an activity.
        for(AgreementFragment instance : activeInstances) {
            if(instance.getActivity() == null) {
                return;
            }
            instance.closeActivity();
        }
    }
    private void finishAllWithResult() {
        // For each attached instance, writes this fragment's memberInfo versions into that
        // instance's ReAgreeVersion and saves them. It then returns them with RESULT_OK along with
        // any apiRequestCode, which the caller reads back with getApiRequestCode.
        for(AgreementFragment instance : activeInstances) {
            if(instance.getActivity() == null) {
                return;
            }
            Intent resultIntent = new Intent();
            instance.reAgreeVersion.setReAgreementVersion(memberInfo);
            instance.reAgreeVersion.saveInfo( resultIntent);
            if (instance.getArguments() != null && instance.getArguments().containsKey("apiRequestCode")) {
                resultIntent.putExtra("apiRequestCode", instance.getArguments().getInt("apiRequestCode"));
            }
            instance.saveAgreeVersion(instance.reAgreeVersion);
            instance.getActivity().setResult(Activity.RESULT_OK, resultIntent);
            instance.closeActivity();
        }
    }

    // === その他 =========================================================================
    @Override
    protected String getScreenName() {
        // Returns null when no flow is set; otherwise one analytics name per flow, with the three
        // re-agree types sharing one name.
        if(agreeFor == null) {
            return null;
        }
        String screenName = null;
        switch (agreeFor) {
            case RE_AGREE_SEVEN_ID_ONLY:
            case RE_AGREE_SEJ_ONLY:
            case RE_AGREE_SEVEN_ID_AND_SEJ:
                screenName = getString(R.string.screen_name_login_recontract);
                break;
            case MEMBER_REGIST:
                screenName = getString(R.string.screen_name_register_contract);
                break;
            case APP_STOP:
                screenName = getString(R.string.screen_name_restart_recontract);
                break;
            case GUEST:
                screenName = getString(R.string.screen_name_guest_contract);
                break;
            case MEMBER_INFO_LINK:
                screenName = getString(R.string.screen_name_pay_pay_contract);
                break;
        }
        return screenName;
    }
    @Override
    public void onAgreementSelected(AgreementTarget targetType) {
        // The URLs may still be null if the version lookup has not completed.
        if (targetType.equals(AgreementTarget.SEVEN_ID)) {
            openWebPage(sevenIdTermsUrl, getString(R.string.screen_name_app_user_terms_app_user), getScreenName(), null, false);
        } else if (targetType.equals(AgreementTarget.SEJ)) {
            openWebPage(sejTermsUrl, getString(R.string.screen_name_sej_terms), getScreenName(), null, false);
        }
    }

    // === 引数作成 =========================================================================

    private static Bundle createArguments(AgreeForType agreeFor, boolean isTransition) {
        // These are the keys onCreate reads back; every factory below starts from this Bundle.
        Bundle args = new Bundle();
        args.putSerializable("agreeFor", agreeFor); //AgreeForType
        args.putBoolean("isTransition", isTransition); // boolean 画面遷移あり、なし
        return args;
    }

    public static Bundle createGuestArguments(String userRuleVersion) {
        // ゲスト用
        Bundle args = createArguments(AgreeForType.GUEST, true);
        args.putString("sej_user_rule_version", userRuleVersion);
        return args;
    }

    public static Bundle createMemberInfoLinkArguments(String userRuleVersion, String agreementUrl) {
        // PayPay会員情報連携用
        Bundle args = createArguments(AgreeForType.MEMBER_INFO_LINK, true);
        args.putString("sej_user_rule_version", userRuleVersion);
        args.putString("agreement_url", agreementUrl);
        return args;
    }

    public static Bundle createReAgreeArguments(ReAgreeVersion reAgreeVersion) {
        // 再同意用
        Bundle args = createArguments(reAgreeVersion.getAgreeForType(), false);
        reAgreeVersion.saveInfo(args);
        return args;
    }
    public static Bundle createReAgreeArgumentsWithCode(ReAgreeVersion reAgreeVersion, int apiRequestCode) {
        // 再同意用（リクエストコード付き）
        Bundle args = createArguments(reAgreeVersion.getAgreeForType(), false);
        // Copied into the result intent so getApiRequestCode can match the response to this
        // request.
        args.putInt("apiRequestCode", apiRequestCode);
        reAgreeVersion.saveInfo(args);
        return args;
    }

    /** Fragmentからの返り */
    @Override
    public void onResult(int reqCode, int resultCode, Bundle data) {
        // Code 200 comes from the IO error dialog in onError: OK repeats the version lookup, and
        // any other result leaves the screen as it is.
        if(reqCode == 200 && resultCode == Activity.RESULT_OK) {
            // 通信エラーダイアログからの再試行
            OmniAgreementVerRequest.create(reAgreeVersion).refer(this);
        }
        else if(reqCode == 201){
            // Code 201 comes from the WebView load error dialog. The activity closes either way,
            // with RESULT_OK only for an authenticated PayPay user.
            if (PayPay.INSTANCE.isAuthenticated()) {
                Intent resultIntent = new Intent();
                BaseActivity fragmentActivity = (BaseActivity)getActivity();
                fragmentActivity.setResult(Activity.RESULT_OK, resultIntent);
            }
            closeActivity();
        }
    }
    /** 結果Intentからリクエストコードを取得する */
    public static int getApiRequestCode(Intent data) {
        // Returns 0 when the intent or the extra is missing, which callers cannot tell apart from
        // a real code 0.
        if (data != null && data.hasExtra("apiRequestCode")) {
            return data.getIntExtra("apiRequestCode", 0);
        }
        return 0;
    }

}
