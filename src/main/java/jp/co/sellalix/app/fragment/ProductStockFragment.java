/*
 * Shows where one product is in stock: a map with store markers sits above a bottom-sheet list,
 * and both are fed by StockFromItemFetcher requests that use request code 305. onResponseSuccess
 * handles each reply: it rebuilds the shared stocks list, notifies the adapter and redraws the
 * markers through refreshMarkers. The map centres on the device's last known location when a
 * location permission is granted and location mode is on; otherwise it centres on the member's
 * residence prefecture, looked up in three parallel resource arrays. Startup goes through
 * onViewCreated, getMapAsync, onMapReady, requestLocationPermission and moveToCurrentLocation; the
 * first onCameraIdle then records the search radius and repeats the location step, which this time
 * can send the first fetch. Later camera-idle events send a fetch whose radius is half the visible
 * diagonal, gated by the suppressCameraIdle and skipNextCameraIdle flags that camera moves made by
 * this code and the response handlers set and clear.
 */
package jp.co.sellalix.app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.network.product.StockFromItemFetcher;
import app.omni.OmniRequest;
import app.dialog.ErrorDialogFragment;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.LightScale;
import jp.co.sellalix.app.common.LocationUtils;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.ProductListener;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.fragment.adapter.StockListAdapter;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.product.Stock;
import jp.co.sellalix.app.model.api.response.product.StockFromItemResponse;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.store.StockItem;
import jp.co.sellalix.app.util.LockableBottomSheetBehavior;
import jp.co.sellalix.app.util.LockableNestedScrollView;
import jp.co.sellalix.app.util.ProductErrorMessages;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

/**
 * The fragment registers itself as every map, location, Play services, application and list-row
 * listener it needs, so all callbacks arrive on the main-thread methods below and share the same
 * fields without locking.
 */
public class ProductStockFragment extends BaseFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnMapReadyCallback, ProductListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, StockListAdapter.StockActionListener {

    /**
     * Both location permissions are requested together under request code 400;
     * onRequestPermissionsResult treats any single denial as a denial of the whole request.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The base zoom comes from LightScale; it is the starting currentZoom and the zoom used by the
     * location and search-result camera moves.
     */
    private static final float DEFAULT_ZOOM = LightScale.getBaseScale();
    private ImageView myLocationButton;
    private EditText searchEditText;
    /**
     * Set by markLocationResolved and onLocationChanged; while it stays false, each
     * refreshToolbarAndLoading call runs getLocation again.
     */
    private boolean locationResolved;
    private GoogleApiClient googleApiClient;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Filled only from the fused provider's last known location; the fetch calls and
     * onStockItemClick use it as the user's position, falling back to the residence prefecture
     * while it is null.
     */
    private Location lastLocation;
    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * These three arrays are read by index: the code at index i belongs to the latitude and
     * longitude at the same index, and index 0 is the fallback whenever no code matches.
     */
    private String[] prefectureCodes;
    private String[] prefectureLatitudes;
    private String[] prefectureLongitudes;

    private String itemId;
    private String genreCode;
    private String itemName;
    private String itemPictureUrl;
    private String fromScreen;

    private View rootView;
    private TextView productNameView;
    private ImageView productImageView;
    private ConstraintLayout bottomSheetLayout;
    private BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;
    private LockableNestedScrollView nestedScrollView;
    private ConstraintLayout allAreaLayout;
    private View headerArea;
    private TextView headerTitleView;
    private ImageView upIconView;
    private ImageView googleLogoView;
    /**
     * Stays false for 800 ms after onViewCreated; until then the back key and the toolbar's left
     * button do nothing, so a tap made during the screen transition can't leave the screen.
     */
    private boolean screenReady = false;
    private ConstraintLayout mapViewContainer;
    /**
     * Zoom used by the residence-based camera move and by the nearest-distance zoom in
     * onResponseSuccess, which replaces it with LightScale.getScaleForLux of the nearest store
     * distance.
     */
    private float currentZoom = DEFAULT_ZOOM;
    /**
     * Last known map centre; onCameraIdle overwrites it, and code that needs it while it is still
     * null first fills it from the device fix or the residence prefecture.
     */
    private LatLng cameraCenter = null;
    /**
     * Markers currently on the map, in the same order as stocks after refreshMarkers; each
     * marker's tag is the StockItem it was built from, and the click and info-window code casts
     * the tag back to that type.
     */
    ArrayList<Marker> markers = new ArrayList<>();
    private ArrayList<StockItem> stocks = new ArrayList<>();
    /**
     * Selection state: selectedMarker is the marker whose info window is open, hasSelectedMarker
     * says whether that selection is active, and selectedStoreId lets a second tap on the same
     * store close the window.
     */
    private Marker selectedMarker;
    private StockListAdapter stockAdapter;
    private RecyclerView stockRecyclerView;
    private boolean hasSelectedMarker = false;
    /**
     * Set before every camera move this code makes and before each idle-driven fetch, and cleared
     * by the 050, success, network-error and response-error paths, so camera-idle events that fire
     * while a request is pending send no second request.
     */
    private boolean suppressCameraIdle = false;
    /**
     * Starts true, so the first successful response zooms to the nearest store; onCameraIdle then
     * consumes the flag once, and the idle caused by that zoom sends no new fetch.
     */
    private boolean skipNextCameraIdle = true;
    /**
     * True until the first onCameraIdle; moveToCurrentLocation moves the camera but skips the
     * fetch while it is set, because the map can't yet report a visible region to size the radius.
     */
    private boolean firstCameraIdle = true;
    /**
     * Replaced at the first camera idle by half the visible diagonal; later location and
     * search-result fetches send this value, while idle-driven fetches send lastSearchRadius.
     */
    private int searchRadius = 800;  // Initial 800m
    private int lastSearchRadius = 800;
    /**
     * Keeps the 040 dialog from being shown again once a later response has got past the 040 and
     * 050 checks.
     */
    private boolean foreignCountryErrorShown = false;
    /**
     * Store id chosen on the search screen; the next successful response opens that store's marker
     * and then clears the id.
     */
    private String pendingStoreId = null;
    private String selectedStoreId = null;

    /**
     * Packs the item fields under the same keys that onCreate reads back; the from value decides
     * the toolbar's left button type.
     */
    public static Bundle buildArguments(Context context, String itemId,
                                        String genreCode,
                                        String itemName,
                                        String itemPictureUrl,
                                        String from) {
        Bundle args = new Bundle();
        args.putString("item_id", itemId);
        args.putString("genre_code", genreCode);
        args.putString("item_name", itemName);
        args.putString("item_picture_url", itemPictureUrl);
        args.putString("from", from);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the item fields stay null, so the fetch calls send null item and genre
        // values and the header shows no product name.
        if (getArguments() != null) {
            itemId = getArguments().getString("item_id");
            genreCode = getArguments().getString("genre_code");
            itemName = getArguments().getString("item_name");
            itemPictureUrl = getArguments().getString("item_picture_url");
            fromScreen = getArguments().getString("from");
        }
        isCreated = false;
        // The resource arrays are loaded once here; the prefecture lookups below parse their
        // entries with Integer.parseInt and Double.parseDouble.
        prefectureCodes = getResources().getStringArray(R.array.prefectures_code);
        getString(R.string.url_store);
        prefectureLatitudes = getResources().getStringArray(R.array.store_prefectures_latitude);
        prefectureLongitudes = getResources().getStringArray(R.array.store_prefectures_longitude);

        waitingForLocation = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept so that onMapClick can take a window token from it to hide the
        // keyboard.
        rootView = inflater.inflate(R.layout.fragment_product_stock, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Logger.logInfo("start");
        super.onViewCreated(view, savedInstanceState);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        nestedScrollView.setScrollingEnabled(false);
        mapViewContainer = view.findViewById(R.id.mapViewContainer);
        mapViewContainer.setNestedScrollingEnabled(false);
        mapView = view.findViewById(R.id.mapView);
        // MapView needs the host lifecycle forwarded to it: onCreate is passed the saved state,
        // and resuming right away lets the map render before the fragment's own onResume;
        // getMapAsync ends in onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);
        mapView.setNestedScrollingEnabled(false);

        // The fused client gives moveToCurrentLocation its last known location; the separate
        // GoogleApiClient path started in getLocation only gets live updates to fill cameraCenter.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        myLocationButton = view.findViewById(R.id.my_location_button);
        // The custom button either asks for permission or, when no request is needed, recentres
        // the map through moveToCurrentLocation.
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logInfo("mMyLocationButton onClick");
                requestLocationPermission();
                getApp().sendGa4Hit(getString(R.string.event_category_products_stock), getString(R.string.event_action_current_location), null);
            }
        });
        searchEditText = view.findViewById(R.id.search_text);
        // Only the key-up of Enter acts, so a search opens once per key press and not again on key
        // down.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String searchKeyword = searchEditText.getText().toString();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    getApp().sendGa4Hit(getString(R.string.event_category_products_stock), getString(R.string.event_action_products_stock_search), searchKeyword);
                    FragmentManager fragmentManager = getParentFragmentManager();
                    LatLng center = null;
                    if (lastLocation != null) {
                        center = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                    // The search is centred on the last device fix when there is one and null
                    // otherwise; target request code 304 sends its result back to
                    // onActivityResult.
                    Fragment searchFragment = SearchResultFragment.newInstance(getContext(), "", searchKeyword, center, null);
                    searchFragment.setTargetFragment(ProductStockFragment.this, 304);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.replace(R.id.container, searchFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    // The field is cleared as the search screen opens, and onActivityResult clears
                    // it again when the user returns.
                    searchEditText.setText("");
                    return true;
                }
                return false;
            }
        });
        // 店舗リスト関連
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The adapter shares the stocks list object itself, so onResponseSuccess only has to clear
        // and refill that list and call notifyDataSetChanged.
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        stockRecyclerView = view.findViewById(R.id.stockRecyclerView);
        stockRecyclerView.setLayoutManager(layoutManager);
        stockAdapter = new StockListAdapter(getContext(), this, stocks);
        stockRecyclerView.setAdapter(stockAdapter);
        setupStockListScroll();
        // bottomsheet関連
        allAreaLayout = (ConstraintLayout) view.findViewById(R.id.all_area_layout);
        bottomSheetLayout = (ConstraintLayout) view.findViewById(R.id.bottom_sheet_layout);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        // A half-expanded sheet covers 40 percent of its parent; adjustLatLngForSheet and the
        // global-layout code below use the same ratio to work out offsets.
        bottomSheetBehavior.setHalfExpandedRatio(0.40f);
        googleLogoView = (ImageView) view.findViewById(R.id.google_logo);
        // Any state change, whether from a drag or from setBottomSheetState, updates the header
        // label, the arrow and the logo through onBottomSheetStateChanged.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                Logger.logInfo("onStateChanged");
                onBottomSheetStateChanged(newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // シートのスライド量に応じてpaddingを変更
                int extraPadding = (int) (((bottomSheetLayout.getMeasuredHeight() - bottomSheetBehavior.getPeekHeight()) * slideOffset));
                // slideOffset runs from 0 when collapsed to 1 when expanded; for example, a 1000
                // px sheet with a 200 px peek at offset 0.5 gives 200 + 800 × 0.5 = 600 px for the
                // logo margin.
                int totalPadding = bottomSheetBehavior.getPeekHeight() + extraPadding;
                setMapBottomPadding(totalPadding);
            }
        });
        // headerArea（リストを開く・閉じる項目）タップでBottomSheet開閉
        headerArea = view.findViewById(R.id.header_area);
        headerArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logInfo("mHeaderArea onClick");
                toggleBottomSheet();
            }
        });
        headerTitleView = view.findViewById(R.id.header_title);
        upIconView = view.findViewById(R.id.up_icon);
        Logger.logInfo("initial list mode");
        // The sheet starts half expanded; onMapReady requests the same state again once the map
        // exists.
        setBottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        // The cast applies only when the layout assigns LockableBottomSheetBehavior to the sheet;
        // with the plain behaviour there is nothing to unlock.
        if (bottomSheetBehavior instanceof LockableBottomSheetBehavior) {
            LockableBottomSheetBehavior lockableSheet = (LockableBottomSheetBehavior) bottomSheetBehavior;
            lockableSheet.setLocked(false);
        }
        // A one-shot layout pass that removes itself before doing any work, so the sizes it sets
        // don't start it again; by then productImageView, which is assigned further down, has been
        // measured.
        allAreaLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Logger.logInfo("onGlobalLayout()");
                        allAreaLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ViewGroup.LayoutParams params = nestedScrollView.getLayoutParams();
                        // The scroll area and the map get the height left under the product image;
                        // for example, an 1800 px area with a 400 px image gives both 1400 px.
                        params.height = allAreaLayout.getMeasuredHeight() - productImageView.getMeasuredHeight();
                        nestedScrollView.setLayoutParams(params);
                        ViewGroup.LayoutParams mapViewParams = mapView.getLayoutParams();
                        mapViewParams.height = params.height;
                        mapView.setLayoutParams(mapViewParams);
                        // HALF_EXPANDED状態のシートの高さを取得
                        int halfExpandedHeight = (int) (bottomSheetLayout.getMeasuredHeight() * bottomSheetBehavior.getHalfExpandedRatio());
                        // The logo margin starts at the half-expanded sheet height, e.g. 1000 px ×
                        // 0.40 = 400 px, matching the sheet's starting state.
                        setMapBottomPadding(halfExpandedHeight);
                        // The bottom-sheet callback doesn't report the starting state, so the
                        // header is synced here by hand.
                        onBottomSheetStateChanged(bottomSheetBehavior.getState());
                    }
                }
        );
        productNameView = view.findViewById(R.id.product_name);
        productNameView.setText(itemName);
        productImageView = view.findViewById(R.id.product_image);
        // If the picture fails to load, a fixed placeholder is shown with 26 dp of padding above
        // and below; a successful load needs no extra step.
        ImageLoader.loadWithTransform(
                getContext(),
                productImageView,
                itemPictureUrl,
                null,
                new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception exception) {
                        // プレースホルダー画像を表示
                        productImageView.setImageResource(R.drawable.stock_no_image_mini);
                        int padding = dpToPx(getContext(), 26);
                        productImageView.setPadding(0, padding, 0, padding);
                    }
                }
        );
        // The logo view takes the map's own watermark drawable when a child tagged GoogleWatermark
        // is found; if not, it keeps whatever the layout gave it.
        ImageView googleWatermark = mapView.findViewWithTag("GoogleWatermark");
        if (googleWatermark != null) {
            googleLogoView.setImageDrawable(googleWatermark.getDrawable());
        }

        // Andoridの「戻る」ボタンの挙動を上書き
        getView().setFocusableInTouchMode(true);
        // The root view must be focusable and focused, or its key listener never receives the back
        // key.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Every back-key press is consumed, even when the loading block or screenReady
                    // makes it do nothing, so the activity's default back handling never sees it
                    // on this screen.
                    if (!isLoadingBlocked() && screenReady) {
                        switch (getLeftButtonType()) {
                            case BACK:
                                // fall through;
                            case CLOSE:
                                navigateBack();
                                break;
                            case MENU:
                                Activity activity = getActivity();
                                if (activity instanceof MainActivity) {
                                    ((MainActivity) activity).closeDrawerAndRefresh();
                                }
                                break;
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // The Handler is created on the main thread here, so screenReady is set on the same thread
        // that reads it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                screenReady = true;
            }
        }, 800);
    }

    /**
     * Maps the current sheet state to the next one: expanded and half expanded both collapse, and
     * collapsed expands.
     */
    private void toggleBottomSheet() {
        int newState;
        switch (bottomSheetBehavior.getState()) {
            case BottomSheetBehavior.STATE_EXPANDED:
                newState = BottomSheetBehavior.STATE_COLLAPSED;
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                newState = BottomSheetBehavior.STATE_EXPANDED;
                break;
            case BottomSheetBehavior.STATE_HALF_EXPANDED:
                newState = BottomSheetBehavior.STATE_COLLAPSED;
                break;
            // Dragging, settling and other states give 0, which setBottomSheetState treats as
            // leaving the sheet alone.
            default:
                newState = 0;
        }
        setBottomSheetState(newState);
    }

    /**
     * Central place for changing the sheet state; the 0 sentinel lets toggleBottomSheet report
     * that nothing should change without a separate flag.
     */
    private void setBottomSheetState(int newState) {
        // 0 は状態を変更しない
        if (newState == 0) {
            return;
        }
        bottomSheetBehavior.setState(newState);
    }

    /**
     * Updates the header label, arrow rotation and Google logo for the three resting states; any
     * other state leaves them as they are.
     */
    private void onBottomSheetStateChanged(int newState) {
        switch (newState) {
            case BottomSheetBehavior.STATE_EXPANDED:
                Logger.logInfo("onStateChanged newState == BottomSheetBehavior.STATE_EXPANDED");
                headerTitleView.setText("リストを閉じる");
                upIconView.setRotation(180f);
                // The logo is hidden when the sheet is fully expanded, and the other two states
                // show it again.
                googleLogoView.setVisibility(View.INVISIBLE);
                break;
            case BottomSheetBehavior.STATE_HALF_EXPANDED:
                Logger.logInfo("onStateChanged newState == BottomSheetBehavior.STATE_HALF_EXPANDED");
                headerTitleView.setText("リストを閉じる");
                upIconView.setRotation(180f);
                // Returning the list to its first row when the sheet shrinks means the nearest
                // stores are the ones visible.
                stockRecyclerView.scrollToPosition(0);
                googleLogoView.setVisibility(View.VISIBLE);
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                Logger.logInfo("onStateChanged newState == BottomSheetBehavior.STATE_COLLAPSED");
                headerTitleView.setText("近隣順にリストを表示する");
                upIconView.setRotation(0f);
                stockRecyclerView.scrollToPosition(0);
                googleLogoView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Turns a fling at the top of the list into a sheet toggle, so that flinging past the first
     * row closes the expanded list instead of ending the scroll.
     */
    private void setupStockListScroll() {
        stockRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The toggle is skipped when the list can't scroll down, for example when every
                // row already fits, so a short list never collapses the sheet from here.
                if (!recyclerView.canScrollVertically(1)) {
                    return;
                }
                // The toggle needs both a fling (SETTLING) and a list resting at its top;
                // stopScroll ends the fling first so the list doesn't keep moving under the sheet.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING && !recyclerView.canScrollVertically(-1)) {
                    recyclerView.stopScroll();
                    toggleBottomSheet();
                }
            }
        });
    }

    /**
     * Moves the camera to the residence prefecture while keeping the current zoom; it is used when
     * permission is denied, before moveToCurrentLocation reruns the full location step.
     */
    private void moveToSavedResidence() {
        try {
            String code = null;
            SEJApplication application = getApp();
            if (application == null) {
                return;
            }
            // The code comes from the application when there is no member data, from the
            // common-info master record for SNS registrations, or from address code 1 for Omni
            // registrations; any other registration type leaves it null.
            MemberInfo mi = AppPreferences.getMemberInfo(application);
            if (mi == null || mi.getOVO() == null) {
                code = application.getResidenceCode();
            } else {
                if (OmniRequest.isSnsRegistration(mi.getOVO())) {
                    if (mi.getOVO().getAppCmnInfoMstInfo() != null) {
                        code = mi.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                    }
                } else if (OmniRequest.isOmniRegistration(mi.getOVO())) {
                    code = mi.getOVO().getMemberBasicInfo().getAddressCd1();
                }
            }
            // Index 0 is the fallback centre when no code is found or no entry matches.
            LatLng location = new LatLng(Double.parseDouble(prefectureLatitudes[0]), Double.parseDouble(prefectureLongitudes[0]));
            if (code != null) {
                for (int i = 0; i < prefectureCodes.length; i++) {
                    // Codes are compared as integers, so "13" and "013" match the same entry.
                    if (Integer.parseInt(code) == Integer.parseInt(prefectureCodes[i])) {
                        location = new LatLng(Double.parseDouble(prefectureLatitudes[i]), Double.parseDouble(prefectureLongitudes[i]));
                        break;
                    }
                }
            }
            float zoom = googleMap.getCameraPosition().zoom;
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));

        } catch (NumberFormatException e) {
            // A non-numeric code or coordinate lands here, and the camera is left where it was.
            e.printStackTrace();
        }
    }

    /**
     * True from the start of location updates in onConnected until the first onLocationChanged or
     * the 45-second timeout, whichever comes first.
     */
    private boolean waitingForLocation;

    /**
     * Recentres the map for the user's position and, once the first camera idle has passed,
     * fetches stock there; it dereferences googleMap, so it expects onMapReady to have run.
     */
    @SuppressLint("MissingPermission")
    private void moveToCurrentLocation(final float zoom) {
        Logger.logInfo("getDeviceLocation");
        try {
            // The residence branch is taken when neither location permission is granted or when
            // location mode is off, even if one permission is granted.
            int locationMode = LocationUtils.getLocationMode(getContext());
            if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) ||
                    LocationUtils.isLocationModeOff(locationMode)) {
                // 位置情報が使えない場合は居住地の都道府県を中心にする
                String code = null;
                // If the application object is missing, the method returns before any camera move
                // or fetch.
                SEJApplication application = getApp();
                if (application == null) {
                    return;
                }
                MemberInfo mi = AppPreferences.getMemberInfo(application);
                if (mi == null || mi.getOVO() == null) {
                    code = application.getResidenceCode();
                } else {
                    if (OmniRequest.isSnsRegistration(mi.getOVO())) {
                        if (mi.getOVO().getAppCmnInfoMstInfo() != null) {
                            code = mi.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                        }
                    } else if (OmniRequest.isOmniRegistration(mi.getOVO())) {
                        code = mi.getOVO().getMemberBasicInfo().getAddressCd1();
                    }
                }
                LatLng location = new LatLng(Double.parseDouble(prefectureLatitudes[0]), Double.parseDouble(prefectureLongitudes[0]));
                if (code != null) {
                    for (int i = 0; i < prefectureCodes.length; i++) {
                        if (Integer.parseInt(code) == Integer.parseInt(prefectureCodes[i])) {
                            location = new LatLng(Double.parseDouble(prefectureLatitudes[i]), Double.parseDouble(prefectureLongitudes[i]));
                            break;
                        }
                    }
                }
                // Set before moving the camera so that the idle event caused by this move sends no
                // second request; the fetch below, or a later response handler, is what clears it.
                suppressCameraIdle = true;
                currentZoom = DEFAULT_ZOOM;
                // Zooming first matters because toScreenAdjusted converts through the map's
                // current projection; the pixel offset is then worked out at the zoom the camera
                // ends up with.
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                // The camera centres on a point below the residence so that the residence itself
                // shows above the sheet.
                LatLng adjustLatLng = toScreenAdjusted(location, false);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(adjustLatLng, currentZoom));
                // On the first run the fetch is skipped; the first onCameraIdle clears the flag,
                // records the radius and calls this method again through
                // requestLocationPermission.
                if (firstCameraIdle) {
                    return;
                }
                // The search centre is shifted by the same sheet offset as the camera, while the
                // unshifted residence goes as the user's position in the last two arguments.
                LatLng searchLatLng = toScreenAdjusted(location, true);
                StockFromItemFetcher.create(getActivity(), 305,
                        genreCode,
                        itemId,
                        "" + searchLatLng.latitude,
                        "" + searchLatLng.longitude,
                        "" + searchRadius,
                        "" + location.latitude,
                        "" + location.longitude,
                        this);
            } else {
                // The last known location is read asynchronously, so the camera move and the fetch
                // happen in the completion callback, after this method has returned.
                fusedLocationClient.getLastLocation()
                        .addOnCompleteListener(
                                new OnCompleteListener<Location>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Location> task) {
                                        if (task.isSuccessful()) {
                                            lastLocation = task.getResult();
                                            // A successful task with a null result changes neither
                                            // the camera nor the list.
                                            if (lastLocation != null) {
                                                suppressCameraIdle = true;
                                                googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                                                LatLng adjustLatLng = toScreenAdjusted(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), false);
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(adjustLatLng, zoom));
                                                if (firstCameraIdle) {
                                                    return;
                                                }
                                                LatLng searchLatLng = toScreenAdjusted(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), true);
                                                StockFromItemFetcher.create(getActivity(), 305,
                                                        genreCode,
                                                        itemId,
                                                        "" + searchLatLng.latitude,
                                                        "" + searchLatLng.longitude,
                                                        "" + searchRadius,
                                                        "" + lastLocation.getLatitude(),
                                                        "" + lastLocation.getLongitude(),
                                                        ProductStockFragment.this);
                                            }
                                        } else {
                                            // When the task fails, the map falls back to the
                                            // residence prefecture at the requested zoom and the
                                            // built-in my-location button is turned off.
                                            Logger.logInfo("Current location is null. Using defaults.");
                                            Logger.logDebug("Exception: " + task.getException());
                                            suppressCameraIdle = true;
                                            googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                                            LatLng adjustLatLng = toScreenAdjusted(getDefaultLatLng(), false);
                                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(adjustLatLng, zoom));
                                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                                            if (firstCameraIdle) {
                                                return;
                                            }
                                            LatLng searchLatLng = toScreenAdjusted(getDefaultLatLng(), true);
                                            LatLng centerLatLng = getDefaultLatLng();
                                            StockFromItemFetcher.create(getActivity(), 305,
                                                    genreCode,
                                                    itemId,
                                                    "" + searchLatLng.latitude,
                                                    "" + searchLatLng.longitude,
                                                    "" + searchRadius,
                                                    "" + centerLatLng.latitude,
                                                    "" + centerLatLng.longitude,
                                                    ProductStockFragment.this);
                                        }
                                    }
                                });
            }
        } catch (SecurityException e) {
            // A revoked permission between the check and the call ends here; nothing moves and
            // nothing is fetched.
            Logger.logDebug("Exception: " + e.getMessage());
        }
    }

    /**
     * Resolves the residence prefecture's centre with the same code lookup as the methods above,
     * returning the index-0 entry when there is no application, no code or no match.
     */
    private LatLng getDefaultLatLng() {
        String code = null;
        // Unlike moveToSavedResidence, parse failures here are not caught, so a non-numeric code
        // throws to the caller.
        LatLng location = new LatLng(Double.parseDouble(prefectureLatitudes[0]), Double.parseDouble(prefectureLongitudes[0]));
        SEJApplication application = getApp();
        if (application == null) {
            return location;
        }
        MemberInfo mi = AppPreferences.getMemberInfo(application);
        if (mi == null || mi.getOVO() == null) {
            code = application.getResidenceCode();
        } else {
            if (OmniRequest.isSnsRegistration(mi.getOVO())) {
                if (mi.getOVO().getAppCmnInfoMstInfo() != null) {
                    code = mi.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                }
            } else if (OmniRequest.isOmniRegistration(mi.getOVO())) {
                code = mi.getOVO().getMemberBasicInfo().getAddressCd1();
            }
        }
        if (code != null) {
            for (int i = 0; i < prefectureCodes.length; i++) {
                if (Integer.parseInt(code) == Integer.parseInt(prefectureCodes[i])) {
                    location = new LatLng(Double.parseDouble(prefectureLatitudes[i]), Double.parseDouble(prefectureLongitudes[i]));
                    break;
                }
            }
        }
        return location;
    }

    /**
     * The non-camera-move form of adjustLatLngForSheet, used to centre on a location or to build a
     * search centre.
     */
    private LatLng toScreenAdjusted(LatLng latLng, boolean isSearchCenter) {
        return adjustLatLngForSheet(latLng, isSearchCenter, false);
    }

    /**
     * Shifts a coordinate down the screen by a pixel amount that depends on the sheet state;
     * centring the camera on the result puts the original coordinate that many pixels above the
     * map's centre, or below it when the shift is negative.
     */
    private LatLng adjustLatLngForSheet(LatLng latLng, boolean isSearchCenter, boolean isCameraMove) {
        Projection projection = googleMap.getProjection();
        LatLng latLng1 = new LatLng(latLng.latitude, latLng.longitude);
        Point screenPosition = projection.toScreenLocation(latLng1);
        // The 100 dp margin is subtracted only for camera moves to a tapped or pending marker.
        int padding = dpToPx(getContext(), 100);
        Point pixelPosition = null;
        // SETTLING counts as collapsed because getState reports it while the sheet is still moving
        // toward its resting state.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED ||
                bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
            // ボトムシートが閉じている場合はピークの高さの半分だけずらす
            if (isSearchCenter) {
                pixelPosition = new Point(screenPosition.x, (int) (screenPosition.y + bottomSheetBehavior.getPeekHeight() / 2));
            } else {
                if (isCameraMove) {
                    // For example, with a 200 px peek and 100 dp = 300 px at density 3, the shift
                    // is 100 − 300 = −200 px.
                    pixelPosition = new Point(screenPosition.x, screenPosition.y + bottomSheetBehavior.getPeekHeight() / 2 - padding);
                } else {
                    pixelPosition = new Point(screenPosition.x, screenPosition.y + bottomSheetBehavior.getPeekHeight() / 2);
                }
            }
        } else {
            // それ以外の場合はシートの比率に応じてずらす
            if (isCameraMove) {
                // For example, a 1400 px scroll area with the 0.40 ratio gives 1400 × 0.20 = 280
                // px, minus the 100 dp margin for camera moves.
                pixelPosition = new Point(screenPosition.x,
                        (int) (screenPosition.y + nestedScrollView.getMeasuredHeight() * (bottomSheetBehavior.getHalfExpandedRatio() / 2)) - padding);
            } else {
                pixelPosition = new Point(screenPosition.x,
                        (int) (screenPosition.y + nestedScrollView.getMeasuredHeight() * (bottomSheetBehavior.getHalfExpandedRatio() / 2)));
            }
        }
        // Because the conversion uses the current projection, the same input gives different
        // results after a zoom change, which is why callers zoom first.
        return projection.fromScreenLocation(pixelPosition);
    }

    /**
     * Either shows the permission dialog (result in onRequestPermissionsResult, code 400) or, when
     * no request is needed, turns on the my-location layer and recentres.
     */
    @SuppressLint("MissingPermission")
    private void requestLocationPermission() {
        Logger.logInfo("sendLocationPermissonRequest");
        // Below API 23 permissions are granted at install time, so only newer versions can reach
        // the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                LocationUtils.isLocationPermissionDenied(getContext())) {
            requestPermissions(LOCATION_PERMISSIONS, 400);
        } else {
            // The my-location layer needs the fine permission and a ready map; without them only
            // the camera move below happens.
            if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(true);
                }
            }
            moveToCurrentLocation(DEFAULT_ZOOM);
        }
    }


    /**
     * Sets the Google logo's bottom margin to the given pixel height so the logo stays above the
     * sheet, and makes the logo visible; the map's own padding isn't changed here.
     */
    private void setMapBottomPadding(int padding) {
        // Googleロゴの下マージンをシートの高さに合わせる
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) googleLogoView.getLayoutParams();
        params.setMargins(0, 0, 0, padding);
        googleLogoView.setLayoutParams(params);
        googleLogoView.setVisibility(View.VISIBLE);
    }

    /**
     * Location.distanceBetween fills index 0 with the distance in metres and indexes 1 and 2 with
     * the initial and final bearings, since the array has room for three values.
     */
    public float[] distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        float[] d = new float[3];
        Location.distanceBetween(lat1, lon1, lat2, lon2, d);
        return d;
    }

    /**
     * Starts live location updates only after the permission dialog has been answered at least
     * once and a permission is usable; the title is used only for logging.
     */
    public void getLocation(String title) {
        Logger.logInfo("=>getLocation:" + title);
        // Before the preference is set, nothing is done, so refreshToolbarAndLoading keeps calling
        // this until the user has answered the dialog.
        if (getContext() == null || !AppPreferences.isLocationPermissionSet(getContext())) {
            return;
        }
        // With no permission or location mode off, the location is marked as resolved without any
        // updates, which stops the repeat calls.
        int locationMode = LocationUtils.getLocationMode(getContext());
        if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) ||
                LocationUtils.isLocationModeOff(locationMode)) {
            markLocationResolved();
        } else {
            // Loading is stopped before connecting; onConnected, the timeout or onConnectionFailed
            // then call endLoading.
            stopLoading();
            connectGoogleApi(this, this);
        }
    }

    /**
     * Builds the client once and reuses it; a client that is already connected is disconnected
     * first so that connect fires onConnected again.
     */
    protected void connectGoogleApi(GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        Logger.logInfo("=>connectGoogleApi:");
        if (googleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity().getApplicationContext());
            builder.addApi(LocationServices.API);
            builder.addConnectionCallbacks(callbacks);
            builder.addOnConnectionFailedListener(onConnectionFailedListener);
            googleApiClient = builder.build();
        } else if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        googleApiClient.connect();
    }

    /**
     * The client is dropped after disconnecting, so the next connectGoogleApi builds a new one
     * with fresh callbacks.
     */
    protected void disconnectGoogleApi() {
        Logger.logInfo("=>disconnectGoogleApi:");
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
            googleApiClient = null;
        }
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    /**
     * Arriving from the store-detail screen gives a back button; every other origin gives a close
     * button, and both end in navigateBack.
     */
    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        if ("StoreDetail".equals(fromScreen)) {
            return SEJToolbar.ButtonType.BACK;
        }
        return SEJToolbar.ButtonType.CLOSE;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    /**
     * Uses the same loading and screenReady checks as the back key, so both exits behave the same.
     */
    @Override
    public void bindLeftButton(SEJToolbar toolbar) {
        toolbar.setLeftButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isLoadingBlocked() && screenReady) {
                    switch (getLeftButtonType()) {
                        case BACK:
                            // fall through;
                        case CLOSE:
                            navigateBack();
                            break;
                        case MENU:
                            Activity activity = getActivity();
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).closeDrawerAndRefresh();
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * 299 is the Play services error dialog started in onConnectionFailed, and 304 is the search
     * screen opened from the search field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // After the user acts on the Play services dialog, the connection is tried again
            // whatever the result code.
            case 299:
                connectGoogleApi(this, this);
                break;
            case 304:
                // The sheet collapses on return from search whether or not a store was chosen.
                setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                if (resultCode == Activity.RESULT_OK) {
                    String selectedBrand = data.getStringExtra("keyword");
                    searchEditText.setText("");
                    // A missing store_id clears any earlier pending id, so a stale selection isn't
                    // opened by the next response.
                    String storeId = data.getStringExtra("store_id");
                    if (storeId != null) {
                        pendingStoreId = storeId;
                    } else {
                        pendingStoreId = null;
                    }
                    // Without a store_location extra, no camera move or fetch happens, and any
                    // pending id waits for the next response.
                    LatLng location = data.getParcelableExtra("store_location");
                    if (location != null) {
                        suppressCameraIdle = true;
                        if (cameraCenter == null) {
                            cameraCenter = getDefaultLatLng();
                        }
                        // The camera centres on a point below the store at the default zoom so the
                        // store shows above the collapsed sheet.
                        LatLng markerPosition = toScreenAdjusted(location, false);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerPosition, DEFAULT_ZOOM));
                        if (lastLocation != null) {
                            // The search is centred on the store's exact coordinates, while the
                            // user's position comes from the last device fix or, failing that, the
                            // residence prefecture.
                            StockFromItemFetcher.create(getActivity(), 305,
                                    genreCode,
                                    itemId,
                                    "" + location.latitude,
                                    "" + location.longitude,
                                    "" + searchRadius,
                                    "" + lastLocation.getLatitude(),
                                    "" + lastLocation.getLongitude(),
                                    this);
                        } else {
                            LatLng centerLatLng = getDefaultLatLng();
                            StockFromItemFetcher.create(getActivity(), 305,
                                    genreCode,
                                    itemId,
                                    "" + location.latitude,
                                    "" + location.longitude,
                                    "" + searchRadius,
                                    "" + centerLatLng.latitude,
                                    "" + centerLatLng.longitude,
                                    this);
                        }
                    }
                } else {
                    searchEditText.setText("");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Both tap callbacks come through the application listener registered in onStart; a tap just
     * ends location resolution.
     */
    @Override
    public void onTap() {
        Logger.logInfo("=>onDenited:");
        markLocationResolved();
    }

    /**
     * A long tap starts the full getLocation flow.
     */
    @Override
    public void onLongTap() {
        getLocation(getString(R.string.url_store));
    }

    /**
     * Ends location resolution by setting locationResolved, which stops the getLocation calls from
     * refreshToolbarAndLoading; when getApp returns null, nothing changes.
     */
    private void markLocationResolved() {
        SEJApplication application = getApp();
        if (application == null) {
            return;
        }
        MemberInfo mi = AppPreferences.getMemberInfo(application);
        String code = null;
        if (mi == null || mi.getOVO() == null) {
            code = application.getResidenceCode();
        } else {
            if (OmniRequest.isSnsRegistration(mi.getOVO())) {
                if (mi.getOVO().getAppCmnInfoMstInfo() != null) {
                    code = mi.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                }
            } else if (OmniRequest.isOmniRegistration(mi.getOVO())) {
                code = mi.getOVO().getMemberBasicInfo().getAddressCd1();
            }
        }
        locationResolved = true;
    }

    /**
     * Only the two error dialogs shown from onResponseSuccess are acted on; other codes are
     * ignored.
     */
    @Override
    public void onResult(int requestCode, int status, Bundle bundle) {
        if (requestCode == 401) {
            navigateBack();
        } else if (requestCode == 402) {
            navigateBack();
        }
    }

    /**
     * Starts high-accuracy updates once the client connects, with a 45-second timeout; whichever
     * of the first fix and the timeout comes first ends the wait.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Logger.logInfo("=>onConnected");
        if (getActivity() == null || googleApiClient == null) {
            return;
        }
        // If both permissions have been lost since connecting, loading ends and no updates are
        // requested, leaving the client connected until disconnectGoogleApi.
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            endLoading();
            return;
        }
        // The flag must be set before requesting updates, because onLocationChanged ignores fixes
        // while it is false.
        waitingForLocation = true;
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);  //高精度
        request.setInterval(1000);  // 1秒に1回測定
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this); // 現在地取得開始
        // The timeout does nothing when onLocationChanged has already cleared the flag, so only
        // one of the two paths tears down the client.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (waitingForLocation) {
                    Logger.logInfo("=> Timeout requestLocationUpdates");
                    waitingForLocation = false;
                    endLoading();
                    disconnectGoogleApi();
                    markLocationResolved();
                }
            }
        }, 45000);
    }

    /**
     * Tears down the client and lets Play services show its error dialog; acting on the dialog
     * returns code 299 to onActivityResult, and cancelling it ends location resolution.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.logInfo("=>onConnectionFailed " + connectionResult);
        if (getActivity() == null) {
            return;
        }
        endLoading();
        disconnectGoogleApi();
        GooglePlayServicesUtil.showErrorDialogFragment(
                connectionResult.getErrorCode(),
                getActivity(),
                this,
                299,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        markLocationResolved();
                    }
                });
    }

    /**
     * Nothing is done on suspension; the timeout in onConnected still ends the wait if no fix
     * arrives.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Logger.logInfo("=>onConnectionSuspended");

    }

    /**
     * Only the first fix after onConnected is used; clearing the flag and disconnecting stops
     * further updates.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (getActivity() == null || !waitingForLocation) {
            return;
        }
        waitingForLocation = false;
        endLoading();
        disconnectGoogleApi();
        Logger.logInfo("=>location:" + location);
        if (location == null) {
            markLocationResolved();
        } else {
            // The fix only seeds cameraCenter when nothing else has set it; lastLocation isn't
            // changed here.
            if (cameraCenter == null) {
                cameraCenter = new LatLng(location.getLatitude(), location.getLongitude());
            }
            locationResolved = true;
        }
    }

    /**
     * Configures the map once it exists, then starts the location step, which needs googleMap to
     * be set.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        Logger.logInfo("onMapReady start");
        this.googleMap = googleMap;
        // The built-in location button stays off because the layout's own button calls
        // requestLocationPermission instead.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
        this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
        this.googleMap.setOnCameraIdleListener(this);
        this.googleMap.setOnCameraMoveListener(this);
        this.googleMap.setOnCameraMoveStartedListener(this);
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.setOnMyLocationButtonClickListener(this);
        this.googleMap.setOnMyLocationClickListener(this);
        this.googleMap.setOnMapClickListener(this);
        setBottomSheetState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        // getInfoWindow returns a whole custom view, so getInfoContents is never used; every
        // marker reaching here was tagged with a StockItem in refreshMarkers.
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            public View getInfoWindow(Marker marker) {
                StockItem storeItem = (StockItem) marker.getTag();
                @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.view_store_info_window_for_product_stock, null);
                TextView storeName = view.findViewById(R.id.store_name);
                // The shop name is shown with 店 appended.
                storeName.setText(storeItem.getShopName() + "店");
                TextView productStockText = view.findViewById(R.id.product_stock_text);
                TextView ethicalStockText = view.findViewById(R.id.ethical_stock_text);
                // Stock text for the bubble comes from the adapter, so the bubble and the list row
                // show the same status.
                stockAdapter.bindStockStatus(storeItem, productStockText, ethicalStockText, null);
                return view;
            }

            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        requestLocationPermission();
    }

    /**
     * Turns the settled map view into a stock fetch, using half the visible diagonal as the radius
     * and a sheet-adjusted centre.
     */
    public void onCameraIdle() {
        Logger.logInfo("onCameraIdle");
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng center = bounds.getCenter();
        Logger.logInfo("cameraCenter.latitude:" + center.latitude);
        Logger.logInfo("cameraCenter.latitude:" + center.latitude);
        Logger.logInfo("northeast.latitude:" + bounds.northeast.latitude);
        Logger.logInfo("northeast.longitude:" + bounds.northeast.longitude);
        Logger.logInfo("southwest.latitude:" + bounds.southwest.latitude);
        Logger.logInfo("southwest.longitude:" + bounds.southwest.longitude);
        // For example, a view whose corners are 3200 m apart gives a 1600 m radius.
        float distance = distanceMeters(bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude, bounds.southwest.longitude)[0];
        distance = distance / 2;
        Logger.logInfo("distance:" + distance);
        cameraCenter = center;
        // On the first idle the map has a real visible region, so its radius becomes the starting
        // search radius and the location step runs again, this time able to fetch.
        if (firstCameraIdle) {
            firstCameraIdle = false;
            searchRadius = (int) distance;
            lastSearchRadius = searchRadius;
            currentZoom = DEFAULT_ZOOM;
            requestLocationPermission();
            return;
        }
        if (suppressCameraIdle) {
            // リクエストを連続的に送らないようにするためのフラグ
            return;
        }
        if (skipNextCameraIdle) {
            // onSuccess内でのズーム変更時実行されるのでスキップ
            skipNextCameraIdle = false;
            return;
        }
        // Set before the request so the idle events of any further small moves are ignored until a
        // response arrives.
        suppressCameraIdle = true;
        lastSearchRadius = (int) distance;
        // The centre is shifted down by the sheet offset, matching the shift used when the camera
        // was centred on a target.
        LatLng searchLatLng = toScreenAdjusted(center, true);
        if (lastLocation != null) {
            StockFromItemFetcher.create(getActivity(), 305,
                    genreCode,
                    itemId,
                    "" + searchLatLng.latitude,
                    "" + searchLatLng.longitude,
                    "" + lastSearchRadius,
                    "" + lastLocation.getLatitude(),
                    "" + lastLocation.getLongitude(),
                    this);
        } else {
            LatLng centerLatLng = getDefaultLatLng();
            StockFromItemFetcher.create(getActivity(), 305,
                    genreCode,
                    itemId,
                    "" + searchLatLng.latitude,
                    "" + searchLatLng.longitude,
                    "" + lastSearchRadius,
                    "" + centerLatLng.latitude,
                    "" + centerLatLng.longitude,
                    this);
        }
        // After a user pan the sheet collapses so more of the map and its new markers can be seen.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Only logs the visible region and diagonal while the camera moves; fetching waits for
     * onCameraIdle.
     */
    public void onCameraMove() {
        Logger.logInfo("onCameraMove");
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        Logger.logInfo("northeast.latitude:" + bounds.northeast.latitude);
        Logger.logInfo("northeast.longitude:" + bounds.northeast.longitude);
        Logger.logInfo("southwest.latitude:" + bounds.southwest.latitude);
        Logger.logInfo("southwest.longitude:" + bounds.southwest.longitude);
        float distance = distanceMeters(bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude, bounds.southwest.longitude)[0];
        Logger.logInfo("distance:" + distance);
    }

    /**
     * Only user gestures collapse the sheet; camera moves made by this code keep the sheet state
     * the caller chose.
     */
    public void onCameraMoveStarted(int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Tapping the selected store's marker again closes its bubble; tapping any other marker opens
     * its bubble and animates the camera to it over 500 ms.
     */
    public boolean onMarkerClick(Marker marker) {
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        // Stores are matched by shop id instead of marker object, because refreshMarkers rebuilds
        // the marker objects after each response.
        String markerStoreId = ((StockItem) marker.getTag()).getShopId();
        if (hasSelectedMarker && selectedStoreId != null && selectedStoreId.equals(markerStoreId)) {
            // 選択店舗による再タップの場合
            marker.hideInfoWindow();
            hasSelectedMarker = false;
            selectedStoreId = null;
        } else {
            // 初期選択時の場合
            marker.showInfoWindow();
            hasSelectedMarker = true;
            selectedMarker = marker;
            selectedStoreId = ((StockItem) marker.getTag()).getShopId();
            // The camera-move variant subtracts the 100 dp margin from the sheet offset.
            LatLng markerPosition = adjustLatLngForSheet(marker.getPosition(), false, true);
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(markerPosition), 500, null);
            getApp().sendGa4Hit(getString(R.string.event_category_products_stock), getString(R.string.event_action_open_store_baloon), markerStoreId);
        }
        // Returning true consumes the click, so the map doesn't run its own centring or bubble
        // logic on top of this.
        return true;
    }

    /**
     * Rebuilds the markers from stocks while keeping the selected marker object, so its open
     * bubble survives a refresh when its store is still in the list.
     */
    public void refreshMarkers() {
        // マーカー追加処理
        boolean hasPreviousSelection = false;
        // Every marker except the selected store's is removed from the map; the selected one stays
        // on the map but leaves the list, because markers is cleared next.
        if (markers != null && markers.size() > 0) {
            for (Marker m : markers) {
                StockItem item = (StockItem) m.getTag();
                if ((hasSelectedMarker) && selectedMarker != null) {
                    StockItem alreadySelectedItem = (StockItem) selectedMarker.getTag();
                    if (item.getShopId().equals(alreadySelectedItem.getShopId())) {
                        hasPreviousSelection = true;
                        continue;
                    }
                    m.remove();
                } else {
                    m.remove();
                }
            }
        }
        markers.clear();
        // When the selected store is missing from the new results, its marker is removed as well
        // and the selection is cleared.
        if (hasPreviousSelection) {
            StockItem selectedItem = (StockItem) selectedMarker.getTag();
            boolean found = false;
            for (int i = 0; i < stocks.size(); i++) {
                StockItem item = stocks.get(i);
                if (selectedItem.getShopId().equals(item.getShopId())) {
                    found = true;
                }
            }
            if (!found && selectedMarker != null) {
                hasSelectedMarker = false;
                selectedMarker.remove();
                selectedMarker = null;
                hasPreviousSelection = false;
            }
        }
        // Markers are added in stocks order, so markers[i] belongs to stocks[i]; lat and lon are
        // parsed from strings that onResponseSuccess already checked for null.
        for (int i = 0; i < stocks.size(); i++) {
            StockItem item = stocks.get(i);
            LatLng storeLocation = new LatLng(Double.valueOf(item.getLat()), Double.valueOf(item.getLon()));
            final MarkerOptions makerOption = new MarkerOptions();
            int iconResId = R.drawable.icon_map_marker_711_new;
            makerOption.title(item.getShopName());
            makerOption.position(storeLocation);
            // Stores flagged new get the marker icon variant that the flag selects.
            if (item.isNewIconFlg()) {
                iconResId = R.drawable.icon_map_marker_711_new;
            } else {
                iconResId = R.drawable.icon_map_marker_711;
            }
            // The selected store's marker is reused as it is, and every other store gets a new
            // marker at z-index 2 tagged with its StockItem.
            if (hasPreviousSelection && selectedMarker != null) {
                StockItem selectedItem = (StockItem) selectedMarker.getTag();
                if (item.getShopId().equals(selectedItem.getShopId())) {
                    markers.add(selectedMarker);
                } else {
                    makerOption.icon(BitmapDescriptorFactory.fromResource(iconResId));
                    makerOption.zIndex(2f);
                    Marker markerTmp = googleMap.addMarker(makerOption);
                    markerTmp.setTag(item);
                    markers.add(markerTmp);
                }
            } else {
                makerOption.icon(BitmapDescriptorFactory.fromResource(iconResId));
                makerOption.zIndex(2f);
                Marker markerTmp = googleMap.addMarker(makerOption);
                markerTmp.setTag(item);
                markers.add(markerTmp);

            }
        }
    }

    /**
     * Opens store detail for the tapped row, passing the user's position as the last device fix
     * or, failing that, the residence prefecture.
     */
    @Override
    public void onStockItemClick(int position) {
        // The row opens the detail screen only while isSplashPending returns true; otherwise the
        // tap does nothing.
        if (!getApp().isSplashPending()) {
            return;
        }
        String shopId = stocks.get(position).getShopId();
        getApp().sendGa4Hit(getString(R.string.event_category_products_stock), getString(R.string.event_action_open_store_detail), shopId);
        String lat = null;
        String lon = null;

        if (lastLocation != null) {
            lat = String.valueOf(lastLocation.getLatitude());
            lon = String.valueOf(lastLocation.getLongitude());
        } else {
            SEJApplication application = getApp();
            String code = null;
            MemberInfo mi = AppPreferences.getMemberInfo(application);
            if (mi == null || mi.getOVO() == null) {
                code = application.getResidenceCode();
            } else {
                if (OmniRequest.isSnsRegistration(mi.getOVO())) {
                    if (mi.getOVO().getAppCmnInfoMstInfo() != null) {
                        code = mi.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                    } else {
                        // An empty code skips the loop below, so index 0 is used.
                        code = "";
                    }
                } else if (OmniRequest.isOmniRegistration(mi.getOVO())) {
                    code = mi.getOVO().getMemberBasicInfo().getAddressCd1();
                } else {
                    code = "";
                }
            }
            int index = 0;
            if (code != null && !code.isEmpty()) {
                for (int i = 0; i < prefectureCodes.length; i++) {
                    if (Integer.parseInt(code) == Integer.parseInt(prefectureCodes[i])) {
                        index = i;
                        break;
                    }
                }
            }
            // The strings from the resource arrays are passed on as they are, without parsing.
            lat = String.valueOf(prefectureLatitudes[index]);
            lon = String.valueOf(prefectureLongitudes[index]);
        }
        FragmentManager fragmentManager = getParentFragmentManager();
        // The back-stack entry is named StoreDetailFragment2; the detail screen is told nothing
        // about this screen's item.
        StoreDetailFragment newFragment = StoreDetailFragment.newInstance(shopId, lat, lon);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.container, newFragment);
        transaction.addToBackStack("StoreDetailFragment2");
        transaction.commit();
    }

    /**
     * True when either the GPS or the network provider is on; a provider whose query throws counts
     * as off.
     */
    private boolean isLocationProviderEnabled() {
        LocationManager locationManager = (LocationManager)getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = false;
        try {
            gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            gpsProvider = false;
        }
        boolean networkProvider = false;
        try {
            networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            networkProvider = false;
        }
        return gpsProvider || networkProvider;
    }

    /**
     * Handles only request code 305: it checks result codes in the order 040, 050, 100/500, then
     * rebuilds stocks, the list and the markers, and reopens any pending store.
     */
    @Override
    public void onResponseSuccess(int requestCode, int status, ResponseModel data) {
        Logger.logInfo("onSuccess start");
        super.onResponseSuccess(requestCode, status, data);
        if (305 == requestCode) {
            // Clearing first means every early return below leaves the shared list empty, although
            // only the 050 and null-result paths notify the adapter.
            stocks.clear();
            StockFromItemResponse response = (StockFromItemResponse) data;
            // 040 shows dialog 401 until a later response has passed the checks below; after that
            // a 040 reply just ends here with the list cleared.
            if ("040".equals(response.getResultCode()) && !foreignCountryErrorShown) {
                ErrorDialogFragment.showCommonErrorDialog(
                        401,
                        this,
                        getFragmentManager(),
                        getString(R.string.store_map_foreign_country_error),
                        false);
                return;
            }
            // 050 empties the list and re-enables idle-driven fetches without touching the
            // markers.
            if ("050".equals(response.getResultCode())) {
                suppressCameraIdle = false;
                stocks.clear();
                stockAdapter.notifyDataSetChanged();
                return;
            }
            // The flag is set only once a response gets past the 040 and 050 checks.
            foreignCountryErrorShown = true;
            // Closing the 401 and 402 dialogs leaves this screen through onResult.
            if ("100".equals(response.getResultCode()) || "500".equals(response.getResultCode())) {
                ErrorDialogFragment.showCommonErrorDialog(
                        402,
                        this,
                        getFragmentManager(),
                        ProductErrorMessages.getErrorMessage(response.getErrors()),
                        false);
                return;
            }
            Context context;
            // A detached fragment has no activity, so the exception from getActivity is caught and
            // the response dropped.
            try {
                context = getActivity().getApplicationContext();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (context == null) {
                return;
            }
            // A missing result empties the list but leaves the existing markers in place.
            if (response.getResult() == null) {
                stocks.clear();
                stockAdapter.notifyDataSetChanged();
            } else {
                for (Stock stock : response.getResult().getStocks()) {
                    // Rows lacking coordinates or an update date are dropped, which lets
                    // refreshMarkers parse lat and lon safely.
                    if (stock == null || stock.getLat() == null || stock.getLon() == null || stock.getStockUpdDate() == null) {
                        continue;
                    }
                    // Distance is kept only when a location permission is granted and at least one
                    // provider is on; otherwise the row is stored with a null distance.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                    PackageManager.PERMISSION_GRANTED) {
                        stocks.add(new StockItem(stock.getCode(), stock.getShopId(), stock.getShopName(), stock.getLat(), stock.getLon(), null, stock.getNewIconFlg(), stock.getStockCnt(), stock.getEcalStockCnt(), stock.getStockUpdDate()));
                    } else {
                        if (isLocationProviderEnabled()) {
                            stocks.add(new StockItem(stock.getCode(), stock.getShopId(), stock.getShopName(), stock.getLat(), stock.getLon(), stock.getDistance(), stock.getNewIconFlg(), stock.getStockCnt(), stock.getEcalStockCnt(), stock.getStockUpdDate()));
                        } else {
                            stocks.add(new StockItem(stock.getCode(), stock.getShopId(), stock.getShopName(), stock.getLat(), stock.getLon(), null, stock.getNewIconFlg(), stock.getStockCnt(), stock.getEcalStockCnt(), stock.getStockUpdDate()));
                        }
                    }
                    // While skipNextCameraIdle is set, the camera zooms to fit the nearest store
                    // distance around cameraCenter; this runs once for each kept row, with the
                    // same target each time.
                    if (skipNextCameraIdle) {
                        String nearestDistanceString = null;
                        if (response.getResult() != null && response.getResult().getNearestDistance() != null) {
                            nearestDistanceString = response.getResult().getNearestDistance();
                        }
                        if (nearestDistanceString != null && !nearestDistanceString.isEmpty()) {
                            currentZoom = LightScale.getScaleForLux(Float.valueOf(nearestDistanceString));
                            if (cameraCenter == null) {
                                cameraCenter = getDefaultLatLng();
                            }
                            Logger.logInfo("onSuccess moveCamera");
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraCenter, currentZoom));
                        }
                    }
                }
                stockAdapter.notifyDataSetChanged();
                // Markers are rebuilt after the adapter update, and both read the same freshly
                // filled stocks list.
                refreshMarkers();
                // The reused selected marker gets its bubble reopened so the bubble content
                // reflects the new data.
                if (hasSelectedMarker) {
                    selectedMarker.showInfoWindow();
                }
                // The pending store from the search screen is opened if its marker exists in this
                // response; either way the pending id is cleared afterwards.
                if (pendingStoreId != null) {
                    if (markers != null && markers.size() > 0) {
                        for (Marker m : markers) {
                            StockItem item = (StockItem) m.getTag();
                            if (pendingStoreId.equals(item.getShopId())) {
                                // The idle listener is removed for the animation and restored when
                                // it finishes or is cancelled, so the move it makes starts no new
                                // fetch.
                                clearCameraIdleListener();
                                m.showInfoWindow();
                                hasSelectedMarker = true;
                                selectedMarker = m;
                                selectedStoreId = pendingStoreId;
                                LatLng markerPosition = adjustLatLngForSheet(m.getPosition(), false, true);
                                googleMap.animateCamera(CameraUpdateFactory.newLatLng(markerPosition), 500, new GoogleMap.CancelableCallback() {
                                    public void onFinish() {
                                        // The listener comes back 100 ms after the animation ends,
                                        // so the idle event from this animation has passed by
                                        // then.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                setCameraIdleListener();
                                            }
                                        }, 100);
                                    }

                                    public void onCancel() {
                                        setCameraIdleListener();
                                    }
                                });
                            }
                        }
                    }
                    pendingStoreId = null;
                }
                // Re-enables idle-driven fetches now that this response has been applied.
                suppressCameraIdle = false;
            }
        }
    }

    @Override
    public void onNetworkError(int requestCode) {
        // The popinfo restore is deferred only while isPopinfoLocationPending() is true.
        if (getApp().isPopinfoLocationPending()) {
            // The deferral happens only when the application reports a pending popinfo location.
            getApp().deferPopinfoRestore();
        }
        // Cleared so that the next camera idle can retry the fetch.
        suppressCameraIdle = false;
        super.onNetworkError(requestCode);
    }

    @Override
    public void onResponseError(int requestCode, int status, CommonInfo error, MbaasException e) {
        // Cleared after the base class has handled the error, so a later pan can fetch again.
        super.onResponseError(requestCode, status, error, e);
        suppressCameraIdle = false;
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }

    @Override
    public void refreshToolbarAndLoading() {
        // Called from onStart; getLocation repeats on each refresh until locationResolved is set.
        super.refreshToolbarAndLoading();
        if (!locationResolved) {
            // 位置情報が既に取得済みの場合はgetLocationが走らないようにする
            getLocation(getString(R.string.url_store));
        }
    }

    @Override
    public void onStart() {
        // The map view is started alongside the fragment because MapView needs the host lifecycle
        // forwarded to it.
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
        refreshToolbarAndLoading();
        if (getActivity() != null) {
            // Listener registration is paired with removal in onStop, so application callbacks
            // reach this fragment only while it is started.
            getApp().addListener(this);
        }
    }

    @Override
    public void onStop() {
        // Unregisters before stopping the map so that no callback reaches a stopped view.
        SEJApplication application = getApp();
        if (application != null) {
            application.removeListener(this);
        }
        if (mapView != null) {
            mapView.onStop();
        }
        super.onStop();
    }

    /**
     * Called when the Fragment is no longer resumed.
     */
    @Override
    public void onPause() {
        // Forwards the pause to the map view and asks the application to defer its screen restore.
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        getApp().deferScreenRestore();
    }

    @Override
    public void onDestroy() {
        // Ends any live location updates left running when the fragment is destroyed.
        disconnectGoogleApi();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The map view is destroyed and set to null, so the lifecycle methods that check it skip
        // the map afterwards.
        if (mapView != null) {
            mapView.onDestroy();
            mapView.removeAllViews();
            mapView = null;
        }
        // The my-location layer is turned off only when the fine permission is still granted, the
        // same condition under which it was turned on.
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(false);
            }
        }
        // Clearing removes every marker; googleMap itself is kept in its field.
        if (googleMap != null) {
            googleMap.clear();
        }
        super.onDestroyView();
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_products_stock);
    }

    /**
     * Opens the linked page about the ethical-stock header row, gated by the same isSplashPending
     * check as the store rows.
     */
    @Override
    public void onHeaderClick() {
        Logger.logInfo("ethicalCellClick");
        if (!getApp().isSplashPending()) {
            return;
        }
        getApp().sendGa4Hit(getString(R.string.event_category_products_stock), getString(R.string.event_action_open_ethical), null);
        // The view is disabled for 1000 ms so a quick second tap doesn't open the link twice.
        getApp().disableViewBriefly(1000L, getView());
        String url = getAppProperty().getLinkURL(getActivity(), "ethical_about");
        handleDeepLink(url, getScreenName(), getScreenName(), false);
    }

    /**
     * Paired with clearCameraIdleListener around the pending-store animation in onResponseSuccess.
     */
    private void setCameraIdleListener() {
        this.googleMap.setOnCameraIdleListener(this);
    }

    private void clearCameraIdleListener() {
        this.googleMap.setOnCameraIdleListener(null);
    }

    /**
     * Records that the dialog was answered, then centres the map; a single denial counts as denied
     * for the whole request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.logInfo("onRequestPermissionsResult");
        switch (requestCode) {
            case 400:
                // Setting this preference lets getLocation proceed on later refreshes.
                AppPreferences.setLocationPermissionSet(getContext());
                // For example, fine denied and coarse granted is logged as a denial, yet
                // moveToCurrentLocation still sees coarse granted and uses the fused last
                // location.
                for (int result : grantResults) {
                    if (PackageManager.PERMISSION_DENIED == result) {
                        getApp().sendGa4Hit(getString(R.string.event_category_products_stock), getString(R.string.event_action_open_location_dialog), getString(R.string.event_label_open_deny));
                        moveToSavedResidence();
                        moveToCurrentLocation(DEFAULT_ZOOM);
                        return;
                    }
                }
                getApp().sendGa4Hit(getString(R.string.event_category_products_stock), getString(R.string.event_action_open_location_dialog), getString(R.string.event_label_open_allow));
                // When all permissions are granted, the map recentres on the device's last known
                // location.
                moveToCurrentLocation(DEFAULT_ZOOM);
                break;
            default:
                break;
        }
    }

    public boolean onMyLocationButtonClick() {
        Logger.logInfo("onMyLocationButtonClick");
        // Return false so that we don't consume the event and the default behavior still occurs
        return false;
    }

    public void onMyLocationClick(@NonNull Location location) {
        Logger.logInfo("Current location " + location);
    }

    /**
     * A tap on the map hides the keyboard left open by the search field and collapses the sheet.
     */
    public void onMapClick(@NonNull LatLng point) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Resumes the map view and records a screen view under this screen's name.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        getApp().sendScreenView(getScreenName());
    }
}
