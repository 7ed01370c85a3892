/*
 * Shows one badge's detail screen with a paged timeline of its events. The badge arrives as a
 * parcelable argument, its event list is reset, and the same object is handed to the adapter. The
 * first page is requested when the adapter is first built, and each successful response appends
 * its non-null TimeLine entries as BadgeEventInfo rows before refreshing the adapter. Reaching the
 * bottom of the list asks for the next page, keyed by the last event's date and ID, until a
 * response without entries or without service info clears hasMorePages.
 */
package jp.co.sellalix.app.fragment.myseven.badge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.LinearLayoutManagerWrapper;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.ScrollListener;
import jp.co.sellalix.app.fragment.myseven.badge.adapter.BadgeDetailAdapter;
import jp.co.sellalix.app.fragment.myseven.badge.decoration.BottomSpaceDecoration;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.badge.BadgeTimeLineLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.badge.BadgeTimeLineInfo;
import jp.co.sellalix.app.model.api.response.badge.GetBadgeTimeLineResponse;
import jp.co.sellalix.app.model.api.response.badge.TimeLine;
import jp.co.sellalix.app.model.app.badge.BadgeDetailInfo;
import jp.co.sellalix.app.model.app.badge.BadgeEventInfo;
import jp.co.sellalix.app.view.SEJToolbar;

import jp.co.sellalix.app.common.Logger;
import app.api.ApiResponseListener;
import app.api.badge.BadgeTimeLineLoader;

import sinm.oc.mz.exception.MbaasException;

public class BadgeDetailFragment extends BaseFragment implements ApiResponseListener, ScrollListener.BottomReachedListener, BadgeDetailAdapter.DetailListener {

    /**
     * The same instance is given to the adapter, and responses append to its event list in place
     * rather than replacing it.
     */
    private BadgeDetailInfo badgeDetail;
    private BadgeDetailAdapter adapter;
    /**
     * Starts true in onCreate and turns false once a response has no entries or no service info;
     * after that, onReachedBottom sends nothing more.
     */
    private boolean hasMorePages;

    /**
     * Stores the badge under the key that onCreate reads back.
     */
    public static Bundle createArguments(BadgeDetailInfo badgeDetail) {
        Bundle args = new Bundle();
        args.putParcelable("badgeDetailInfo", badgeDetail);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasMorePages = true;
        if (getArguments() != null) {
            badgeDetail = getArguments().getParcelable("badgeDetailInfo");
        }
        // Replaces any events carried in the argument with an empty list, so the timeline holds
        // only the pages loaded by this fragment.
        badgeDetail.setBadgeEventInfos(new ArrayList<>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_badge_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.badgeDetailRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getActivity()));
        // The adapter and the first request happen once per fragment instance; when the view is
        // recreated, the existing adapter and its loaded events are reattached without another
        // request.
        if (adapter == null) {
            adapter = new BadgeDetailAdapter(getActivity(), badgeDetail, this);
            loadFirstPage();

        }

        recyclerView.setAdapter(adapter);
        View closeButton = view.findViewById(android.R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        recyclerView.addItemDecoration(new BottomSpaceDecoration(closeButton));
        // The listener is given this fragment as its BottomReachedListener, so scrolling to the
        // end drives paging through onReachedBottom.
        recyclerView.addOnScrollListener(new ScrollListener(this));
    }

    private void loadFirstPage() {
        // A null cursor marks the first page; later pages pass the date and ID of the last shown
        // event.
        requestTimeLine(null);
    }

    private void requestTimeLine(BadgeTimeLineLstPrevsLstLineInfo lastInfo) {
        if (!hasValidRank()) {
            // バッジ未取得・個数が0の場合は、まだ取得していないためタイムラインAPIリクエストを送らない
            return;
        }
        String sessionId = getSessionId();
        // Id 300 is the value onResponseSuccess checks to accept this loader's result, and the
        // loader carries the badge id and the paging cursor.
        putPendingFragment(300, BadgeTimeLineLoader.createDefault(getActivity().getApplicationContext(), 300, sessionId, badgeDetail.getId(), lastInfo, this));
    }

    private boolean hasValidRank() {
        final boolean isValidRank;
        // Only the no-rank name is checked further: a numerator that is empty or "0" gives false,
        // and "3" gives true; any other rank name is always valid.
        if (getString(R.string.badge_no_rank).equals(badgeDetail.getRankName())) {
            isValidRank = !TextUtils.isEmpty(badgeDetail.getNumerator()) && !"0".equals(badgeDetail.getNumerator());
        } else {
            isValidRank = true;
        }
        return isValidRank;
    }

    @Override
    public void onMoreConditionsClick(String rank) {
        getSeApplication().sendGaHitOrScreen(getString(R.string.event_category_read_more), getString(R.string.event_action_open_badge_task), getString(R.string.event_label_format1, rank));
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_myseven_badge, badgeDetail.getId());
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onResponseSuccess(int id, int requestCode, ResponseModel responseModel) {
        super.onResponseSuccess(id, requestCode, responseModel);

        if (id != 300) {
            // どのAPIリクエストかチェック
            return;
        }

        // A missing body ends paging, so further scrolling does not keep re-sending the request.
        if (responseModel == null || responseModel.getServiceInfo() == null) {
            hasMorePages = false;
            return;
        }

        BadgeTimeLineInfo badgeTimeLineInfo = ((GetBadgeTimeLineResponse) responseModel).getServiceInfo();
        ArrayList<TimeLine> lines = badgeTimeLineInfo.getBadgeGetLstLst();
        // A null or empty page ends paging, while a null line inside a page is skipped without
        // ending it.
        if (lines != null && lines.size() > 0) {
            for (TimeLine line : lines) {
                if (line == null) {
                    continue;
                }
                BadgeEventInfo event = new BadgeEventInfo(line);
                badgeDetail.getBadgeEventInfos().add(event);
            }
        } else {
            hasMorePages = false;
        }

        // This runs before notifyDataSetChanged, so the refresh draws with the updated title
        // state.
        adapter.updateEventTitleVisibility();
        // The whole list is refreshed, since new events add rows after the existing ones.
        adapter.notifyDataSetChanged();

        Logger.logWithTag("GetBadgeTimeLineResponse", responseModel);
    }

    @Override
    public void onReachedBottom() {
        if (!hasMorePages) {
            return;
        }
        // With no events there is no cursor to page from; the first page comes only from
        // onViewCreated.
        if (badgeDetail == null || !badgeDetail.hasBadgeEventInfos()) {
            return;
        }
        ArrayList<BadgeEventInfo> events = badgeDetail.getBadgeEventInfos();
        try {
            // The cursor is built from the last event; with 20 events, for example, that is index
            // 19.
            BadgeEventInfo lastItem = events.get(events.size() - 1);
            BadgeTimeLineLstPrevsLstLineInfo lastInfo = new BadgeTimeLineLstPrevsLstLineInfo(lastItem.getDate(), lastItem.getID());
            requestTimeLine(lastInfo);
        } catch (IndexOutOfBoundsException e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onQuestionClick() {
        AppProperty prop = getAppProperty();
        String targetUrl = prop.getLinkURL(getActivity(), "sejapp_about_badge");
        openUrlNewTab(targetUrl, getString(R.string.screen_name_myseven_badge_about), getScreenName(), null, false, false);
    }

    @Override
    public void onResponseError(int id, int requestCode, CommonInfo commonInfo, MbaasException e) {
        super.onResponseError(id, requestCode, commonInfo, e);
    }

}
