/*
 * Shows the terms-of-use agreement screen for the flow named by an AgreeFor argument, and lets the
 * user go on only after the agreement checkbox is ticked. The static createArguments helpers pack
 * the flow, a transition flag, an optional API request code and ReAgreeVersion data into the
 * Bundle that onCreate reads back. For flows that need the latest versions, onViewCreated starts
 * an OmniAgreementVerRequest. Its onComplete callback fills the terms URLs and memberInfo versions
 * and enables the checkbox, and its onError callback shows a dialog whose code 200 lets onResult
 * retry the request. Every attached instance sits in the static fragments list, so the close
 * button or a finished re-agreement can end all their activities together.
 */
package jp.co.sellalix.app.fragment.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.member.token.OmniAgreementVerRequest;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.login.agreement.AgreementListAdapter;
import jp.co.sellalix.app.fragment.install.guest.PrefectureSelectFragment;
import jp.co.sellalix.app.fragment.install.member.registration.MemberRegistFragment;
import jp.co.sellalix.app.model.app.agreement.AgreementContent;
import jp.co.sellalix.app.model.app.agreement.AgreementItem;
import jp.co.sellalix.app.model.app.agreement.ReAgreeVersion;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.AddBottomMarginRecyclerView;
import jp.co.sellalix.app.view.SEJToolbar;

import jp.co.sellalix.app.fragment.agreement.AgreementFragment.AgreementTarget;
import sinm.oc.mz.bean.member.io.OmniLatestAgreementVerReferOVO;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasIOException;

public class ContractAgreementFragment extends BaseFragment
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OmniResultCallback, AgreementListAdapter.Listener {

	/**
	 * Shared by all instances: onAttach adds to it and onDetach removes from it, so it holds the
	 * agreement screens currently attached, in attach order.
	 */
	public static List<ContractAgreementFragment> fragments = new ArrayList<>();

	public enum AgreementType {
		/** 総合サービス利用規約 */SEJ,
		/** iD 利用規約 */SEVEN_ID,
		;
	}

	/**
	 * Stored serialized under ARG_AGREE_FOR. It picks the list items, header, checkbox text,
	 * screen name and Next behaviour. The ReAgreeVersion helpers map to it by name with valueOf,
	 * so constant names must match those returned by getAgreeForType, or valueOf throws
	 * IllegalArgumentException.
	 */
	public enum AgreeFor {
		/**会員登録*/MEMBER_REGIST,
		/**iD再同意*/RE_AGREE_SEVEN_ID_ONLY,
		/**総合サービス利用規約　再同意*/RE_AGREE_SEJ_ONLY,
		/**iD再同意と総合サービス利用規約再同意*/RE_AGREE_SEVEN_ID_AND_SEJ,
		/**ゲスト*/GUEST,
		/**PayPay会員連携*/MEMBER_INFO_LINK,
		/**アプリ停止*/APP_STOP
	}

	/** 引数キー : 同意対応 */
	private static final String ARG_AGREE_FOR = "agreeFor";
	/** 引数キー : 遷移可否 */
	private static final String ARG_ROOT_FLG = "isTransition";
	/** 引数キー : api request code */
	public static final String ARG_API_REQUEST_CODE = "apiRequestCode";

	/**
	 * Reads back the request code an agreement screen put into its result. For example, arguments
	 * built with code 5 give a result Intent that yields 5, while a null Intent or one without the
	 * extra yields 0.
	 */
	public static int getApiRequestCode(Intent data) {
		if (data != null && data.hasExtra(ARG_API_REQUEST_CODE)) {
			return data.getIntExtra(ARG_API_REQUEST_CODE, 0);
		} else {
			return 0;
		}
	}

	private String tag = getClass().getName();

	/**
	 * Stays null until handleAgreementLoaded fills it from the version response.
	 */
	private String sevenIdTermsUrl;
	private String sejTermsUrl;
	/**
	 * Gate for onCheckedChanged: while false, ticking the checkbox does not touch the Next button.
	 */
	private boolean agreeEnabled;
	private AgreeFor agreeFor;
	private ReAgreeVersion reAgreeVersion;
	private MemberInfo memberInfo;

	/**
	 * False for arguments built from a ReAgreeVersion, so Next returns a result instead of moving
	 * on. onCreate defaults it to true when the key is absent.
	 */
	private boolean isTransition;

	private ArrayList<AgreementItem> agreementItems;
	private AgreementListAdapter agreementAdapter;

	/**
	 * Closes the activity of every registered agreement screen in attach order. The toolbar CLOSE
	 * button uses it, so a stack of agreement screens closes in one step.
	 */
	private void finishAll() {
		for (ContractAgreementFragment instance : fragments) {
			if (instance.getActivity() == null) {
				return;	// activityがnullなら以降何もしない
			}
			instance.finishActivity();
		}
	}

	/**
	 * For each registered screen, builds a RESULT_OK Intent carrying that screen's ReAgreeVersion
	 * and its request code if it had one, saves the agreement version, then finishes that screen's
	 * activity.
	 */
	private void finishAllWithResult() {
		for (ContractAgreementFragment instance : fragments) {
			if (instance.getActivity() == null) {
				return;	// activityがnullなら以降何もしない
			}
			Intent data = new Intent();
			// Must run before saveInfo so the Intent carries the versions that
			// handleAgreementLoaded wrote into memberInfo.
			instance.reAgreeVersion.setReAgreementVersion(memberInfo);
			instance.reAgreeVersion.saveInfo(data);
			if (instance.getArguments() != null && instance.getArguments().containsKey(ARG_API_REQUEST_CODE)) {
				data.putExtra(ARG_API_REQUEST_CODE, instance.getArguments().getInt(ARG_API_REQUEST_CODE));
			}
			instance.saveAgreeVersion(reAgreeVersion);
			instance.getActivity().setResult(Activity.RESULT_OK, data);
			instance.finishActivity();
		}
	}

	/**
	 * Builds arguments for a re-agreement flow with the transition flag off. The request code is
	 * returned to the caller by finishAllWithResult, and the ReAgreeVersion state shares the
	 * Bundle so that ReAgreeVersion.getSavedInfo can restore it in onCreate.
	 */
	public static Bundle createArguments(ReAgreeVersion reAgreeVersion, int apiRequestCode) {
		Bundle args = ContractAgreementFragment.createArguments(AgreeFor.valueOf(reAgreeVersion.getAgreeForType().name()), false);
		args.putInt(ARG_API_REQUEST_CODE, apiRequestCode);
		reAgreeVersion.saveInfo(args);
		return args;
	}

	/**
	 * Same as the overload above but with no request code, so getApiRequestCode on the resulting
	 * Intent gives 0.
	 */
	public static Bundle createArguments(ReAgreeVersion reAgreeVersion) {
		Bundle args = ContractAgreementFragment.createArguments(AgreeFor.valueOf(reAgreeVersion.getAgreeForType().name()), false);
		reAgreeVersion.saveInfo(args);
		return args;
	}

	/**
	 * Link-flow arguments with the transition flag on. The rule version is stored under the same
	 * key that the guest helper uses.
	 */
	public static Bundle createMemberInfoLinkArguments(String userRuleVersion) {
		Bundle args = ContractAgreementFragment.createArguments(AgreeFor.MEMBER_INFO_LINK, true);
		args.putString("sej_user_rule_version", userRuleVersion);
		return args;
	}

	/**
	 * onClick reads this version back under sej_user_rule_version and passes it to
	 * PrefectureSelectFragment.
	 */
	public static Bundle createGuestArguments(String userRuleVersion) {
		Bundle args = ContractAgreementFragment.createArguments(AgreeFor.GUEST, true);
		args.putString("sej_user_rule_version", userRuleVersion);
		return args;
	}

	private static Bundle createArguments(AgreeFor agreeFor, boolean isTransition) {
		Bundle result = new Bundle();
		result.putSerializable(ARG_AGREE_FOR, agreeFor);
		result.putBoolean(ARG_ROOT_FLG, isTransition);
		return result;
	}

	/**
	 * One-item list. The AgreementTarget set here is what onAgreementSelected receives when
	 * picking which terms URL to open.
	 */
	private ArrayList<AgreementItem> buildSejItems() {
		ArrayList<AgreementItem> items = new ArrayList<>();
		AgreementContent sejItem = new AgreementContent();
		sejItem.setTitle(getString(R.string.agreement_sej_title));
		sejItem.setAgreeType(AgreementTarget.SEJ);
		items.add(sejItem);
		return items;
	}

	private ArrayList<AgreementItem> buildSevenIdItems() {
		ArrayList<AgreementItem> items = new ArrayList<>();
		AgreementContent sevenIdItem = new AgreementContent();
		sevenIdItem.setTitle(getString(R.string.agreement_app_title));
		sevenIdItem.setAgreeType(AgreementTarget.SEVEN_ID);
		items.add(sevenIdItem);
		return items;
	}

	/**
	 * All three re-agreement flows share one analytics screen name. It returns null before
	 * onCreate has set agreeFor.
	 */
	@Override
	protected String getTrackingScreenName() {
		if (agreeFor == null) {
			return null;
		} else {
			int screenNameResId;
			switch (agreeFor) {
				case RE_AGREE_SEVEN_ID_ONLY:
				case RE_AGREE_SEJ_ONLY:
				case RE_AGREE_SEVEN_ID_AND_SEJ:
					screenNameResId = R.string.screen_name_login_recontract;
					break;
				case MEMBER_REGIST:
					screenNameResId = R.string.screen_name_register_contract;
					break;
				case APP_STOP:
					screenNameResId = R.string.screen_name_restart_recontract;
					break;
				case GUEST:
					screenNameResId = R.string.screen_name_guest_contract;
					break;
				case MEMBER_INFO_LINK:
					screenNameResId = R.string.screen_name_pay_pay_contract;
					break;
				default:
					return null;
			}
			return getString(screenNameResId);
		}
	}

	@Override
	public String getToolbarTitle() {
	    return getString(
	            agreeFor == AgreeFor.MEMBER_INFO_LINK ?
                        R.string.title_agreement_paypay :
                        R.string.title_agreement);
	}

	@Override
	public SEJToolbar.TitleType getTitleType() {
		return SEJToolbar.TitleType.TEXT;
	}

	@Override
	public SEJToolbar.ButtonType getRightButtonType() {
		return SEJToolbar.ButtonType.NONE;
	}

	/**
	 * Clicks are ignored while navigation is blocked. CLOSE closes every stacked agreement screen,
	 * not only this one.
	 */
	@Override
	public void bindLeftButton(SEJToolbar toolbar) {
		toolbar.setLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNavigationBlocked()) { return; }
				switch (getLeftButtonType()) {
					case BACK:
						goBack();
						break;
					case CLOSE:
						finishAll();
						break;
					case MENU:
						if (getActivity() instanceof MainActivity) {
							((MainActivity)getActivity()).openDrawer();
						}
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		// Registers before super so finishAll can reach this instance as soon as it is attached.
		fragments.add(this);
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects arguments from one of the createArguments helpers.
		agreeFor = (AgreeFor) getArguments().getSerializable(ARG_AGREE_FOR);
		reAgreeVersion = ReAgreeVersion.getSavedInfo(getArguments());
		agreementItems = new ArrayList<>();
		isTransition = getArguments().getBoolean(ARG_ROOT_FLG, true);
		if (getArguments() != null) {
			// None of the helpers shown set "memberInfo", so the fallback below gives an empty
			// MemberInfo. Later version writes therefore never meet null.
			memberInfo = getArguments().getParcelable("memberInfo");
		}
		if (memberInfo == null) {
			memberInfo = new MemberInfo();
		}
		agreeEnabled = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contract_agreement, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Starts with the checkbox disabled. Flows that fetch versions enable it only in
		// handleAgreementLoaded.
		setAgreeEnabled(view, false);

		// Without a flow, no list, adapter or listeners are set up.
		if (agreeFor == null) { return; }
		switch (agreeFor) {
			case RE_AGREE_SEVEN_ID_ONLY:
				//iD のみ
				agreementItems.clear();
				agreementItems.addAll(buildSevenIdItems());
				// The reply arrives through onComplete or onError on this fragment.
				OmniAgreementVerRequest.create(reAgreeVersion).refer(this);
				break;
			case RE_AGREE_SEVEN_ID_AND_SEJ:
			case APP_STOP:
			case MEMBER_REGIST:
				//iD と 総合サービス利用規約
				agreementItems.clear();
				// 総合サービス利用規約のみの再同意でない場合iDを追加
				if (!reAgreeVersion.isReagreeSejOnly()) {
					agreementItems.addAll(buildSevenIdItems());
				}
				agreementItems.addAll(buildSejItems());
				OmniAgreementVerRequest.create(reAgreeVersion).refer(this);
				break;
			case RE_AGREE_SEJ_ONLY:
				//総合サービス利用規約のみ
				agreementItems.clear();
				agreementItems.addAll(buildSejItems());
				OmniAgreementVerRequest.create(reAgreeVersion).refer(this);
				break;
			case MEMBER_INFO_LINK:
				//PayPay会員連携
				agreementItems.clear();
				// The link flow shows a WebView instead of the list, so it fetches no versions and
				// enables agreement at once.
				setAgreeEnabled(view, true);
				sejTermsUrl = getAppProperty().getSEJAppGuestTermsDefine().getUrl(getActivity());
				break;
			case GUEST:
				//guest
				agreementItems.clear();
				agreementItems.addAll(buildSejItems());
				// Guests agree only to the guest terms, whose URL comes from app properties, so no
				// version request is needed.
				setAgreeEnabled(view, true);
				sejTermsUrl = getAppProperty().getSEJAppGuestTermsDefine().getUrl(getActivity());
				break;

		}

		((AddBottomMarginRecyclerView) view.findViewById(R.id.agreementRecyclerView)).setLayoutManager(new LinearLayoutManager(getActivity()));
		// Created once and reused when the view is recreated. It wraps the same agreementItems
		// list that the cases above clear and refill.
		if (agreementAdapter == null) {
			agreementAdapter = new AgreementListAdapter(agreementItems, this);
		}
		((AddBottomMarginRecyclerView) view.findViewById(R.id.agreementRecyclerView)).setAdapter(agreementAdapter);
		((AddBottomMarginRecyclerView) view.findViewById(R.id.agreementRecyclerView)).setBottomView(view.findViewById(R.id.bottomArea));

		CheckBox checkBox = view.findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(this);

		String header = "";
		switch (agreeFor) {
		case MEMBER_REGIST:
			((CheckBox) view.findViewById(R.id.checkbox)).setText(getString(R.string.agreement_checkbox_text_sej_omni7));
			header = getString(R.string.agreement_header_text_for_app);
			// Only member registration adds a sub-header line.
			agreementAdapter.setHeaderSubText(getString(R.string.agreement_header_text_sub_for_app));
			break;
		case GUEST:
			((CheckBox) view.findViewById(R.id.checkbox)).setText(getString(R.string.agreement_checkbox_text_sej));
			header = getString(R.string.agreement_header_text_for_guest);
			break;
		case RE_AGREE_SEJ_ONLY:
		case RE_AGREE_SEVEN_ID_AND_SEJ:
		case RE_AGREE_SEVEN_ID_ONLY:
			((CheckBox) view.findViewById(R.id.checkbox)).setText(getString(R.string.agreement_checkbox_text_sej_omni7));
			header = getString(R.string.re_agreement_header_text);
			break;
		case APP_STOP:
			((CheckBox) view.findViewById(R.id.checkbox)).setText(getString(R.string.agreement_checkbox_text_sej_omni7));
			header = getString(R.string.app_stop_agreement_header_text);
			break;
		case MEMBER_INFO_LINK:
			((CheckBox) view.findViewById(R.id.checkbox)).setText(getString(R.string.agreement_checkbox_text_paypay));
			WebView agreementPayPay = view.findViewById(R.id.agreementPayPay);
			// Catches the pseudo asset links in the bundled license page. Three of them open
			// externally with ACTION_VIEW and the covenant link opens in the in-app web view. Any
			// other URL returns false, so the WebView loads it itself.
			agreementPayPay.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView webView, String url) {
					if ("file:///android_asset/paypay_service".equals(url)) {
						Uri uri = Uri.parse(getSEJApplication().getAppProperty().getLinkURL(getActivity(), "paypay_service"));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						return true;
					} else if ("file:///android_asset/paypay_privacy".equals(url)) {
						Uri uri = Uri.parse(getSEJApplication().getAppProperty().getLinkURL(getActivity(), "paypay_privacy"));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						return true;
					} else if ("file:///android_asset/7iD".equals(url)) {
						Uri uri = Uri.parse("https://img.example/cm/9999/sc/others/term_of_7iD_first_sp0201_v500.pdf");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						return true;
					} else if ("file:///android_asset/paypay_covenant".equals(url)) {
						String articleUrl = getSEJApplication().getAppProperty().getLinkURL(getActivity(), "paypay_covenant");
						openInWebViewWithOptions(
								articleUrl,
								getString(R.string.screen_paypay_covenant),
								getTrackingScreenName(),
								null,
								false,
								false
						);
						return true;
					}
					return false;
				}
			});
			agreementPayPay.loadUrl("file:///android_asset/PayPayLicense.html");
			agreementPayPay.setVisibility(View.VISIBLE);
			view.findViewById(R.id.paypayScrollView).setVisibility(View.VISIBLE);
			// Hides the agreement list so that only the license page and the checkbox show.
			view.findViewById(R.id.agreementRecyclerView).setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// The header is set for every flow, including the link flow whose list is hidden.
		agreementAdapter.setHeaderTitle(header);

		view.findViewById(R.id.nextButton).setOnClickListener(this);
		// Each new view starts unticked with Next disabled, so the user has to tick again after
		// view recreation.
		checkBox.setChecked(false);
		view.findViewById(R.id.nextButton).setEnabled(false);
	}

	/**
	 * Updates the gate and the checkbox's enabled state. Next copies the current tick, so if
	 * loading finishes with the box already ticked, Next turns on at once. The null check covers
	 * callbacks that arrive after the view is gone.
	 */
	private void setAgreeEnabled(View view, boolean enabled) {
		agreeEnabled = enabled;
		if (view != null) {
			view.findViewById(R.id.checkbox).setEnabled(enabled);
			boolean isChecked = ((CompoundButton)view.findViewById(R.id.checkbox)).isChecked();
			view.findViewById(R.id.nextButton).setEnabled(isChecked);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent data = new Intent();
		if (getArguments() != null && getArguments().containsKey(ARG_API_REQUEST_CODE)) {
			data.putExtra(ARG_API_REQUEST_CODE, getArguments().getInt(ARG_API_REQUEST_CODE));
		}
	}

	/**
	 * With the transition flag off, every stacked screen is finished with a result. Otherwise Next
	 * moves to the step for the flow. Registration passes on memberInfo together with the fetched
	 * versions.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nextButton) {
			if (!isTransition) {
				finishAllWithResult();
				return;
			}
			BaseFragment fragment;
			switch (agreeFor) {
				case MEMBER_REGIST:
					fragment = MemberRegistFragment.newInstance(memberInfo);
					break;
				case GUEST:
					String version = getArguments().getString("sej_user_rule_version");
					fragment = PrefectureSelectFragment.newInstance(version);
					break;
				// PayPay link: stores the PayPay link agreement, sends the analytics event, and
				// returns RESULT_OK with the request code.
				case MEMBER_INFO_LINK:
					SEJApplication app = (SEJApplication)getActivity().getApplication();
					app.setAgreementAccepted(true);
					getSEJApplication().sendEvent(getString(R.string.event_category_pay_pay_contract), getString(R.string.event_action_pay_pay_contract_register), null);
					Intent data = new Intent();
					if (getArguments() != null && getArguments().containsKey(ARG_API_REQUEST_CODE)) {
						data.putExtra(ARG_API_REQUEST_CODE, getArguments().getInt(ARG_API_REQUEST_CODE));
					}
					getActivity().setResult(Activity.RESULT_OK, data);
					finishActivity();
					return;
				// Flows with no next step here, such as APP_STOP with the transition flag on,
				// leave Next doing nothing.
				default:
					return;
			}
			replaceFragment(fragment);
		}
	}

	/**
	 * Code 200 is the network dialog from handleAgreementError, so OK there retries the version
	 * request. Code 294 and other codes do nothing.
	 */
	@Override
	public void onResult(int requestCode, int resultCode, Bundle data) {
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			OmniAgreementVerRequest.create(reAgreeVersion).refer(this);
		}
	}

	/**
	 * For registration, reloads the app-wide MemberInfo but keeps versions fetched earlier when
	 * the global copy lacks them. For example, if the global sevenIdAgreementVer is empty and the
	 * local one is "x", "x" is kept.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (AgreeFor.MEMBER_REGIST.equals(agreeFor)) {
			String sevenIdAgreementVer = memberInfo.sevenIdAgreementVer;
			String sejAgreementVer = memberInfo.sejAgreementVer;

			memberInfo = SEJApplication.getMemberInfo();
			if (TextUtils.isEmpty(memberInfo.sevenIdAgreementVer)) {
				if(!TextUtils.isEmpty(sevenIdAgreementVer)) {
					memberInfo.sevenIdAgreementVer = sevenIdAgreementVer;
				}
			}
			if (TextUtils.isEmpty(memberInfo.sejAgreementVer)) {
				if(!TextUtils.isEmpty(sejAgreementVer)) {
					memberInfo.sejAgreementVer = sejAgreementVer;
				}
			}
		}
	}

	/**
	 * Ticks made while agreeEnabled is false are ignored here. setAgreeEnabled syncs Next with the
	 * tick later.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (getView() != null && agreeEnabled) {
			getView().findViewById(R.id.nextButton).setEnabled(isChecked);
		}
	}

	@Override
	public void onError(Object object, MbaasException exception) {
		// The callback object is cast to OmniLatestAgreementVerReferOVO. Any other type throws
		// ClassCastException.
		handleAgreementError((OmniLatestAgreementVerReferOVO) object, exception);
	}

	@Override
	public void onComplete(Object object, MbaasException exception) {
		handleAgreementLoaded((OmniLatestAgreementVerReferOVO) object, exception);
	}

	/**
	 * Returns early once detached. Network or server errors show a titled dialog with code 294.
	 * MbaasIOException shows a network dialog with code 200 after 200 ms, which makes retry
	 * possible through onResult. Other errors show a simple error. The checkbox stays disabled in
	 * every case.
	 */
	public void handleAgreementError(OmniLatestAgreementVerReferOVO result, MbaasException exception) {
		if (getActivity() == null) {
			return;
		}
		final String message = ApiError.getErrorMessage(getActivity(), exception);
		if (ApiError.isNetworkOrServerError(exception)) {
			CommonDialogFactory.showErrorWithTitle(294, this, getFragmentManager(), message, false);
		} else if(exception instanceof MbaasIOException) {
			//ネットワークエラー
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					CommonDialogFactory.showNetworkMessage(200, ContractAgreementFragment.this, getFragmentManager(), message);
				}
			}, 200);
		} else {
			CommonDialogFactory.showSimpleError(getFragmentManager(), message);
		}
	}

	public void handleAgreementLoaded(OmniLatestAgreementVerReferOVO result, MbaasException exception) {
		if (getActivity() == null) {
			return;
		}
		// Enables agreement even when result is null, in which case the URLs and versions keep
		// their earlier values.
		setAgreeEnabled(getView(), true);
		if (result != null) {
			sevenIdTermsUrl = result.getOmniAgreementDispUrl();
			memberInfo.sevenIdAgreementVer = result.getSevenidLatestAgreementVer();
			// The terms URL comes from app properties, not from the response. The response
			// supplies only the ID terms URL and both versions.
			sejTermsUrl = getAppProperty().getSevenIdSEJAppTermsDefine().getUrl(getActivity());
			memberInfo.sejAgreementVer = result.getJigyoCompanyAppNewVer();
		}
	}

	/**
	 * Opens the terms page for the tapped item. Before versions load, the ID terms URL is still
	 * null.
	 */
	@Override
	public void onAgreementSelected(AgreementTarget agreeType) {
		if (agreeType.equals(AgreementTarget.SEVEN_ID)) {
			openWebPage(sevenIdTermsUrl, getString(R.string.screen_name_app_user_terms_app_user), getTrackingScreenName(), null, false);
		} else if (agreeType.equals(AgreementTarget.SEJ)) {
			openWebPage(sejTermsUrl, getString(R.string.screen_name_sej_terms), getTrackingScreenName(), null, false);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Removal keeps finishAll from reaching fragments that are no longer attached.
		fragments.remove(this);
	}
}
