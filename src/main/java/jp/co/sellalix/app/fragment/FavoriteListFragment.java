/*
 * Shows the logged-in customer's favorite products in a two-column grid, lets the customer
 * register or release a favorite, and falls back to a guest or empty screen. Loading is a two-step
 * chain. loadData resets state and requests a page of favorite IDs (request 307). That response
 * appends the IDs and asks for product details for those codes (request 308). The 308 response
 * builds ProductItems, fills gaps from the favorite entries, and appends them to the list the
 * adapter shows. A scroll listener asks for the next page, using the last accumulated ID as the
 * cursor. The loadingMore flag lets only one request run at a time, and a null entry in
 * productItems is a loading placeholder row.
 */
package jp.co.sellalix.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import app.api.ApiError;
import app.api.ApiResponseListener;
import app.network.product.FavoriteListCall;
import app.network.product.FavoriteRegisterKaijoCall;
import app.network.product.ItemListByCodeCall;
import app.omni.OmniResultCallback;
import app.member.token.LogoutRequest;
import app.dialog.ErrorDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.adapter.ProductAdapter;
import jp.co.sellalix.app.fragment.member.regist.RegisterMailFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.favorite.FavoriteRgstKaijo;
import jp.co.sellalix.app.model.api.response.product.FavoriteItem;
import jp.co.sellalix.app.model.api.response.product.FavoriteList;
import jp.co.sellalix.app.model.api.response.product.FavoriteListResponse;
import jp.co.sellalix.app.model.api.response.product.FavoriteRgstKaijoResponse;
import jp.co.sellalix.app.model.api.response.product.Item;
import jp.co.sellalix.app.model.api.response.product.ItemListByCodeResponse;
import jp.co.sellalix.app.model.app.product.ProductItem;
import jp.co.sellalix.app.util.ProductErrorMessages;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.exception.MbaasException;

/**
 * お気に入り商品一覧
 */
public class FavoriteListFragment extends BaseFragment implements ProductAdapter.ProductListener, ApiResponseListener {
    /**
     * Kept after onCreateView so listeners and response handlers can look up views such as the
     * snackbar container and the scroll-up icon later.
     */
    private View                                            rootView;
    private FloatingActionButton                            scrollUpButton;
    private RecyclerView                                    productList;
    private View                                            headerArea;
    /**
     * Created only in loadData, so it stays null for guests and until the first load; paths that
     * can run earlier check it for null first.
     */
    private ProductAdapter                                  adapter;
    /**
     * Counts page requests: reset to 0 by loadData, raised by one (or set to 1) by the scroll
     * listener before each further page request.
     */
    private int                                             pageNumber    = 0;
    /**
     * Set once a favorites page comes back with fewer than 20 IDs, a null list, or result code
     * 050; while true the scroll listener requests no more pages.
     */
    private boolean                                         endReached    = false;
    /**
     * Single in-flight guard shared by list loading and favorite toggling: set before a 307, 305
     * or 306 request and cleared by the response and error handlers; favorite taps are ignored
     * while it is set.
     */
    private boolean                                         loadingMore   = false;
    /**
     * Backing list handed to the adapter, so every structural change here needs a matching adapter
     * notify call; a null element stands for the loading placeholder row.
     */
    private ArrayList<ProductItem>                          productItems  = new ArrayList<>();
    private String                                          customerId;
    private String                                          storeCode;
    /**
     * Accumulates the IDs of every page loaded since the last loadData; its last element is the
     * paging cursor and its size below 20 turns off scroll paging.
     */
    private List<String>                                    favoriteIds;
    /**
     * Replaced by each 307 response, so it holds only the latest page's favorite entries; used as
     * the name fallback and as the source for placeholder items.
     */
    private List<FavoriteItem>                              favoriteItems;
    /**
     * Rebuilt by each 308 response: the fetched products plus any favorites merged in, then
     * appended as one block to productItems.
     */
    private List<ProductItem>                               fetchedProducts;
    private View noDispLayout;
    private View noFavoriteText;
    private View guestFavoriteText;
    private View noDispButton;
    private Button guestButton;
    private Button noFavoriteButton;
    private TabLayout tabLayout;

    /**
     * Both this and scrolledAway become 1 when the first visible child's top sits above the list's
     * top padding, and 0 otherwise.
     */
    private int scrolledAwayCopy;
    private int scrolledAway;

    /**
     * Static, so one value is shared by every instance of this fragment; it is passed unchanged to
     * each new ProductAdapter.
     */
    private static int      adapterMode   = 0;
    private        String   adapterTag;
    private String shopName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and caches the views that showGuestView, showEmptyView and
        // showListView toggle; none of the list data is loaded before these lookups finish.
        rootView = inflater.inflate(R.layout.fragment_favorite_list, container, false);

        TextView footerMessage = (TextView) rootView.findViewById(R.id.product_message);

        productList    = (RecyclerView) rootView.findViewById(R.id.productRecyclerView);

        //お気に登録なしの場合
        noDispLayout = rootView.findViewById(R.id.noDispLayout);
        noFavoriteText = rootView.findViewById(R.id.noFavoriteText);
        guestFavoriteText = rootView.findViewById(R.id.guestFavoriteText);
        noDispButton = rootView.findViewById(R.id.noDispButton);
        guestButton = rootView.findViewById(R.id.guestButton);
        noFavoriteButton = rootView.findViewById(R.id.noFavoriteButton);

        headerArea = rootView.findViewById(R.id.headerArea);

        View favoriteToastView = inflater.inflate(
                R.layout.fragment_favorite_toast, null);


        SEJApplication sejApplication = getSejApplication();
        // A null login token means a guest: the header is still set up, but only the guest view is
        // shown and loadData is never called from here.
        customerId = sejApplication!=null ? sejApplication.getLoginToken() : null;
        storeCode = sejApplication.getRegionCode();

        if (customerId != null) {
            setupFavoriteHeader(rootView);
            // While offline, a logged-in user gets the empty view immediately instead of a request
            // that would fail.
            if(isNetworkConnected()){
                loadData();
            }else{
                showEmptyView();
            }
        } else {
            setupFavoriteHeader(rootView);
            showGuestView();
        }

        // The shadow outline uses the background's bounds moved 2 px right and down with the
        // default round-rect radius; for example, bounds (0,0,100,40) become (2,2,102,42). Alpha 1
        // keeps the full shadow visible.
        rootView.findViewById(R.id.favoriteButton).setOutlineProvider(
                new ViewOutlineProvider() {
                    private Rect bounds = new Rect();

                    @Override
                    public void getOutline(View view, Outline outline) {
                        if (view != null && view.getBackground() != null) {
                            // This is how much shadow you want to show in drop shadow
                            float alpha = 1f;
                            outline.setAlpha(alpha);

                            view.getBackground().copyBounds(bounds);
                            int shadowOffset = 2; // increase this if you want more shadow to be shown
                            bounds.offset(shadowOffset, shadowOffset);
                            float cornerRadius = getResources().getDimensionPixelSize(R.dimen.default_round_rect_radius);
                            outline.setRoundRect(bounds, cornerRadius);
                        }
                    }
                });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears the list shared with the adapter so it holds no items once the fragment is
        // destroyed.
        if (productItems!=null) {
            productItems.clear();
        }
        super.onDestroy();
    }

    @Override
    protected SEJApplication getSejApplication() {
        // Returns null when the fragment is detached; otherwise it prefers the BaseActivity's
        // application object and falls back to casting the activity's Application.
        Activity activity = getActivity();
        if(activity == null) {
            return null;
        }
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            return baseActivity.getSEJApplication();
        }
        return (SEJApplication) activity.getApplication();

    }

    /**
     * お気に入りのヘッダー領域を設定
     */
    private void setupFavoriteHeader(View rootView) {
        // Fills the header. The limit note is shown only when the app properties give a maximum
        // above 0; a maximum of 30, for example, builds the text with 30 in it, and otherwise the
        // note is made invisible but keeps its space.
        View favoriteHeader = headerArea;
        favoriteHeader.setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.maxNumText).setVisibility(View.VISIBLE);
        TextView maxNumText = (TextView) rootView.findViewById(R.id.maxNumText);
        final AppProperty appProperty = getSejApplication().getAppProperty();
        if(appProperty!=null && appProperty.getFavorite()!=null && appProperty.getFavorite().getMaxNum()>0){
            maxNumText.setText("※お気に入り登録は、最大" + appProperty.getFavorite().getMaxNum() + "件までとなります。");
        }else{
            maxNumText.setVisibility(View.INVISIBLE);
        }

        // appProperty is captured when the header is set up, so the help link comes from the
        // properties read at that moment; the tap first sends an analytics event and then opens
        // the link keyed "sejapp_about_favorite".
        rootView.findViewById(R.id.favoriteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                        getString(R.string.event_action_help_tap), null);

                handleDeepLink(appProperty.getLinkURL(getContext(), "sejapp_about_favorite"), getScreenName(), getScreenName(), false);
            }
        });
    }


    /**
     * スクロールアップボタンの表示設定をする
     */
    private void setupScrollUpButton() {
        // インスタンスがnullならすぐリターン
        if (getSejApplication() == null) {
            return;
        }
        // applicationからAppPropertyを取得
        getSejApplication().getAppProperty();
        // スクロールアップボタンのインスタンス取得
        scrollUpButton = (FloatingActionButton) rootView.findViewById(R.id.icon_scroll_up);
        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollListToTop();
                // recyclerView 最上部へスクロール
                productList.scrollTo(0, 0);
                v.setVisibility(View.GONE);
            }
        });
    }


    /**
     * ローディング表示を削除<br>
     */
    private void removeLoadingFooter() {
        // Removes only a trailing null placeholder. It notifies at the new size, which equals the
        // removed element's old index: with 5 elements and a null last, index 4 is removed and
        // notifyItemRemoved(4) is sent.
        if (productItems.size() > 0 && productItems.get(productItems.size() - 1) == null) {
            productItems.remove(productItems.size() - 1);
            adapter.notifyItemRemoved(productItems.size());
        }
    }

    /**
     * リストを先頭までスクロールする
     */
    public void scrollListToTop() {
        // Looks the list up through getView, so it must only be called while the fragment's view
        // exists.
        RecyclerView listView = getView().findViewById(R.id.productRecyclerView);
        listView.scrollToPosition(0);
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }


    @Override
    public void onNetworkError(int requestCode) {
        // Clears loadingMore so paging and favorite taps work again, and drops the loading footer
        // only once the adapter exists.
        endLoading();
        loadingMore = false;
        if (adapter != null) {
            removeLoadingFooter();
        }
        // Without a pending popinfo location, the default error is shown without deferring the restore.
        if (!getSejApplication().isPopinfoLocationPending()) {
            ErrorDialogFragment.showDefaultError(getFragmentManager());
            return;
        }
        getSejApplication().deferPopinfoRestore();
        ErrorDialogFragment.showDefaultError(getFragmentManager());
    }


    @Override
    public void onItemClicked(int position) {
        // Opens the product detail modal with request 5001, so onActivityResult reloads the whole
        // list on return and picks up favorite changes made there.
        Logger.logInfo("cellClick: " + position);

        //プロダクト詳細画面へ
        if (position > productItems.size()) {
            return;
        }
        ProductItem selectedItem = productItems.get(position);
        String shohnId = selectedItem.getCode();
        String kanriSoshikiCode = getSejApplication().getRegionCode();
        String btnDispFlg = "";

        // Both flags are inverted from the item: btnDispFlg "1" becomes "0" and any other value,
        // null included, becomes "1"; a favorited item sends takeOutFlg "0", otherwise "1".
        if ("1".equals(selectedItem.getBtnDispFlg())) {
            btnDispFlg = "0";
        } else {
            btnDispFlg = "1";
        }
        String takeOutFlg = selectedItem.getFavoriteFlg() ? "0" : "1";

        startModalAnimated(5001, ProductDetailFragment.class, ProductDetailFragment
                .createArgumentsWithLocation(shohnId,
                kanriSoshikiCode, btnDispFlg, "ProductList", "000000", null, null, null, null, takeOutFlg));
    }

    /**
     * ダイアログの結果を受け取る
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // Closing a dialog opened with request 298 or 297 logs out; the login-required dialogs in
        // this class use 298, while general errors use 402, which falls to default and does
        // nothing.
        switch (requestCode) {
            case 298:
            case 297:
                this.logout();
                break;
            default:
                break;
        }
    }


    @Override
    public void onResponseSuccess(int requestCode, int resultCode,
                                  ResponseModel responseModel) {
        // Favorite-ID page response. Code 050 ends paging, codes other than 000 end in an error
        // dialog, and 000 passes the page's IDs on to the product lookup.
        if (requestCode == 307) {
            FavoriteListResponse response = (FavoriteListResponse) responseModel;
            if ("050".equals(response.getCommonInfo().getResultCode())) {
                // The empty view appears only when no IDs were accumulated, which is the case on
                // the first page; on later pages the existing rows stay and only the footer is
                // removed.
                if(favoriteIds.isEmpty()){
                    showEmptyView();
                }
                removeLoadingFooter();
                loadingMore = false;
                endReached = true;
                return;
            }
            if (!"000".equals(response.getCommonInfo().getResultCode())) {
                if(ApiError.isError052(response.getCommonInfo()) || ApiError.isLoginRequired(response.getCommonInfo())){
                    String message = ApiError.getDisplayMessage(getActivity(), resultCode, response.getCommonInfo());
                    if(ApiError.isError052(response.getCommonInfo())){
                        // Request 298 on this dialog makes onResult log out when it is closed.
                        // The same pairing is used for the 305, 306 and onResponseError cases.
                        ErrorDialogFragment.showErrorWithTitleId(298, FavoriteListFragment.this, getFragmentManager(), 0, message, false);
                    } else{
                        ErrorDialogFragment.showCommonErrorDialog(298, FavoriteListFragment.this, getFragmentManager(), message, false);
                    }

                    showEmptyView();
                    loadingMore = false;
                    return;
                }

                String message = ApiError.getDisplayMessage(getActivity(), resultCode, response.getCommonInfo());
                ErrorDialogFragment.showCommonErrorDialog(402, this,
                        getFragmentManager(), message, false);
                // loadingMore is not cleared on this path, so later page requests and favorite
                // taps stay blocked until loadData or an error handler resets it.
                showEmptyView();
                return;

            }
            // This local list shadows the field: the page's IDs are appended to the field, and the
            // field's total then decides between the list and the empty view.
            List<String> favoriteIds = ((FavoriteList) response.getServiceInfo()).getFavoriteIdList();
            this.favoriteItems = ((FavoriteList) response.getServiceInfo()).getFavoriteList();

            // Pages are requested 20 at a time, so a full page of 20 may have more after it while,
            // for example, 7 IDs mean the last page.
            if(favoriteIds == null || favoriteIds.size()<20){
                endReached = true;
            } else{
                endReached = false;
            }
            if (favoriteIds!=null && !favoriteIds.isEmpty()) {
                this.favoriteIds.addAll(favoriteIds);
                // Product details for this page are requested under the current region code; the
                // 308 handler appends them to the rows.
                ItemListByCodeCall.newInstance(getContext(), 308, storeCode,
                        favoriteIds, this);
            } else {
                endReached = true;
            }

            if(this.favoriteIds.isEmpty()){
                showEmptyView();
                loadingMore = false;
                endReached = true;
            }else{
                showListView();
            }

        }else if(308 == requestCode) {
            // Product-detail response. Placeholders are removed, products are built from the
            // items, missing favorites are merged in, and the result is appended to the rows.
            endLoading();

            fetchedProducts = new ArrayList<>();
            ItemListByCodeResponse response = (ItemListByCodeResponse) responseModel;
            String itemResultCode = response.getResultCode();
            //検索結果なし
            if ("050".equals(itemResultCode)) {
                removeLoadingFooter();
                loadingMore = false;
                // fetchedProducts is still empty here, so the merge turns every favorite entry of
                // this page into a bare item carrying only its ID and name.
                mergeFavoriteItems();

                if (fetchedProducts.size() > 0) {
                    productItems.addAll(fetchedProducts);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            //それ以外のエラー
            else if (!"000".equals(itemResultCode)) {
                String message = ProductErrorMessages.getErrorMessage(response.getErrors());
                ErrorDialogFragment.showCommonErrorDialog(402, this,
                        getFragmentManager(), message, false);
                showEmptyView();
                loadingMore = false;
                return;
            }


            // On the first load the placeholder is the only element, so it sits at index 0 and is
            // removed here.
            if (productItems.size() > 0 && productItems.get(0) == null) {
                productItems.remove(0);
                adapter.notifyItemRemoved(0);
            }

            // While a page request is pending, the last element is taken to be the placeholder
            // appended before the request, so it is dropped before new rows are added.
            if (loadingMore) {
                if (productItems.size() > 0) {
                    productItems.remove(productItems.size() - 1);
                    int scrollPosition = productItems.size();

                    adapter.notifyItemRemoved(scrollPosition);
                    if (productItems.size() > 0 && productItems.get(0) == null) {
                        productItems.remove(0);
                        adapter.notifyItemRemoved(0);
                    }
                }
            }

            if (productItems.size() > 0 && productItems.get(0) == null) {
                productItems.remove(0);
                adapter.notifyItemRemoved(0);
            }

            // A missing result or item list ends the load without appending anything; loadingMore
            // is cleared so scrolling can try again.
            if (response.getResult() == null) {
                loadingMore = false;
                if (productItems.size() > 0 && productItems.get(0) == null) {
                    productItems.remove(0);
                    adapter.notifyItemRemoved(0);
                }
                return;
            }
            if (response.getResult().getItems() == null) {
                loadingMore = false;
                if (productItems.size() > 0 && productItems.get(0) == null) {
                    productItems.remove(0);
                    adapter.notifyItemRemoved(0);
                }
                return;
            }
            if (response.getResult().getItems().size() > 0) {
                for (Item item : response.getResult().getItems()) {
                    boolean isNew = false;
                    // An item counts as new only when its flag is exactly "1"; null and every
                    // other value give false.
                    if (item.getNewItemFlg() != null && "1".equals(item.getNewItemFlg())) {
                        isNew = true;
                    }
                    ProductItem productItem = new ProductItem(item.getCode(), item.getName(), item.getPrice(),
                            item.getMainPictureUrl(), shopName, item.getBtnDispFlg(), isNew, item.getReleaseDate(),
                            true);

                    productItem.setAreaOnSaleFlg(item.getAreaOnSaleFlg());


                    // When the product has no name, the name comes from the favorite entry with
                    // the same code. The loop keeps going after a match, so a later matching
                    // entry's name wins; it stops early only at a matching entry whose name is
                    // null.
                    if(productItem.getName()==null){
                        for(FavoriteItem favoriteItem : favoriteItems){
                            if(favoriteItem.getShohnId().equals(item.getCode())){
                                if(favoriteItem.getShohnName()==null){
                                    break;
                                }else{
                                    productItem.setName(favoriteItem.getShohnName());
                                }
                            }
                        }
                    }
                    fetchedProducts.add(productItem);


                }
            }
            // Merging runs before the append so that favorites without product data keep their
            // place inside this page's block.
            mergeFavoriteItems();

            if (fetchedProducts.size() > 0) {
                // The block is appended after all existing rows and the whole list is redrawn, not
                // just the new range.
                productItems.addAll(fetchedProducts);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            loadingMore = false;

            if (productItems.size() > 0 && productItems.get(0) == null) {
                productItems.remove(0);
                adapter.notifyItemRemoved(0);
            }

            setupScrollUpButton();
        }else if(305 == requestCode){
            endLoading();
            CommonInfo commonInfo = responseModel.getCommonInfo();
            //登録上限超過エラー
            if ("050".equals(commonInfo.getResultCode())) {
                // This message code opens FavoriteLimitDialog and logs an analytics event, the
                // other listed code ends silently, and any other 050 code shows the common error
                // text.
                if ("ME_SFM_AE00004".equals(commonInfo.getMessageCode())) {
                    getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                            getString(R.string.event_action_limit_dialog), null);
                    new FavoriteLimitDialog().show(getFragmentManager(), null);
                    loadingMore = false;
                    return;
                } else if("ME_SFM_AE00005".equals(commonInfo.getMessageCode())){
                    loadingMore = false;
                    return;
                } else {
                    ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(),
                            getString(R.string.appcenter_error_common));
                    loadingMore = false;
                    return;
                }
            } else if(!"000".equals(commonInfo.getResultCode())){
                if(ApiError.isError052(commonInfo) || ApiError.isLoginRequired(commonInfo)){
                    String message = ApiError.getDisplayMessage(getActivity(), resultCode, commonInfo);
                    if(ApiError.isError052(commonInfo)){
                        ErrorDialogFragment.showErrorWithTitleId(298, FavoriteListFragment.this, getFragmentManager(), 0, message, false);
                    } else{
                        ErrorDialogFragment.showCommonErrorDialog(298, FavoriteListFragment.this, getFragmentManager(), message, false);
                    }

                    loadingMore = false;
                    return;
                }

                String messageDetail = commonInfo.getDialogErrorMessage();
                ErrorDialogFragment.showCommonErrorDialog(402, this,
                        getFragmentManager(), messageDetail, false);
                loadingMore = false;
                return;
            }

            FavoriteRgstKaijoResponse favoriteRgstKaijoResponse = (FavoriteRgstKaijoResponse) responseModel;
            FavoriteRgstKaijo result = favoriteRgstKaijoResponse.getServiceInfo();


            // Only the first row whose code matches the returned ID is updated; it becomes a
            // favorite only when the returned flag is "0", so a null flag gives false.
            if (result != null) {
                for(ProductItem item : productItems){
                    if(item.getCode().equals(result.getId())){
                        item.setFavoriteFlg("0".equals(result.getRgstKaijoFlg()));
                        break;
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            loadingMore = false;

            // A 2000 ms snackbar with a custom background and black text, narrowed to its content
            // and centered; the cast requires the container to be a CoordinatorLayout.
            Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.container), getString(R.string.text_favorite_regist), 2000);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundResource(R.drawable.bg_favorite_regist);
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.BLACK);


            CoordinatorLayout.LayoutParams params =(CoordinatorLayout.LayoutParams)snackbarView.getLayoutParams();
            params.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            snackbarView.setLayoutParams(params);

            snackbar.show();

            if (productItems.size() > 0 && productItems.get(0) == null) {
                productItems.remove(0);
                adapter.notifyItemRemoved(0);
            }
        } else if(306 == requestCode){
            endLoading();
            CommonInfo commonInfo = responseModel.getCommonInfo();

            if ("050".equals(commonInfo.getResultCode())) {
                if("ME_SFM_AE00005".equals(commonInfo.getMessageCode())){
                    loadingMore = false;
                    return;
                }else{
                    ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(),
                            getString(R.string.appcenter_error_common));
                    loadingMore = false;
                    return;
                }
            }
            else if(!"000".equals(commonInfo.getResultCode())){
                if(ApiError.isError052(commonInfo) || ApiError.isLoginRequired(commonInfo)){
                    String message = ApiError.getDisplayMessage(getActivity(), resultCode, commonInfo);
                    if(ApiError.isError052(commonInfo)){
                        ErrorDialogFragment.showErrorWithTitleId(298, FavoriteListFragment.this, getFragmentManager(), 0, message, false);
                    } else{
                        ErrorDialogFragment.showCommonErrorDialog(298, FavoriteListFragment.this, getFragmentManager(), message, false);
                    }

                    loadingMore = false;
                    return;
                }

                String messageDetail = commonInfo.getDialogErrorMessage();
                ErrorDialogFragment.showCommonErrorDialog(402, this,
                        getFragmentManager(), messageDetail, false);
                loadingMore = false;
                return;
            }

            FavoriteRgstKaijoResponse favoriteRgstKaijoResponse = (FavoriteRgstKaijoResponse) responseModel;
            FavoriteRgstKaijo result = favoriteRgstKaijoResponse.getServiceInfo();

            if (result != null) {
                for(ProductItem item : productItems){
                    if(item.getCode().equals(result.getId())){
                        // The test is the reverse of the 305 case: the row stays a favorite unless
                        // the flag is "1", so a null flag gives true here but false in the 305
                        // branch.
                        item.setFavoriteFlg(!"1".equals(result.getRgstKaijoFlg()));
                        break;
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.container), getString(R.string.text_favorite_kaijo), 2000);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundResource(R.drawable.bg_favorite_regist);
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.BLACK);

            CoordinatorLayout.LayoutParams params =(CoordinatorLayout.LayoutParams)snackbarView.getLayoutParams();
            params.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            snackbarView.setLayoutParams(params);

            snackbar.show();

            loadingMore = false;

            if (productItems.size() > 0 && productItems.get(0) == null) {
                productItems.remove(0);
                adapter.notifyItemRemoved(0);
            }
        } else if (399 == requestCode) {
            // Both callbacks do the same thing, so the local logout and the not-logged-in modal
            // follow whether or not the server logout succeeds.
            LogoutRequest.create().logout(new OmniResultCallback<MbaasMember>() {
                @Override
                public void onError(MbaasMember data, MbaasException e) {
                    getSejApplication().logout(getActivity(), false);
                    openNotLoggedInModal();
                }

                @Override
                public void onComplete(MbaasMember data, MbaasException e) {
                    getSejApplication().logout(getActivity(), false);
                    openNotLoggedInModal();
                }
            });
        }
    }

    /**
     * 商品情報が取得できなかったお気に入りを、元の並び位置に補完する
     */
    private void mergeFavoriteItems(){
        // Only the counts are compared, so a page whose fetched products number the same as its
        // favorites is left as is. Otherwise a missing favorite becomes a bare item with
        // area-on-sale "0", placed at its favorite position.
        if(favoriteItems.size() == fetchedProducts.size()){
            return;
        }
        // Keys are favorite positions collected in ascending order, and the LinkedHashMap keeps
        // that order, so each insert lands after the earlier ones. With favorites A,B,C,D and only
        // A fetched, B goes in at 1, then C at 2, then D at 3, giving A,B,C,D.
        HashMap<Integer, ProductItem> additems = new LinkedHashMap<>();
        int i=0;
        boolean add;
        for(FavoriteItem favoriteItem : favoriteItems){

            if(fetchedProducts.size()>0){
                add = false;
                for(ProductItem item : fetchedProducts){
                    if(item.getCode().equals(favoriteItem.getShohnId())){
                        add = true;
                        break;
                    }
                }
                if(!add){
                    ProductItem productItem = new ProductItem(favoriteItem.getShohnId(), favoriteItem.getShohnName(), null,
                            null, null, null, false, null, true);

                    productItem.setAreaOnSaleFlg("0");
                    additems.put(i, productItem);
                }
            }else{
                ProductItem productItem = new ProductItem(favoriteItem.getShohnId(), favoriteItem.getShohnName(), null,
                        null, null, null, false, null, true);

                productItem.setAreaOnSaleFlg("0");
                fetchedProducts.add(productItem);
            }
            i++;
        }
        if(additems.size()>0){
            for(Integer addKey : additems.keySet()){
                // A key beyond the current size is appended instead, which avoids an out-of-range
                // insert.
                if(fetchedProducts.size()<addKey){
                    fetchedProducts.add(additems.get(addKey));
                } else{
                    fetchedProducts.add(addKey, additems.get(addKey));
                }
            }
        }
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_product);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        SEJApplication application = getSejApplication();

        if (application.isScreenPending()) {
            Logger.logInfo("DEBUGDEBUG onPause changeWeekKbn");
        }

        // スクロールアップ隠す
        if (scrollUpButton != null) {
            scrollUpButton.setVisibility(View.GONE);
        }

        if(loadingMore && productItems!=null && productItems.size()>0){
            if (productItems.size() > 0 && productItems.get(0) == null) {
                productItems.remove(0);
                adapter.notifyItemRemoved(0);
            }
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onResume() {
        Logger.logInfo("onResume start");
        // isCreated takes the menu-visibility state before super.onResume runs.
        isCreated = isMenuVisible();
        super.onResume();

        // The list is looked up again from the current view, and it is scrolled to the top when
        // the application reports a pending screen.
        productList = (RecyclerView) getView().findViewById(R.id.productRecyclerView);

        if (getSejApplication().isScreenPending()) {
            // スクロール位置をトップ位置へ
            productList.scrollToPosition(0);
        }

    }

    @Override
    public void onResponseError(int requestCode, int errorCode,
                                CommonInfo commonInfo, MbaasException e) {
        // Every error clears the spinner and loadingMore first, so a failed request never leaves
        // later taps or paging blocked.
        endLoading();
        loadingMore = false;
        if (requestCode == 399) {
            super.onResponseError(requestCode, errorCode, commonInfo, e);
            return;
        } else if((requestCode == 305) || (requestCode == 306)){
            if(ApiError.isError052(commonInfo) || ApiError.isLoginRequired(commonInfo)){
                String message = ApiError.getDisplayMessage(getActivity(), errorCode, commonInfo);
                if(ApiError.isError052(commonInfo)){
                    ErrorDialogFragment.showErrorWithTitleId(298, FavoriteListFragment.this, getFragmentManager(), 0, message, false);
                } else{
                    ErrorDialogFragment.showCommonErrorDialog(298, FavoriteListFragment.this, getFragmentManager(), message, false);
                }
                loadingMore = false;
                return;
            }
            super.onResponseError(requestCode, errorCode, commonInfo, e);
            return;
        }

        // List and product-lookup errors go through the base handler, then drop a leading
        // placeholder and switch to the empty view.
        super.onResponseError(requestCode, errorCode, commonInfo, e);

        if (productItems.size() > 0 && productItems.get(0) == null) {
            productItems.remove(0);
            adapter.notifyItemRemoved(0);
        }
        showEmptyView();
    }

    @Override
    public String getScreenName() {
        return getString(R.string.screen_name_products_favorite);
    }

    @Override
    public void onSearchClicked(int position) {
        Logger.logInfo("searchButtonClick: " + position);
        ProductItem productItem = productItems.get(position);
        getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                getString(R.string.event_action_open_products_stock), productItem.getCode());
        startModalAnimated(5002, ProductStockFragment.class,
                ProductStockFragment.buildArguments(getContext(), productItem.getCode(), "000000", productItem.getName(),
                        productItem.getPictureUrl(), null));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo("onActivityResult start");
        if (requestCode == 5001) {
            try {
                loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Guest state: the list and scroll-up icon are hidden and the sign-up button is shown. A tap
     * clears stored member info before opening the registration modal.
     */
    public void showGuestView(){
        productList.setVisibility(View.GONE);
        noDispLayout.setVisibility(View.VISIBLE);
        noFavoriteText.setVisibility(View.GONE);
        guestFavoriteText.setVisibility(View.VISIBLE);
        noDispButton.setVisibility(View.VISIBLE);
        noFavoriteButton.setVisibility(View.GONE);
        guestButton.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.icon_scroll_up).setVisibility(View.GONE)    ;
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                        getString(R.string.event_action_guest_tap), null);

                SEJApplication.clearMemberInfo();
                startModalForResult(0, RegisterMailFragment.class);

            }
        });
    }

    /**
     * Empty state for a logged-in user; its button selects the first tab, so setTabLayout must
     * have been called before the button is tapped.
     */
    public void showEmptyView(){
        productList.setVisibility(View.GONE);
        noDispLayout.setVisibility(View.VISIBLE);
        noFavoriteText.setVisibility(View.VISIBLE);
        guestFavoriteText.setVisibility(View.GONE);
        noDispButton.setVisibility(View.VISIBLE);
        noFavoriteButton.setVisibility(View.VISIBLE);
        guestButton.setVisibility(View.GONE);

        noFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                        getString(R.string.event_action_no_list_tap), null);
                tabLayout.getTabAt(0).select();
            }
        });
    }

    /**
     * Shows the grid and hides the empty-state button group.
     */
    public void showListView(){
        productList.setVisibility(View.VISIBLE);
        noDispLayout.setVisibility(View.GONE);
        noFavoriteText.setVisibility(View.GONE);
        guestFavoriteText.setVisibility(View.VISIBLE);
        noDispButton.setVisibility(View.GONE);
        noFavoriteButton.setVisibility(View.GONE);
        guestButton.setVisibility(View.GONE);

    }

    /**
     * Full reload: guests return at once, and when offline a default error and the empty view are
     * shown. Otherwise every collection and the page counter are reset before the first page is
     * requested.
     */
    public void loadData(){
        if(customerId==null){
            return;
        }

        if(!isNetworkConnected()){
            ErrorDialogFragment.showDefaultError(getFragmentManager());
            showEmptyView();
            return;
        }
        Logger.logInfo("loadData start");

        storeCode = getSejApplication().getRegionCode();
        favoriteIds = new ArrayList<>();
        favoriteItems = new ArrayList<>();
        fetchedProducts = new ArrayList<>();

        productItems.clear();
        pageNumber = 0;

        // The adapter is created further down in this method; posting defers the notify until the
        // queued task runs, by which time a UI-thread caller has assigned it.
        productList.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();

                Logger.logInfo("loadData initial API.connect 1 ");
            }
        });
        Logger.logInfo("loadData initial API.connect 2 ");
        //最初の読み込み
        pageNumber = 0;
        // The placeholder and first request are added only when no request is in flight, so a
        // reload during a pending request issues no second list call.
        if (!loadingMore)
        {
            loadingMore = true;
            productItems.add(null);

            // loadingView
            productList.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemInserted(productItems.size() - 1);
                }
            });
            Logger.logInfo("loadData initial API.connect 3 normal " + productItems.size());
            // A null cursor asks for the first page of 20 favorite IDs.
            FavoriteListCall.newInstance(getActivity(), 307,
                    customerId, 20, null, this);
        }

        // A new adapter and a two-column layout manager are bound on every reload, with favorite
        // buttons enabled on the cards.
        adapter = new ProductAdapter(getContext(), this, productItems, adapterMode, adapterTag);
        adapter.setShowFavorites(true);
        GridWithProgressLayoutManager gridLayoutManager = new GridWithProgressLayoutManager(getContext(), 2, adapter);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        productList.setLayoutManager(gridLayoutManager);
        productList.setAdapter(adapter);

        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The scroll-up icon is shown whenever the list can still scroll upward and hidden
                // at the very top.
                boolean canScroll = recyclerView.canScrollVertically(-1);
                if (canScroll == false) {
                    rootView.findViewById(R.id.icon_scroll_up).setVisibility(View.GONE)    ;
                } else {
                    rootView.findViewById(R.id.icon_scroll_up).setVisibility(View.VISIBLE)    ;
                }
                View view = recyclerView.getChildAt(0);
                // scrollY is the first visible child's offset from the top padding; a negative
                // value means the list has moved off the top.
                int scrollY = (view == null) ? 0 : (view.getTop() - recyclerView.getPaddingTop());
                scrolledAway = scrollY < 0 ? 1 : 0;
                scrolledAwayCopy = scrollY < 0 ? 1 : 0;
                // Once set up, scrollUpButton is the same icon_scroll_up view, so its visibility
                // is set a second time here from the offset.
                if (scrollUpButton !=  null) {
                    scrollUpButton.setVisibility(scrollY < 0 ? View.VISIBLE : View.GONE);
                }

                // The adapter's count includes any placeholder rows, and this total is what the
                // end-of-list check compares against.
                int visibleItemCount = recyclerView.getAdapter().getItemCount();

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);

                    int findLastVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();

                    // Paging stays off while fewer than 20 IDs have been accumulated in total,
                    // because the first page was then already the last.
                    if (favoriteIds.size()<20) {
                        return;
                    }
                    // 最後までスクロールされたら次のページを読み込む
                    if( (findLastVisibleItemPosition + recyclerView.getChildCount()) == visibleItemCount) {

                        if (productItems.size() > 0) {
                            Logger.logInfo("loadData onScrolled mProductItems.size() " + productItems.size());
                            if (productItems.get(0) == null) {
                                Logger.logInfo("loadData onScrolled mProductItems.get(0) == null");
                                productItems.remove(0);
                                productList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyItemRemoved(0);
                                    }
                                });
                            }
                        }
                        // A new page is requested only when no request is in flight and the end
                        // has not been reached; a leading placeholder is removed first and
                        // pageNumber is raised.
                        if (!loadingMore && !endReached) {
                            if (productItems.size() > 0) {
                                Logger.logInfo("loadData onScrolled mProductItems.size() " + productItems.size());
                                if (productItems.get(0) == null) {
                                    Logger.logInfo("loadData onScrolled mProductItems.get(0) == null");
                                    productItems.remove(0);
                                    productList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemRemoved(0);
                                        }
                                    });
                                    if(productItems.size() > 0){
                                        pageNumber++;
                                    } else {
                                        pageNumber = 1;
                                    }

                                } else {
                                    Logger.logInfo("loadData onScrolled mProductItems.get(0) != null");
                                    pageNumber++;
                                }
                            } else {
                                pageNumber = 1;
                            }
                            // A placeholder is appended as the loading footer, and the 308
                            // handler's loadingMore branch later removes it.
                            productItems.add(null);
                            productList.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemInserted(productItems.size() - 1);
                                }
                            });

                            loadingMore = true;
                            // The last accumulated ID is the cursor, so the next 20 IDs follow it.
                            FavoriteListCall.newInstance(getActivity(), 307,
                                    customerId, 20, favoriteIds.get(favoriteIds.size()-1), FavoriteListFragment.this);

                        }
                    }

                }

            }
        });

    }

    @Override
    public void onFavoriteOffClicked(int position) {
        Logger.logInfo("favoriteOffButtonClick: " + position);
        getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                getString(R.string.event_action_products_favorite_tap),
                getString(R.string.event_label_register));

        if (loadingMore) {
            return;
        }

        loadingMore = true;
        //API
        ProductItem item = productItems.get(position);
        stopLoading();
        FavoriteRegisterKaijoCall.newInstance(getActivity(),
                305,
                customerId, item.getCode(), item.getName(), "0", this);
    }

    @Override
    public void onFavoriteOnClicked(int position) {
        Logger.logInfo("favoriteOnButtonClick: " + position);
        getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                getString(R.string.event_action_products_favorite_tap),
                getString(R.string.event_label_lift));

        if (loadingMore) {
            return;
        }

        loadingMore = true;
        //API
        ProductItem item = productItems.get(position);
        stopLoading();
        FavoriteRegisterKaijoCall.newInstance(getActivity(),
                306,
                customerId, item.getCode(), item.getName(), "1", this);
    }

}
