/*
 * Shows a badge's timeline as a paged list that grows as the user scrolls. onViewCreated wires a
 * scroll listener and requests the first page under request code 300. A response of exactly 20
 * entries sets hasMore and stores the last entry as the cursor, and the scroll listener then
 * requests the next page under code 301 once the list can no longer scroll down. First-page
 * results replace the adapter, later pages are appended to it, and only first-page failures switch
 * to the error view.
 */
package jp.co.sellalix.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.mypage.adapter.TimeLineAdapter;
import app.api.badge.BadgeTimeLineLoader;
import app.dialog.ErrorDialogFragment;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.LinearLayoutManagerWrapper;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.badge.BadgeTimeLineLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.badge.BadgeTimeLineInfo;
import jp.co.sellalix.app.model.api.response.badge.GetBadgeTimeLineResponse;
import jp.co.sellalix.app.model.api.response.badge.TimeLine;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

/**
 * ポイント履歴画面.
 * バッジのタイムラインを表示する.
 */
public class PointHistoryFragment extends BaseFragment {
    /**
     * Read from the "badge_id" argument in onCreate and sent with every page request; it stays
     * null when no arguments were given.
     */
    private String badgeId;

    private RecyclerView recyclerView;
    private View contentView;
    private View errorView;
    private TimeLineAdapter adapter;

    /**
     * Cursor built from the last entry of the most recent full page; it is only used while hasMore
     * is true.
     */
    BadgeTimeLineLstPrevsLstLineInfo nextPageInfo;
    /**
     * Cleared at the start of each response, so a short, empty or null page stops further paging.
     */
    private Boolean hasMore = false; // true の場合、次ページを取得可能

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            badgeId = getArguments().getString("badge_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_point_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        contentView = view.findViewById(R.id.pointHistoryLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.pointHistoryList);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getActivity()));
        errorView = view.findViewById(R.id.errorLayout);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the bottom of the list is visible, so the
                // next page is only requested at the end of the list and only after a full page.
                if (!recyclerView.canScrollVertically(1) && hasMore) {
                    // 最下部到達.
                    loadNextPage(nextPageInfo);
                }
            }
        });
        getSEJApplication().sendScreenName(getString(R.string.screen_name_royalty_history));
        loadFirstPage();
    }

    /**
     * バッジタイムライン取得APIの実行(先頭ページ)
     */
    private void loadFirstPage() {
        // Only the first page checks connectivity. When offline it shows the default error dialog
        // and swaps the content for the error view without sending anything.
        if (isNetworkConnected()) {
            stopLoading();
            Context context = this.getActivity().getApplicationContext();
            String siteId = getSessionId();
            // A null page info asks for the first page. 20 is the page size that responses are
            // compared against to decide hasMore.
            putPendingFragment(300,
                    BadgeTimeLineLoader.create(context, 300, siteId, badgeId, null, 20, this));

        } else {
            ErrorDialogFragment.showDefaultError(getFragmentManager());
            contentView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * バッジタイムライン取得APIの実行(次ページ)
     *
     * @param pageInfo 次ページ取得の起点となる情報
     */
    private void loadNextPage(BadgeTimeLineLstPrevsLstLineInfo pageInfo) {
        stopLoading();
        Context context = getActivity().getApplicationContext();
        String siteId = getSessionId();
        // Request code 301 makes onResponseSuccess append the result instead of rebuilding the
        // adapter.
        putPendingFragment(301,
                BadgeTimeLineLoader.create(context, 301, siteId, badgeId, pageInfo, 20, this));
    }

    @Override
    public void onResponseSuccess(int requestCode, int statusCode, ResponseModel responseModel) {
        super.onResponseSuccess(requestCode, statusCode, responseModel);
        // endLoading is called for every successful response, whatever the request code, before
        // any checks.
        endLoading();

        if (requestCode == 300) {
            // A missing response, missing service info or result code "050" in the common info
            // counts as a failed first page and shows the error view.
            if (null == responseModel || null == responseModel.getServiceInfo()
                    || "050".equals(responseModel.getCommonInfo().getResultCode())) {
                //エラー処理
                contentView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                return;
            }
            ArrayList<TimeLine> timeLines = ((BadgeTimeLineInfo) ((GetBadgeTimeLineResponse) responseModel).getServiceInfo()).getBadgeGetLstLst();
            // A null list is treated as empty, so the screen shows an empty list rather than the
            // error view.
            if (timeLines == null) {
                timeLines = new ArrayList<>();
            }
            hasMore = false;
            // Example: 20 entries set hasMore and build the cursor from the 20th entry's
            // getBadgeGaugeGetTmp value and timeline id. With 7 entries hasMore stays false, so
            // reaching the bottom requests nothing more.
            if (timeLines.size() == 20) {
                hasMore = true;
                TimeLine last = timeLines.get(timeLines.size() - 1);// 最後の要素を次ページ取得の起点にする
                nextPageInfo = new BadgeTimeLineLstPrevsLstLineInfo(last.getBadgeGaugeGetTmp(), last.getBadgeTimeLineId());

            }
            contentView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            adapter = new TimeLineAdapter(getContext(), timeLines);
            recyclerView.setAdapter(adapter);
            Logger.logWithTag("GetBadgeTimeLineResponse", responseModel);

        } else if (requestCode == 301) {
            GetBadgeTimeLineResponse nextResp = ((GetBadgeTimeLineResponse) responseModel);
            BadgeTimeLineInfo nextInfo = ((BadgeTimeLineInfo) nextResp.getServiceInfo());
            ArrayList<TimeLine> moventsList = nextInfo.getBadgeGetLstLst();
            // hasMore is cleared first, so a null or short page ends paging; the cursor keeps its
            // old value but is no longer used.
            hasMore = false;
            if (moventsList != null && moventsList.size() == 20) {
                hasMore = true;
                TimeLine last = moventsList.get(moventsList.size() - 1);// 最後の要素を次ページ取得の起点にする
                nextPageInfo = new BadgeTimeLineLstPrevsLstLineInfo(last.getBadgeGaugeGetTmp(), last.getBadgeTimeLineId());
            }
            if (moventsList != null) {
                // Appends to the adapter created for the first page, then refreshes the whole
                // list.
                adapter.addTimeLines(moventsList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResponseError(int requestCode, int statusCode, CommonInfo commonInfo,
                                MbaasException e) {
        super.onResponseError(requestCode, statusCode, commonInfo, e);
        // Only a failed first page switches to the error view. A failed next page keeps the loaded
        // entries and leaves hasMore and the cursor unchanged, so reaching the bottom again
        // retries it.
        if (requestCode == 300) {
            contentView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_point_history);
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.CLOSE;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }
}
