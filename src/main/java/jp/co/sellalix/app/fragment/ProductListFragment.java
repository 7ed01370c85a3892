/*
 * Shows a product list screen made of genre tabs over a pager of ProductListPageFragment pages,
 * with a region picker, a search box that fetches suggestions, a two-button new-product toggle and
 * a caution bottom sheet. onCreate reads the launch arguments and pushes a region code to the
 * application. onCreateView wires the fixed views and calls reloadGenres, which fills genreItems
 * through onGenresLoaded and then runs setupViews to build the pager, tabs and search handlers.
 * Network replies come back through onResponseSuccess, onResponseError and onNetworkError, split
 * by code 324 for suggestions and 325 for the stock notice. genreItems ties tab index, page index
 * and the position that pages report in their callbacks, so all three must stay in the same order.
 */
package jp.co.sellalix.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.otaliastudios.nestedscrollcoordinatorlayout.NestedScrollCoordinatorLayout;

import app.dialog.ErrorDialogFragment;
import app.dialog.PrefectureDialogFragment;
import app.omni.OmniRequest;
import app.network.product.ItemSuggestCall;
import app.network.product.StockInfoCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.ModalAnimationActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.ProductGenreLoader;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.UrlUtils;
import jp.co.sellalix.app.fragment.adapter.SuggestionListAdapter;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.product.ItemSuggestResponse;
import jp.co.sellalix.app.model.api.response.product.ProductGenre;
import jp.co.sellalix.app.model.api.response.product.StockInfoResponse;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.product.GenreItem;
import jp.co.sellalix.app.model.app.product.ProductItem;
import jp.co.sellalix.app.model.app.product.SuggestionItem;
import jp.co.sellalix.app.util.HtmlLoadTask;
import jp.co.sellalix.app.view.ProductListViewPager;
import jp.co.sellalix.app.view.SEJToolbar;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import sinm.oc.mz.exception.MbaasException;

/**
 * Acts as the dialog target for region selection, the listener for every list page, the genre
 * loader callback and the suggestion adapter's action listener, so most of its public methods are
 * entry points called from those collaborators rather than from inside this class.
 */
public class ProductListFragment extends BaseFragment implements PrefectureDialogFragment.PrefectureSelectedListener,
        ProductListPageFragment.ProductListPageListener, ProductDetailFragment.ProductDetailFragmentListener,
        ProductGenreLoader.LoadCallback, SuggestionListAdapter.SuggestionActionListener {

    /**
     * Inflated in onCreateView; setupViews, the error handlers and onResume all look views up
     * through it, so none of them may run before onCreateView has assigned it.
     */
    private View rootView;
    private TabLayout genreTabLayout;
    private TextView prefText;
    private AppBarLayout appBarLayout;
    /**
     * Parallel to prefectureCodes: index i in one array names the same region as index i in the
     * other, and getPrefectureName relies on that pairing.
     */
    private String[] prefectureNames;
    private String[] prefectureCodes;
    private String prefName;

    private ProductListViewPager productViewPager;
    private ProductPagerAdapter pagerAdapter;
    /**
     * Static and public, so every instance of this class and any outside reader share one value.
     * The toggle buttons write 0 or 1, onCreate resets it to 0, and onWeekKbnChange and
     * updateNewProductButtons restyle the buttons from it.
     */
    public static int newProductMode = 0;

    /**
     * Read from the launch arguments; 0 gives the toolbar a menu button, any other value a back
     * button, which also decides whether the hardware back key navigates.
     */
    private int callFromType = 0;
    private String title;
    private String shopId;
    private String centerLat;
    private String centerLon;
    /**
     * Only read in onCreate, where a non-null value sets the application's region code instead of
     * the member's own code.
     */
    private String todofukenCd;
    private String stockNoDispFlg;
    private String fromFragment;
    /**
     * Four-character region code such as "9913", sent with every suggestion request and pushed to
     * the application through setRegionCodeValue whenever it changes.
     */
    private String prefCode;
    /**
     * True from the moment a suggestion request is sent until a 324 reply, error or network
     * failure clears it; while true, the keyboard search action is ignored.
     */
    private boolean searching = false;
    /**
     * When true, setupViews takes the genre id from the referrer code and opens that genre's tab.
     */
    private boolean fromDeeplink;

    private NestedScrollCoordinatorLayout nestedScrollLayout;
    private ImageView searchEditTextClose;
    private EditText searchEditText;
    /**
     * Placeholder field; gaining focus hands focus over to searchEditText and opens the suggestion
     * overlay.
     */
    private EditText searchEditTextDummy;
    private TextView prefSelect;
    /**
     * Rebuilt by onGenresLoaded; its order fixes the order of pager pages and tabs, and every
     * lookup by tab or page position indexes into it.
     */
    private ArrayList<GenreItem> genreItems = new ArrayList<GenreItem>();
    private TextView newProductButton1;
    private TextView newProductButton2;
    private LinearLayout newProductArea;
    private Button backButton;
    private RelativeLayout prefArea;
    private RelativeLayout bottomArea;
    private RelativeLayout dummyTextArea;
    private TextView prefTextDummy;
    private RecyclerView suggestionRecyclerView;
    private RelativeLayout suggestionArea;
    private LinearLayout suggestionAreaSub;
    private SuggestionListAdapter suggestionAdapter;
    /**
     * Stays false for one second after onViewCreated so that a back key press arriving right after
     * the screen appears is swallowed.
     */
    private boolean pageReady = false;
    private TextView cautionText;
    private Button closeButton;
    private TextView topErrorText;
    private TextView topErrorTextDummy;
    /**
     * Last state passed to onHeaderStateChanged; the caution close button replays it so the
     * scroll-up button can appear once the sheet is gone.
     */
    private int sheetState = 0;
    private LinearLayout bottomSheetLayout;
    /**
     * Passed to SuggestionListAdapter's constructor; each change made here is followed by
     * notifyDataSetChanged so the list redraws.
     */
    private ArrayList<SuggestionItem> suggestionItems = new ArrayList<SuggestionItem>();
    /**
     * Last height given to the suggestion list. Comparing against it stops the layout listener
     * from setting layout params on every pass, since setting them requests another layout and
     * would fire the listener again.
     */
    private float suggestionHeight = 0;
    /**
     * Mirrors whether the search text still holds an IME composing span; a suggestion reply that
     * arrives while it is true is discarded.
     */
    private boolean spanComposing = false;

    private CoordinatorLayout contentRoot;
    private FloatingActionButton scrollUpButton;
    /**
     * Returned by the keyboard visibility registration in onCreateView and released in
     * onDestroyView so the listener does not outlive the views it touches.
     */
    private Unregistrar keyboardUnregistrar;

    public interface ProductListCallback {
        void onRefresh();
    }

    /**
     * Stores the launch parameters under the keys onCreate reads back. from_fragment and
     * from_deeplink are not set here, so onCreate sees null and false for them.
     */
    public static Bundle createArguments(Context ctx, int callFromType, String title, String shopIds, String centerLat, String centerLon, String todofukenCd, String stockNoDispFlg) {
        Bundle args = new Bundle();
        args.putInt("callFromType", callFromType);
        args.putString("title", title);
        args.putString("shop_id", shopIds);
        args.putString("center_lat", centerLat);
        args.putString("center_lon", centerLon);
        args.putString("todofuken_cd", todofukenCd);
        args.putString("stock_no_disp_flg", stockNoDispFlg);
        return args;
    }

    /**
     * Only from_deeplink is stored, so onCreate reads null for every string key and 0 for
     * callFromType, which gives the toolbar its menu button.
     */
    public static Bundle createDeeplinkArguments(Context ctx, boolean fromDeeplink) {
        Bundle args = new Bundle();
        args.putBoolean("from_deeplink", fromDeeplink);
        return args;
    }

    /**
     * Linear search by index over the paired arrays; returns null when nothing matches, including
     * for a null code. It must run after setupViews has loaded both arrays.
     */
    private String getPrefectureName(String prefCodeString) {
        for (int i = 0; i < prefectureCodes.length; i++) {
            if (prefectureCodes[i].equals(prefCodeString)) {
                return prefectureNames[i];
            }
        }
        return null;
    }

    /**
     * Picks the member's region code by registration type: no member data falls back to the
     * application's cached residence, SNS members use the common info residence code, Omni members
     * the basic info address code. Returns null when the application is missing or no branch
     * yields a value.
     */
    private String getUserPrefectureCode() {
        SEJApplication app = getApp();
        if (app == null) {
            return null;
        }
        String res = null;
        MemberInfo mi = AppPreferences.getMemberInfo(app);
        if (mi == null || mi.getOVO() == null) {
            // 会員情報が無い場合はアプリに保持された地域コードを利用する
            res = app.getCachedResidence();
        } else if (OmniRequest.isSnsRegistration(mi.getOVO())) {
            // appCmnInfoMstInfo.residenceCdを利用する
            if (mi.getOVO().getAppCmnInfoMstInfo() != null) {
                res = mi.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
            }
        } else if (OmniRequest.isOmniRegistration(mi.getOVO())) {
            // memberBasicInfo.addressCd1を利用する
            res = mi.getOVO().getMemberBasicInfo().getAddressCd1();
        }
        return res;
    }

    /**
     * Standard factory: the arguments built by createArguments are attached before the framework
     * creates the view, so onCreate can read them.
     */
    public static ProductListFragment newInstance(Context ctx, int callFromType, String title, String shopId, String centerLat, String centerLon, String todofukenCd, String stockNoDispFlg) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = createArguments(ctx, callFromType, title, shopId, centerLat, centerLon, todofukenCd, stockNoDispFlg);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true when there is no pending deep-link action, so onViewCreated treats an idle
     * state as handled.
     */
    private boolean handlePendingRequest() {
        SEJApplication app = getApp();
        UrlUtils.DeepLinkAction callback = app.getPendingDeepLinkAction();
        if (callback == null) {
            return true;
        }

        switch (callback) {
            case ProductItem:
                try {
                    // The referrer code is cleared before it is parsed, so it is consumed exactly
                    // once even when parsing throws.
                    String referrerCode = app.getReferrerCode();
                    app.setReferrerCode(null);
                    // Segments are split on "/": segment 1 is the item code, segment 2 equal to
                    // "1" sets the favourite flag, and a six-digit segment 3 replaces the default
                    // genre. For "a/12345/1/100200" this gives item "12345", flag "1" and genre
                    // "100200"; for "a/12345" the flag stays "0" and the genre "000000".
                    String[] params = referrerCode.split("/");
                    String itemCode = params[1];
                    String favoriteFlg = "0";
                    if (params.length > 2 && params[2].equals("1")) {
                        favoriteFlg = "1";
                    }
                    String genreCode = "000000";
                    if (params.length > 3 && params[3].matches("^[0-9]{6}$")) {
                        genreCode = params[3];
                    }
                    // Left-pads the residence code to two characters with zeros and prefixes "99",
                    // so "7" becomes "9907" and "13" becomes "9913".
                    String regionCode = "99" + String.format("%2s", SEJApplication.getResidenceCode()).replace(" ", "0");
                    if (itemCode != null && !itemCode.isEmpty()) {
                        // Opens the detail screen with request code 5001, which onActivityResult
                        // later uses to refresh favourite flags on the current page.
                        startFragmentWithBundle(5001, ProductDetailFragment.class, ProductDetailFragment.createArguments(itemCode, regionCode, favoriteFlg, genreCode));
                    }
                } catch (Exception e) {
                }
                // A ProductItem action counts as handled whether or not parsing succeeded. Other
                // deep-link actions return false, so onViewCreated does not call
                // resetScreenPending for them.
                return true;
        }
        // Reached only for deep-link actions other than ProductItem.
        return false;
    }

    /**
     * Runs after genreItems is filled. If the region arrays cannot be loaded it returns at once
     * and leaves the pager, tabs and search box unwired. The listeners set here refer to views
     * found later in the method, which is fine because they only fire after setup finishes.
     */
    private void setupViews() {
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

        AppProperty appProperty = getApp().getAppProperty();
        // 注意メッセージ
        cautionText = (TextView) rootView.findViewById(R.id.cautionText);
        // LinkMovementMethod makes links in the loaded notice tappable.
        cautionText.setMovementMethod(LinkMovementMethod.getInstance());
        // Loads the notice HTML from the configured URL into cautionText; on failure the whole
        // bottom sheet is hidden instead of showing an empty caution.
        new HtmlLoadTask(getActivity(), cautionText, new HtmlLoadTask.LoadCallback() {
            @Override
            public void onSuccess() {
                // Waits for the first layout after the text is set so that the margins are applied
                // to a laid-out view.
                cautionText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing itself first keeps the margin update to a single run;
                        // setLayoutParams below causes another layout, which would otherwise call
                        // this listener again.
                        cautionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        float height = cautionText.getHeight();
                        Logger.logInfo("cautionText Height=" + cautionText.getHeight());
                        Logger.logInfo("cautionText getMeasuredHeight=" + cautionText.getMeasuredHeight());

                        // Bottom margin in dp is 128 outside store mode and 64 in store mode. With
                        // a density of 3 that is 384 or 192 pixels, while the side margins of 16
                        // dp become 48 pixels and the top margin of 8 dp becomes 24.
                        int margin = 8;
                        if (!isStoreMode()) {
                            margin = 128;
                        } else {
                            margin = 64;
                        }

                        float scale = 1;
                        try {
                            // If the fragment is detached, getContext fails here and the margins
                            // are left unchanged.
                            scale = getContext().getResources().getDisplayMetrics().density;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        ViewGroup.LayoutParams params = cautionText.getLayoutParams();
                        ((ViewGroup.MarginLayoutParams) params).setMargins((int) (16 * scale), (int) (8 * scale), (int) (16 * scale), (int) (margin * scale));
                        cautionText.setLayoutParams(params);
                    }
                });
            }

            @Override
            public void onFailure() {
                bottomSheetLayout.setVisibility(View.GONE);
            }
        }).execute(new String[]{appProperty.getProductsListNotice().getUrl(getActivity())});

        // Hides the sheet and stores the close time; onResume keeps the sheet hidden until 24
        // hours have passed. Replaying sheetState lets the scroll-up button show now that the
        // sheet no longer covers it.
        closeButton = (Button) rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetLayout.setVisibility(View.GONE);
                AppPreferences.setLastProductCautionViewTime(getApp(), System.currentTimeMillis());
                onHeaderStateChanged(sheetState);
            }
        });

        String prefCodeString = getUserPrefectureCode();
        // With no stored region code the member code is padded: "7" gives "9907" and "13" gives
        // "9913", and a null member code leaves prefCode as it was. With a stored code like
        // "9913", prefCodeString becomes its characters 2 and 3, "13", for the name lookup.
        if (getApp().getRegionCode() == null || getApp().getRegionCode().isEmpty()) {
            if (prefCodeString != null && prefCodeString.length() == 1) {
                prefCode = "990" + prefCodeString;
            } else if (prefCodeString != null) {
                prefCode = "99" + prefCodeString;
            }
        } else {
            prefCode = getApp().getRegionCode();
            prefCodeString = prefCode.substring(2, 4);
        }

        // A code missing from the resource array yields a null name, which leaves the label empty.
        prefName = getPrefectureName(prefCodeString);
        prefText = (TextView) rootView.findViewById(R.id.prefText);
        prefText.setText(prefName);
        // 地域コードを受け渡し
        getApp().setRegionCodeValue(prefCode);

        prefSelect = (TextView) rootView.findViewById(R.id.prefSelect);
        prefSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is targeted at this fragment with request code 300, which is how its
                // selection reaches onPrefectureSelected.
                FragmentManager fm = getParentFragmentManager();
                PrefectureDialogFragment editNameDialogFragment = PrefectureDialogFragment.newInstance("Some Title");
                editNameDialogFragment.setTargetFragment(ProductListFragment.this, 300);
                editNameDialogFragment.show(fm, "PrefectureDialogFragment");

                getApp().sendGaHitOrScreen(getString(R.string.event_category_products_list), getString(R.string.event_action_area_select), null);
            }
        });

        prefArea = (RelativeLayout) rootView.findViewById(R.id.prefArea);
        bottomArea = (RelativeLayout) rootView.findViewById(R.id.bottomArea);
        dummyTextArea = (RelativeLayout) rootView.findViewById(R.id.dummyTextArea);

        // Needs backButton from onCreateView and the three areas found just above, so it must stay
        // after those lookups.
        updateBottomAreas();

        suggestionArea = (RelativeLayout) rootView.findViewById(R.id.suggestionArea);
        suggestionAreaSub = (LinearLayout) rootView.findViewById(R.id.suggestionAreaSub);
        prefTextDummy = (TextView) rootView.findViewById(R.id.prefTextDummy);
        suggestionRecyclerView = (RecyclerView) rootView.findViewById(R.id.suggestionRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        suggestionRecyclerView.setLayoutManager(llm);
        // Emptied before the adapter is built so that a second setupViews run, after a genre
        // reload, starts without stale suggestions.
        suggestionItems.clear();
        suggestionAdapter = new SuggestionListAdapter(getContext(), this, suggestionItems);
        suggestionRecyclerView.setAdapter(suggestionAdapter);
        suggestionAdapter.notifyDataSetChanged();
        suggestionArea.setVisibility(View.GONE);
        suggestionAreaSub.setVisibility(View.GONE);

        searchEditTextDummy = (EditText) rootView.findViewById(R.id.searchEditTextDummy);
        searchEditTextDummy.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Copies the current region label into the overlay, opens the overlay and moves
                // focus to the real field, starting it empty.
                if (hasFocus) {
                    prefTextDummy.setText(prefText.getText());
                    suggestionArea.setVisibility(View.VISIBLE);
                    suggestionAreaSub.setVisibility(View.VISIBLE);
                    searchEditText.setText("");
                    searchEditText.requestFocus();
                }
            }
        });
        suggestionRecyclerView.setNestedScrollingEnabled(true);


        searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the current page, the nested scroll layout and the app bar all return
                // to the top so the overlay lines up under the header. The keyboard request is
                // posted so it runs after the focus change has settled, and a failure there is
                // only logged.
                if (hasFocus) {
                    ProductListPageFragment fragment = (ProductListPageFragment) pagerAdapter.getCurrentPage();
                    if (fragment != null) {
                        fragment.scrollToTop();
                    }
                    nestedScrollLayout.scrollTo(0, 0);
                    appBarLayout.setExpanded(true);
                    searchEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Losing focus empties the suggestions and closes both overlay areas.
                    suggestionRecyclerView.setNestedScrollingEnabled(true);
                    suggestionItems.clear();
                    suggestionAdapter.notifyDataSetChanged();
                    suggestionArea.setVisibility(View.GONE);
                    suggestionAreaSub.setVisibility(View.GONE);
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, int actionId, KeyEvent keyEvent) {
                // The search action disables the field for one second to absorb repeated submits,
                // then runs only if no suggestion request is pending and the trimmed text is not
                // empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    textView.setEnabled(false);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final SEJApplication app = getApp();
                            if (app == null) {
                                return;
                            }
                            textView.setEnabled(true);
                            if (searching) {
                                return;
                            }
                            String text = textView.getText().toString().replaceFirst("^[\\h]+", "").replaceFirst("[\\h]+$", "");
                            if (text.length() == 0) {
                                return;
                            }
                            suggestionItems.clear();
                            suggestionAdapter.notifyDataSetChanged();
                            suggestionArea.setVisibility(View.VISIBLE);
                            suggestionAreaSub.setVisibility(View.GONE);

                            app.resetMenuPending();
                            // Opens the search result screen with request code 5001, passing the
                            // shop, location and stock-display values this screen was launched
                            // with.
                            startFragmentWithBundle(5001, ProductSearchFragment.class, ProductSearchFragment.createArguments(getContext(), 1, 0, shopId, centerLat, centerLon, text, stockNoDispFlg, title));
                            app.sendGaHitOrScreen(getString(R.string.event_category_products_list), getString(R.string.event_action_products_name_search), null);
                        }
                    }, 1000);
                }
                // Returning false lets the default editor action handling continue after the
                // delayed search is scheduled.
                return false;
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // For key events whose action equals 4 the handler empties the suggestions, keeps
                // the overlay open without its lower part and consumes the event; every other key
                // event passes through.
                if (event.getAction() == 4) {
                    String text = searchEditText.getText().toString();
                    suggestionRecyclerView.setNestedScrollingEnabled(true);
                    suggestionItems.clear();
                    suggestionAdapter.notifyDataSetChanged();
                    suggestionArea.setVisibility(View.VISIBLE);
                    suggestionAreaSub.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });

        searchEditTextClose = (ImageView) rootView.findViewById(R.id.searchEditTextClose);
        searchEditTextClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires the text watcher, whose empty-text branch hides
                // this icon again.
                searchEditText.setText("");
                suggestionItems.clear();
                suggestionAdapter.notifyDataSetChanged();
                suggestionArea.setVisibility(View.VISIBLE);
                suggestionAreaSub.setVisibility(View.GONE);
            }
        });
        // Hidden at start; beforeTextChanged shows it on the first edit.
        searchEditTextClose.setVisibility(View.GONE);

        searchEditText.addTextChangedListener(new TextWatcher() {

            // 変換中（SPAN_COMPOSING）のスパンが含まれるか
            private boolean hasComposingSpan(Editable s) {
                Object[] spans = s.getSpans(0, s.length(), Object.class);
                if (spans != null) {
                    for (Object span : spans) {
                        int spanFlags = s.getSpanFlags(span);
                        if ((spanFlags & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING) {
                            spanFlags = s.getSpanFlags(span);
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.logInfo("beforeTextChanged s, start, count, after=" + s.toString() + "," + start + "," + count + "," + after);
                ProductListPageFragment fragment = (ProductListPageFragment) pagerAdapter.getCurrentPage();
                if (fragment != null) {
                    fragment.scrollToTop();
                }
                nestedScrollLayout.scrollTo(0, 0);
                appBarLayout.setExpanded(true);
                searchEditTextClose.setVisibility(View.VISIBLE);
                suggestionRecyclerView.setNestedScrollingEnabled(false);
                suggestionArea.setVisibility(View.VISIBLE);
                suggestionAreaSub.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.logInfo("onTextChanged s, start, count, after=" + s.toString() + "," + start + "," + count);

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.logInfo("afterTextChanged s=" + s.toString());
                // 変換中は検索しない
                if (hasComposingSpan(s)) {
                    spanComposing = true;
                    return;
                } else {
                    spanComposing = false;

                    Pattern invaildCharacterPattern = Pattern.compile("[\\h]+");
                    Matcher invaildCharacterMatch = invaildCharacterPattern.matcher(s);
                    if (invaildCharacterMatch.find()) {
                        searchEditTextClose.setVisibility(View.VISIBLE);
                        suggestionRecyclerView.setNestedScrollingEnabled(false);
                        suggestionArea.setVisibility(View.VISIBLE);
                        suggestionAreaSub.setVisibility(View.VISIBLE);
                        suggestionItems.clear();
                        suggestionAdapter.notifyDataSetChanged();
                        return;
                    }

                    String text = s.toString().replaceFirst("^[\\h]+", "").replaceFirst("[\\h]+$", "");
                    if (text.length() == 0) {
                        suggestionArea.setVisibility(View.VISIBLE);
                        suggestionAreaSub.setVisibility(View.GONE);
                        searchEditTextClose.setVisibility(View.GONE);
                        suggestionRecyclerView.setNestedScrollingEnabled(false);
                        searchEditText.requestFocus();
                        // Keeps the cursor at the end of the field, which is position 0 here
                        // because the text is empty.
                        searchEditText.setSelection(text.length());
                        suggestionItems.clear();
                        suggestionAdapter.notifyDataSetChanged();
                        return;
                    } else {
                        suggestionAdapter.notifyDataSetChanged();
                        suggestionArea.setVisibility(View.VISIBLE);
                        suggestionAreaSub.setVisibility(View.VISIBLE);
                    }

                    // The overlay has already been opened above, so when offline it stays open
                    // with its current list.
                    if (!isNetworkConnected()) {
                        return;
                    }

                    // サジェスト取得中
                    searching = true;
                    // Sends the request with code 324, the current region code and the text; the
                    // reply comes back through onResponseSuccess, onResponseError or
                    // onNetworkError.
                    ItemSuggestCall.newInstance(getActivity(), 324, prefCode, text, 20, ProductListFragment.this);
                }
            }
        });

        productViewPager = (ProductListViewPager) rootView.findViewById(R.id.productViewPager);
        // Built only after genreItems is filled, because the adapter creates one page per genre in
        // its constructor.
        pagerAdapter = new ProductPagerAdapter(getChildFragmentManager(), getContext(), stockNoDispFlg);
        productViewPager.setAdapter(pagerAdapter);
        productViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int position) {
                ProductListPageFragment fragment = (ProductListPageFragment) pagerAdapter.getCurrentPage();
                if (fragment != null) {
                    // 読み込み中でない場合は新たにロードする
                    if (!fragment.loading) {
                        fragment.loadData();
                    }
                    fragment.scrollToTop();
                }
                nestedScrollLayout.scrollTo(0, 0);
                appBarLayout.setExpanded(true);
                if (genreItems.get(position).getGenreId().equals("000000")) {
                    setNewProductAreaVisible(true);
                } else {
                    setNewProductAreaVisible(false);
                }
            }
        });

        genreTabLayout = (TabLayout) rootView.findViewById(R.id.genreTabLayout);
        // Creates one tab per pager page, so the loop below can index tabs, pages and genreItems
        // with the same position.
        genreTabLayout.setupWithViewPager(productViewPager);


        String deeplinkGenre = null;
        // A deep link carries the genre id as segment 1 of the referrer code, so "a/100200"
        // selects the tab of genre "100200"; the code is cleared so it is used only once, and
        // parse failures leave no genre chosen.
        if (fromDeeplink) {
            try {
                String referrerCode = getApp().getReferrerCode();
                getApp().setReferrerCode(null);
                String[] params = referrerCode.split("/");
                deeplinkGenre = params[1];
            } catch (Exception e) {
            }
        }

        int genrePos = 0;
        // Replaces each tab's default title with the genre icon view and remembers the tab
        // matching the deep-link genre; without a match genrePos stays 0.
        for (int i = 0; i < genreTabLayout.getTabCount(); i++) {
            View customView = pagerAdapter.createTabView(i);
            genreTabLayout.getTabAt(i).setCustomView(customView);
            if (deeplinkGenre != null && deeplinkGenre.equals(genreItems.get(i).getGenreId())) {
                genrePos = i;
            }
        }

        genreTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Genre selections are reported under the store or the general category depending
                // on the launch source; selecting the "000000" genre also restyles the toggle
                // buttons from the static mode.
                if (isStoreMode()) {
                    getApp().sendGaHitOrScreen(getString(R.string.event_category_store_products_list), getString(R.string.event_action_genre_select), genreItems.get(tab.getPosition()).getGenreId());
                } else {
                    getApp().sendGaHitOrScreen(getString(R.string.event_category_products_list), getString(R.string.event_action_genre_select), genreItems.get(tab.getPosition()).getGenreId());
                }
                getApp().scheduleShortSplashEnd();
                if (genreItems.get(tab.getPosition()).getGenreId().equals("000000")) {
                    updateNewProductButtons(0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        ImageView prevButton = (ImageView) rootView.findViewById(R.id.genrePrevButton);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps the tab strip left by two tab widths, the first tab's width plus 22, or by
                // one, or to 0. With a step of 122, scrollX 300 goes to 56, scrollX 150 to 28 and
                // scrollX 100 to 0.
                int totalWidth = 0;
                for (int i = 0; i < genreTabLayout.getTabCount(); i++) {
                    totalWidth += genreTabLayout.getTabAt(i).getCustomView().getWidth();
                }
                int currentPos = genreTabLayout.getScrollX();
                int selectedPos = genreTabLayout.getSelectedTabPosition();
                int tabWidth = genreTabLayout.getTabAt(0).getCustomView().getWidth() + 22;
                int newPos = currentPos - (tabWidth * 2);
                if (newPos >= 0) {
                    genreTabLayout.scrollTo(newPos, 0);
                } else {
                    newPos = currentPos - tabWidth;
                    if (newPos >= 0) {
                        genreTabLayout.scrollTo(newPos, 0);
                    } else {
                        genreTabLayout.scrollTo(0, 0);
                    }
                }
            }
        });
        ImageView nextButton = (ImageView) rootView.findViewById(R.id.genreNextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the previous button, capped by the total width of all tab views. With
                // a total of 1000 and a step of 122, scrollX 700 goes to 944, scrollX 800 to 922
                // and scrollX 900 to 1000.
                int totalWidth = 0;
                for (int i = 0; i < genreTabLayout.getTabCount(); i++) {
                    totalWidth += genreTabLayout.getTabAt(i).getCustomView().getWidth();
                }
                int currentPos = genreTabLayout.getScrollX();
                int selectedPos = genreTabLayout.getSelectedTabPosition();
                int tabWidth = genreTabLayout.getTabAt(0).getCustomView().getWidth() + 22;
                int newPos = currentPos + (tabWidth * 2);
                if (newPos <= totalWidth) {
                    genreTabLayout.scrollTo(newPos, 0);
                } else {
                    newPos = currentPos + tabWidth;
                    if (newPos <= totalWidth) {
                        genreTabLayout.scrollTo(newPos, 0);
                    } else {
                        genreTabLayout.scrollTo(totalWidth, 0);
                    }
                }
            }
        });

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the bar is fully expanded; any collapse hides the
                // suggestion overlay so it does not float over moving content.
                if (verticalOffset != 0) {
                    suggestionArea.setVisibility(View.GONE);
                    suggestionAreaSub.setVisibility(View.GONE);
                }
            }
        });

        // Captured once during setup and compared against the nested layout's scroll position in
        // the listener below.
        int headerY = (int) appBarLayout.getY();
        nestedScrollLayout = (NestedScrollCoordinatorLayout) rootView.findViewById(R.id.NestedScrollCoordinatorLayout);
        nestedScrollLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Logger.logInfo("headerY=" + headerY);
                Logger.logInfo("scrollY=" + scrollY);

                ProductListPageFragment fragment = (ProductListPageFragment) pagerAdapter.getCurrentPage();
                // Inner scrolling on the current page is switched on only once the outer layout
                // has scrolled past the header position, and switched off above it.
                if (scrollY >= headerY) {
                    fragment.setNestedScrollingEnabled(true);
                } else {
                    fragment.setNestedScrollingEnabled(false);
                }
            }
        });

        scrollUpButton = (FloatingActionButton) rootView.findViewById(R.id.icon_scroll_up);
        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the page, outer layout and header to the top, then hides the button
                // until onHeaderStateChanged shows it again.
                ProductListPageFragment fragment = (ProductListPageFragment) pagerAdapter.getCurrentPage();
                fragment.scrollToTop();
                nestedScrollLayout.scrollTo(0, 0);
                appBarLayout.setExpanded(true);
                view.setVisibility(View.GONE);
            }
        });

        // Sets the new-product toggle for whichever tab is selected after the tabs are built.
        for (int i = 0; i < genreTabLayout.getTabCount(); i++) {
            if (genreTabLayout.getTabAt(i).isSelected()) {
                if ("000000".equals(genreItems.get(i).getGenreId())) {
                    setNewProductAreaVisible(true);
                } else {
                    setNewProductAreaVisible(false);
                }
            }
        }

        // Selects the deep-link genre tab, or the first tab, and reports the genre shown.
        TabLayout.Tab tab = genreTabLayout.getTabAt(genrePos);
        if (tab != null) {
            tab.select();
            if (isStoreMode()) {
                getApp().sendGaHitOrScreen(getString(R.string.event_category_store_products_list), getString(R.string.event_action_genre_select), genreItems.get(tab.getPosition()).getGenreId());
            } else {
                getApp().sendGaHitOrScreen(getString(R.string.event_category_products_list), getString(R.string.event_action_genre_select), genreItems.get(tab.getPosition()).getGenreId());
            }
        }
    }

    /**
     * Keeps one ProductListPageFragment per genre, created in the constructor and keyed by
     * position, so getItem returns the same page object each time it is asked for a position.
     */
    private class ProductPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private Context context;
        private Map<Integer, ProductListPageFragment> pages;
        private Fragment currentFragment;
        private String stockNoDispFlg;

        public ProductPagerAdapter(FragmentManager fragmentManager, Context context, String stockNoDispFlg) {
            super(fragmentManager, 1);
            this.context = context;
            this.stockNoDispFlg = stockNoDispFlg;
            pages = new HashMap<>();
            // Store mode creates pages with mode 1 and other launches with mode 0; each page also
            // gets this fragment as its listener, the shop id, its genre id, the stock flag and
            // the title.
            for (int i = 0; i < genreItems.size(); i++) {
                GenreItem genre = genreItems.get(i);
                if (isStoreMode()) {
                    pages.put(i, ProductListPageFragment.newInstance(getContext(), ProductListFragment.this, i, 1, shopId, genre.getGenreId(), stockNoDispFlg, title));
                } else {
                    pages.put(i, ProductListPageFragment.newInstance(getContext(), ProductListFragment.this, i, 0, shopId, genre.getGenreId(), stockNoDispFlg, title));
                }
            }
        }

        // ジャンル数
        @Override
        public int getCount() {
            return genreItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Placeholder text only; setupViews replaces every tab with an icon view.
            return "OBJECT " + (position + 1);
        }

        // 表示中のページを保持する
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Tracks the page the pager shows; getCurrentPage returns null until the pager has
            // called this once.
            if (getCurrentPage() != object)
                currentFragment = ((Fragment) object);
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int pos) {
            return pages.get(pos);
        }

        public Fragment getCurrentPage() {
            return currentFragment;
        }

        /**
         * Inflated without a parent, so the tab supplies the layout parameters. The icon comes
         * from the drawable id that onGenresLoaded resolved by name.
         */
        public View createTabView(int i) {
            View tab = LayoutInflater.from(context).inflate(R.layout.view_genre_tab, null);

            ImageView tabIcon = (ImageView) tab.findViewById(R.id.item_icon);
            //タブアイコンの画像設定
            tabIcon.setImageResource(genreItems.get(i).getDrawableId());
            return tab;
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
    public SEJToolbar.ButtonType getRightButtonType() {
        // Launches from a store detail target or from the member page show no right button; every
        // other launch shows the barcode button.
        if ((getTargetFragment() instanceof StoreDetailFragment) || "mypage".equals(fromFragment)) {
            return SEJToolbar.ButtonType.NONE;
        } else {
            return SEJToolbar.ButtonType.BARCODE;
        }
    }

    @Override
    public String getToolbarTitle() {
        return this.title;
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public String getScreenName() {
        String screenName;
        // Only the store detail target picks the store screen name; a member page launch uses the
        // general name.
        if (getTargetFragment() instanceof StoreDetailFragment) {
            screenName = getString(R.string.screen_name_store_products_list);
        } else {
            screenName = getString(R.string.screen_name_products_list);
        }
        return screenName;
    }

    /**
     * Store mode decides the page mode, the analytics categories, the caution margin, and whether
     * product taps push a fragment or open a modal.
     */
    public boolean isStoreMode() {
        if ((getTargetFragment() instanceof StoreDetailFragment) || (fromFragment != null && "mypage".equals(fromFragment))) {
            return true;
        }
        return false;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onPrefectureSelected(String regionCode, final String prefectureName) {
        this.prefCode = regionCode;
        this.prefName = prefectureName;
        prefText.setText(prefectureName);
        prefTextDummy.setText(this.prefName);
        int pos = 0;
        for (int i = 0; i < genreTabLayout.getTabCount(); i++) {
            if (genreTabLayout.getTabAt(i).isSelected()) {
                pos = i;
            }
        }

        // 地域コードを受け渡し
        getApp().setRegionCodeValue(prefCode);
        // Hidden while the pages reload; onHeaderStateChanged can show it again afterwards.
        scrollUpButton.setVisibility(View.GONE);
        final int position = pos;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                genreTabLayout.getTabAt(position).select();
                ProductListPageFragment fragment2 = (ProductListPageFragment) pagerAdapter.getItem(position);
                if (genreItems.get(position).getGenreId().equals("000000")) {
                    newProductButton1.setEnabled(false);
                    newProductButton1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    newProductButton2.setEnabled(true);
                    newProductButton2.setTextColor(ContextCompat.getColor(getContext(), R.color.sejColorNew));
                    // The shown page is put back in mode 0, and the page at the remembered
                    // position is reset too when its genre differs from the shown page's.
                    ProductListPageFragment fragment = (ProductListPageFragment) pagerAdapter.getCurrentPage();
                    fragment.setNewProductMode(0);
                    if (!fragment.getGenreCode().equals(fragment2.getGenreCode())) {
                        fragment2.setNewProductMode(0);
                    }
                }
                fragment2.loadData();
                // 前後のページもロードする
                if (position + 1 < pagerAdapter.getCount()) {
                    ProductListPageFragment nextFragment = (ProductListPageFragment) pagerAdapter.getItem(position + 1);
                    nextFragment.loadData();
                }
                if (position - 1 >= 0) {
                    ProductListPageFragment prevFragment = (ProductListPageFragment) pagerAdapter.getItem(position - 1);
                    prevFragment.loadData();
                }
            }
        }, 500);
    }

    /**
     * With needUpdateRegionCode, prefCode is recomputed from the member code using the same
     * padding as setupViews. An empty genre URL feeds the property list to onGenresLoaded at once,
     * so the views are set up before this returns; otherwise ProductGenreLoader answers later
     * through the callback methods.
     */
    public void reloadGenres(boolean needUpdateRegionCode) {
        Logger.logInfo("reload start");

        if (needUpdateRegionCode && getUserPrefectureCode() != null) {
            String prefCodeString = getUserPrefectureCode();
            if (prefCodeString.length() == 1) {
                prefCode = "990" + prefCodeString;
            } else {
                prefCode = "99" + prefCodeString;
            }
            // 地域コードを受け渡し
            getApp().setRegionCodeValue(prefCode);
        }

        AppProperty appProperty = getApp().getAppProperty();
        String url = appProperty.getProductsGenreUrl().getUrl(getContext());
        if (url == null || url.isEmpty()) {
            // URLが設定されていない場合はプロパティのジャンル一覧を利用する
            onGenresLoaded(appProperty.getProductsGenre());
        } else {
            new ProductGenreLoader(getContext()).loadProductGenres(url, this);
        }
    }

    @Override
    public void onGenresLoaded(List<ProductGenre> genres) {
        Logger.logInfo("onSuccess start");
        if (getActivity() == null) {
            return;
        }
        rootView.findViewById(R.id.messageArea).setVisibility(View.GONE);
        genreItems.clear();
        for (ProductGenre genre : genres) {
            if (genre.getEnabled() != 1) {
                continue;
            }
            GenreItem genreItem = null;
            try {
                // The Android field names a drawable, resolved to a resource id in this package;
                // an unknown name gives 0 rather than an exception.
                genreItem = new GenreItem(genre.getGenreId(), genre.getGenreId(), genre.getName(), getResources().getIdentifier(genre.getAndroid(), "drawable", getActivity().getPackageName()));
                genreItems.add(genreItem);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        setupViews();
    }

    @Override
    public void onError(String msg) {
        Logger.logInfo("onFailure start");
        genreItems.clear();
        if (msg != null) {
            ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), msg, false);
        }

        rootView.findViewById(R.id.messageArea).setVisibility(View.VISIBLE);

        RelativeLayout bottomArea = (RelativeLayout) rootView.findViewById(R.id.bottomArea);
        RelativeLayout dummyTextArea = (RelativeLayout) rootView.findViewById(R.id.dummyTextArea);

        if (getTargetFragment() instanceof StoreDetailFragment) {
            bottomArea.setVisibility(View.VISIBLE);
            dummyTextArea.setVisibility(View.GONE);
        } else {
            bottomArea.setVisibility(View.GONE);
            dummyTextArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onOffline() {
        // Acts only while isSplashPending is true; otherwise the offline report is dropped without
        // showing anything.
        if (!getApp().isSplashPending()) {
            return;
        }

        getApp().deferScreenRestore();
        ErrorDialogFragment.showDefaultError(getFragmentManager());
        genreItems.clear();


        rootView.findViewById(R.id.messageArea).setVisibility(View.VISIBLE);

        RelativeLayout bottomArea = (RelativeLayout) rootView.findViewById(R.id.bottomArea);
        RelativeLayout dummyTextArea = (RelativeLayout) rootView.findViewById(R.id.dummyTextArea);

        if (getTargetFragment() instanceof StoreDetailFragment) {
            bottomArea.setVisibility(View.VISIBLE);
            dummyTextArea.setVisibility(View.GONE);
        } else {
            bottomArea.setVisibility(View.GONE);
            dummyTextArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetworkError(int statusCode) {
        // Suggestion failures with code 324 clear the pending flag and the loading state here;
        // every other code goes to the base handler.
        if (!getApp().isSplashPending()) {
            return;
        }
        getApp().deferScreenRestore();
        // 検索窓
        if (324 == statusCode) {
            searching = false;
            endLoading();
        } else {
            super.onNetworkError(statusCode);
        }
    }

    @Override
    public void onResponseSuccess(int statusCode, int requestCode, ResponseModel resultModel) {
        if (324 == statusCode) {
            endLoading();
            searching = false;

            suggestionItems.clear();
            // 半角・全角スペースに対応
            Pattern invaildCharacterPattern = Pattern.compile("[\\h]+");
            // The field is read now, not the text that was sent, so typing a space while the
            // request was in flight discards the reply.
            Matcher invaildCharacterMatch = invaildCharacterPattern.matcher(searchEditText.getText());
            if (invaildCharacterMatch.find()) {
                suggestionAdapter.notifyDataSetChanged();
                return;
            }
            ItemSuggestResponse response = (ItemSuggestResponse) resultModel;

            if ("100".equals(response.getResultCode())) {
                suggestionArea.setVisibility(View.VISIBLE);
                suggestionAreaSub.setVisibility(View.VISIBLE);
                suggestionAdapter.notifyDataSetChanged();
                return;
            } else if ("500".equals(response.getResultCode())) {
                suggestionArea.setVisibility(View.VISIBLE);
                suggestionAreaSub.setVisibility(View.VISIBLE);
                suggestionAdapter.notifyDataSetChanged();
                return;
            }

            if (response.getResult() == null) {
                suggestionArea.setVisibility(View.VISIBLE);
                suggestionAreaSub.setVisibility(View.GONE);
                suggestionAdapter.notifyDataSetChanged();
                return;
            }

            if (response.getResult().getSuggestList() == null) {
                suggestionArea.setVisibility(View.VISIBLE);
                suggestionAreaSub.setVisibility(View.GONE);
                suggestionAdapter.notifyDataSetChanged();
                return;
            }

            if (response.getResult().getSuggestList().size() > 0) {
                String text = searchEditText.getText().toString();
                // The user cleared the field while the request was in flight, so the reply is
                // dropped and the overlay closed.
                if (text.length() == 0) {
                    suggestionItems.clear();
                    suggestionAdapter.notifyDataSetChanged();
                    suggestionArea.setVisibility(View.GONE);
                    suggestionAreaSub.setVisibility(View.GONE);
                    return;
                }
                if (spanComposing) {
                    suggestionItems.clear();
                    suggestionAdapter.notifyDataSetChanged();
                    suggestionArea.setVisibility(View.GONE);
                    suggestionAreaSub.setVisibility(View.GONE);
                    return;
                }

                // Items are added in the order the server returned them; the list was emptied at
                // the start of this branch, so replies never accumulate.
                for (String label : response.getResult().getSuggestList()) {
                    suggestionItems.add(new SuggestionItem(label));
                }

                suggestionArea.setVisibility(View.VISIBLE);
                suggestionAreaSub.setVisibility(View.VISIBLE);
                suggestionRecyclerView.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                // Refocusing and moving the cursor to the end keeps typing smooth after the list
                // redraws.
                searchEditText.setSelection(text.length());

                if (suggestionAdapter != null) {
                    suggestionAdapter.notifyDataSetChanged();
                }
            } else {
                String text = searchEditText.getText().toString();
                if (text.length() == 0) {
                    suggestionItems.clear();
                    suggestionAdapter.notifyDataSetChanged();
                    return;
                }
                suggestionArea.setVisibility(View.VISIBLE);
                suggestionAreaSub.setVisibility(View.VISIBLE);
                suggestionAdapter.notifyDataSetChanged();
            }
        } else if (325 == statusCode) {
            StockInfoResponse response = (StockInfoResponse) resultModel;
            if (response == null) {
                topErrorText.setVisibility(View.GONE);
                topErrorTextDummy.setVisibility(View.GONE);
            } else if (response.isValid()) {
                topErrorText.setVisibility(View.VISIBLE);
                topErrorTextDummy.setVisibility(View.VISIBLE);
                topErrorText.setText(response.getErrorMessage());
                topErrorTextDummy.setText(response.getErrorMessage());
            } else {
                topErrorText.setVisibility(View.GONE);
                topErrorTextDummy.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResponseError(int statusCode, int requestCode, CommonInfo commonInfo, MbaasException mbe) {
        if (324 == statusCode) {
            endLoading();
            searching = false;
            suggestionItems.clear();
            if (suggestionAdapter != null) {
                suggestionAdapter.notifyDataSetChanged();
            }
            suggestionArea.setVisibility(View.VISIBLE);
            suggestionAreaSub.setVisibility(View.VISIBLE);
        } else if (325 == statusCode) {
            topErrorText.setVisibility(View.GONE);
            topErrorTextDummy.setVisibility(View.GONE);
        } else {
            super.onResponseError(statusCode, requestCode, commonInfo, mbe);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo("onActivityResult start");
        ArrayList<ProductItem> products = null;
        // Only returns from the detail screens, request codes 5001 and 5003, refresh favourite
        // flags; the shared product list in the application is cleared afterwards so the next
        // return starts empty.
        if (requestCode == 5001 || requestCode == 5003) {
            products = getApp().productItems;
            ((ProductListPageFragment) pagerAdapter.getCurrentPage()).updateFavoriteFlags(products);
            products.clear();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductClick(ProductItem product, int position) {
        Logger.logInfo("cellClick " + product.getCode());
        getApp().deferRestoreStartup();

        // 新商品
        String newProductMode = "0";
        if (genreItems.get(position).getGenreId().equals("000000")) {
            newProductMode = "1";
        } else {
            newProductMode = "0";
        }
        // お気に入り
        String favoriteFlg = "1";
        if (product.getFavoriteFlg()) {
            favoriteFlg = "0";
        } else {
            favoriteFlg = "1";
        }
        if (getApp() != null) {
            getApp().deferPopinfoRestore();

            // The bar's bottom equals its height only when it is fully expanded, so dy of 0
            // records an expanded bar; onResume restores that state.
            int dy = appBarLayout.getHeight() - appBarLayout.getBottom();
            boolean bottom = (dy == 0);
            getApp().setProductAppBarExpanded(bottom);

            // Store mode pushes the detail fragment with code 5003 and source "StoreDetail"; other
            // launches open it as a modal with code 5001 and source "ProductList".
            if (isStoreMode()) {
                startFragmentWithBundle(5003, ProductDetailFragment.class, ProductDetailFragment.createArgumentsWithLocation(product.getCode(), getApp().getRegionCode(), newProductMode, "StoreDetail", product.getGenre(), shopId, centerLat, centerLon, stockNoDispFlg, favoriteFlg));
                getApp().sendGaHitOrScreen(getString(R.string.event_category_store_products_list), getString(R.string.event_action_open_store_products_detail), product.getCode());
            } else {
                startModalAnimated(5001, ProductDetailFragment.class, ProductDetailFragment.createArgumentsWithLocation(product.getCode(), getApp().getRegionCode(), newProductMode, "ProductList", product.getGenre(), shopId, centerLat, centerLon, stockNoDispFlg, favoriteFlg));
                getApp().sendGaHitOrScreen(getString(R.string.event_category_products_list), getString(R.string.event_action_open_products_detail), product.getCode());
            }
        }
    }

    @Override
    public void onProductSearch(ProductItem product, int position) {
        Logger.logInfo("searchButtonClick " + product.getCode());
        // 新商品
        String newProductMode = "0";
        if (genreItems.get(position).getGenreId().equals("000000")) {
            newProductMode = "1";
        } else {
            newProductMode = "0";
        }
        // お気に入り
        String favoriteFlg = "1";
        if (product.getFavoriteFlg()) {
            favoriteFlg = "0";
        } else {
            favoriteFlg = "1";
        }
        if (getApp() != null) {
            getApp().deferPopinfoRestore();

            int dy = appBarLayout.getHeight() - appBarLayout.getBottom();
            boolean bottom = (dy == 0);
            getApp().setProductAppBarExpanded(bottom);

            if (isStoreMode()) {
                startFragmentWithBundle(5003, ProductDetailFragment.class, ProductDetailFragment.createArgumentsWithLocation(product.getCode(), getApp().getRegionCode(), newProductMode, "StoreDetail", product.getGenre(), shopId, centerLat, centerLon, stockNoDispFlg, favoriteFlg));
                getApp().sendGaHitOrScreen(getString(R.string.event_category_store_products_list), getString(R.string.event_action_open_store_products_detail), product.getCode());
            } else {
                startModalAnimated(5002, ProductStockFragment.class, ProductStockFragment.buildArguments(getContext(), product.getCode(), product.getGenre(), product.getName(), product.getPictureUrl(), "ProductList"));
                getApp().sendGaHitOrScreen(getString(R.string.event_category_products_list), getString(R.string.event_action_open_products_stock), product.getCode());
            }
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onHeaderStateChanged(int state) {
        if (state == 1) {
            sheetState = 1;
            if (bottomSheetLayout.getVisibility() == View.VISIBLE) {
                scrollUpButton.setVisibility(View.GONE);
            } else {
                scrollUpButton.setVisibility(View.VISIBLE);
            }
        } else {
            sheetState = 0;
            scrollUpButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWeekKbnChange(Context context) {
        if (getContext() != null) {
            context = getContext();
        } else if (context == null) {
            return;
        }
        int mode = newProductMode;
        if (mode == 0) {
            newProductButton1.setEnabled(false);
            newProductButton1.setTextColor(ContextCompat.getColor(context, R.color.white));
            newProductButton2.setEnabled(true);
            newProductButton2.setTextColor(ContextCompat.getColor(context, R.color.sejColorNew));
        } else if (mode == 1) {
            newProductButton1.setEnabled(true);
            newProductButton1.setTextColor(ContextCompat.getColor(context, R.color.sejColorNew));
            newProductButton2.setEnabled(false);
            newProductButton2.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    @Override
    public void onScrollChanged(int bottom) {
        // 処理なし
    }

    @Override
    public void onAttach(Context context) {
        Logger.logInfo("onAttach start");
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            callFromType = getArguments().getInt("callFromType");
            title = getArguments().getString("title", null);
            shopId = getArguments().getString("shop_id", null);
            centerLat = getArguments().getString("center_lat", null);
            centerLon = getArguments().getString("center_lon", null);
            todofukenCd = getArguments().getString("todofuken_cd", null);
            stockNoDispFlg = getArguments().getString("stock_no_disp_flg", null);
            fromFragment = getArguments().getString("from_fragment", null);
            fromDeeplink = getArguments().getBoolean("from_deeplink", false);
            // An explicit prefecture code sets only the app's region code, padded to four characters,
            // and prefCode is left unset. Without one, the member's code is used for both.
            if (todofukenCd != null) {
                if (todofukenCd.length() == 1) {
                    getApp().setRegionCodeValue("990" + todofukenCd);
                } else {
                    getApp().setRegionCodeValue("99" + todofukenCd);
                }
            } else if (getUserPrefectureCode() != null) {
                String prefCodeString = getUserPrefectureCode();
                if (prefCodeString.length() == 1) {
                    prefCode = "990" + prefCodeString;
                } else {
                    prefCode = "99" + prefCodeString;
                }
                // 地域コードを受け渡し
                getApp().setRegionCodeValue(prefCode);
            }
        }

        // Each new instance starts with an expanded app bar and new-product mode 0; the mode is
        // static, so this also resets any other instance.
        getApp().setProductAppBarExpanded(true);

        setNewProductMode(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("onCreateView start");

        rootView = inflater.inflate(R.layout.fragment_product_list, container, false);
        contentRoot = (CoordinatorLayout) rootView.findViewById(R.id.contentRoot);

        // Consumes every touch that reaches the root without being handled by a child, so it does
        // not pass on to views behind; onPause removes this listener.
        contentRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Estimates the keyboard height as the root view height minus the visible frame height.
        // With a root of 2000 and a frame of 1200 the keyboard is 800 and the list gets 600; with
        // a frame of 1900 the estimate is 100, below 400, so the list gets 2000 - 100 - 800 =
        // 1100.
        contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect frameRect = new Rect();
                contentRoot.getWindowVisibleDisplayFrame(frameRect);
                int bottom = contentRoot.getRootView().getHeight();
                if (bottom > 0) {
                    int keypadHeight = bottom - (frameRect.bottom - frameRect.top);
                    Logger.logInfo("screenHeight: " + bottom);
                    Logger.logInfo("WindowVisibleDisplayFrame: " + (frameRect.bottom - frameRect.top));
                    Logger.logInfo("Soft Keyboard Size: " + keypadHeight);
                    if (suggestionRecyclerView != null) {
                        ViewGroup.LayoutParams params = suggestionRecyclerView.getLayoutParams();
                        Logger.logInfo("mSuggestionRecyclerView getHeight: " + params.height);
                        float height = bottom - keypadHeight - 600;

                        // キーボードが表示されていない時
                        if (keypadHeight < 400) {
                            height = bottom - keypadHeight - 800;
                        }
                        if (suggestionHeight != height) {
                            suggestionHeight = height;
                            params.height = (int) height;
                            Logger.logInfo("mSuggestionRecyclerView setHeight: " + params.height);
                            suggestionRecyclerView.setLayoutParams(params);
                        }
                    }
                }
            }
        });

        // An opening keyboard gives focus to the search field; a closing keyboard with an empty
        // field closes the suggestion overlay.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(
                getActivity(),
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (isOpen) {
                            Logger.logInfo("KeyboardVisibilityEvent: onVisibilityChanged isOpen");
                            if (searchEditText != null) {
                                searchEditText.requestFocus();
                            }
                        } else {
                            Logger.logInfo("KeyboardVisibilityEvent: onVisibilityChanged isClose");
                            if (searchEditText != null && searchEditText.getText().toString().length() == 0) {
                                if (suggestionArea != null) {
                                    suggestionArea.setVisibility(View.GONE);
                                    suggestionAreaSub.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);

        rootView.findViewById(R.id.messageArea).setVisibility(View.GONE);

        newProductArea = (LinearLayout) rootView.findViewById(R.id.newProductArea);
        newProductArea.setVisibility(View.GONE);

        newProductButton1 = (TextView) rootView.findViewById(R.id.newProductButton1);
        newProductButton2 = (TextView) rootView.findViewById(R.id.newProductButton2);

        // Initial state for mode 0: the first button is disabled and shown in white, the second
        // enabled in the accent colour.
        newProductButton1.setEnabled(false);
        newProductButton1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        newProductButton2.setEnabled(true);
        newProductButton2.setTextColor(ContextCompat.getColor(getContext(), R.color.sejColorNew));

        // Switches the current page to mode 0, swapping which button is enabled and coloured.
        newProductButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductListPageFragment fragment = (ProductListPageFragment) pagerAdapter.getCurrentPage();
                // The mode changes only if the current page is not loading, isSplashPending() is
                // true, clicks are enabled and this button is enabled.
                if (fragment.isLoading()) {
                    return;
                }
                if (!getApp().isSplashPending()) {
                    return;
                }
                if (!isNavigationEnabled()) {
                    return;
                }
                if (!newProductButton1.isEnabled()) {
                    return;
                }
                newProductButton1.setEnabled(false);
                newProductButton1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                newProductButton2.setEnabled(true);
                newProductButton2.setTextColor(ContextCompat.getColor(getContext(), R.color.sejColorNew));
                newProductMode = 0;
                fragment.setNewProductMode(newProductMode);
            }
        });

        // Mirror of the first button: switches the current page to mode 1, under the same guards
        // on loading, splash state, clicks and button state.
        newProductButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductListPageFragment fragment = (ProductListPageFragment) pagerAdapter.getCurrentPage();
                if (fragment.isLoading()) {
                    return;
                }
                if (!getApp().isSplashPending()) {
                    return;
                }
                if (!isNavigationEnabled()) {
                    return;
                }
                if (!newProductButton2.isEnabled()) {
                    return;
                }
                newProductButton2.setEnabled(false);
                newProductButton2.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                newProductButton1.setEnabled(true);
                newProductButton1.setTextColor(ContextCompat.getColor(getContext(), R.color.sejColorNew));
                newProductMode = 1;
                fragment.setNewProductMode(newProductMode);
            }
        });

        // Hidden until a tab for the "000000" genre is selected.
        setNewProductAreaVisible(false);

        backButton = (Button) rootView.findViewById(R.id.backButton);
        // Acts only while isSplashPending is true. A member page launch closes the activity;
        // otherwise, after 500 ms, it walks the back stack from the oldest entry.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!getApp().isSplashPending()) {
                    return;
                }
                getApp().scheduleShortSplashEnd();
                // マイページからの場合は画面を閉じる
                if ("mypage".equals(fromFragment)) {
                    closeActivity();
                } else {
                    // 店舗在庫一覧に遷移する
                    getApp().sendGaHitOrScreen(getString(R.string.event_category_store_products_list), getString(R.string.event_action_open_store_list), null);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragmentManager fm = getParentFragmentManager();
                            // The first match wins: a "StoreDetailFragment2" entry finishes the
                            // modal activity with a result, and a "StoreDetailFragment" entry pops
                            // the back stack to that entry.
                            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                                if (fm.getBackStackEntryAt(i).getName().equals("StoreDetailFragment2")) {
                                    FragmentActivity activity = getActivity();
                                    if (activity instanceof ModalAnimationActivity) {
                                        ((ModalAnimationActivity) activity).finishWithResult("StoreTabFragment");
                                    }
                                    break;
                                } else {
                                    if (fm.getBackStackEntryAt(i).getName().equals("StoreDetailFragment")) {
                                        fm.popBackStack("StoreDetailFragment", 1);
                                        break;
                                    }
                                }
                            }
                        }
                    }, 500);
                }
            }
        });

        // Filled or hidden by the stock notice reply handled under code 325.
        topErrorText = (TextView) rootView.findViewById(R.id.topErrorText);
        topErrorTextDummy = (TextView) rootView.findViewById(R.id.topErrorTextDummy);

        // Must be last: with an empty genre URL this runs setupViews synchronously, and setupViews
        // needs every view found above.
        reloadGenres(false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops keyboard events from reaching views that are being torn down.
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
            keyboardUnregistrar = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updateResidenceCode();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onPause() {
        super.onPause();
        if (scrollUpButton != null) {
            scrollUpButton.setVisibility(View.GONE);
        }
        getApp().deferRestoreStartup();
        getApp().deferPopinfoRestore();
        rootView.findViewById(R.id.contentRoot).setOnTouchListener(null);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onResume() {
        Logger.logInfo("onResume start");
        isCreated = isMenuVisible();
        super.onResume();

        refreshToolbar();
        lockClicksLong();

        if (searchEditText != null) {
            searchEditText.setText("");
        }
        if (searchEditTextDummy != null) {
            searchEditTextDummy.setText("");
        }

        if (pagerAdapter != null) {
            ProductListPageFragment fragment = (ProductListPageFragment) pagerAdapter.getCurrentPage();
            if (fragment != null) {
                fragment.setListener(this);
            }
        }

        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TabLayout tabs = (TabLayout) rootView.findViewById(R.id.genreTabLayout);
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    if (tabs.getTabAt(i).isSelected()) {
                        if ("000000".equals(genreItems.get(i).getGenreId())) {
                            setNewProductAreaVisible(true);
                        } else {
                            setNewProductAreaVisible(false);
                        }
                    }
                }
            }
        }, 1000);

        if (appBarLayout != null) {
            // Restores the expansion state that a product tap recorded before leaving the screen.
            appBarLayout.setExpanded(getApp().isProductAppBarExpanded());
        }

        // 検索
        RelativeLayout suggestionArea = (RelativeLayout) rootView.findViewById(R.id.suggestionArea);
        suggestionArea.setVisibility(View.GONE);

        // 注意喚起（前回表示から24時間以上経過していれば表示する）
        long now = System.currentTimeMillis();
        long lastView = AppPreferences.getLastProductCautionViewTime(getContext());
        boolean val = (lastView == 0 || now - lastView >= 24 * 60 * 60 * 1000);
        if (val) {
            bottomSheetLayout.setVisibility(View.VISIBLE);
        } else {
            bottomSheetLayout.setVisibility(View.GONE);
        }

        // Asks for the stock notice under code 325 on every resume; the reply lands in
        // onResponseSuccess or onResponseError.
        StockInfoCall.newInstance(getActivity(), 325, this);
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back presses are swallowed while loading is blocked or during the first
                        // second; once ready, a back-button toolbar navigates back, while the menu
                        // case returns false so the activity handles the key.
                        if (!isLoadingBlocked() && pageReady) {
                            switch (getLeftButtonType()) {
                                case BACK:
                                    navigateBack();
                                    break;
                                default:
                                    return false;
                            }
                        }
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });

        bottomSheetLayout = (LinearLayout) rootView.findViewById(R.id.bottom_sheet_layout);

        // 表示直後の戻るキーを無視するための遅延
        final android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageReady = true;
            }
        }, 1000);

        // resetScreenPending runs only when handlePendingRequest returns true.
        if (handlePendingRequest()) {
            getApp().resetScreenPending();
        }
    }

    @Override
    public void onSuggestionClick(int position) {
        String text = suggestionItems.get(position).getName();
        suggestionItems.clear();
        suggestionAdapter.notifyDataSetChanged();
        suggestionArea.setVisibility(View.GONE);
        suggestionAreaSub.setVisibility(View.GONE);
        startFragmentWithBundle(5001, ProductSearchFragment.class, ProductSearchFragment.createArguments(getContext(), 1, 0, shopId, centerLat, centerLon, text, stockNoDispFlg, title));
        getApp().sendGaHitOrScreen(getString(R.string.event_category_products_list), getString(R.string.event_action_products_suggest_search), null);
    }


    /**
     * The button state follows the static newProductMode, not the mode parameter: 0 enables the
     * second button, any other value the first.
     */
    public void updateNewProductButtons(int mode) {
        if (newProductMode == 0) {
            newProductButton1.setEnabled(false);
            newProductButton1.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            newProductButton2.setEnabled(true);
            newProductButton2.setTextColor(ContextCompat.getColor(getContext(), R.color.sejColorNew));
        } else {
            newProductButton2.setEnabled(false);
            newProductButton2.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            newProductButton1.setEnabled(true);
            newProductButton1.setTextColor(ContextCompat.getColor(getContext(), R.color.sejColorNew));
        }
    }

    /**
     * Writes the static field, so the new mode is seen by every instance and by onWeekKbnChange.
     */
    public void setNewProductMode(int mode) {
        newProductMode = mode;
    }

    /**
     * A member page launch and a store detail target both hide the region picker and show the back
     * area, differing only in button text; any other launch shows the picker and the dummy text
     * area.
     */
    public void updateBottomAreas() {
        backButton.setText("店舗検索に戻る");
        if ("mypage".equals(fromFragment)) {
            backButton.setText("マイページに戻る");
            // マイページから商品一覧に遷移する場合
            prefArea.setVisibility(View.GONE);
            bottomArea.setVisibility(View.VISIBLE);
            dummyTextArea.setVisibility(View.GONE);
        } else if (getTargetFragment() instanceof StoreDetailFragment) {
            // 店舗詳細から商品一覧に遷移する場合
            prefArea.setVisibility(View.GONE);
            bottomArea.setVisibility(View.VISIBLE);
            dummyTextArea.setVisibility(View.GONE);
        } else {
            // それ以外から商品一覧に遷移する場合
            prefArea.setVisibility(View.VISIBLE);
            bottomArea.setVisibility(View.GONE);
            dummyTextArea.setVisibility(View.VISIBLE);
        }
    }

    public void setNewProductAreaVisible(boolean visible) {
        if (visible) {
            newProductArea.setVisibility(View.VISIBLE);
        } else {
            newProductArea.setVisibility(View.GONE);
        }
    }
}
