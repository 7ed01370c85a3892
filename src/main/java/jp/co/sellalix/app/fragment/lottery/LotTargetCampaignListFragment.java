/*
 * Shows the lot target list in a two-column grid and loads it page by page through
 * GetLotTargetList under request code 301. onResume clears the list and starts a fresh load.
 * onResponseSuccess appends each page and keeps the returned HoldLotTargetCampaignInfo, which the
 * next request passes back to continue the list. The scroll listener asks for the next page once
 * the last row is on screen. isLoadingMore, isNavigating, hasMoreData and sizeBeforeLoad are
 * shared by the scroll listener, onTargetClick and the response handlers.
 */
package jp.co.sellalix.app.fragment.lottery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiError;
import app.api.lottery.GetLotTargetList;
import app.dialog.ErrorDialogFragment;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.campaign.decoration.CampaignSpacingDecoration;
import jp.co.sellalix.app.fragment.lotcampaign.detail.LotTargetListAdapter;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.lottery.GetLotTargetListResponse;
import jp.co.sellalix.app.model.api.response.lottery.HoldLotTargetCampaignInfo;
import jp.co.sellalix.app.model.api.response.lottery.LotTargetDispInfo;
import jp.co.sellalix.app.model.app.lottery.LotTargetInfo;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

//ゴコイチエントリーキャンペーン一覧
public class LotTargetCampaignListFragment extends BaseFragment implements LotTargetListAdapter.TargetClickListener {

    /**
     * Null until the first successful 301 response; later page requests send it back, and the
     * scroll listener loads no more pages while it is null.
     */
    private HoldLotTargetCampaignInfo holdCampaignInfo;

    private LotTargetListAdapter adapter;
    private FrameLayout noDataView;
    private RecyclerView recyclerView;
    private ArrayList<LotTargetInfo> lotTargets;
    private ArrayList<String> totalCountTexts;

    /**
     * List size recorded at the moment a target is tapped; after the return, pages keep loading
     * until the list is longer than this.
     */
    private int sizeBeforeLoad = 0;
    private boolean isNavigating = false;     // 画面遷移するかどうか

    private boolean isLoadingMore = false;      // ローディング中かどうか

    /**
     * Set true in onCreate and onResume. It becomes false once the list reaches the server's total
     * or a 301 request fails.
     */
    private boolean hasMoreData;

    private void loadLotTargets(int requestCode, int displayLimitNumber) {
        requestLotTargetList(requestCode, displayLimitNumber, null);
    }

    /**
     * stopLoading runs before the request is queued with putPendingFragment. The response then
     * arrives in onResponseSuccess or onResponseError under the same requestCode.
     */
    private void requestLotTargetList(int requestCode, int displayLimitNumber,
                                      HoldLotTargetCampaignInfo holdCampaignInfo) {
        stopLoading();
        final String sessionId = this.getSessionId();
        putPendingFragment(requestCode,
                GetLotTargetList.createWithCount(getActivity(), requestCode, sessionId,
                        displayLimitNumber, holdCampaignInfo, this));
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.lotTargetCampaignRecyclerView);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);

        // Row 0 is the header and spans both columns; every other row takes one of the two.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int i) {
                //ヘッダー
                if (i == 0) {
                    return 2;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // The adapter is built once per fragment instance, and lotTargets and totalCountTexts are
        // only ever assigned in onCreate. Later data changes are in-place changes to these same
        // lists, followed by notifyDataSetChanged.
        if (adapter == null) {
            adapter = new LotTargetListAdapter(getActivity(), this, lotTargets, totalCountTexts);
        }
        recyclerView.setAdapter(adapter);

        final CampaignSpacingDecoration decoration = new CampaignSpacingDecoration(getActivity());
        decoration.setAdapter(adapter);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Ignores scroll events while a page request is in flight, so one scroll cannot
                // send duplicate requests.
                if (isLoadingMore) return;

                // The cast works because GridLayoutManager is a subclass of LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // True when the rows already shown plus the rows on screen reach the item count,
                // that is, when the last row is visible.
                if (adapter.getItemCount() == recyclerView.getChildCount() + layoutManager.findFirstVisibleItemPosition()) {
                    if (!isNavigating && hasMoreData &&
                            holdCampaignInfo != null) {

                        if (!lotTargets.isEmpty()) {
                            isLoadingMore = true;

                            requestLotTargetList(301, 999, holdCampaignInfo);
                        }
                    }
                }
            }
        });
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_lottery_target_campaign_list);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_lot_target_campaign_list);
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public void onResponseSuccess(int requestCode, int resultCode, ResponseModel responseModel) {
        super.onResponseSuccess(requestCode, resultCode, responseModel);
        endLoading();

        // Only 301 responses that carry service info change the list; any other success falls
        // through to the branches below.
        if (requestCode == 301 &&
                responseModel != null && responseModel.getServiceInfo() != null) {

            GetLotTargetListResponse lotTargetListResponse = (GetLotTargetListResponse)responseModel;
            holdCampaignInfo = lotTargetListResponse.getServiceInfo();

            //APIからゴコイチキャンペーンを抽出
            ArrayList<LotTargetDispInfo> targets = holdCampaignInfo.getLotTargetTopList();

            // The header count always holds a single entry at index 0, which is replaced on each
            // page rather than appended.
            if (targets != null && targets.size() > 0) {
                // 見出し部分の件数を変更
                if (totalCountTexts.isEmpty()) {
                    totalCountTexts.add(String.valueOf(holdCampaignInfo.getTotalNum()));
                }  else {
                    totalCountTexts.set(0, String.valueOf(holdCampaignInfo.getTotalNum()));
                }

                for (LotTargetDispInfo target : targets) {
                    if (target != null) {
                        LotTargetInfo info = new LotTargetInfo(target);
                        lotTargets.add(info);
                    }
                }
            }

            //最大数に達したらフラグを折る
            if (lotTargets.size() >= holdCampaignInfo.getTotalNum()) {
                hasMoreData = false;
            }

            // Returning from a tapped target (isNavigating) with more data available re-requests
            // pages. Example: with sizeBeforeLoad 40 and 40 targets loaded, 40 < 40 is false, so
            // another page is requested. This repeats until the list passes 40 or hasMoreData
            // turns false.
            if (!hasMoreData || !isNavigating || sizeBeforeLoad < lotTargets.size()) {
                if (lotTargets.isEmpty()) {
                    hasMoreData = false;

                } else {
                    recyclerView.setVisibility(View.VISIBLE);

                    // DataSetChangedの通知
                    adapter.notifyDataSetChanged();
                }

                isLoadingMore = false;
                isNavigating = false;

            } else {
                requestLotTargetList(301, 999, holdCampaignInfo);
                // Returns early so the empty view stays unchanged while the refill continues.
                return;
            }

        } else if (!lotTargets.isEmpty()) {
            // DataSetChangedの通知
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            isLoadingMore = false;
            isNavigating = false;

        } else {
            hasMoreData = false;
            isLoadingMore = false;
            isNavigating = false;
        }

        updateEmptyView();
    }

    @Override
    public void onTargetClick(final LotTargetInfo target) {

        // disableNavigationShort runs right after this check, so a second quick tap is rejected
        // here.
        if (!isNavigationEnabled()) return;
        //　二重遷移の防止
        disableNavigationShort();
        sizeBeforeLoad = lotTargets.size();
        isNavigating = true;

        getSeApplication().sendEvent(getString(R.string.event_category_lottery_target_list),
                getString(R.string.event_action_lottery_list_arrival),
                target.getId());

        final Class<LotteryWebFragment> clazz = LotteryWebFragment.class;

        final String sessionId = this.getSessionId();
        // Request code 101 identifies this navigation; it is separate from the 301 list loads.
        startFragmentWithBundle(101, clazz,
                LotteryWebFragment.createArgsFromTargetInfo(getContext(), target, sessionId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lists are created here rather than in onCreateView, so one instance keeps them across
        // view recreation; onResume still clears them.
        hasMoreData = true;
        lotTargets = new ArrayList<>();
        totalCountTexts = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lot_target_campaign_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null) return;
        // The list stays hidden until a successful response makes it visible again.
        recyclerView.setVisibility(View.GONE);

        lotTargets.clear();
        totalCountTexts.clear();

        if (isNetworkConnected()) {
            // Tells the adapter that the lists were cleared before the fresh load begins.
            adapter.notifyDataSetChanged();
            // エラービューを非表示
            noDataView.setVisibility(View.GONE);
            hasMoreData = true;
            // Passes no hold info, so the load starts from the first page.
            loadLotTargets(301, 999);

        } else {
            //データ0件で表示
            updateEmptyView();

            //エラーダイアログ表示
            ErrorDialogFragment.showDefaultError(getFragmentManager());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView(view);
        BaseFragment.limitVerticalFling(recyclerView);

        noDataView = view.findViewById(R.id.noDataMessageView);

        getSeApplication().sendScreenName(getScreenName());
    }

    /**
     * Only shows the empty view when the list is empty. Hiding it again happens in onResume before
     * a load.
     */
    public void updateEmptyView() {
        if (lotTargets.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponseError(int requestCode, int resultCode, CommonInfo commonInfo, MbaasException e) {
        endLoading();

        // A failed 301 request stops further paging and shows the empty view if nothing is loaded.
        if (requestCode == 301) {
            hasMoreData = false;
            //データがない場合は0件表示
            updateEmptyView();
        }

        if (ApiError.isMemberNegaError(commonInfo)) {
            String message = ApiError.getDisplayMessage(getActivity(), resultCode, commonInfo);
            // Member errors get their own dialog under code 298; every other error goes to
            // BaseFragment's default handling.
            ErrorDialogFragment.showCommonErrorDialog(298, this,
                    getFragmentManager(), message, false);
        } else {
            super.onResponseError(requestCode, resultCode, commonInfo, e);
        }
    }
}
