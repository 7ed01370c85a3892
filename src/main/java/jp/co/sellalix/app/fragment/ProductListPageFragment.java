/*
 * Shows one page of a two-column product grid, filled twenty items at a time from either the
 * new-item list (genre code "000000") or a genre list, and then asks for the favorite state of the
 * loaded items. loadData clears the list, sends the first-page request, rebuilds the adapter and
 * layout manager, and installs a scroll listener that requests the next page once the last row is
 * visible. Every response comes back through onResponseSuccess, onResponseError or onNetworkError
 * and is routed by request code: 301 new items, 303 genre, 304 favorite state, 305 and 306
 * favorite toggle, 399 logout. A null entry in productItems is a placeholder added before each
 * list request and stripped when an answer arrives. A short-lived request key made of region code,
 * page 1 and mode stops the same first-page request from being sent twice within 500 ms.
 */
package jp.co.sellalix.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.api.ApiError;
import app.api.ApiResponseListener;
import app.omni.OmniResultCallback;
import app.member.token.LogoutRequest;
import app.network.product.FavoriteRegisterKaijoCall;
import app.network.product.FavoriteStateCall;
import app.network.product.ItemListByGenreCall;
import app.network.product.NewItemListFetcher;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.adapter.ProductAdapter;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.favorite.FavoriteRgstKaijo;
import jp.co.sellalix.app.model.api.response.product.Favorite;
import jp.co.sellalix.app.model.api.response.product.FavoriteRgstKaijoResponse;
import jp.co.sellalix.app.model.api.response.product.FavoriteStateResponse;
import jp.co.sellalix.app.model.api.response.product.Item;
import jp.co.sellalix.app.model.api.response.product.ItemListByGenreResponse;
import jp.co.sellalix.app.model.api.response.product.NewItemListResponse;
import jp.co.sellalix.app.model.app.product.ProductItem;
import jp.co.sellalix.app.util.ProductErrorMessages;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.exception.MbaasException;

/**
 * Receives taps from ProductAdapter through ProductAdapter.ProductListener and network results
 * through ApiResponseListener, so all of its state changes happen in these callbacks and in the
 * lifecycle methods.
 */
public class ProductListPageFragment extends BaseFragment implements ProductAdapter.ProductListener, ApiResponseListener {
    /**
     * Recreated by every loadData call. Runnables posted earlier to recyclerView read this field
     * when they run, so they notify whichever adapter is current at that moment.
     */
    private ProductAdapter adapter;
    /**
     * Loaded products in display order. While a request is pending it may also hold null
     * placeholders at the front or the end. loadData, loadProductsForWeek and onDestroy clear it.
     */
    private ArrayList<ProductItem> productItems = new ArrayList<>();

    /**
     * pagePosition comes from the arguments (-1 when there are none) and is passed back with every
     * click and search. scrollState is 0 or 1, as set by the scroll listener.
     */
    private int pagePosition, scrollState;
    private String genreCode;
    private String title;
    private String sessionId;
    private String stockNoDispFlg;
    private RecyclerView recyclerView;
    /**
     * Saved by onPause from the layout manager and handed back to it 100 ms after onResume.
     */
    private Parcelable layoutState;
    /**
     * Zero-based count of pages already requested. The next page's offset is pageIndex * 20 + 1,
     * so pageIndex 2 requests offset 41.
     */
    private int pageIndex = 0;
    /**
     * Static, so it is shared by every instance: the listener most recently passed to newInstance
     * or setListener receives the callbacks of all pages.
     */
    private static ProductListPageListener listener;
    /**
     * Static and overwritten by each onCreate. A value of 0 selects the menu/barcode toolbar and
     * the "products list" analytics labels. Any other value selects back/none and the store
     * labels.
     */
    private static int callFromType;

    /**
     * Set when a page returns fewer than 20 items, returns no items, or brings the list size up to
     * the reported total. While it is set, the scroll listener starts no further page loads.
     */
    private boolean endReached = false;
    /**
     * True from the moment a list request is sent until its response or error has been handled.
     * The scroll listener does not start another page while it is set, and onResponseSuccess uses
     * it to decide whether a trailing placeholder must be removed.
     */
    public boolean loading = false;
    private TextView messageView;
    /**
     * Blocks a second favorite toggle while one is pending. The 305/306 response paths that set
     * favoriteInProgress to false, and onResponseError and onNetworkError for those codes, release
     * it.
     */
    private boolean favoriteInProgress = false;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Empty when no first-page request is recent. Otherwise it holds region_page_mode; for region
     * "X", page 1 and mode 0 that is "X_1_0".
     */
    private String requestKey = "";

    /**
     * Stores the values under the keys that onCreate reads back. If a key differs between the two
     * places, the field stays null or at its default.
     */
    public static Bundle createArguments(Context context,
            int position, int callFromType, String shopId, String genreCode, String stockNoDispFlg, String title) {

        Bundle args = new Bundle();
        args.putInt("pagePosition", position);
        args.putInt("callFromType", callFromType);
        args.putString("shop_id", shopId);
        args.putString("api_genre_code", genreCode);
        args.putString("stock_no_disp_flg", stockNoDispFlg);
        args.putString("title", title);
        return args;
    }

    /**
     * Returns null once the fragment is detached. Callers such as loadData dereference the result
     * directly, so they must run while an activity is attached.
     */
    @Override
    protected SEJApplication getApp() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getSEJApplication();
        } else {
            return (SEJApplication) (activity.getApplication());
        }
    }

    /**
     * Assigns the static listener before the fragment exists, which replaces the listener for
     * every page already created.
     */
    public static ProductListPageFragment newInstance(Context context, ProductListPageListener lsnr,
            int position, int fromType, String shopId, String genreCode, String stockNoDispFlg, String title) {
        listener = lsnr;
        ProductListPageFragment fragment = new ProductListPageFragment();
        fragment.setArguments(createArguments(context, position, fromType, shopId, genreCode, stockNoDispFlg, title));
        return fragment;
    }

    /**
     * Does nothing before the view is created or after it is destroyed, because getView() is null
     * then.
     */
    public void scrollToTop() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        RecyclerView view = rootView.findViewById(R.id.productRecyclerView);
        view.scrollToPosition(0);
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.pagePosition = -1;
        if (getArguments() != null) {
            // Falls back to -1 for the page position and 0 for callFromType when the keys are
            // absent, so a page without a type gets the top-level toolbar.
            this.pagePosition = getArguments().getInt("pagePosition", -1);
            callFromType = getArguments().getInt("callFromType", 0);
            getArguments().getString("shop_id");
            genreCode = getArguments().getString("api_genre_code");
            stockNoDispFlg = getArguments().getString("stock_no_disp_flg");
            title = getArguments().getString("title");
        }
    }

    /**
     * The toolbar methods all branch on the static callFromType. With 0 there is no title, a menu
     * button on the left and a barcode button on the right. With any other value the stored title,
     * a back button and no right button are used.
     */
    @Override
    public String getToolbarTitle() {
        if (callFromType == 0) {
            return null;
        } else {
            return title;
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
        if (callFromType == 0) {
            return SEJToolbar.ButtonType.BARCODE;
        } else {
            return SEJToolbar.ButtonType.NONE;
        }
    }

    /**
     * Called when a result-code error dialog closes. It asks the target fragment to refresh. A
     * null target is only logged, and a target of another type would fail the cast.
     */
    public void sendBackResult() {
        Logger.logInfo("sendBackResult start");
        ProductListFragment.ProductListCallback parent = (ProductListFragment.ProductListCallback) getTargetFragment();
        if (parent != null) {
            parent.onRefresh();
        } else {
            Logger.logInfo("getTargetFragment is null");
        }
    }

    /**
     * Callbacks to the hosting screen. Click and search pass the tapped item with this page's
     * position, onHeaderStateChanged receives the 0/1 state computed in onScrolled,
     * onScrollChanged receives the raw dy, and onPause calls onWeekKbnChange while the app reports
     * a pending screen.
     */
    public static interface ProductListPageListener {

        void onProductClick(ProductItem mProduct, int pagePosition);

        void onProductSearch(ProductItem mProduct, int pagePosition);

        void onHeaderStateChanged(int state);

        void onWeekKbnChange(Context context);

        void onScrollChanged(int scrolly);
    }

    /**
     * Writes the static field, so it changes the listener for every instance, not only this one.
     */
    public void setListener(ProductListPageListener listener) {
        this.listener = listener;
    }

    /**
     * 新商品の表示モードを切り替え、このページを読み込み直す.
     */
    public void setNewProductMode(int mode) {
        // The mode is stored on ProductListFragment, so every page that later builds a request key
        // or new-item request uses it as well.
        ProductListFragment.newProductMode = mode;
        loadData();
    }

    /**
     * Needs recyclerView, which onCreateView assigns. Calling it earlier throws.
     */
    public void setNestedScrollingEnabled(boolean enabled) {
        recyclerView.setNestedScrollingEnabled(enabled);
    }

    // 同一リクエストの重複を防ぐキーを設定し、500ms後にクリアする
    public void setRequestKey(String shopId, int pageIndex, int mode) {
        // For region "X", page 2 and mode 1 the key is "X_2_1"; isRequestKeyMatching builds the
        // same format to compare against it.
        requestKey = shopId + "_" + pageIndex + "_" + mode;
        // new Handler() binds to the calling thread's Looper, so this must be called on a Looper
        // thread. The delayed clear runs unconditionally: a different key set within the 500 ms is
        // still cleared when this timer fires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clearRequestKey();
            }
        }, 500);
    }

    public void clearRequestKey() {
        requestKey = "";
    }

    public String getGenreCode() {
        return genreCode;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isRequestKeyEmpty() {
        if ("".equals(requestKey)) {
            return true;
        }
        return false;
    }

    /**
     * Compares against a key built the same way as in setRequestKey. An empty requestKey never
     * matches, because a built key always contains "_".
     */
    public boolean isRequestKeyMatching(String shopId, int pageIndex, int mode) {
        String key = shopId + "_" + pageIndex + "_" + mode;
        if (key.equals(requestKey)) {
            return true;
        }
        return false;
    }

    /**
     * Resets the page and starts over from the first page. It rebuilds the adapter, the grid
     * layout manager and the scroll listener, so it must run after onCreateView has assigned
     * recyclerView and messageView.
     */
    public void loadData() {

        Logger.logInfo("loadData start " + genreCode);

        // A key left over from another region or mode is dropped at once, so switching modes can
        // load without waiting for the 500 ms timer.
        if(!isRequestKeyMatching(getApp().getRegionCode(), 1, ProductListFragment.newProductMode)){
            clearRequestKey();
        }

        // The key still matches this region and mode, meaning the same first-page request was sent
        // less than 500 ms ago, so this call is skipped.
        if(!isRequestKeyEmpty()){
            return;
        }

        // endReached is not reset here; the first page's response sets or clears it again.
        loading = false;
        productItems.clear();
        pageIndex = 0;

        // When the app reports nothing pending, the method stops with the list cleared, before any
        // request, adapter or scroll listener is set up.
        if(!getApp().isPopinfoLocationPending()){
            return;
        }

        // The posted notify runs after this method returns, so it reaches the adapter created
        // further down, not the old one.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                Logger.logInfo("loadData initial API.connect 1 ");
            }
        });

        Logger.logInfo("loadData initial API.connect 2 ");

        pageIndex = 0;
        // "000000" selects the new-item list; every other genre code uses the genre list request.
        // In both branches the key is set just before the check below.
        if(genreCode.equals("000000")){
            // 新商品
            setRequestKey(getApp().getRegionCode(), 1, ProductListFragment.newProductMode);

            // loading was set to false above and the key was just set, so both conditions hold and
            // on this path the request is always sent.
            if (!loading && !isRequestKeyEmpty()) {
                Logger.logInfo("loadData initial API.connect 3 new start ");

                loading = true;
                // Placeholder appended before the request. The response handler removes it as
                // either the leading or the trailing null.
                productItems.add(null);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logInfo("loadData initial API.connect 3 new null insert ");
                        adapter.notifyItemInserted(productItems.size() - 1);
                    }
                });
                Logger.logInfo("loadData initial API.connect 3 new ");
                // First new-item page: request code 301, mode as a string, offset 1, count 20.
                NewItemListFetcher.create(getActivity(), 301, getApp().getRegionCode(), String.valueOf(ProductListFragment.newProductMode), 1, 20, this);
            }

        }else{
            // 通常商品　ジャンル
            setRequestKey(getApp().getRegionCode(), 1, ProductListFragment.newProductMode);
            if (!loading && !isRequestKeyEmpty()) {

                loading = true;
                productItems.add(null);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemInserted(productItems.size() - 1);
                    }
                });
                Logger.logInfo("loadData initial API.connect 3 normal " + productItems.size());
                // The genre call takes the count before the offset (20, 1), the reverse of the
                // new-item call's order.
                ItemListByGenreCall.newInstance(getActivity(), 303, getApp().getRegionCode(), genreCode, 20, 1, this);
            }
        }

        // Hidden before the request; the response handlers show it again when the first page comes
        // back empty or with an error result.
        messageView.setVisibility(View.GONE);
        String sessionId = getSessionId();
        if (sessionId != null) {
            int length = sessionId.length();
        }
        // The adapter is built over productItems, and the notify calls after each change to that
        // list keep the grid in step with it.
        adapter = new ProductAdapter(getContext(), this, productItems, callFromType, stockNoDispFlg);
        // Two spans give two products per row.
        GridLayoutManager manager = new GridWithProgressLayoutManager(getContext(), 2, adapter);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Each loadData call replaces the scroll listener added by the previous call.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        // Invoked on every scroll step. It reports dy and the header state to the listener and,
        // when the list's end is visible, requests the next page.
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                boolean isScrollStarted = view.canScrollVertically(-1);
                listener.onScrollChanged(dy);
                View firstVisibleView = view.getChildAt(0);
                // Distance of the first visible child's top below the padding. It turns negative
                // as soon as that child starts to move above the padding. With no children it is
                // 0.
                int verticalScrollOffset = (firstVisibleView == null) ? 0 : firstVisibleView.getTop() - view.getPaddingTop();
                // An empty list or an unscrolled top gives header state 0; any negative offset
                // gives 1.
                if (productItems.size() == 0) {
                    scrollState = 0;
                    listener.onHeaderStateChanged(scrollState);
                } else if (verticalScrollOffset < 0) {
                    scrollState = 1;
                    listener.onHeaderStateChanged(scrollState);
                } else {
                    scrollState = 0;
                    listener.onHeaderStateChanged(scrollState);
                }
                // Paging is considered only once at least 20 entries exist, which means a full
                // first page has arrived.
                int totalItemCount = view.getAdapter().getItemCount();
                int visibleItemCount = view.getChildCount();
                RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager grid = (GridLayoutManager) layoutManager;
                    if (totalItemCount >= 20) {
                        int firstVisibleItem = grid.findFirstVisibleItemPosition();
                        // True when the last adapter position is on screen. Example: total 20,
                        // first visible 14, and 6 children gives 14 + 6 = 20, so the next page is
                        // requested.
                        if (totalItemCount == (visibleItemCount + firstVisibleItem)) {
                            // New-item paging: a leading placeholder is removed first. Then, if
                            // idle and not at the end, a trailing placeholder is added, pageIndex
                            // is advanced and the next offset is requested.
                            if (genreCode.equals("000000")) {
                                // 新商品
                                if (productItems.size() > 0) {
                                    Logger.logInfo("loadData onScrolled mProductItems.size() " + productItems.size());
                                    // A leading null is a placeholder that a response has not
                                    // stripped yet. Removing it keeps the position arithmetic
                                    // below based on real items.
                                    if (productItems.get(0) == null) {
                                        Logger.logInfo("loadData onScrolled mProductItems.get(0) == null");
                                        productItems.remove(0);
                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyItemRemoved(0);
                                            }
                                        });
                                    }
                                }
                                // ロード終わったフラッグ
                                if (!loading && !endReached) {
                                    productItems.add(null);
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemInserted(productItems.size() - 1);
                                        }
                                    });
                                    // pageIndex 0 becomes 1, so the request below asks for offset
                                    // 21, the second page.
                                    pageIndex++;
                                    // ロード中フラッグ
                                    loading = true;
                                    // New-item request with offset first: offset pageIndex * 20 +
                                    // 1, count 20.
                                    NewItemListFetcher.create(getActivity(), 301, getApp().getRegionCode(), String.valueOf(ProductListFragment.newProductMode), (pageIndex * 20) + 1, 20, ProductListPageFragment.this);
                                }
                            } else {
                                // Genre paging: the same leading-placeholder removal, but the next
                                // pageIndex depends on what is left in the list.
                                if (productItems.size() > 0) {
                                    Logger.logInfo("loadData onScrolled mProductItems.size() " + productItems.size());
                                    if (productItems.get(0) == null) {
                                        Logger.logInfo("loadData onScrolled mProductItems.get(0) == null");
                                        productItems.remove(0);

                                        recyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyItemRemoved(0);
                                            }
                                        });
                                    }
                                }
                                // ロード終わったフラッグ
                                if (!loading && !endReached) {
                                    // If the list is empty after the leading nulls are removed,
                                    // pageIndex becomes 1 and offset 21 is requested. Otherwise
                                    // pageIndex advances by one from its current value.
                                    if (productItems.size() > 0) {
                                        Logger.logInfo("loadData onScrolled mProductItems.size() " + productItems.size());
                                        if (productItems.get(0) == null) {
                                            Logger.logInfo("loadData onScrolled mProductItems.get(0) == null");
                                            productItems.remove(0);
                                            recyclerView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.notifyItemRemoved(0);
                                                }
                                            });
                                            // Reached only when a second leading null remains
                                            // after the removal above.
                                            if (productItems.size() > 0) {
                                                pageIndex++;
                                            } else {
                                                pageIndex = 1;
                                            }
                                        } else {
                                            Logger.logInfo("loadData onScrolled mProductItems.get(0) != null");
                                            pageIndex++;
                                        }
                                    } else {
                                        pageIndex = 1;
                                    }
                                    productItems.add(null);
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemInserted(productItems.size() - 1);
                                        }
                                    });

                                    // ロード中フラッグ
                                    loading = true;

                                    // Genre request with count first: for pageIndex 1 this is
                                    // count 20 and offset 21.
                                    ItemListByGenreCall.newInstance(getActivity(), 303, getApp().getRegionCode(), genreCode, 20, (pageIndex * 20) + 1, ProductListPageFragment.this);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the new-item list for week mode reSendByMode; 1000 is passed as the timeDelay
     * argument.
     */
    public void loadWeek(int reSendByMode) {
        loadProductsForWeek(reSendByMode, 1000);
    }


    /**
     * Reloads the new-item list for week mode 0 or 1. It clears the list and inserts a placeholder
     * but reuses the adapter and scroll listener that loadData installed, so loadData must have
     * run first.
     */
    public void loadProductsForWeek(int reSendByMode, int timeDelay) {
        String shopId = null;
        // If the fragment is detached, getApp() returns null and the resulting exception is caught
        // here. shopId then stays null and the method returns.
        try {
            shopId = getApp().getRegionCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (shopId == null) {
            return;
        }

        // Uses the same duplicate check as loadData, keyed on reSendByMode instead of the stored
        // new-product mode.
        if(!isRequestKeyMatching(getApp().getRegionCode(), 1, reSendByMode)){
            clearRequestKey();
        }

        // リクエスト済みの場合リターン
        if(!isRequestKeyEmpty()){
            return;
        }

        // リクエストKey登録
        setRequestKey(shopId, 1, reSendByMode);

        // loading is set to true here, before the request, so the scroll listener cannot start a
        // page load while the reload is pending.
        loading = true;
        productItems.clear();
        pageIndex = 0;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        // Placeholder for this reload. onResponseSuccess removes it under request code 301.
        productItems.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(productItems.size() - 1);
            }
        });

        // Mode 0 requests "0" and sends the this-week analytics label. Any other value requests
        // "1" and sends the next-week label.
        if (reSendByMode == 0) {
            // The key set above already matches for mode 0, so it is kept and its timer restarted.
            // For mode 2, "X_1_2" does not match "X_1_1", so the key is cleared and replaced.
            if(!isRequestKeyMatching(getApp().getRegionCode(), 1, 0)){
                clearRequestKey();
            }
            setRequestKey(getApp().getRegionCode(), 1, 0);
            NewItemListFetcher.create(getActivity(), 301, shopId, "0", 1, 20, this);
            // A callFromType of 0 reports under the products-list category; any other value
            // reports under the store products-list category.
            if (callFromType == 0) {
                getApp().sendGaHitOrScreen(getString(R.string.event_category_products_list), getString(R.string.event_action_week_select), getString(R.string.event_label_this_week));
            } else {
                getApp().sendGaHitOrScreen(getString(R.string.event_category_store_products_list), getString(R.string.event_action_week_select), getString(R.string.event_label_this_week));
            }
        } else {
            if(!isRequestKeyMatching(getApp().getRegionCode(), 1, 1)){
                clearRequestKey();
            }
            setRequestKey(getApp().getRegionCode(), 1, 1);
            NewItemListFetcher.create(getActivity(), 301, shopId, "1", 1, 20, this);
            if (callFromType == 0) {
                getApp().sendGaHitOrScreen(getString(R.string.event_category_products_list), getString(R.string.event_action_week_select), getString(R.string.event_label_next_week));
            } else {
                getApp().sendGaHitOrScreen(getString(R.string.event_category_store_products_list), getString(R.string.event_action_week_select), getString(R.string.event_label_next_week));
            }
        }
    }

    /**
     * Dispatches on requestCode. 301 and 303 append a page of products, 304 applies favorite
     * state, 305 and 306 apply a single favorite toggle, and 399 logs out. Other codes are
     * ignored.
     */
    @Override
    public void onResponseSuccess(int requestCode, int status, jp.co.sellalix.app.model.api.response.ResponseModel model) {
        // 新商品一覧
        if (301 == requestCode) {
            // A leading placeholder is stripped first; this handles the first-page case, where the
            // only entry is the null added by loadData.
            if (productItems.size() > 0) {
                if (productItems.get(0) == null) {
                    productItems.remove(0);
                    adapter.notifyItemRemoved(0);
                }
            }

            // After a scroll-triggered load, the last entry is the trailing placeholder. Example:
            // [20 items, null] loses the null and notifies removal at position 20. When the
            // first-page null was already stripped above, the list is empty and nothing is
            // removed.
            if (loading) {
                if (productItems.size() > 0) {
                    productItems.remove(productItems.size() - 1);
                    int scrollPosition = productItems.size();
                    adapter.notifyItemRemoved(scrollPosition);
                    if (productItems.size() > 0) {
                        if (productItems.get(0) == null) {
                            productItems.remove(0);
                            adapter.notifyItemRemoved(0);
                        }
                    }
                }
            }

            NewItemListResponse res = (NewItemListResponse) model;
            // Non-200 status: the server's dialog message is shown, or null if commonInfo is
            // missing, since that exception is caught. The dialog uses request code 402, which
            // onResult does not act on.
            if (status != HttpURLConnection.HTTP_OK) {
                String message = null;
                try {
                    message = res.getCommonInfo().getDialogErrorMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), message, false);
                loading = false;
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
                return;
            }
            // For these result codes, closing the dialog calls sendBackResult so the parent screen
            // refreshes. The empty message stays visible.
            if ("100".equals(res.getResultCode()) || "500".equals(res.getResultCode())) {
                ErrorDialogFragment.showCommonErrorDialog(402, new ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Bundle data) {
                        sendBackResult();
                    }
                }, getFragmentManager(), ProductErrorMessages.getErrorMessage(res.getErrors()), false);
                messageView.setVisibility(View.VISIBLE);
                loading = false;
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
                return;
            }
            // No total: the empty message appears only for the first page (offset null or 1) and
            // only if nothing is listed yet.
            if (res.getTotal() == null || res.getTotal() <= 0) {
                if (res.getOffset() == null || res.getOffset() == 1) {
                    if (productItems.size() <= 0) {
                        messageView.setVisibility(View.VISIBLE);
                    }
                }
                loading = false;
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            }
            messageView.setVisibility(View.GONE);

            // A missing result or item list ends loading without adding anything.
            if (res.getResult() == null) {
                loading = false;
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            }
            if (res.getResult().getItems() == null) {
                loading = false;
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            }
            // A page at offset 21 arriving while the list is empty is dropped and pageIndex is set
            // back to 0, so no second-page items appear without a first page before them.
            if (res.getOffset() != null && res.getOffset() == 21 && productItems.size() == 0) {
                loading = false;
                pageIndex = 0;
                adapter.notifyDataSetChanged();
            } else {

                // Exactly 20 items means more may follow; fewer marks the end.
                if (res.getResult().getItems().size() > 0) {
                    if (res.getResult().getItems().size() < 20) {
                        endReached = true;
                    } else {
                        endReached = false;
                    }
                    // A first page that arrives when items are already listed is not appended, so
                    // the first twenty items are not listed twice.
                    if (res.getOffset() != null && res.getOffset() == 1 && productItems.size() > 0) {
                        loading = false;
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    for (Item product : res.getResult().getItems()) {
                        String code = product.getCode();
                        String name = product.getName();
                        String price = product.getPrice();
                        String url = product.getMainPictureUrl();
                        String btnDispFlg = product.getBtnDispFlg();

                        // Only the string "1" marks an item as new; null or any other value gives
                        // false.
                        boolean newItemFlg = product.getNewItemFlg() != null &&"1".equals(product.getNewItemFlg());
                        String releaseDate = product.getReleaseDate();
                        // Each item is tagged with this page's genre code and starts as not
                        // favorite until a 304 response updates it.
                        productItems.add(new ProductItem(code, name, price, url, genreCode, btnDispFlg, newItemFlg, releaseDate, false));
                    }

                    // Favorite marks stay hidden until the 304 response switches them on.
                    adapter.setShowFavorites(false);
                    if (res.getTotal() != null) {
                        // The reported total also ends paging. With total 45, the list reaches 45
                        // after the third page, which sets endReached even though that page has
                        // fewer than 20 items anyway.
                        if (productItems.size() == res.getTotal()) {
                            endReached = true;
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    endReached = true;
                }
                // Any placeholder still at the front is removed here, after loading has been
                // cleared.
                loading = false;
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
                // Favorite state is requested only when onCreateView captured a session id. The
                // whole current list is sent, so a single 304 response covers every loaded item.
                if (sessionId != null && productItems != null && getActivity() != null) {
                    // お気に入り状態取得
                    FavoriteStateCall.newInstance(getActivity(), 304, sessionId, productItems, this);
                }
            }
        } else if (303 == requestCode) {
            // Genre list handling follows the same steps as 301 with a few differences: an empty
            // total sets endReached only while loading, and there is no check that skips a
            // repeated first page.
            if (productItems.size() > 0) {
                if (productItems.get(0) == null) {
                    productItems.remove(0);
                    adapter.notifyItemRemoved(0);
                }
            }

            if (loading) {
                if (productItems.size() > 0) {
                    productItems.remove(productItems.size() - 1);
                    int scrollPosition = productItems.size();
                    adapter.notifyItemRemoved(scrollPosition);
                    if (productItems.size() > 0) {
                        if (productItems.get(0) == null) {
                            productItems.remove(0);
                            adapter.notifyItemRemoved(0);
                        }
                    }
                }
            }

            ItemListByGenreResponse res = (ItemListByGenreResponse) model;
            if (status != HttpURLConnection.HTTP_OK) {
                String message = null;
                try {
                    message = res.getCommonInfo().getDialogErrorMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), message, false);
                loading = false;
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
                return;
            }
            if ("100".equals(res.getResultCode()) || "500".equals(res.getResultCode())) {
                ErrorDialogFragment.showCommonErrorDialog(402, new ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Bundle data) {
                        sendBackResult();
                    }
                }, getFragmentManager(), ProductErrorMessages.getErrorMessage(res.getErrors()), false);
                messageView.setVisibility(View.VISIBLE);
                loading = false;
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
                return;
            }
            // With no total, a load that was in progress is marked finished and at its end, so the
            // scroll listener stops asking for more pages.
            if (res.getTotal() == null || res.getTotal() <= 0) {
                if (res.getOffset() == null || res.getOffset() == 1) {
                    if (productItems.size() <= 0) {
                        messageView.setVisibility(View.VISIBLE);
                    }
                }
                if (loading) {
                    loading = false;
                    endReached = true;
                    if (productItems.size() > 0) {
                        if (productItems.get(0) == null) {
                            productItems.remove(0);
                            adapter.notifyItemRemoved(0);
                        }
                    }
                } else {
                    if (productItems.size() > 0) {
                        if (productItems.get(0) == null) {
                            productItems.remove(0);
                            adapter.notifyItemRemoved(0);
                        }
                    }
                }
                return;
            }
            messageView.setVisibility(View.GONE);
            if (res.getResult() == null) {
                loading = false;
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
                return;
            }
            if (res.getResult().getItems() == null) {
                loading = false;
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
                return;
            }
            // Unlike 301, this path does not call notifyDataSetChanged when the second-page
            // response is dropped.
            if (res.getOffset() != null && res.getOffset() == 21 && productItems.size() == 0) {
                loading = false;
                pageIndex = 0;
            } else {

                if (res.getResult().getItems().size() > 0) {
                    if (res.getResult().getItems().size() < 20) {
                        endReached = true;
                    } else {
                        endReached = false;
                    }
                    for (Item product : res.getResult().getItems()) {
                        String code = product.getCode();
                        String name = product.getName();
                        String price = product.getPrice();
                        String url = product.getMainPictureUrl();
                        String btnDispFlg = product.getBtnDispFlg();

                        boolean newItemFlg = product.getNewItemFlg() != null &&"1".equals(product.getNewItemFlg());
                        String releaseDate = product.getReleaseDate();
                        productItems.add(new ProductItem(code, name, price, url, genreCode, btnDispFlg, newItemFlg, releaseDate, false));
                    }

                    adapter.setShowFavorites(false);
                    if (res.getTotal() != null) {
                        if (productItems.size() == res.getTotal()) {
                            endReached = true;
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    endReached = true;
                }
                loading = false;
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
                if (sessionId != null && productItems != null && getActivity() != null) {
                    // お気に入り状態取得
                    FavoriteStateCall.newInstance(getActivity(), 304, sessionId, productItems, this);
                }
            }
        } else if (304 == requestCode) {
            // Favorite state for the loaded items. A 200 response is checked first for result and
            // message codes, then for login and member errors, and only then are the flags
            // applied.
            FavoriteStateResponse res = (FavoriteStateResponse) model;
            CommonInfo commonInfo = model.getCommonInfo();
            String resultCode = commonInfo.getResultCode();
            // Under 200, result "000" continues. Result "050" continues for two of its message
            // codes, shows the limit dialog for one, and shows a common error for the rest. Any
            // other result shows a dialog and returns.
            if ((status == HttpURLConnection.HTTP_OK)) {
                if ("000".equals(resultCode) || "050".equals(resultCode)) {
                    if ("050".equals(commonInfo.getResultCode())) {
                        if ("ME_SFM_AE00004".equals(commonInfo.getMessageCode())) {
                            // 上限をこえました
                            getApp().sendGaHitOrScreen(getString(R.string.event_category_products_favorite), getString(R.string.event_action_limit_dialog), null);
                            FavoriteLimitDialog dialog = new FavoriteLimitDialog();
                            dialog.show(getFragmentManager(), null);
                            favoriteInProgress = false;
                            return;
                        } else if ("ME_SFM_AE00005".equals(commonInfo.getMessageCode())) {
                            //処理なし
                        } else if ("ME_SZZ_AI00016".equals(commonInfo.getMessageCode())) {
                            //処理なし
                        } else {
                            ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), getString(R.string.appcenter_error_common));
                            favoriteInProgress = false;
                            return;
                        }
                    }
                } else if ("ME_SZZ_AI00161".equals(commonInfo.getMessageCode()) && "052".equals(commonInfo.getResultCode())) {
                    // Dialogs with request code 297 or 298 lead to logout() when closed; see
                    // onResult.
                    String message = getString(R.string.appcenter_error_require_login);
                    ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
                    return;
                } else if ("ME_SZZ_AE00013".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
                    String message = getString(R.string.appcenter_error_require_login);
                    ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
                    return;
                } else {
                    // Other result codes show the server's dialog message under request code 402,
                    // which onResult ignores.
                    String message = commonInfo.getDialogErrorMessage();
                    ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), message, false);
                    return;
                }
            }
            // These login and member errors show their dialogs under 298, so closing the dialog
            // logs out as well.
            if (ApiError.isError052(commonInfo) || ApiError.isMemberNegaError(commonInfo) || ApiError.isLoginRequired(commonInfo)) {
                String message = ApiError.getDisplayMessage(getActivity(), status, commonInfo);
                if (ApiError.isError052(commonInfo)) {
                    ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0, message, false);
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
                }
                return;
            }
            // ME_SZZ_AI00016 の場合はお気に入り状態を反映しない
            boolean fFlg = false;
            // Result "050" with this message code leaves the flags as they are but still refreshes
            // the list and clears loading below.
            if ("050".equals(commonInfo.getResultCode())) {
                if("ME_SZZ_AI00016".equals(commonInfo.getMessageCode())) {
                    fFlg = true;
                }
            }

            if (ApiError.isError052(commonInfo) || ApiError.isMemberNegaError(commonInfo) || ApiError.isLoginRequired(commonInfo)) {
                String message = ApiError.getDisplayMessage(getActivity(), status, commonInfo);
                if (ApiError.isError052(commonInfo)) {
                    ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0, message, false);
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
                }
                return;
            }

            // Flags are applied only when the list has items and the response includes a favorite
            // list. Favorite marks are switched on only in that case.
            if (productItems != null && !productItems.isEmpty() && !fFlg) {
                if (res.getServiceInfo() != null) {
                    if (res.getServiceInfo().getFavoriteList() != null) {
                        applyFavorites(res.getServiceInfo().getFavoriteList());
                        adapter.setShowFavorites(true);
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // loading is cleared after the favorite state is applied.
            loading = false;
            if (productItems.size() > 0) {
                if (productItems.get(0) == null) {
                    productItems.remove(0);
                    adapter.notifyItemRemoved(0);
                }
            }
        } else if (305 == requestCode) {
            // Favorite toggle response sent by onFavoriteOffClicked with flag "0". Every path that
            // ends the operation with a result-code dialog or limit dialog clears
            // favoriteInProgress.
            CommonInfo commonInfo = ((ResponseModel) model).getCommonInfo();
            String resultCode = commonInfo.getResultCode();
            if ((status == HttpURLConnection.HTTP_OK)) {
                if ("000".equals(resultCode) || "050".equals(resultCode)) {
                    if ("050".equals(commonInfo.getResultCode())) {
                        if ("ME_SFM_AE00004".equals(commonInfo.getMessageCode())) {
                            // 上限をこえました
                            getApp().sendGaHitOrScreen(getString(R.string.event_category_products_favorite), getString(R.string.event_action_limit_dialog), null);
                            FavoriteLimitDialog dialog = new FavoriteLimitDialog();
                            dialog.show(getFragmentManager(), null);
                            favoriteInProgress = false;
                            return;
                        } else if ("ME_SFM_AE00005".equals(commonInfo.getMessageCode())) {
                            // Under 305 this message code ends the operation without changing any
                            // item.
                            favoriteInProgress = false;
                            return;
                        } else {
                            ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), getString(R.string.appcenter_error_common));
                            favoriteInProgress = false;
                            return;
                        }
                    }
                } else if ("ME_SZZ_AI00161".equals(commonInfo.getMessageCode()) && "052".equals(commonInfo.getResultCode())) {
                    String message = getString(R.string.appcenter_error_require_login);
                    ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
                    return;
                } else if ("ME_SZZ_AE00013".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
                    String message = getString(R.string.appcenter_error_require_login);
                    ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
                    return;
                } else {
                    String message = commonInfo.getDialogErrorMessage();
                    ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), message, false);
                    return;
                }
            }
            if (ApiError.isError052(commonInfo) || ApiError.isMemberNegaError(commonInfo) || ApiError.isLoginRequired(commonInfo)) {
                String message = ApiError.getDisplayMessage(getActivity(), status, commonInfo);
                if (ApiError.isError052(commonInfo)) {
                    ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0, message, false);
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
                }
                return;
            }
            // The registration is reported under the list-tap or store-tap action, depending on
            // callFromType.
            if (callFromType == 0) {
                getApp().sendGaHitOrScreen(getString(R.string.event_category_products_favorite), getString(R.string.event_action_products_list_tap), getString(R.string.event_label_register));
            } else {
                getApp().sendGaHitOrScreen(getString(R.string.event_category_products_favorite), getString(R.string.event_action_products_list_store_tap), getString(R.string.event_label_register));
            }
            // The item whose code equals the returned id is updated: a registration flag of "0"
            // marks it favorite and any other value unmarks it. Only the first match changes.
            FavoriteRgstKaijo serviceInfo = ((FavoriteRgstKaijoResponse) model).getServiceInfo();
            if (serviceInfo != null) {
                Iterator<ProductItem> iterator = productItems.iterator();
                while (iterator.hasNext()) {
                    ProductItem item = iterator.next();
                    if (item.getCode().equals(serviceInfo.getId())) {
                        if ("0".equals(serviceInfo.getRgstKaijoFlg())) {
                            item.setFavoriteFlg(true);
                        } else {
                            item.setFavoriteFlg(false);
                        }
                        break;
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            favoriteInProgress = false;
            // getView() must still be non-null here. A response that arrives after the view is
            // destroyed reaches this line with no view.
            Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.content),
                    getString(R.string.text_favorite_regist), Snackbar.LENGTH_SHORT);
            View sv = snackbar.getView();
            sv.setBackgroundResource(R.drawable.bg_favorite_regist);
            TextView tv = (TextView) sv.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.BLACK);
            // Snackbar.make attaches to the nearest CoordinatorLayout or content frame, and this
            // cast holds only when the layout around R.id.content provides a CoordinatorLayout.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sv.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            sv.setLayoutParams(params);
            snackbar.show();
            if (productItems.size() > 0) {
                if (productItems.get(0) == null) {
                    productItems.remove(0);
                    adapter.notifyItemRemoved(0);
                }
            }
        } else if (306 == requestCode) {
            // Favorite toggle response sent by onFavoriteOnClicked with flag "1". It differs from
            // 305 in that the message code ending 305 early continues here, in the lift analytics
            // label, and in the text_favorite_kaijo snackbar message.
            CommonInfo commonInfo = ((ResponseModel) model).getCommonInfo();
            String resultCode = commonInfo.getResultCode();
            if ((status == HttpURLConnection.HTTP_OK)) {
                if ("000".equals(resultCode) || "050".equals(resultCode)) {
                    if ("050".equals(commonInfo.getResultCode())) {
                        if ("ME_SFM_AE00004".equals(commonInfo.getMessageCode())) {
                            // 上限をこえました
                            new FavoriteLimitDialog().show(getFragmentManager(), null);
                            favoriteInProgress = false;
                            return;
                        } else if ("ME_SFM_AE00005".equals(commonInfo.getMessageCode())) {
                            //処理なし
                        } else {
                            ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), getString(R.string.appcenter_error_common));
                            favoriteInProgress = false;
                            return;
                        }
                    }
                } else if ("ME_SZZ_AI00161".equals(commonInfo.getMessageCode()) && "052".equals(commonInfo.getResultCode())) {
                    String message = getString(R.string.appcenter_error_require_login);
                    ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
                    return;
                } else if ("ME_SZZ_AE00013".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
                    String message = getString(R.string.appcenter_error_require_login);
                    ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), message, false);
                    return;
                } else {
                    String message = commonInfo.getDialogErrorMessage();
                    ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), message, false);
                    return;
                }
            }
            if (ApiError.isError052(commonInfo) || ApiError.isMemberNegaError(commonInfo) || ApiError.isLoginRequired(commonInfo)) {
                String message = ApiError.getDisplayMessage(getActivity(), status, commonInfo);
                if (ApiError.isError052(commonInfo)) {
                    ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0, message, false);
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
                }
                return;
            }

            // The change is reported under the list-tap or store-tap action, depending on
            // callFromType.
            if (callFromType == 0) {
                getApp().sendGaHitOrScreen(getString(R.string.event_category_products_favorite), getString(R.string.event_action_products_list_tap), getString(R.string.event_label_lift));
            } else {
                getApp().sendGaHitOrScreen(getString(R.string.event_category_products_favorite), getString(R.string.event_action_products_list_store_tap), getString(R.string.event_label_lift));
            }
            FavoriteRgstKaijo serviceInfo = ((FavoriteRgstKaijoResponse) model).getServiceInfo();
            if (serviceInfo != null) {
                Iterator<ProductItem> iterator = productItems.iterator();
                while (iterator.hasNext()) {
                    ProductItem item = iterator.next();
                    if (item.getCode().equals(serviceInfo.getId())) {
                        if ("0".equals(serviceInfo.getRgstKaijoFlg())) {
                            item.setFavoriteFlg(true);
                        } else {
                            item.setFavoriteFlg(false);
                        }
                        break;
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.content),
                    getString(R.string.text_favorite_kaijo), Snackbar.LENGTH_SHORT);
            View sv = snackbar.getView();
            sv.setBackgroundResource(R.drawable.bg_favorite_regist);
            TextView tv = (TextView) sv.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.BLACK);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sv.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            sv.setLayoutParams(params);
            snackbar.show();
            // favoriteInProgress is cleared only after the snackbar is shown.
            favoriteInProgress = false;
            if (productItems.size() > 0) {
                if (productItems.get(0) == null) {
                    productItems.remove(0);
                    adapter.notifyItemRemoved(0);
                }
            }
        } else if (requestCode == 399) {

            // ログアウト
            LogoutRequest.create().logout(new OmniResultCallback<MbaasMember>() {
                // Both the completion and the error callback log out locally and open the
                // not-logged-in modal, so the local logout happens whatever the server answers.
                @Override
                public void onComplete(MbaasMember result, MbaasException error) {
                    getApp().logout(getActivity(), false);
                    openNotLoggedInModal();
                }

                @Override
                public void onError(MbaasMember result, MbaasException error) {
                    getApp().logout(getActivity(), false);
                    openNotLoggedInModal();
                }
            });
        }
    }

    /**
     * Re-reads recyclerView from the current view and restores the saved scroll position after a
     * short delay.
     */
    @Override
    public void onResume() {

        Logger.logInfo("onResume start");

        super.onResume();
        // Any request still pending when the fragment paused no longer blocks scroll paging after
        // the return.
        loading = false;

        recyclerView = getView().findViewById(R.id.productRecyclerView);
        // While the app reports a pending screen, the list jumps to the top before the saved state
        // is restored.
        if (getApp().isScreenPending()) {
            recyclerView.scrollToPosition(0);
        }
        // The restore runs 100 ms later on this thread's Looper. On the first resume layoutState
        // is null, and the grid's LinearLayoutManager base ignores any state that is not its own
        // saved state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
            }
        }, 100);

    }

    /**
     * Reports a week change to the listener while a screen is pending, strips a leading
     * placeholder of an unfinished load, and saves the scroll position for onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getApp().isScreenPending()) {
            Logger.logInfo("DEBUGDEBUG onPause changeWeekKbn");
            listener.onWeekKbnChange(getContext());
        }
        // A load still running at pause time has its leading placeholder removed, so it is not
        // left in the list.
        if (loading) {
            if (productItems != null) {
                if (productItems.size() > 0) {
                    if (productItems.size() > 0) {
                        if (productItems.get(0) == null) {
                            productItems.remove(0);
                            adapter.notifyItemRemoved(0);
                        }
                    }
                }
            }
        }

        // Needs the layout manager that loadData installed. It is saved on every pause.
        layoutState = recyclerView.getLayoutManager().onSaveInstanceState();

    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View rootView = paramLayoutInflater.inflate(R.layout.fragment_product_list_sub, paramViewGroup, false);

        // messageView and recyclerView must be assigned before loadData, which uses both of them.
        messageView = (TextView) rootView.findViewById(R.id.product_message);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.productRecyclerView);
        // The session id is read once per view creation. Favorite requests sent later use this
        // value.
        sessionId = getSessionId();
        loadData();

        return rootView;
    }

    /**
     * The list is emptied when the fragment is destroyed, so the adapter sees no items if it is
     * queried again.
     */
    @Override
    public void onDestroy() {
        if (productItems != null) {
            productItems.clear();
        }
        super.onDestroy();
    }

    /**
     * Passes the item at position, which may be a null placeholder, together with pagePosition to
     * the listener.
     */
    @Override
    public void onItemClicked(int position) {

        Logger.logInfo("cellClick: " + position);

        if (position > productItems.size()) {
            return;
        }
        ProductItem mProduct = productItems.get(position);
        listener.onProductClick(mProduct, pagePosition);
    }

    /**
     * Sends request 306 with flag "1". Its response goes to the 306 branch, which shows the
     * text_favorite_kaijo message.
     */
    @Override
    public void onFavoriteOnClicked(int position) {
        Logger.logInfo("favoriteOnButtonClick: " + position);

        if (favoriteInProgress) {
            return;
        }
        favoriteInProgress = true;

        ProductItem mProduct = productItems.get(position);
        // The busy flag set above is cleared by the 306 response or by an error callback for this
        // code.
        FavoriteRegisterKaijoCall.newInstance(getActivity(), 306, sessionId, mProduct.getCode(), mProduct.getName(), "1", this);
    }

    /**
     * Sends request 305 with flag "0". Its response goes to the 305 branch, which shows the
     * text_favorite_regist message.
     */
    @Override
    public void onFavoriteOffClicked(int position) {

        Logger.logInfo("favoriteOffButtonClick: " + position);

        if (favoriteInProgress) {
            return;
        }
        favoriteInProgress = true;

        ProductItem mProduct = productItems.get(position);
        FavoriteRegisterKaijoCall.newInstance(getActivity(), 305, sessionId, mProduct.getCode(), mProduct.getName(), "0", this);
    }

    /**
     * Hands the item at position, with pagePosition, to the listener's search callback.
     */
    @Override
    public void onSearchClicked(int position) {
        Logger.logInfo("searchButtonClick: " + position);
        ProductItem mProduct = productItems.get(position);
        listener.onProductSearch(mProduct, pagePosition);
    }

    /**
     * Marks each listed item favorite when its code matches a favorite's id and that favorite's
     * value is "0"; a different value unmarks it. Items with no match keep their flag.
     */
    public void applyFavorites(List<Favorite> favoriteList) {
        if (productItems == null) {
            return;
        }
        // An exception, such as a null placeholder in the list, ends the pass early. Items already
        // visited keep their new flags and the rest stay unchanged.
        try {
            for (ProductItem item : productItems) {
                for (Favorite favorite : favoriteList) {
                    if (item.getCode().equals(favorite.getId())) {
                        item.setFavoriteFlg("0".equals(favorite.getFavorite()) ? true : false);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 渡された商品のお気に入り状態を一覧に反映する
    public void updateFavoriteFlags(ArrayList<ProductItem> favoriteItems) {
        // For each given item, only the first listed product with the same code is updated.
        // Products with a null code are skipped, and only the changed row is notified, not the
        // whole grid.
        if (favoriteItems != null && favoriteItems.size() > 0) {
            for (ProductItem favoriteItem : favoriteItems) {
                for (int i = 0; i < productItems.size(); i++) {
                    ProductItem item = productItems.get(i);
                    if (item.getCode() != null && item.getCode().equals(favoriteItem.getCode())) {
                        item.setFavoriteFlg(favoriteItem.getFavoriteFlg());
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Clears loading for every failed request and releases the favorite guard for 305 and 306. For
     * 304 it hides favorite marks and shows a logout dialog on login errors. For 399 it logs out
     * locally.
     */
    @Override
    public void onResponseError(int requestCode, int status, CommonInfo commonInfo, MbaasException exception) {


        super.onResponseError(requestCode, status, commonInfo, exception);
        loading = false;
        if (305 == requestCode || 306 == requestCode) {
            favoriteInProgress = false;
        }
        // A failed favorite-state request hides the marks before any dialog is shown.
        if (304 == requestCode) {
            adapter.setShowFavorites(false);
            if (ApiError.isError052(commonInfo) || ApiError.isMemberNegaError(commonInfo) || ApiError.isLoginRequired(commonInfo)) {
                String message = ApiError.getDisplayMessage(getActivity(), status, commonInfo);
                if (ApiError.isError052(commonInfo)) {
                    ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0, message, false);
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
                }
                return;
            }
        }
        // A failed remote logout still logs out locally and opens the not-logged-in modal, the
        // same as a successful one.
        if (requestCode == 399) {
            getApp().logout(getActivity(), false);
            openNotLoggedInModal();
            return;
        }
        // A leading placeholder left by a failed list request is removed here.
        if (productItems.size() > 0) {
            if (productItems.get(0) == null) {
                productItems.remove(0);
                adapter.notifyItemRemoved(0);
            }
        }
    }

    /**
     * Releases the favorite guard for toggle requests. The default error dialog is shown only
     * while the app reports a pending location, after the restore is deferred.
     */
    @Override
    public void onNetworkError(int requestCode) {
        if (305 == requestCode || 306 == requestCode) {
            favoriteInProgress = false;
        }

        if(!getApp().isPopinfoLocationPending()){
            return;
        }

        getApp().deferPopinfoRestore();

        ErrorDialogFragment.showDefaultError(getFragmentManager());
    }

    /**
     * Only dialogs opened with request codes 297 and 298 lead to logout when closed. Request code
     * 402 and all other codes do nothing here.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        if (requestCode == 298 || requestCode == 297) {
            logout();
        }
    }
}
