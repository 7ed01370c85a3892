/*
 * Shows one shop's details. Once the embedded Google map is ready it fetches the shop, then fills
 * in the address, hours, remarks, services and banners, places a map marker and, for a logged-in
 * user, loads the favorite list to set up the my-shop button. The button's behavior rests on
 * favoriteState, which the favorite list response sets and FavoriteButtonListener and
 * FavoriteRemoveListener read. In parallel, a location lookup through GoogleApiClient starts when
 * the screen starts, with a 45-second timeout and a fallback to the member's stored area;
 * locationResolved stops it from repeating. Error dialogs opened with this fragment as callback
 * return to onResult, which goes back or logs out depending on the request code.
 */
package jp.co.sellalix.app.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.api.ApiError;
import app.favorite.FavoriteShopListTask;
import app.omni.OmniRequest;
import app.network.product.ShopInfoDetailFetcher;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.LocationUtils;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.ProductListener;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.favorite.FavoriteShopInfo;
import jp.co.sellalix.app.model.api.response.favorite.FavoriteShopList;
import jp.co.sellalix.app.model.api.response.favorite.GetFavoriteShopListResponse;
import jp.co.sellalix.app.model.api.response.favorite.RegistFavoriteShopResponse;
import jp.co.sellalix.app.model.api.response.product.Service;
import jp.co.sellalix.app.model.api.response.product.Shop;
import jp.co.sellalix.app.model.api.response.product.ShopInfoDetailResponse;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.store.StoreItem;
import jp.co.sellalix.app.util.ProductErrorMessages;
import jp.co.sellalix.app.view.CustomMapView;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

/**
 * 店舗詳細
 */
public class StoreDetailFragment extends BaseFragment
        implements
        GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener
        , LocationListener
        , OnMapReadyCallback
        , ProductListener
        , GoogleMap.OnCameraMoveListener
        , GoogleMap.OnMyLocationButtonClickListener
        , GoogleMap.OnMyLocationClickListener
        , ProductListFragment.ProductListCallback {

    LatLng loc_CAMERA_LAT_LON = new LatLng(-33.8523341, 151.2106085);

    private GoogleApiClient apiClient;

    private View rootView;

    /**
     * Package-visible so FavoriteButtonListener and FavoriteRemoveListener can send it with
     * favorite requests. Read from the arguments in onCreate and compared against each entry of
     * the favorite list.
     */
    String shopId;

    /**
     * Mode of the my-shop button, read by FavoriteButtonListener: 0 means no action, 1 add, 2 open
     * My Page because 10 or more shops are registered without this one, 3 offer removal. Set by
     * the favorite list response, set to 3 after an add and 1 after a removal, and reset to 0 when
     * the list request fails.
     */
    int favoriteState = 0;

    /**
     * Coordinate strings from the arguments, passed unchanged to the product list.
     */
    private String centerLat;

    private String centerLon;

    private TextView zipView;

    private TextView storeNameView;

    private TextView addressView;

    /**
     * Both prefecture values come from the shop detail response and go to the product list; the
     * prefecture name also starts the product list title.
     */
    private String prefecture;

    private String prefectureCode;

    private TextView telView;

    private TextView npcBtn;

    /**
     * Dialog request code that onResult ignores, so the dialog just closes and the screen stays.
     */
    private static final int RC_NO_ACTION = 0;

    /**
     * Request code under which the product list fragment reports back to this one.
     */
    private static final int RC_PRODUCT_FILTER_NAVIGATION = 100;

    /**
     * Together with 298, makes onResult log the user out.
     */
    private static final int RC_REFLESH_TOKEN_NOT_FOUND_ERROR = 297;

    /**
     * Request code of the Play Services error dialog; onActivityResult retries the connection when
     * that dialog returns.
     */
    private static final int RC_PLAY_SERVICES_ERROR = 299;

    /**
     * Dialogs opened with this code and this fragment as callback make onResult go back to the
     * previous screen.
     */
    private static final int REQUEST_NOT_MEMBER = 402;

    private LinearLayout servicesLayout;

    private LinearLayout netConveniBanner;

    private FrameLayout petRecyclingBanner;

    private TextView businessHoursView;

    private TextView remarksView;

    /**
     * Optional "from_fragment" argument. newInstance does not set it, so it is null unless the
     * caller adds it; it is forwarded to the product list.
     */
    private String fromFragment;

    /**
     * Null until the shop detail arrives; "0" hides the product list button and any other value
     * shows it.
     */
    private String stockNoDispFlag;

    /**
     * True when the shop's favorite no-display flag is null or "0". When false, the my-shop area
     * stays hidden even for a logged-in user.
     */
    private boolean favoriteEnabled;

    private Button myShopButton;

    private TextView maxLimitView;

    private LinearLayout myShopArea;

    /**
     * Package-visible for the favorite listeners; set from the shop detail response before the
     * favorite list is requested.
     */
    String shopName;

    /**
     * Gate for taps and the back key. It is set to false on every onResume and to true 1000 ms
     * later, so input in the first second after the screen shows is ignored.
     */
    private boolean resumed;

    /**
     * Set once a location fix arrives or loadMemberArea runs. While it is false, every
     * refreshToolbarAndLoading starts a new location request.
     */
    private boolean locationResolved;

    /**
     * True only between onConnected requesting updates and either the first fix or the timeout.
     * Both check it, so only the first of the two acts.
     */
    private boolean locationRequesting;

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_store_detail);
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.BACK;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    private GoogleMap googleMap;

    private CustomMapView mapView;

    private View maskView;

    /**
     * 店舗詳細取得
     */
    private static final int REQUEST_CODE_STORE_DETAIL = 301;

    /**
     * お気に入りリスト取得
     */
    private static final int REQUEST_CODE_FAVORITE = 303;

    /**
     * お気に入り登録
     */
    static final int REQUEST_CODE_FAVORITE_REGIST = 304;

    /**
     * お気に入り削除
     */
    static final int REQUEST_CODE_FAVORITE_REMOVE = 305;

    /**
     * 店舗詳細情報(APIコール時にフラグメントに渡される)
     */
    private static final String ARGS_STORE_DETAIL_DATA = "shop_id";

    /**
     * Argument keys for the latitude and longitude strings that newInstance writes and onCreate
     * reads.
     */
    private static final String ARGS_STORE_DETAIL_DATA_LATITUDE = "center_lat";

    private static final String ARGS_STORE_DETAIL_DATA_LONGITUDE = "center_lon";

    /**
     * The only path shown that sets the arguments onCreate reads. Without them getArguments
     * returns null and onCreate throws a NullPointerException on the first getString.
     */
    public static StoreDetailFragment newInstance(String shopId,String lat , String lon) {
        StoreDetailFragment fragment = new StoreDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_STORE_DETAIL_DATA, shopId);
        args.putString(ARGS_STORE_DETAIL_DATA_LATITUDE, lat);
        args.putString(ARGS_STORE_DETAIL_DATA_LONGITUDE, lon);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * resumed starts false, so taps are ignored until the delay posted in onResume has run.
     */
    public StoreDetailFragment() {
    	resumed = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        shopId = args.getString(ARGS_STORE_DETAIL_DATA);
        centerLat = args.getString(ARGS_STORE_DETAIL_DATA_LATITUDE);
        centerLon = args.getString(ARGS_STORE_DETAIL_DATA_LONGITUDE);
        // The default returns null when the caller did not add the key.
        fromFragment = getArguments().getString("from_fragment", null);

        isCreated = false;

        Resources res = getResources();
        String[] prefectures_code = res.getStringArray(R.array.prefectures_code);
        String[] longitudes		  = res.getStringArray(R.array.store_prefectures_longitude);
        String[] latitudes		  = res.getStringArray(R.array.store_prefectures_latitude);

        // No location request is in flight after creation, so onLocationChanged drops any fix
        // until onConnected sets this.
        locationRequesting = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_store_detail, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops the location client on destroy; onConnected ignores any callback that still
        // arrives once apiClient is null.
        disconnectGoogleApi();

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // MapView needs its lifecycle forwarded by hand. The view is torn down and nulled because
        // onViewCreated takes a fresh one from the new layout.
        if (mapView != null) {
            mapView.onDestroy();
            mapView.removeAllViews();
            mapView = null;
        }

        // Clears the markers; the map reference itself is kept until the next onMapReady replaces
        // it.
        if (googleMap != null) {
            googleMap.clear();
        }

        super.onDestroyView();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Drops fixes that arrive after detach, or after the timeout has already ended the
        // request.
        if (this.getActivity() == null) {
            return;
        }

        if (!locationRequesting) {
            return;
        }
        // Only the first fix is used: clearing the flag and disconnecting the client ends the
        // updates requested in onConnected.
        locationRequesting = false;

        endLoading();

        disconnectGoogleApi();

        Logger.logInfo("=>location:" + location);

        // A null fix falls back to the member's stored area, which also marks the location as
        // resolved.
        if (location == null) {
            loadMemberArea();
            return;
        }
        locationResolved = true;
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // The built-in my-location button, rotation and tilt are turned off. The my-location layer
        // is turned on later by enableMyLocation, after the shop has been shown.
        this.googleMap = googleMap;
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.setOnMyLocationButtonClickListener(this);
        googleMap.setOnMyLocationClickListener(this);

        // The shop detail is requested only once the map exists, so onResponseSuccess can add the
        // marker and move the camera without googleMap being null.
        ShopInfoDetailFetcher.create(
                getActivity(),
                REQUEST_CODE_STORE_DETAIL,
                this.shopId,
                this);

    }

    @Override
    public boolean onMyLocationButtonClick() {
        Logger.logInfo("onMyLocationButtonClick");
        // Returning false keeps the map's default behavior for the my-location button.
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
        Logger.logInfo("Current location " + location);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Play Services dialog's result is handled here; it retries the connection
        // whatever the result was. Other codes go to the base class.
        switch (requestCode) {
        case RC_PLAY_SERVICES_ERROR:
            connectGoogleApi(this, this);
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCameraMove() {
        // Reads googleMap directly, so this works only after onMapReady has set it.
        LatLngBounds visibleBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

        Logger.logInfo("northeast.latitude:" + visibleBounds.northeast.latitude);
        Logger.logInfo("northeast.longitude:" + visibleBounds.northeast.longitude);
        Logger.logInfo("southwest.latitude:" + visibleBounds.southwest.latitude);
        Logger.logInfo("southwest.longitude:" + visibleBounds.southwest.longitude);

        // 表示エリアの距離計算 結果 distance[0]
        float[] distance = computeDistance(visibleBounds.northeast.latitude, visibleBounds.northeast.longitude, visibleBounds.southwest.latitude, visibleBounds.southwest.longitude);
        // distance[0] is the straight-line length in meters from the north-east corner to the
        // south-west corner, that is, the diagonal of the visible area.
        Logger.logInfo("distance:" + distance[0]);

    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.logInfo("=>onConnected");

        // Ignores callbacks that arrive after detach or after disconnectGoogleApi has nulled the
        // client.
        if (this.getActivity() == null) {
            return;
        }

        if (apiClient == null) {
            return;
        }

        int fineLocationPermission = ContextCompat.checkSelfPermission(
                this.getActivity().getApplicationContext()
                , Manifest.permission.ACCESS_FINE_LOCATION);

        int coarseLocationPermission = ContextCompat.checkSelfPermission(
                this.getActivity().getApplicationContext()
                , Manifest.permission.ACCESS_COARSE_LOCATION);

        // Either coarse or fine permission is enough. With neither, loading ends and
        // locationResolved stays false, so the next refreshToolbarAndLoading tries again.
        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED
                && coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {

            endLoading();

            return;
        }

        // Set before requesting updates so the first onLocationChanged is accepted.
        locationRequesting = true;

        LocationRequest locationRequest = LocationRequest.create();
        // Asks for high accuracy at a 1000 ms interval. Updates keep coming until
        // onLocationChanged or the timeout disconnects the client.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);

        FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;

        fusedLocationProviderApi.requestLocationUpdates(apiClient, locationRequest, this);

        // Guards against a fix that never comes.
        Handler teumHandler = new Handler();
        Runnable teumRunnable = new Runnable() {
            @Override
            public void run() {
                // If a fix has already cleared locationRequesting, this does nothing. Otherwise it
                // ends the request the same way onLocationChanged does and falls back to the
                // member's stored area.
                if (locationRequesting) {
                    Logger.logInfo("=> Timeout requestLocationUpdates");
                    locationRequesting = false;

                    endLoading();

                    disconnectGoogleApi();

                    loadMemberArea();
                }
            }
        };
        // 45 * 1000 = 45000 ms, so the timeout fires 45 seconds after the updates were requested.
        teumHandler.postDelayed(teumRunnable, 45 * 1000);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.logInfo("=>onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Logger.logInfo("=>onConnectionFailed " + result);

        if (this.getActivity() == null) {
            return;
        }

        // Drops the failed client so the retry from onActivityResult builds a new one.
        endLoading();

        disconnectGoogleApi();

        int errorCode = result.getErrorCode();
        // Shows the Play Services resolution dialog for this error code. Its result returns to
        // onActivityResult under RC_PLAY_SERVICES_ERROR; cancelling it falls back to the member's
        // stored area instead.
        GooglePlayServicesUtil.showErrorDialogFragment(
                errorCode
                , this.getActivity()
                , this
                , RC_PLAY_SERVICES_ERROR
                , new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadMemberArea();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getSEJApplication().sendScreenName(getScreenName());

        // 画面表示直後の操作を一定時間受け付けない
        resumed = false;
        // Re-armed on every resume, so coming back from the product list also blocks input for one
        // second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resumed = true;
            }
        }, 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the location lookup on each start until locationResolved becomes true.
        refreshToolbarAndLoading();

        // This registration is paired with the removal in onStop.
        if (this.getActivity() != null) {
            getSEJApplication().addListener(this);
        }
    }

    @Override
    public void onStop() {

        // アプリケーション終了時のCallbackをremove
        SEJApplication application = getSEJApplication();
        // Removal and scheduleShortSplashEnd are skipped when no application object is available.
        if (application != null) {
            application.removeListener(this);
            application.scheduleShortSplashEnd();
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* 商品リスト取得 ボタンエリア start */
        final View productListButtonArea = view.findViewById(R.id.product_list_button_area);
        Button productListButton = (Button) view.findViewById(R.id.product_list_button);
        // Opens ProductListFragment only when navigation is enabled and the post-resume delay has
        // passed. disableNavigationShort then stops a double tap from pushing two fragments.
        productListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (isNavigationEnabled() && resumed) {
	                disableNavigationShort();
	                getSEJApplication().deferRestoreStartup();

	                FragmentManager fm = getParentFragmentManager();
	                // prefecture comes from the shop detail response. The button stays hidden
	                // until that response arrives, so the title begins with a prefecture name.
	                String title = prefecture + "　商品一覧";
	                Fragment fragment = ProductListFragment.newInstance(getContext()
	                        , 1
	                        , title
	                        , shopId
	                        , centerLat
	                        , centerLon
	                        , prefectureCode
	                        , stockNoDispFlag);
	                // The Bundle built by newInstance gets from_fragment added and is set back on
	                // the fragment.
	                Bundle bundle = fragment.getArguments();
	                bundle.putString("from_fragment", fromFragment);
	                fragment.setArguments(bundle);
	                // The product list reports its results back to this fragment under
	                // RC_PRODUCT_FILTER_NAVIGATION.
	                fragment.setTargetFragment(StoreDetailFragment.this, RC_PRODUCT_FILTER_NAVIGATION);
	                String tag = "ProductListFragment";
	                FragmentTransaction transaction = fm.beginTransaction();
	                transaction.setTransition(4097);
	                // Replacing the container and adding the transaction to the back stack lets
	                // the back key return to this store detail.
	                transaction.replace(R.id.container, fragment);
	                transaction.addToBackStack(tag);
	                transaction.commit();

                    // Analytics hit with the shop ID as its label, sent after the transaction is
                    // committed.
                    getSEJApplication().sendGaHitOrScreen(
                            getString(R.string.event_category_store_detail),
                            getString(R.string.event_action_open_store_products_list),
                            shopId);
                }
            }
        });

        // Hidden until the shop detail response decides visibility from stockNoDispFlag.
        productListButton.setVisibility(View.GONE);
        productListButtonArea.setVisibility(View.GONE);
        /* 商品リスト取得 ボタンエリア End */

        mapView = (CustomMapView) view.findViewById(R.id.mapView);

        // Gets to GoogleMap from the MapView and does initialization stuff
        mapView.onCreate(savedInstanceState);
        // The map view is created and resumed directly here. getMapAsync then calls onMapReady,
        // which starts the shop detail request.
        mapView.onResume();
        mapView.getMapAsync(this);

        maskView = view.findViewById(R.id.map_mask_view);
        // The mask covers the map until the shop detail has been rendered.
        maskView.setVisibility(View.VISIBLE);

        // GPS
        final FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(getActivity());


        // The root view takes focus so its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN of the back key is consumed; other keys, and ACTION_UP of the
                // back key, return false and pass on.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK ) {

                    // Back キーが押されたときに呼ばれます
                    if (!isLoadingBlocked() && resumed) {
                        // Unlike the toolbar button, which waits 500 ms, the back key navigates at
                        // once. While loading blocks input, or within the first second after
                        // resume, the key is still consumed, so back does nothing.
                        switch (getLeftButtonType()) {
                            case MENU: {
                                if (getActivity() instanceof MainActivity) {
                                    MainActivity spReservationActivity = (MainActivity) getActivity();
                                    spReservationActivity.closeDrawerAndRefresh();
                                }
                                break;
                            }

                        case CLOSE: {
                            navigateBack();
                            break;
                        }
                        case BACK: {
                            navigateBack();
                            break;
                        }

                        default:
                            break;
                        }
                    }
                    return true;

                } else {
                    // 他のキーが押されたときは何もしない
                    return false;
                }
            }
        });
    }

    @Override
    public void onLongTap() {
        // A long tap requests the location again, even if it has already been resolved.
        requestLocation(getString(R.string.url_store));
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onTap() {
        // A tap skips the location lookup and uses the member's stored area, which marks the
        // location as resolved.
        Logger.logInfo("=>onDenited:");

        loadMemberArea();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.menu_new_storesearch);
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public void refreshToolbarAndLoading() {
        super.refreshToolbarAndLoading();

        // This check stops a resolved location from being requested again on later starts.
        if (!locationResolved) {
            requestLocation(getString(R.string.url_store));
        }
    }

    public float[] computeDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        // Location.distanceBetween writes the distance in meters to results[0]; given room, it
        // also writes the initial and final bearings to results[1] and results[2]. Three slots
        // hold all of them.
        float results[] = new float[3];
        Location.distanceBetween(fromLatitude, fromLongitude
                , toLatitude, toLongitude, results);
        return results;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle bundle) {
        // Called when a dialog opened with this fragment as callback reports back.
        // REQUEST_NOT_MEMBER goes back a screen, 298 and RC_REFLESH_TOKEN_NOT_FOUND_ERROR log out,
        // and RC_NO_ACTION or any other code does nothing.
        if (requestCode == REQUEST_NOT_MEMBER ) {
            navigateBack();
        } else if (requestCode == 298 || requestCode == RC_REFLESH_TOKEN_NOT_FOUND_ERROR) {
            logout();
        }
    }

    private void loadMemberArea() {
        // Returns early without setting locationResolved when no application object is available.
        SEJApplication application = this.getSEJApplication();
        if (application == null) {
            return;
        }

        MemberInfo memberInfo = AppPreferences.getMemberInfo(application);
        // Which stored area is read depends on how the member registered. SNS registration reads
        // the residence code from the common info, omni registration reads the first address code,
        // and with no member info the application's cached residence is read.
        if (memberInfo != null && memberInfo.getOVO() != null) {

            if (OmniRequest.isSnsRegistration(memberInfo.getOVO())) {

                if (memberInfo.getOVO().getAppCmnInfoMstInfo() != null) {
                    memberInfo.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                }

            } else if (OmniRequest.isOmniRegistration(memberInfo.getOVO())) {
                memberInfo.getOVO().getMemberBasicInfo().getAddressCd1();
            }
        } else {
            application.getCachedResidence();
        }

        // Set whichever branch ran, so refreshToolbarAndLoading does not request the location
        // again.
        locationResolved = true;
    }

    @Override
    public void bindLeftButton(SEJToolbar toolbar) {
        // Ignored while loading blocks input, or within a second of resume.
        toolbar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoadingBlocked() && resumed) {
                    switch (getLeftButtonType()) {
                    case MENU: {
                        if (getActivity() instanceof MainActivity) {
                            MainActivity spReservationActivity = (MainActivity) getActivity();
                            spReservationActivity.closeDrawerAndRefresh();
                        }
                        break;
                    }

                    case CLOSE: {
                        // CLOSE and BACK both go back after a 500 ms delay rather than at once.
                        Handler teumHandler = new Handler();
                        Runnable teumRunnable = new Runnable() {
                            @Override
                            public void run() {
                                navigateBack();
                            }
                        };
                        teumHandler.postDelayed(teumRunnable, 500);
                        break;
                    }

                    case BACK: {
                        Handler teumHandler = new Handler();
                        Runnable teumRunnable = new Runnable() {
                            @Override
                            public void run() {
                                navigateBack();
                            }
                        };
                        teumHandler.postDelayed(teumRunnable, 500);

                        break;
                    }

                    default:
                        break;
                    }
                }
            }
        });
    }

    protected void connectGoogleApi(GoogleApiClient.ConnectionCallbacks connectionCallback
            , GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        Logger.logInfo("=>connectGoogleApi:");

        // The client is built once with the location API. A later call reuses it and disconnects
        // it first if it is connected, so each call starts a new connection and onConnected runs
        // again.
        if (apiClient == null) {
            // Requires an attached activity, because getActivity() is dereferenced directly.
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.getActivity().getApplicationContext());
            builder.addApi(LocationServices.API);
            builder.addConnectionCallbacks(connectionCallback);
            builder.addOnConnectionFailedListener(connectionFailedListener);
            apiClient = builder.build();
        } else {
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
        }

        apiClient.connect();
    }

    protected void disconnectGoogleApi() {
        Logger.logInfo("=>disconnectGoogleApi:");

        // Nulling the client makes the next connectGoogleApi build a new one and makes onConnected
        // ignore callbacks from the old one.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
            apiClient = null;
        }
    }

    public void requestLocation(String fromWhereLocation) {

    	Logger.logInfo("=>getLocation:" + fromWhereLocation);

        // Does nothing when detached or when the app's location-permission preference is not set;
        // locationResolved stays false in both cases.
        if(this.getContext() != null) {
            // 位置情報許可状態
            boolean locationAuth = AppPreferences.isLocationPermissionSet(this.getContext());
            if (locationAuth) {
                int locationMode = LocationUtils.getLocationMode(getContext());
                int coarseLocationPermission = ContextCompat.checkSelfPermission(
                        this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
                int fineLocationPermission = ContextCompat.checkSelfPermission(
                        this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);

                // && binds tighter than ||, so this reads: (coarse denied and fine denied) or
                // location mode off. For example, coarse granted, fine denied and mode on
                // connects, while both denied with mode on falls back to the member's area.
                if (
                        (coarseLocationPermission != PackageManager.PERMISSION_GRANTED)
                                && (fineLocationPermission != PackageManager.PERMISSION_GRANTED)
                                || LocationUtils.isLocationModeOff(locationMode)) {
                    loadMemberArea();
                } else {
                    // Loading is stopped before connecting; onConnected, onLocationChanged and the
                    // timeout each call endLoading later.
                    stopLoading();
                    connectGoogleApi(this, this);
                }
            }
        }
    }


    @Override
    public void onResponseSuccess(int requestCode, int httpStatusCode, ResponseModel responseModel) {
        // Every response first goes to the base class. The request code then picks one of four
        // handlers: shop detail, favorite list, add or remove.
        super.onResponseSuccess(requestCode, httpStatusCode, responseModel);
    	if (REQUEST_CODE_STORE_DETAIL == requestCode) {
            final ShopInfoDetailResponse response = (ShopInfoDetailResponse)responseModel;
            View view;

            // Result "100" always shows the errors in a dialog whose result, REQUEST_NOT_MEMBER,
            // makes onResult go back. Result "500" does the same, except with HTTP 200 and a first
            // error of PROD_AE_00012, which is handled further down and keeps the screen.
            if ("100".equals(response.getResultCode()) || ("500".equals(response.getResultCode())
                    && !(httpStatusCode == HttpURLConnection.HTTP_OK
                    && response.getErrors() != null && response.getErrors().length > 0
                    && "PROD_AE_00012".equals(response.getErrors()[0].getErrorCode())))) {
                ErrorDialogFragment.showCommonErrorDialog(
                        REQUEST_NOT_MEMBER
                        , this
                        , getFragmentManager()
                        , ProductErrorMessages.getErrorMessage(response.getErrors())
                        , false);
                return;
            }

            CommonInfo commonInfo = response.getCommonInfo();
            String resultCode = response.getResultCode();

            String errorCode = "";
            // errorCode keeps only the first error's code and stays empty when there are no
            // errors.
            if (response.getErrors() != null && response.getErrors().length > 0) {
                jp.co.sellalix.app.model.api.response.product.Error e = response.getErrors()[0];
                String errRes = response.getResultCode();
                errorCode = e.getErrorCode();
            }

            // Result codes are checked only for HTTP 200; other statuses go straight to rendering
            // whatever result the response holds.
            if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                // 000 and 050 go on to rendering, except 050 with PROD_AW_00001, which shows the
                // no-store-info dialog and goes back whatever the dialog returns.
                if ("000".equals(resultCode) || "050".equals(resultCode)) {
                    if ("050".equals(resultCode) && "PROD_AW_00001".equals(errorCode)) {
                        ErrorDialogFragment.showOneButtonDialog(
                                RC_NO_ACTION
                                , getFragmentManager()
                                , 0
                                , R.string.no_store_info
                                , R.string.ok
                                , new ActivityResultCallback() {
                                    @Override
                                    public void onResult(int requestCode, int resultCode, Bundle bundle) {
                                        navigateBack();
                                    }
                                });
                        return;
                    }
                } else if ("PROD_AE_00012".equals(errorCode) && "500".equals(resultCode)) {
                    String message = getString(R.string.appcenter_error_internal_server_error_prod_000078);
                    ErrorDialogFragment.showCommonErrorDialog(
                            RC_NO_ACTION
                            , this
                            , getFragmentManager()
                            , message
                            , false);
                    return;
                } else {
                    ErrorDialogFragment.showCommonErrorDialog(
                            REQUEST_NOT_MEMBER
                            , this
                            , getFragmentManager()
                            , ProductErrorMessages.getErrorMessage(response.getErrors())
                            , false);
                    return;
                }
            }

            // A missing result or shop leaves the map masked and the product list button hidden.
            if (response.getResult() == null) {
                return;
            }

            if (response.getResult().getShop() == null) {
                return;
            }

            final Shop shop = response.getResult().getShop();
            // If getView fails or returns null, as after the view is destroyed, handling ends
            // without touching any view.
            try {
                view = getView();
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }

            if (view == null) {
                return;
            }

            // 郵便番号
            zipView = (TextView) view.findViewById(R.id.store_zip);
            // The zip line is set only for a non-empty zip; otherwise the layout's text stays.
            if (shop.getZipNo() != null && !shop.getZipNo().isEmpty()) {
                zipView.setText("〒" + shop.getZipNo());
            }

            // 店舗名
            storeNameView = (TextView) view.findViewById(R.id.store_name);
            // A fixed suffix is appended to the name; the marker title below uses the same suffix.
            storeNameView.setText(shop.getShopName() + "店");

            // 住所
            addressView = (TextView) view.findViewById(R.id.store_address);
            addressView.setText(shop.getAddr());

            // 都道府県・コード(商品一覧で使うために保存)
            prefecture = shop.getTodoufuken();
            prefectureCode = shop.getTodoufukenCd();

            // 電話番号
            telView = (TextView) view.findViewById(R.id.store_tel);
            telView.setText(shop.getTelNo());

            // 営業時間
            businessHoursView = (TextView) view.findViewById(R.id.store_business_hours);
            // Entries are joined with newlines, for example ["A", "B"] gives "A\nB". A null or
            // empty list leaves the text as it was.
            if (shop.getBusinessTimeList() != null && !shop.getBusinessTimeList().isEmpty()) {
                String businessHours = "";
                for (int i = 0; i < shop.getBusinessTimeList().size(); i++) {
                    if (i > 0) {
                        businessHours = businessHours + "\n";
                    }
                    businessHours = businessHours + shop.getBusinessTimeList().get(i);
                }
                businessHoursView.setText(businessHours);
            }

            // 備考
            remarksView = (TextView) view.findViewById(R.id.store_remarks);
            // Unlike the hours, an empty remarks list still sets the text, to an empty string.
            if (shop.getComments() != null) {
                String remarks = "";
                for (int i = 0; i < shop.getComments().size(); i++) {
                    if (i > 0) {
                        remarks = remarks + "\n";
                    }
                    remarks = remarks + shop.getComments().get(i);
                }
                remarksView.setText(remarks);
            }

            // 在庫非表示フラグ
            stockNoDispFlag = shop.getStockNoDispFlg();

            // 地図アイコン
            ImageView storeMapIcon = (ImageView) view.findViewById(R.id.store_map_icon);
            storeMapIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The geo URI with 0,0 and a q query asks a map app to search for the address
                    // text. resolveActivity stops startActivity from being called when no app
                    // handles it. The analytics hit is sent either way.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + addressView.getText().toString());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(mapIntent);
                    }

                    getSEJApplication().sendGaHitOrScreen(
                            getString(R.string.event_category_store_detail),
                            getString(R.string.event_action_run_map_app),
                            shop.getShopId());
                }
            });

            // 電話アイコン
            ImageView storeTelIcon = (ImageView) view.findViewById(R.id.store_tel_icon);
            storeTelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and needs no call
                    // permission; the user places the call.
                    final String uriStr = "tel:" + telView.getText().toString();
                    Intent intentPhone = new Intent(Intent.ACTION_DIAL , Uri.parse(uriStr));
                    startActivity(intentPhone);

                    getSEJApplication().sendGaHitOrScreen(
                            getString(R.string.event_category_store_detail),
                            getString(R.string.event_action_run_tel_app),
                            shop.getShopId());
                }
            });

            servicesLayout = (LinearLayout) view.findViewById(R.id.store_service);
            netConveniBanner = (LinearLayout) view.findViewById(R.id.banner_net_conveni);
            npcBtn = (TextView) view.findViewById(R.id.net_conveni_link);
            // Wrapping the label in <u> and parsing it with Html.fromHtml underlines it.
            String str = "<u>" + npcBtn.getText() + "</u>";
            npcBtn.setText(Html.fromHtml(str));
            npcBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // npcボタンタッチ　ga
                    getSEJApplication().sendGaHitOrScreen(
                            getString(R.string.event_action_store_detail),
                            getString(R.string.event_action_7now_btn),
                            null);
                    // deeplink
                    Uri uri = Uri.parse(getString(R.string.url_scheme) + "://" + getString(R.string.url_scheme_host_oidc_7now));
                    // Opens a deep link built from the url_scheme string, "://" and the host
                    // string.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            petRecyclingBanner = (FrameLayout) view.findViewById(R.id.banner_pet_recycling);
            petRecyclingBanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Taps do nothing until the application has an AppProperty, which supplies the
                    // link URL under "environment_recycling".
                    AppProperty appProperty = getSEJApplication().getAppProperty();
                    if (appProperty == null) {
                        return;
                    }
                    if (isNavigationEnabled() && resumed) {

                        // Uses the same double-tap guard and post-resume gate as the product list
                        // button.
                        disableNavigationShort();
                        getSEJApplication().deferRestoreStartup();

                        getSEJApplication().sendGaHitOrScreen(
                                getString(R.string.event_category_store_detaile),
                                getString(R.string.event_action_store_detail_pet_recycling_tap),
                                shopId);

                        String url = appProperty.getLinkURL(getActivity(), "environment_recycling");
                        openInBrowser(url, null);
                    }
                }
            });

            // service
            FlexboxLayout flexbox = (FlexboxLayout) view.findViewById(R.id.store_services);
            // Cleared first so that a repeated response does not add the service rows twice.
            flexbox.removeAllViews();
            if (shop.getServices() != null) {
                for (Service service : shop.getServices()) {
                    // density converts dp to pixels; every size below is multiplied by it.
                    float scale = getContext().getResources().getDisplayMetrics().density;
                    float textWidth = 100;
                    float textSize = 12;

                    // 画面密度に応じて文字幅・サイズを調整
                    double iPhone6Plus = 2.625;
                    // With density exactly 2.625 the text keeps width 100 and size 12. Any other
                    // density up to 3.5 gets width 78 and size 10, and above 3.5 the defaults of
                    // 100 and 12 stay. For example, density 3.0 gives a text width of 78 * 3.0 =
                    // 234 px.
                    if (scale == iPhone6Plus) {
                        textWidth = 100;
                        textSize = 12;

                    } else if ((2.0 < scale && scale <= 3.5) || (scale <= 2.0)) {
                        textWidth = 78;
                        textSize = 10;
                    }

                    FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                            FlexboxLayout.LayoutParams.WRAP_CONTENT
                            , FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are 2 dp on the top, right and bottom, with none on the left; at
                    // density 3.0 each is (int)(6.0) = 6 px.
                    layoutParams.setMargins(0, (int)(2 * scale), (int)(2 * scale), (int)(2 * scale));

                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setLayoutParams(layoutParams);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setGravity(Gravity.CENTER_VERTICAL);

                    // The icon box is 20 x 30 dp, for example 60 x 90 px at density 3.0, and the
                    // icon is loaded into it from the service's URL.
                    ViewGroup.LayoutParams imageLayoutParams = new ViewGroup.LayoutParams(
                            (int)(20 * scale)
                            , (int)(30 * scale));
                    ImageView imageView = new ImageView(getContext());
                    imageView.setLayoutParams(imageLayoutParams);
                    String url = service.getServiceIconUrl();
                    ImageLoader.loadInto(this.getContext(), imageView, url);
                    imageView.setLayoutParams(imageLayoutParams);
                    linearLayout.addView(imageView);

                    ViewGroup.LayoutParams textLayoutparams = new ViewGroup.LayoutParams(
                            (int)(textWidth * scale)
                            , ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView textView = new TextView(getContext());
                    textView.setPadding((int)(2 * scale), (int)(2 * scale), (int)(2 * scale), (int)(2 * scale));
                    // setTextSize with a plain float value uses sp units.
                    textView.setTextSize(textSize);
                    textView.setText(service.getServiceName());
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setLayoutParams(textLayoutparams);
                    linearLayout.addView(textView);

                    flexbox.addView(linearLayout);

                    // Service names are matched exactly as strings to decide which banners to
                    // show; getServiceName must not return null here.
                    if (service.getServiceName().equals("７ＮＯＷ") || service.getServiceName().equals("ネットコンビニ")) {
                        hasNetConvenience = true;
                    }
                    if (service.getServiceName().equals("ペットボトル回収機")) {
                        hasPetRecycling = true;
                    }
                }

                // Each banner is shown when a matching service was found and otherwise removed
                // from servicesLayout. The two flags are fields that this class only ever sets to
                // true. When the shop has no service list, neither banner is touched.
                if (hasNetConvenience) {
                    netConveniBanner.setVisibility(View.VISIBLE);
                } else {
                    servicesLayout.removeView(netConveniBanner);
                }

                if (hasPetRecycling) {
                    petRecyclingBanner.setVisibility(View.VISIBLE);
                } else {
                    servicesLayout.removeView(petRecyclingBanner);
                }
            }

            final String latitude = shop.getLat();
            final String longitude = shop.getLon();

            boolean isNewIconFlg = false;
            int icon_id = R.drawable.icon_map_marker_711;
            // Only the exact flag "1" picks the new-store marker icon and marks the StoreItem as
            // new.
            if (shop.getNewIconFlg() != null && shop.getNewIconFlg().equals("1")) {
                icon_id = R.drawable.icon_map_marker_711_new;
                isNewIconFlg = true;
            }

            // 店舗の位置
            if (latitude != null && longitude != null) {
                // The marker is placed only when both coordinates are present. Double.valueOf
                // throws NumberFormatException if either string is not a number.
                final StoreItem storeItem =
                        new StoreItem("0"
                                , shop.getShopName()
                                , ""
                                , shop.getAddr()
                                , shop.getTelNo()
                                , null
                                , new LatLng(Double.valueOf(shop.getLat()), Double.valueOf(shop.getLon()))
                                , isNewIconFlg);
                // googleMap is non-null here because this request was started from onMapReady.
                final GoogleMap googleMap = this.googleMap;
                final Marker marker =
                        googleMap.addMarker(
                                new MarkerOptions()
                                        .title(storeItem.getName() + "店")
                                        .position(storeItem.getLatLng())
                                        .icon(BitmapDescriptorFactory.fromResource(icon_id))
                                        .zIndex(2));
                // Attaches the StoreItem to the marker as its tag.
                marker.setTag(storeItem);
                // Zoom level 17 centers the camera close in on the shop.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        storeItem.getLatLng()
                        , 17.0F));
            }

            View productListButtonArea	= view.findViewById(R.id.product_list_button_area);
            Button productListButton	= (Button) view.findViewById(R.id.product_list_button);
            // Only "0" hides the product list button; null or any other flag shows it.
            if (stockNoDispFlag != null && stockNoDispFlag.equals("0")) {
                productListButtonArea.setVisibility(View.GONE);
                productListButton.setVisibility(View.GONE);
            } else {
                productListButtonArea.setVisibility(View.VISIBLE);
                productListButton.setVisibility(View.VISIBLE);
            }

            // The mask is removed only once the detail has been rendered.
            maskView.setVisibility(View.GONE);

        	// The user's position is shown only when fine location permission is granted.
        	enableMyLocation();

        	// ログイン時はお気に入りリスト取得
        	String sessionId = getSessionId();

        	shopName = shop.getShopName();

            // マイショップ
            myShopArea = (LinearLayout) view.findViewById(R.id.my_shop_area);
            myShopArea.setVisibility(View.GONE);
            myShopButton = (Button) view.findViewById(R.id.btn_my_shop);
            // A null flag or "0" enables favorites; any other value disables them.
            if (shop.getFavoriteShopNoDispFlg() == null) {
            	favoriteEnabled = true;
            } else {
            	if (shop.getFavoriteShopNoDispFlg().equals("0")) {
                	favoriteEnabled = true;
                } else {
                	favoriteEnabled = false;
                }
            }
            maxLimitView = (TextView) view.findViewById(R.id.text_my_shop_max_limit);
            // The area and limit text start hidden; the favorite list response decides whether to
            // show them.
            maxLimitView.setVisibility(View.GONE);

        	// ログインしていないときはお気に入りボタンが表示されない
        	if (sessionId == null) {
        		return;
        	}

        	// For a logged-in user the favorite list is fetched next, and its response sets up the
        	// my-shop button.
        	FavoriteShopListTask.create(getActivity(), REQUEST_CODE_FAVORITE, sessionId, this);
    	} else if (REQUEST_CODE_FAVORITE == requestCode) {
            if (responseModel == null) {
                return;
            }
            GetFavoriteShopListResponse response = (GetFavoriteShopListResponse)responseModel;
            CommonInfo commonInfo = response.getCommonInfo();
            // The result code here comes from commonInfo, which must be non-null. 000 and 050 go
            // on; known pairs of message code and result code show their own messages; 054 errors
            // end silently; anything else shows the server's message.
            String resultCode = response.getCommonInfo().getResultCode();
            if ("000".equals(resultCode) || "050".equals(resultCode)) {
            } else if ("ME_SZZ_AE00002".equals(commonInfo.getMessageCode()) && "901".equals(commonInfo.getResultCode())) {
            	// These dialogs report to onResult: REQUEST_NOT_MEMBER goes back and
            	// RC_REFLESH_TOKEN_NOT_FOUND_ERROR logs the user out.
            	String message = getString(R.string.appcenter_error_common);
            	ErrorDialogFragment.showCommonErrorDialog(
            			REQUEST_NOT_MEMBER
                        , this
            			, getFragmentManager()
                        , message
                        , false);
            	return;
            } else if ("ME_SZZ_AI00161".equals(commonInfo.getMessageCode()) && "052".equals(commonInfo.getResultCode())) {
        		String message = getString(R.string.appcenter_error_request_param_prod_000064);
            	ErrorDialogFragment.showCommonErrorDialog(
            			RC_REFLESH_TOKEN_NOT_FOUND_ERROR
                        , this
            			, getFragmentManager()
                        , message
                        , false);
            	return;
            } else if ("ME_SZZ_AE00013".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
        		String message = getString(R.string.appcenter_error_require_login);
            	ErrorDialogFragment.showCommonErrorDialog(
            			RC_REFLESH_TOKEN_NOT_FOUND_ERROR
                        , this
            			, getFragmentManager()
                        , message
                        , false);
            	return;
            } else if ("ME_SZZ_AE00009".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
        		String message = getString(R.string.appcenter_error_request_param);
            	ErrorDialogFragment.showCommonErrorDialog(
            			REQUEST_NOT_MEMBER
                        , this
            			, getFragmentManager()
                        , message
                        , false);
            	return;
            } else if ("ME_SZZ_AE00010".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
        		String message = getString(R.string.appcenter_error_request_param_other);
            	ErrorDialogFragment.showCommonErrorDialog(
            			REQUEST_NOT_MEMBER
                        , this
            			, getFragmentManager()
                        , message
                        , false);
            	return;
            } else if ("ME_SZZ_AW00004".equals(commonInfo.getMessageCode()) && "900".equals(commonInfo.getResultCode())) {
        		String message = getString(R.string.appcenter_error_service_warning);
            	ErrorDialogFragment.showCommonErrorDialog(
            			REQUEST_NOT_MEMBER
                        , this
            			, getFragmentManager()
                        , message
                        , false);
            	return;
            } else if ("ME_SZZ_AE00003".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
        		String message = getString(R.string.appcenter_error_common_other);
            	ErrorDialogFragment.showCommonErrorDialog(
            			REQUEST_NOT_MEMBER
                        , this
            			, getFragmentManager()
                        , message
                        , false);
            	return;
            } else if (ApiError.isError054(commonInfo)) {
                // A 054 error returns without a dialog and leaves the my-shop area hidden and
                // favoriteState unchanged.
                return;
            } else {
            	String errorMessage = response.getCommonInfo().getDialogErrorMessage();
            	ErrorDialogFragment.showCommonErrorDialog(
            			REQUEST_NOT_MEMBER
                        , this
            			, getFragmentManager()
                        , errorMessage
                        , false);
            	return;
            }

        	String sessionId = getSessionId();
        	// favoriteEnabled, taken from the shop detail, decides whether the area shows at all.
        	if (!favoriteEnabled) {
        		myShopArea.setVisibility(View.GONE);
        		maxLimitView.setVisibility(View.GONE);
        	} else {
        		myShopArea.setVisibility(View.VISIBLE);
        	}

        	// ログインしていないときはお気に入りボタンが表示されない
        	if (sessionId != null && sessionId.length() > 0) {
            	// A non-empty session starts in the add state (1); the list check below may change
            	// it.
            	myShopButton.setBackgroundResource(R.drawable.btn_add_my_shop_on);
        		favoriteState = 1;
        	} else {
        		myShopArea.setVisibility(View.GONE);
        		favoriteState = 0;
        	}

        	// A new listener is set on every list response, with the current session ID.
        	myShopButton.setOnClickListener(new FavoriteButtonListener(this, sessionId));

            // Without service info the button stays in the add state set above.
            if (response.getServiceInfo() == null) {
                return;
            }
            FavoriteShopList favoriteShopList = (FavoriteShopList)response.getServiceInfo();
            ArrayList<FavoriteShopInfo> shopInfos = favoriteShopList.getFavoriteShopList();
            // お気に入り登録済判定
            if (shopInfos != null && shopInfos.size() > 0) {
            	// 上限数判定
            	if (shopInfos.size() >= 10) {
                	// お気に入り登録されているショップかどうか判定
                    boolean match = false;
                    // At the limit of 10, a shop already in the list offers removal (3). Otherwise
                    // adding is blocked (2): the button shows its off image and the limit text
                    // appears. For example, 10 entries without this shopId give state 2.
                    for (FavoriteShopInfo shopInfo : shopInfos) {
                    	if (shopId.equals(shopInfo.getShopId())) {
                    		match = true;
                    		break;
                    	}
                    }
                    if (match) {
                    	myShopButton.setBackgroundResource(R.drawable.btn_remove_my_shop);
                    	favoriteState = 3;
        	        	maxLimitView.setVisibility(View.GONE);
                    } else {
                		myShopButton.setBackgroundResource(R.drawable.btn_add_my_shop_off);
                		favoriteState = 2;
                		maxLimitView.setVisibility(View.VISIBLE);
                    }
                } else {
                	// 現在のお気に入りリスト数が10未満の場合は上限メッセージを表示しない
                	maxLimitView.setVisibility(View.GONE);
                    // お気に入り登録されているショップかどうか判定
                    boolean match = false;
                    // Below 10, the same membership check picks removal (3) or add (1), and the
                    // limit text stays hidden.
                    for (FavoriteShopInfo shopInfo : shopInfos) {
                    	if (shopId.equals(shopInfo.getShopId())) {
                    		match = true;
                    		break;
                    	}
                    }
                    if (match) {
                    	myShopButton.setBackgroundResource(R.drawable.btn_remove_my_shop);
                    	favoriteState = 3;
                    } else {
                    	myShopButton.setBackgroundResource(R.drawable.btn_add_my_shop_on);
                    	favoriteState = 1;
                    }
                }
            } else {
            	// A null or empty list means nothing is registered, so the state is add (1).
            	myShopButton.setBackgroundResource(R.drawable.btn_add_my_shop_on);
            	favoriteState = 1;
            }
            Logger.logWithTag("GetFavoriteShopListResponse", responseModel);
    	} else if (REQUEST_CODE_FAVORITE_REGIST == requestCode) {
            if (responseModel == null) {
                return;
            }
            // Add response: result codes are checked only for HTTP 200, and 050 always stops here.
            // ME_SFM_AE00001 shows a message, ME_SFM_AE00002 ends silently, and others show a
            // common message. Most error dialogs here use RC_NO_ACTION, so the screen stays; the
            // refresh-token and login cases log out, and the catch-all goes back.
            RegistFavoriteShopResponse response = (RegistFavoriteShopResponse)responseModel;
            CommonInfo commonInfo = response.getCommonInfo();
            String resultCode = response.getCommonInfo().getResultCode();
            if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                if ("000".equals(resultCode) || "050".equals(resultCode)) {
                	if ("050".equals(resultCode)) {
                        if ("ME_SFM_AE00001".equals(response.getCommonInfo().getMessageCode())) {
                    		String message = getString(R.string.appcenter_error_internal_server_error_prod_002049);
                        	ErrorDialogFragment.showCommonErrorDialog(
                        			RC_NO_ACTION
                                    , this
                        			, getFragmentManager()
                                    , message
                                    , false);
                        	return;
                        } else if ("ME_SFM_AE00002".equals(response.getCommonInfo().getMessageCode())) {
                            return;
                        } else {
                        	ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), getString(R.string.appcenter_error_common));
                            return;
                        }
                	}
            	} else if ("ME_SZZ_AE00002".equals(commonInfo.getMessageCode()) && "901".equals(commonInfo.getResultCode())) {
                	String message = getString(R.string.appcenter_error_common);
                	ErrorDialogFragment.showCommonErrorDialog(
                			RC_NO_ACTION
                            , this
                			, getFragmentManager()
                            , message
                            , false);
                	return;
                } else if ("ME_SZZ_AI00161".equals(commonInfo.getMessageCode()) && "052".equals(commonInfo.getResultCode())) {
            		String message = getString(R.string.appcenter_error_request_param_prod_000064);
                	ErrorDialogFragment.showCommonErrorDialog(
                			RC_REFLESH_TOKEN_NOT_FOUND_ERROR
                            , this
                			, getFragmentManager()
                            , message
                            , false);
                	return;
                } else if ("ME_SZZ_AE00013".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
            		String message = getString(R.string.appcenter_error_require_login);
                	ErrorDialogFragment.showCommonErrorDialog(
                			RC_REFLESH_TOKEN_NOT_FOUND_ERROR
                            , this
                			, getFragmentManager()
                            , message
                            , false);
                	return;
                } else if ("ME_SZZ_AE00009".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
            		String message = getString(R.string.appcenter_error_request_param);
                	ErrorDialogFragment.showCommonErrorDialog(
                			RC_NO_ACTION
                            , this
                			, getFragmentManager()
                            , message
                            , false);
                	return;
                } else if ("ME_SZZ_AE00010".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
            		String message = getString(R.string.appcenter_error_request_param_other);
                	ErrorDialogFragment.showCommonErrorDialog(
                			RC_NO_ACTION
                            , this
                			, getFragmentManager()
                            , message
                            , false);
                	return;
                } else if ("ME_SZZ_AW00004".equals(commonInfo.getMessageCode()) && "900".equals(commonInfo.getResultCode())) {
            		String message = getString(R.string.appcenter_error_service_warning);
                	ErrorDialogFragment.showCommonErrorDialog(
                			RC_NO_ACTION
                            , this
                			, getFragmentManager()
                            , message
                            , false);
                	return;
                } else if ("ME_SZZ_AE00003".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
            		String message = getString(R.string.appcenter_error_common_other);
                	ErrorDialogFragment.showCommonErrorDialog(
                			RC_NO_ACTION
                            , this
                			, getFragmentManager()
                            , message
                            , false);
                	return;
                } else if (ApiError.isError054(commonInfo)) {
                    return;
                } else {
                	String errorMessage = response.getCommonInfo().getDialogErrorMessage();
                	ErrorDialogFragment.showCommonErrorDialog(
                			REQUEST_NOT_MEMBER
                            , this
                			, getFragmentManager()
                            , errorMessage
                            , false);
                	return;
                }
            }

            // リスト取得
            favoriteState = 3;
            // After a successful add, or any status other than 200, the state becomes 3 and the
            // list is fetched again; that response settles the final state.
            String sessionId = getSessionId();
            FavoriteShopListTask.create(getActivity(), REQUEST_CODE_FAVORITE, sessionId, this);
        } else if (REQUEST_CODE_FAVORITE_REMOVE == requestCode) {
            if (responseModel == null) {
                return;
            }
            // Remove response: unlike the add handler, 050 with ME_SFM_AE00001 shows
            // FavoriteLimitDialog and continues, and ME_SFM_AE00002 also continues. Any other 050
            // message code stops with a common message.
            RegistFavoriteShopResponse response = (RegistFavoriteShopResponse)responseModel;
            CommonInfo commonInfo = response.getCommonInfo();
            String resultCode = response.getCommonInfo().getResultCode();
            if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                if ("000".equals(resultCode) || "050".equals(resultCode)) {
                	if ("050".equals(resultCode)) {
                        if ("ME_SFM_AE00001".equals(response.getCommonInfo().getMessageCode())) {
                        	FavoriteLimitDialog dialogFragment = new FavoriteLimitDialog();
                			dialogFragment.show(getFragmentManager(), null);
                        } else if (!"ME_SFM_AE00002".equals(response.getCommonInfo().getMessageCode())) {
                        	ErrorDialogFragment.showCommonErrorMessage(getFragmentManager(), getString(R.string.appcenter_error_common));
                            return;
                        }
                	}
            	} else if ("ME_SZZ_AE00002".equals(commonInfo.getMessageCode()) && "901".equals(commonInfo.getResultCode())) {
                	String message = getString(R.string.appcenter_error_common);
                	ErrorDialogFragment.showCommonErrorDialog(
                			RC_NO_ACTION
                            , this
                			, getFragmentManager()
                            , message
                            , false);
                	return;
                } else if ("ME_SZZ_AI00161".equals(commonInfo.getMessageCode()) && "052".equals(commonInfo.getResultCode())) {
            		String message = getString(R.string.appcenter_error_request_param_prod_000064);
                	ErrorDialogFragment.showCommonErrorDialog(
                			RC_REFLESH_TOKEN_NOT_FOUND_ERROR
                            , this
                			, getFragmentManager()
                            , message
                            , false);
                	return;
                } else if ("ME_SZZ_AE00013".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
            		String message = getString(R.string.appcenter_error_require_login);
                	ErrorDialogFragment.showCommonErrorDialog(
                			RC_REFLESH_TOKEN_NOT_FOUND_ERROR
                            , this
                			, getFragmentManager()
                            , message
                            , false);
                	return;
                } else if ("ME_SZZ_AE00009".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
            		String message = getString(R.string.appcenter_error_request_param);
                	ErrorDialogFragment.showCommonErrorDialog(
                			RC_NO_ACTION
                            , this
                			, getFragmentManager()
                            , message
                            , false);
                	return;
                } else if ("ME_SZZ_AE00010".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
            		String message = getString(R.string.appcenter_error_request_param_other);
                	ErrorDialogFragment.showCommonErrorDialog(
                			RC_NO_ACTION
                            , this
                			, getFragmentManager()
                            , message
                            , false);
                	return;
                } else if ("ME_SZZ_AW00004".equals(commonInfo.getMessageCode()) && "900".equals(commonInfo.getResultCode())) {
            		String message = getString(R.string.appcenter_error_service_warning);
                	ErrorDialogFragment.showCommonErrorDialog(
                			RC_NO_ACTION
                            , this
                			, getFragmentManager()
                            , message
                            , false);
                	return;
                } else if ("ME_SZZ_AE00003".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
            		String message = getString(R.string.appcenter_error_common_other);
                	ErrorDialogFragment.showCommonErrorDialog(
                			RC_NO_ACTION
                            , this
                			, getFragmentManager()
                            , message
                            , false);
                	return;
                } else if (ApiError.isError054(commonInfo)) {
                    return;
                } else {
                	String errorMessage = response.getCommonInfo().getDialogErrorMessage();
                	ErrorDialogFragment.showCommonErrorDialog(
                			REQUEST_NOT_MEMBER
                            , this
                			, getFragmentManager()
                            , errorMessage
                            , false);
                	return;
                }
            }

            // リスト取得
            favoriteState = 1;
            // The state becomes 1, and the list is fetched again to settle the button.
            String sessionId = getSessionId();
            FavoriteShopListTask.create(getActivity(), REQUEST_CODE_FAVORITE, sessionId, this);
    	}
    }

    @Override
    public void onResponseError(int requestCode, int httpStatusCode, CommonInfo commonInfo, MbaasException mbe) {
        if (REQUEST_CODE_FAVORITE == requestCode) {

            // A failed list request sets state 0, so taps on the my-shop button do nothing.
            favoriteState = 0;

            // A dialog is shown only when both the result code and the message code are non-empty;
            // otherwise the failure is silent apart from the state reset.
            if (commonInfo.getResultCode() != null && !commonInfo.getResultCode().isEmpty()) {
                if (commonInfo.getMessageCode() != null && !commonInfo.getMessageCode().isEmpty()) {
                    if ("ME_SZZ_AE00002".equals(commonInfo.getMessageCode()) && "901".equals(commonInfo.getResultCode())) {
                        String message = getString(R.string.appcenter_error_common);
                        ErrorDialogFragment.showCommonErrorDialog(
                                REQUEST_NOT_MEMBER
                                , this
                                , getFragmentManager()
                                , message
                                , false);
                        return;
                    } else if ("ME_SZZ_AI00161".equals(commonInfo.getMessageCode()) && "052".equals(commonInfo.getResultCode())) {
                        // For this pair and for the catch-all, the message comes from
                        // ApiError.getDisplayMessage instead of a fixed string.
                        String message = ApiError.getDisplayMessage(getActivity(), httpStatusCode, commonInfo);
                        ErrorDialogFragment.showCommonErrorDialog(
                                RC_REFLESH_TOKEN_NOT_FOUND_ERROR
                                , this
                                , getFragmentManager()
                                , message
                                , false);
                        return;
                    } else if ("ME_SZZ_AE00013".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
                        String message = getString(R.string.appcenter_error_require_login);
                        ErrorDialogFragment.showCommonErrorDialog(
                                RC_REFLESH_TOKEN_NOT_FOUND_ERROR
                                , this
                                , getFragmentManager()
                                , message
                                , false);
                        return;
                    } else if ("ME_SZZ_AE00009".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
                        String message = getString(R.string.appcenter_error_request_param);
                        ErrorDialogFragment.showCommonErrorDialog(
                                REQUEST_NOT_MEMBER
                                , this
                                , getFragmentManager()
                                , message
                                , false);
                        return;
                    } else if ("ME_SZZ_AE00010".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
                        String message = getString(R.string.appcenter_error_request_param_other);
                        ErrorDialogFragment.showCommonErrorDialog(
                                REQUEST_NOT_MEMBER
                                , this
                                , getFragmentManager()
                                , message
                                , false);
                        return;
                    } else if ("ME_SZZ_AW00004".equals(commonInfo.getMessageCode()) && "900".equals(commonInfo.getResultCode())) {
                        String message = getString(R.string.appcenter_error_service_warning);
                        ErrorDialogFragment.showCommonErrorDialog(
                                REQUEST_NOT_MEMBER
                                , this
                                , getFragmentManager()
                                , message
                                , false);
                        return;
                    } else if ("ME_SZZ_AE00003".equals(commonInfo.getMessageCode()) && "500".equals(commonInfo.getResultCode())) {
                        String message = getString(R.string.appcenter_error_common_other);
                        ErrorDialogFragment.showCommonErrorDialog(
                                REQUEST_NOT_MEMBER
                                , this
                                , getFragmentManager()
                                , message
                                , false);
                        return;
                    } else if (ApiError.isError054(commonInfo)) {
                        return;
                    } else {
                        String message = ApiError.getDisplayMessage(getActivity(), httpStatusCode, commonInfo);
                        ErrorDialogFragment.showCommonErrorDialog(
                                RC_NO_ACTION
                                , this
                                , getFragmentManager()
                                , message
                                , false);
                        return;
                    }
                }
            }


        } else {
            // Errors for the shop detail, add and remove requests are left to the base class.
            super.onResponseError(requestCode, httpStatusCode, commonInfo, mbe);
        }
    }

    private void enableMyLocation() {

        // setMyLocationEnabled needs location permission. Only fine permission is checked here, so
        // with coarse permission alone the my-location layer stays off.
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
            }
        }
    }

    /**
     * Set while the service rows are built; once true, each flag stays true for the life of this
     * fragment.
     */
    private boolean hasNetConvenience = false;

    private boolean hasPetRecycling = false;

}
