/*
 * Shows the user's badges in a three-column grid whose first item spans the full width, plus an
 * optional notice text. On every resume, both backing lists are cleared and two requests are sent:
 * the badge list with id 300 and the notice with id 326. A list response appends each non-null
 * entry to badgeGetInfos and, wrapped as BadgeInfo, to badgeItems, the list the adapter was built
 * with. The raw entries are also passed to the application through updateBadgeList and
 * refreshBadges unless a badge check is running. Tapping a badge opens BadgeDetailFragment modally
 * with request code 100, and a flag blocks further taps until that result returns.
 */
package jp.co.sellalix.app.fragment.myseven.badge;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.myseven.badge.adapter.BadgeListAdapter;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.badge.BadgeLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.badge.BadgeGetInfo;
import jp.co.sellalix.app.model.api.response.badge.BadgeListInfo;
import jp.co.sellalix.app.model.api.response.badge.BadgeNoticeResponse;
import jp.co.sellalix.app.model.api.response.badge.GetBadgeListResponse;
import jp.co.sellalix.app.model.app.badge.BadgeDetailInfo;
import jp.co.sellalix.app.model.app.badge.BadgeInfo;
import jp.co.sellalix.app.view.SEJToolbar;

import jp.co.sellalix.app.common.Logger;
import app.api.ApiError;
import app.api.ApiResponseListener;
import app.api.badge.BadgeListLoader;
import app.api.badge.BadgeNoticeLoader;
import app.dialog.ErrorDialogFragment;

import sinm.oc.mz.exception.MbaasException;

public class BadgeListFragment extends BaseFragment implements BadgeListAdapter.BadgeListListener, ApiResponseListener {

    /**
     * Passed to the adapter when it is built and never reassigned, so it is filled and cleared in
     * place.
     */
    private ArrayList<BadgeInfo> badgeItems;
    /**
     * badgeGetInfos and badgeItems, which the adapter shows, both keep only the non-null returned
     * entries, in the same order. onBadgeClick indexes badgeGetInfos.
     */
    private ArrayList<BadgeGetInfo> badgeGetInfos;
    /**
     * Set on the first tap and cleared only when onActivityResult sees request code 100, so rapid
     * repeated taps open a single detail screen.
     */
    private boolean isDetailOpening;
    private BadgeListAdapter adapter;
    /**
     * Bound in onViewCreated, then shown or hidden by the notice response or its error.
     */
    private TextView noticeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        badgeItems = new ArrayList<>();
        badgeGetInfos = new ArrayList<>();
        isDetailOpening = false;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_myseven_badge_list);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_badge_list);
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
    public void onAboutClick() {
        AppProperty prop = getAppProperty();
        String targetUrl = prop.getLinkURL(getActivity(), "sejapp_about_badge");
        openUrlNewTab(targetUrl, getString(R.string.screen_name_myseven_badge_about), getScreenName(), null, false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_badge_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.badgeRecyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Position 0 takes all three spans and every other position takes one, which gives
                // three badges per row after the first item.
                if (position == 0) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Built once and kept across view recreation; it holds badgeItems by reference, and
        // onResume refills that list.
        if (adapter == null) {
            AppProperty prop = getAppProperty();
            adapter = new BadgeListAdapter(getActivity(), this, badgeItems, prop);
        }
        recyclerView.setAdapter(adapter);
        noticeText = view.findViewById(R.id.badgeNoticeText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are cleared together and the adapter is notified before reloading, so no
        // stale rows are drawn and the two lists' positions stay paired.
        badgeGetInfos.clear();
        badgeItems.clear();
        adapter.notifyDataSetChanged();
        loadBadgeList();
        requestNotice();
    }

    private void loadBadgeList() {
        requestBadgeList(null);
    }

    private void requestBadgeList(BadgeLstPrevsLstLineInfo lastInfo) {
        stopLoading();
        String sessionId = getSessionId();
        // Only ever called with a null cursor in this class, so each resume requests the first
        // page.
        putPendingFragment(300, BadgeListLoader.createDefault(getActivity().getApplicationContext(), 300, sessionId, lastInfo, this));
    }

    private void requestNotice() {
        stopLoading();
        // Id 326 sends the notice result to its own branch in both response callbacks.
        BadgeNoticeLoader.create(getActivity(), 326, this);
    }

    @Override
    public void onBadgeClick(int position) {
        // Synchronizing on the fragment makes the check and set of isDetailOpening a single step.
        synchronized (this) {
            if (!isDetailOpening) {
                isDetailOpening = true;
                // The raw entry at the tapped position is wrapped and parcelled into the detail
                // fragment's arguments.
                BadgeDetailInfo detail = new BadgeDetailInfo(badgeGetInfos.get(position));
                startModalAnimated(100, BadgeDetailFragment.class, BadgeDetailFragment.createArguments(detail));
            }
        }
    }

    @Override
    public void onResponseSuccess(int id, int requestCode, ResponseModel responseModel) {
        super.onResponseSuccess(id, requestCode, responseModel);
        // Loading ends for either request id before the result is dispatched.
        endLoading();
        switch (id) {
            case 300:
                if (responseModel == null || responseModel.getServiceInfo() == null) {
                    break;
                }
                BadgeListInfo badgeListInfo = ((GetBadgeListResponse) responseModel).getServiceInfo();
                ArrayList<BadgeGetInfo> gets = badgeListInfo.getBadgeGetLstLst();

                // バッジ評価のターゲットにあげる
                saveAchievements(gets);

                // Null entries are skipped in both lists so their indices stay paired; a null or
                // empty list leaves the grid as onResume cleared it.
                if (gets != null && gets.size() > 0) {
                    for (BadgeGetInfo get : gets) {
                        if (get == null) {
                            continue;
                        }
                        badgeGetInfos.add(get);
                        BadgeInfo badge = new BadgeInfo(get);
                        badgeItems.add(badge);
                    }
                    adapter.notifyDataSetChanged();
                    Logger.logWithTag("GetBadgeListResponse", responseModel);
                }
                break;
            case 326:
                BadgeNoticeResponse noticeResponse = (BadgeNoticeResponse) responseModel;
                // A missing or invalid notice hides the text instead of leaving an earlier message
                // visible.
                if (noticeResponse != null && noticeResponse.isValid()) {
                    noticeText.setVisibility(View.VISIBLE);
                    noticeText.setText(noticeResponse.getMessage());
                } else {
                    noticeText.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Returns early when there is no application object or a badge check is in progress; otherwise
     * the list is ordered by sortListForShowAchieve before the application stores it and
     * refreshes.
     */
    private void saveAchievements(List<BadgeGetInfo> items) {
        SEJApplication app = getSeApplication();
        if (app == null) {
            return;
        }
        if (app.isBadgeChecking()) {
            return;
        }
        BadgeGetInfo.sortListForShowAchieve(items);
        app.updateBadgeList(items);
        app.refreshBadges();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detail screen's request code 100 re-enables taps.
        if (requestCode == 100) {
            isDetailOpening = false;
        }
    }

    @Override
    public void onResponseError(int id, int requestCode, CommonInfo commonInfo, MbaasException e) {
        super.onResponseError(id, requestCode, commonInfo, e);
        switch (id) {
            case 300:
                // Only errors that isMemberNegaError accepts raise a dialog, under id 298; other
                // list errors just refresh the grid.
                if (ApiError.isMemberNegaError(commonInfo)) {
                    String errorMessage = ApiError.getDisplayMessage(getActivity(), requestCode, commonInfo);
                    ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), errorMessage, false);
                }
                adapter.notifyDataSetChanged();
                break;
            case 326:
                // NoticeのみのエラーはAPIエラーを表示しない
                noticeText.setVisibility(View.GONE);
                break;

        }
    }

}
