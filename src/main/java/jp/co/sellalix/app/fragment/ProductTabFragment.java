package jp.co.sellalix.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.api.news.GetNewsUnreadNumberTask;

import java.util.HashMap;
import java.util.Map;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.UrlUtils;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.news.GetNewsUnreadNumberResponse;
import jp.co.sellalix.app.model.api.response.news.NewsUnreadNumber;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.co.sellalix.app.view.TopicsTabLayoutIndicator;

/**
 * Product tabs: product list, favorites and ranking.
 */
public class ProductTabFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter adapter;

    /**
     * Builds the fragment with the tab to open first. The index is read back by
     * getProductTabPosition and should be 0, 1 or 2, the three keys of TabPagerAdapter.
     */
    public static ProductTabFragment newInstance(int selectedTabIndex) {
        ProductTabFragment fragment = new ProductTabFragment();
        Bundle args = new Bundle();
        args.putInt("productTabPosition", selectedTabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    private void notifyTabChanged() {
        getSejApplication();
    }

    /**
     * Falls back to tab 0 when there are no arguments or the key is absent.
     */
    private int getProductTabPosition() {
        return getArguments() != null ? getArguments().getInt("productTabPosition", 0) : 0;
    }

    /**
     * getTabAt returns null for an index with no tab, so this does nothing until
     * setupWithViewPager has created the tabs.
     */
    private void setTabTitle(int index, String title) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            tab.setText(title);
        }
    }

    /**
     * The adapter is built once per view and reused by later calls such as refreshTabs.
     * onDestroyView drops it, so a recreated view gets a new one.
     */
    private void setupTabs() {
        if (adapter == null) {
            adapter = new TabPagerAdapter(getFragmentManagerCompat());
        }
        viewPager.setAdapter(adapter);
        // Set before setupWithViewPager so the tab layout takes the pager's current item as its
        // selected tab.
        viewPager.setCurrentItem(getProductTabPosition());
        // With three pages, a limit of 3 keeps every page attached, so their content fragments are
        // not recreated when tabs switch.
        viewPager.setOffscreenPageLimit(3);
        // setupWithViewPager rebuilds the tabs from the adapter, which is why the titles are set
        // at the end of this method.
        tabLayout.setupWithViewPager(viewPager);
        // Replaces the scrollable mode set in onCreateView.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // t returns the map entry for the position. For positions 0 to 2 this is always a
                // TabContentFragment put there by the adapter constructor.
                TabContentFragment tabContent = (TabContentFragment) adapter.getItem(tab.getPosition());
                // preload is true only on the selected tab; onTabUnselected sets it back to false.
                tabContent.preload = true;
                notifyTabChanged();
                BaseFragment contentFragment = tabContent.getContentFragment();
                if (contentFragment != null) {
                    contentFragment.reloadIfLoading();
                }
                if(getActivity() != null && getActivity() instanceof MainActivity) {
                    (((MainActivity) getActivity())).setTopicsPosition(tab.getPosition());
                }

                // Product list tab
                if (tab.getPosition() == 0) {
                    // The analytics event is sent on every selection. The screen name is sent only
                    // once the content fragment exists. Positions 0 to 2 must stay in step with
                    // the keys in TabPagerAdapter.
                    getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_menu),
                            getString(R.string.event_action_products_menu_tap),
                            getString(R.string.event_label_products_list));
                    ((MainActivity) getActivity()).setProductPosition(0);

                    // The cast matches the class registered at key 0. getContentFragment is null
                    // until the tab content has created its inner fragment.
                    ProductListFragment fragment = (ProductListFragment) tabContent.getContentFragment();
                    if (fragment != null) {
                        // Each selection resets the mode to 0 and reloads, so a mode chosen on an
                        // earlier visit is not kept. Ranking does the same with its period.
                        fragment.setNewProductMode(0);
                        fragment.reloadGenres(false);
                        getSejApplication().sendScreenName(fragment.getScreenName());
                    }
                }
                // Favorite tab
                if (tab.getPosition() == 1) {
                    getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_menu),
                            getString(R.string.event_action_products_menu_tap),
                            getString(R.string.event_label_products_favorite));
                    ((MainActivity) getActivity()).setProductPosition(1);

                    FavoriteListFragment fragment = (FavoriteListFragment) tabContent.getContentFragment();
                    if (fragment != null) {
                        // The tab layout is handed over again on every selection of the favorites
                        // tab.
                        fragment.setTabLayout(tabLayout);
                        fragment.loadData();
                        getSejApplication().sendScreenName(fragment.getScreenName());
                    }
                }
                // Ranking tab
                if (tab.getPosition() == 2) {
                    getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_menu),
                            getString(R.string.event_action_products_menu_tap),
                            getString(R.string.event_label_products_ranking));
                    ((MainActivity) getActivity()).setProductPosition(2);

                    ProductRankingListFragment fragment = (ProductRankingListFragment) tabContent.getContentFragment();
                    if (fragment != null) {
                        fragment.setRankingPeriod(0);
                        fragment.reloadGenres(false);
                        getSejApplication().sendScreenName(fragment.getScreenName());
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Clears preload so that only the selected tab keeps it set.
                TabContentFragment tabContent = (TabContentFragment) adapter.getItem(tab.getPosition());
                tabContent.preload = false;
                BaseFragment contentFragment = tabContent.getContentFragment();
                if (contentFragment != null) {
                    contentFragment.onViewPrepared();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Titles must come after setupWithViewPager; set earlier, they would be lost when the tabs
        // are rebuilt.
        setTabTitle(0, getString(R.string.tab_product_list));
        setTabTitle(1, getString(R.string.tab_favorite));
        setTabTitle(2, getString(R.string.tab_ranking));
    }

    /**
     * The child manager ties the tab pages to this fragment's lifecycle rather than to the
     * activity's.
     */
    @Override
    public FragmentManager getFragmentManagerCompat() {
        return getChildFragmentManager();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_product);
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.MENU;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.BARCODE;
    }

    /**
     * Only request code 301 is handled here: the unread-news request queued in onResume. Other
     * codes get only the base handling and endLoading.
     */
    @Override
    public void onResponseSuccess(int requestCode, int resultCode, ResponseModel response) {
        super.onResponseSuccess(requestCode, resultCode, response);
        endLoading();
        SEJApplication application = getSejApplication();

        // Unread news count response
        if (requestCode == 301 &&
                application != null &&
                response != null &&
                response.getServiceInfo() != null) {

            GetNewsUnreadNumberResponse res = (GetNewsUnreadNumberResponse) response;

            int newsUnreadNumber = ((NewsUnreadNumber) res.getServiceInfo()).getOsrseUnreadNumb();
            // Only a positive count stops the listeners. Zero or a negative value leaves them
            // running.
            if (newsUnreadNumber > 0) application.notifyStopListeners();

            MainActivity activity = (MainActivity) getActivity();
            // A positive count goes to setNewsBadgeCount. Zero or a negative count clears the
            // news badge instead.
            if (((NewsUnreadNumber) res.getServiceInfo()).getOsrseUnreadNumb() > 0) {
                activity.setNewsBadgeCount(((NewsUnreadNumber) res.getServiceInfo()).getOsrseUnreadNumb());
            } else {
                activity.clearNewsBadge();
            }

            // Stored even when zero, so the preference always holds the latest response.
            AppPreferences.setNewsUnread(getContext(), newsUnreadNumber);
        }
    }

    /**
     * setupTabs re-reads productTabPosition, so callers write that argument first, as
     * handleInitialTab does.
     */
    public void refreshTabs() {
        refreshToolbarAndLoading();

        setupTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts scrollable; setupTabs later switches the tabs to fixed.
        View v = inflater.inflate(R.layout.fragment_tab_layout, container, false);
        tabLayout = v.findViewById(R.id.tabLayout);
        tabLayout.setBackgroundColor(androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.white, null));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        viewPager = v.findViewById(R.id.viewPager);
        TopicsTabLayoutIndicator footer = v.findViewById(R.id.tabIndicator);
        footer.setTabLayout(tabLayout);

        //Hide the header borderline
        ((MainActivity) getActivity()).findViewById(R.id.header_new_borderline).setVisibility(View.INVISIBLE);

        //Display "Home" icon in footer
        ((ImageView) ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_home)).setImageResource(R.drawable.fthome);

        //Display "Coupon" icon in footer
        if (((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_coupon_badge).getVisibility() != View.VISIBLE) {
            ((ImageView) ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_coupon)).setImageResource(R.drawable.ftcupon);
        }

        //Display "Product" icon in footer
        ((ImageView) ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_product)).setImageResource(R.drawable.ftproductsact);

        //Display "Mypage" icon in footer
        ((ImageView) ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_mypage)).setImageResource(R.drawable.ftmypage);

        return v;
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the references are nulled. setupTabs must not run again
        // until onCreateView has set viewPager and tabLayout.
        viewPager.setAdapter(null);
        viewPager = null;
        adapter = null;
        tabLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Queued under code 301, the code checked in onResponseSuccess. The login token is sent
        // only when a session id exists.
        super.onResume();

        // Request the unread news count
        if (getSessionId() == null) {
            // Not logged in
            putPendingFragment(301, GetNewsUnreadNumberTask.create(getContext(), 301, "0", this));
        } else {
            // Logged in: send the login token
            putPendingFragment(301, GetNewsUnreadNumberTask.createForContent(getContext(), 301, getSejApplication().getLoginToken(), "0", this));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshToolbarAndLoading();
        // The drawer callback is cleared when there was none, or when it was Favorite, Ranking or
        // NewItem. ProductItem and any other action leave it in place.
        if (handleInitialTab()) {
            getSejApplication().clearPendingDeepLinkAction();
        }
        // The product-list event is sent on every view creation, whichever tab opens first.
        getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_menu),
                getString(R.string.event_action_products_menu_tap),
                getString(R.string.event_label_products_list));
    }

    /**
     * Returns true when no deep link was waiting, or when it was Favorite, Ranking or NewItem.
     * With no deep link, the tabs are not set up here.
     */
    private boolean handleInitialTab() {
        UrlUtils.DeepLinkAction deepLinkAction = getSejApplication().getPendingDeepLinkAction();
        if (deepLinkAction == null) {
            return true;
        }
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        // Reset to 0 first, so ProductItem and NewItem open on the product list.
        arguments.putInt("productTabPosition", 0);
        setArguments(arguments);
        switch (deepLinkAction) {
            case ProductItem:
                refreshTabs();
                return false;
            case Favorite:
                arguments.putInt("productTabPosition", 1);
                setArguments(arguments);
                refreshTabs();
                break;
            case Ranking:
                arguments.putInt("productTabPosition", 2);
                setArguments(arguments);
                refreshTabs();
                break;
            case NewItem:
                refreshTabs();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Three fixed pages keyed 0 to 2. The keys are the tab positions used by the selection
     * listener.
     */
    private class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private Map<Integer, TabContentFragment> fragments;

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new HashMap<>();
            fragments.put(0, TabContentFragment.create(ProductListFragment.class));
            fragments.put(1, TabContentFragment.create(FavoriteListFragment.class));
            fragments.put(2, TabContentFragment.create(ProductRankingListFragment.class));
            // The deep-link action read here decides the arguments of page 0 (NewItem) or page 2
            // (Ranking). Because the adapter is reused, those arguments stay until onDestroyView.
            UrlUtils.DeepLinkAction deepLinkAction = getSejApplication().getPendingDeepLinkAction();
            if (deepLinkAction == null) {
                return;
            }
            switch (deepLinkAction) {
                case NewItem:
                    Bundle args = ProductListFragment.createDeeplinkArguments(getContext(), true);
                    fragments.put(0, TabContentFragment.createWithArgs(ProductListFragment.class, args));
                    break;
                case Ranking:
                    Bundle args2 = ProductRankingListFragment.createArguments(getContext(), true);
                    fragments.put(2, TabContentFragment.createWithArgs(ProductRankingListFragment.class, args2));
                    break;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for any position other than 0 to 2.
            return fragments.get(position);
        }
    }
}
