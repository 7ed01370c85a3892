/*
 * Shows whether the signed-in member's account is linked to a LINE account, and lets the member
 * link or unlink it. onViewCreated binds the widgets, builds two tappable bold text spans, hides
 * everything and fetches the link state, and the reply fades in either the linked or the unlinked
 * set of views. The link button runs LINE Login through an activity-result launcher and sends the
 * returned access token to the register API. The remove button asks for confirmation before
 * calling the unlink API. Both APIs report to this fragment's own listener methods, which on
 * success hide the views and reload the link state half a second later.
 */
package jp.co.sellalix.app.fragment.linelink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import app.api.ApiError;
import app.api.ApiResponseListener;
import app.api.line.GetLineLinkInfo;
import app.api.line.RegistLineLink;
import app.api.line.RemoveLineLink;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.UrlValidator;
import jp.co.sellalix.app.common.ViewFader;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.line.LineLinkInfo;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

/**
 * LINEリンクページのロジック格納クラスである。
 *
 * 表示系は情報起動時にすべてgoneにし、FadeInで表示する。
 *
 * @see BaseFragment
 */
public class LineIdLinkFragment extends BaseFragment implements ApiResponseListener, ActivityResultCallback {
	

	// ボタンコントロール
	private Button lineLinkButton;
	private Button removeLineLinkButton;
	// テキストビューコントロール
	private TextView infoMessageView;
	private TextView unblockMessageView;
	private TextView noLinkUnblockMessageView;
	private TextView friendMessageView;
	private TextView lineLinkConnectMessageView;
	private TextView registMessageView;
	
	private ImageView linkWithLineIdImage;
	/**
	 * Set true when the link button is tapped and again when LINE Login returns RESULT_OK; cleared
	 * when a link-state fetch succeeds with result code 000.
	 */
	private boolean linkRequested;
	/**
	 * Used only to delay, by 500 ms, the reload that follows a successful register or unlink call.
	 */
	private Handler handler = new Handler();


	/**
	 * Used by the network-error dialog and the general error dialogs of the link-state fetch:
	 * whichever button ends the dialog, closeActivity is called, and any exception is only logged.
	 */
	private final ActivityResultCallback dialogCallback = new ActivityResultCallback() {
		@Override
		public void onResult(int requestCode, int resultCode, Bundle data) {
			try {
				Logger.logInfo("onClickDialogButton start.");
				Logger.logInfo(String.format("requestCode:%d", requestCode));
				Logger.logInfo(String.format("resultCode:%d", resultCode));
				closeActivity();
			} catch (Exception ex) {
				Logger.logDebug("Exception:" + ex.toString());
			}
		}
	};

	/**
	 * Used when the fetch fails with a member-nega, login-required or 052 error: closing the
	 * dialog calls logout() rather than closeActivity().
	 */
	private final ActivityResultCallback errorDialogCallback = new ActivityResultCallback() {
		@Override
		public void onResult(int requestCode, int resultCode, Bundle data) {
			try {
				Logger.logInfo("onClickDialogButton start.");
				Logger.logInfo(String.format("requestCode:%d", requestCode));
				Logger.logInfo(String.format("resultCode:%d", resultCode));
				logout();
			} catch (Exception ex) {
				Logger.logDebug("Exception:" + ex.toString());
			}
		}
	};

	/**
	 * ClickableSpanオブジェクト。
	 * リンクテキストのイベントを処理する。
	 */
	private final ClickableSpan clickSpan = new ClickableSpan() {
		@Override
		public void onClick(@NonNull View view) {
			
			// Taps are ignored whenever isNavigationEnabled() reports false.
			if (!isNavigationEnabled()) {
				return;
			}

			if (view != null) {
				Logger.logInfo(String.format("actionClickSpan onClick.%d", view.getId()));
				try {
					// isSpecialScreen is raised while the tap is handled and lowered in finally,
					// even when opening the link throws.
					isSpecialScreen = true;
					disableNavigationShort();
					// The same span instance is attached to both the unblock text and the regist
					// text, so the tapped view's id picks the page: unblock text opens
					// line_about_block, regist text opens line_about_lift.
					int id = view.getId();
					String targetUrl;
					switch (id) {
						case R.id.unblock_message_textview:
							targetUrl = getAppProperty().getLinkURL(getContext(), "line_about_block");
							// A missing or blank configured URL means nothing opens; the URL is
							// trimmed before openLink validates it.
							if (targetUrl != null && !targetUrl.trim().isEmpty()) {
								openLink(targetUrl.trim());
							}
							break;
						case R.id.regst_message_textview:
							targetUrl = getAppProperty().getLinkURL(getContext(), "line_about_lift");
							if (targetUrl != null && !targetUrl.trim().isEmpty()) {
								openLink(targetUrl.trim());
							}
							break;
						default:
							break;
					}
				} catch (Exception ex) {
					Logger.logDebug("Exception:" + ex.toString());
				} finally {
					isSpecialScreen = false;
				}
			}
		}
	};

	/**
	 * OnClickListenerオブジェクト。
	 * ボタンの処理を実行する。
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
			if (!isNavigationEnabled()) {
				return;
			}

			if (view != null) {
				Logger.logInfo("actionClickListener onClick.");
				try {
					isSpecialScreen = true;
					// Navigation is disabled before the switch runs, and isSpecialScreen is
					// lowered in finally even if the login launch or the dialog throws.
					disableNavigationShort();
					
					int id = view.getId();
					String targetUrl;
					switch (id) {
						// Link button: logs the tap event, asks for the PROFILE and OPENID_CONNECT
						// scopes with the normal bot prompt, and launches LINE Login; the outcome
						// arrives in lineLoginLauncher.
						case R.id.line_link_btn:
							linkRequested = true;
							List<Scope> scopes = new ArrayList<>();
							scopes.add(Scope.PROFILE);
							scopes.add(Scope.OPENID_CONNECT);
							getSeApplication().sendEvent(getString(R.string.event_category_line_link), getString(R.string.event_action_line_link_tap), getString(R.string.event_label_line_link_register));
							String lineIdChannelId = getString(R.string.line_id_channel_id);
							// Without a channel id from resources, the tap only logs, though
							// linkRequested has already been set.
							if (lineIdChannelId != null && !lineIdChannelId.isEmpty()) {
								Logger.logInfo(String.format("channel_id:%s", lineIdChannelId));
								Context context = getContext();
								LineAuthenticationParams.Builder authParams = new LineAuthenticationParams.Builder();
								authParams.scopes(scopes);
								authParams.botPrompt(LineAuthenticationParams.BotPrompt.normal);
								Intent loginIntent = LineLoginApi.getLoginIntent(context, lineIdChannelId, authParams.build());
								lineLoginLauncher.launch(loginIntent);
							} else {
								Logger.logInfo("no channel_id.");
							}
							break;
						// Tapping anywhere in the info text opens the line_about_register page;
						// this text uses the view's click listener, not a span.
						case R.id.info_message_textview:
							targetUrl = getAppProperty().getLinkURL(getContext(), "line_about_register");
							if (targetUrl != null && !targetUrl.trim().isEmpty()) {
								openLink(targetUrl.trim());
							}
							break;
						case R.id.remove_line_link_btn:
							getSeApplication().sendEvent(getString(R.string.event_category_line_link), getString(R.string.event_action_line_link_tap), getString(R.string.event_label_line_link_lift));
							// Nothing is unlinked until the user confirms: only RESULT_OK from the
							// two-button dialog calls unlinkLineLink, and cancel leaves the state
							// unchanged.
							ErrorDialogFragment.showTwoButtonDialog(0, getActivity().getSupportFragmentManager(), R.string.empty, R.string.line_id_link_dialog_lift_message, R.string.unlock, R.string.cancel, new ActivityResultCallback() {
								
								@Override
								public void onResult(int requestCode, int resultCode, Bundle data) {
									Logger.logInfo("onClickDialogButton.");
									Logger.logInfo(String.format("requestCode:%d", requestCode));
									Logger.logInfo(String.format("resultCode:%d", resultCode));
									if (resultCode == Activity.RESULT_OK) {
										Logger.logInfo("onClickDialogButton OK.");
										// 「OK」ボタンがクリックされたときは連携解除APIをアクセス
										unlinkLineLink();
									}
								}
							});
							break;
						default:
							break;
					}
				} catch (Exception ex) {
					Logger.logInfo("Exception:" + ex.toString());
				} finally {
					isSpecialScreen = false;
				}
			}
		}
	};

	/**
	 * ActivityResultCallbackオブジェクト。
	 * LINEログイン画面からの結果を受け取る。
	 */
	private final ActivityResultLauncher<Intent> lineLoginLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new androidx.activity.result.ActivityResultCallback<ActivityResult>() {
				
				// The launcher is registered in a field initializer because
				// registerForActivityResult must be called before the fragment reaches the CREATED
				// state.
				@Override
				public void onActivityResult(ActivityResult result) {
					try {
						Logger.logInfo("registerForActivityResult Start.");
						if (result != null) {
							Logger.logInfo(String.format("result.getResultCode:%d", result.getResultCode()));
							// Only RESULT_OK is parsed; any other activity result code is just
							// logged.
							if (result.getResultCode() == Activity.RESULT_OK) {
								LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(result.getData());
								linkRequested=true;
								if (loginResult != null) {
									Logger.logInfo(String.format("intent_result.getResponseCode():%s", loginResult.getResponseCode()));
									switch (loginResult.getResponseCode()) {
										// SUCCESS passes the LINE access token to
										// registerLineLink; CANCEL and every other response code
										// log the error data and leave the link state untouched.
										case SUCCESS: {
											Logger.logInfo("SUCCESS");
											String accessToken = loginResult.getLineCredential().getAccessToken().getTokenString();
											// 連携APIをコールする
											registerLineLink(accessToken);
											break;
										}
										case CANCEL:
											Logger.logInfo("CANCEL");
											Logger.logInfo("LINE Login Canceled by user.");
											Logger.logDebug("Login FAILED!");
											Logger.logDebug(loginResult.getErrorData().toString());
											break;
										default:
											Logger.logDebug("Login FAILED!");
											Logger.logDebug(loginResult.getErrorData().toString());
											break;
									}
								}
							}
						}
						Logger.logInfo(String.format("registerForActivityResult:"));
					} catch (Exception ex) {
						Logger.logDebug(String.format("Exception:%s", ex.toString()));
					}
				}
			}
	);

	static {
		// 外側のクラス名を取得する（結果は使用しない）
		LineIdLinkHolder.class.getName();
	}

	/**
	 * LINE情報を取得する
	 */
	private void loadLineLinkInfo() {
		try {
			
			Logger.logInfo("infoLineLink Start.");
			String sessionId = getSessionId();
			// With no session id the fetch is skipped and the views stay hidden.
			if (sessionId != null && !sessionId.trim().isEmpty()) {
				stopLoading();
				final int requestCode = 320;
				// Request code 320. The anonymous listener keeps these results out of this
				// fragment's own onResponseSuccess, which would otherwise reload again. Every
				// callback calls endLoading first.
				putPendingFragment(requestCode, GetLineLinkInfo.create(getActivity(), requestCode, sessionId, new ApiResponseListener() {
					
					@Override
					public void onMaintenance(int requestCode2) {
						Logger.logInfo("onCheckMaintenance");
						endLoading();
						// Maintenance is forwarded to the fragment's own onMaintenance after
						// loading ends.
						LineIdLinkFragment.this.onMaintenance(requestCode2);
					}
					
					@Override
					public void onNetworkError(int requestCode2) {
						Logger.logInfo("onShowNetworkError");
						endLoading();
						// A network failure on the fetch closes the screen once the dialog is
						// dismissed.
						ErrorDialogFragment.showNetworkErrorDialog(getActivity().getSupportFragmentManager(), dialogCallback);
						
					}
					
					@Override
					public void onResponseSuccess(int requestCode2, int statusCode2, ResponseModel response) {
						Logger.logInfo("onSuccess");
						Logger.logInfo(String.format("requestCode:%d", requestCode2));
						Logger.logInfo(String.format("statusCode:%d", statusCode2));
						endLoading();
						if (response.getCommonInfo() != null) {
							Logger.logInfo(String.format("getResultCode:%s",response.getCommonInfo().getResultCode()));
							// Only result code 000 updates the screen; any other code ends loading
							// with the views still hidden.
							if (response.getCommonInfo().getResultCode().equals("000")) {
								
								if (response != null) {
									linkRequested=false;
									LineLinkInfo info=(LineLinkInfo) response.getServiceInfo();
									if (info != null) {
										Logger.logInfo("infoある");
										// The flag decides the state. A trimmed "0" shows the
										// linked views. Any other non-empty value, such as "1" or
										// " " (which trims to ""), shows the unlinked views. An
										// empty flag shows neither.
										if(!info.getKaijo_skbt_flg().isEmpty()) {
											Logger.logInfo(String.format("getKaijo_skbt_flgに値がある:%s.",info.getKaijo_skbt_flg()));
											if (info.getKaijo_skbt_flg().trim().equals("0")) {
												Logger.logInfo("getKaijo_skbt_flg:0");
												setLinkedState(true);
											} else  {
												Logger.logInfo("getKaijo_skbt_flg:1");
												setLinkedState(false);
											}
										}else
											Logger.logInfo("getKaijo_skbt_flgが空です");
									} else Logger.logInfo("info NULLです");
								} else Logger.logInfo("response NULLです");
								
							}
						} else Logger.logInfo("response.getCommonInfo NULLです");
					}
					
					@Override
					public void onResponseError(int requestCode2, int statusCode2, CommonInfo commonInfo, MbaasException exception) {
						
						
						Logger.logInfo("onError Start.");
						try {
							endLoading();
							if (commonInfo != null) {
								Logger.logInfo(String.format("getDialogErrorMessage:%s", commonInfo.getDialogErrorMessage()));
								Logger.logInfo(String.format("getResultCode:%s", commonInfo.getResultCode()));
								Logger.logInfo(String.format("getMessageCode:%s", commonInfo.getMessageCode()));
								Logger.logInfo(String.format("commonInfo:%s", commonInfo.toString()));
								String errorMessage = ApiError.getDisplayMessage(getActivity(), statusCode2, commonInfo);
								// Member-nega, login-required and 052 errors use
								// errorDialogCallback, so closing the dialog logs out; every other
								// error closes the screen through dialogCallback.
								if (ApiError.isMemberNegaError(commonInfo) || ApiError.isLoginRequired(commonInfo) || ApiError.isError052(commonInfo)) {
									ErrorDialogFragment.showErrorWithTitleId(298, errorDialogCallback, getActivity().getSupportFragmentManager(), 0, errorMessage, false);
								} else {
									ErrorDialogFragment.showCommonErrorDialog(402, dialogCallback, getActivity().getSupportFragmentManager(), errorMessage, false);
								}
							} else {
								Logger.logInfo("commonInfo null.");
								// Without commonInfo the message is built from statusCode2 alone.
								String errorMessage = ApiError.getDisplayMessage(getActivity(), statusCode2, null);
								// メッセージ表示後、closeActivityを発行する
								ErrorDialogFragment.showCommonErrorDialog(402, dialogCallback, getActivity().getSupportFragmentManager(), errorMessage, false);
							}
						} catch (Exception ex) {
							Logger.logDebug("Exception:" + ex.toString());
						}
					}
				}));
			}
		} catch (Exception ex) {
			Logger.logDebug(String.format("Exception:%s", ex.toString()));
		}
	}

	/**
	 * LINEアカウントと連携する
	 */
	private void registerLineLink(String accessToken) {
		try {
			
			Logger.logInfo("registlineLink Start.");
			// A blank token or a missing session stops the call without a message. The token is
			// trimmed, and this fragment is the listener, so the outcome reaches onResponseSuccess
			// or onResponseError below.
			if (accessToken != null && !accessToken.trim().isEmpty()) {
				String sessionId = getSessionId();
				if (sessionId != null && !sessionId.trim().isEmpty()) {
					stopLoading();
					final int requestCode = 321;
					putPendingFragment(requestCode, RegistLineLink.create(getActivity(), requestCode, sessionId, accessToken.trim(), this));
				}
			}
		} catch (Exception ex) {
			Logger.logDebug(String.format("Exception:%s", ex.toString()));
		}
	}

	/**
	 * 全てのviewコントロールの表示状態を非表示にする.
	 */
	private void hideViews() {
		// Each reference is null-checked because hideViews can run from the 500 ms delayed reload,
		// possibly after onDestroyView has cleared the fields.
		try {
			if(lineLinkButton != null) lineLinkButton.setVisibility(View.GONE);
			if(removeLineLinkButton != null) removeLineLinkButton.setVisibility(View.GONE);
			if(unblockMessageView != null) unblockMessageView.setVisibility(View.GONE);
			if(noLinkUnblockMessageView != null) noLinkUnblockMessageView.setVisibility(View.GONE);
			if(infoMessageView != null) infoMessageView.setVisibility(View.GONE);
			if(friendMessageView != null) friendMessageView.setVisibility(View.GONE);
			if(lineLinkConnectMessageView != null) lineLinkConnectMessageView.setVisibility(View.GONE);
			if(registMessageView != null) registMessageView.setVisibility(View.GONE);
			if(linkWithLineIdImage != null) linkWithLineIdImage.setVisibility(View.GONE);
		} catch (Exception e) {
			Logger.logDebug("Exception:" + e.toString());
		}
	}

	/**
	 * LINEアカウントの表示状態を設定する
	 */
	private void setLinkedState ( boolean linked){
		try {
			
			// Callers hide all views first, so only the subset faded in here becomes visible. The
			// unlinked branch shows the link button and its two messages; the linked branch shows
			// the remove button and its two messages.
			if (!linked) {
				// 連携してない状態
				// line連携ボタン
				if (lineLinkButton != null) ViewFader.fadeIn(lineLinkButton);
				// 友達追加してください
				if (friendMessageView != null) ViewFader.fadeIn(friendMessageView);
				if (noLinkUnblockMessageView != null) ViewFader.fadeIn(noLinkUnblockMessageView);
			} else {
				// 連携できた状態
				// 解除ボタン
				if (removeLineLinkButton != null) ViewFader.fadeIn(removeLineLinkButton);
				// 連携案内ラベル
				if (lineLinkConnectMessageView != null) ViewFader.fadeIn(lineLinkConnectMessageView);
				//  LINE連携解除
				if (registMessageView != null) ViewFader.fadeIn(registMessageView);
			}
			// LINEブロック
			if (unblockMessageView != null) ViewFader.fadeIn(unblockMessageView);
			// 補足情報、link
			if (infoMessageView != null) ViewFader.fadeIn(infoMessageView);
			// LINE ID 連携
			if (linkWithLineIdImage != null) ViewFader.fadeIn(linkWithLineIdImage);
		} catch (Exception e) {
			Logger.logDebug("Exception:" + e.toString());
		}
	}

	/**
	 * リンクを開く
	 *
	 * @param targetUrl リンクアドレス
	 */
	private void openLink(String targetUrl) {
		try {
			
			if (targetUrl != null && !targetUrl.trim().isEmpty()) {
				// Only URLs accepted by UrlValidator open, and rejected ones are dropped without a
				// message; accepted ones open in a new tab with an empty title and this screen's
				// name.
				if (UrlValidator.isValidUrl(targetUrl)) {
					openUrlNewTab(targetUrl, "", getScreenName(), null, false, false);
				}
			}
		} catch (Exception e) {
			Logger.logDebug("Exception:" + e.toString());
		}
	}
	/**
	 * LINEアカウント連携解除する
	 */
	private void unlinkLineLink () {
		try {
			
			Logger.logInfo("unlinkingLineLink Start.");
			String sessionId = getSessionId();
			// Follows the same pattern as registerLineLink: no session means no request, and the
			// result comes back to this fragment's listener methods.
			if (sessionId != null && !sessionId.trim().isEmpty()) {
				stopLoading();
				final int requestCode = 322;
				putPendingFragment(requestCode, RemoveLineLink.create(getActivity(), requestCode, sessionId, this));
			}
		} catch (Exception ex) {
			Logger.logDebug(String.format("Exception:%s", ex.toString()));
		}
		
	}
	
	/**
	 * Viewコントロールの参照をクリアします
	 */
	private void clearViewReferences() {
		// Drops every widget reference when the view is destroyed; later calls into hideViews or
		// setLinkedState then skip each widget through their null checks.
		try {
			if (lineLinkButton != null) {
				lineLinkButton = null;
			}
			if (removeLineLinkButton != null) {
				removeLineLinkButton = null;
			}
			if (unblockMessageView != null) {
				unblockMessageView = null;
			}
			if (noLinkUnblockMessageView != null) {
				noLinkUnblockMessageView = null;
			}
			if (infoMessageView != null) {
				infoMessageView = null;
			}
			if (friendMessageView != null) {
				friendMessageView = null;
			}
			if (lineLinkConnectMessageView != null) {
				lineLinkConnectMessageView = null;
			}
			if (registMessageView != null) {
				registMessageView = null;
			}
			if (linkWithLineIdImage != null) {
				linkWithLineIdImage = null;
			}
		} catch (Exception e) {
			Logger.logDebug("Exception:" + e.toString());
		}
	}
	
	//////////////////////////////////////////////////
	// オーバーライド
	//////////////////////////////////////////////////
	@Override
	public SEJToolbar.ButtonType getRightButtonType() {
		return SEJToolbar.ButtonType.NONE;
	}

	@Override
	protected String getScreenName() {
		return getString(R.string.screen_name_line_link);
	}

	@Override
	public String getToolbarTitle() {
		return getString(R.string.line_id_link_title);
	}

	@Override
	public SEJToolbar.TitleType getRightButtonStyle() {
		return SEJToolbar.TitleType.TEXT;
	}

	@Override
	public void onResponseSuccess(int requestCode, int statusCode, ResponseModel response) {
		
		// Receives the register (321) and unlink (322) results; the link-state fetch (320) has its
		// own listener and does not come here.
		super.onResponseSuccess(requestCode, statusCode, response);
		
		Logger.logInfo("onSuccess.");
		Logger.logInfo(String.format("requestCode:%d", requestCode));
		Logger.logInfo(String.format("statusCode:%d", statusCode));
		if (response.getCommonInfo() != null) {
			Logger.logInfo(String.format("getResultCode:%s", response.getCommonInfo().getResultCode()));
			// On 000 the views are hidden at once, then hidden again and the link state reloaded
			// 500 ms later, so the screen reflects the state the server now reports.
			if (response.getCommonInfo().getResultCode().equals("000")) {
				this.hideViews();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideViews();
						loadLineLinkInfo();
					}
				},500);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_line_id_link, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			
			// Clears the widget fields so the fragment no longer holds the destroyed view
			// hierarchy.
			clearViewReferences();
		} catch (Exception e) {
			Logger.logDebug("Exception:" + e.toString());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			
			Logger.logInfo("onPause");
		} catch (Exception e) {
			Logger.logDebug("Exception:" + e.toString());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			Logger.logInfo("onResume");
		} catch (Exception e) {
			Logger.logDebug("Exception:" + e.toString());
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 初期化
		Logger.logInfo("onViewCreated Start.");
		// Every id must exist in fragment_line_id_link, because the span and listener setup below
		// uses the regist, unblock, info and both button references without null checks.
		lineLinkButton = (Button)getView().findViewById(R.id.line_link_btn);
		removeLineLinkButton = (Button)getView().findViewById(R.id.remove_line_link_btn);
		infoMessageView = (TextView)getView().findViewById(R.id.info_message_textview);
		unblockMessageView = (TextView)getView().findViewById(R.id.unblock_message_textview);
		noLinkUnblockMessageView = (TextView)getView().findViewById(R.id.no_link_unblock_message_textview);
		friendMessageView = (TextView)getView().findViewById(R.id.friend_message_textview);
		lineLinkConnectMessageView = (TextView)getView().findViewById(R.id.line_link_connect_message_textview);
		registMessageView = (TextView)getView().findViewById(R.id.regst_message_textview);
		linkWithLineIdImage = (ImageView)getView().findViewById(R.id.link_with_line_id_Image);

		// 太字を指定するクラス
		StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
		
		// LINE連携済な場合の撤回方法表示
		SpannableStringBuilder ssb3 = new SpannableStringBuilder();
		ssb3.append(this.getString(R.string.line_id_link_lift_message_01));
		// If part 01 has 5 characters and part 02 has 3, index3start is 5 and index3end is 8, so
		// the click and bold spans cover exactly part 02.
		int index3start = ssb3.length();
		// appendのタイミングでssbにも反映される.それなのでAppend後、ssbのサイズを取得しindexとして使用
		ssb3.append(this.getString(R.string.line_id_link_lift_message_02));
		int index3end = ssb3.length();
		ssb3.append(this.getString(R.string.line_id_link_lift_message_03));
		// 指定のテキストに対しイベント処理とBOLD指定
		ssb3.setSpan(clickSpan, index3start, index3end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb3.setSpan(boldStyle, index3start, index3end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		registMessageView.setText(ssb3);
		// LinkMovementMethod routes touches on the text to clickSpan; without it the span would
		// not receive taps.
		registMessageView.setMovementMethod(LinkMovementMethod.getInstance());
		
		// link
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(this.getString(R.string.line_id_link_message_01));
		int indexstart = ssb.length();
		// appendのタイミングでssbにも反映される.それなのでAppend後、ssbのサイズを取得しindexとして使用
		ssb.append(this.getString(R.string.line_id_link_message_02));
		int indexend = ssb.length();
		ssb.append(this.getString(R.string.line_id_link_message_03));
		// 指定のテキストに対しイベント処理とBOLD指定
		ssb.setSpan(clickSpan, indexstart, indexend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(boldStyle, indexstart, indexend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		unblockMessageView.setText(ssb);
		unblockMessageView.setMovementMethod(LinkMovementMethod.getInstance());
		
		lineLinkButton.setOnClickListener(clickListener);
		removeLineLinkButton.setOnClickListener(clickListener);
		infoMessageView.setOnClickListener(clickListener);
		// Underlines the entire info text.
		infoMessageView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		// 先ずは全てを非表示しする
		hideViews();
		
		// LINE連携の詳細情報の取得APIをコール
		loadLineLinkInfo();
	}
	
	@Override
	public void onResponseError(int requestCode, int statusCode, CommonInfo commonInfo, MbaasException exception) {
		Logger.logDebug("onError.");
		// endLoading runs first in every case, before any dialog or the base class's handling.
		endLoading();
		// Handles errors from register and unlink. A member-nega error shows a common dialog whose
		// result returns to this fragment's onResult; every other error, and a null commonInfo,
		// goes to BaseFragment's handling.
		if (commonInfo != null) {
			
			String errorCode = ApiError.getDisplayMessage(getActivity(), statusCode, commonInfo);
			if (ApiError.isMemberNegaError(commonInfo)) {
				ErrorDialogFragment.showCommonErrorDialog(298, this, getActivity().getSupportFragmentManager(), errorCode, false);
			} else {
				super.onResponseError(requestCode, statusCode, commonInfo, exception);
			}
		} else {
			super.onResponseError(requestCode, statusCode, commonInfo, exception);
		}
	}
}
