/*
 * Shows one page of a product ranking as a two-column RecyclerView grid, fetches ranking items by
 * region, genre and period, overlays the logged-in member's favorite state, and lets the member
 * toggle favorites from each cell. A load starts from onCreateView through loadData, or from
 * loadWeek when the week is switched. It clears productItems, appends a null entry that serves as
 * the loading row, and sends a fetch under request id 310. onResponseSuccess and onResponseError
 * dispatch on request id: 310 fills the list and chains a favorite-state fetch under 304, 305 and
 * 306 handle favorite toggles, and 399 logs out. A short-lived loadKey string suppresses a
 * repeated load with the same region, page and period within 500 ms, and the loading flag blocks
 * overlapping favorite calls.
 */
package jp.co.sellalix.app.fragment;

import android.annotation.SuppressLint;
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

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.api.ApiError;
import app.api.ApiResponseListener;
import app.omni.OmniResultCallback;
import app.member.token.LogoutRequest;
import app.network.product.FavoriteRegisterKaijoCall;
import app.network.product.FavoriteStateCall;
import app.network.product.RankingItemListFetcher;
import app.dialog.ErrorDialogFragment;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.fragment.adapter.ProductAdapter;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.favorite.FavoriteRgstKaijo;
import jp.co.sellalix.app.model.api.response.product.Favorite;
import jp.co.sellalix.app.model.api.response.product.FavoriteRgstKaijoResponse;
import jp.co.sellalix.app.model.api.response.product.FavoriteState;
import jp.co.sellalix.app.model.api.response.product.FavoriteStateResponse;
import jp.co.sellalix.app.model.api.response.product.Item;
import jp.co.sellalix.app.model.api.response.product.RankingItemListResponse;
import jp.co.sellalix.app.model.app.product.ProductItem;
import jp.co.sellalix.app.util.ProductErrorMessages;
import jp.co.sellalix.app.view.SEJToolbar;

import java.util.ArrayList;
import java.util.List;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.exception.MbaasException;

/**
 * 商品ランキング　子用Fragment
 */
public class ProductRankingPageFragment extends BaseFragment implements ProductAdapter.ProductListener, ApiResponseListener {

    /** スクロール状態（0:先頭, 1:スクロール中） */
    private int scrollState;

    /** 商品リスト */
    private ArrayList<ProductItem> productItems = new ArrayList<>();
    /** リサイクルビュー */
    private RecyclerView recyclerView;
    /** リサイクルビューアダプター */
    private ProductAdapter adapter;
    /** ページャーポジション */
    private int pagePosition;

    /** ページオフセット */
    private int pageOffset = 0;
    /** 最終ページか */
    private boolean lastPage = false;
    /** 読み込み中か */
    public boolean loading = false;

    /**
     * Static, so every instance shares it: newInstance and setListener overwrite it, and all pages
     * report clicks, scroll state and week changes to whichever listener was set last.
     */
    private static ProductListListener listener;
    /**
     * Also static, so the value read from the arguments in the latest onCreate drives the toolbar
     * buttons and the event category of every instance; 0 gives MENU and BARCODE buttons, any
     * other value gives BACK and NONE.
     */
    private static int sCallFromType;
    /**
     * Genre sent with each ranking fetch and stored on each ProductItem; the value "000000" takes
     * separate branches in onResume and in the scroll handler.
     */
    private String genreCode;
    /**
     * Passed unchanged to the ProductAdapter constructor in loadData.
     */
    private String stockNoDispFlg;
    /**
     * Guard string of the form regionCode_page_period; a non-empty value means a load with that
     * key started less than 500 ms ago, because setLoadKeyAndReset schedules clearLoadKey after
     * that delay.
     */
    private String loadKey = "";
    /** ログイントークン */
    private String apiKey;

    private TextView messageView; // 該当商品がない場合に表示される

    private View anchorView; // スナックバー表示用のView

    /**
     * Null until the first onPause captures it; onResume hands it back to the layout manager 100
     * ms later.
     */
    private Parcelable savedLayoutState; // リスト内で保持しているスクロールポジションを保存するため

    /**
     * Packs the page settings into a Bundle under the keys that onCreate reads back: pagePosition,
     * callFromType, api_genre_code and stock_no_disp_flg.
     */
    public static Bundle createArguments(Context context, int pagePosition, int callFromType,
                                         String shopId,
                                         String genreCode, String stockNoDispFlg,
                                         String tabTitle) {

        // Initializing arguments
        Bundle args = new Bundle();

        args.putInt("pagePosition", pagePosition);
        args.putInt("callFromType", callFromType);
        args.putString("shop_id", shopId);
        args.putString("api_genre_code", genreCode);
        args.putString("stock_no_disp_flg", stockNoDispFlg);
        args.putString("title", tabTitle);

        return args;
    }

    /**
     * Builds a page fragment from those arguments; the listener goes into the static field rather
     * than the Bundle, so it is not part of what the arguments carry.
     */
    public static ProductRankingPageFragment newInstance(Context context, ProductListListener listener,
                                                         int pagePosition, int callFromType,
                                                         String shopId,
                                                         String genreCode,
                                                         String stockNoDispFlg,
                                                         String tabTitle) {

        ProductRankingPageFragment.listener = listener;

        ProductRankingPageFragment fragment = new ProductRankingPageFragment();

        fragment.setArguments(createArguments(context, pagePosition, callFromType,
                shopId,
                genreCode, stockNoDispFlg,
                tabTitle));

        return fragment;
    }

    /**
     * 商品リストリスナー
     */
    public interface ProductListListener {
        /**
         * pageIndex is this page's pagePosition argument, or -1 when the arguments lacked it.
         */
        void onProductClick(ProductItem item, int pageIndex);
        void onStockSearch(ProductItem item, int pageIndex);
        /**
         * Receives 0 when the grid is empty or resting at its top, and 1 once the first visible
         * cell has moved above the top padding.
         */
        void setScrollState(int state);

        /**
         * Receives each raw vertical scroll delta of the grid.
         */
        void onVerticalScroll(int dy);
        /**
         * Called from onPause and onResume while the application reports a pending screen.
         */
        void onWeekChanged(Context context);
    }

    /**
     * Reads the page settings from the arguments; pagePosition falls back to -1 and the call-from
     * type to 0 when a key is absent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pagePosition = -1;
        if (getArguments() != null) {
            pagePosition = getArguments().getInt("pagePosition", -1);
            // sCallFromType = 0: TOP PAGE     ; sCallFromType = 1: STORE landing page
            sCallFromType = getArguments().getInt("callFromType", 0);

            getArguments().getString("shop_id");
            genreCode = getArguments().getString("api_genre_code");
            stockNoDispFlg = getArguments().getString("stock_no_disp_flg");
            getArguments().getString("title");
        }
    }

    /**
     * Inflates the list layout, binds the message and grid views, reads the login token and starts
     * the first load. loadData dereferences recyclerView and messageView, so both must be bound
     * before it runs.
     */
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_product_list_sub, container, false);

        // 商品がない場合に表示する「該当する商品かが」表示用
        messageView = (TextView) view.findViewById(R.id.product_message);
        recyclerView = (RecyclerView) view.findViewById(R.id.productRecyclerView);

        // お気に入り用の通知を定義
        inflater.inflate(R.layout.fragment_favorite_toast, null);

        // apiKey設定
        apiKey = getSejApplication().getLoginToken();

        loadData();

        return view;
    }

    /**
     * Empties the item list when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if(productItems != null){
            productItems.clear();
        }
        super.onDestroy();
    }

    /**
     * On a pending screen, tells the listener the week changed. If a load is in flight, drops the
     * null loading entry so the paused grid keeps no loading row, then saves the grid's scroll
     * state for onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        SEJApplication sejApplication = getSejApplication();
        if (sejApplication.isScreenPending()) {
            Logger.logInfo("DEBUGDEBUG onPause changeWeekKbn");
            listener.onWeekChanged(getContext());
        }

        if (loading) {
            // 読み込み中表示を破棄する
            if (productItems != null) {
                if (productItems.size() > 0) {
                    // The loading entry sits at index 0 because every load clears the list before
                    // appending it; each response handler below checks the same position.
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
            }
        }

        // get current view's scroll state
        savedLayoutState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    /**
     * Clears the loading flag and re-binds the grid. On a pending screen it scrolls to the top,
     * and for the "000000" genre it also notifies the listener and reloads this week through
     * loadWeek(0).
     */
    @Override
    public void onResume() {
        Logger.logInfo("onResume start");
        super.onResume();

        loading = false;

        recyclerView = (RecyclerView) getView().findViewById(R.id.productRecyclerView);
        SEJApplication sejApplication = getSejApplication();
        if (sejApplication.isScreenPending()) {
            recyclerView.scrollToPosition(0);
        }

        SEJApplication sejApplication2 = getSejApplication();
        if (sejApplication2.isScreenPending() && "000000".equals(genreCode)) {
            listener.onWeekChanged(getContext());
            loadWeek(0);
        }

        // 少し待ってからスクロール位置を復元する
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread's Handler 100 ms later and applies the state saved in
                // onPause to whatever layout manager is attached at that point.
                recyclerView.getLayoutManager().onRestoreInstanceState(savedLayoutState);
            }
        }, 100);
    }

    /**
     * Matches each non-null item against the favorite list by product code and stops at the first
     * favorite with that id. The item's flag becomes true only when the favorite value is the
     * string "0", so "1" or null gives false. Items with no matching favorite keep their flag.
     */
    public void applyFavorites(final List<Favorite> favoriteList) {
        for (ProductItem item : productItems) {
            for (Favorite favorite : favoriteList) {
                if (item == null) {
                    continue;
                }
                if (item.getCode().equals(favorite.getId())) {
                    item.setFavoriteFlg(
                            favorite.getFavorite() != null && "0".equals(favorite.getFavorite()));
                    break;
                }
            }
        }
    }

    /**
     * Public entry point for switching weeks; loadWeekPage explains the 0/1 week values.
     */
    public void loadWeek(int week) {
        loadWeekPage(week, 1000);
    }

    public String getGenreCode() {
        return genreCode;
    }

    public View getAnchorView() {
        return anchorView;
    }

    /**
     * Dispatches a successful response by request id. It calls endLoading first; most branches
     * then clear the loading flag and remove the null loading entry at index 0 on the way out, and
     * branches that show an error dialog or message return early.
     */
    @Override
    public void onResponseSuccess(int requestId, int responseId, ResponseModel response) {
        endLoading();

        // ランキング一覧
        if (310 == requestId) {

            // Ranking list response, requested by loadData or loadWeekPage.
            final RankingItemListResponse r = (RankingItemListResponse) response;

            // Result code "050" is treated as no matching products: the empty-state message is
            // shown and the remaining list is left as it is.
            if("050".equals(r.getResultCode())){
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
                messageView.setVisibility(View.VISIBLE);
                loading = false;
                return;

            } else if("100".equals(r.getResultCode()) || "500".equals(r.getResultCode())){

                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
                // Result codes "100" and "500" open an error dialog under request code 402, built
                // from the response's error list, and also show the empty-state message.
                String msg = ProductErrorMessages.getErrorMessage(r.getErrors());

                ErrorDialogFragment.showCommonErrorDialog(
                        402, ProductRankingPageFragment.this, getFragmentManager(),
                        msg, false);

                messageView.setVisibility(View.VISIBLE);
                loading = false;
                return;
            } else {
                // ok
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }

                // While the loading flag is still set, the last entry is also removed whatever it
                // holds, and its former index is notified. With four entries, index 3 is removed
                // and notifyItemRemoved(3) is sent.
                if (loading && productItems.size() > 0) {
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

            // Total 0 もしくはnullのケース
            if (r.getTotal() == null || r.getTotal().intValue() <= 0) {
                // A missing or non-positive total shows the empty message only for offset 1, so a
                // later page with no total leaves the items already listed visible.
                if (r.getOffset().intValue() == 1) {
                    messageView.setVisibility(View.VISIBLE);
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
            } else {
                messageView.setVisibility(View.GONE);
            }

            // A response that has a total but no result or item list ends the load with the items
            // already shown.
            if (r.getResult() == null) {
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

            if(r.getResult().getItems() == null) {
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

            // オフセット21の応答でリストが空の場合は読み込み状態をリセットする
            if (r.getOffset().intValue() == 21) {
                // With offset 21 and nothing in the list, pageOffset also returns to 0.
                if (productItems.size() == 0) {
                    loading = false;
                    pageOffset = 0;
                    adapter.notifyDataSetChanged();
                    return;
                }
            }

            // A page with fewer than 20 items marks the end. Twelve items set lastPage, exactly
            // twenty clear it, and a list that reaches the reported total sets it again below.
            if (r.getResult().getItems().size() > 0) {
                if (r.getResult().getItems().size() < 20) {
                    lastPage = true;
                } else {
                    lastPage = false;
                }

                if (r.getOffset() != null) {
                    // An offset-1 response that arrives when items are already listed is
                    // discarded, so a repeated first page is not appended twice.
                    if (r.getOffset() == 1 && productItems.size() > 0) {
                        loading = false;
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                // Each item becomes a ProductItem tagged with this page's genre code and marked
                // new only when its new-item flag is the string "1"; favorite state starts false
                // and is filled in by the 304 call.
                for (final Item item : r.getResult().getItems()) {
                    boolean isNew = (!(item.getNewItemFlg() == null)) && "1".equals(item.getNewItemFlg());
                     productItems.add(new ProductItem(item.getCode(), item.getName(), item.getPrice(), item.getMainPictureUrl(), genreCode, item.getBtnDispFlg(), isNew, item.getReleaseDate(), false));
                }
                // Favorite marks stay hidden until the favorite-state response arrives.
                adapter.setShowFavorites(false);


                if (r.getTotal() != null && productItems.size() == r.getTotal().intValue()) {
                    lastPage = true;
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else {
                // An empty item list also marks the last page.
                lastPage = true; // データがない場合
            }
            loading = false;
            if (productItems.size() > 0) {
                if (productItems.get(0) == null) {
                    productItems.remove(0);
                    adapter.notifyItemRemoved(0);
                }
            }
            // ログインしている場合はお気に入り状況を取得する
            if (apiKey != null && productItems != null && getActivity() != null) {
                // Request id 304 routes the reply into the favorite-state branch below; the call
                // is skipped when no login token was read.
                FavoriteStateCall.newInstance(getActivity(), 304, apiKey, productItems, this);
            }
        }
        // お気に入り状況
        else if (304 == requestId) {
            // Favorite-state response.
            final FavoriteStateResponse r = (FavoriteStateResponse) response;
            CommonInfo common = r.getCommonInfo();
            /* 登録済み判定 */
            boolean alreadyRegisteredFlag = false;
            // Result "050" with message code ME_SZZ_AI00016 counts as already registered, and in
            // that case the favorite list is not applied.
            if ("050".equals(common.getResultCode()) && "ME_SZZ_AI00016".equals(common.getMessageCode())) {
                alreadyRegisteredFlag = true;
            }
            // These errors open a dialog with request code 298; onResult turns that code into a
            // logout.
            if (ApiError.isError052(common)
                    || ApiError.isMemberNegaError(common)
                    || ApiError.isLoginRequired(common)) {
                final String errorMessage = ApiError.getDisplayMessage(getActivity(), responseId, common);
                if (ApiError.isError052(common)) {
                    ErrorDialogFragment.showErrorWithTitleId(298, ProductRankingPageFragment.this, getFragmentManager(),
                            0, errorMessage, false);
                }
                else {
                    ErrorDialogFragment.showCommonErrorDialog(298, ProductRankingPageFragment.this, getFragmentManager(),
                        errorMessage, false);
                }

                return;
            } else {
                // Favorite marks are applied and shown only when the item list is non-empty, the
                // result is not already-registered, and the service info carries a favorite list.
                if (!(productItems == null || productItems.isEmpty())) {

                    if (!alreadyRegisteredFlag) {
                        if (r.getServiceInfo() != null
                                && ((FavoriteState) r.getServiceInfo()).getFavoriteList() != null) {
                            applyFavorites(((FavoriteState) r.getServiceInfo()).getFavoriteList());
                            adapter.setShowFavorites(true);
                        }
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loading = false;
            if (productItems.size() > 0) {
                if (productItems.get(0) == null) {
                    productItems.remove(0);
                    adapter.notifyItemRemoved(0);
                }
            }
        }
        else if (305 == requestId) {
            // Response to the favorite call sent from onFavoriteOffClicked with flag "0". Every
            // error check below returns before the item list or the snackbar is touched.
            endLoading();
            CommonInfo common = response.getCommonInfo();
            String errorMessage = ApiError.getDisplayMessage(getActivity(), responseId, common);

            if ("050".equals(common.getResultCode())) {
                // Message code ME_SFM_AE00004 records an event and opens the favorite limit
                // dialog, ME_SFM_AE00005 ends quietly, and any other "050" message shows the
                // common error.
                if ("ME_SFM_AE00004".equals(common.getMessageCode())) {
                    getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                            getString(R.string.event_action_limit_dialog), null);
                    // お気に入り上限ダイアログを表示
                    new FavoriteLimitDialog().show(getFragmentManager(), null);
                    loading = false;
                    return;
                } else if ("ME_SFM_AE00005".equals(common.getMessageCode())) {
                    loading = false;
                    return;
                } else {
                    ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), getString(R.string.appcenter_error_common));
                    loading = false;
                    return;
                }

            } else {
                // Errors that match isError052, isMemberNegaError or isLoginRequired open a dialog
                // under request code 298, which onResult turns into a logout; the loading flag is
                // left as it is on this path.
                if (ApiError.isError052(common)
                        || ApiError.isMemberNegaError(common)
                        || ApiError.isLoginRequired(common)) {
                    if (ApiError.isError052(common)) {
                        ErrorDialogFragment.showErrorWithTitleId(298, ProductRankingPageFragment.this, getFragmentManager(),
                                0, errorMessage, false);
                    } else {
                        ErrorDialogFragment.showCommonErrorDialog(298, ProductRankingPageFragment.this, getFragmentManager(),
                                errorMessage, false);
                    }
                    return;
                } else {
                    if ("100".equals(common.getResultCode()) || "500".equals(common.getResultCode())) {
                        ErrorDialogFragment.showCommonErrorDialog(
                                402,
                                ProductRankingPageFragment.this,
                                getFragmentManager(),
                                errorMessage,
                                false);
                        loading = false;
                        return;
                    }
                }
            }

            // On success, the item whose code equals the returned id takes its flag from the
            // returned flag: "0" gives true, anything else gives false.
            FavoriteRgstKaijoResponse res = (FavoriteRgstKaijoResponse) response;
            FavoriteRgstKaijo info = res.getServiceInfo();
            if (info != null) {
                for (ProductItem item : productItems) {
                    if (item.getCode().equals(info.getId())) {
                        item.setFavoriteFlg("0".equals(info.getRgstKaijoFlg()));
                        break;
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loading = false;

            // Show snack bar favorite regist result
             Snackbar snackbar = Snackbar.make(getAnchorView().findViewById(R.id.container),
                     getString(R.string.text_favorite_regist),
                     2000);

            // The snackbar is built on the container view inside anchorView and restyled with the
            // favorite background, black text, wrapped width and centred gravity. Its layout
            // params are cast to CoordinatorLayout.LayoutParams, so the parent Snackbar picks must
            // be a CoordinatorLayout or the cast throws.
            View snackView = snackbar.getView();
            snackView.setBackgroundResource(R.drawable.bg_favorite_regist);
            TextView textView = (TextView)snackView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.BLACK);
            CoordinatorLayout.LayoutParams params =
                    (CoordinatorLayout.LayoutParams) snackView.getLayoutParams();

             params.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
             params.gravity = Gravity.CENTER_VERTICAL |
                     Gravity.CENTER_HORIZONTAL;

             snackView.setLayoutParams(params);
             snackbar.show();

            if (productItems.size() > 0) {
               if (productItems.get(0) == null) {
                   productItems.remove(0);
                   adapter.notifyItemRemoved(0);
               }
            }
         }
        else if (306 == requestId) {
            // Response to the favorite call sent from onFavoriteOnClicked with flag "1"; unlike
            // the 305 branch, every "050" result shows the common error.
            endLoading();

            CommonInfo common = response.getCommonInfo();

            final String errorMessage = ApiError.getDisplayMessage(getActivity(), responseId, common);

            if ("050".equals(common.getResultCode())) {
                ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), getString(R.string.appcenter_error_common));
                loading = false;

                return;
            } else {
                if (ApiError.isError052(common)
                        || ApiError.isMemberNegaError(common)
                        || ApiError.isLoginRequired(common)) {
                    if (ApiError.isError052(common)) {
                        ErrorDialogFragment.showErrorWithTitleId(298, ProductRankingPageFragment.this, getFragmentManager(),
                                0, errorMessage, false);
                    } else {
                        ErrorDialogFragment.showCommonErrorDialog(298, ProductRankingPageFragment.this, getFragmentManager(),
                                errorMessage, false);
                    }

                    return;
                } else {
                    if ("100".equals(common.getResultCode()) || "500".equals(common.getResultCode())) {
                        ErrorDialogFragment.showCommonErrorDialog(
                                402,
                                ProductRankingPageFragment.this,
                                getFragmentManager(),
                                errorMessage,
                                false);
                        loading = false;
                        return;
                    }
                }
            }

            FavoriteRgstKaijoResponse res = (FavoriteRgstKaijoResponse) response;

            FavoriteRgstKaijo info = res.getServiceInfo();

            if (info != null) {
                for (ProductItem item : productItems) {
                    if (item.getCode().equals(info.getId())) {
                        // Here the flag is the inverse of "1": "1" gives false, while "0" or null
                        // give true.
                        item.setFavoriteFlg(!("1".equals(info.getRgstKaijoFlg())));

                        break;
                    }
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Show snack bar favorite kaijo result
            Snackbar snackbar = Snackbar
                    .make(getAnchorView().findViewById(R.id.container),
                            getString(R.string.text_favorite_kaijo),
                            2000);

            // Same snackbar styling as the 305 branch, with the other text.
            View snackView = snackbar.getView();
            snackView.setBackgroundResource(R.drawable.bg_favorite_regist);
            TextView textView = (TextView)snackView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.BLACK);
            CoordinatorLayout.LayoutParams params =
                    (CoordinatorLayout.LayoutParams) snackView.getLayoutParams();
            params.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL |
                    Gravity.CENTER_HORIZONTAL;

            snackView.setLayoutParams(params);
            snackbar.show();
            loading = false;

            if (productItems.size() > 0) {
                if (productItems.get(0) == null) {
                    productItems.remove(0);
                    adapter.notifyItemRemoved(0);
                }
            }
        }
        else if (requestId == 399) {
            // For request id 399, the completion and error callbacks of the member logout call do
            // the same thing: they call the application's logout with false and open the
            // not-logged-in modal.
            LogoutRequest.create().logout(new OmniResultCallback<MbaasMember>() {
                @Override
                public void onComplete(MbaasMember mbaasMember, MbaasException e) {
                    getSejApplication().logout(getActivity(), false);
                    openNotLoggedInModal();
                }

                @Override
                public void onError(MbaasMember mbaasMember, MbaasException e) {
                    getSejApplication().logout(getActivity(), false);
                    openNotLoggedInModal();
                }
            });
        }
    }

    /**
     * Clears the loading flag and ends loading, then handles the error by request id. Cases it
     * does not recognise fall through to removing the loading entry and then to the base class's
     * error handling.
     */
    @Override
    public void onResponseError(int requestId, int responseId, CommonInfo common, MbaasException error) {
        loading = false;
        endLoading();

        if (310 == requestId) {

            // A ranking error is inspected only when both the result code and the message code are
            // non-empty; otherwise it falls through to the base handler.
            if (common.getResultCode() != null && !common.getResultCode().isEmpty()
                    && common.getMessageCode() != null && !common.getMessageCode().isEmpty()) {
                final String errorMessage = ApiError.getDisplayMessage(getActivity(), responseId, common);

                // Message PROD_AW_00001 with result "050" is not treated as an error here: the
                // loading entry is removed and the empty-state message shown, and the base handler
                // is not called.
                if ("PROD_AW_00001".equals(common.getMessageCode())) {
                    // エラーとせず該当商品なしを表示する
                    if ("050".equals(common.getResultCode())) {
                        if (productItems.size() > 0) {
                            if (productItems.get(0) == null) {
                                productItems.remove(0);
                                adapter.notifyItemRemoved(0);
                            }
                        }
                        if (productItems.size() > 0) {
                            if (productItems.get(0) == null) {
                                productItems.remove(0);
                                adapter.notifyItemRemoved(0);
                            }
                        }
                        messageView.setVisibility(View.VISIBLE);
                        return;
                    }
                }

                if ("100".equals(common.getResultCode()) || "500".equals(common.getResultCode())) {
                    if (productItems.size() > 0) {
                        if (productItems.get(0) == null) {
                            productItems.remove(0);
                            adapter.notifyItemRemoved(0);
                        }
                    }
                    ErrorDialogFragment.showCommonErrorDialog(402, ProductRankingPageFragment.this, getFragmentManager(),
                            errorMessage, false);

                    messageView.setVisibility(View.VISIBLE);
                    return;
                }
            }

        } else if (304 == requestId) {
            // A failed favorite-state call hides the favorite marks. Login-type errors open the
            // 298 dialog and return; other errors reach the base handler.
            adapter.setShowFavorites(false);
            if (ApiError.isError052(common)
                    || ApiError.isMemberNegaError(common)
                    || ApiError.isLoginRequired(common)) {
                final String errorMessage = ApiError.getDisplayMessage(getActivity(), responseId, common);
                if (ApiError.isError052(common)) {
                    ErrorDialogFragment.showErrorWithTitleId(298, ProductRankingPageFragment.this, getFragmentManager(),
                            0, errorMessage, false);
                }
                else {
                    ErrorDialogFragment.showCommonErrorDialog(298, ProductRankingPageFragment.this, getFragmentManager(),
                            errorMessage, false);
                }
                return;
            }
        }
        else if (305 == requestId) {
            // Errors on the 305 favorite call: login-type errors open the 298 dialog, and "100" or
            // "500" open the 402 dialog, each returning before the base handler.
            endLoading();

            if (common.getResultCode() != null && !common.getResultCode().isEmpty()
                    && common.getMessageCode() != null && !common.getMessageCode().isEmpty()) {
                final String errorMessage = ApiError.getDisplayMessage(getActivity(), responseId, common);
                if (ApiError.isError052(common)
                        || ApiError.isMemberNegaError(common)
                        || ApiError.isLoginRequired(common)) {
                    if (ApiError.isError052(common)) {
                        ErrorDialogFragment.showErrorWithTitleId(298, ProductRankingPageFragment.this, getFragmentManager(),
                                0, errorMessage, false);
                    } else {
                        ErrorDialogFragment.showCommonErrorDialog(298, ProductRankingPageFragment.this, getFragmentManager(),
                                errorMessage, false);
                    }
                    return;
                } else {
                    if ("100".equals(common.getResultCode()) || "500".equals(common.getResultCode())) {
                        ErrorDialogFragment.showCommonErrorDialog(
                                402,
                                ProductRankingPageFragment.this,
                                getFragmentManager(),
                                errorMessage,
                                false);
                        return;
                    }
                }
            }

        } else if (306 == requestId) {
            // Same handling as the 305 error branch.
            endLoading();

            if (common.getResultCode() != null && !common.getResultCode().isEmpty()
                    && common.getMessageCode() != null && !common.getMessageCode().isEmpty()) {
                final String errorMessage = ApiError.getDisplayMessage(getActivity(), responseId, common);
                if (ApiError.isError052(common)
                        || ApiError.isMemberNegaError(common)
                        || ApiError.isLoginRequired(common)) {
                    if (ApiError.isError052(common)) {
                        ErrorDialogFragment.showErrorWithTitleId(298, ProductRankingPageFragment.this, getFragmentManager(),
                                0, errorMessage, false);
                    } else {
                        ErrorDialogFragment.showCommonErrorDialog(298, ProductRankingPageFragment.this, getFragmentManager(),
                                errorMessage, false);
                    }
                    return;
                } else {
                    if ("100".equals(common.getResultCode()) || "500".equals(common.getResultCode())) {
                        ErrorDialogFragment.showCommonErrorDialog(
                                402,
                                ProductRankingPageFragment.this,
                                getFragmentManager(),
                                errorMessage,
                                false);

                        return;
                    }
                }
            }
        }else if (requestId == 399) {
            // A logout failure still logs out locally and opens the not-logged-in modal.
            SEJApplication sejApplication = getSejApplication();
            sejApplication.logout(getActivity(), false);
            openNotLoggedInModal();
            return;
        }

        // Reached by errors not handled above: drops the loading entry before delegating.
        if (productItems.size() > 0) {
            if (productItems.get(0) == null) {
                productItems.remove(0);
                adapter.notifyItemRemoved(0);
            }
        }

        super.onResponseError(requestId, responseId, common, error);
    }

    /**
     * Returns null while the fragment is detached. Otherwise it returns the application from a
     * BaseActivity's accessor, or the activity's Application cast directly. Most callers here
     * dereference the result at once, so they rely on the fragment being attached.
     */
    @Override
    protected SEJApplication getSejApplication() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (activity instanceof BaseActivity) {
            return ((BaseActivity)activity).getSEJApplication();
        }

        return (SEJApplication) activity.getApplication();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_product);
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return (sCallFromType == 0) ? SEJToolbar.ButtonType.MENU : SEJToolbar.ButtonType.BACK;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return (sCallFromType == 0) ? SEJToolbar.ButtonType.BARCODE : SEJToolbar.ButtonType.NONE;
    }
    /**
     * Dialog request codes 298 and 297 both lead to logout when the dialog returns, whatever the
     * result code.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        if (requestCode == 298 || requestCode == 297) {
            logout();
        }
    }

    /**
     * Network failures on the favorite calls 305 and 306 release the loading guard so the next tap
     * is accepted. The default error dialog appears only while the application reports
     * isPopinfoLocationPending, after scheduleMenuPending is called.
     */
    @Override
    public void onNetworkError(int requestCode) {
        if (305 == requestCode || 306 == requestCode) {
            loading = false;
        }
        if (!getSejApplication().isPopinfoLocationPending()) {
            return;
        }
        getSejApplication().scheduleMenuPending();
        ErrorDialogFragment.showDefaultError(getFragmentManager());
    }

    /**
     * The view must contain R.id.container, because both favorite snackbars are built on it.
     */
    public void setAnchorView(View view) {
        anchorView = view;
    }

    /**
     * Writes the static field, so it replaces the listener for every instance.
     */
    public void setListener(ProductListListener listener) {
        this.listener = listener;
    }

    public void setNestedScrolling(boolean isNested) {
        recyclerView.setNestedScrollingEnabled(isNested); // 子リストのネストスクロールの有効/無効を設定する
    }

    /**
     * Positions at or past the list size are ignored. Otherwise the tap is recorded with the
     * product code and passed to the listener with this page's position.
     */
    @Override
    public void onItemClicked(int position) {
        Logger.logInfo("cellClick: " + position);

        // 「ランキング」画面で商品セルをタップ
        if (position >= productItems.size()) {
            return;
        }
        ProductItem selectedItem = productItems.get(position);

        getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_ranking),
                getString(R.string.event_action_open_products_detail),
                selectedItem.getCode());

        listener.onProductClick(selectedItem, pagePosition);
    }

    /**
     * Records the stock search with the product code and forwards it to the listener with this
     * page's position.
     */
    @Override
    public void onSearchClicked(int position) {
        Logger.logInfo("searchButtonClick: " + position);

        ProductItem selectedItem = productItems.get(position);

        getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_ranking),
                getString(R.string.event_action_open_products_stock),
                selectedItem.getCode());

        listener.onStockSearch(selectedItem, pagePosition);
    }

    /**
     * Looks the grid up from the current view, so onCreateView must have run.
     */
    public void scrollToTop() {
        final RecyclerView rv = (RecyclerView) getView().findViewById(R.id.productRecyclerView);
        rv.scrollToPosition(0);
    }

    /**
     * Starts the first page for the current region, this genre and the static rankingPeriod of
     * ProductRankingListFragment. It returns at once if the same key was set within the last 500
     * ms; a different key is cleared first. It then builds the adapter, the grid layout manager
     * and the scroll listener.
     */
    public void loadData() {

        Logger.logInfo("loadData start");

        String strKey = getSejApplication().getRegionCode();

        // Example: with key "R_1_0" set and unchanged region and period, the key stays and the
        // next check returns; after the period changes to 1 it no longer matches and is cleared.
        if (!isLoadKeyMatch(strKey, 1, ProductRankingListFragment.rankingPeriod)) {
            clearLoadKey();
        }

        // 同じ条件で読み込み中の場合は何もしない
        if (!isLoadKeyEmpty()) {
            return;
        }

        // Resets paging state before any request is sent.
        loading = false;
        productItems.clear();
        pageOffset = 0;

        SEJApplication sejApplication = getSejApplication();
        // Nothing is fetched and no views are set up unless the application reports
        // isPopinfoLocationPending.
        if (!sejApplication.isPopinfoLocationPending()) {
            return;
        }

        // Posted rather than called directly because adapter is assigned further down this method;
        // the runnable runs on a later pass of the main loop, after the new adapter exists.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                Logger.logInfo("loadData initial API.connect 1 ");
            }
        });

        Logger.logInfo("loadData initial API.connect 2 ");

        pageOffset = 0;

        // Both genre branches set the same key and send the same request; they differ only in
        // logging.
        if (genreCode.equals("000000")) {
            setLoadKeyAndReset(getSejApplication().getRegionCode(), 1,
                    ProductRankingListFragment.rankingPeriod);

            // The key was just set and always contains underscores, so this check passes whenever
            // no load is running.
            if (!loading && !isLoadKeyEmpty()) {
                Logger.logInfo("loadData initial API.connect 3 new start ");
                loading = true;

                // The null entry is the loading row. The list was cleared above, so it lands at
                // index 0, where every response handler looks for it.
                productItems.add(null);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logInfo("loadData initial API.connect 3 new null insert ");
                        adapter.notifyItemInserted(productItems.size() - 1);
                    }
                });

                Logger.logInfo("loadData initial API.connect 3 new ");

                // The reply comes back through onResponseSuccess or onResponseError with request
                // id 310.
                RankingItemListFetcher.create(getActivity(),
                        310, getSejApplication().getRegionCode(),
                        genreCode, null, String.valueOf(ProductRankingListFragment.rankingPeriod),
                        0, 1, 50, this);
            }

        } else {
            setLoadKeyAndReset(getSejApplication().getRegionCode(), 1,
                    ProductRankingListFragment.rankingPeriod);

            if (!loading && !isLoadKeyEmpty()) {
                loading = true;

                productItems.add(null);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {

                        adapter.notifyItemInserted(productItems.size() - 1);
                    }
                });

                Logger.logInfo("loadData initial API.connect 3 normal "+ productItems.size());
                RankingItemListFetcher.create(getActivity(),
                        310,
                        getSejApplication().getRegionCode(), genreCode, null,
                        String.valueOf(ProductRankingListFragment.rankingPeriod),
                        0, 1, 50, this);
            }
        }

        // Hides the empty-state message until a response decides whether to show it.
        messageView.setVisibility(View.GONE);

        // The adapter is built over productItems, and every later change to the list in this class
        // is paired with a notify call on this adapter.
        adapter = new ProductAdapter(getContext(), ProductRankingPageFragment.this, productItems, sCallFromType, stockNoDispFlg);
        adapter.setShowRanking(true); //ランキング表示の場合は順位を表示します。
        SEJApplication sejApplication2 = getSejApplication();
        // Re-reads the login token; a null token skips the favorite-state call after each page.
        apiKey = sejApplication2 != null ? sejApplication2.getLoginToken() : null;

        // Two-column vertical grid.
        GridWithProgressLayoutManager glm = new GridWithProgressLayoutManager(
                getContext(), 2, adapter);
        ((LinearLayoutManager) glm).setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(glm);
        recyclerView.setAdapter(adapter);

        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        super.onScrolled(rv, dx, dy);

                        rv.canScrollVertically(-1);

                        listener.onVerticalScroll(dy); // 子リストのスクロールを親に伝搬する

                        // topOffset is the first visible child's top minus the top padding. A cell
                        // scrolled 12 px above the padding gives -12 and scroll state 1; a grid
                        // resting at its top gives 0 and state 0.
                        View topView = rv.getChildAt(0);
                        int topOffset = (topView == null) ? 0 : topView
                                .getTop() - rv.getPaddingTop();

                        if (productItems.size() == 0) {
                            scrollState = 0;
                            listener.setScrollState(0);
                        } else if (topOffset < 0) {
                            scrollState = 1;
                            listener.setScrollState(1); // 子リストのスクロールを親に伝搬する
                        } else {
                            scrollState = 0;
                            listener.setScrollState(0); // 子リストのスクロールを親に伝搬する
                        }

                        // End-of-list test, applied only to lists of 20 or more entries: the
                        // adapter count equals the visible child count plus the first visible
                        // position, for example 24 entries with 6 children shown from position 18.
                        int total = rv.getAdapter().getItemCount();
                        int childCount = rv.getChildCount();

                        RecyclerView.LayoutManager rlm = rv.getLayoutManager();
                        if (rlm instanceof GridLayoutManager) {
                            int pastVisiblesItems = ((GridLayoutManager) rlm).findFirstVisibleItemPosition();

                            // 末尾までスクロールした場合
                            if (total >= 20) {
                                if ((total == childCount + pastVisiblesItems)) {
                                    // For the "000000" genre, reaching the end only drops a
                                    // leftover loading entry.
                                    if (genreCode.equals("000000")) {
                                        if (productItems.size() > 0) {
                                            Logger.logInfo("loadData onScrolled mProductItems.size() " + productItems.size());
                                            if (productItems.get(0) == null) {
                                                Logger.logInfo("loadData onScrolled mProductItems.get(0) == null");
                                                productItems.remove(0);
                                                // The removal is notified through post because
                                                // RecyclerView warns against adapter change
                                                // notifications made inside a scroll callback.
                                                recyclerView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.notifyItemRemoved(0);
                                                    }
                                                });
                                            }
                                        }

                                    } else {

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

                                        // Other genres also advance pageOffset when idle and not
                                        // on the last page. It goes up by one if real items remain
                                        // after a leading loading entry is removed; otherwise it
                                        // is set to 1.
                                        if (loading == false
                                                && lastPage == false) {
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

                                                    if (productItems.size() > 0) {
                                                        pageOffset += 1;
                                                    } else {
                                                        pageOffset = 1;
                                                    }

                                                } else {
                                                    Logger.logInfo("loadData onScrolled mProductItems.get(0) != null");
                                                    pageOffset += 1;
                                                }
                                            } else {
                                                pageOffset = 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
        });
    }

    /**
     * Tap on a cell whose favorite mark is on. It records the event, then, unless another call
     * holds the loading guard, sets the guard and sends the favorite call with flag "1" under
     * request id 306. The guard is cleared by onResponseError, by onNetworkError and by most 306
     * success paths.
     */
    @Override
    public void onFavoriteOnClicked(int position) {
        Logger.logInfo("favoriteOnButtonClick: " + position);

        // 「お気に入り」のボタンをONにした場合
        getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                getString(R.string.event_action_products_ranking_tap),
                getString(R.string.event_label_lift));

        if (loading) {
            return;
        }

        loading = true;

        ProductItem selectedItem = productItems.get(position);

        stopLoading();

        FavoriteRegisterKaijoCall.newInstance(getActivity(),
                306,
                apiKey, selectedItem.getCode(), selectedItem.getName(), "1", this);
    }

    /**
     * Tap on a cell whose favorite mark is off: the same guard applies, and the call goes out with
     * flag "0" under request id 305.
     */
    @Override
    public void onFavoriteOffClicked(int position) {
        Logger.logInfo("favoriteOffButtonClick: " + position);

        // ランキング → お気に入り → 登録
        getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                getString(R.string.event_action_products_ranking_tap),
                getString(R.string.event_label_register));

        // APIコール中は次のリクエストを受け付けない
        if (loading) {
            return;
        }

        loading = true;

        ProductItem selectedItem = productItems.get(position);

        stopLoading();

        FavoriteRegisterKaijoCall.newInstance(getActivity(),
                305,
                apiKey, selectedItem.getCode(), selectedItem.getName(), "0", this);
    }

    /*********************************************************
     *
     * Favorite
     *
     *********************************************************/
    public void updateFavorites(ArrayList<ProductItem> favorites) {
        // Copies favorite flags from another list into matching items by product code; a null or
        // empty list changes nothing. Each favorite updates only the first matching item and
        // notifies just that position, skipping the loading entry and items without a code.
        if (favorites == null || favorites.size() <= 0) {
            return;
        }

        for(ProductItem favorite : favorites) {
            for (int idx = 0 ; idx < productItems.size() ; ++idx) {
                ProductItem item = productItems.get(idx);
                if (item == null || item.getCode() == null) {
                    continue;
                }

                if (item.getCode().equals(favorite.getCode())) {
                    item.setFavoriteFlg(favorite.getFavoriteFlg());

                    adapter.notifyItemChanged(idx);
                    break;
                }
            }
        }
    }

    // 読み込みキーを設定し、500ms後にクリアする
    public void setLoadKeyAndReset(String regionCode, int page, int period) {
        // Example: region "R", page 1 and period 0 give "R_1_0". Each call posts its own clear, so
        // a key set twice within 500 ms is still cleared 500 ms after the first call.
        loadKey = regionCode + "_" + page + "_" + period;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearLoadKey();
            }
        }, 500);
    }

    public boolean isLoadKeyEmpty() {
        if ("".equals(loadKey)) {
            return true;
       }
       return false;
    }

    /**
     * Builds the same regionCode_page_period string as setLoadKeyAndReset and compares it with the
     * current key.
     */
    public boolean isLoadKeyMatch(String regionCode, int page, int period) {
        String strMatch = regionCode + "_" + page + "_" + period;

        if (strMatch.equals(loadKey)) {
            return true;
        }

        return false;
    }

    public void clearLoadKey() {
        loadKey = "";
    }

    /* 週区分（0:今週, 1:来週）のランキングを読み込み直す */
    public void loadWeekPage(int week, int delay) {

        // The region code is read inside try, so a detached fragment, where getSejApplication
        // returns null and the call throws, ends the reload quietly.
        String strKey = null;

        try{
            strKey = getSejApplication().getRegionCode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (strKey == null) {
            return;
        }

        // The week value fills the period slot of the key. Switching weeks clears a key left by
        // the other week, while the same week within 500 ms returns.
        if (!isLoadKeyMatch(getSejApplication().getRegionCode(), 1, week)) {
            clearLoadKey();
        }

        if (isLoadKeyEmpty() == false) {
            return;
        }

        setLoadKeyAndReset(strKey, 1, week);

        // The loading flag is set before the list is cleared and the loading entry appended.
        loading = true;

        productItems.clear();
        pageOffset = 0;

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

        // Appended after the clear, so it sits at index 0, like the entry added in loadData.
        productItems.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(productItems.size() - 1);
            }
        });

        // Week 0 fetches period "0" and records this week; any other value fetches "1" and records
        // next week. The event category depends on whether the page was opened from the top page
        // or a store page.
        if (week == 0) {
            if (!isLoadKeyMatch(getSejApplication().getRegionCode(), 1, 0)) {
                clearLoadKey();
            }

            // The key was set above, so the match succeeds and this call only schedules a second
            // clear of the same key.
            setLoadKeyAndReset(getSejApplication().getRegionCode(), 1, 0);
            RankingItemListFetcher.create(getActivity(),
                    310, getSejApplication().getRegionCode(),
                    genreCode, null, "0",
                    0, 1, 50, this);
            if (sCallFromType == 0) {
                getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_list),
                        getString(R.string.event_action_week_select),
                        getString(R.string.event_label_this_week));
            } else {
                getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_store_products_list),
                        getString(R.string.event_action_week_select),
                        getString(R.string.event_label_this_week));
            }
        } else {
            if (!isLoadKeyMatch(getSejApplication().getRegionCode(), 1, 1)) {
                clearLoadKey();
            }

            setLoadKeyAndReset(getSejApplication().getRegionCode(), 1, 1);
            RankingItemListFetcher.create(getActivity(),
                    310, getSejApplication().getRegionCode(),
                    genreCode, null, "1",
                    0, 1, 50, this);
            if (sCallFromType == 0) {
                getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_list),
                        getString(R.string.event_action_week_select),
                        getString(R.string.event_label_next_week));
            } else {
                getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_store_products_list),
                        getString(R.string.event_action_week_select),
                        getString(R.string.event_label_next_week));
            }
        }
    }
}
