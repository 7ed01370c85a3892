/*
 * Shows a store map web page centered on the device's current location, falling back to the
 * member's residence prefecture. handleAppScheme checks the stored permission preference, the
 * runtime permissions and the location mode; when all allow it, it connects a GoogleApiClient, and
 * onConnected requests high-accuracy updates with a 45-second timeout. The first fix in
 * onLocationChanged builds a URL with its coordinates and loads it. The timeout, a failed
 * connection, a cancelled error dialog and a denial all go to updateBottomButtons, which builds
 * the URL from the prefecture resource arrays. waitingForLocation lets only the first of the fix
 * and the timeout act, and loaded stops refreshLayout from restarting the lookup once a page has
 * loaded.
 */
package jp.co.sellalix.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import jp.co.sellalix.app.R;
import app.omni.OmniRequest;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.ProductListener;
import jp.co.sellalix.app.common.LocationUtils;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.SEJToolbar;

public class StoreTabWebViewFragment extends WebViewFragment
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener,
        ProductListener {
    /**
     * Created by connectGoogleApi and set to null by disconnectGoogleApi; onConnected returns
     * early once it is null, so a connection that arrives after a disconnect does nothing.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Holds the URL that started the lookup, possibly a zenrin location link whose tail is reused,
     * and later the URL actually loaded.
     */
    private String locationUrl;
    /**
     * Parallel to storeLatitudes and storeLongitudes, which are all loaded in onCreate: index i of
     * each array describes the same prefecture, so the coordinate arrays must be at least as long
     * as this one.
     */
    private String[] prefectureCodes;
    private String storeUrl;
    private String zenrinLocationUrl;
    private String[] storeLatitudes;
    private String[] storeLongitudes;
    /**
     * Set just before location updates are requested and cleared by the first fix or by the
     * timeout, whichever comes first.
     */
    private boolean waitingForLocation;

    /**
     * Becomes true only after loadPage runs with a WebView present; refreshLayout checks it to
     * avoid starting a new lookup.
     */
    private boolean loaded;

    /**
     * Create instance of this fragment.
     */
    public static StoreTabWebViewFragment newInstance(Context context, String backName, int tabIndex) {
        StoreTabWebViewFragment fragment = new StoreTabWebViewFragment();
        fragment.setArguments(WebViewFragment.createArgumentsWithTab(context, null, backName, tabIndex));
        return fragment;
    }

    /**
     * Build the store map url centered on the given prefecture,
     * or on the first prefecture when none matches.
     *
     * @param residenceCd The prefecture code.
     * @return The store map url.
     */
    private String requestSsoUrl(String residenceCd) {
        // Index 0 is the default, used when residenceCd is null or matches no code.
        String url = storeUrl + "?lat=" + storeLatitudes[0] + "&lon=" + storeLongitudes[0] + "&p_s1=android";
        if (residenceCd != null) {
            for (int i = 0; i < prefectureCodes.length; i++) {
                // Codes are compared as integers, so "013" matches "13"; a non-numeric code throws
                // NumberFormatException. Example: residenceCd "13" equal to prefectureCodes[12]
                // gives the URL with storeLatitudes[12] and storeLongitudes[12].
                if (Integer.parseInt(residenceCd) == Integer.parseInt(prefectureCodes[i])) {
                    url = storeUrl + "?lat=" + storeLatitudes[i] + "&lon=" + storeLongitudes[i] + "&p_s1=android";
                    break;
                }
            }
        }
        return url;
    }

    /**
     * Get current tracking screen name.
     *
     * @return Screen name.
     */
    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_storemap);
    }

    /**
     * Disconnect google API.
     */
    protected void disconnectGoogleApi() {
        Logger.log("=>disconnectGoogleApi:");
        if (googleApiClient != null) {
            // The field is cleared either way, so the next connectGoogleApi builds a new client.
            if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
                googleApiClient.disconnect();
            }
            googleApiClient = null;
        }
    }

    /**
     * Connect google API.
     */
    protected void connectGoogleApi(GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                    GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        Logger.log("=>connectGoogleApi:");
        if (googleApiClient == null) {
            // In every call in this class both callbacks are this fragment, so onConnected and
            // onConnectionFailed receive the result.
            googleApiClient = new GoogleApiClient.Builder(getActivity()
                    .getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener).build();
        } else {
            // A client that is already connected is disconnected first, so the connect below makes
            // onConnected run again and request updates anew.
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }

        googleApiClient.connect();
    }


    // Location permission denied: fall back to the residence based store map.
    @Override
    public void onTap() {
        Logger.log("=>onDenited:");
        updateBottomButtons();

    }

    @Override
    protected boolean handleUrl(WebView webView, String url) {
        Logger.log("=>handleOverrideUrlLoading:" + url);
        // Links starting with the zenrin location prefix start a location lookup instead of
        // navigating; returning true stops the WebView from loading them.
        if (url.startsWith(zenrinLocationUrl)) {
            handleAppScheme(url);
            return true;
        } else {
            return super.handleUrl(webView, url);
        }
    }

    /**
     * Get title of this fragment.
     *
     * @return The title.
     */
    @Override
    public String getToolbarTitle() {
        return getString(R.string.menu_new_storesearch);
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.TEXT;
    }

    /**
     * Load the store map centered on the member's residence prefecture.
     */
    private void updateBottomButtons() {
        SEJApplication app = getSEJApplication();
        if (app == null) {
            return;
        }

        MemberInfo memberInfo = AppPrefs.getMemberInfo(app);
        String residenceCd = null;
        // With no member or no OVO, the residence stored in the application is used. An SNS
        // registration uses the common-info residence code, which may stay null, and an Omni
        // registration uses address code 1. Any other case leaves null, which selects prefecture
        // index 0.
        if (memberInfo == null || memberInfo.getOVO() == null) {
            residenceCd = app.getStoredResidence();
        } else if (OmniRequest.isSnsRegistration(memberInfo.getOVO())) {
            if (memberInfo.getOVO().getAppCmnInfoMstInfo() != null) {
                residenceCd = memberInfo.getOVO()
                        .getAppCmnInfoMstInfo().getResidenceCd();
            }
        } else if (OmniRequest.isOmniRegistration(memberInfo.getOVO())) {
            residenceCd = memberInfo.getOVO()
                    .getMemberBasicInfo().getAddressCd1();
        }
        locationUrl = requestSsoUrl(residenceCd);
        Logger.log("LocationUrl" + locationUrl);

        //load url
        if (getWebView() == null) {
            return;
        }
        loadPage(locationUrl);
        loaded = true;
    }

    public void handleAppScheme(String url) {
        Logger.log("=>getLocation:" + url);
        // When the context is null or the permission preference is not set, nothing is loaded at
        // all.
        if (getContext() != null && AppPrefs.isSetLocationPermission(getContext())) {
            int mode = LocationUtils.getLocationMode(getContext());
            // Either coarse or fine permission is enough to try a location fix.
            boolean isLocationEnabled = (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED);

            if (!isLocationEnabled || LocationUtils.isLocationModeOff(mode)) {
                updateBottomButtons();
            } else {
                // Keeps the triggering URL so onLocationChanged can reuse its query tail.
                locationUrl = url;
                showLoading();
                connectGoogleApi(this, this);
            }
        }
    }

    @Override
    public void refreshLayout() {
        super.refreshLayout();
        // refreshLayout runs on every onStart, so the lookup is retried until a page has actually
        // loaded.
        if (!loaded) {
            handleAppScheme(getString(R.string.url_store));
        }
    }

    @Override
    public void onLongTap() {
        // Unlike refreshLayout, this starts a new lookup even when a page is already loaded.
        handleAppScheme(getString(R.string.url_store));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // 299 is the request code given to showErrorDialogFragment in onConnectionFailed.
            // Unless the user cancelled, the connection is retried; a cancel shows the residence map.
            case 299:
                if (resultCode == Activity.RESULT_CANCELED) {
                    updateBottomButtons();
                } else {
                    connectGoogleApi(this, this);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.log("=>onConnected");
        if (getActivity() == null || googleApiClient == null) {
            return;
        }

        //check permission
        if (ActivityCompat.checkSelfPermission
                (getActivity().getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission
                (getActivity().getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            hideLoading();
            return;
        }

        waitingForLocation = true;
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates are asked for every 1000 ms, but only the first fix is used, because
        // onLocationChanged disconnects the client.
        locationRequest.setInterval(1000);

        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, locationRequest, this);

        // If no fix arrives within 45000 ms, the client is dropped and the residence-based map is
        // loaded instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waitingForLocation) {
                    Logger.log("=> Timeout requestLocationUpdates");
                    waitingForLocation = false;
                    hideLoading();
                    disconnectGoogleApi();
                    updateBottomButtons();
                }
            }
        }, 45000L);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.log("=>onConnectionFailed " + connectionResult);
        if (getActivity() == null) {
            return;
        }

        // The spinner is hidden and the client dropped before the error dialog; its result returns
        // to onActivityResult with request code 299, and a cancel loads the residence map.
        hideLoading();
        disconnectGoogleApi();
        GooglePlayServicesUtil.showErrorDialogFragment(connectionResult.getErrorCode(),
                getActivity(), this, 299, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        updateBottomButtons();
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logged: waitingForLocation stays set, so the timeout still falls back to the
        // residence map.
        Logger.log("=>onConnectionSuspended");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isCreated = false;
        //Get urls and prefecture string arrays from resource file
        zenrinLocationUrl = getString(R.string.url_zenrin_location);
        // Read once here; requestSsoUrl and onLocationChanged depend on these values.
        prefectureCodes = getResources().getStringArray(R.array.prefectures_code);
        storeUrl = getString(R.string.url_store);
        storeLatitudes = getResources().getStringArray(R.array.store_prefectures_latitude);
        storeLongitudes = getResources().getStringArray(R.array.store_prefectures_longitude);
        waitingForLocation = false;
    }

    @Override
    public void onDestroy() {
        // Releases the location client before the fragment is destroyed, stopping any pending
        // updates.
        disconnectGoogleApi();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Ignores fixes that arrive after the timeout or after an earlier fix has been handled.
        if (getActivity() == null || !waitingForLocation) {
            return;
        }

        waitingForLocation = false;
        hideLoading();
        disconnectGoogleApi();
        Logger.log("=>locationUrl:" + locationUrl);
        Logger.log("=>location:" + location);
        if (location == null) {
            updateBottomButtons();
            return;
        }

        // The text after the zenrin prefix is appended to storeUrl, followed by the coordinates
        // with "&", so that tail is expected to begin the query string. Example: zenrin prefix +
        // "?q=x" gives storeUrl + "?q=x&lat=35.6&lon=139.7&p_s1=android".
        if (locationUrl.startsWith(zenrinLocationUrl)) {
            String addressExtra = locationUrl.substring(zenrinLocationUrl.length(),
                    locationUrl.length());
            locationUrl = (storeUrl + addressExtra + "&lat="
                    + location.getLatitude() + "&lon="
                    + location.getLongitude() + "&p_s1=android");
        } else {
            // Any other trigger, such as url_store from refreshLayout, is replaced by storeUrl
            // with only the coordinates.
            locationUrl = (storeUrl + "?lat="
                    + location.getLatitude() + "&lon="
                    + location.getLongitude() + "&p_s1=android");
        }

        //load again url
        Logger.log("=>reloadUrl:" + locationUrl);
        if (getWebView() == null) {
            return;
        }

        loadPage(locationUrl);
        loaded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is sent only while this fragment's main tab is selected.
        if (isOnMainTabSelected()) {
            getSEJApplication().sendScreenView(getTrackingScreenName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshLayout();
        if (getActivity() != null) {
            // Registered with the application only between onStart and onStop, where onStop
            // removes it.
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
}
