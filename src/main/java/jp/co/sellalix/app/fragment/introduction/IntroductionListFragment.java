/*
 * Lists referral campaigns in a RecyclerView and offers buttons to enter a code or open the about
 * page. On the first view creation with a network connection, it requests 20 campaigns. If the
 * response's getNumber is above 20, it discards that page and requests again with that number as
 * the size, then fills the list from the second response. Only campaigns with status "0" or "3"
 * are added to the campaigns list, which is shared with the adapter. Tapping a campaign opens
 * IntroductionDetailFragment for that campaign's id.
 */
package jp.co.sellalix.app.fragment.introduction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;
import app.api.ApiError;
import app.introduction.IntroductionCampaignListTask;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.LinearLayoutManagerWrapper;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.introduction.list.IntroductionAdapter;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.introduction.GetIntroductionCampaignListResponse;
import jp.co.sellalix.app.model.api.response.introduction.HoldIntroductionCampaignInfo;
import jp.co.sellalix.app.model.app.introduction.IntroductionCampaign;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

/**
 * [ご紹介キャンペーン] キャンペーン一覧画面
 */
public class IntroductionListFragment extends BaseFragment implements IntroductionAdapter.CellListener, ActivityResultCallback {
    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_intro_campaign_list);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_introduction_list);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    private RecyclerView campaignList;
    private IntroductionAdapter campaignAdapter;
    private FrameLayout noDataView;
    /**
     * The same list object is given to the adapter; onResponseSuccess appends to it and then
     * notifies the adapter of the inserted range.
     */
    private ArrayList<IntroductionCampaign> campaigns;
    /**
     * Holds the latest response's service info; its getNumber value decides whether a second,
     * larger request is needed.
     */
    private HoldIntroductionCampaignInfo campaignInfo;
    /**
     * Cleared as soon as the first request is sent, so later view creations do not fetch again.
     */
    private boolean firstLoad = true;
    /**
     * Set once a request with an explicit size has been made and never reset, so every later
     * response is appended directly.
     */
    private boolean isLoadingMore = false;

    /**
     * 作成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created in onCreate rather than onViewCreated, so loaded campaigns survive
        // view recreation while this fragment instance lives.
        campaigns = new ArrayList<>();
    }

    /**
     * ビュー生成
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_introduction_list, container, false);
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
        final SEJApplication app = getApp();

        // キャンペーンリストを設定する
        this.campaignList = view.findViewById(R.id.campaignRecyclerView);
        this.campaignList.setLayoutManager(new LinearLayoutManagerWrapper(getActivity()));
        // The adapter is built once per fragment instance; when the view is recreated, the
        // existing adapter and its items are attached to the new RecyclerView.
        if (this.campaignAdapter == null) {
            this.campaignAdapter = new IntroductionAdapter(
                    getActivity(),
                    this,
                    this.campaigns
            );
        }

        this.campaignList.setAdapter(this.campaignAdapter);

        // キャンペーンが存在しない場合の表示を取得する
        this.noDataView = view.findViewById(R.id.noDataMessageView);

        // 紹介コードを入力するボタンを取得する
        Button goInput = view.findViewById(R.id.goInput);
        // タップ時の動作を定義する
        goInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input screen replaces this one, and the analytics event is sent afterwards.
                IntroductionInputFragment f = new IntroductionInputFragment();
                replaceFragment(f);

                app.sendGaHitOrScreen(
                        getString(R.string.event_category_intro_campaign_list),
                        getString(R.string.event_action_input_code),
                        null
                );
            }
        });

        // キャンペーンについてボタンを取得する
        Button about = view.findViewById(R.id.about);
        // タップ時の動作を定義する
        about.setOnClickListener(view1 -> onAboutClicked(view1));

        // When offline on first load, no request is made and firstLoad stays set, so the list
        // is requested when the view is created again.
        if (firstLoad) {
            // 初回ロード処理の場合

            // ネットワークが接続されているか
            if (isNetworkConnected()) {
                // The flag is cleared before the request, so a failed first load is not retried
                // when the view is recreated.
                firstLoad = false;
                // キャンペーン一覧を取得する
                requestCampaigns(0);
            } else {
                // When offline, the no-data view is shown only if nothing has been loaded yet, and
                // the default error dialog appears either way.
                if (this.campaignAdapter == null || this.campaignAdapter.getItemCount() == 0) {
                    // 何もデータがないときに表示する
                    noDataView.setVisibility(View.VISIBLE);
                }
                ErrorDialogFragment.showDefaultError(this.getFragmentManager());
            }
        } else {
            // On later view creations, existing data is reused and no request is made.
            if (this.campaignAdapter == null || this.campaignAdapter.getItemCount() == 0) {
                // 何もデータがないときに表示する
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onAboutClicked(View view) {
        openAboutPage();
    }

    @Override
    public void onCampaignClick(IntroductionCampaign campaign) {
        // The navigation check plus the short disable makes rapid repeated taps open only one
        // detail screen.
        if (!isNavigationEnabled()) {
            return;
        }
        disableNavigationShort();

        // 紹介コード詳細画面を表示する
        IntroductionDetailFragment f = new IntroductionDetailFragment();
        // The id must be set before replaceFragment, because the detail screen reads it in
        // onViewCreated.
        f.setCampaignId(campaign.getId());
        replaceFragment(f);

        this.getApp().sendGaHitOrScreen(
                getString(R.string.event_category_intro_campaign_list),
                getString(R.string.event_action_share_code),
                campaign.getId()
        );
    }

    @Override
    public void onAboutClick() {
        // openAboutPage checks isNavigationEnabled again and also disables navigation briefly.
        if (!isNavigationEnabled()) {
            return;
        }

        openAboutPage();
    }

    private void openAboutPage() {
        if (!isNavigationEnabled()) {
            return;
        }
        disableNavigationShort();

        AppProperty.IntroductionCampaignProperty p = getAppProperty().getIntroductionCampaign();
        // The about URL comes from the app properties, and this screen's name is passed along with
        // it.
        openUrlNewTab(
                p.getPromotionCampaignAbout(),
                "",
                getScreenName(),
                null,
                false,
                false
        );

        this.getApp().sendGaHitOrScreen(
                getString(R.string.event_category_intro_campaign_list),
                getString(R.string.event_action_about_campaign),
                null
        );
    }

    //
    // -------------------------------------------------------------------------------------
    // Web通信
    // -------------------------------------------------------------------------------------
    //
    /**
     * AppCenter に API リクエストします
     * @param count 取得件数（0 の場合は既定の件数）
     */
    private void requestCampaigns(int count) {
        stopLoading();

        String sessionId = getSessionId();

        // A count of 0 means the first page of 20. For example, if that response reports 35, the
        // next call passes 35, so the size is 35 and isLoadingMore becomes true.
        int size;
        if (count == 0) {
            // 一覧取得時はデフォルトを設定する
            size = 20;
        } else {
            // 全件取得時にはフラグを立てる
            size = count;
            isLoadingMore = true;
        }

        // キャンペーン一覧API
        putPendingFragment(300, IntroductionCampaignListTask.create(
                getActivity(),
                300,
                sessionId,
                size,
                this
        ));
    }

    /**
     * リクエスト成功時の処理を行う。
     *
     * @param requestCode   要求コード
     * @param statusCode    ステータスコード
     * @param responseModel モデル
     */
    @Override
    public void onResponseSuccess(int requestCode, int statusCode, ResponseModel responseModel) {
        super.onResponseSuccess(requestCode, statusCode, responseModel);
        endLoading();

        if (requestCode == 300) {
            // With no response or no service info, the list is hidden and the no-data view shown,
            // but only if no campaigns were loaded before.
            if (responseModel == null || responseModel.getServiceInfo() == null) {
                // データなし
                if (campaigns.isEmpty()) {
                    campaignList.setVisibility(View.INVISIBLE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                return;
            }

            // The count before appending marks where the inserted range starts. If getNumber is
            // above 20 and no larger request has been made yet, the items below are skipped and
            // requestCampaigns is called with that number instead.
            int originalCount = campaigns.size();

            // キャンペーン情報を取得する
            GetIntroductionCampaignListResponse response = (GetIntroductionCampaignListResponse) responseModel;
            this.campaignInfo = response.getServiceInfo();
            ArrayList<HoldIntroductionCampaignInfo.IntroductionCampaignInfoWrapper> infos = this.campaignInfo.getList();

            // An empty or missing list changes only the no-data view, and only when nothing has
            // been loaded.
            if (infos == null || infos.size() <= 0) {
                if (campaigns.isEmpty()) {
                    noDataView.setVisibility(View.VISIBLE);
                }
                return;
            }

            // すべてのデータを取得済みの場合
            if (isLoadingMore || this.campaignInfo.getNumber() <= 20) {
                // This branch runs when either the larger request has returned or getNumber is 20
                // or less, meaning the first page already held everything. For example, a
                // getNumber of 12 is handled here on the first response.
                noDataView.setVisibility(View.GONE);

                // キャンペーンデータを設定する
                for(HoldIntroductionCampaignInfo.IntroductionCampaignInfoWrapper i : infos) {
                    // Null entries are skipped without creating a campaign.
                    if (i == null) {
                        continue;
                    }
                    IntroductionCampaign campaign = new IntroductionCampaign(i.getInfo());
                    // Only status "0" or "3" is kept. For example, statuses "0", "1" and "3" add
                    // two campaigns.
                    if (campaign.getStatus().equals("0") || campaign.getStatus().equals("3")) {
                        campaigns.add(campaign);
                    }
                }

                // If no item passed the filter, the no-data view is shown. The notify call covers
                // positions from originalCount onwards; for example, 0 items before and 2 added
                // gives the range 0 to 1.
                if (campaigns.isEmpty()) {
                    noDataView.setVisibility(View.VISIBLE);
                }

                // 追加分の変更を通知する
                this.campaignAdapter.notifyItemRangeInserted(originalCount, campaigns.size() - originalCount);
                return;
            }

            // 全件取得
            requestCampaigns(this.campaignInfo.getNumber());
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

        // Any error hides the list and shows the no-data view, even when campaigns were already
        // shown.
        campaignList.setVisibility(View.INVISIBLE);
        noDataView.setVisibility(View.VISIBLE);

        // A member-negative error gets a dialog with request code 298; every other error uses the
        // default BaseFragment handling.
        if (ApiError.isMemberNegaError(commonInfo)) {
            String message = ApiError.getDisplayMessage(getActivity(), statusCode, commonInfo);
            ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
        } else {
            super.onResponseError(requestCode, statusCode, commonInfo, authenticateError);
        }
    }
}
