/*
 * Shows one tab of store search results, loaded 20 at a time by the shop list request with id 298,
 * and reports the total count and the tapped store to a listener. onCreate reads the search
 * arguments and the prefecture coordinate tables. onCreateView resets paging and requests the
 * first page. A scroll listener requests the next page once the last row is laid out, marking it
 * with a null placeholder row. onResponseSuccess removes that placeholder, turns each shop into a
 * StoreItem appended to the adapter's list, and sets reachedEnd and loadingMore to gate further
 * paging; error callbacks also clear the placeholder. Without a center location, the search is
 * centered on the member's home prefecture.
 */
package jp.co.sellalix.app.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import app.omni.OmniRequest;
import app.network.product.ShopListByKeywordFetcher;
import app.dialog.ErrorDialogFragment;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.adapter.StoreListAdapter;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.product.Shop;
import jp.co.sellalix.app.model.api.response.product.ShopListByKeywordResponse;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.store.Service;
import jp.co.sellalix.app.model.app.store.StoreItem;
import jp.co.sellalix.app.util.ProductErrorMessages;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

public class StoreSearchResultFragment extends BaseFragment implements StoreListAdapter.StoreActionListener {

    /**
     * Static, so every instance reports to the listener given to the most recent newInstance call.
     */
    private static StoreSearchListener listener;
    private StoreListAdapter adapter;
    private boolean fromStoreTab;
    /**
     * Tab index: 0 searches by address and any other value by store name. It picks the search
     * flag, the empty-result message and the position sent with the total.
     */
    private int pagePosition;
    /**
     * Zero-based index of the last page of 20 results requested.
     */
    private int page = 0;
    /**
     * reachedEnd stops further page requests. loadingMore is true while a next page is pending and
     * a null placeholder sits at the end of storeItems.
     */
    private boolean reachedEnd = false;
    private boolean loadingMore = false;
    private String keyword;
    private LatLng centerLocation;
    /**
     * Parallel tables read from resources: the same index gives a prefecture code and its latitude
     * and longitude.
     */
    private String[] prefectureCodes;
    private String[] latitudes;
    private String[] longitudes;
    private ArrayList<Service> services = new ArrayList<>();
    /**
     * Rows shown by the adapter; a null entry is the loading placeholder.
     */
    private ArrayList<StoreItem> storeItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView messageView;

    public static Bundle createArguments(Context context, int pagePosition, String keyword, LatLng centerLocation, ArrayList<Service> services, boolean fromStoreTab) {
        Bundle args = new Bundle();
        args.putInt("pagePosition", pagePosition);
        args.putString("keyword", keyword);
        args.putParcelable("center_location", centerLocation);
        args.putParcelableArrayList("services", services);
        args.putBoolean("key_is_call_from_store_tab", fromStoreTab);
        return args;
    }

    public static StoreSearchResultFragment newInstance(Context context, StoreSearchListener listener, int pagePosition, String keyword, LatLng centerLocation, ArrayList<Service> services, boolean fromStoreTab) {
        // The listener is stored statically before the fragment is built, replacing any earlier
        // one.
        StoreSearchResultFragment.listener = listener;
        StoreSearchResultFragment fragment = new StoreSearchResultFragment();
        fragment.setArguments(createArguments(context, pagePosition, keyword, centerLocation, services, fromStoreTab));
        return fragment;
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
    public void onResult(int requestCode, int resultCode, Bundle bundle) {
        if (requestCode == 402) {
            // エラーダイアログの結果を受けて画面を閉じる
            navigateBack();
        }
    }

    @Override
    public String getToolbarTitle() {
        String toolbarTitle = "";
        // The title is empty unless the screen was opened from the store tab.
        if (fromStoreTab) {
            toolbarTitle = getString(R.string.menu_new_storesearch);
        }
        return toolbarTitle;
    }

    @Override
    public void onNetworkError(int requestId) {

        {
            // Network errors are handled here only while the app reports a pending location.
            // Otherwise only the paging state is reset.
            clearLoadingMore();
            // clearLoadingMore runs before the check, so the placeholder is removed in either
            // case. deferPopinfoRestore is called before the base handling.
            if (!getApp().isPopinfoLocationPending()) {
                return;
            }

            getApp().deferPopinfoRestore();
            super.onNetworkError(requestId);
        }
    }

    @Override
    public void onStoreClick(int position) {
        Logger.logInfo("cellClick");
        // The position indexes storeItems directly, and the static listener must have been set by
        // newInstance.
        StoreItem item = storeItems.get(position);
        listener.onStoreSelected(item);
    }

    @Override
    public void onResponseSuccess(int requestId, int responseCode, ResponseModel response) {
        super.onResponseSuccess(requestId, responseCode, response);

        // 298 is the request id that loadPage uses.
        if (298 == requestId) {
            // While a next page is pending, the last row is the null placeholder added by the
            // scroll listener. It is removed before the new shops are appended.
            if (loadingMore && storeItems.size() > 0) {
                int curSize = storeItems.size() - 1;
                storeItems.remove(curSize);
                adapter.notifyItemRemoved(curSize);
            }

            ShopListByKeywordResponse shopListByKeywordResponse = (ShopListByKeywordResponse) response;
            // Result codes "100" and "500" are the failure cases. Any other code is handled as
            // success.
            if (!"100".equals(shopListByKeywordResponse.getResultCode()) && !"500".equals(shopListByKeywordResponse.getResultCode())) {
                // 先頭ページの時は総件数をリスナに通知する
                if (shopListByKeywordResponse.getOffset() != null && shopListByKeywordResponse.getOffset().equals("1")) {
                    // A first page with total 0 shows the no-results message, reports "0", and
                    // stops paging without touching the list.
                    if (shopListByKeywordResponse.getTotal() == 0) {
                        messageView.setVisibility(View.VISIBLE);
                        listener.onTotalCount(pagePosition, shopListByKeywordResponse.getTotal() + "");
                        reachedEnd = true;
                        loadingMore = false;
                        return;
                    }

                    listener.onTotalCount(pagePosition, shopListByKeywordResponse.getTotal() + "");
                }

                messageView.setVisibility(View.GONE);

                // A page with shops keeps paging open; an empty or missing shop list ends it.
                if (shopListByKeywordResponse.getResult() != null && shopListByKeywordResponse.getResult().getShops() != null && shopListByKeywordResponse.getResult().getShops().size() > 0) {
                    reachedEnd = false;
                    // 取得した店舗を一覧に追加
                    for (Shop shop : shopListByKeywordResponse.getResult().getShops()) {
                        ArrayList<Service> serviceList = new ArrayList<>();
                        if (shop.getServices() != null) {
                            for (jp.co.sellalix.app.model.api.response.product.Service service : shop.getServices()) {
                                serviceList.add(new Service(service.getServiceFlgName(), service.getServiceName(), service.getServiceIconUrl()));
                            }
                        }

                        String shopName = shop.getShopName();
                        boolean newFlag = false;
                        if ("1".equals(shop.getNewIconFlg())) {
                            newFlag = true;
                        }

                        // Missing coordinates default to 0. Present ones go through
                        // Double.valueOf, which throws NumberFormatException on non-numeric text.
                        double latitude = 0d;
                        double longitude = 0d;
                        if (shop.getLat() != null) {
                            latitude = Double.valueOf(shop.getLat());
                        }
                        if (shop.getLon() != null) {
                            longitude = Double.valueOf(shop.getLon());
                        }
                        // The distance is shown only when fine or coarse location permission is
                        // granted and a GPS or network provider is on. Otherwise the item gets
                        // null for the distance.
                        if (ContextCompat.checkSelfPermission(this.getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            storeItems.add(new StoreItem(shop.getShopId(), shopName, null, shop.getAddr(), shop.getTelNo(), serviceList, new LatLng(latitude, longitude), newFlag));
                        } else {
                            // 位置情報プロバイダが有効な場合のみ距離を表示
                            if (isLocationEnabled()) {
                                storeItems.add(new StoreItem(shop.getShopId(), shopName, shop.getDistance(), shop.getAddr(), shop.getTelNo(), serviceList, new LatLng(latitude, longitude), newFlag));
                            } else {
                                storeItems.add(new StoreItem(shop.getShopId(), shopName, null, shop.getAddr(), shop.getTelNo(), serviceList, new LatLng(latitude, longitude), newFlag));
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();

                    // Paging ends when the rows reach the server total. For example, a total of 45
                    // ends after the third page brings the list to 45.
                    if (storeItems.size() >= shopListByKeywordResponse.getTotal())
                        reachedEnd = true;
                } else {
                    reachedEnd = true;
                }
                // Cleared on every successful response, so the scroll listener may request again.
                loadingMore = false;
            } else {
                // 402 comes back through onResult, which closes the screen.
                int errorCode = 402;
                String errorMessage = ProductErrorMessages.getErrorMessage(shopListByKeywordResponse.getErrors());
                ErrorDialogFragment.showCommonErrorDialog(errorCode, StoreSearchResultFragment.this, getFragmentManager(), errorMessage, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the tab is 0, keyword and center stay null, and services keeps its
        // empty list.
        pagePosition = 0;
        if (getArguments() != null) {
            pagePosition = getArguments().getInt("pagePosition", 0);
            keyword = getArguments().getString("keyword", "");
            centerLocation = getArguments().getParcelable("center_location");
            // May be null when the arguments lack "services"; loadPage checks for that.
            services = getArguments().getParcelableArrayList("services");
            fromStoreTab = getArguments().getBoolean("key_is_call_from_store_tab");
        }
        // Read here because getDefaultLocation indexes all three tables together.
        prefectureCodes = getResources().getStringArray(R.array.prefectures_code);
        latitudes = getResources().getStringArray(R.array.store_prefectures_latitude);
        longitudes = getResources().getStringArray(R.array.store_prefectures_longitude);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store_search_result_sub, container, false);
        // Paging state is reset each time the view is created, and the first page is requested at
        // once with offset 1.
        page = 0;
        storeItems = new ArrayList<>();
        reachedEnd = false;
        loadingMore = false;
        loadPage(page);

        messageView = (TextView) rootView.findViewById(R.id.store_message);
        if (pagePosition == 0) {
            // Tab 0 shows the no-matching-address message and other tabs the
            // no-matching-store-name one. The message stays hidden until a first page reports a
            // total of 0.
            messageView.setText("該当する店舗住所がありませんでした。\n入力内容を変えて再度検索してください。");
        } else {
            messageView.setText("該当する店舗名がありませんでした。\n入力内容を変えて再度検索してください。");
        }
        messageView.setVisibility(View.GONE);

        // region --- RecyclerViewの準備 --------------------------

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);      // 縦

        // セパレータを作成
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.store_search_result_divider));

        // RecyclerViewの設定
        recyclerView = (RecyclerView) rootView.findViewById(R.id.storeRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);

        // アダプタのインスタンスを作成
        adapter = new StoreListAdapter(getContext(), this, storeItems);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = recyclerView.getAdapter().getItemCount();
                // The child count plus the first visible position equals the item count once the
                // last row is laid out. Example: 20 items, first visible 14 and 6 children give
                // 20.
                int lastVisibleItemPosition = recyclerView.getChildCount();
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager && totalItemCount == (lastVisibleItemPosition + ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition()) && !loadingMore && !reachedEnd) {
                    // A null row is appended as the placeholder and loadingMore is set before the
                    // request, so later scroll events do not start a second request while this one
                    // is pending.
                    storeItems.add(null);
                    adapter.notifyItemInserted(storeItems.size() - 1);
                    loadingMore = true;
                    page = page + 1;
                    loadPage(page);
                }
            }
        });

        // endregion

        return rootView;
    }

    @Override
    public void onResponseError(int requestId, int errorCode, CommonInfo info, MbaasException exception) {
        super.onResponseError(requestId, errorCode, info, exception);
        // Error responses drop the placeholder and allow paging again.
        clearLoadingMore();
    }

    private void clearLoadingMore() {
        // Only a trailing null, which is the placeholder, is removed. loadingMore is cleared
        // whether or not one was found.
        if (loadingMore && storeItems.size() > 0 && storeItems.get(storeItems.size() - 1) == null) {
            int curSize = storeItems.size() - 1;
            storeItems.remove(curSize);
            adapter.notifyItemRemoved(curSize);
        }
        loadingMore = false;
    }

    private void loadPage(int pagePosition) {
        // The server offset is 1-based with 20 rows per page: page 0 asks for offset 1 and page 2
        // for offset 41.
        int offset = pagePosition * 20;

        offset = offset + 1;
        String addressSearchFlag = "0";
        // this.pagePosition is the tab field, not the page parameter that shadows it. Tab 0 sets
        // the address search flag to "1".
        if (this.pagePosition == 0) {
            addressSearchFlag = "1";
        }
        String fromStoreActivity = "0";
        // The flag is "1" when the screen was not opened from the store tab.
        if (!fromStoreTab) {
            fromStoreActivity = "1";
        }

        // Only the codes of checked services are sent; a null or empty list sends none.
        ArrayList<String> serviceList = new ArrayList<>();
        if (services != null && services.size() > 0) {
            for (Service service : services) {
                if (service.isChecked())
                    serviceList.add(service.getCode());
            }
        }

        // Coordinates are sent as strings. Without a center location, the prefecture position from
        // getDefaultLocation is used.
        if (centerLocation != null) {
            ShopListByKeywordFetcher.create(this.getActivity(), 298, keyword, addressSearchFlag, centerLocation.latitude + "", centerLocation.longitude + "", fromStoreActivity, offset + "", 20 + "", serviceList, this);
        } else {
            LatLng latlng = getDefaultLocation();
            ShopListByKeywordFetcher.create(this.getActivity(), 298, keyword, addressSearchFlag, latlng.latitude + "", latlng.longitude + "", fromStoreActivity, offset + "", 20 + "", serviceList, this);
        }
    }

    @Override
    public void bindLeftButton(SEJToolbar toolbar) {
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
                    case CLOSE:
                        // Close and back both just go back, and no result is sent.
                        navigateBack();
                        break;
                    case BACK:
                        navigateBack();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 絞り込みのデフォルトの緯度と経度を設定
    private LatLng getDefaultLocation() {
        // Falls back to the first entry of the coordinate tables.
        LatLng defaultLocation = new LatLng(Double.parseDouble(latitudes[0]), Double.parseDouble(longitudes[0]));
        SEJApplication application = getApp();
        if (null == application) {
            return defaultLocation;
        }

        String residence = null;
        MemberInfo memberInfo = AppPreferences.getMemberInfo(application);
        // The residence code comes from the member record. SNS registration uses the common info
        // residence code, Omni registration uses the first address code, and the cached value is
        // used when there is no member record or its OVO part is missing.
        if (null != memberInfo && null != memberInfo.getOVO()) {
            if (OmniRequest.isSnsRegistration(memberInfo.getOVO())) {
                if (null != memberInfo.getOVO().getAppCmnInfoMstInfo()) {
                    residence = memberInfo.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                }
            } else if (OmniRequest.isOmniRegistration(memberInfo.getOVO())) {
                residence = memberInfo.getOVO().getMemberBasicInfo().getAddressCd1();
            }
        } else {
            residence = application.getCachedResidence();
        }

        if (null != residence) {
            for (int i = 0; i < prefectureCodes.length; i++) {
                // Codes are compared as integers, so "01" matches "1". A non-numeric code makes
                // parseInt throw NumberFormatException, and no match returns the default.
                if (Integer.parseInt(residence) == Integer.parseInt(prefectureCodes[i])) {
                    return new LatLng(Double.parseDouble(latitudes[i]), Double.parseDouble(longitudes[i]));
                }
            }
            return defaultLocation;
        } else {
            return defaultLocation;
        }
    }

    // GPSまたはネットワークの位置情報プロバイダが有効かを返す
    private boolean isLocationEnabled() {
        // Each provider is queried in its own try, so an exception from one counts as disabled
        // without skipping the other. Either provider being on is enough.
        LocationManager locationManager = (LocationManager) this.getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        return gps_enabled || network_enabled;
    }

    /**
     * 総件数通知、選択された検索結果の受け取りリスナ
     */
    public interface StoreSearchListener {
        /**
         * The position is the tab's pagePosition, and the total is the server total as a decimal
         * string.
         */
        void onTotalCount(int position, String total);

        void onStoreSelected(StoreItem storeItem);
    }
}
