package jp.co.sellalix.app.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import app.api.ApiError;
import app.omni.OmniResultCallback;
import app.omni.OmniRequest;
import app.member.token.ReferMemberInfoRequest;
import app.api.news.GetNewsUnreadNumberTask;
import jp.co.sellalix.app.api.weather.WeatherManager;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.UrlUtils;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.FacebookWebViewFragment;
import jp.co.sellalix.app.fragment.InstagramWebViewFragment;
import jp.co.sellalix.app.fragment.NewProductWebViewFragment;
import jp.co.sellalix.app.fragment.TabContentFragment;
import jp.co.sellalix.app.fragment.TwitterWebViewFragment;
import jp.co.sellalix.app.fragment.myseven.nanaco.CheckBalanceFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.news.GetNewsUnreadNumberResponse;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.weather.WeatherInfo;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.TopicsTabLayoutIndicator;

import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;
import sinm.oc.mz.exception.MbaasException;

public class HomeFragment extends BaseFragment
{
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    private jp.co.sellalix.app.view.myseven.WeatherView weatherView;
    private WeatherManager weatherManager;

    /**
     * Selects the topics tab requested by the application
     * @return true if a tab was selected
     */
    private boolean selectPendingTab()
    {
        UrlUtils.DeepLinkAction event = getSEJApplication().getPendingDeepLinkAction();

        if (viewPager != null && event != null) {
            if (event ==  UrlUtils.DeepLinkAction.Pickup) {
                viewPager.setCurrentItem(0);
                return true;
            } else if (event == UrlUtils.DeepLinkAction.NewItem) {
                viewPager.setCurrentItem(1);
                return true;
            } else if (event == UrlUtils.DeepLinkAction.Campaign) {
                viewPager.setCurrentItem(2);
                return true;
            }
        }

        return false;
    }

    private void trackScreenName()
    {
        int resIdForScreenName = 0;
        SEJApplication application = getSEJApplication();
        if ((tabLayout != null)) {
            switch (tabLayout.getSelectedTabPosition()) {
                case 0:
                    if(isOnMainTabSelected()) {
                        resIdForScreenName = R.string.screen_name_home_pickup;
                    } else {
                        return;
                    }
                    break;
                case 1:
                    if(isOnMainTabSelected()){
                        resIdForScreenName = R.string.screen_name_home_newly;
                    } else {
                        return;
                    }
                    break;
                case 2:
                    if(isOnMainTabSelected()) {
                        resIdForScreenName = R.string.screen_name_home_campaign;
                    } else {
                        return;
                    }
                    break;
                case 3:
                    if(isOnMainTabSelected()){
                        resIdForScreenName = R.string.screen_name_home_twitter;
                    } else {
                        return;
                    }
                    break;
                case 4:
                    if(isOnMainTabSelected()) {
                        resIdForScreenName = R.string.screen_name_home_instagram;
                    } else {
                        return;
                    }
                    break;
                case 5:
                    if(isOnMainTabSelected()) {
                        resIdForScreenName = R.string.screen_name_home_facebook;
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }
            application.sendScreenView(getString(resIdForScreenName));
        }
    }

    @Override
    public SEJToolbar.TitleType getTitleType()
    {
        return SEJToolbar.TitleType.LOGO;
    }

    @Override
    public String getToolbarTitle()
    {
        return null;
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType()
    {
        return SEJToolbar.ButtonType.MENU;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType()
    {
        return SEJToolbar.ButtonType.BARCODE;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    )
    {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        tabLayout = rootView.findViewById(R.id.homeTab);
        tabLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        viewPager = rootView.findViewById(R.id.homePager);

        TopicsTabLayoutIndicator tabIndicator = rootView.findViewById(R.id.tabIndicator);
        tabIndicator.setTabLayout(tabLayout);

        ((MainActivity) getActivity()).findViewById(R.id.header_new_borderline).setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_home).setBackground(getResources().getDrawable(R.drawable.tab_new_home_off));
        ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_coupon).setBackground(getResources().getDrawable(R.drawable.tab_new_coupon_off));
        ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_topics).setBackground(getResources().getDrawable(R.drawable.tab_new_topics_on));
        ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_mile).setBackground(getResources().getDrawable(R.drawable.tab_new_mile_off));

        // Weather view
        weatherView = rootView.findViewById(R.id.weather_view);
        if (getSEJApplication().hasStoredAppProperty()) {
            weatherView.setVisibility(View.VISIBLE);
            weatherManager = new WeatherManager(getContext());
            weatherView.getPrefectureChangeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isNavEnabled()) return;
                    disableNavTemporarily();

                    changeUserInfo();
                }
            });
        } else {
            weatherView.setVisibility(View.GONE);
        }

        return rootView;
    }

    private void changeUserInfo() {
        String url;
        // Clear the stored prefecture so it is fetched again on resume
        WeatherManager.setPrefecture("");

        SEJApplication application = getSEJApplication();
        if (application == null || !(application.hasStoredAppProperty())) {
            return;
        }

        MemberInfo memberInfo = AppPrefs.getMemberInfo(application);
        AppProperty property = getAppProperty();
        if (memberInfo == null || property == null) {
            return;
        }

        String screenName = memberInfo.isRegularMember() ?
                "omni7_change_userinfo" : "appuser_change_userinfo";
        AppPrefs.setPreDeeplinkInfo(getContext(), screenName);
        url = property.getLinkURL(getActivity(),screenName);
        AppPrefs.setPreDeeplinkInfoUrl(getContext(), url);
        AppPrefs.setPreDeeplinkInfoClearView(getContext(), true);
        AppPrefs.setPreDeeplinkInfoCellTypeText(getContext(),  getScreenName());

        String param = "appid=omni7&ksappcd=01&toparam=";
        url = CheckBalanceFragment.buildStateUrl(getContext(), "?" + param);
        openUrlDefault(url);
    }

    @Override
    public void onDestroyView()
    {
        viewPager.setAdapter(null);
        viewPager = null;
        pagerAdapter = null;
        tabLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        trackScreenName();

        String apiToken = getApiKey();
        if (apiToken == null) {
            registerCallback(301, GetNewsUnreadNumberTask.create(getContext(), 301, "0", this));
        } else {
            registerCallback(301, GetNewsUnreadNumberTask.createForContent(getContext(), 301, getSEJApplication().getLoginToken(), "0", this));
        }

        if (weatherView.getVisibility() == View.VISIBLE){
            weatherManager.refresh();
            if (isNetworkConnected()) {
                if (WeatherManager.getPrefecture().isEmpty()) {
                    ReferMemberInfoRequest.create().refer(new OmniResultCallback<AppMemberInfoReferOVO>() {
                        @Override
                        public void onError(AppMemberInfoReferOVO result, MbaasException e) {
                            onMemberInfoError(result, e);
                        }

                        @Override
                        public void onComplete(AppMemberInfoReferOVO result, MbaasException e) {
                            onMemberInfoLoaded(result, e);
                        }

                        public void onMemberInfoError(AppMemberInfoReferOVO result, MbaasException e)
                        {
                            weatherView.setEmptyDisplay(weatherManager.getDateText());
                        }

                        public void onMemberInfoLoaded(AppMemberInfoReferOVO result, MbaasException e)
                        {
                            WeatherManager.setPrefecture(OmniRequest.isOmniRegistration(result) ? result.getMemberBasicInfo().getAddressPrefectures()
                                    : result.getAppCmnInfoMstInfo() != null ? result.getAppCmnInfoMstInfo().getResidenceName() : "");

                            showWeather();
                        }
                    });

                } else {
                    showWeather();
                }
            } else {
                weatherView.setEmptyDisplay(weatherManager.getDateText());
            }
        }
    }

    private void showWeather() {
        weatherManager.loadWeather(new WeatherManager.WeatherListener() {
            @Override
            public void onFailure() {
                weatherView.setEmptyDisplay(weatherManager.getDateText());
            }

            @Override
            public void onSuccess(@NonNull final WeatherInfo weatherInfo) {
                weatherView.setDateText(weatherManager.getDateText());
                weatherView.setWeatherIcon(weatherInfo.getWeatherIconNumber());
                weatherView.setPrefectureCode(weatherInfo.getPrefectureCode());
                weatherView.setTemperatures(weatherInfo.getHighTemperatureText(), weatherInfo.getLowTemperatureText());
                weatherView.setRainfallProbabilityText(weatherInfo.getRainfallProbabilityText());
            }
        });
    }

    @Override
    public void onResponseError(int requestCode, int responseMessageId, CommonInfo commonInfo, MbaasException exception)
    {
        Logger.debug("AppCenter.onError requestCode:" + requestCode);
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        final String errorMessage =  ApiError.getDisplayMessage(activity, responseMessageId, commonInfo);

        CommonDialogFactory.showDefaultDialog(0, null, getFragmentManager(), errorMessage);
    }

    @Override
    public void onResponseSuccess(int requestCode, int statusCode, ResponseModel responseModel)
    {
        super.onResponseSuccess(requestCode, statusCode, responseModel);
        endLoading();

        if (requestCode == 301 && responseModel != null && responseModel.getServiceInfo() != null) {
            GetNewsUnreadNumberResponse response = (GetNewsUnreadNumberResponse) responseModel;

            if (response.getServiceInfo().getOsrseUnreadNumb()>0){
                getSEJApplication().notifyStopListeners();
            }

            MainActivity activity = (MainActivity) getActivity();
            int unreadNumber = response.getServiceInfo().getOsrseUnreadNumb();
            if (unreadNumber > 0) {
                activity.showNewsBadge(unreadNumber);
            } else {
                activity.hideNewsBadge();
            }
            AppPrefs.setNewsUnread(getContext(), unreadNumber);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        refreshToolbarAndLoading();
        setupTabs();
    }

    private int getTopicsTabPosition()
    {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getInt("topicsTabPosition", 0);
        }
        return 0; // default
    }

    private void setTabTitle(int position, String title)
    {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.setText(title);
        }
    }

    @NonNull
    public static HomeFragment newInstance(int topicsTabPosition)
    {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("topicsTabPosition", topicsTabPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupTabs()
    {
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getFragmentManagerCompat());

        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(getTopicsTabPosition());
        viewPager.setOffscreenPageLimit(6);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                TabContentFragment fragment = (TabContentFragment)pagerAdapter.getItem(tab.getPosition());
                fragment.preload = true;
                trackScreenName();
                BaseFragment contentFragment = fragment.getContentFragment();

                if (contentFragment != null) {
                    contentFragment.updateLoadingState();
                }
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).onTopicsTabSelected(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                TabContentFragment fragment = (TabContentFragment)pagerAdapter.getItem(tab.getPosition());
                fragment.preload = false;
                BaseFragment contentFragment = fragment.getContentFragment();

                if (contentFragment != null) {
                    contentFragment.onViewPrepared();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });

        // Set the tab titles
        setTabTitle(1, getString(R.string.topics_tab_new_product));
        setTabTitle(0, getString(R.string.topics_tab_pickup));
        setTabTitle(2, getString(R.string.topics_tab_campaign));

        // Social media tabs
        setTabTitle(3, getString(R.string.topics_tab_twitter));
        setTabTitle(4, getString(R.string.topics_tab_instagram));
        setTabTitle(5, getString(R.string.topics_tab_facebook));

        // when the view is prepared, calls updateLoadingState for the visible tab
        if (viewPager != null) {
            viewPager.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (viewPager != null && !selectPendingTab()) {
                        if (viewPager.getCurrentItem() != getTopicsTabPosition()) {
                            viewPager.setCurrentItem(getTopicsTabPosition(), false);
                        } else if (pagerAdapter != null && pagerAdapter.getCurrentTabFragment(viewPager) != null &&
                                pagerAdapter.getCurrentTabFragment(viewPager).getContentFragment() != null) {
                            pagerAdapter.getCurrentTabFragment(viewPager).getContentFragment().updateLoadingState();
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getMainTabIndex()
    {
        return 3;
    }

    @Override
    public FragmentManager getFragmentManagerCompat()
    {
        return getChildFragmentManager();
    }

    private class TabPagerAdapter extends FragmentPagerAdapter
    {
        private Map<Integer, TabContentFragment> fragments = new HashMap<>();

        private TabPagerAdapter(FragmentManager fm)
        {
            super(fm);

            // 新商品
            fragments.put(
                    1,
                    TabContentFragment.createWithArgs(
                            NewProductWebViewFragment.class,
                            NewProductWebViewFragment.createArgumentsWithTab(
                                    getActivity(),
                                    null,
                                    null,
                                    3
                            )
                    )
            );

            // ピックアップ
            fragments.put(
                    0,
                    TabContentFragment.create(PickupFragment.class)
            );

            // キャンペーン
            fragments.put(
                    2,
                    TabContentFragment.create(CampaignFragment.class)
            );

            // Twitter
            fragments.put(
                    3,
                    TabContentFragment.createWithArgs(
                            TwitterWebViewFragment.class,
                            TwitterWebViewFragment.createArgumentsWithTab(
                                    getActivity(),
                                    null,
                                    null,
                                    3
                            )
                    )
            );

            // Instagram
            fragments.put(
                    4,
                    TabContentFragment.createWithArgs(
                            InstagramWebViewFragment.class,
                            InstagramWebViewFragment.createArgumentsWithTab(
                                    getActivity(),
                                    null,
                                    null,
                                    3
                            )
                    )
            );

            // Facebook
            fragments.put(
                    5,
                    TabContentFragment.createWithArgs(
                            FacebookWebViewFragment.class,
                            FacebookWebViewFragment.createArgumentsWithTab(
                                    getActivity(),
                                    null,
                                    null,
                                    3
                            )
                    )
            );
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position)
        {
            Object item = super.instantiateItem(container, position);
            if (item instanceof TabContentFragment) {
                fragments.put(position, (TabContentFragment) item);
            }
            return item;
        }

        TabContentFragment getCurrentTabFragment(ViewPager viewPager)
        {
            return (TabContentFragment)getItem(viewPager.getCurrentItem());
        }

        @Override
        public int getCount()
        {
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return null;
        }
    }

}
