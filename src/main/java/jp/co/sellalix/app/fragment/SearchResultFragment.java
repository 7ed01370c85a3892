/*
 * Shows search results for a keyword around a center location as two pager pages, an address page
 * and a store page. Both are StoreSearchResultFragment instances built from the fields keyword,
 * centerLocation and services. Pressing enter in the search field replaces keyword and rebuilds
 * both pages. Each page reports its total through onTotalCount, which retitles the tabs. Picking a
 * store sends keyword, store id and location to the target fragment and goes back. Whether the
 * target is a StoreListFragment decides the analytics category, screen name and toolbar title.
 * Instances must come from newInstance, because onCreate reads the arguments without a null check.
 */
package jp.co.sellalix.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.ProductListener;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.model.app.store.Service;
import jp.co.sellalix.app.model.app.store.StoreItem;
import jp.co.sellalix.app.view.SEJToolbar;

/**
 * Registers itself with the application as a ProductListener in onStart and removes itself in
 * onStop, so it only receives callbacks between those two calls.
 */
public class SearchResultFragment extends BaseFragment implements ProductListener, StoreSearchResultFragment.StoreSearchListener {

    private String keyword;
    private LatLng centerLocation;
    /**
     * onCreate replaces this empty list with the list from the arguments, which is null if null
     * was passed to newInstance.
     */
    private ArrayList<Service> services = new ArrayList<>();

    private SearchResultPagerAdapter pagerAdapter;
    private EditText searchEditText;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Counts stay as strings and read "0" until a page reports its total; getPageTitle reads them
     * every time a tab title is built.
     */
    private String addressCount = "0";
    private String storeCount = "0";

    /**
     * Returns an empty Bundle and ignores the context. The chain base, titled, search builds each
     * layer of arguments on top of the previous one.
     */
    public static Bundle createBaseArguments(Context context) {
        return new Bundle();
    }

    public static Bundle createTitledArguments(Context context, String title) {
        Bundle args = createBaseArguments(context);
        // The "title" key is only written when a title is given, so readers of the arguments must
        // expect it to be absent.
        if (title != null) {
            args.putString("title", title);
        }
        return args;
    }

    public static Bundle createSearchArguments(Context context, String title, String keyword, LatLng location, ArrayList<Service> services) {
        Bundle args = createTitledArguments(context, title);
        // keyword and location are stored even when null; the search field and the pages then
        // receive null.
        args.putString("keyword", keyword);
        args.putParcelable("center_location", location);
        args.putParcelableArrayList("services", services);
        return args;
    }

    public static SearchResultFragment newInstance(Context context, String title, String keyword, LatLng location, ArrayList<Service> services) {
        SearchResultFragment SearchResultFragment = new SearchResultFragment();
        SearchResultFragment.setArguments(createSearchArguments(context, title, keyword, location, services));
        return SearchResultFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments being set. A fragment created without newInstance has null
        // arguments, and this line throws.
        keyword = getArguments().getString("keyword");
        centerLocation = getArguments().getParcelable("center_location");
        services = getArguments().getParcelableArrayList("services");
        isCreated = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store_search_result, container, false);

        // 検索バー
        searchEditText = rootView.findViewById(R.id.search_text);
        // The field starts out showing the keyword the screen was opened with.
        searchEditText.setText(keyword);
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-up event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String address = searchEditText.getText().toString();
                    // Hides the keyboard using the window token of the edit text that received the
                    // key.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // Set before pagerAdapter.notifyDataSetChanged(), because getItem() reads this field whenever it builds
                    // a page.
                    keyword = address;

                    // getItemPosition returns POSITION_NONE, so this drops both pages and calls
                    // getItem again, which builds them with the new keyword.
                    pagerAdapter.notifyDataSetChanged();

                    // GA
                    if (isStoreSearch()) {
                        // The analytics label is the raw text typed into the field, not a
                        // normalized keyword.
                        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_store_search), getString(R.string.event_action_store_search), address);
                    } else {
                        getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_products_stock_search), getString(R.string.event_action_products_stock_search), address);
                    }

                    return true;
                }
                return false;
            }
        });

        // タブ
        tabLayout = rootView.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Logger.logInfo("onTabSelected: " + tab.getPosition());

                // Starts from the address label, so any position other than 0 or 1 is reported as
                // address. Only two tabs exist.
                String eventLabel = getString(R.string.event_label_address);
                switch (tab.getPosition()) {
                    case 0:
                        eventLabel = getString(R.string.event_label_address);
                        break;
                    case 1:
                        eventLabel = getString(R.string.event_label_store);
                        break;
                }
                // GA
                if (isStoreSearch()) {
                    getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_store_search), getString(R.string.event_action_search_select), eventLabel);
                } else {
                    getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_products_stock_search), getString(R.string.event_action_search_select), eventLabel);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // 種別(住所、店舗)
        viewPager = rootView.findViewById(R.id.viewPager);
        // Uses the child fragment manager, so the page fragments belong to this fragment and are
        // destroyed with it.
        pagerAdapter = new SearchResultPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int i) {
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Must follow setAdapter. Tabs are created from the adapter's getPageTitle() titles, and onTotalCount
        // rewrites them later.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabIndicatorFullWidth(false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name sent depends on the target fragment, so it is only correct once the
        // target has been set.
        getSEJApplication().sendScreenName(getScreenName());
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshToolbarAndLoading();
        if (getActivity() != null) {
            getSEJApplication().addListener(this);
        }
    }

    @Override
    public void onStop() {
        SEJApplication app = getSEJApplication();
        if (app != null) {
            app.removeListener(this);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BackキーでFragmentのBackを行う対応
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // While loading blocks input, back is swallowed and nothing happens.
                        if (isLoadingBlocked()) {
                            return true;
                        }
                        // getLeftButtonType always returns CLOSE here, so the path taken is
                        // navigateBack; the switch mirrors bindLeftButton's click handling.
                        switch (getLeftButtonType()) {
                            case MENU:
                                if (getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).closeDrawerAndRefresh();
                                }
                                break;
                            case BACK:
                                navigateBack();
                                break;
                            case CLOSE:
                                navigateBack();
                                break;
                        }
                        // Only the down event of back is consumed; its up event falls through and
                        // returns false.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected String getScreenName() {
        if (isStoreSearch()) {
            return getString(R.string.screen_name_store_search);
        } else {
            return getString(R.string.screen_name_products_stock_search);
        }
    }

    @Override
    public String getToolbarTitle() {
        if (isStoreSearch()) {
            return getString(R.string.menu_new_storesearch);
        } else {
            // Product stock search shows an empty toolbar title.
            return "";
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
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public void bindLeftButton(SEJToolbar toolbar) {
        // Same rules as the back key: ignored while loading is blocked, otherwise dispatched on
        // the left button type.
        toolbar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoadingBlocked()) {
                    return;
                }
                switch (getLeftButtonType()) {
                    case MENU:
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).closeDrawerAndRefresh();
                        }
                        break;
                    case BACK:
                        navigateBack();
                        break;
                    case CLOSE:
                        navigateBack();
                        break;
                }
            }
        });
    }

    @Override
    public void refreshToolbarAndLoading() {
        super.refreshToolbarAndLoading();
    }

    @Override
    public void onTotalCount(int type, String count) {
        if (type == 0) {
            addressCount = count;
        } else {
            storeCount = count;
        }
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            tabLayout.getTabAt(i).setText(pagerAdapter.getPageTitle(i));
        }
    }

    @Override
    public void onLongTap() {
    }

    @Override
    public void onTap() {
        Logger.logInfo("=>onDenited:");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStoreSelected(StoreItem storeItem) {
        // Returns without sending anything or closing the screen when detached or when no target
        // fragment was set.
        if (getContext() == null) {
            return;
        }
        Fragment target = getTargetFragment();
        if (target == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("keyword", keyword);
        intent.putExtra("store_id", storeItem.getStoreId());
        intent.putExtra("store_location", storeItem.getLatLng());
        // Calls the target's onActivityResult directly with its target request code and RESULT_OK.
        // The keyword is the field's current value, which may have been edited since the screen
        // opened.
        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

        // GA
        if (isStoreSearch()) {
            getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_store_search), getString(R.string.event_action_store_select), storeItem.getStoreId());
        } else {
            getSEJApplication().sendGaHitOrScreen(getString(R.string.event_category_products_stock_search), getString(R.string.event_action_store_select), storeItem.getStoreId());
        }

        // Leaves the screen only after the result has been delivered to the target.
        navigateBack();
    }

    public boolean isStoreSearch() {
        // The mode comes only from the target fragment's type; with no target this is a product
        // stock search.
        return (getTargetFragment() instanceof StoreListFragment);
    }

    // アドレス・店舗タブビュー　アダプタ
    private class SearchResultPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public SearchResultPagerAdapter(FragmentManager fm, Context c) {
            // 1: only the current page's fragment is resumed
            super(fm, 1);
        }

        // page title
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "　住所（" + addressCount + "件）　";
            } else {
                return "　店舗（" + storeCount + "件）　";
            }
        }

        // page fragment
        @Override
        public Fragment getItem(int position) {
            // Reads keyword, centerLocation and services when the page is built, which is why they
            // must be updated before notifyDataSetChanged. This fragment is passed as the
            // listener, and the position uses the same 0 address and 1 store split as
            // getPageTitle.
            return StoreSearchResultFragment.newInstance(getContext(), SearchResultFragment.this, position, keyword, centerLocation, services, isStoreSearch());
        }

        // page count
        @Override
        public int getCount() {
            return 2;
        }

        // -2: pages are recreated whenever the data changes
        @Override
        public int getItemPosition(@NonNull Object object) {
            return -2;
        }
    }
}
