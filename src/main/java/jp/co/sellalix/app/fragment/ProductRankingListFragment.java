/*
 * Shows product rankings with one pager page per product genre, a genre tab strip, a prefecture
 * selector and a daily/weekly toggle. onCreate reads the arguments and pushes a padded region code
 * to the app object. onCreateView wires the toggle and back buttons and calls reloadGenres. The
 * genre list comes from a URL or from the app property and arrives in onGenresLoaded, which
 * rebuilds genreItems and then runs setupViews to build the adapter, tabs and scroll controls;
 * GenrePagerAdapter sizes itself from genreItems, so that list must be filled first. Page
 * fragments call back through the overridden listener methods, and detail or stock screens report
 * back through onActivityResult by request code.
 */
package jp.co.sellalix.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import app.omni.OmniRequest;
import app.dialog.ErrorDialogFragment;
import app.dialog.PrefectureDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.activity.ModalAnimationActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.ProductGenreLoader;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.product.ProductGenre;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.product.GenreItem;
import jp.co.sellalix.app.model.app.product.ProductItem;
import jp.co.sellalix.app.view.SEJToolbar;

public class ProductRankingListFragment extends BaseFragment implements PrefectureDialogFragment.PrefectureSelectedListener, ProductRankingPageFragment.ProductListListener, ProductDetailFragment.ProductDetailFragmentListener, ProductGenreLoader.LoadCallback {

    private com.google.android.material.appbar.AppBarLayout appBarLayout;
    private TabLayout genreTabLayout;
    private com.otaliastudios.nestedscrollcoordinatorlayout.NestedScrollCoordinatorLayout nestedScrollLayout;
    private ViewPager productViewPager;
    private View rootView;
    private GenrePagerAdapter pagerAdapter;
    /**
     * Positions in this list match pager pages and tab positions one to one, so
     * genreItems.get(position) gives the genre of a page or tab.
     */
    private ArrayList<GenreItem> genreItems = new ArrayList<>();
    private RelativeLayout prefArea;
    private Button backButton;
    private TextView prefText;
    private TextView prefSelectText;
    private TextView dailyButton;
    private TextView weeklyButton;
    private LinearLayout betweenArea;
    private RelativeLayout bottomArea;
    /**
     * Read from the "callFromType" argument and defaults to 0 when it is missing; 0 gives the menu
     * button on the left and any other value gives the back button.
     */
    private int callFromType = 0;
    private String title;
    private String shopId;
    private String centerLat;
    private String centerLon;
    /**
     * When this argument is present, onCreate pads it into the region code in place of the
     * member's residence.
     */
    private String todofukenCode;
    /**
     * Passed to the pager adapter as its searchKey, and forwarded unchanged to the detail screens.
     */
    private String stockNoDispFlg;
    private String prefectureCode;
    private String prefectureName;
    private String[] prefectureCodes;
    private String[] prefectureNames;
    public boolean fromDeeplink;
    /**
     * 0 selects daily and 1 weekly, as the toggle handlers set them; being static, the value is
     * shared by every instance.
     */
    public static int rankingPeriod;
    private FloatingActionButton scrollUpButton;

    /**
     * Stays false for one second after the view is created, and the back-key handler consumes the
     * key until then.
     */
    private boolean pageReady = false;

    /**
     * Holds a genre id taken from a deeplink referrer; setupViews selects the matching tab and
     * then clears the field, so it applies only once.
     */
    public static String sharedPrefectureName;

    /**
     * Only the deeplink flag is stored; onCreate reads it back under "from_deeplink". The context
     * parameter is not used.
     */
    public static Bundle createArguments(Context context, boolean fromDeeplink) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_deeplink", fromDeeplink);
        return bundle;
    }

    /**
     * Linear search over the two parallel resource arrays; the name at the same index as the
     * matching code is returned, or null when no code matches.
     */
    private String findPrefectureName(String code) {
        for (int i = 0; i < prefectureCodes.length; i++) {
            if (code.equals(prefectureCodes[i])) {
                return prefectureNames[i];
            }
        }
        return null;
    }

    /**
     * Runs only from onGenresLoaded, after genreItems is filled, so the adapter and tabs it builds
     * have one entry per genre.
     */
    private void setupViews() {
        // If either resource array cannot be loaded, setupViews returns before wiring any view,
        // and the screen keeps its empty layout.
        try {
            prefectureCodes = getResources().getStringArray(R.array.prefectures_code);
            prefectureNames = getResources().getStringArray(R.array.prefectures_name);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        getApp().getAppProperty();
        String code = getPrefectureCode();

        // A region code already held by the app takes precedence, and its two characters at
        // indexes 2 and 3 are used as the short code: "9913" gives "13" and "9907" gives "07".
        if(!(getApp().getRegionCode() == null || getApp().getRegionCode().isEmpty())){
            this.prefectureCode = getApp().getRegionCode();
            code = this.prefectureCode.substring(2,4);
        } else if (code != null) {
            // A one-character code is padded so the result is
            // always four characters: "7" becomes "9907" and "13" becomes "9913".
            if (code.length() == 1) {
                this.prefectureCode = "990" + code;
            } else {
                this.prefectureCode = "99" + code;
            }
        }
        // With no code, or a code not found in the arrays, the label is given a null name.
        prefectureName = code != null ? findPrefectureName(code) : null;
        prefText = rootView.findViewById(R.id.prefText);
        prefText.setText(prefectureName);
        getApp().setRegionCodeValue(this.prefectureCode);

        prefSelectText = rootView.findViewById(R.id.prefSelect);
        prefSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getParentFragmentManager();
                PrefectureDialogFragment dialogFragment = PrefectureDialogFragment.newInstance("Some Title");
                // Makes this fragment the dialog's target with request code 300;
                // onPrefectureSelected is the listener method this class provides for the choice.
                dialogFragment.setTargetFragment(ProductRankingListFragment.this, 300);
                dialogFragment.show(fragmentManager, "PrefectureDialogFragment");
            }
        });

        prefArea = rootView.findViewById(R.id.prefArea);
        bottomArea = rootView.findViewById(R.id.bottomArea);
        // Must run after prefArea and bottomArea are looked up, because it sets the visibility of
        // both.
        updateAreaVisibility();

        productViewPager = rootView.findViewById(R.id.productViewPager);
        pagerAdapter = new GenrePagerAdapter(getChildFragmentManager(), getContext(), stockNoDispFlg);

        productViewPager.setAdapter(pagerAdapter);

        productViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The current fragment comes from setPrimaryItem, so this is the page the adapter
                // last made primary. The page loads only when it is not already loading, and it
                // and the outer scroll are reset to the top.
                ProductRankingPageFragment currentFragment = (ProductRankingPageFragment) pagerAdapter.getCurrentFragment();
                if (null != currentFragment) {
                    if (!currentFragment.loading) {
                        currentFragment.loadData();
                    }
                    currentFragment.scrollToTop();
                }
                nestedScrollLayout.scrollTo(0,0);
                appBarLayout.setExpanded(true);
                if (genreItems.get(position).getGenreId().equals("000000")) {
                    setAllGenreSelected(true);
                } else {
                    setAllGenreSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        genreTabLayout = rootView.findViewById(R.id.genreTabLayout);
        genreTabLayout.setupWithViewPager(productViewPager);
        // The referrer is cleared before parsing so it is used only once. For "a/123456" the
        // second segment "123456" is kept; a null referrer or one without a slash throws, and the
        // catch leaves sharedPrefectureName unchanged.
        if (fromDeeplink) {
            try {
                String referrer = getApp().getReferrerCode();
                getApp().setReferrerCode(null);
                String[] referrers = referrer.split("/");
                sharedPrefectureName = referrers[1];
            } catch (Exception error) {
            }
        }

        int genreTabPosition = 0;
        // Each tab gets its icon view from the adapter, and the first tab whose genre id equals
        // sharedPrefectureName becomes the tab selected below.
        for (int i = 0; i < genreTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = genreTabLayout.getTabAt(i);
            tab.setCustomView(pagerAdapter.createGenreTabView(i));

            if (sharedPrefectureName != null && sharedPrefectureName.equals(genreItems.get(i).getGenreId())) {
                sharedPrefectureName = null;
                genreTabPosition = i;
            }
        }


        genreTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (isStoreDetailTarget()) {
                    getApp().sendGaHitOrScreen(getString(R.string.event_category_store_products_list),
                            getString(R.string.event_action_genre_select), genreItems.get(tab.getPosition()).getGenreId());
                }
                // When the "000000" genre is chosen, updateRankingToggle redraws the buttons from
                // the current rankingPeriod.
                getApp().scheduleShortSplashEnd();

                if (genreItems.get(tab.getPosition()).getGenreId().equals("000000")) {
                    updateRankingToggle(0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        rootView.findViewById(R.id.genrePrevButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = 0;
                for (int i = 0; i < genreTabLayout.getTabCount(); i++) {
                    width += genreTabLayout.getTabAt(i).getCustomView().getWidth();
                }
                int currentScrollX = genreTabLayout.getScrollX();
                int selectedTabPosition = genreTabLayout.getSelectedTabPosition();
                // A tab step is the first tab's width plus 22. Scrolling moves back two steps,
                // then one step, then stops at 0: with steps of 100, scrollX 250 goes to 50, 150
                // goes to 50, and 80 goes to 0.
                int tabWidth = genreTabLayout.getTabAt(0).getCustomView().getWidth() + 22;
                int newScrollX = currentScrollX - (tabWidth * 2);
                if (newScrollX >= 0) {
                    genreTabLayout.scrollTo(newScrollX, 0);
                } else {
                    newScrollX = currentScrollX - tabWidth;
                    if (newScrollX >= 0) {
                        genreTabLayout.scrollTo(newScrollX, 0);
                    } else {
                        genreTabLayout.scrollTo(0, 0);
                    }
                }
            }
        });

        rootView.findViewById(R.id.genreNextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int width = 0;
                for (int i = 0; i < genreTabLayout.getTabCount(); i++) {
                    width += genreTabLayout.getTabAt(i).getCustomView().getWidth();
                }
                int currentScrollX = genreTabLayout.getScrollX();
                int selectedTabPosition = genreTabLayout.getSelectedTabPosition();
                // Forward twin of the previous button, limited by the summed width of all tab
                // views: with width 600 and steps of 100, scrollX 450 goes to 550 because 650 is
                // over the limit.
                int tabWidth = genreTabLayout.getTabAt(0).getCustomView().getWidth() + 22;
                int newScrollX = currentScrollX + (tabWidth * 2);
                if (newScrollX <= width) {  //  2つのビューを進めることができる
                    genreTabLayout.scrollTo(newScrollX, 0);
                } else {
                    newScrollX = currentScrollX + tabWidth;
                    if (newScrollX <= width) {
                        genreTabLayout.scrollTo(newScrollX, 0);
                    } else {
                        genreTabLayout.scrollTo(width, 0);
                    }
                }
            }
        });


        appBarLayout = rootView.findViewById(R.id.appBarLayout);
        // headerY is read once, while setupViews runs, and the listener compares every later
        // scroll offset against that fixed value.
        int headerY = (int)appBarLayout.getY();
        nestedScrollLayout = rootView.findViewById(R.id.NestedScrollCoordinatorLayout);
        nestedScrollLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Logger.logInfo("headerY="+headerY);
                Logger.logInfo("scrollY="+scrollY);
                ProductRankingPageFragment currentFragment = (ProductRankingPageFragment) pagerAdapter.getCurrentFragment();
                // Once the outer layout has scrolled down to the header position, the current page
                // takes over nested scrolling; above it, the outer layout keeps it.
                if (scrollY >= headerY) {
                    currentFragment.setNestedScrolling(true);
                } else {
                    currentFragment.setNestedScrolling(false);
                }
            }
        });

        scrollUpButton = rootView.findViewById(R.id.icon_scroll_up);
        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductRankingPageFragment currentFragment = (ProductRankingPageFragment) pagerAdapter.getCurrentFragment();
                currentFragment.scrollToTop();
                // Both the page list and the outer layout are reset and the app bar is expanded,
                // so the whole screen returns to its top; the button hides until setScrollState
                // shows it again.
                nestedScrollLayout.scrollTo(0,0);
                appBarLayout.setExpanded(true);
                v.setVisibility(View.GONE);
            }
        });

        // Index 0 is selected unless a deeplink genre matched in the loop above.
        TabLayout.Tab tab = genreTabLayout.getTabAt(genreTabPosition);
        if (tab != null) {
            tab.select();
        }

        for (int i = 0; i < genreTabLayout.getTabCount(); i++) {
            if (genreTabLayout.getTabAt(i).isSelected()) {
                if ("000000".equals(genreItems.get(i).getGenreId())) {
                    setAllGenreSelected(true);
                } else {
                    setAllGenreSelected(false);
                }
            }
        }
    }

    /**
     * Receives the chosen prefecture. The selected tab index is recorded before the delayed
     * reload, so that tab can be reselected once the new region code is set.
     */
    @Override
    public void onPrefectureSelected(String code, String name) {
        prefectureCode = code;
        prefectureName = name;
        prefText.setText(prefectureName);
        int genreTabPosition = 0;
        for (int i = 0; i < genreTabLayout.getTabCount(); i++) {
            if (genreTabLayout.getTabAt(i).isSelected()) {
                genreTabPosition = i;
            }
        }
        getApp().setRegionCodeValue(prefectureCode);
        scrollUpButton.setVisibility(View.GONE);

        final int position = genreTabPosition;
        // The delay of 500 ms runs after the new code has been pushed with setRegionCodeValue. The
        // current page and its neighbours on both sides are reloaded, because the pager keeps
        // those pages alive and they would otherwise still show the old area.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                genreTabLayout.getTabAt(position).select();
                ProductRankingPageFragment currentFragment = (ProductRankingPageFragment) pagerAdapter.getItem(position);
                // For the "000000" genre the buttons are shown in their daily state, and week 0 is
                // loaded on the primary page and also on the page at this position when the two
                // hold different genres.
                if (genreItems.get(position).getGenreId().equals("000000")) {
                    dailyButton.setEnabled(false);
                    dailyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    weeklyButton.setEnabled(true);
                    weeklyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.sejColorNew));
                    ProductRankingPageFragment currentRankingFragment = (ProductRankingPageFragment) pagerAdapter.getCurrentFragment();
                    currentRankingFragment.loadWeek(0);
                    if (!currentRankingFragment.getGenreCode().equals(currentFragment.getGenreCode())) {
                        currentFragment.loadWeek(0);
                    }
                }
                // 新しいエリアコードでリロードを要求する
                currentFragment.loadData();
                if (position + 1 < pagerAdapter.getCount()) {
                    ProductRankingPageFragment nextFragment = (ProductRankingPageFragment) pagerAdapter.getItem(position + 1);
                    nextFragment.loadData();
                }
                if (position - 1 >= 0) {
                    ProductRankingPageFragment prevFragment = (ProductRankingPageFragment) pagerAdapter.getItem(position - 1);
                    prevFragment.loadData();
                }
            }
        }, 500);
    }

    /**
     * All page fragments are created at once in the constructor and kept in a map by position, so
     * getItem always hands back the same instance that onPrefectureSelected and the listeners talk
     * to.
     */
    private class GenrePagerAdapter extends FragmentPagerAdapter {

        private Context context;
        private Map<Integer, ProductRankingPageFragment> genreFragments;
        private Fragment currentFragment;
        private String searchKey;

        public GenrePagerAdapter(FragmentManager fm, Context context, String searchKey) {
            // With this behavior only the current page reaches the resumed state; the other pages
            // kept by the pager stay started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.context = context;
            this.searchKey = searchKey;
            genreFragments = new HashMap<>();
            for (int i = 0; i < genreItems.size(); i++) {
                GenreItem item = genreItems.get(i);
                // The two branches differ only in the fourth argument to newInstance: 1 when the
                // screen targets StoreDetailFragment, 0 otherwise.
                if (isStoreDetailTarget()) {
                    ProductRankingPageFragment newFragment = ProductRankingPageFragment.newInstance(getContext(), ProductRankingListFragment.this, i, 1, shopId, item.getGenreId(), searchKey, title);
                    newFragment.setAnchorView(rootView);
                    genreFragments.put(i, newFragment);
                } else {
                    ProductRankingPageFragment newFragment = ProductRankingPageFragment.newInstance(getContext(), ProductRankingListFragment.this, i, 0, shopId, item.getGenreId(), searchKey, title);
                    newFragment.setAnchorView(rootView);
                    genreFragments.put(i, newFragment);
                }
            }
        }

        @Override
        public int getCount() {
            return genreItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "OBJECT " + (position + 1);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page the pager makes primary; this field is the only source for
            // getCurrentFragment, which stays null until the pager first calls this method.
            if (getCurrentFragment() != object) {
                currentFragment = (Fragment) object;
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            return genreFragments.get(position);
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        public View createGenreTabView(int i) {
            // The icon is looked up by the drawable id stored in the GenreItem, which
            // onGenresLoaded resolved from the genre's resource name.
            View customView = LayoutInflater.from(context).inflate(R.layout.view_genre_tab, null);
            ImageView icon = customView.findViewById(R.id.item_icon);
            icon.setImageResource(genreItems.get(i).getDrawableId());
            return customView;
        }
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        if (callFromType == 0) {
            return SEJToolbar.ButtonType.MENU;
        } else {
            return SEJToolbar.ButtonType.BACK;
        }
    }

    @Override
    public void startFragmentWithBundle(int requestCode, Class fClass, Bundle bundle) {
        Intent intent = new Intent(getActivity(), ModalAnimationActivity.class);
        intent.putExtra("fragmentClass", fClass);
        intent.putExtra("closeAnim", R.anim.slide_out_right);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void startModalAnimated(int requestCode, Class fClass, Bundle bundle) {
        Intent intent = new Intent(getActivity(), ModalAnimationActivity.class);
        intent.putExtra("fragmentClass", fClass);
        intent.putExtra("openAnim", R.anim.slide_in_top);
        intent.putExtra("closeAnim", R.anim.slide_out_bottom);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        // No right button when this screen's target is StoreDetailFragment; the barcode button
        // otherwise.
        if(getTargetFragment() instanceof StoreDetailFragment) {
            return SEJToolbar.ButtonType.NONE;
        } else {
            return SEJToolbar.ButtonType.BARCODE;
        }
    }

    @Override
    public String getScreenName() {
        return getString(R.string.screen_name_products_ranking);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_product);
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All argument handling, including the region code, is skipped when no arguments were
        // given.
        if (getArguments() != null) {
            callFromType = getArguments().getInt("callFromType");
            title = getArguments().getString("title", null);
            shopId = getArguments().getString("shop_id", null);
            centerLat = getArguments().getString("center_lat", null);
            centerLon = getArguments().getString("center_lon", null);
            todofukenCode = getArguments().getString("todofuken_cd", null);
            stockNoDispFlg = getArguments().getString("stock_no_disp_flg", null);
            fromDeeplink = getArguments().getBoolean("from_deeplink", false);
            if (todofukenCode != null) {
                if (todofukenCode.length() == 1) {
                    getApp().setRegionCodeValue("990" + todofukenCode);
                } else {
                    getApp().setRegionCodeValue("99" + todofukenCode);
                }
            } else {
                String code = getPrefectureCode();
                if (code != null && code.length() == 1) {
                    this.prefectureCode = "990" + code;
                } else if (code != null) {
                    this.prefectureCode = "99" + code;
                }
                getApp().setRegionCodeValue(this.prefectureCode);
            }
        }
        getApp().setProductAppBarExpanded(true);
        setRankingPeriod(0); //ほかのところに飛んで戻ってくるときは日間になる
    }

    /**
     * Finds the member's residence code. An SNS-registered member gives the residence code of the
     * common info block, an Omni-registered member gives address code 1, a member matching neither
     * gives null, and a missing member or member data falls back to the app's cached residence.
     */
    private String getPrefectureCode() {
        SEJApplication app = getApp();
        if (app == null) {
            return null;
        }

        MemberInfo member = AppPreferences.getMemberInfo(app);
        String residenceCode = null;
        if (member != null && member.getOVO() != null) {
            if (OmniRequest.isSnsRegistration(member.getOVO())) {
                if (member.getOVO().getAppCmnInfoMstInfo() != null) {
                    residenceCode = member.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                }
            } else if (OmniRequest.isOmniRegistration(member.getOVO())) {
                residenceCode = member.getOVO().getMemberBasicInfo().getAddressCd1();
            }
        } else {
            residenceCode = app.getCachedResidence();
        }
        return residenceCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.logInfo("onCreateView start");
        rootView = inflater.inflate(R.layout.fragment_product_ranking_list, container, false);
        final androidx.coordinatorlayout.widget.CoordinatorLayout pRoot = rootView.findViewById(R.id.contentRoot);
        // Touches that reach the content root itself are consumed here; onPause removes this
        // listener.
        pRoot.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        appBarLayout = rootView.findViewById(R.id.appBarLayout);
        rootView.findViewById(R.id.messageArea).setVisibility(View.GONE);
        betweenArea = rootView.findViewById(R.id.betweenArea);
        betweenArea.setVisibility(View.VISIBLE);

        dailyButton = rootView.findViewById(R.id.dailyButton);
        weeklyButton = rootView.findViewById(R.id.weeklyButton);
        // The toggle starts in the daily state, matching the rankingPeriod of 0 set in onCreate.
        dailyButton.setEnabled(false);
        dailyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        weeklyButton.setEnabled(true);
        weeklyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.sejColorNew));
        dailyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics hit is sent before the checks, so ignored taps are counted too. A
                // tap does nothing while isSplashPending() is false or navigation is disabled, or
                // when daily is already active.
                getApp().sendGaHitOrScreen(getString(R.string.event_category_products_ranking),
                        getString(R.string.event_action_list_select), getString(R.string.event_label_day));
                ProductRankingPageFragment currentFragment = (ProductRankingPageFragment) pagerAdapter.getCurrentFragment();
                if (!getApp().isSplashPending()) {
                    return;
                }

                if (!isNavigationEnabled()) {
                    return;
                }

                if (!dailyButton.isEnabled()) {
                    return;
                }

                // The active button is disabled and drawn in white, the other enabled in the
                // accent color; the disabled state is what the isEnabled check above uses to
                // ignore a repeat tap.
                dailyButton.setEnabled(false);
                dailyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                weeklyButton.setEnabled(true);
                weeklyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.sejColorNew));

                setRankingPeriod(0);
                currentFragment.loadData();
            }
        });

        weeklyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the daily handler: it sends the weekly analytics label, makes weekly
                // active, sets period 1 and reloads the current page.
                getApp().sendGaHitOrScreen(getString(R.string.event_category_products_ranking),
                        getString(R.string.event_action_list_select), getString(R.string.event_label_weekly));
                ProductRankingPageFragment currentFragment = (ProductRankingPageFragment) pagerAdapter.getCurrentFragment();
                if (!getApp().isSplashPending()) {
                    return;
                }
                if (!isNavigationEnabled()) {
                    return;
                }
                if (!weeklyButton.isEnabled()) {
                    return;
                }

                weeklyButton.setEnabled(false);
                weeklyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                dailyButton.setEnabled(true);
                dailyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.sejColorNew));

                setRankingPeriod(1);
                currentFragment.loadData();
            }
        });

        setAllGenreSelected(false);

        backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getApp().isSplashPending()) {
                    return;
                }

                getApp().scheduleShortSplashEnd();
                getApp().sendGaHitOrScreen(getString(R.string.event_category_store_products_list),
                        getString(R.string.event_action_open_store_list), null);
                android.os.Handler handler = new android.os.Handler();
                // After 500 ms the parent back stack is walked from the oldest entry. The first
                // entry named "StoreDetailFragment2" closes the modal activity with
                // "StoreTabFragment", and the first named "StoreDetailFragment" is popped together
                // with everything above it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager fragmentManager = getParentFragmentManager();
                        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                            if (fragmentManager.getBackStackEntryAt(i).getName().equals("StoreDetailFragment2")) {
                                FragmentActivity parentActivity = getActivity();
                                if (parentActivity instanceof ModalAnimationActivity) {
                                    ModalAnimationActivity a = (ModalAnimationActivity) parentActivity;
                                    a.finishWithResult("StoreTabFragment");
                                }
                                break;
                            } else if (fragmentManager.getBackStackEntryAt(i).getName().equals("StoreDetailFragment")) {
                                fragmentManager.popBackStack("StoreDetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                break;
                            }
                        }
                    }
                }, 500);
            }
        });

        // Passing true recomputes the region code from the member's residence before the genres
        // are fetched.
        reloadGenres(true);

        return rootView;
    }

    /**
     * When forceInit is true, the region code is recomputed from the member's residence first.
     * If the ranking genre URL is empty, the bundled genres are used right away. Otherwise the
     * loader answers later through onGenresLoaded or onError.
     */
    public void reloadGenres(boolean forceInit) {
        Logger.logInfo("reload start");
        if (forceInit) {
            String code = getPrefectureCode();
            // Same padding rule as in setupViews: "7" gives "9907" and "13" gives "9913".
            if (code != null && code.length() == 1) {
                this.prefectureCode = "990" + code;
            } else if (code != null) {
                this.prefectureCode = "99" + code;
            }
            getApp().setRegionCodeValue(this.prefectureCode);
        }
        AppProperty appProp = getApp().getAppProperty();
        String genreUrl = appProp.getRankingGenreUrl().getUrl(getContext());
        if (genreUrl == null || genreUrl.isEmpty()) {
            onGenresLoaded(appProp.getProductsGenre());
        } else {
            new ProductGenreLoader(getContext()).loadRankingGenres(genreUrl, this);
        }
    }

    @Override
    public void onGenresLoaded(List<ProductGenre> list) {
        Logger.logInfo("onSuccess start");
        // A result that arrives after the fragment has left its activity is dropped.
        if (getActivity() == null) {
            return;
        }
        rootView.findViewById(R.id.messageArea).setVisibility(View.GONE);
        genreItems.clear();
        // Only genres whose enabled value is 1 become tabs, in list order. If building any item
        // throws, the method returns early, setupViews does not run, and genreItems keeps the
        // items added so far.
        for (ProductGenre genre : list) {
            if (genre.getEnabled() == 1) {
                try {
                    genreItems.add(new GenreItem(genre.getGenreId(), genre.getGenreId(), genre.getName(), getResources().getIdentifier(genre.getAndroid(), "drawable", getActivity().getPackageName())));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            }
        }
        // Each successful load builds a new adapter and tab setup from the refreshed list.
        setupViews();
    }

    @Override
    public void onError(String msg) {
        Logger.logInfo("onFailure start");
        // With the genre list emptied, the message area is shown; a dialog appears only when a
        // message was supplied.
        genreItems.clear();
        if (msg != null) {
            ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), msg, false);
        }
        rootView.findViewById(R.id.messageArea).setVisibility(View.VISIBLE);
        RelativeLayout bottomArea = rootView.findViewById(R.id.bottomArea);
        // The bottom area follows the same rule as updateAreaVisibility: shown only when the
        // target is StoreDetailFragment.
        if (getTargetFragment() instanceof StoreDetailFragment) {
            bottomArea.setVisibility(View.VISIBLE);

        } else {
            bottomArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNetworkError(int requestCode) {
        // The error is handled only while isPopinfoLocationPending() is true; otherwise it is
        // ignored.
        if (!getApp().isPopinfoLocationPending()) {
            return;
        }

        getApp().deferPopinfoRestore();

        super.onNetworkError(requestCode);
    }

    @Override
    public void onOffline() {
        // Handled under the same condition as onNetworkError; it then shows the default error and
        // the same empty layout as onError.
        if (!getApp().isPopinfoLocationPending()) {
            return;
        }

        getApp().deferPopinfoRestore();

        ErrorDialogFragment.showDefaultError(getFragmentManager());

        genreItems.clear();
        rootView.findViewById(R.id.messageArea).setVisibility(View.VISIBLE);
        RelativeLayout bottomArea = rootView.findViewById(R.id.bottomArea);
        if (getTargetFragment() instanceof StoreDetailFragment) {
            bottomArea.setVisibility(View.VISIBLE);

        } else {
            bottomArea.setVisibility(View.GONE);
        }
    }

    public void setRankingPeriod(int period) {
        rankingPeriod = period;
    }

    /**
     * The buttons are redrawn from the static rankingPeriod; any period other than 0 or 1 leaves
     * them as they are.
     */
    public void updateRankingToggle(int period) {
        if (rankingPeriod == 0) {
            dailyButton.setEnabled(false);
            dailyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            weeklyButton.setEnabled(true);
            weeklyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.sejColorNew));
        } else if (rankingPeriod == 1) {
            dailyButton.setEnabled(true);
            dailyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.sejColorNew));
            weeklyButton.setEnabled(false);
            weeklyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
    }

    @Override
    public void onWeekChanged(Context context) {
        // The fragment's own context is preferred, the one passed in is used when the fragment is
        // detached, and the method does nothing when both are null.
        if (getContext() != null) {
            context = getContext();
        } else if (context == null) {
            return;
        }

        // ボタンの状態もフラグメントと共に変化します
        if (rankingPeriod == 0) {
            dailyButton.setEnabled(false);
            dailyButton.setTextColor(ContextCompat.getColor(context, R.color.white));
            weeklyButton.setEnabled(true);
            weeklyButton.setTextColor(ContextCompat.getColor(context, R.color.sejColorNew));
        } else if (rankingPeriod == 1) {
            dailyButton.setEnabled(true);
            dailyButton.setTextColor(ContextCompat.getColor(context, R.color.sejColorNew));
            weeklyButton.setEnabled(false);
            weeklyButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    @Override
    public void onProductClick(ProductItem item, int genrePosition) {
        Logger.logInfo("cellClick " + item.getCode());

        getApp().deferRestoreStartup();

        // The "000000" genre sends "1" as the weekly value and every other genre sends "0".
        String weekly = "0";
        if (genreItems.get(genrePosition).getGenreId().equals("000000")) {
            weekly = "1";
        }

        // The flag is the inverse of the item's favorite state: a favorite item sends "0" and any
        // other item sends "1".
        String checkFavoriteFlg = "0";
        if (!item.getFavoriteFlg()) {
            checkFavoriteFlg = "1";
        }


        if (getApp() != null) {
            getApp().deferScreenRestore();
            // The bottom of the app bar equals its height when it is fully expanded, so a
            // difference of 0 is stored as expanded; onResume restores that state on return.
            int heightDiff = appBarLayout.getHeight() - appBarLayout.getBottom();
            getApp().setProductAppBarExpanded(heightDiff == 0);
            // Store-detail targets open the detail screen with request code 5003 and source
            // "StoreDetail"; all others open it as a modal with 5001 and "ProductList".
            if (isStoreDetailTarget()) {
                startFragmentWithBundle(5003, ProductDetailFragment.class, ProductDetailFragment.createArgumentsWithLocation(item.getCode(), getApp().getRegionCode(), weekly, "StoreDetail", item.getGenre(), shopId, centerLat, centerLon, stockNoDispFlg, checkFavoriteFlg));
                getApp().sendGaHitOrScreen(getString(R.string.event_category_products_list),
                        getString(R.string.event_action_open_products_stock), item.getCode());
            } else {
                startModalAnimated(5001, ProductDetailFragment.class, ProductDetailFragment.createArgumentsWithLocation(item.getCode(), getApp().getRegionCode(), weekly, "ProductList", item.getGenre(), shopId, centerLat, centerLon, stockNoDispFlg, checkFavoriteFlg));
                getApp().sendGaHitOrScreen(getString(R.string.event_category_store_products_list),
                        getString(R.string.event_action_open_store_products_detail), item.getCode());
            }

        }
    }

    public void updateAreaVisibility() {
        if (getTargetFragment() instanceof StoreDetailFragment) {
            prefArea.setVisibility(View.GONE);
            bottomArea.setVisibility(View.VISIBLE);
        } else {
            prefArea.setVisibility(View.VISIBLE);
            bottomArea.setVisibility(View.GONE);
        }
    }

    public boolean isStoreDetailTarget() {
        if (getTargetFragment() instanceof StoreDetailFragment) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onStockSearch(ProductItem item, int genrePosition) {
        Logger.logInfo("searchButtonClick " + item.getCode());

        String weekly = "0";
        if (genreItems.get(genrePosition).getGenreId().equals("000000")) {
            weekly = "1";
        }

        if (getApp() != null) {
            getApp().deferScreenRestore();
            int heightDiff = appBarLayout.getHeight() - appBarLayout.getBottom();
            getApp().setProductAppBarExpanded(heightDiff == 0);

            // Store-detail targets open the product detail screen with 5003 and no favorite flag;
            // all others open the stock screen as a modal with 5002.
            if (isStoreDetailTarget()) {
                startFragmentWithBundle(5003, ProductDetailFragment.class, ProductDetailFragment.createArgumentsWithLocation(item.getCode(), getApp().getRegionCode(), weekly, "StoreDetail", item.getGenre(), shopId, centerLat, centerLon, stockNoDispFlg, null));
                getApp().sendGaHitOrScreen(getString(R.string.event_category_products_list),
                        getString(R.string.event_action_open_store_products_detail), item.getCode());
            } else {
                startModalAnimated(5002, ProductStockFragment.class, ProductStockFragment.buildArguments(getContext(), item.getCode(), item.getGenre(), item.getName(), item.getPictureUrl(), "ProductList"));
                getApp().sendGaHitOrScreen(getString(R.string.event_category_store_products_list),
                        getString(R.string.event_action_open_products_stock), item.getCode());
            }

        }
    }

    public void setAllGenreSelected(boolean tag) {
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Logger.logInfo("onActivityResult start");
        // After a detail screen closes, the app's product items are applied to the current page as
        // favorites and then cleared, so they are not applied a second time.
        if (requestCode == 5001 || requestCode == 5003) {
            ArrayList<ProductItem> userFavs = getApp().productItems;
            ProductRankingPageFragment currentFragment = (ProductRankingPageFragment) pagerAdapter.getCurrentFragment();
            currentFragment.updateFavorites(userFavs);
            userFavs.clear();
        }

        // A non-empty "goto" extra finishes the modal activity with that value, or opens a new
        // store in MainActivity. If data is null the exception is caught and printed.
        if (requestCode == 5001 || requestCode == 5002) {
            try {
                String s = data.getStringExtra("goto");
                if (s != null && !s.isEmpty()) {
                    FragmentActivity parentActivity = getActivity();
                    if (parentActivity instanceof ModalAnimationActivity) {
                        ModalAnimationActivity a = (ModalAnimationActivity) parentActivity;
                        a.finishWithResult(s);
                    } else if (parentActivity instanceof MainActivity) {
                        MainActivity mp = (MainActivity) parentActivity;
                        mp.onNewStoreClick();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        Logger.logInfo("onAttach start");
        super.onAttach(context);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onResume() {
        Logger.logInfo("onResume start");
        // isCreated is taken from isMenuVisible before super.onResume runs.
        isCreated = isMenuVisible();
        super.onResume();
        refreshToolbar();
        lockClicksLong();
        if (null != pagerAdapter) {
            ProductRankingPageFragment currentFragment = (ProductRankingPageFragment) pagerAdapter.getCurrentFragment();
            if (currentFragment != null) {
                // The current page's listener is set back to this fragment on each resume.
                currentFragment.setListener(this);
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TabLayout genreTabLayout = rootView.findViewById(R.id.genreTabLayout);
                for (int i = 0; i < genreTabLayout.getTabCount(); i++) {
                    if (genreTabLayout.getTabAt(i).isSelected()) {
                    }
                }
            }
        }, 1000);

        if(appBarLayout !=null) {
            // Restores the expanded or collapsed state recorded when a detail or stock screen was
            // opened; onCreate stores expanded.
            appBarLayout.setExpanded(getApp().isProductAppBarExpanded());
        }
    }


    @Override
    @SuppressLint("RestrictedApi")
    public void onPause() {
        super.onPause();
        // The scroll-up button is hidden so it does not reappear on return, and the touch listener
        // set in onCreateView is removed.
        if (scrollUpButton != null) {
            scrollUpButton.setVisibility(View.GONE);
        }
        getApp().deferRestoreStartup();
        getApp().deferScreenRestore();
        androidx.coordinatorlayout.widget.CoordinatorLayout pRoot = rootView.findViewById(R.id.contentRoot);
        pRoot.setOnTouchListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setScrollState(int newState) {
        // State 1 shows the scroll-up button; any other state hides it.
        if (newState == 1) {
            scrollUpButton.setVisibility(View.VISIBLE);
        } else {
            scrollUpButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVerticalScroll(int categoryOffset) {
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back-key down is consumed while loading is blocked or the page is not ready.
                // After that it navigates back only when the left button is BACK; with the menu
                // button it returns false and the key goes on to the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (isLoadingBlocked()) {
                            return true;
                        }
                        if (pageReady) {
                            switch (getLeftButtonType()) {
                                case BACK:
                                    navigateBack();
                                    return true;
                                default:
                                    return false;
                            }
                        } else {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // the back key is ignored until this delay has passed
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageReady = true;
            }
        }, 1000);
    }
}
