package jp.co.sellalix.app.fragment.campaign;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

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
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.TabContentFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.news.GetNewsUnreadNumberResponse;
import jp.co.sellalix.app.model.api.response.news.NewsUnreadNumber;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.TopicsTabLayoutIndicator;

import app.api.ApiError;
import app.dialog.ErrorDialogFragment;
import sinm.oc.mz.exception.MbaasException;

/**
 * Topics screen with two pages: pickup at position 0 and campaign at position 1. They sit in a
 * ViewPager that is bound to a TabLayout.
 */
public class TopicsTabFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private TopicsPagerAdapter pagerAdapter;

    /**
     * The starting tab comes from the "topicsTabPosition" argument. It is 0 when there are no
     * arguments or no such key.
     */
    private int getTopicsTabPosition() {
        return getArguments() != null ? getArguments().getInt("topicsTabPosition", 0) : 0;
    }

    private void setupTabs() {
        // The adapter is reused while the view lives, so the two page fragments it created stay
        // the same. onDestroyView nulls it, so a recreated view gets new pages.
        if (pagerAdapter == null) {
            // Pages go into the child fragment manager (see getFragmentManagerSafe), so they
            // belong to this fragment.
            pagerAdapter = new TopicsPagerAdapter(getFragmentManagerCompat());
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(getTopicsTabPosition());
        viewPager.setOffscreenPageLimit(2);
        // setupWithViewPager creates the tabs from the adapter. f returns null, so the tabs have
        // no text until setTabTitle runs further down.
        tabLayout.setupWithViewPager(viewPager);
        // Overrides the scrollable mode set in onCreateView.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The listener is added after setCurrentItem. The page shown at first is therefore handled
        // by the posted runnable below, not here.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The cast holds only for positions 0 and 1, the keys of pages. Any other position
                // gives null and fails on the next line.
                TabContentFragment pageFragment = (TabContentFragment) pagerAdapter.getItem(tab.getPosition());
                // Set on selection and cleared in onTabUnselected.
                pageFragment.preload = true;

                updateScreenName();

                // Analytics labels: 0 is pickup, 1 is campaign. Other positions send no event.
                if (tab.getPosition() == 0) {
                    getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_topics_menu),
                            getString(R.string.event_action_menu_tap),
                            getString(R.string.event_label_pickup));
                } else if (tab.getPosition() == 1) {
                    getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_topics_menu),
                            getString(R.string.event_action_menu_tap),
                            getString(R.string.event_label_campaign));
                }

                BaseFragment contentFragment = pageFragment.getContentFragment();
                if (contentFragment != null) {
                    contentFragment.reloadIfLoading();
                }

                // The position is passed on only when the host is MainActivity.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setTopicsPosition(tab.getPosition());
                }

                // The keyboard is hidden whenever a tab other than pickup is chosen. A failure
                // here is only printed and does not stop the tab change.
                if (tab.getPosition() != 0) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (getView() != null && imm != null) {
                            imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The page being left gets onPageHidden on its content, if that content exists.
                TabContentFragment pageFragment = (TabContentFragment) pagerAdapter.getItem(tab.getPosition());
                pageFragment.preload = false;

                BaseFragment contentFragment = pageFragment.getContentFragment();
                if (contentFragment != null) {
                    contentFragment.onViewPrepared();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Titles must be set after setupWithViewPager, which recreates the tabs.
        setTabTitle(0, getString(R.string.topics_tab_pickup));
        setTabTitle(1, getString(R.string.topics_tab_campaign));

        if (viewPager != null) {
            // Runs after the queued layout. onDestroyView may have nulled viewPager by then, hence
            // the check inside.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (viewPager == null) {
                        return;
                    }

                    // If the pager did not land on the requested tab, jump there without
                    // animation. Otherwise the page already shown gets its reload here, since the
                    // listener missed it.
                    if (viewPager.getCurrentItem() != getTopicsTabPosition()) {
                        viewPager.setCurrentItem(getTopicsTabPosition(), false);
                    } else {
                        // Each step is checked: the page may not be added yet, or its content may
                        // not exist yet.
                        if (pagerAdapter != null && pagerAdapter.getPageFragment(viewPager) != null && pagerAdapter.getPageFragment(viewPager).isAdded() && pagerAdapter.getPageFragment(viewPager).getContentFragment() != null) {
                            pagerAdapter.getPageFragment(viewPager).getContentFragment().reloadIfLoading();
                        }
                    }
                }
            });
        }
    }

    private void updateScreenName() {
        SEJApplication sejApp = getSejApplication();

        if (tabLayout == null) {
            return;
        }

        // The screen name is sent only while this fragment's main tab is visible. Positions other
        // than 0 and 1 send nothing. Called from onResume and on every tab selection.
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                if (isOnMainTabSelected()) {
                    sejApp.sendScreenName(getString(R.string.screen_name_topics_pickup));
                }
                break;
            case 1:
                if (isOnMainTabSelected()) {
                    sejApp.sendScreenName(getString(R.string.screen_name_topics_campaign));
                }
                break;
        }
    }

    /**
     * A missing tab at that position is skipped without error.
     */
    private void setTabTitle(int position, String title) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.setText(title);
        }
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.CLOSE;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public FragmentManager getFragmentManagerCompat() {
        return getChildFragmentManager();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.tab_new_topics_name);
    }

    @Override
    public void onResponseSuccess(int requestCode, int statusCode, ResponseModel result) {
        super.onResponseSuccess(requestCode, statusCode, result);

        endLoading();

        SEJApplication sejApp = getSejApplication();

        // Only request 301 is handled. For it, the result is cast to GetNewsUnreadNumberResponse
        // and the host to MainActivity.
        if (requestCode == 301 && sejApp != null && result != null && result.getServiceInfo() != null) {
            GetNewsUnreadNumberResponse response = (GetNewsUnreadNumberResponse)result;
            if (((NewsUnreadNumber)response.getServiceInfo()).getOsrseUnreadNumb() > 0) {
                sejApp.notifyStopListeners();
            }

            // A count above 0 sets the badge. 0 or less clears the badge instead. The
            // count is stored in preferences either way.
            MainActivity mainActivity = (MainActivity) getActivity();
            int unreadNo = ((NewsUnreadNumber)response.getServiceInfo()).getOsrseUnreadNumb();
            if(unreadNo > 0) {
                mainActivity.setNewsBadgeCount(unreadNo);
            } else {
                mainActivity.clearNewsBadge();
            }
            AppPreferences.setNewsUnread(getContext(), unreadNo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        tabLayout = root.findViewById(R.id.homeTab);
        tabLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        // Replaced by fixed mode in setupTabs.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        viewPager = root.findViewById(R.id.homePager);

        TopicsTabLayoutIndicator tabLayoutIndicator = root.findViewById(R.id.tabIndicator);
        tabLayoutIndicator.setTabLayout(tabLayout);

        return root;
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the fields are nulled. The posted runnable in setupTabs
        // relies on viewPager being null after this.
        viewPager.setAdapter(null);

        viewPager = null;
        pagerAdapter = null;
        tabLayout = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateScreenName();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshToolbarAndLoading();

        setupTabs();

        SEJApplication sejApp = getSejApplication();

        if (sejApp != null) {
            sejApp.sendAppsFlyerEvent(getString(R.string.appsflyer_event_topix_list));
        }
    }

    @Override
    public void onResponseError(int requestCode, int statusCode, CommonInfo commonInfo, MbaasException me) {
        Logger.logInfo("AppCenter.onError requestCode:" + requestCode);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        String message = ApiError.getDisplayMessage(activity, statusCode, commonInfo);
        ErrorDialogFragment.showErrorDialog(0, null, getFragmentManager(), message);
    }

    @Override
    public int getMainTabIndex() {
        return 3;
    }

    /**
     * Both pages are created once per adapter and kept in a map. t returns the same objects for 0
     * and 1, and null for any other position.
     */
    private class TopicsPagerAdapter extends FragmentPagerAdapter {
        private Map<Integer, TabContentFragment> pages = new HashMap<>();

        private TopicsPagerAdapter(FragmentManager fm) {
            super(fm);
            pages.put(0, TabContentFragment.create(PickupFragment.class));
            pages.put(1, TabContentFragment.create(CampaignFragment.class));
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // Returns 2, matching the two entries put into pages. Keep both in step.
            return 2;
        }

        TabContentFragment getPageFragment(ViewPager viewPager) {
            // Valid only while the current item is 0 or 1.
            return (TabContentFragment) getItem(viewPager.getCurrentItem());
        }
    }
}
