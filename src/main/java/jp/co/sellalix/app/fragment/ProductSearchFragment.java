/*
 * Runs a keyword product search screen with four parts: a two-column grid of results loaded 20 at
 * a time, a suggestion list refreshed while the user types, a favorite toggle on each product, and
 * a caution sheet loaded from HTML. loadData resets the list and sends the first page request,
 * then installs a scroll listener that asks for the following pages. Every reply comes back
 * through onResponseSuccess, onResponseError or onNetworkError, which switch on the request id
 * given to each call: 323 for item pages, 324 for suggestions, 304 for favorite state, and 305 or
 * 306 for favorite changes. productItems is the list the adapter draws, and a null entry in it is
 * a loading row that each handler must add or remove to keep the adapter in step. The flags
 * loading, endReached and favoriteRequesting stop the scroll listener from starting a page while
 * one is loading, and make a favorite tap do nothing while another favorite request is pending.
 */
package jp.co.sellalix.app.fragment;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.api.ApiError;
import app.api.ApiResponseListener;
import app.network.product.FavoriteRegisterKaijoCall;
import app.network.product.FavoriteStateCall;
import app.network.product.ItemListByKeywordCall;
import app.network.product.ItemSuggestCall;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.activity.ModalAnimationActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.adapter.ProductAdapter;
import jp.co.sellalix.app.fragment.adapter.SuggestionListAdapter;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.favorite.FavoriteRgstKaijo;
import jp.co.sellalix.app.model.api.response.product.Favorite;
import jp.co.sellalix.app.model.api.response.product.FavoriteRgstKaijoResponse;
import jp.co.sellalix.app.model.api.response.product.FavoriteState;
import jp.co.sellalix.app.model.api.response.product.FavoriteStateResponse;
import jp.co.sellalix.app.model.api.response.product.Item;
import jp.co.sellalix.app.model.api.response.product.ItemListByKeywordResponse;
import jp.co.sellalix.app.model.api.response.product.ItemSuggestResponse;
import jp.co.sellalix.app.model.app.product.ProductItem;
import jp.co.sellalix.app.model.app.product.SuggestionItem;
import jp.co.sellalix.app.util.HtmlLoadTask;
import jp.co.sellalix.app.util.ProductErrorMessages;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

public class ProductSearchFragment extends BaseFragment
        implements ProductAdapter.ProductListener, ApiResponseListener, SuggestionListAdapter.SuggestionActionListener {

    /**
     * Static, so one value is shared by every instance of this fragment, and onCreate overwrites
     * it from the arguments. The value 0 selects the menu and barcode toolbar buttons, no title
     * and the list-tap analytics action. Any other value selects the back button, no right button,
     * the given title and the store-tap action.
     */
    private static int callFromType = 0;

    private EditText searchEditText;

    private ImageView searchExitButton;

    private ImageView clearTextButton;

    private RecyclerView productRecyclerView;

    private TextView suggestionTitle;

    private RecyclerView suggestionRecyclerView;

    private ProductAdapter productAdapter;

    private SuggestionListAdapter suggestionAdapter;

    private LinearLayout bottomSheetLayout;

    private Button closeButton;

    private TextView cautionText;

    private ConstraintLayout mainLayout;

    private LinearLayout messageArea;

    private TextView messageText;

    private TextView messageHintText;

    private FloatingActionButton scrollUpButton;

    /**
     * Set to 1 while the scroll-up button is shown and to 0 when it is hidden, following the
     * paging listener's calls to setScrollUpVisible.
     */
    private int scrollState;

    /**
     * The same list object the ProductAdapter is built with, so any change here must be followed
     * by an adapter notify call. A null entry is a loading placeholder: it is appended before a
     * page request and removed when the reply or an error arrives.
     */
    private ArrayList<ProductItem> productItems = new ArrayList<>();

    private boolean suggestLoading;

    /**
     * Set after an empty search or a result code of 100 or 500. When the field is emptied,
     * afterTextChanged reads it and keeps the product grid hidden.
     */
    private boolean noResults = false;

    private String title;

    private String shopId;

    private String keyword;

    /**
     * Set in three cases: a page returns fewer than 20 items, the list size reaches the reported
     * total, or an empty page arrives while loading. After that the paging listener requests
     * nothing more until loadData clears the flag.
     */
    private boolean endReached = false;

    /**
     * Set before a favorite change request and cleared by the handlers for ids 305 and 306. A
     * second favorite tap made while it is set is ignored.
     */
    private boolean favoriteRequesting = false;

    /**
     * Session id taken in onCreateView and sent with every favorite request. The favorite-state
     * request after a page load is skipped while it is null.
     */
    private String screenId;

    private String centerLat;

    private String centerLon;

    private String stockNoDispFlg;

    /**
     * Backing list of the SuggestionListAdapter. It is cleared and refilled in place so the
     * adapter keeps the same reference.
     */
    private ArrayList<SuggestionItem> suggestionItems = new ArrayList<>();

    /**
     * Last height in pixels given to the suggestion list. The layout listener compares against it
     * so that setLayoutParams runs only when the height changes.
     */
    private float suggestionHeight = 0;

    /**
     * Packs the screen's inputs under the keys that onCreate reads back. keyword must not be null,
     * because onCreateView reads its length to place the cursor.
     */
    public static Bundle createArguments(Context context, int pagePosition, int callFrom, String shopIdArg, String centerLat, String centerLon, String keyword, String stockNoDispFlg, String title) {
        Bundle args = new Bundle();
        args.putInt("pagePosition", pagePosition);
        args.putInt("callFromType", callFrom);
        args.putString("shop_id", shopIdArg);
        args.putString("center_lat", centerLat);
        args.putString("center_lon", centerLon);
        args.putString("keyword", keyword);
        args.putString("stock_no_disp_flg", stockNoDispFlg);
        args.putString("title", title);
        return args;
    }

    /**
     * Switches the empty-result message. 0 hides the whole message area, 1 shows the no_product
     * text without the hint, and 2 shows the no_product_search text together with the hint. Any
     * other value leaves the views as they are.
     */
    private void updateEmptyState(int reason) {
        switch (reason) {
            case 0:
                messageArea.setVisibility(View.GONE);
                messageText.setVisibility(View.GONE);
                messageHintText.setVisibility(View.GONE);
                messageText.setText(getString(R.string.no_product));
                break;
            case 1:
                messageArea.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.VISIBLE);
                messageHintText.setVisibility(View.GONE);
                messageText.setText(getString(R.string.no_product));
                break;
            case 2:
                messageArea.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.VISIBLE);
                messageHintText.setVisibility(View.VISIBLE);
                messageText.setText(getString(R.string.no_product_search));
                break;
        }
    }

    /**
     * Shows the menu button when callFromType is 0 and the back button for any other value.
     */
    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        if (callFromType == 0) {
            return SEJToolbar.ButtonType.MENU;
        } else {
            return SEJToolbar.ButtonType.BACK;
        }
    }

    /**
     * Holds "region_index_density" from setRequestKey until the delayed task posted there empties
     * it 500 ms later. An empty string means no key is held.
     */
    private String requestKey = "";

    public void resetRequestKey() {
        requestKey = "";
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    /**
     * Runs the tapped suggestion as a search. Its name becomes keyword and the field text, with
     * the cursor at the end. The suggestion views are hidden and the grid is shown, loadData
     * starts a new first page, and then the event is reported.
     */
    @Override
    public void onSuggestionClick(int position) {
        Logger.logInfo("cellClick: " + position);
        if (position > suggestionItems.size()) {
            return;
        }
        keyword = suggestionItems.get(position).getName();
        searchEditText.setText(keyword);
        searchEditText.setSelection(keyword.length());
        suggestionTitle.setVisibility(View.GONE);
        suggestionRecyclerView.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);
        loadData();
        getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_search_result),
                getString(R.string.event_action_products_suggest_search), null);
    }

    public boolean isRequestKeyEmpty() {
        if ("".equals(requestKey)) {
            return true;
        }
        return false;
    }

    /**
     * True while a page request is in flight. The paging listener sends nothing while it is set.
     * The 323 reply and error paths, loadData and onResume set it back to false.
     */
    private boolean loading = false;

    /**
     * Zero-based page number. The request offset is pageIndex * 20 + 1.
     */
    private int pageIndex = 0;

    /**
     * The paging listener now attached, kept so that loadData can remove it before adding a new
     * one.
     */
    private RecyclerView.OnScrollListener pagingScrollListener;

    /**
     * Starts a new search for the current keyword. It clears the list and paging state, installs a
     * new paging listener, and requests 20 items from offset 1 under request id 323.
     */
    public void loadData() {
        Logger.logInfo("loadData start");
        SEJApplication sejApp = getSejApplication();
        // Without the application object nothing can be requested, so the call does nothing.
        if (sejApp == null) {
            return;
        }
        // When there is no network, the same handling as a failed page request runs through
        // onNetworkError, and no request is sent.
        if (!isNetworkConnected()) {
            sejApp.resetMenuPending();
            onNetworkError(323);
            return;
        }

        // The list and page counter are reset before the isPopinfoLocationPending check. When that
        // check fails, the old results are already gone and no new request follows.
        loading = false;
        productItems.clear();
        pageIndex = 0;

        if (!getSejApplication().isPopinfoLocationPending()) {
            return;
        }

        // The notify is posted rather than called directly, so it runs on a later message and not
        // during a RecyclerView scroll or layout pass. It tells the adapter that the list was
        // emptied.
        productRecyclerView.post(new Runnable() {
            public void run() {
                productAdapter.notifyDataSetChanged();
                Logger.logInfo("loadData initial API.connect 1 ");
            }
        });
        Logger.logInfo("loadData initial API.connect 2 ");

        pageIndex = 0;
        // Fills requestKey, which lets the isRequestKeyEmpty check below pass for the next 500 ms.
        setRequestKey(getSejApplication().getRegionCode(), 1, 0);

        // A new search starts with the message area hidden and paging open again.
        updateEmptyState(0);
        endReached = false;

        // The previous paging listener is removed first, so repeated searches leave exactly one
        // paging listener attached.
        if (pagingScrollListener != null) {
            productRecyclerView.removeOnScrollListener(pagingScrollListener);
        }
        pagingScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Offset of the first attached child from the top padding. It turns negative once
                // that child has scrolled partly above the top edge; for example, a child top of
                // 10 with 30 padding gives -20.
                View topView = recyclerView.getChildAt(0);
                int scrollOffset = 0;
                if (topView != null) {
                    scrollOffset = topView.getTop() - recyclerView.getPaddingTop();
                }

                // The scroll-up button shows only while the list has entries and the offset is
                // negative. An empty list or an offset of zero or more hides it.
                if (productItems.size() == 0) {
                    scrollState = 0;
                    setScrollUpVisible(0);
                } else if (scrollOffset < 0) {
                    scrollState = 1;
                    setScrollUpVisible(1);
                } else {
                    scrollState = 0;
                    setScrollUpVisible(0);
                }

                // These counts feed the end-of-list test below. Paging runs only when the layout
                // manager is a GridLayoutManager.
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                int visibleItemCount = recyclerView.getChildCount();

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    int pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();

                    // The next page is wanted only when at least 20 rows exist and the last row is
                    // on screen. For example, 20 rows with first visible position 14 and 6
                    // attached children gives 14 + 6 = 20, which matches the total.
                    if ((totalItemCount >= 20) && ((totalItemCount == (visibleItemCount + pastVisibleItems)))) {
                        // 表示 1ページ目が非表示になっていたら復活
                        if (productItems.size() > 0) {
                            Logger.logInfo("loadData onScrolled mProductItems.size() " + productItems.size());
                            // A placeholder added to an empty list sits at index 0 instead of at
                            // the end. It is removed here so it does not stay at the top once real
                            // rows exist.
                            if (productItems.get(0) == null) {
                                Logger.logInfo("loadData onScrolled mProductItems.get(0) == null");
                                productItems.remove(0);
                                productRecyclerView.post(new Runnable() {
                                    public void run() {
                                        productAdapter.notifyItemRemoved(0);
                                    }
                                });
                            }
                        }
                        // スクロール終了判定
                        if (!loading && !endReached) {
                            // pageIndex moves forward one page after loaded items, or restarts at
                            // 1 when the list holds no real items. For example, 20 loaded items at
                            // pageIndex 0 lead to pageIndex 1 and an offset of 1 * 20 + 1 = 21.
                            if (productItems.size() > 0) {
                                Logger.logInfo("loadData onScrolled mProductItems.size() " + productItems.size());
                                if (productItems.get(0) == null) {
                                    Logger.logInfo("loadData onScrolled mProductItems.get(0) == null");
                                    productItems.remove(0);
                                    productRecyclerView.post(new Runnable() {
                                        public void run() {
                                            productAdapter.notifyItemRemoved(0);
                                        }
                                    });
                                    if (productItems.size() > 0) {
                                        pageIndex += 1;
                                    } else {
                                        pageIndex = 1;
                                    }
                                } else {
                                    Logger.logInfo("loadData onScrolled mProductItems.get(0) != null");
                                    pageIndex += 1;
                                }
                            } else {
                                pageIndex = 1;
                            }
                            // A trailing placeholder is appended and loading is set before the
                            // call. Further scroll events send nothing until a reply or error
                            // clears loading.
                            productItems.add(null);
                            productRecyclerView.post(new Runnable() {
                                public void run() {
                                    productAdapter.notifyItemInserted(productItems.size() - 1);
                                }
                            });
                            loading = true;
                            // Request 323 asks for 20 items from the 1-based offset pageIndex * 20
                            // + 1. The reply is handled in the 323 branch of onResponseSuccess.
                            ItemListByKeywordCall.newInstance(getActivity(), 323,
                                    getSejApplication().getRegionCode(), keyword, pageIndex * 20 + 1, 20, ProductSearchFragment.this);
                        }
                    }
                }
            }
        };
        productRecyclerView.addOnScrollListener(pagingScrollListener);

        // loading was cleared and requestKey filled just above, so the first page goes out at
        // offset 1 with a trailing placeholder, the same way the listener adds later pages.
        if (!loading && !isRequestKeyEmpty()) {
            loading = true;
            productItems.add(null);

            productRecyclerView.post(new Runnable() {
                public void run() {
                    productAdapter.notifyItemInserted(productItems.size() - 1);
                }
            });
            Logger.logInfo("loadData initial API.connect 3 normal " + productItems.size());
            ItemListByKeywordCall.newInstance(getActivity(), 323,
                    getSejApplication().getRegionCode(), keyword, 1, 20, this);
        }
    }

    /**
     * モーダルアニメーションでOpenする
     *
     * @param requestCode
     * @param clazz
     * @param args
     */
    @Override
    public void startModalAnimated(int requestCode, Class clazz, Bundle args) {
        // Hosts the given fragment class in ModalAnimationActivity with the slide_in_top and
        // slide_out_bottom animations. The caller's arguments are merged into the intent extras,
        // and the result returns to onActivityResult under requestCode.
        Intent intent = new Intent(getActivity(), ModalAnimationActivity.class);
        intent.putExtra("fragmentClass", clazz);
        intent.putExtra("openAnim", R.anim.slide_in_top);
        intent.putExtra("closeAnim", R.anim.slide_out_bottom);
        intent.putExtras(args);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Copies favorite flags from another list onto matching products by code, notifying the
     * adapter at each updated position. Placeholders and products without a code are skipped, and
     * only the first match for each incoming item is updated. A null or empty list changes
     * nothing.
     */
    public void updateFavoriteFlags(ArrayList<ProductItem> items) {
        if (items != null) {
            if (items.size() > 0) {
                for (ProductItem item1 : items) {
                    for (int i = 0; i < productItems.size(); i++) {
                        ProductItem item2 = productItems.get(i);
                        if (item2 == null || item2.getCode() == null) {
                            continue;
                        }
                        if (item2.getCode().equals(item1.getCode())) {
                            item2.setFavoriteFlg(item1.getFavoriteFlg());
                            productAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the target fragment to refresh. The target must implement
     * ProductListFragment.ProductListCallback, because the cast throws otherwise; a missing target
     * is only logged.
     */
    public void sendBackResult() {
        Logger.logInfo("sendBackResult start");
        ProductListFragment.ProductListCallback callback = (ProductListFragment.ProductListCallback) getTargetFragment();
        if (callback != null) {
            callback.onRefresh();
        } else {
            Logger.logInfo("getTargetFragment is null");
        }
    }

    /**
     * Shows the barcode button when callFromType is 0 and no right button for any other value.
     */
    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        if (callFromType == 0) {
            return SEJToolbar.ButtonType.BARCODE;
        } else {
            return SEJToolbar.ButtonType.NONE;
        }
    }

    /**
     * Builds the key as region_index_density; for example, region X with index 1 and density 0
     * gives "X_1_0". It then posts a task that empties the key 500 ms later. new Handler() binds
     * to the calling thread's looper, so this must be called on a thread that has one.
     */
    public void setRequestKey(String regionCode, int index, int searchDensity) {
        requestKey = regionCode + "_" + index + "_" + searchDensity;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetRequestKey();
            }
        }, 500);
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_products_search_result);
    }

    /**
     * Marks a product as favorite when a Favorite with the same id has the value "0". Any other
     * value, or null, marks it as not favorite, and the first matching Favorite wins. The adapter
     * is not notified here; the 304 handler notifies it after this call. An exception is printed
     * and ends the pass, leaving the later products as they were.
     */
    public void applyFavorites(List<Favorite> favorites) {
        if (this.productItems == null) {
            return;
        }

        try {
            for (ProductItem p : this.productItems) {
                for (Favorite f : favorites) {
                    if (p != null && p.getCode() != null && p.getCode().equals(f.getId())) {
                        boolean isFavorite = false;
                        if (f.getFavorite() != null) {
                            isFavorite = "0".equals(f.getFavorite());
                        }
                        p.setFavoriteFlg(isFavorite);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns no title when callFromType is 0, and the title argument otherwise.
     */
    @Override
    public String getToolbarTitle() {
        if (callFromType == 0) {
            return null;
        } else {
            return title;
        }
    }

    /**
     * Handles a failed connection for any request id. Favorite requests release favoriteRequesting
     * first. Nothing more happens unless isPopinfoLocationPending is true.
     */
    @Override
    public void onNetworkError(int requestId) {
        Logger.logInfo("onShowNetworkError: " + requestId);
        if (305 == requestId || 306 == requestId) {
            favoriteRequesting = false;
        }
        if (!getSejApplication().isPopinfoLocationPending()) {
            return;
        }
        // After deferPopinfoRestore, the handling depends on the id. Suggestion failures (324) are
        // ignored. Page failures (323) undo the placeholders and show empty state 1 with the
        // timeout dialog. Any other id shows the default error dialog.
        getSejApplication().deferPopinfoRestore();
        Logger.logInfo("onShowNetworkError: 1");
        if (324 == requestId) {
            return;
        } else if (323 == requestId) {
            setScrollUpVisible(0);
            if (productAdapter != null) {
                // 表示 1ページ目が非表示になっていたら復活
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        productAdapter.notifyItemRemoved(0);
                    }
                }
                // While loading, the last entry is the trailing placeholder. Removing it and
                // notifying at the new size points at its old index; for example, 40 items plus
                // the placeholder gives a new size of 40 and notifyItemRemoved(40).
                if (loading) {
                    if (productItems.size() > 0) {
                        productItems.remove(productItems.size() - 1);
                        int currentSize = productItems.size();
                        productAdapter.notifyItemRemoved(currentSize);
                        // 表示 1ページ目が非表示になっていたら復活
                        if (productItems.size() > 0) {
                            if (productItems.get(0) == null) {
                                productItems.remove(0);
                                productAdapter.notifyItemRemoved(0);
                            }
                        }
                    }
                }
            }
            updateEmptyState(1);
            loading = false;
            String title = getString(R.string.appcenter_error_timeout);
            ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), title);
        } else {
            ErrorDialogFragment.showDefaultError(getFragmentManager());
        }
    }

    /**
     * Opens the product detail modal under request 5001 and reports the event. The favorite flag
     * is passed as "0" for a favorite and "1" otherwise. btnDispFlg is inverted the same way: "1"
     * becomes "0", and any other value becomes "1".
     */
    @Override
    public void onItemClicked(int position) {
        Logger.logInfo("cellClick: " + position);
        if (position > productItems.size()) {
            return;
        }
        ProductItem item = productItems.get(position);
        getSejApplication().deferRestoreStartup();
        String flg = item.getFavoriteFlg() ? "0" : "1";

        if (getSejApplication() != null) {
            getSejApplication().deferScreenRestore();
            String btnDispFlg = "1".equals(item.getBtnDispFlg()) ? "0" : "1";
            startModalAnimated(5001,
                    ProductDetailFragment.class,
                    ProductDetailFragment.createArgumentsWithLocation(item.getCode(),
                            getSejApplication().getRegionCode(),
                            btnDispFlg, "ProductList",
                            item.getGenre(),
                            shopId,
                            centerLat, centerLon,
                            stockNoDispFlg,
                            flg));
            getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_search_result),
                    getString(R.string.event_action_open_products_detail), item.getCode());
        }
    }

    /**
     * Dispatches replies by request id. 323 appends a page of products, 324 fills suggestions, 304
     * applies favorite states, and 305 or 306 update one product after a favorite change.
     */
    @Override
    public void onResponseSuccess(int requestId, int statusCode, ResponseModel response) {
        if (323 == requestId) {
            // Focus is requested on the main layout. If it is granted, the search field loses
            // focus, and the field's focus listener also hides the suggestions.
            mainLayout.requestFocus();
            productRecyclerView.setVisibility(View.VISIBLE);
            suggestionTitle.setVisibility(View.GONE);
            suggestionRecyclerView.setVisibility(View.GONE);
            // 表示 1ページ目が非表示になっていたら復活
            if (productItems.size() > 0) {
                if (productItems.get(0) == null) {
                    productItems.remove(0);
                    productAdapter.notifyItemRemoved(0);
                }
            }
            // The trailing placeholder is removed before the new page is appended, so the new
            // items follow the existing rows directly.
            if (loading) {
                if (productItems.size() > 0) {
                    productItems.remove(productItems.size() - 1);
                    int currentSize = productItems.size();
                    productAdapter.notifyItemRemoved(currentSize);
                    // 表示 1ページ目が非表示になっていたら復活
                    if (productItems.size() > 0) {
                        if (productItems.get(0) == null) {
                            productItems.remove(0);
                            productAdapter.notifyItemRemoved(0);
                        }
                    }
                }
            }
            ItemListByKeywordResponse resp = (ItemListByKeywordResponse)response;
            // Result codes 100 and 500 show an error dialog built from the response's errors, and
            // closing the dialog calls sendBackResult. The screen shows empty state 1, and loading
            // is released.
            if ("100".equals(resp.getResultCode()) || "500".equals(resp.getResultCode())) {
                ErrorDialogFragment.showCommonErrorDialog(402,
                        new ActivityResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Bundle data) {
                                sendBackResult();
                            }
                        },
                        getFragmentManager(), ProductErrorMessages.getErrorMessage(resp.getErrors()), false);

                updateEmptyState(1);
                noResults = true;
                loading = false;
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        productAdapter.notifyItemRemoved(0);
                    }
                }
                return;
            }
            // A missing or non-positive total ends the search. On the first page (offset 1) the
            // no-match message with the hint is shown. If a page was loading, paging is closed by
            // setting endReached.
            if (resp.getTotal() == null || resp.getTotal() <= 0) {
                if (resp.getOffset() == 1) {
                    updateEmptyState(2);
                    noResults = true;
                }
                if (loading) {
                    loading = false;
                    endReached = true;
                } else {
                    if (productItems.size() > 0) {
                        if (productItems.get(0) == null) {
                            productItems.remove(0);
                            productAdapter.notifyItemRemoved(0);
                        }
                    }
                    return;
                }

                // 表示 1ページ目が非表示になっていたら復活
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        productAdapter.notifyItemRemoved(0);
                    }
                }
                return;
            }
            updateEmptyState(0);
            noResults = false;
            // A reply without a result or an item list adds nothing. loading is released so the
            // scroll listener can ask again.
            if (resp.getResult() == null) {
                loading = false;
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        productAdapter.notifyItemRemoved(0);
                    }
                }
                return;
            }
            if (resp.getResult().getItems() == null) {
                loading = false;
                if (productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        productAdapter.notifyItemRemoved(0);
                    }
                }
                return;
            }
            // A second-page reply (offset 21) that arrives while the list is empty is dropped, and
            // pageIndex goes back to 0.
            if (resp.getOffset() == 21 && productItems.size() == 0) {
                loading = false;
                pageIndex = 0;
                return;
            }
            if (resp.getResult().getItems().size() > 0) {
                updateEmptyState(0);
                noResults = false;
                // Paging ends on a short page or when the count reaches the total. With a total of
                // 45, pages of 20, 20 and 5 stop at the third. With a total of 40, the second page
                // brings the size to 40, so no empty third request is made.
                if (resp.getResult().getItems().size() < 20) {
                    endReached = true;
                } else {
                    endReached = false;
                }
                for (Item i : resp.getResult().getItems()) {
                    boolean newItem = false;
                    if ( i.getNewItemFlg() != null && "1".equals( i.getNewItemFlg() ) ) {
                        newItem = true;
                    }
                    // Each item gets the fixed value "000000" and a new-item flag that is true
                    // only for "1". The favorite flag starts false until the 304 reply sets it.
                    productItems.add(new ProductItem(i.getCode(), i.getName(), i.getPrice(), i.getMainPictureUrl(), "000000",i.getBtnDispFlg(),newItem,i.getReleaseDate(),false));
                }
                if (resp.getTotal() != null) {
                    if (productItems.size() == resp.getTotal()) {
                        endReached = true;
                    }
                }
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            } else {
                // An item list with no entries also ends paging.
                endReached = true;
            }
            loading = false;

            if (productItems.size() > 0) {
                if (productItems.get(0) == null) {
                    productItems.remove(0);
                    productAdapter.notifyItemRemoved(0);
                }
            }
            suggestionTitle.setVisibility(View.GONE);
            suggestionRecyclerView.setVisibility(View.GONE);
            productRecyclerView.setVisibility(View.VISIBLE);

            // Each successful page sends request 304 for the whole list, not just the new page, so
            // the favorite flags of all loaded items are refreshed.
            if (screenId != null && productItems != null && getActivity() != null) {
                FavoriteStateCall.newInstance(getActivity(), 304,
                        screenId, productItems, this);
            }
        } else if (324 == requestId) {
            // For 324, the suggestion area is shown and emptied first, so every exit below leaves
            // an empty list rather than old suggestions.
            suggestionTitle.setVisibility(View.VISIBLE);
            suggestionRecyclerView.setVisibility(View.VISIBLE);
            scrollUpButton.hide();
            suggestionRecyclerView.scrollToPosition(0);
            suggestionItems.clear();
            if (suggestionAdapter != null) {
                suggestionAdapter.notifyDataSetChanged();
            }

            // If the field now holds any horizontal whitespace, the reply is discarded.
            // afterTextChanged sends no suggestion request for such text either.
            if (Pattern.compile("[\\h]+").matcher(searchEditText.getText()).find()) {
                return;
            }
            ItemSuggestResponse resp = (ItemSuggestResponse)response;
            // Result codes 100 and 500 leave the emptied suggestion list with its title visible.
            if ("100".equals(resp.getResultCode()) || "500".equals(resp.getResultCode())) {
                suggestionTitle.setVisibility(View.VISIBLE);
                noResults = false;
                return;
            }
            if (resp.getResult() == null) {
                return;
            }
            if (resp.getResult().getSuggestList() == null) {
                return;
            }
            if (resp.getResult().getSuggestList().size() > 0) {
                // A reply that arrives after the field was emptied is not shown; the grid comes
                // back instead.
                if (searchEditText.getText().toString().length() == 0) {
                    productRecyclerView.setVisibility(View.VISIBLE);
                    suggestionTitle.setVisibility(View.GONE);
                    suggestionRecyclerView.setVisibility(View.GONE);
                    suggestionItems.clear();
                    if (suggestionAdapter != null) {
                        suggestionAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                noResults = false;
                for (String suggest : resp.getResult().getSuggestList()) {
                    suggestionItems.add(new SuggestionItem(suggest));
                }
                productRecyclerView.setVisibility(View.GONE);
                suggestionTitle.setVisibility(View.VISIBLE);
                suggestionRecyclerView.setVisibility(View.VISIBLE);
                suggestionRecyclerView.scrollToPosition(0);
                if (suggestionAdapter != null) {
                    suggestionAdapter.notifyDataSetChanged();
                }
            } else {
                // With no suggestions, the grid stays hidden in both cases. When the empty-result
                // message is showing, only the list is cleared; otherwise the emptied suggestion
                // area stays visible.
                if (messageText.getVisibility() == View.VISIBLE) {
                    productRecyclerView.setVisibility(View.GONE);
                    noResults = false;
                    suggestionItems.clear();
                    if (suggestionAdapter != null) {
                        suggestionAdapter.notifyDataSetChanged();
                    }
                } else {
                    productRecyclerView.setVisibility(View.GONE);
                    suggestionTitle.setVisibility(View.VISIBLE);
                    suggestionRecyclerView.setVisibility(View.VISIBLE);
                    suggestionItems.clear();
                    if (suggestionAdapter != null) {
                        suggestionAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (304 == requestId) {
            // For 304 with HTTP 200, any result code other than "000" or "050" ends in a dialog.
            // Two specific pairs of message code and result code show the login-required title
            // under dialog id 297. Any other code shows the server's dialog message under id 402.
            FavoriteStateResponse serviceResponse = (FavoriteStateResponse) response;
            CommonInfo ci = response.getCommonInfo();
            String result = ci.getResultCode();
            if (HttpURLConnection.HTTP_OK == statusCode) {
                if (!"000".equals(result) && !"050".equals(result)) {
                    if ("ME_SZZ_AI00161".equals(ci.getMessageCode()) && "052".equals(ci.getResultCode())) {
                        String title = getString(R.string.appcenter_error_require_login);
                        ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), title, false);

                        return;
                    } else if ("ME_SZZ_AE00013".equals(ci.getMessageCode()) && "500".equals(ci.getResultCode())) {
                        String title = getString(R.string.appcenter_error_require_login);
                        ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), title, false);
                        return;
                    } else {
                        String message = ci.getDialogErrorMessage();
                        ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), message, false);
                        return;
                    }
                }
                // Result "050" with the limit message code shows FavoriteLimitDialog. "050" with a
                // message code outside the two listed ones shows the common error. Those two
                // listed codes fall through to the handling below.
                if ("050".equals(ci.getResultCode())) {
                    if ("ME_SFM_AE00004".equals(ci.getMessageCode())) {
                        getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                                getString(R.string.event_action_limit_dialog), null);
                        new FavoriteLimitDialog().show(getFragmentManager(), null);
                        favoriteRequesting = false;
                        return;
                    } else if (!"ME_SFM_AE00005".equals(ci.getMessageCode())
                            && !"ME_SZZ_AI00016".equals(ci.getMessageCode())) {
                        ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), getString(R.string.appcenter_error_common));
                        favoriteRequesting = false;
                        return;
                    }
                }
            }
            // When isError052, isMemberNegaError or isLoginRequired holds, a dialog with id 298 is
            // shown and nothing else is updated. The 052 case uses the title-id variant with 0 as
            // the title id.
            if (ApiError.isError052(ci) || ApiError.isMemberNegaError(ci) || ApiError.isLoginRequired(ci)) {
                String message = ApiError.getDisplayMessage(getActivity(), statusCode, ci);
                if (ApiError.isError052(ci)) {
                    ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0, message, false);
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
                }
                return;
            }

            // limitOver is set for "050" with message code ME_SZZ_AI00016. In that case the
            // favorite list is not applied, but the adapter is still refreshed below.
            boolean limitOver = false;
            if ("050".equals(ci.getResultCode()) && "ME_SZZ_AI00016".equals(ci.getMessageCode())) {
                limitOver = true;
            }

            if (ApiError.isError052(ci) || ApiError.isMemberNegaError(ci) || ApiError.isLoginRequired(ci)) {
                String message = ApiError.getDisplayMessage(getActivity(), statusCode, ci);
                if (ApiError.isError052(ci)) {
                    ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0, message, false);
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
                }
                return;
            }
            // お気に入り商品の制御
            if ((productItems != null) && (!productItems.isEmpty())) {
                if (!limitOver) {
                    if ((serviceResponse.getServiceInfo() != null) && (((FavoriteState) serviceResponse.getServiceInfo()).getFavoriteList() != null)) {
                        applyFavorites(((FavoriteState) serviceResponse.getServiceInfo()).getFavoriteList());
                        productAdapter.setShowFavorites(true);
                    }
                }
            }
            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }

            if (productItems.size() > 0) {
                if (productItems.get(0) == null) {
                    productItems.remove(0);
                    productAdapter.notifyItemRemoved(0);
                }
            }
        } else if (305 == requestId) {
            // 305 is the reply to onFavoriteOffClicked, which sent flag "0". favoriteRequesting is
            // released first, so every return below leaves favorite taps enabled.
            favoriteRequesting = false;
            CommonInfo ci = response.getCommonInfo();
            String result = ci.getResultCode();
            if (HttpURLConnection.HTTP_OK == statusCode) {
                if (!"000".equals(result) && !"050".equals(result)) {
                    if ("ME_SZZ_AI00161".equals(ci.getMessageCode()) && "052".equals(ci.getResultCode())) {
                        String title = getString(R.string.appcenter_error_require_login);
                        ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), title, false);

                        return;
                    } else if ("ME_SZZ_AE00013".equals(ci.getMessageCode()) && "500".equals(ci.getResultCode())) {
                        String title = getString(R.string.appcenter_error_require_login);
                        ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), title, false);
                        return;
                    } else {
                        String message = ci.getDialogErrorMessage();
                        ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), message, false);
                        return;
                    }
                }
                if ("050".equals(ci.getResultCode())) {
                    if ("ME_SFM_AE00004".equals(ci.getMessageCode())) {
                        getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                                getString(R.string.event_action_limit_dialog), null);
                        new FavoriteLimitDialog().show(getFragmentManager(), null);
                        favoriteRequesting = false;
                        return;
                    } else if ("ME_SFM_AE00005".equals(ci.getMessageCode())) {
                        return;
                    } else {
                        ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), getString(R.string.appcenter_error_common));
                        favoriteRequesting = false;
                        return;
                    }
                }
            }
            if (ApiError.isError052(ci) || ApiError.isMemberNegaError(ci) || ApiError.isLoginRequired(ci)) {
                String message = ApiError.getDisplayMessage(getActivity(), statusCode, ci);
                if (ApiError.isError052(ci)) {
                    ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0, message, false);
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
                }
                return;
            }

            // A successful change reports the tap and then updates the matching product. Its flag
            // becomes true when RgstKaijoFlg is "0" and false otherwise, and the product is passed
            // to putProductItem.
            getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_search_result),
                    getString(R.string.event_action_products_favorite_tap),
                    getString(R.string.event_label_register));
            FavoriteRgstKaijoResponse serviceResponse = (FavoriteRgstKaijoResponse) response;
            FavoriteRgstKaijo info = serviceResponse.getServiceInfo();
            if (info != null) {
                Iterator<ProductItem> it = productItems.iterator();
                while (it.hasNext()) {
                    ProductItem product = it.next();
                    if (product.getCode().equals(info.getId())) {
                        // productItemもfavoriteFlgに反映する
                        // "0"は登録
                        boolean registered = info.getRgstKaijoFlg() != null ? "0".equals(info.getRgstKaijoFlg()) : false;
                        product.setFavoriteFlg(registered);

                        // favoritedProductsを更新する
                        getSejApplication().putProductItem(product);
                        break;
                    }
                }
            }

            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }
            favoriteRequesting = false;
            // The snackbar is anchored to main_layout and restyled with the favorite background,
            // black text, and a wrap-content width centered on screen.
            Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.main_layout),
                    getString(R.string.text_favorite_regist),
                    Snackbar.LENGTH_SHORT);
            //Snackbarのデザインを変える場合
            View view = snackbar.getView();
            view.setBackgroundResource(R.drawable.bg_favorite_regist);
            TextView tv = view.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.BLACK);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            view.setLayoutParams(layoutParams);
            snackbar.show();
            // A placeholder left at index 0 is dropped after the refresh, as at the end of every
            // successful reply.
            if (productItems.size() > 0) {
                if (productItems.get(0) == null) {
                    productItems.remove(0);
                    productAdapter.notifyItemRemoved(0);
                }
            }
        } else if (306 == requestId) {
            // 306 is the reply to onFavoriteOnClicked, which sent flag "1". The handling follows
            // 305 with three differences: the analytics action depends on callFromType, the
            // snackbar uses the text_favorite_kaijo message, and favoriteRequesting is cleared in
            // the limit and common-error branches and at the end.
            CommonInfo ci = response.getCommonInfo();
            String result = ci.getResultCode();
            if (HttpURLConnection.HTTP_OK == statusCode) {
                if (!"000".equals(result) && !"050".equals(result)) {
                    if ("ME_SZZ_AI00161".equals(ci.getMessageCode()) && "052".equals(ci.getResultCode())) {
                        String title = getString(R.string.appcenter_error_require_login);
                        ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), title, false);

                        return;
                    } else if ("ME_SZZ_AE00013".equals(ci.getMessageCode()) && "500".equals(ci.getResultCode())) {
                        String title = getString(R.string.appcenter_error_require_login);
                        ErrorDialogFragment.showCommonErrorDialog(297, this, getFragmentManager(), title, false);
                        return;
                    } else {
                        String message = ci.getDialogErrorMessage();
                        ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), message, false);

                        return;
                    }
                }
                if ("050".equals(ci.getResultCode())) {
                    if ("ME_SFM_AE00004".equals(ci.getMessageCode())) {
                        new FavoriteLimitDialog().show(getFragmentManager(), null);
                        favoriteRequesting = false;
                        return;
                    } else if (!"ME_SFM_AE00005".equals(ci.getMessageCode())) {
                        ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), getString(R.string.appcenter_error_common));
                        favoriteRequesting = false;
                        return;
                    }
                }
            }
            if (ApiError.isError052(ci) || ApiError.isMemberNegaError(ci) || ApiError.isLoginRequired(ci)) {
                String message = ApiError.getDisplayMessage(getActivity(), statusCode, ci);
                if (ApiError.isError052(ci)) {
                    ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0, message, false);
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
                }
                return;
            }

            // The reported action is the list tap for callFromType 0 and the store-list tap for
            // any other value.
            if (callFromType == 0) {
                getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                        getString(R.string.event_action_products_list_tap),
                        getString(R.string.event_label_lift));
            } else {
                getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_favorite),
                        getString(R.string.event_action_products_list_store_tap),
                        getString(R.string.event_label_lift));
            }
            FavoriteRgstKaijoResponse serviceResponse = (FavoriteRgstKaijoResponse) response;
            FavoriteRgstKaijo info = serviceResponse.getServiceInfo();

            if (info != null) {

                Iterator<ProductItem> it = productItems.iterator();
                while (it.hasNext()) {
                    ProductItem product = it.next();
                    if (product.getCode().equals(info.getId())) {
                        // productItemもfavoriteFlgに反映する
                        // "0"は登録
                        boolean registered = info.getRgstKaijoFlg() != null ? "0".equals(info.getRgstKaijoFlg()) : false;
                        product.setFavoriteFlg(registered);

                        // favoritedProductsを更新する
                        getSejApplication().putProductItem(product);
                        break;
                    }
                }
            }

            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }

            Snackbar snackbar = Snackbar.make(getView().findViewById(R.id.main_layout),
                    getString(R.string.text_favorite_kaijo),
                    Snackbar.LENGTH_SHORT);
            //Snackbarのデザインを変える場合
            View view = snackbar.getView();
            view.setBackgroundResource(R.drawable.bg_favorite_regist);
            TextView tv = view.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.BLACK);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            view.setLayoutParams(layoutParams);
            snackbar.show();
            favoriteRequesting = false;
            if (productItems.size() > 0) {
                if (productItems.get(0) == null) {
                    productItems.remove(0);
                    productAdapter.notifyItemRemoved(0);
                }
            }
        }
    }

    /**
     * 1 shows the scroll-up button; any other value hides it.
     */
    public void setScrollUpVisible(int value) {
        if (value == 1) {
            scrollUpButton.show();
        } else {
            scrollUpButton.hide();
        }
    }

    /**
     * Opens the stock screen for the tapped product in a modal under request 5002 and reports the
     * event.
     */
    @Override
    public void onSearchClicked(int position) {
        Logger.logInfo("searchButtonClick: " + position);
        ProductItem item = productItems.get(position);
        if (position > productItems.size()) {
            return;
        }
        getSejApplication().deferRestoreStartup();

        if (getSejApplication() != null) {
            getSejApplication().deferScreenRestore();
            startModalAnimated(5002,
                    ProductStockFragment.class,
                    ProductStockFragment.buildArguments(getContext(),item.getCode(),item.getGenre(),item.getName(),item.getPictureUrl(),"ProductList"));
            getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_search_result),
                    getString(R.string.event_action_open_products_stock), item.getCode());
        }
    }

    /**
     * Sends favorite request 305 with flag "0" for the tapped product and reports it with the
     * register label. While an earlier favorite request is pending, the tap is ignored.
     */
    @Override
    public void onFavoriteOffClicked(int position) {
        Logger.logInfo("favoriteOffButtonClick: " + position);
        if (favoriteRequesting) {
            return;
        }
        favoriteRequesting = true;
        ProductItem item = productItems.get(position);
        FavoriteRegisterKaijoCall.newInstance(getActivity(), 305,
                screenId, item.getCode(), item.getName(), "0", this);
        getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_search_result),
                getString(R.string.event_action_products_favorite_tap),
                getString(R.string.event_label_register));
    }

    /**
     * Works like onFavoriteOffClicked, but sends request 306 with flag "1" and uses the lift
     * label.
     */
    @Override
    public void onFavoriteOnClicked(int position) {
        Logger.logInfo("favoriteOnButtonClick: " + position);
        if (favoriteRequesting) {
            return;
        }
        favoriteRequesting = true;
        ProductItem item = productItems.get(position);
        FavoriteRegisterKaijoCall.newInstance(getActivity(), 306,
                screenId, item.getCode(), item.getName(), "1", this);
        getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_search_result),
                getString(R.string.event_action_products_favorite_tap),
                getString(R.string.event_label_lift));
    }

    /**
     * After the detail (5001) or stock (5002) modal closes, a non-empty goto extra is passed on.
     * Inside a ModalAnimationActivity, that activity finishes with the value; inside MainActivity,
     * onNewStoreClick is called. Errors, such as a null intent, are printed and ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo("onActivityResult start");
        if (requestCode == 5001 || requestCode == 5002) {
            try {
                String gogo = data.getStringExtra("goto");
                if (gogo != null && !gogo.isEmpty()) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof ModalAnimationActivity) {
                        ModalAnimationActivity modalActivity = (ModalAnimationActivity) activity;
                        modalActivity.finishWithResult(gogo);
                    } else if (activity instanceof MainActivity) {
                        ((MainActivity) activity).onNewStoreClick();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For results 5001 and 5003, favorite flags are copied from the application's productItems
        // list so that the grid matches changes made in the modal.
        if (requestCode == 5001 || requestCode == 5003) {
            updateFavoriteFlags(getSejApplication().productItems);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the arguments written by createArguments. callFromType defaults to 0 and the
     * coordinates default to null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getInt("pagePosition", -1);
            callFromType = arguments.getInt("callFromType", 0);
            shopId = arguments.getString("shop_id");
            centerLat = arguments.getString("center_lat", null);
            centerLon = arguments.getString("center_lon", null);
            keyword = arguments.getString("keyword");
            stockNoDispFlg = arguments.getString("stock_no_disp_flg");
            title = arguments.getString("title");
        }
    }

    /**
     * Binds the views and wires up the search field, suggestion list, scroll-up button and caution
     * sheet. It then calls loadData to run the search for the keyword argument.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_product_search, container, false);
        // screenId must be set before loadData runs, because the 304 request after each page is
        // skipped while it is null.
        screenId = getSessionId();
        messageArea = (LinearLayout)rootView.findViewById(R.id.search_product_message_area);
        messageText = (TextView)rootView.findViewById(R.id.search_product_message);
        messageHintText = (TextView)rootView.findViewById(R.id.search_product_message_hint1);
        productRecyclerView = (RecyclerView)rootView.findViewById(R.id.searchProductRecyclerView);
        // The adapter receives the productItems list itself, along with callFromType and
        // stockNoDispFlg. The two-column layout manager also receives the adapter.
        productAdapter = new ProductAdapter(getContext(),this,productItems,callFromType, stockNoDispFlg);
        LinearLayoutManager productRecyclerLayoutManager = new GridWithProgressLayoutManager(getContext(),2,productAdapter);
        productRecyclerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        productRecyclerView.setLayoutManager(productRecyclerLayoutManager);
        productRecyclerView.setAdapter(productAdapter);

        mainLayout = rootView.findViewById(R.id.main_layout);
        // On every layout pass, the keyboard height is the root height minus the visible frame
        // height, and the suggestion list gets what remains minus 220 px. For example, a 2000 px
        // root with a 1200 px visible frame gives an 800 px keyboard and a list of 2000 - 800 -
        // 220 = 980 px.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //WindowVisibleDisplayFrameを取得
                Rect r = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(r);

                //RootView(アプリの画面全体)の高さを取得
                int screenHeight = mainLayout.getRootView().getHeight();

                if (screenHeight > 0) {
                    //RootViewの高さからWindowVisibleDisplayFrameの差をとる
                    int keyboardHeight = screenHeight - (r.bottom - r.top);
                    Logger.logInfo("screenHeight: " + screenHeight);
                    Logger.logInfo("WindowVisibleDisplayFrame: " + (r.bottom - r.top));
                    Logger.logInfo("Soft Keyboard Size: " + keyboardHeight);

                    if (suggestionRecyclerView != null) {
                        ViewGroup.LayoutParams params = suggestionRecyclerView.getLayoutParams();
                        Logger.logInfo("mSuggestionRecyclerView getHeight: " + params.height);
                        float suggestionHeightNew = screenHeight - keyboardHeight - 220;
                        // Setting layout params triggers another layout pass, so the height is
                        // applied only when it changes. Otherwise the listener would update the
                        // list on every pass.
                        if (suggestionHeight != suggestionHeightNew) {
                            suggestionHeight = suggestionHeightNew;
                            params.height = (int) suggestionHeight;
                            Logger.logInfo("mSuggestionRecyclerView setHeight: " + params.height);
                            suggestionRecyclerView.setLayoutParams(params);
                        }
                    }
                }
            }
        });

        scrollUpButton = (FloatingActionButton)rootView.findViewById(R.id.icon_scroll_up);
        // Jumps to the first row and hides the button directly, without waiting for the scroll
        // listener.
        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                productRecyclerView.scrollToPosition(0);
                v.setVisibility(View.GONE);
            }
        });

        searchExitButton = (ImageView)rootView.findViewById(R.id.searchProductEditTextExit);
        searchExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        suggestionTitle = (TextView)rootView.findViewById(R.id.suggestionTitle);
        suggestionRecyclerView = (RecyclerView)rootView.findViewById(R.id.suggestionRecyclerView);
        LinearLayoutManager suggestionRecyclerLayoutManager = new LinearLayoutManager(getContext());
        suggestionRecyclerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        suggestionRecyclerView.setLayoutManager(suggestionRecyclerLayoutManager);
        // suggestionItems is emptied before the adapter is built, so a recreated view starts with
        // no suggestions.
        suggestionItems.clear();
        suggestionAdapter = new SuggestionListAdapter(getContext(), this, suggestionItems);
        suggestionRecyclerView.setAdapter(suggestionAdapter);
        suggestionAdapter.notifyDataSetChanged();

        searchEditText = (EditText)rootView.findViewById(R.id.searchProductEditText);
        // keyword must not be null here, because its length sets the cursor position.
        searchEditText.setText(keyword);
        searchEditText.setSelection(keyword.length());

        // Gaining focus re-sets the text on a later message so the cursor lands at the end. Losing
        // focus brings back the grid and drops the suggestions.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchEditText.post(new Runnable() {
                        public void run() {
                            String text = searchEditText.getText().toString();
                            if (text != null && text.length() > 0) {
                                searchEditText.setText(text);
                                searchEditText.setSelection(text.length());
                            }
                        }
                    });
                } else {
                    productRecyclerView.setVisibility(View.VISIBLE);
                    suggestionTitle.setVisibility(View.GONE);
                    suggestionRecyclerView.setVisibility(View.GONE);
                    suggestionRecyclerView.setNestedScrollingEnabled(true);
                    suggestionItems.clear();
                    suggestionAdapter.notifyDataSetChanged();
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The search key trims leading and trailing horizontal whitespace. Blank input
                    // consumes the key without searching.
                    String searchString = v.getText().toString().replaceFirst("^[\\h]+","").replaceFirst("[\\h]+$","");
                    if (searchString.length() == 0) {
                        return true;
                    }
                    //非表示にする
                    try {
                        // Hiding the keyboard is wrapped in a try block, so a missing activity or
                        // service does not stop the search.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The trimmed text becomes the keyword and is written back to the field.
                    // setText runs the text watcher, which shows suggestions, so the suggestions
                    // are hidden again afterwards.
                    keyword = searchString;
                    searchEditText.setText(keyword);
                    searchEditText.setSelection(keyword.length());
                    suggestionTitle.setVisibility(View.GONE);
                    suggestionRecyclerView.setVisibility(View.GONE);
                    productRecyclerView.setVisibility(View.VISIBLE);
                    loadData();
                    getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_products_search_result),
                            getString(R.string.event_action_products_name_search), null);
                    return true;
                }
                return false;
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Pressing back while suggestions are held clears them and consumes the key.
                // Otherwise the key goes on to normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && !suggestionItems.isEmpty()) {
                    suggestionRecyclerView.setNestedScrollingEnabled(true);
                    suggestionItems.clear();
                    suggestionAdapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });

        // Setup clear button
        clearTextButton = (ImageView)rootView.findViewById(R.id.searchProductEditTextClose);
        // Empties the field, which runs the text watcher and hides the clear button, and drops the
        // suggestions.
        clearTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                suggestionItems.clear();
                suggestionAdapter.notifyDataSetChanged();
            }
        });
        // The clear button starts visible only when a non-empty keyword was passed in.
        clearTextButton.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);

        searchEditText.addTextChangedListener(new TextWatcher() {
            private boolean hasFlaggedSpan(Editable s) {
                Object[] spans = s.getSpans(0, s.length(), Object.class);
                if (spans != null) {
                    for (Object o : spans) {
                        int flags = s.getSpanFlags(o);

                        /*
                         * Flag SPAN_COMPOSING is set if the text has spans
                         * which indicates that the text is not composed yet.
                         */

                        if ((flags & Spannable.SPAN_COMPOSING) == Spannable.SPAN_COMPOSING) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.logInfo("afterTextChanged s=" + s.toString());
                // Text still being composed by the input method is skipped, so suggestions are
                // asked only for the settled text.
                if (hasFlaggedSpan(s)) {
                    return;
                }
                // Text with horizontal whitespace anywhere shows an empty suggestion area and
                // sends no request.
                if (Pattern.compile("[\\h]+").matcher(s).find()) {
                    clearTextButton.setVisibility(View.VISIBLE);
                    productRecyclerView.setVisibility(View.GONE);
                    suggestionTitle.setVisibility(View.VISIBLE);
                    suggestionRecyclerView.setVisibility(View.VISIBLE);
                    suggestionItems.clear();
                    suggestionAdapter.notifyDataSetChanged();
                } else {
                    // only space(空白文字列）の場合は入力をやめる
                    // 行頭、行末のスペースは削除
                    String searchString = s.toString().replaceFirst("^[\\h]+","").replaceFirst("[\\h]+$","");
                    // With no whitespace present the trims change nothing, so this check catches
                    // an emptied field. The suggestions and clear button are then hidden, and the
                    // grid returns unless the last search found nothing.
                    if (searchString.length() == 0) {
                        suggestionTitle.setVisibility(View.GONE);
                        suggestionRecyclerView.setVisibility(View.GONE);
                        clearTextButton.setVisibility(View.GONE);
                        if (noResults)
                            productRecyclerView.setVisibility(View.GONE);
                        else
                            productRecyclerView.setVisibility(View.VISIBLE);
                        suggestionItems.clear();
                        suggestionAdapter.notifyDataSetChanged();
                        return;
                    }
                    // 入力を処理
                    suggestLoading = true;
                    // Every other settled edit sends request 324 with the region code, the text
                    // and 20. The 324 branch of onResponseSuccess rechecks the field before
                    // showing the reply.
                    ItemSuggestCall.newInstance(getActivity(), 324,
                            getSejApplication().getRegionCode(), searchString, 20, ProductSearchFragment.this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.logInfo("beforeTextChanged s, start, count, after="+s.toString()+","+start+","+count+","+after);
                clearTextButton.setVisibility(View.VISIBLE);
                productRecyclerView.setVisibility(View.GONE);
                suggestionTitle.setVisibility(View.VISIBLE);
                suggestionRecyclerView.setVisibility(View.VISIBLE);
                suggestionRecyclerView.scrollToPosition(0);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.logInfo("onTextChanged s, start, count, after="+s.toString()+","+start+","+count);
            }
        });
        // The screen opens on the grid with the suggestions hidden.
        suggestionTitle.setVisibility(View.GONE);
        suggestionRecyclerView.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);

        // アプリ固定情報
        long nowTime = System.currentTimeMillis();
        long lastShownTime = AppPreferences.getLastProductCautionViewTime(getContext());
        // The caution sheet shows if it was never closed (stored time 0) or was last closed at
        // least 24 * 60 * 60 * 1000 = 86,400,000 ms ago.
        boolean firstTimeIn24hours = ((lastShownTime == 0) || (nowTime - lastShownTime >= 24 * 60 * 60 * 1000));

        bottomSheetLayout = rootView.findViewById(R.id.bottom_sheet_layout);
        AppProperty prop = getSejApplication().getAppProperty();
        cautionText = rootView.findViewById(R.id.cautionText);
        cautionText.setMovementMethod(LinkMovementMethod.getInstance());
        // Loads the notice HTML from the URL in the app property into cautionText. On success the
        // margins are set after the next layout. On failure the sheet is hidden even when the
        // 24-hour rule would show it.
        HtmlLoadTask task = new HtmlLoadTask(getActivity(),
                cautionText,
                new HtmlLoadTask.LoadCallback() {
                    @Override
                    public void onSuccess() {
                        cautionText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                            @Override
                            public void onGlobalLayout() {
                                cautionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);  //addOnGlobalLayoutListenerの解除
                                int height = cautionText.getHeight();
                                Logger.logInfo("cautionText Height=" + cautionText.getHeight());
                                Logger.logInfo("cautionText getMeasuredHeight=" + cautionText.getMeasuredHeight());
                                float scale = 0;
                                try {
                                    // Margins of 16, 8, 16 and 64 dp are converted to pixels by
                                    // display density; at density 3 they become 48, 24, 48 and 192
                                    // px. Without a context the margins stay as they are.
                                    scale = getContext().getResources().getDisplayMetrics().density;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) cautionText.getLayoutParams();
                                ViewGroup.MarginLayoutParams myParams = (ViewGroup.MarginLayoutParams) params;
                                myParams.setMargins(
                                        (int) (16 * scale), (int) (8 * scale),
                                        (int) (16 * scale), (int) (64 * scale)
                                );
                                cautionText.setLayoutParams(params);
                            }
                        });
                    }
                    @Override
                    public void onFailure() {
                        bottomSheetLayout.setVisibility(View.GONE);
                    }
                });
        task.execute(new String[]{prop.getProductsListNotice().getUrl(getActivity())});

        closeButton = (Button)rootView.findViewById(R.id.closeButton);
        // Closing hides the sheet and stores the time that the 24-hour rule counts from.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetLayout.setVisibility(View.GONE);
                long nowTime = System.currentTimeMillis();
                AppPreferences.setLastProductCautionViewTime(getContext(), nowTime);
            }
        });
        if (firstTimeIn24hours) {
            bottomSheetLayout.setVisibility(View.VISIBLE);
        } else {
            bottomSheetLayout.setVisibility(View.GONE);
        }

        // The first search runs as soon as all views and listeners are in place.
        loadData();

        return rootView;
    }

    /**
     * Empties the product list, which the adapter shares, before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (productItems != null) {
            productItems.clear();
        }
        super.onDestroy();
    }

    /**
     * Hides the scroll-up button. If a page was loading, it also drops a placeholder left at index
     * 0.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (getSejApplication().isScreenPending()) {
            Logger.logInfo("DEBUGDEBUG onPause changeWeekKbn");
        }

        if (scrollUpButton != null) {
            scrollUpButton.hide();
        }
        if (loading) {
            if (productItems != null && productItems.size() > 0) {
                if (productItems != null && productItems.size() > 0) {
                    if (productItems.get(0) == null) {
                        productItems.remove(0);
                        productAdapter.notifyItemRemoved(0);
                    }
                }
            }
        }
    }

    /**
     * loading is released so that paging can request again after the screen returns. The recycler
     * reference is refreshed from the current view and scrolled to the top when isScreenPending is
     * true.
     */
    @Override
    public void onResume() {
        Logger.logInfo("onResume start");
        super.onResume();
        loading = false;
        productRecyclerView = (RecyclerView)getView().findViewById(R.id.searchProductRecyclerView);
        if (getSejApplication().isScreenPending()) {
            productRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * 通信エラー
     *
     * @param requestId リクエストID
     * @param statusCode HTTP ステータスコード
     * @param info 共通のエラーオブジェクト
     * @param throwable MBaaS関連のエラーオブジェクト
     */
    @Override
    public void onResponseError(int requestId, int statusCode, CommonInfo info, MbaasException throwable) {
        // A failed page request removes the placeholders, releases loading and shows empty state
        // 1, then the base handler runs.
        if (323 == requestId) {
            setScrollUpVisible(0);
            if (productItems.size() > 0) {
                if (productItems.get(0) == null) {
                    productItems.remove(0);
                    productAdapter.notifyItemRemoved(0);
                }
            }
            if (loading) {
                if (productItems.size() > 0) {
                    productItems.remove(productItems.size() - 1);
                    int currentSize = productItems.size();
                    productAdapter.notifyItemRemoved(currentSize);
                    // 表示 1ページ目が非表示になっていたら復活
                    if (productItems.size() > 0) {
                        if (productItems.get(0) == null) {
                            productItems.remove(0);
                            productAdapter.notifyItemRemoved(0);
                        }
                    }
                }
            }
            loading = false;
            updateEmptyState(1);
        } else if (324 == requestId) {
            // A suggestion error only clears the list, and the base handler is skipped.
            suggestionItems.clear();
            if (suggestionAdapter != null) {
                suggestionAdapter.notifyDataSetChanged();
            }
            return;
        } else if (305 == requestId || 306 == requestId) {
            // A favorite change error releases favoriteRequesting before the base handler runs.
            favoriteRequesting = false;
        } else if (304 == requestId) {
            // A 304 error turns off the adapter's favorite display. For the three ApiError checks,
            // dialog 298 is shown and the base handler is skipped.
            productAdapter.setShowFavorites(false);
            // 認証エラーならログイン画面に進むようにする
            if (ApiError.isError052(info) || ApiError.isMemberNegaError(info) || ApiError.isLoginRequired(info)) {
                String message = ApiError.getDisplayMessage(getActivity(), statusCode, info);
                if (ApiError.isError052(info)) {
                    ErrorDialogFragment.showErrorWithTitleId(298, this, getFragmentManager(), 0, message, false);
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(298, this, getFragmentManager(), message, false);
                }
                return;
            }
        }
        super.onResponseError(requestId, statusCode, info, throwable);
    }

}
