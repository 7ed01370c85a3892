/*
 * Shows one referral campaign's detail: a thumbnail, a description and a referral code that the
 * user can copy or share. setCampaignId must be called before the view is created, because
 * onViewCreated uses campaignId to build the image URL and loadDetail sends it in the detail
 * request. That request is tagged 300, and onResponseSuccess then fills the description and code
 * and shows or hides the footer based on the campaign status. Error dialogs opened in
 * onResponseError use request codes 298, 297 or 0, and onResult turns these into a logout or a
 * return to the previous screen.
 */
package jp.co.sellalix.app.fragment.introduction;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import app.api.ApiError;
import app.api.AppCenterApiRequest;
import app.introduction.IntroductionCampaignDetailTask;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.ImageLoader;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.introduction.GetIntroductionCampaignDetailResponse;
import jp.co.sellalix.app.model.api.response.introduction.HoldIntroductionCampaignDetailInfo;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;

/**
 * [ご紹介キャンペーン] 詳細画面
 */
public class IntroductionDetailFragment extends BaseFragment {

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_intro_campaign_detail);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_introduction_detail);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    /**
     * Its bottom margin is set in onResponseSuccess: 120dp when the footer is shown, 0 otherwise.
     */
    private NestedScrollView scrollView;
    /**
     * Hidden in onViewCreated and shown again only when the loaded campaign status is "0".
     */
    private View footer;
    private ImageView thumbnail;
    private TextView description;
    /**
     * copyCode and shareCode read the code from this view's text, so before the response arrives
     * they use the empty string set in onViewCreated.
     */
    private TextView codeText;

    /**
     * コードをコピーする
     */
    private void copyCode() {
        // The clipboard service is taken from the application object; if it is null, the method
        // returns without copying and without sending the analytics event.
        ClipboardManager clipboard = (ClipboardManager) getApp().getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard == null) {
            return;
        }

        // "code" is only the clip label; the copied text is whatever codeText shows at the time of
        // the tap.
        ClipData clip = ClipData.newPlainText("code", this.codeText.getText());
        clipboard.setPrimaryClip(clip);

        // The copy event is sent with a null label, and only after the clip has been set.
        getApp().sendGaHitOrScreen(
                getString(R.string.event_category_intro_campaign_detail),
                getString(R.string.event_action_copy),
                null
        );
    }

    /**
     * 紹介コードを共有する
     */
    private void shareCode() {
        // Any exception in this block is logged only, so the share sheet simply does not appear
        // and no error is shown.
        try {
            String message = "";
            AppProperty.IntroductionCampaignProperty p = getAppProperty().getIntroductionCampaign();

            // シェア画面に表示されるメッセージ
            final String webMessage = p.getPromotionCodeSharingMessage();
            if (!TextUtils.isEmpty(webMessage)) {
                message = webMessage + "\n\n";
            }

            // コードを追加する
            message += getString(R.string.introduction_code_label);
            message += "\n　" + this.codeText.getText().toString() + "\n\n";

            // URLを追加する
            final String url = p.getSharingUrl();
            if (!TextUtils.isEmpty(url)) {
                message += url;
            }

            // The event is sent before the share intent starts and is labelled with campaignId, so
            // it is recorded even if startActivity then throws.
            getApp().sendGaHitOrScreen(
                    getString(R.string.event_category_intro_campaign_detail),
                    getString(R.string.event_action_send_code),
                    this.campaignId
            );

            // An implicit ACTION_SEND with text/plain lets the system pick the receiving app; if
            // no app can handle it, startActivity throws and the catch below logs it.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    //
    // -------------------------------------------------------------------------------------
    // Web通信
    // -------------------------------------------------------------------------------------
    //
    /**
     * AppCenter に API リクエストします
     */
    private void loadDetail() {
        stopLoading();

        // The session id and campaignId go to the detail task under request code 300, which is
        // both the pending key and the code that onResponseSuccess checks.
        String sessionId = getSessionId();

        // 詳細画面API
        putPendingFragment(300, IntroductionCampaignDetailTask.create(
                getActivity(),
                300,
                sessionId,
                campaignId,
                this
        ));
    }

    private String campaignId;

    /**
     * Must be called before the fragment's view is created; otherwise the image URL and the detail
     * request are built with a null id.
     */
    public void setCampaignId(String id) {
        this.campaignId = id;
    }

    /**
     * 作成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_introduction_detail, container, false);
    }

    /**
     * 再開
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // フレームを取得する
        this.scrollView = view.findViewById(R.id.scrollView);
        this.footer = view.findViewById(R.id.footer);

        // 個別のビューを取得する
        this.thumbnail = view.findViewById(R.id.thumbnail);
        this.description = view.findViewById(R.id.description);
        this.codeText = view.findViewById(R.id.code);
        // The code is cleared so that copy and share taps made before the response arrives use
        // empty text.
        this.codeText.setText("");

        // コードのコピーボタン
        ImageButton copy = view.findViewById(R.id.copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyCode();
            }
        });

        // 紹介コードを送るボタン
        Button sendButton = view.findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareCode();
            }
        });

        // 詳細はまだ読み込んでいないのでフッターを非表示にしておく
        this.footer.setVisibility(View.GONE);

        // キャンペーンの画像を設定する
        try {
            // A failure while building the URL or loading the image is only logged, so the
            // listeners are already set and loadDetail still runs.
            ImageLoader.loadImageWithPlaceholderOption(
                    this.getContext(),
                    this.thumbnail,
                    AppCenterApiRequest.getGokoichiImageUrl(this.getContext(), this.campaignId),
                    false
            );
        } catch (Exception e) {
            Logger.logError(e);
        }

        // The request runs last, after every view the response writes to has been looked up.
        loadDetail();
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle bundle) {
        // 298 comes from the error-052 dialog, and 297 from the unauthorized-member and
        // login-required dialogs, so both log out. Any other code, including 0 from the generic
        // error dialog, closes the screen.
        if (requestCode == 298 || requestCode == 297) {
            logout();
        } else {
            // 画面を閉じる
            navigateBack();
        }
    }

    /**
     * ネットワークエラー発生時の処理を行う。
     *
     * @param requestCode 要求コード
     */
    @Override
    public void onNetworkError(int requestCode) {
        // The dialog has its own callback that ignores its arguments and always navigates back, so
        // a network failure always closes this screen.
        ErrorDialogFragment.showCommonErrorDialog(
                0,
                new ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Bundle bundle) {
                        // 画面を閉じる
                        navigateBack();
                    }
                },
                getFragmentManager(),
                getString(R.string.network_error_message),
                false
        );
    }

    @Override
    public void onResponseSuccess(int requestCode, int statusCode, ResponseModel responseModel) {
        super.onResponseSuccess(requestCode, statusCode, responseModel);
        endLoading();

        if (requestCode == 300) {
            // With no response or no service info, the screen stays as onViewCreated left it:
            // footer hidden, code empty.
            if (responseModel == null || responseModel.getServiceInfo() == null) {
                // 取得できなかった場合は何もしない
                return;
            }

            // 紹介キャンペーンの情報を取得する
            GetIntroductionCampaignDetailResponse response = (GetIntroductionCampaignDetailResponse) responseModel;
            HoldIntroductionCampaignDetailInfo info = response.getServiceInfo();
            ViewGroup.MarginLayoutParams p;
            // The same params object is adjusted in both branches below, so a later response
            // overwrites the margin an earlier one set.
            p = (ViewGroup.MarginLayoutParams) this.scrollView.getLayoutParams();

            // ステータスが "0" の場合のみフッターと余白を表示する
            if (info.getInfo().getStatus().equals("0")) {
                // The margin is 120dp converted to pixels. For example, a density of 3.0 gives a
                // 360px bottom margin.
                this.footer.setVisibility(View.VISIBLE);

                DisplayMetrics m = getActivity().getResources().getDisplayMetrics();
                p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, (int) (m.density * 120));
            } else {
                // Any status other than "0" hides the footer and removes the bottom margin.
                this.footer.setVisibility(View.GONE);
                p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, 0);
            }

            // 説明文を表示する
            this.description.setText(info.getInfo().getDescription());

            // 紹介コードを表示する
            this.codeText.setText(info.getInfo().getCode());
        }
    }

    /**
     * リクエストエラー発生時の処理を行う。
     *
     * @param requestCode       要求コード
     * @param statusCode        ステータスコード
     * @param commonInfo        共通情報
     * @param authenticateError 認証情報
     */
    @Override
    public void onResponseError(int requestCode, int statusCode, CommonInfo commonInfo, MbaasException authenticateError) {
        endLoading();

        // The branches are checked in order and the first match wins. Request code 399 logs out
        // without a dialog and opens the not-logged-in modal.
        if (requestCode == 399) {
            // ログアウトして未ログイン時のモーダルを表示する
            getApp().logout(getActivity(), false);
            openNotLoggedInModal();
        } else if (ApiError.isError052(commonInfo)) {
            // The dialog uses request code 298, so onResult logs out when it is closed.
            String message = ApiError.getDisplayMessage(getActivity(), statusCode, commonInfo);
            ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
        } else if ((authenticateError instanceof MbaasAuthException) && ApiError.isRcOrFcPattern(((MbaasAuthException) authenticateError))) {
            // An auth exception that matches the RC/FC pattern opens the agreement screen under
            // code 198 and passes along the request code that failed.
            startAgreementFragment(198, ((MbaasAuthException) authenticateError), requestCode);
        } else if (ApiError.isError055(commonInfo)) {
            // Both this branch and the login-required branch use code 297, which makes onResult
            // log out.
            String message = getString(R.string.appcenter_error_unauthorized_member);
            ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
        } else if (ApiError.isLoginRequired(commonInfo)) {
            String message = ApiError.getDisplayMessage(getActivity(), statusCode, commonInfo);
            ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
        } else if (ApiError.isError054(commonInfo)) {
            // 何もしない
        } else {
            String message = ApiError.getDisplayMessage(getActivity(), statusCode, commonInfo);
            // Request code 0 makes onResult close the screen after the dialog.
            ErrorDialogFragment.showCommonErrorDialog(0, this, getFragmentManager(), message, false);
        }
    }
}
