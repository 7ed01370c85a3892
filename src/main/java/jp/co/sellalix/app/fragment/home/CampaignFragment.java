package jp.co.sellalix.app.fragment.home;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

import jp.co.sellalix.app.R;
import app.api.ApiError;
import app.api.ApiResponseListener;
import app.api.campaign.CampaignContentListTask;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.fragment.ScrollListener;
import jp.co.sellalix.app.fragment.adapter.CampaignAdapter;
import jp.co.sellalix.app.fragment.campaign.CampaignBannerDecoration;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.campaign.CampaignLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.campaign.CampaignContentInfo;
import jp.co.sellalix.app.model.api.response.campaign.GetCampaignContentListResponse;
import jp.co.sellalix.app.model.app.topic.CampaignInfo;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

public class CampaignFragment extends jp.co.sellalix.app.fragment.BaseFragment implements ApiResponseListener, ActivityResultCallback, ScrollListener.BottomReachedListener, CampaignAdapter.CampaignListener
{
    private static final int REQUEST_ERROR = 200;

    private List<CampaignInfo> campaigns;
    private RecyclerView recyclerView;
    private CampaignAdapter adapter;
    private View noCampaignMessage;
    private boolean canLoadMore;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        canLoadMore = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_campaign, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new CampaignAdapter(getActivity().getApplicationContext(), this, campaigns);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollListener(this));
        recyclerView.addItemDecoration(new CampaignBannerDecoration(getActivity()));
        noCampaignMessage = view.findViewById(R.id.noCampaignMessage);
    }

    @Override
    public String getToolbarTitle()
    {
        return null;
    }

    @Override
    public SEJToolbar.TitleType getTitleType()
    {
        return SEJToolbar.TitleType.LOGO;
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType()
    {
        return SEJToolbar.ButtonType.MENU;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType()
    {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void updateLoadingState()
    {
        if (campaigns == null || campaigns.size() == 0) {
            loadCampaigns();
        }
        if (adapter != null && campaigns != null && campaigns.size() > 0) {
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            updateEmptyState();
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle extras)
    {
        if (requestCode == REQUEST_ERROR && resultCode == Dialog.BUTTON_POSITIVE) {
            logout();
        }
    }

    @Override
    public void onCampaignClicked(String url)
    {
        if (getActivity() == null) {
            return;
        }

        AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(), getString(R.string.screen_name_home_campaign));
        openUrlOrDeepLink(
                url,
                getString(R.string.screen_name_home_campaign_article),
                getString(R.string.screen_name_home_campaign),
                true
        );
    }

    @Override
    public void onBannerDismissClicked()
    {
    }

    @Override
    public void onBannerClicked()
    {
    }

    @Override
    public void onReachedBottom()
    {
        if (canLoadMore && adapter != null && adapter.getItemCount() != 0) {
            loadCampaigns();
        }
    }

    @Override
    public void onNetworkError(int state)
    {
        super.onNetworkError(state);
        updateEmptyState();
    }

    @Override
    public void onResponseError(int requestCode, int errorType, CommonInfo response, MbaasException exception)
    {
        if (getActivity() == null) {
            return;
        }

        endLoading();

        updateEmptyState();

        if (requestCode == 302 && ApiError.RELOGIN_TERMINAL_REGISTRATION.matchesResult(response)) {
            final String errorMessage = ApiError.getDisplayMessage(getActivity(), errorType, response);

            CommonDialogFactory.showErrorWithTitle(REQUEST_ERROR, CampaignFragment.this, getFragmentManager(), errorMessage, false);
        } else {
            super.onResponseError(requestCode, errorType, response, exception);
        }
    }

    @Override
    public void onResponseSuccess(int requestCode, int status, ResponseModel responseModel)
    {
        super.onResponseSuccess(requestCode, status, responseModel);

        if (getActivity() == null) {
            return;
        }

        endLoading();

        if (requestCode == 302) {
            if (responseModel == null || responseModel.getServiceInfo() == null) {
                canLoadMore = false;
                updateEmptyState();
                return;
            }

            GetCampaignContentListResponse response = (GetCampaignContentListResponse)responseModel;

            if (campaigns != null && campaigns.size() != 0) {
                campaigns.addAll(CampaignInfo.getCampaignInfoList(((CampaignContentInfo) response.getServiceInfo()).getCampaignCntnsInfoLst()));
            } else {
                campaigns = CampaignInfo.getCampaignInfoList(((CampaignContentInfo) response.getServiceInfo()).getCampaignCntnsInfoLst());
            }

            if (((CampaignContentInfo) response.getServiceInfo()).getCampaignCntnsInfoLst() == null || ((CampaignContentInfo) response.getServiceInfo()).getCampaignCntnsInfoLst().size() == 0) {
                canLoadMore = false;
            }

            if (adapter != null) {
                int startPos = adapter.getItemCount();
                adapter.setCampaigns(campaigns);
                if (startPos > 0 && startPos < adapter.getItemCount()) {
                    adapter.notifyItemRangeInserted(startPos, adapter.getItemCount() - startPos);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            updateEmptyState();
        }
    }

    private void loadCampaigns()
    {
        SEJApplication application = getSEJApplication();
        if (application == null) {
            return;
        }

        final String omniToken = application.getLoginToken();
        final String appToken = application.getPopinfoId();
        final String userKind = (omniToken != null) ? "0" : "1";
        // Only one of the two tokens is sent
        final String guestToken = (omniToken != null) ? null : appToken;

        final CampaignLstPrevsLstLineInfo prevLine = (adapter != null && adapter.getLastCampaign() != null) ? CampaignLstPrevsLstLineInfo.newInstance(adapter.getLastCampaign()) : null;

        showLoadingSpinner();
        registerCallback(
                302,
                CampaignContentListTask.create(
                        application,
                        302,
                        omniToken,
                        guestToken,
                        userKind,
                        10,
                        prevLine,
                        this
                )
        );
    }

    private void updateEmptyState()
    {
        if (adapter == null || adapter.getItemCount() == 0) {
            noCampaignMessage.setVisibility(View.VISIBLE);
        } else {
            noCampaignMessage.setVisibility(View.GONE);
        }
    }
}
