/*
 * Shows stores on a Google map and in a bottom-sheet list, fetched through ShopListFetcher with
 * request code 301 around a search point and radius. The device location comes from the fused
 * location client; when it is missing, a prefecture centre is looked up from the member's
 * residence code in parallel resource arrays. Camera idle events drive searches: the first idle
 * measures the visible radius and asks for location, and later idles search the visible area
 * unless cameraMoving marks a fetch or programmatic move as pending. onResponseSuccess rebuilds
 * storeItems, the list and the markers, and the filter and keyword screens report back through
 * onActivityResult with codes 303 and 304.
 */
package jp.co.sellalix.app.fragment;

import android.Manifest;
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
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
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

import app.omni.OmniRequest;
import app.network.product.ShopListFetcher;
import app.dialog.ActivityResultCallback;
import app.dialog.ErrorDialogFragment;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.common.LightScale;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.LocationUtils;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.ProductListener;
import jp.co.sellalix.app.fragment.adapter.StoreListAdapter;
import jp.co.sellalix.app.util.ProductErrorMessages;

import java.math.BigDecimal;
import java.util.ArrayList;

import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.product.Shop;
import jp.co.sellalix.app.model.api.response.product.ShopListResponse;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.model.app.store.Service;
import jp.co.sellalix.app.model.app.store.StoreItem;
import jp.co.sellalix.app.util.LockableBottomSheetBehavior;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

/**
 * 店舗Fragment
 */
public class StoreListFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        OnMapReadyCallback, ProductListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, ActivityCompat.OnRequestPermissionsResultCallback, StoreListAdapter.StoreActionListener {

    /**
     * Requested together with code 400 in requestLocation. onRequestPermissionsResult treats a
     * denial of any entry as a denial of location as a whole.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };


    /**
     * Set only in onMapReady. Every method that moves the camera or adds markers must run after
     * that callback has stored the map.
     */
    private GoogleMap googleMap;
    /**
     * Created in onViewCreated, before the map is ready, so moveCameraToLocation can always read
     * the last known location or fall back to live updates.
     */
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * The zoom that the my-location button, the first camera idle and onMapReady all return to.
     */
    private static final float DEFAULT_ZOOM = LightScale.getBaseScale();
    /**
     * The zoom used by programmatic camera moves. onResponseSuccess replaces it on the first
     * search with a value derived from the nearest store distance.
     */
    private float zoomLevel = DEFAULT_ZOOM;
    /**
     * The last camera centre, recorded at every camera idle and also seeded by the first fix in
     * onLocationChanged while still null. The filter result (303) searches around it.
     */
    private LatLng centerLatLng = null;
    /**
     * Built lazily by connectGoogleApi and nulled by disconnectGoogleApi; onConnected returns
     * early when it is null, so a late callback after a disconnect does nothing.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Last fix obtained in moveCameraToLocation. While null, the residence prefecture centre
     * stands in as the user's position for searches, the keyword screen and store details.
     */
    private Location currentLocation;

    private MapView mapView;

    /**
     * These five strings are the request parameters read by loadShopList. Coordinates pass through
     * BigDecimal.toPlainString so the string never uses exponent notation, and the radius is whole
     * metres written as a decimal string.
     */
    private String currentLatitude;
    private String currentLongitude;
    private String searchLatitude;
    private String searchLongitude;
    private String searchRadius;

    /**
     * Becomes true once a fix or the default fallback has been accepted; after that
     * refreshToolbarAndLoading stops calling getLocation.
     */
    private boolean locationResolved;
    /**
     * True only between onConnected starting updates and either the first fix or the 45-second
     * timeout. It makes onLocationChanged accept just the first fix and makes the timeout a no-op
     * once a fix has arrived.
     */
    private boolean locationRequesting;


    /**
     * Shows storeItems through storeAdapter; the collapsed and expanded bottom-sheet states change
     * its height.
     */
    private RecyclerView storeRecyclerView;
    private StoreListAdapter storeAdapter;

    /**
     * Fed by the header's touch listener, which reads this field at event time, so it is the
     * instance assigned last in onViewCreated that receives events.
     */
    private androidx.core.view.GestureDetectorCompat gestureDetector;

    /**
     * Kept so onMapClick can hide the keyboard using this view's window token.
     */
    private View rootView;
    /**
     * Its label shows how many services are checked after the filter screen returns.
     */
    private TextView searchButton;
    private EditText searchText;

    private View headerArea;
    private TextView headerTitle;
    private ImageView upIcon;
    /**
     * Markers now on the map, each tagged with the StoreItem it shows; updateMarkers replaces the
     * list on every response.
     */
    ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Full service list from the filter screen, checked or not. loadShopList sends only the codes
     * of checked entries.
     */
    private ArrayList<Service> selectedServices = new ArrayList<>();
    /**
     * The adapter is built over this same list, so clearing or filling it and then calling
     * notifyDataSetChanged updates the visible rows.
     */
    private ArrayList<StoreItem> storeItems = new ArrayList<>();
    /**
     * Together with selectedMarker, marks a marker whose info window was opened; updateMarkers
     * keeps that marker on the map across refreshes while its store is still in the results.
     */
    private boolean markerSelected = false;
    private BottomSheetBehavior<ConstraintLayout> bottomSheetBehavior;

    /**
     * True while a programmatic camera move or a shop fetch is pending. onCameraIdle skips
     * searching and the filter button ignores taps while it is set; success, error and
     * network-error callbacks clear it.
     */
    private boolean cameraMoving = false;
    /**
     * Lets the first idle after the initial one pass without a search. While it stays true, each
     * successful response rezooms the camera from the nearest store distance.
     */
    private boolean firstCameraIdle = true;
    /**
     * True until the first camera idle. While it is set, moveCameraToLocation only moves the
     * camera; the first idle clears it and calls requestLocation again, and that second pass
     * searches.
     */
    private boolean useInitialCamera = true;
    /**
     * Default radius in metres. The first idle replaces both values with half the visible
     * diagonal; searchDistance serves searches around a location and cameraDistance serves
     * searches of the panned area.
     */
    private int searchDistance = 800;
    private int cameraDistance = 800;

    /**
     * Stays false until a shop list response gets past the "040" check. The first "040" shows
     * dialog 401 and returns before this is set; after it is set, "040" responses are handled like
     * any other.
     */
    private boolean foreignCountryErrorShown = false;

    private boolean backAnimation;

    /**
     * Parallel to prefectureLatitudes and prefectureLongitudes, all loaded in onCreate: index i of
     * each array describes the same prefecture, and index 0 is the fallback when no code matches.
     */
    private String[] prefectureCodes;

    /**
     * Store chosen on the keyword screen (304). The next shop list response scrolls the list to
     * it, opens its marker and then clears it.
     */
    private String pendingStoreId = null;

    private String[] prefectureLatitudes;
    private String[] prefectureLongitudes;

    /**
     * Sends request 301 with this as the listener, so results arrive in onResponseSuccess or
     * onResponseError. With no services at all, null is sent instead of a list; with services
     * present but none checked, an empty list is sent.
     */
    private void loadShopList() {
        Logger.logInfo("chainShopListApi start");
        ArrayList<String> services = new ArrayList<>();
        if (selectedServices != null && selectedServices.size() > 0) {
            for (Service smallService : selectedServices
                    ) {
                // Only checked services contribute their code, so unchecked entries kept in
                // selectedServices do not narrow the search.
                if (smallService.isChecked()) {
                    services.add(smallService.getCode());
                }
            }
            ShopListFetcher.create(getActivity(), 301, searchLatitude, searchLongitude, searchRadius, currentLatitude, currentLongitude, services, this);
        } else {
            ShopListFetcher.create(getActivity(), 301, searchLatitude, searchLongitude, searchRadius, currentLatitude, currentLongitude, null, this);

        }
    }

    /**
     * 現在地の位置にカメラを移動する
     *
     * @param scope
     */
    private void moveCameraToLocation(final float scope) {
        // Three paths lead to a camera position: a granted permission with location on reads the
        // last known location, a null result falls back to high-accuracy updates, and a failed
        // task, a missing permission or location off uses the residence prefecture. Each path ends
        // the same way: while useInitialCamera is set only the camera moves; otherwise the point
        // becomes both the search centre and the current position, searchDistance the radius, and
        // loadShopList runs.
        try {
            int locationMode = LocationUtils.getLocationMode(getContext());
            // Either the coarse or the fine permission is enough, provided LocationUtils does not
            // report the location mode as off.
            if ((androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && !LocationUtils.isLocationModeOff(locationMode)) {

                // getLastLocation can succeed with a null result when no recent fix exists, which
                // is why the null branch below asks for live updates.
                fusedLocationClient.getLastLocation()
                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                if (task.isSuccessful()) {
                                    currentLocation = task.getResult();
                                    if (currentLocation != null) {
                                        // Raised before moveCamera so the idle that the move
                                        // produces does not start a second search; the response to
                                        // loadShopList clears it. In the initial pass no fetch
                                        // follows, so it is cleared at once.
                                        cameraMoving = true;
                                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), scope));
                                        if (useInitialCamera) {
                                            cameraMoving = false;
                                        } else {
                                            // The same coordinates are used as search centre and
                                            // current position, so the first search is centred on
                                            // the user.
                                            searchLatitude = BigDecimal.valueOf(currentLocation.getLatitude()).toPlainString();
                                            searchLongitude = BigDecimal.valueOf(currentLocation.getLongitude()).toPlainString();
                                            currentLatitude = BigDecimal.valueOf(currentLocation.getLatitude()).toPlainString();
                                            currentLongitude = BigDecimal.valueOf(currentLocation.getLongitude()).toPlainString();
                                            searchRadius = searchDistance + "";
                                            loadShopList();
                                        }
                                    } else {

                                        Logger.logInfo("Current location is null. retry");
                                        Logger.logDebug("Exception: " + task.getException());

                                        // Fallback for a null last location: high accuracy, 500 ms
                                        // interval and 300 ms fastest interval. The searching
                                        // branches remove this callback before loading, so one fix
                                        // leads to one search.
                                        LocationRequest mLocationRequest = LocationRequest.create();
                                        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                                        mLocationRequest.setInterval(500);
                                        mLocationRequest.setFastestInterval(300);

                                        fusedLocationClient.requestLocationUpdates(mLocationRequest, new LocationCallback() {
                                            @Override
                                            public void onLocationResult(@NonNull LocationResult locationResult) {
                                                // getLastLocation on the result is the newest
                                                // location in the batch and can still be null, which
                                                // leads to the residence fallback below.
                                                currentLocation = locationResult.getLastLocation();
                                                if (currentLocation != null) {
                                                    cameraMoving = true;
                                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), scope));
                                                    if (useInitialCamera) {
                                                        cameraMoving = false;
                                                    } else {
                                                        searchLatitude = BigDecimal.valueOf(currentLocation.getLatitude()).toPlainString();
                                                        searchLongitude = BigDecimal.valueOf(currentLocation.getLongitude()).toPlainString();
                                                        currentLatitude = BigDecimal.valueOf(currentLocation.getLatitude()).toPlainString();
                                                        currentLongitude = BigDecimal.valueOf(currentLocation.getLongitude()).toPlainString();
                                                        searchRadius = searchDistance + "";
                                                        fusedLocationClient.removeLocationUpdates(this);
                                                        loadShopList();
                                                    }

                                                } else {
                                                    // No fix even from live updates, so the residence
                                                    // prefecture centre is used for both camera and
                                                    // search.
                                                    Logger.logInfo("Current location is null. Using defaults.");
                                                    LatLng defaultLatLng = getDefaultLatLng();
                                                    cameraMoving = true;
                                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, scope));
                                                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                                                    if (useInitialCamera) {
                                                        cameraMoving = false;
                                                    } else {
                                                        searchLatitude = BigDecimal.valueOf(defaultLatLng.latitude).toPlainString();
                                                        searchLongitude = BigDecimal.valueOf(defaultLatLng.longitude).toPlainString();
                                                        currentLatitude = BigDecimal.valueOf(defaultLatLng.latitude).toPlainString();
                                                        currentLongitude = BigDecimal.valueOf(defaultLatLng.longitude).toPlainString();
                                                        searchRadius = searchDistance + "";
                                                        fusedLocationClient.removeLocationUpdates(this);
                                                        loadShopList();
                                                    }
                                                }
                                            }
                                        }, null);
                                    }
                                } else {
                                    // The last-location task failed, so the camera goes to the
                                    // residence prefecture and the built-in my-location button is
                                    // turned off.
                                    Logger.logInfo("Current location is null. Using defaults.");
                                    Logger.logDebug("Exception: " + task.getException());
                                    LatLng defaultLatLng = getDefaultLatLng();
                                    cameraMoving = true;
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, scope));
                                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                                    if (useInitialCamera) {
                                        cameraMoving = false;
                                    } else {
                                        searchLatitude = BigDecimal.valueOf(defaultLatLng.latitude).toPlainString();
                                        searchLongitude = BigDecimal.valueOf(defaultLatLng.longitude).toPlainString();
                                        currentLatitude = BigDecimal.valueOf(defaultLatLng.latitude).toPlainString();
                                        currentLongitude = BigDecimal.valueOf(defaultLatLng.longitude).toPlainString();
                                        searchRadius = searchDistance + "";
                                        loadShopList();
                                    }
                                }
                            }
                        });
            } else {
                // No permission or location off. The residence code comes from member info: an SNS
                // registration reads getResidenceCd from getAppCmnInfoMstInfo, an Omni
                // registration reads getAddressCd1, and with no member info the cached residence
                // is used. Without the application object nothing moves.
                String cd = null;
                SEJApplication app = getSEJApplication();
                if (app == null) {
                    return;
                }
                MemberInfo memberInfo = AppPreferences.getMemberInfo(app);
                if (memberInfo != null && memberInfo.getOVO() != null) {
                    if (OmniRequest.isSnsRegistration(memberInfo.getOVO())) {
                        if (memberInfo.getOVO().getAppCmnInfoMstInfo() != null) {
                            cd = memberInfo.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                        }
                    } else if (OmniRequest.isOmniRegistration(memberInfo.getOVO())) {
                        cd = memberInfo.getOVO().getMemberBasicInfo().getAddressCd1();
                    }
                } else {
                    cd = app.getCachedResidence();
                }
                // Starts from index 0 and replaces it when the code matches. Codes are compared as
                // integers, so a residence code "01" matches a resource code "1"; no match leaves
                // the index 0 centre.
                LatLng defaultLatLng = new LatLng(Double.parseDouble(prefectureLatitudes[0]), Double.parseDouble(prefectureLongitudes[0]));
                if (cd != null) {
                    int selection = Integer.parseInt(cd);
                    for (int i = 0; i < prefectureCodes.length; i++) {
                        if (selection == Integer.parseInt(prefectureCodes[i])) {
                            defaultLatLng = new LatLng(Double.parseDouble(prefectureLatitudes[i]), Double.parseDouble(prefectureLongitudes[i]));
                            break;
                        }
                    }
                }
                // cameraMoving is raised only when hasNetwork() reports a connection; offline, the
                // move is not marked as programmatic.
                if (hasNetwork()) {
                    cameraMoving = true;
                }
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, scope));
                if (useInitialCamera) {
                    cameraMoving = false;
                } else {
                    searchLatitude = BigDecimal.valueOf(defaultLatLng.latitude).toPlainString();
                    searchLongitude = BigDecimal.valueOf(defaultLatLng.longitude).toPlainString();
                    currentLatitude = BigDecimal.valueOf(defaultLatLng.latitude).toPlainString();
                    currentLongitude = BigDecimal.valueOf(defaultLatLng.longitude).toPlainString();
                    searchRadius = searchDistance + "";
                    loadShopList();
                }
            }
        } catch (SecurityException e) {
            // Permission checks pass before these calls, but a SecurityException from the location
            // APIs is logged and leaves the camera where it was.
            Logger.logDebug("Exception: " + e.getMessage());
        }
    }

    /**
     * Same residence lookup as moveCameraToLocation, but it returns a point instead of moving. A
     * missing application, a null or empty code and an unmatched code all yield the index 0
     * centre; for example a code "27" that sits at index 26 of prefectureCodes returns the
     * coordinates at index 26.
     */
    private LatLng getDefaultLatLng() {
        LatLng defaultLatLng = new LatLng(Double.parseDouble(prefectureLatitudes[0]), Double.parseDouble(prefectureLongitudes[0]));
        SEJApplication app = getSEJApplication();
        if (app == null) {
            return defaultLatLng;
        }
        MemberInfo memberInfo = AppPreferences.getMemberInfo(app);
        String cd = null;
        if (memberInfo != null && memberInfo.getOVO() != null) {
            if (OmniRequest.isSnsRegistration(memberInfo.getOVO())) {
                if (memberInfo.getOVO().getAppCmnInfoMstInfo() != null) {
                    cd = memberInfo.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                }
            } else if (OmniRequest.isOmniRegistration(memberInfo.getOVO())) {
                cd = memberInfo.getOVO().getMemberBasicInfo().getAddressCd1();
            }
        } else {
            cd = app.getCachedResidence();
        }
        if (cd != null && !cd.isEmpty()) {
            int selection = Integer.parseInt(cd);
            for (int i = 0; i < prefectureCodes.length; i++) {
                if (selection == Integer.parseInt(prefectureCodes[i])) {
                    return new LatLng(Double.parseDouble(prefectureLatitudes[i]), Double.parseDouble(prefectureLongitudes[i]));
                }
            }
        }
        return defaultLatLng;
    }

    /**
     * 居住地の中心にカメラを移動する
     */
    private void moveToResidenceLocation() {
        // Used after a permission denial. Unlike moveCameraToLocation it ignores useInitialCamera
        // and always searches, at the current zoomLevel, with the prefecture centre as both search
        // centre and current position.
        String cd = null;
        try {
            SEJApplication app = getSEJApplication();
            if (app == null) {
                return;
            }
            MemberInfo memberInfo = AppPreferences.getMemberInfo(app);
            if (memberInfo != null && memberInfo.getOVO() != null) {
                if (OmniRequest.isSnsRegistration(memberInfo.getOVO())) {
                    if (memberInfo.getOVO().getAppCmnInfoMstInfo() != null) {
                        cd = memberInfo.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                    }
                } else if (OmniRequest.isOmniRegistration(memberInfo.getOVO())) {
                    cd = memberInfo.getOVO().getMemberBasicInfo().getAddressCd1();
                }
            } else {
                cd = app.getCachedResidence();
            }
            LatLng defaultLatLng = new LatLng(Double.parseDouble(prefectureLatitudes[0]), Double.parseDouble(prefectureLongitudes[0]));
            if (cd != null) {
                int selection = Integer.parseInt(cd);
                for (int i = 0; i < prefectureCodes.length; i++) {

                    if (selection == Integer.parseInt(prefectureCodes[i])) {
                        defaultLatLng = new LatLng(Double.parseDouble(prefectureLatitudes[i]), Double.parseDouble(prefectureLongitudes[i]));
                        break;
                    }
                }
            }


            // Raised before moving so the idle event caused by this move does not trigger a second
            // search on top of loadShopList.
            cameraMoving = true;
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, zoomLevel));
            searchLatitude = BigDecimal.valueOf(defaultLatLng.latitude).toPlainString();
            searchLongitude = BigDecimal.valueOf(defaultLatLng.longitude).toPlainString();
            currentLatitude = BigDecimal.valueOf(defaultLatLng.latitude).toPlainString();
            currentLongitude = BigDecimal.valueOf(defaultLatLng.longitude).toPlainString();
            searchRadius = searchDistance + "";
            loadShopList();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    /**
     * 位置情報が有効かチェックする
     *
     * @return
     */
    private boolean isLocationEnabled() {
        // True when either the GPS or the network provider is enabled. An exception from either
        // query counts as that provider being off. onResponseSuccess uses the result to decide
        // whether a shop keeps its distance.
        LocationManager lm = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled && !network_enabled) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * CameraIdleListenerを無効にする
     */
    private void removeCameraIdleListener() {
        // Detaching the idle listener lets the pending-store animation in onResponseSuccess move
        // the camera without starting a new search; addCameraIdleListener restores it.
        googleMap.setOnCameraIdleListener(null);
    }

    /**
     * 位置情報パーミッションをチェック
     */
    private void requestLocation() {

        // On Android M and later, when LocationUtils reports a denial, permission is requested
        // with code 400 and the flow continues in onRequestPermissionsResult. Otherwise the
        // my-location layer is turned on when fine location is granted and the map exists, and the
        // camera moves.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && LocationUtils.isLocationPermissionDenied(getContext())) {
            requestPermissions(LOCATION_PERMISSIONS,
                    400);
        } else {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(true);
                }

            }
            moveCameraToLocation(zoomLevel);
        }

    }

    /**
     * CameraIdleListenerを有効にする
     */
    private void addCameraIdleListener() {
        googleMap.setOnCameraIdleListener(this);
    }

    /**
     * デフォルトロケーションの取得
     */
    private void useDefaultLocation() {
        // Only marks the location as resolved so refreshToolbarAndLoading stops calling
        // getLocation; it neither moves the camera nor searches. Without the application object
        // the flag stays false.
        SEJApplication app = getSEJApplication();
        if (app == null) {
            return;
        }
        String cd = null;
        MemberInfo memberInfo = AppPreferences.getMemberInfo(app);
        if (memberInfo != null && memberInfo.getOVO() != null) {
            if (OmniRequest.isSnsRegistration(memberInfo.getOVO())) {
                if (memberInfo.getOVO().getAppCmnInfoMstInfo() != null) {
                    cd = memberInfo.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                }
            } else if (OmniRequest.isOmniRegistration(memberInfo.getOVO())) {
                cd = memberInfo.getOVO().getMemberBasicInfo().getAddressCd1();
            }
        } else {
            cd = app.getCachedResidence();
        }
        locationResolved = true;

    }

    public StoreListFragment() {
        String className = getClass().getName();
        new LatLng(35.6813822, 139.7660967);
    }

    /**
     * The toolbar shows a close button on the left, handled by bindLeftButton, and no right
     * button.
     */
    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.CLOSE;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle args) {
        if (requestCode == 401) {
            navigateBack();
        } else if (requestCode == 402) {
            navigateBack();
        }

    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_store_list);
    }

    /**
     * Connect Google api service
     *
     * @param connectionCallbacks
     * @param onConnectionFailedListener
     */
    protected void connectGoogleApi(GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                    GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // The client is built once with the LocationServices API and the given callbacks. On
        // reuse, a connected client is disconnected first so connect triggers onConnected again;
        // the callbacks passed on later calls are not applied to an existing client.
        Logger.logInfo("=>connectGoogleApi:");
        if (googleApiClient == null) {
            GoogleApiClient.Builder builder;
            builder = new GoogleApiClient.Builder(getActivity().getApplicationContext());
            builder.addApi(LocationServices.API);
            builder.addConnectionCallbacks(connectionCallbacks);
            builder.addOnConnectionFailedListener(onConnectionFailedListener);
            googleApiClient = builder.build();
        } else {
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }
        googleApiClient.connect();
    }

    /**
     * Disconnect Google api service
     */
    protected void disconnectGoogleApi() {
        // Nulling the reference makes onConnected ignore any late callback and makes the next
        // connectGoogleApi build a new client.
        Logger.logInfo("=>disconnectGoogleApi:");
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
            googleApiClient = null;
        }

    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.menu_new_storesearch);
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    /**
     * Location.distanceBetween writes the distance in metres to index 0 and, when the array has
     * room, the initial and final bearings to indexes 1 and 2, which is why three slots are
     * allocated.
     */
    public float[] distanceBetween(double lat, double lng, double lat1, double lng1) {
        float[] distance = new float[3];

        Location.distanceBetween(lat, lng, lat1, lng1, distance);
        return distance;
    }

    /**
     * 現在地ロケーションの取得
     *
     * @param url
     */
    public void getLocation(String url) {
        // The url argument is only logged. Nothing happens until AppPreferences records that the
        // permission question was asked, which onRequestPermissionsResult does. With a permission
        // and location on, the client connects and onConnected takes over; otherwise the default
        // location is accepted.
        Logger.logInfo("=>getLocation:" + url);
        if (getContext() == null) {
            return;
        }

        if (!AppPreferences.isLocationPermissionSet(getContext())) {
            return;
        }
        int locationMode = LocationUtils.getLocationMode(getContext());
        if ((androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && !LocationUtils.isLocationModeOff(locationMode)) {
            stopLoading();
            connectGoogleApi(this, this);
        } else {
            useDefaultLocation();
        }
    }

    @Override
    public void onNetworkError(int requestCode) {
        cameraMoving = false;
        if (!getSEJApplication().isPopinfoLocationPending()) {

            return;
        }
        getSEJApplication().deferPopinfoRestore();
        super.onNetworkError(requestCode);
    }

    /**
     * First pass removes every marker except the selected one and notes in processed whether that
     * marker was found. The selected store is then looked up in the new storeItems; if it is gone,
     * its marker is removed and the selection dropped. The second pass reuses the kept marker for
     * its store and adds a new marker for every other store. Example: markers A, B, C with B
     * selected and a new result B, D: A and C are removed, B is kept, D is added, and markers ends
     * as B, D.
     */
    public void updateMarkers() {
        boolean processed = false;
        if (markers != null && markers.size() > 0) {
            for (Marker markerLoop : markers) {
                StoreItem storeItem = (StoreItem) markerLoop.getTag();
                if (markerSelected && selectedMarker != null) {
                    StoreItem selectedStoreItem = (StoreItem) selectedMarker.getTag();
                    if (storeItem.getStoreId().equals(selectedStoreItem.getStoreId())) {
                        processed = true;
                    } else {
                        markerLoop.remove();
                    }
                } else {
                    markerLoop.remove();
                }
            }
        }

        // The list is emptied after removal; the kept selected marker is added back in the loop
        // below in result order.
        markers.clear();
        if (processed) {
            StoreItem selectedItem = (StoreItem) selectedMarker.getTag();
            boolean markerSelectedStillExists = false;
            for (int i = 0; i < storeItems.size(); i++) {
                StoreItem storeItem = storeItems.get(i);
                if (selectedItem.getStoreId().equals(storeItem.getStoreId())) {
                    markerSelectedStillExists = true;
                }
            }
            if (!markerSelectedStillExists && selectedMarker != null) {
                markerSelected = false;
                selectedMarker.remove();
                selectedMarker = null;
                processed = false;
            }

        }


        for (int i = 0; i < storeItems.size(); i++) {
            StoreItem storeItem = storeItems.get(i);
            // Each store gets one of two marker icons depending on its new-icon flag, with a fixed
            // z-index of 2.
            int drawableResource = storeItem.isNewIconFlg() ? R.drawable.icon_map_marker_711_new : R.drawable.icon_map_marker_711;

            if (processed && selectedMarker != null) {
                StoreItem selectedStoreItem = (StoreItem) selectedMarker.getTag();
                if (storeItem.getStoreId().equals(selectedStoreItem.getStoreId())) {
                    markers.add(selectedMarker);
                } else {
                    drawableResource = storeItem.isNewIconFlg() ? R.drawable.icon_map_marker_711_new : R.drawable.icon_map_marker_711;
                    MarkerOptions userMarker = new MarkerOptions();
                    userMarker.title(storeItem.getName());
                    userMarker.position(storeItem.getLatLng());
                    userMarker.icon(BitmapDescriptorFactory.fromResource(drawableResource));
                    userMarker.zIndex(2.0f);
                    // The StoreItem tag is what marker clicks, the info window adapter and later
                    // refreshes read back from a marker.
                    Marker markerLoop = googleMap.addMarker(userMarker);
                    markerLoop.setTag(storeItem);
                    markers.add(markerLoop);
                }
            } else {
                drawableResource = storeItem.isNewIconFlg() ? R.drawable.icon_map_marker_711_new : R.drawable.icon_map_marker_711;
                MarkerOptions userMarker = new MarkerOptions();
                userMarker.title(storeItem.getName());
                userMarker.position(storeItem.getLatLng());
                userMarker.icon(BitmapDescriptorFactory.fromResource(drawableResource));
                userMarker.zIndex(2.0f);
                Marker markerLoop = googleMap.addMarker(userMarker);
                markerLoop.setTag(storeItem);
                markers.add(markerLoop);
            }
        }
    }

    /**
     * The marker last opened from a marker tap, an info window click or the pending-store path;
     * the info window close listener clears it.
     */
    private Marker selectedMarker;

    @Override
    public void onStoreClick(int position) {
        // The adapter position indexes storeItems directly because the adapter is built over the
        // same list.
        StoreItem selectedStoreItem = storeItems.get(position);
        showStoreDetail(selectedStoreItem);
    }

    /**
     * Only request code 301, the shop list, is handled. Result "040" shows dialog 401 and "100" or
     * "500" shows dialog 402, and onResult closes the screen for both. "050" shows an empty list.
     * Any other code is treated as a list of shops.
     */
    @Override
    public void onResponseSuccess(int requestCode, int productCode, ResponseModel returnBody) {
        // Base handling runs first for every request code; the rest applies only to the shop list
        // request.
        super.onResponseSuccess(requestCode, productCode, returnBody);
        Logger.logInfo("onSuccess start");
        int shopListApi = 301;
        if (shopListApi == requestCode) {
            // Cleared before the result code is checked, so the "050" branch can show an empty
            // list and drop markers with no further work.
            storeItems.clear();
            ShopListResponse response = (ShopListResponse) returnBody;
            if ("040".equals(response.getResultCode())) {
                if (!foreignCountryErrorShown) {
                    ErrorDialogFragment.showCommonErrorDialog(401, this, getFragmentManager(), getString(R.string.store_map_foreign_country_error), false);

                    return;
                }
            }

            // From here on a later "040" result is processed as an ordinary list.
            foreignCountryErrorShown = true;
            // "050" means no shops: the empty list is shown, markers are refreshed to match and
            // cameraMoving is cleared.
            if ("050".equals(response.getResultCode())) {
                storeAdapter.notifyDataSetChanged();
                updateMarkers();
                cameraMoving = false;
                return;
            } else if ("100".equals(response.getResultCode()) || "500".equals(response.getResultCode())) {
                // The message text comes from the response's error list through
                // ProductErrorMessages.
                ErrorDialogFragment.showCommonErrorDialog(402, this, getFragmentManager(), ProductErrorMessages.getErrorMessage(response.getErrors()), false);

                return;
            }
            // Each shop with both latitude and longitude becomes a StoreItem; shops missing
            // either, or all shops when the fragment is detached, are skipped. Services are mapped
            // to the app model by flag name, name and icon URL, and a new-icon flag equal to "1"
            // marks the store as new.
            if (response.getResult() != null && response.getResult().getShops() != null) {
                for (Shop responseShop : response.getResult().getShops()
                        ) {
                    ArrayList<Service> services = new ArrayList<>();
                    if (responseShop.getServices() != null) {
                        for (jp.co.sellalix.app.model.api.response.product.Service responseService : responseShop.getServices()
                                ) {
                            services.add(new Service(responseService.getServiceFlgName(), responseService.getServiceName(), responseService.getServiceIconUrl()));
                        }
                    }
                    String shopName = responseShop.getShopName();
                    boolean newFlag = false;
                    if (responseShop.getNewIconFlg() != null && responseShop.getNewIconFlg().equals("1")) {
                        newFlag = true;
                    }

                    // The distance is kept only when a location permission is granted and a
                    // provider is enabled; otherwise the StoreItem gets null for it.
                    if (getActivity() != null && responseShop.getLat() != null && responseShop.getLon() != null) {
                        if ((androidx.core.content.ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) && (androidx.core.content.ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED)) {
                            storeItems.add(new StoreItem(responseShop.getShopId(), shopName, null, responseShop.getAddr(), responseShop.getTelNo(), services, new LatLng(new Double(responseShop.getLat()), new Double(responseShop.getLon())), newFlag));
                        } else {
                            if (isLocationEnabled()) {
                                storeItems.add(new StoreItem(responseShop.getShopId(), shopName, responseShop.getDistance(), responseShop.getAddr(), responseShop.getTelNo(), services, new LatLng(new Double(responseShop.getLat()), new Double(responseShop.getLon())), newFlag));
                            } else {
                                storeItems.add(new StoreItem(responseShop.getShopId(), shopName, null, responseShop.getAddr(), responseShop.getTelNo(), services, new LatLng(new Double(responseShop.getLat()), new Double(responseShop.getLon())), newFlag));
                            }
                        }

                    }
                }
            }

            // The adapter is refreshed before scrolling so the pending-store position refers to
            // the new rows.
            storeAdapter.notifyDataSetChanged();
            if (pendingStoreId != null) {
                // 該当店舗が見つからない場合は先頭にスクロールする
                int scrollPosition = 0;
                for (int i = 0; i < storeItems.size(); i++) {
                    StoreItem storeItem = storeItems.get(i);
                    if (pendingStoreId.equals(storeItem.getStoreId())) {
                        scrollPosition = i;
                        break;
                    }
                }
                storeRecyclerView.scrollToPosition(scrollPosition);
            }

            // While the first-idle skip is still pending, the camera rezooms from the nearest
            // store distance through LightScale.getScaleForLux, centred on the last camera centre
            // or, if none was recorded, the residence default. An empty or absent nearest distance
            // leaves the camera alone.
            if (firstCameraIdle) {
                String nearestDistance = null;
                if (response.getResult() != null && response.getResult().getNearestDistance() != null) {
                    nearestDistance = response.getResult().getNearestDistance();
                }
                if (nearestDistance != null && !nearestDistance.isEmpty()) {
                    zoomLevel = LightScale.getScaleForLux(Float.valueOf(nearestDistance));
                    if (centerLatLng == null) {
                        centerLatLng = getDefaultLatLng();
                    }
                    Logger.logInfo("onSuccess moveCamera");
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoomLevel));
                }
            }
            // Markers are rebuilt after any rezoom so they match the new storeItems.
            updateMarkers();

            // updateMarkers has already dropped the selection when its store vanished, so this
            // reopens the window only on a surviving selected marker.
            if (markerSelected) {
                selectedMarker.showInfoWindow();
            }

            if (pendingStoreId != null) {
                if (markers != null && markers.size() > 0) {
                    for (Marker markerLoop : markers
                            ) {
                        StoreItem storeItem = (StoreItem) markerLoop.getTag();
                        if (pendingStoreId.equals(storeItem.getStoreId())) {

                            // The idle listener is off during the animation so centring on the
                            // chosen store does not launch a search of the new area.
                            removeCameraIdleListener();


                            markerLoop.showInfoWindow();
                            markerSelected = true;
                            selectedMarker = markerLoop;
                            // The target is the point 37 percent of the map height above the
                            // marker on screen, so centring on it leaves the marker low with room
                            // for its info window. Example: a 1000 px map with the marker at y 600
                            // gives a target at y 230; after the move the marker sits 370 px below
                            // the centre.
                            Projection projection = googleMap.getProjection();
                            Point screenPos = projection.toScreenLocation(markerLoop.getPosition());
                            Point offsetPos = new Point(screenPos.x, (int) (screenPos.y - (mapView.getHeight() * 0.37)));
                            LatLng target = projection.fromScreenLocation(offsetPos);
                            // 500 ms animation. The listener returns 100 ms after it finishes, or
                            // at once if it is cancelled, so idle events stay unhandled only while
                            // the pending store is being shown.
                            googleMap.animateCamera(CameraUpdateFactory.newLatLng(target), 500, new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            addCameraIdleListener();
                                        }
                                    }, 100);
                                }

                                @Override
                                public void onCancel() {
                                    addCameraIdleListener();
                                }
                            });
                        }
                    }
                }
                // Cleared so later responses neither scroll nor reopen this store again.
                pendingStoreId = null;
            }
            // Releases onCameraIdle and the filter button once the list and markers reflect the
            // response.
            cameraMoving = false;
        }
    }

    @Override
    public void refreshToolbarAndLoading() {
        // Runs from onStart, so each start keeps asking for a location until locationResolved
        // becomes true.
        super.refreshToolbarAndLoading();
        if (!locationResolved) {
            getLocation(getString(R.string.url_store));
        }
    }

    /**
     * パーミッション取得拒否
     */
    @Override
    public void onTap() {
        // Accepts the default location without moving the camera; see useDefaultLocation.
        Logger.logInfo("=>onDenited:");
        useDefaultLocation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener resets the bottom sheet whenever the back stack of the parent fragment
        // manager becomes empty.
        if (getFragmentManagerCompat() != null) {
            getFragmentManagerCompat().addOnBackStackChangedListener(backStackListener2);
        }
    }

    /**
     * ダイアログからの通知を受け取る
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Code 299 comes from the Play services error dialog and retries the connection. Codes 303
        // (filter screen) and 304 (keyword screen) first reset the header and collapse the sheet,
        // whatever the result. Other codes go to the base class.
        switch (requestCode) {
            case 299:
                connectGoogleApi(this, this);
                break;
            case 303:
                headerTitle.setText("\u8fd1\u96a3\u9806\u306b\u30ea\u30b9\u30c8\u3092\u8868\u793a\u3059\u308b");
                upIcon.setRotation(0);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                if (resultCode == Activity.RESULT_OK) {

                    ArrayList<Service> services = null;


                    try {

                        // A missing or unreadable "services" extra leaves services null, which
                        // clears the filter but keeps the old button label.
                        services = (ArrayList<Service>) data.<Service>getParcelableArrayListExtra("services");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    selectedServices.clear();
                    if (services != null) {

                        // Only checked services are counted for the label; zero shows the plain
                        // label and otherwise the count is appended in parentheses.
                        int selectCount = 0;
                        for (Service smallService : services
                                ) {
                            if (smallService.isChecked()) {
                                selectCount++;
                            }
                        }
                        if (selectCount == 0) {

                            searchButton.setText("\u7d5e\u308a\u8fbc\u307f");
                        } else {
                            String searchTitle = "\u7d5e\u308a\u8fbc\u307f(" + selectCount + ")";
                            searchButton.setText(searchTitle);
                        }
                        // Every returned service is kept, checked or not, so the filter screen
                        // gets the full list back next time and loadShopList still sends only the
                        // checked ones.
                        for (int i = 0; i < services.size(); i++) {
                            Service service = services.get(i);

                            selectedServices.add(service);
                        }
                    }

                    // The camera returns to the last centre at the current zoom and cameraMoving
                    // guards the resulting idle. The search is centred on the camera, while the
                    // current position is the device fix or, without one, the residence default;
                    // the radius is searchDistance.
                    cameraMoving = true;
                    if (centerLatLng == null) {
                        centerLatLng = getDefaultLatLng();
                    }
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, zoomLevel));

                    Location locationForSearch = new Location("dummy");
                    if (currentLocation != null) {
                        locationForSearch = currentLocation;
                    } else {
                        String cd = "";
                        SEJApplication app = getSEJApplication();
                        MemberInfo memberInfo = AppPreferences.getMemberInfo(app);
                        if (memberInfo != null && memberInfo.getOVO() != null) {
                            if (OmniRequest.isSnsRegistration(memberInfo.getOVO())) {
                                if (memberInfo.getOVO().getAppCmnInfoMstInfo() != null) {
                                    cd = memberInfo.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                                }
                            } else if (OmniRequest.isOmniRegistration(memberInfo.getOVO())) {
                                cd = memberInfo.getOVO().getMemberBasicInfo().getAddressCd1();
                            }
                        } else {
                            cd = app.getCachedResidence();
                        }
                        LatLng residenceLatLng = getDefaultLatLng();
                        locationForSearch.setLatitude(residenceLatLng.latitude);
                        locationForSearch.setLongitude(residenceLatLng.longitude);
                    }

                    searchLatitude = BigDecimal.valueOf(centerLatLng.latitude).toPlainString();
                    searchLongitude = BigDecimal.valueOf(centerLatLng.longitude).toPlainString();
                    currentLatitude = BigDecimal.valueOf(locationForSearch.getLatitude()).toPlainString();
                    currentLongitude = BigDecimal.valueOf(locationForSearch.getLongitude()).toPlainString();
                    searchRadius = searchDistance + "";
                    loadShopList();
                }
                break;

            case 304:
                headerTitle.setText("\u8fd1\u96a3\u9806\u306b\u30ea\u30b9\u30c8\u3092\u8868\u793a\u3059\u308b");
                upIcon.setRotation(0);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                if (resultCode == Activity.RESULT_OK) {

                    String keywordValue = data.getStringExtra("keyword");


                    searchText.setText("");


                    // A returned store id is kept for the next response, which scrolls to that
                    // store and opens its marker.
                    String storeId = data.getStringExtra("store_id");
                    if (storeId != null) {
                        pendingStoreId = storeId;
                    } else {
                        pendingStoreId = null;
                    }

                    // Without a "store_location" extra, nothing moves and no search starts, but
                    // pendingStoreId stays set for whatever response comes next.
                    LatLng storeLatLng = data.getParcelableExtra("store_location");

                    if (storeLatLng != null) {
                        cameraMoving = true;
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(storeLatLng, zoomLevel));
                        Location locationForSearch = new Location("dummy");
                        if (currentLocation != null) {
                            locationForSearch = currentLocation;
                        } else {
                            String cd = "";
                            SEJApplication app = getSEJApplication();
                            MemberInfo memberInfo = AppPreferences.getMemberInfo(app);
                            if (memberInfo != null && memberInfo.getOVO() != null) {
                                if (OmniRequest.isSnsRegistration(memberInfo.getOVO())) {
                                    if (memberInfo.getOVO().getAppCmnInfoMstInfo() != null) {
                                        cd = memberInfo.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                                    }
                                } else if (OmniRequest.isOmniRegistration(memberInfo.getOVO())) {
                                    cd = memberInfo.getOVO().getMemberBasicInfo().getAddressCd1();
                                }
                            } else {
                                cd = app.getCachedResidence();
                            }
                            LatLng residenceLatLng = getDefaultLatLng();
                            locationForSearch.setLatitude(residenceLatLng.latitude);
                            locationForSearch.setLongitude(residenceLatLng.longitude);
                        }
                        // The chosen store becomes the search centre, and the user's fix or
                        // residence default is sent as the current position.
                        searchLatitude = BigDecimal.valueOf(storeLatLng.latitude).toPlainString();
                        searchLongitude = BigDecimal.valueOf(storeLatLng.longitude).toPlainString();
                        currentLatitude = BigDecimal.valueOf(locationForSearch.getLatitude()).toPlainString();
                        currentLongitude = BigDecimal.valueOf(locationForSearch.getLongitude()).toPlainString();
                        searchRadius = searchDistance + "";
                        loadShopList();
                    }

                } else {
                    // A cancelled keyword search only empties the search box.
                    searchText.setText("");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 地図のカメラのIdleイベントを受け取る
     */
    @Override
    public void onCameraIdle() {
        // The radius is half the diagonal between the north-east and south-west corners of the
        // visible region; a diagonal of 1600 m gives 800 m. Guards run in order: the very first
        // idle stores that radius, resets zoom and calls requestLocation; pending moves or fetches
        // are skipped; the first ordinary idle is skipped once; every later idle searches the
        // visible area.
        Logger.logInfo("onCameraIdle");

        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

        LatLng cameraCenter = bounds.getCenter();

        Logger.logInfo("cameraCenter.latitude:" + cameraCenter.latitude);
        Logger.logInfo("cameraCenter.longitude:" + cameraCenter.longitude);
        Logger.logInfo("northeast.latitude:" + bounds.northeast.latitude);
        Logger.logInfo("northeast.longitude:" + bounds.northeast.longitude);
        Logger.logInfo("southwest.latitude:" + bounds.southwest.latitude);
        Logger.logInfo("southwest.longitude:" + bounds.southwest.longitude);

        float distance = distanceBetween(bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude, bounds.southwest.longitude)[0];

        distance = distance / 2;
        Logger.logInfo("distance:" + distance);


        // Recorded before any guard, so even skipped idles update the centre used by the filter
        // result and the first-response rezoom.
        centerLatLng = cameraCenter;
        if (useInitialCamera) {
            useInitialCamera = false;
            // Storing the radius here makes searches around the user cover the area of the first
            // screen; the int cast drops the fraction.
            searchDistance = (int) distance;
            cameraDistance = searchDistance;
            zoomLevel = DEFAULT_ZOOM;
            requestLocation();

            return;
        }
        if (cameraMoving) {

            return;
        }
        if (firstCameraIdle) {

            firstCameraIdle = false;
            return;
        }


        cameraDistance = (int) distance;
        // With a device fix the user's position is sent as current position and the camera centre
        // as search centre; without one the camera centre is used for both. Both longitude sources
        // hold the same value, since centerLatLng was just set to cameraCenter.
        if (currentLocation != null) {

            searchLatitude = BigDecimal.valueOf(cameraCenter.latitude).toPlainString();
            searchLongitude = BigDecimal.valueOf(centerLatLng.longitude).toPlainString();
            currentLatitude = BigDecimal.valueOf(currentLocation.getLatitude()).toPlainString();
            currentLongitude = BigDecimal.valueOf(currentLocation.getLongitude()).toPlainString();
            searchRadius = cameraDistance + "";

            // Raised before fetching so idles that happen while the request is pending are ignored
            // until the response arrives.
            cameraMoving = true;
            loadShopList();

        } else {

            searchLatitude = BigDecimal.valueOf(cameraCenter.latitude).toPlainString();
            searchLongitude = BigDecimal.valueOf(cameraCenter.longitude).toPlainString();
            currentLatitude = BigDecimal.valueOf(cameraCenter.latitude).toPlainString();
            currentLongitude = BigDecimal.valueOf(cameraCenter.longitude).toPlainString();
            searchRadius = cameraDistance + "";

            cameraMoving = true;
            loadShopList();

        }

    }

    /**
     * 地図のカメラのMoveイベントを受け取る
     */
    @Override
    public void onCameraMove() {
        Logger.logInfo("onCameraMove");

        // Only logs the visible bounds and diagonal distance; no state changes during a move.
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;


        Logger.logInfo("northeast.latitude:" + bounds.northeast.latitude);
        Logger.logInfo("northeast.longitude:" + bounds.northeast.longitude);
        Logger.logInfo("southwest.latitude:" + bounds.southwest.latitude);
        Logger.logInfo("southwest.longitude:" + bounds.southwest.longitude);

        float distance = distanceBetween(bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude, bounds.southwest.longitude)[0];

        Logger.logInfo("distance:" + distance);
    }

    /**
     * 位置情報の取得開始
     * 45秒のタイムアウトを設定する。
     *
     * @param bundle
     */
    @Override
    public void onConnected(Bundle bundle) {
        Logger.logInfo("=>onConnected");
        // Returns when the fragment is detached or the client was already released. Without either
        // location permission, loading ends and no updates are requested.
        if (getActivity() == null || googleApiClient == null) {
            return;
        }
        if ((androidx.core.content.ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) && (androidx.core.content.ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            endLoading();
            return;
        }
        // Raised before requesting updates so the first fix reaching onLocationChanged is
        // accepted.
        locationRequesting = true;
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);
        // Updates at a one-second interval go to onLocationChanged on this fragment.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // 待ち続けていた場合タイムアウトとして処理
                if (locationRequesting) {
                    Logger.logInfo("=> Timeout requestLocationUpdates");
                    locationRequesting = false;
                    endLoading();
                    disconnectGoogleApi();
                    useDefaultLocation();
                }
            }
        }, 45000);
    }

    /**
     * 位置情報の取得に失敗
     *
     * @param connectionResult
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Loading ends and the client is released before the Play services dialog opens. Its
        // result arrives with code 299 in onActivityResult and reconnects, and cancelling the
        // dialog accepts the default location instead.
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
                    public void onCancel(final DialogInterface dialog) {
                        StoreListFragment.this.useDefaultLocation();
                    }
                });
    }

    /**
     * 位置情報取得が中断
     *
     * @param i
     */
    @Override
    public void onConnectionSuspended(int i) {
        // Only logged; a suspension neither ends loading nor releases the client.
        Logger.logInfo("=>onConnectionSuspended");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backAnimation = false;
        // The three arrays must have matching lengths and order because lookups use one index
        // across all of them.
        prefectureCodes = getResources().getStringArray(R.array.prefectures_code);
        getString(R.string.url_store);
        prefectureLatitudes = getResources().getStringArray(R.array.store_prefectures_latitude);
        prefectureLongitudes = getResources().getStringArray(R.array.store_prefectures_longitude);
        // Cleared so a fresh instance ignores location callbacks until onConnected starts a
        // request.
        locationRequesting = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_store_tab, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the API client so no location updates are delivered after the fragment is gone.
        disconnectGoogleApi();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed with the view, and the my-location layer is turned off only
        // when fine permission is granted, matching how it was enabled. googleMap.clear removes
        // every marker and window from the map.
        if (mapView != null) {
            mapView.onDestroy();
            mapView.removeAllViews();
            mapView = null;
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(false);

            }
        }
        if (googleMap != null) {
            googleMap.clear();
        }

        super.onDestroyView();
    }

    /**
     * 位置情報の取得
     * 位置情報取得待ちの場合のみ処理する
     *
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Accepts only the first fix of a request, then ends loading and releases the client,
        // which also stops the updates. This fix seeds centerLatLng only if no idle has set it and
        // is not stored in currentLocation, which only moveCameraToLocation sets.
        if (getActivity() == null || !locationRequesting) {
            return;
        }
        locationRequesting = false;
        endLoading();
        disconnectGoogleApi();
        Logger.logInfo("=>location:" + location);
        // A null location is handled like a timeout, by accepting the default location.
        if (location == null) {
            useDefaultLocation();
        } else {
            if (centerLatLng == null) {
                centerLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            }
            locationResolved = true;
        }
    }

    @Override
    public void onMapClick(@NonNull LatLng latLng) {
        // A tap on the map only hides the soft keyboard opened by the search box.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * 地図の初期化
     *
     * @param googleMap
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {

        // The built-in my-location button is hidden because the layout has its own, and rotation
        // and tilt are off. All map listeners point at this fragment, the bottom padding is 20 px,
        // and location is requested last so the first camera move happens on a configured map.
        this.googleMap = googleMap;

        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
        this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
        this.googleMap.setOnCameraIdleListener(this);
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.setOnMyLocationButtonClickListener(this);
        this.googleMap.setOnMyLocationClickListener(this);
        this.googleMap.setOnMapClickListener(this);
        this.googleMap.setPadding(0, 0, 0, 20);
        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // getInfoWindow returns a complete view, so the map draws it in place of the
                // default frame and getInfoContents is never needed.
                final StoreItem selectedStoreItem = (StoreItem) marker.getTag();
                View infoWindow = getLayoutInflater().inflate(R.layout.view_store_info_window, null);
                Button selectStoreButton = (Button) infoWindow.findViewById(R.id.store_detail_button);
                selectStoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                TextView storeName = infoWindow.findViewById(R.id.store_name);
                // Names of at most 15 characters get a fixed suffix string and one line. Longer
                // names are split after 15 characters and the suffix goes on the second line; a
                // 20-character name gives 15 characters on line one and 5 plus the suffix on line
                // two.
                if (selectedStoreItem.getName().length() <= 15) {
                    String storeNameValue = selectedStoreItem.getName() + "\u5e97";
                    storeName.setText(storeNameValue);
                    storeName.setLines(1);
                } else {
                    String part1Name = selectedStoreItem.getName().substring(0, 15);
                    String part2Name = selectedStoreItem.getName().substring(15) + "\u5e97";
                    String storeNameValue = part1Name + "\n" + part2Name;
                    storeName.setText(storeNameValue);
                    storeName.setLines(2);

                }

                FlexboxLayout storeServices = infoWindow.findViewById(R.id.store_services);
                // Cleared before adding icons so the view shows only this marker's services.
                storeServices.removeAllViews();
                for (Service smallService : selectedStoreItem.getServices()
                        ) {

                    // Icons are 30 dp squares with a 4 dp left margin, converted with the display
                    // density; at density 3.0 that is 90 px icons with a 12 px margin.
                    float scale = getContext().getResources().getDisplayMetrics().density;
                    int imageRawHeightAndWidth = (int) (30 * scale);

                    FlexboxLayout.LayoutParams layoutParams1 = new FlexboxLayout.LayoutParams(imageRawHeightAndWidth, imageRawHeightAndWidth);
                    int marginInDp = (int) (4 * scale);
                    layoutParams1.setMargins(marginInDp, 0, 0, 0);

                    ImageView serviceImageView = new ImageView(getContext());
                    serviceImageView.setLayoutParams(layoutParams1);
                    // ImageLoader fills each icon from its service icon URL.
                    ImageLoader.loadInto(getContext(), serviceImageView, smallService.getUrl());

                    storeServices.addView(serviceImageView);
                }
                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker marker) {
                // Maps draws the info window as a static image, so a tap anywhere on it lands
                // here. The marker is recorded as selected before opening the store details and
                // hiding the window.
                markerSelected = true;
                selectedMarker = marker;
                StoreItem selectedStoreItem = (StoreItem) marker.getTag();
                showStoreDetail(selectedStoreItem);
                marker.hideInfoWindow();
            }
        });

        this.googleMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
            @Override
            public void onInfoWindowClose(@NonNull Marker marker) {
                // Closing any info window drops the selection, so the next refresh in
                // updateMarkers replaces that marker like any other.
                markerSelected = false;
                selectedMarker = null;
            }
        });

        // Starts from the default zoom before the first camera move that requestLocation makes.
        zoomLevel = DEFAULT_ZOOM;

        requestLocation();
    }

    /**
     * マーカークリックイベント
     * クリックされたマーカーの情報ウィンドウを表示し、カメラを移動する
     *
     * @param marker
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map does not centre on the marker itself.
        // Instead the window is opened and the camera moves to the same offset target used for a
        // pending store, placing the marker low under its window.
        marker.showInfoWindow();
        markerSelected = true;
        selectedMarker = marker;
        Projection projection = googleMap.getProjection();
        Point screenPos = projection.toScreenLocation(marker.getPosition());
        Point offsetPos = new Point(screenPos.x, (int) (screenPos.y - (mapView.getHeight() * 0.37)));
        LatLng target = projection.fromScreenLocation(offsetPos);
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(target), 500, null);

        // Each marker tap sends a store-balloon event through sendGaHitOrScreen.
        getSEJApplication().sendGaHitOrScreen(
                getString(R.string.event_category_store_list),
                getString(R.string.event_action_open_store_baloon),
                null
        );

        return true;
    }

    /**
     * 現在地ボタンの処理
     *
     * @return
     */
    @Override
    public boolean onMyLocationButtonClick() {
        Logger.logInfo("onMyLocationButtonClick");
        // Returning false leaves the default map handling of the button in place.
        return false;
    }

    /**
     * 現在地のクリックを受け取る
     *
     * @param location
     */
    @Override
    public void onMyLocationClick(@NonNull Location location) {
        Logger.logInfo("Current location " + location);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause calls deferScreenRestore on the application object.
        getSEJApplication().deferScreenRestore();
    }

    /**
     * 位置情報パーミッションチェック
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Records that the question was asked so getLocation can proceed later. If any result is
        // denied, a deny event is sent and the camera goes to the residence and searches.
        // Otherwise an allow event is sent and moveCameraToLocation runs; an empty result array,
        // such as an interrupted request, also takes this allow path.
        if (requestCode == 400) {
            AppPreferences.setLocationPermissionSet(getContext());
            for (int grantResult : grantResults) {
                if (PackageManager.PERMISSION_DENIED == grantResult) {
                    getSEJApplication().sendGaHitOrScreen(
                            getString(R.string.event_category_store_list),
                            getString(R.string.event_action_open_location_dialog),
                            getString(R.string.event_label_open_deny)
                    );
                    moveToResidenceLocation();
                    return;
                }
            }
            getSEJApplication().sendGaHitOrScreen(
                    getString(R.string.event_category_store_list),
                    getString(R.string.event_action_open_location_dialog),
                    getString(R.string.event_label_open_allow)
            );
            moveCameraToLocation(zoomLevel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getSEJApplication().sendScreenName(getScreenName());
        // Each resume resets the header text and icon and collapses the list; these views come
        // from onViewCreated, which runs before onResume.
        headerTitle.setText("\u8fd1\u96a3\u9806\u306b\u30ea\u30b9\u30c8\u3092\u8868\u793a\u3059\u308b");
        upIcon.setRotation(0);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar refresh may start a location request, and this fragment then listens through
        // addListener on the application object until onStop removes it.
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
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The MapView gets its lifecycle calls here with the saved state, and getMapAsync later
        // calls onMapReady, which is where googleMap is set.
        mapView = (MapView) view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        ImageView myLocationButton = (ImageView) view.findViewById(R.id.my_location_button);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom my-location button resets the zoom and reruns the permission and
                // location flow, which searches once the first idle has passed.
                zoomLevel = DEFAULT_ZOOM;
                requestLocation();
                getSEJApplication().sendGaHitOrScreen(
                        getString(R.string.event_category_store_list),
                        getString(R.string.event_action_current_location),
                        null
                );
            }
        });
        searchText = (EditText) view.findViewById(R.id.search_text);

        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter on key up hides the keyboard and opens the keyword screen with the typed
                // keyword, the user's fix or residence default, and the current filter. The target
                // code 304 brings its result back to onActivityResult, and the transaction
                // replaces the container and goes on the back stack.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {


                    String keyword = searchText.getText().toString();


                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    FragmentManager fragmentManager = getParentFragmentManager();
                    LatLng latLng = null;
                    if (currentLocation != null) {
                        latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    } else {
                        String cd = "";
                        SEJApplication app = getSEJApplication();
                        MemberInfo memberInfo = AppPreferences.getMemberInfo(app);
                        if (memberInfo != null && memberInfo.getOVO() != null) {
                            if (OmniRequest.isSnsRegistration(memberInfo.getOVO())) {
                                if (memberInfo.getOVO().getAppCmnInfoMstInfo() != null) {
                                    cd = memberInfo.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                                }
                            } else if (OmniRequest.isOmniRegistration(memberInfo.getOVO())) {
                                cd = memberInfo.getOVO().getMemberBasicInfo().getAddressCd1();
                            }
                        } else {
                            cd = app.getCachedResidence();
                        }
                        latLng = getDefaultLatLng();
                    }

                    Fragment searchResultFragment = SearchResultFragment.newInstance(getContext(), "", keyword, latLng, selectedServices);

                    searchResultFragment.setTargetFragment(StoreListFragment.this, 304);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_bottom);
                    transaction.replace(R.id.container, searchResultFragment);


                    transaction.addToBackStack(null);
                    transaction.commit();
                    searchText.setText("");
                    getSEJApplication().sendGaHitOrScreen(
                            getString(R.string.event_category_store_list),
                            getString(R.string.event_action_store_search),
                            keyword
                    );
                    return true;
                }
                return false;
            }
        });

        searchButton = (TextView) view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a move or fetch is pending, so the filter cannot change
                // under a request in flight.
                if (cameraMoving) {
                    return;
                }


                // The filter screen gets a new list holding the same Service objects;
                // selectedServices is replaced only when result 303 arrives.
                ArrayList<Service> services = new ArrayList<>();
                services.addAll(selectedServices);

                FragmentManager fragmentManager = getParentFragmentManager();


                Fragment serviceSelectFragment = ServiceSelectFragment.newInstance(getContext(), "", services);

                // Code 303 routes the filter screen's result to onActivityResult.
                serviceSelectFragment.setTargetFragment(StoreListFragment.this, 303);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_bottom);
                transaction.replace(R.id.container, serviceSelectFragment);


                transaction.addToBackStack(null);
                transaction.commit();


                getSEJApplication().sendGaHitOrScreen(
                        getString(R.string.event_category_store_list),
                        getString(R.string.event_action_store_conditions),
                        null
                );

            }
        });


        // A vertical list with dividers; the adapter reads storeItems and reports row taps to
        // onStoreClick through this fragment.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        final DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                getContext(), layoutManager.getOrientation());
        storeRecyclerView = (RecyclerView) view.findViewById(R.id.storeRecyclerView);
        storeRecyclerView.setLayoutManager(layoutManager);

        storeRecyclerView.addItemDecoration(mDividerItemDecoration);
        storeAdapter = new StoreListAdapter(getContext(), this, storeItems);
        storeRecyclerView.setAdapter(storeAdapter);
        ConstraintLayout storeConstraintLayout = (ConstraintLayout) view.findViewById(R.id.bottom_sheet_layout);
        bottomSheetBehavior = BottomSheetBehavior.from(storeConstraintLayout);


        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                Logger.logInfo("newState : " + newState);
                // Expanded sets the list height to 0, and collapsed sets it to the peek height
                // minus 50 dp; at density 2.0 with a 400 px peek that is 400 minus 100, or 300 px.
                // In both states a LockableBottomSheetBehavior is locked.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    if (bottomSheetBehavior instanceof LockableBottomSheetBehavior) {
                        ((LockableBottomSheetBehavior) bottomSheetBehavior).setLocked(true);
                    }
                    ViewGroup.LayoutParams nLayoutParam = storeRecyclerView.getLayoutParams();
                    nLayoutParam.height = 0;
                    storeRecyclerView.setLayoutParams(nLayoutParam);
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (bottomSheetBehavior instanceof LockableBottomSheetBehavior) {
                        ((LockableBottomSheetBehavior) bottomSheetBehavior).setLocked(true);
                    }
                    ViewGroup.LayoutParams nLayoutParam = storeRecyclerView.getLayoutParams();

                    float scale = getContext().getResources().getDisplayMetrics().density;
                    int dps = (int) (50 * scale);
                    nLayoutParam.height = bottomSheetBehavior.getPeekHeight() - dps;
                    storeRecyclerView.setLayoutParams(nLayoutParam);
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {


            }
        });

        headerArea = view.findViewById(R.id.header_area);
        // Tapping the header toggles the sheet and flips the arrow icon: 0 degrees when collapsed,
        // 180 when expanded.
        headerArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    headerTitle.setText("\u8fd1\u96a3\u9806\u306b\u30ea\u30b9\u30c8\u3092\u8868\u793a\u3059\u308b");
                    upIcon.setRotation(0);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {

                    headerTitle.setText("\u30ea\u30b9\u30c8\u3092\u9589\u3058\u308b");
                    upIcon.setRotation(180);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }
        });
        gestureDetector = new androidx.core.view.GestureDetectorCompat(getContext(), new SwipeGestureListener());

        // The touch listener returns false so the header's click listener still receives taps
        // after the detector has seen the events.
        headerArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);

                return false;
            }
        });
        // Replaces the detector created above; the touch listener reads the field, so this one
        // receives events.
        gestureDetector = new androidx.core.view.GestureDetectorCompat(getContext(), new SwipeGestureListener() {
        });
        headerTitle = (TextView) view.findViewById(R.id.header_title);
        headerTitle.setText("\u8fd1\u96a3\u9806\u306b\u30ea\u30b9\u30c8\u3092\u8868\u793a\u3059\u308b");
        upIcon = (ImageView) view.findViewById(R.id.up_icon);
        upIcon.setRotation(0);
        // Applies the collapsed layout directly at creation, with the same height formula as the
        // collapsed branch of the callback.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        if (bottomSheetBehavior instanceof LockableBottomSheetBehavior) {
            ((LockableBottomSheetBehavior) bottomSheetBehavior).setLocked(true);
        }
        ViewGroup.LayoutParams nLayoutParam = storeRecyclerView.getLayoutParams();
        float scale = getContext().getResources().getDisplayMetrics().density;
        int dps = (int) (50 * scale);
        nLayoutParam.height = bottomSheetBehavior.getPeekHeight() - dps;
        storeRecyclerView.setLayoutParams(nLayoutParam);

        // Without a network a network error dialog opens with an empty callback, and cameraMoving
        // is cleared so nothing stays blocked.
        if (!hasNetwork()) {
            cameraMoving = false;
            ErrorDialogFragment.showNetworkErrorDialogDefault(0, new ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Bundle args) {

                }
            }, getFragmentManager());
        }

    }

    @Override
    public void onLongTap() {
        // A long tap retries the location request through getLocation.
        getLocation(getString(R.string.url_store));
    }

    @Override
    public void onResponseError(int requestCode, int productCode, CommonInfo meta, MbaasException e) {
        // Clearing cameraMoving after a failed fetch lets idle searches and the filter button work
        // again.
        super.onResponseError(requestCode, productCode, meta, e);

        cameraMoving = false;
    }

    /**
     * 詳細ストア情報一覧画面遷移処理
     */
    public void showStoreDetail(StoreItem selectedStoreItem) {

        // Continues only while the application reports a pending splash, then schedules a short
        // splash end. The detail screen receives the store id and the user's fix or, without one,
        // the residence default, as strings, and the transaction goes on the back stack under the
        // name "StoreDetailFragment".
        if (!getSEJApplication().isSplashPending()) {
            return;
        }
        getSEJApplication().scheduleShortSplashEnd();

        String storeIdForDetail = selectedStoreItem.getStoreId();
        LatLng centerLatLngForDetail = selectedStoreItem.getLatLng();
        String currentLatitudeForDetail = "";
        String currentLongitudeForDetail = "";
        if (currentLocation != null) {
            currentLatitudeForDetail = String.valueOf(currentLocation.getLatitude());
            currentLongitudeForDetail = String.valueOf(currentLocation.getLongitude());
        } else {
            String cd = "";
            SEJApplication app = getSEJApplication();
            MemberInfo memberInfo = AppPreferences.getMemberInfo(app);
            if (memberInfo != null && memberInfo.getOVO() != null) {
                if (OmniRequest.isSnsRegistration(memberInfo.getOVO())) {
                    if (memberInfo.getOVO().getAppCmnInfoMstInfo() != null) {
                        cd = memberInfo.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                    }
                } else if (OmniRequest.isOmniRegistration(memberInfo.getOVO())) {
                    cd = memberInfo.getOVO().getMemberBasicInfo().getAddressCd1();
                }
            } else {
                cd = app.getCachedResidence();
            }
            LatLng residenceLatLng = getDefaultLatLng();
            currentLatitudeForDetail = String.valueOf(residenceLatLng.latitude);
            currentLongitudeForDetail = String.valueOf(residenceLatLng.longitude);
        }
        FragmentManager fragmentManager = getParentFragmentManager();
        StoreDetailFragment storeDetailRest = StoreDetailFragment.newInstance(storeIdForDetail, currentLatitudeForDetail, currentLongitudeForDetail);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.container, storeDetailRest);
        transaction.addToBackStack("StoreDetailFragment");
        transaction.commit();
        getSEJApplication().sendGaHitOrScreen(
                getString(R.string.event_category_store_list),
                getString(R.string.event_action_open_store_detail),

                storeIdForDetail
        );
    }

    /**
     * ツールバー左ボタンのリスナーを設定する
     *
     * @param toolbar
     */
    @Override
    public void bindLeftButton(SEJToolbar toolbar) {
        toolbar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while loading blocks input. getLeftButtonType returns CLOSE
                // here, so that branch runs: inside MainActivity the drawer closes and refreshes,
                // otherwise the activity closes.
                if (isLoadingBlocked()) {
                    return;
                }

                switch (getLeftButtonType()) {
                    case BACK:
                        navigateBack();
                        break;
                    case MENU:
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).closeDrawerAndRefresh();
                        }
                        break;
                    case CLOSE:
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).closeDrawerAndRefresh();
                        } else {
                            closeActivity();
                        }
                        break;
                }
            }
        });
    }

    /**
     * ヘッダー部のフリック操作でリストを開閉する
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Thresholds are in raw pixels, not dp, so the same gesture spans a different physical
         * distance on screens of other densities.
         */
        private int flingDistanceThreshold = 50;
        private int flingVelocityThreshold = 200;
        private int horizontalThreshold = 200;

        @Override
        public boolean onDown(final MotionEvent e) {
            Logger.logInfo("onDown: " + e.toString());

            // Returning true from onDown keeps the detector tracking the gesture so that onFling
            // can fire.
            return true;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Logger.logInfo("onFling: " + e1.toString() + e2.toString());

            try {
                Logger.logInfo("\u7e26\u306e\u79fb\u52d5\u8ddd\u96e2:" + Math.abs(e1.getY() - e2.getY()) + " \u7e26\u306e\u79fb\u52d5\u30b9\u30d4\u30fc\u30c9:" + Math.abs(velocityY));
                // A horizontal travel above 200 px cancels the fling. Otherwise a vertical travel
                // above 50 px with a vertical speed above 200 decides direction: downward
                // collapses and upward expands. Example: y from 300 to 200 at velocity -800
                // travels 100 px upward and expands the list.
                if (Math.abs(e1.getX() - e2.getX()) > horizontalThreshold) {

                    Logger.logInfo("\u6a2a\u306e\u79fb\u52d5\u8ddd\u96e2\u304c\u5927\u304d\u3059\u304e\u307e\u3059");

                } else if ((e2.getY() - e1.getY()) > flingDistanceThreshold && Math.abs(velocityY) > flingVelocityThreshold) {

                    Logger.logInfo("\u4e0a\u304b\u3089\u4e0b");
                    headerTitle.setText("\u8fd1\u96a3\u9806\u306b\u30ea\u30b9\u30c8\u3092\u8868\u793a\u3059\u308b");
                    upIcon.setRotation(0);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                } else if ((e1.getY() - e2.getY() > (flingDistanceThreshold)) && Math.abs(velocityY) > flingVelocityThreshold) {

                    Logger.logInfo("\u4e0b\u304b\u3089\u4e0a");
                    headerTitle.setText("\u30ea\u30b9\u30c8\u3092\u9589\u3058\u308b");
                    upIcon.setRotation(180);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false leaves the touch events unconsumed.
            return false;
        }


    }

    /**
     * When the parent manager's back stack empties, for example after returning from the detail or
     * search screen, the header is reset and the list collapsed. getParentFragmentManager throws
     * IllegalStateException when the fragment is detached, which the catch absorbs.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener2 = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            try {
                FragmentManager fm = getParentFragmentManager();
                Logger.logInfo("getBackStackEntryCount :" + fm.getBackStackEntryCount());
                if (fm.getBackStackEntryCount() == 0) {

                    headerTitle.setText("\u8fd1\u96a3\u9806\u306b\u30ea\u30b9\u30c8\u3092\u8868\u793a\u3059\u308b");
                    upIcon.setRotation(0);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

}
