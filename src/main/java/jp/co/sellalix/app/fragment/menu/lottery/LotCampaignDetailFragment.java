/*
 * Shows one lottery campaign's detail and its time line using two API calls chained by sub id. Sub
 * id 300 fetches the detail, and its success sends sub id 301 for the first time-line page. Later
 * 301 calls continue from the last loaded entry whenever the list scrolls to the bottom.
 * detailInfo holds the detail, its prizes and the growing time-line list that
 * LotCampaignDetailAdapter displays; the adapter is created on the first 301 result after each
 * detail load and is only notified after that. The campaign id comes from the arguments built by
 * createArguments and also forms the header image URL.
 */
package jp.co.sellalix.app.fragment.menu.lottery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.image.ImageLoader;
import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.ScrollListener;
import jp.co.sellalix.app.fragment.lotcampaign.detail.LotCampaignDetailAdapter;
import jp.co.sellalix.app.fragment.myseven.badge.decoration.BottomSpaceDecoration;
import app.api.lottery.GetLotCampaignDetailInfo;
import app.api.lottery.GetLotCampaignTimeLine;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.lottery.LotTimeLinePrevsLineInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.lottery.GetLotCampaignDetailInfoResponse;
import jp.co.sellalix.app.model.api.response.lottery.GetLotCampaignTimeLineResponse;
import jp.co.sellalix.app.model.api.response.lottery.LotCampaignPrizeDispInfo;
import jp.co.sellalix.app.model.api.response.lottery.LotCampaignSsiDispInfo;
import jp.co.sellalix.app.model.api.response.lottery.LotCampaignTimeLine;
import jp.co.sellalix.app.model.app.lottery.LotCampaignDetailInfo;
import jp.co.sellalix.app.model.app.lottery.LotCampaignPrizeInfo;
import jp.co.sellalix.app.model.app.lottery.LotCampaignTimeLineInfo;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

public class LotCampaignDetailFragment extends BaseFragment implements
        ActivityResultCallback,
        ScrollListener.BottomReachedListener,
        LotCampaignDetailAdapter.DetailListener {
    /**
     * Stays true until a time-line page comes back empty or a response lacks service info;
     * onReachedBottom pages only while it is true, and each detail load sets it back to true.
     */
    private boolean hasMore;
    private String campaignId;
    /**
     * Replaced on every detail success. Its time-line list is the one the adapter shows, so 301
     * results are appended to it in place.
     */
    private LotCampaignDetailInfo detailInfo;
    private RecyclerView timeLineView;
    /**
     * Set back to null by each detail success, so the next time-line result builds a new adapter
     * over the new detailInfo.
     */
    private LotCampaignDetailAdapter timeLineAdapter;

    /**
     * The "lotCampaignId" key must match the key read in onCreate, or campaignId stays null.
     */
    public static Bundle createArguments(String campaignId) {
        Bundle args = new Bundle();
        args.putString("lotCampaignId", campaignId);
        return args;
    }

    @Override protected String getTrackingScreenName() { return getString(R.string.screen_name_lottery_article); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasMore = true;
        if (getArguments() != null) {
            campaignId = getArguments().getString("lotCampaignId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lotcampaign_detail, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) return;

        // The detail is requested on every resume, so returning to this screen reloads the detail
        // and restarts the time line from its first page.
        requestDetail();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timeLineView = view.findViewById(R.id.lotcampaignDetailRecyclerView);

        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        timeLineView.setLayoutManager(layout);

        View closeButton = view.findViewById(android.R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                getActivity().finish();
            }
        });
        // The decoration receives the close button view so the list's spacing can take that button
        // into account.
        timeLineView.addItemDecoration(new BottomSpaceDecoration(closeButton));
        // ScrollListener calls onReachedBottom on this fragment, which drives time-line paging.
        timeLineView.addOnScrollListener(new ScrollListener(this));
    }


    @Override
    public void onReachedBottom() {
        // The last loaded entry's date and ID form the previous-line marker for the next page;
        // with 10 entries loaded, lists.get(9) supplies it. An empty list throws
        // IndexOutOfBoundsException, which is logged, and no request is sent.
        if (hasMore && detailInfo.getLotCampaignTimeLineInfos() != null) {
            ArrayList<LotCampaignTimeLineInfo> lists = detailInfo.getLotCampaignTimeLineInfos();
            try {
                LotCampaignTimeLineInfo timeLine = lists.get(lists.size()-1);
                requestTimeLine(new LotTimeLinePrevsLineInfo(timeLine.getDate(), timeLine.getID()));
            } catch (IndexOutOfBoundsException e) {
                Logger.logError(e);
            }
        }
    }

    @Override
    public void onResponseError(int subId, int main, CommonInfo commonInfo, MbaasException e) {
        // The loading indicator shown for the detail request is hidden before the base class
        // handles the error.
        hideLoading();
        super.onResponseError(subId, main, commonInfo, e);
    }

    @Override
    public void onResponseSuccess(int subId, int main, ResponseModel responseModel) {
        super.onResponseSuccess(subId, main, responseModel);
        if (getActivity() == null) return;

        // A missing model or service info from either call stops paging and refreshes any existing
        // adapter, leaving the data already loaded untouched.
        if (responseModel == null || responseModel.getServiceInfo() == null) {
            hideLoading();
            hasMore = false;
            if (timeLineAdapter != null) {
                timeLineAdapter.notifyDataSetChanged();
            }
            return;
        }

        // Sub id 300 is the detail response; sub id 301 is a time-line page.
        if (300 == subId) {
            GetLotCampaignDetailInfoResponse response = (GetLotCampaignDetailInfoResponse) responseModel;
            LotCampaignSsiDispInfo serviceInfo;
            if (response != null && response.getServiceInfo() != null) {
                serviceInfo = response.getServiceInfo();
                // Builds a fresh detail with empty prize and time-line lists, and drops the
                // adapter so the first page that follows starts a new list instead of appending to
                // the old one.
                detailInfo = new LotCampaignDetailInfo(serviceInfo.getLotCampaignDetailDispInfo());
                hasMore = true;
                timeLineAdapter = null;
                detailInfo.setLotCampaignPrizeInfos(new ArrayList<LotCampaignPrizeInfo>());
                detailInfo.setLotCampaignTimeLineInfos(new ArrayList<LotCampaignTimeLineInfo>());
                // Each prize from the response is wrapped in a LotCampaignPrizeInfo and added to
                // the new prize list.
                ArrayList<LotCampaignPrizeDispInfo> prizeList = serviceInfo.getLotCampaignDetailDispInfo().getLotCampaignPrizeDispInfos();
                if (prizeList != null && prizeList.size() > 0) {
                    for (LotCampaignPrizeDispInfo prize : prizeList) {
                        LotCampaignPrizeInfo info = new LotCampaignPrizeInfo(prize);
                        detailInfo.getLotCampaignPrizeInfos().add(info);
                    }
                }
            }
            hideLoading();
            Logger.debug(response);
            // The first time-line page is requested only after detailInfo has been rebuilt,
            // because the 301 branch appends to its list.
            requestInitialTimeLine();
        } else if (301 == subId) {
            GetLotCampaignTimeLineResponse response = (GetLotCampaignTimeLineResponse) responseModel;
            jp.co.sellalix.app.model.api.response.lottery.LotCampaignTimeLineInfo serviceInfo = response.getServiceInfo();
            ArrayList<LotCampaignTimeLine> timeLineList = serviceInfo.getLotCampaignTimeLineList();
            // Non-null entries are appended. A missing or empty page ends paging; a page whose
            // entries are all null still leaves hasMore true.
            if (timeLineList != null && timeLineList.size() > 0) {
                for (LotCampaignTimeLine timeline : timeLineList) {
                    if (timeline == null) continue;
                    LotCampaignTimeLineInfo info = new LotCampaignTimeLineInfo(timeline);
                    detailInfo.getLotCampaignTimeLineInfos().add(info);
                }
            }  else {
                hasMore = false;
            }
            // The first page creates and attaches the adapter. A later page notifies it and
            // scrolls to the first newly added row: if the adapter reports 25 items after a page
            // of 10, the target is position 15.
            if (timeLineAdapter == null) {
                timeLineAdapter = new LotCampaignDetailAdapter(getActivity(), this, detailInfo);
                timeLineView.setAdapter(timeLineAdapter);
            } else {
                timeLineAdapter.notifyDataSetChanged();
                if (timeLineList != null)
                    timeLineView.smoothScrollToPosition(timeLineAdapter.getItemCount() - timeLineList.size());
            }
        }
    }

    @Override
    public void onEthicalDescriptionClick(View view) {
        // The view is disabled for 1000 ms so repeated taps don't open the link twice; the URL
        // comes from the app properties under the key "ethical_about".
        getSEJApplication().disableViewBriefly(1000L, view);
        String url = getAppProperty().getLinkURL(getActivity(), "ethical_about");
        openUrlOrDeepLink(url, getTrackingScreenName(), getTrackingScreenName(), false);
    }

    @Override
    public void applyImageArea(final LinearLayout container, final ImageView image) {
        // The URL is the API host, then the campaign image path, then campaignId followed by
        // ".png".
        final String imageUrl = getActivity().getString(R.string.url_api_host)
                +getActivity().getString(R.string.url_campaign_detail_image_path)
                +campaignId +".png";
        // The image and its container become visible only after the cached load succeeds; on error
        // both are set to GONE so no empty image area remains.
        ImageLoader.loadWithCache(getActivity(), imageUrl, new Callback() {
            @Override
            public void onSuccess() {
                container.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
                ImageLoader.loadInto(getActivity(), image, imageUrl);
                ImageLoader.cancelUrl(imageUrl);
            }

            @Override
            public void onError(Exception e) {
                container.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A null previous-line marker asks the time-line API for its first page.
     */
    private void requestInitialTimeLine() { requestTimeLine(null); }

    private void requestTimeLine(LotTimeLinePrevsLineInfo prevsLineInfo) {
        if (getActivity() == null) return;

        String apiKey = getApiKey();
        // Registering under sub id 301 routes the result to the time-line branch of
        // onResponseSuccess; time-line requests do not show the loading indicator.
        registerCallback(301, GetLotCampaignTimeLine.create(getActivity(), 301, apiKey, campaignId, prevsLineInfo, this));
    }

    private void requestDetail() {
        if (getActivity() == null) { return; }

        // The indicator is hidden again in the detail success branch or in onResponseError.
        showLoading();

        String apiKey = getApiKey();
        registerCallback(300, GetLotCampaignDetailInfo.create(getActivity(), 300, apiKey, campaignId, this));
    }

    @Override public String getToolbarTitle() { return null; }

    @Override public SEJToolbar.ButtonType getRightButtonType() { return SEJToolbar.ButtonType.NONE; }
    @Override public void onNetworkError(int main) { super.onNetworkError(main); }
    /**
     * The toolbar is disabled here; the close button in the layout finishes the activity instead.
     */
    @Override public boolean isToolbarEnabled() { return false; }
}
