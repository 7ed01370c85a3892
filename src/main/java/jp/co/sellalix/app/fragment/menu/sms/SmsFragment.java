/*
 * Shows a web page in a WebView and intercepts navigation to two map URL prefixes, replacing it
 * with a map URL that carries a latitude and longitude. handleUrl captures the p_s1 value, and
 * updateBottomButtons asks for location permission when needed. requestSsoUrl then chooses between
 * the device position and a default, and the Google API callbacks deliver one fix or fall back
 * after 45 seconds. The default position comes from parallel resource arrays indexed by the
 * member's residence code. Cookies for the target page's host are saved after a finished page and
 * restored before the WebView is created.
 */
package jp.co.sellalix.app.fragment.menu.sms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.net.URL;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.LocationUtils;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.fragment.WebViewFragment;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import app.omni.OmniRequest;
import jp.co.sellalix.app.view.SEJToolbar;

public class SmsFragment extends WebViewFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private GoogleApiClient apiClient;
    private String zenrinUrl;
    private String locationUrl;
    private String mapParam;
    /**
     * Parallel arrays loaded in onCreate: the same index gives a prefecture code and its default
     * latitude and longitude.
     */
    private String[] prefectureCodes;
    private String[] storeLatitudes;
    private String[] storeLongitudes;
    private String targetUrl;
    /**
     * True only between onConnected requesting updates and the first of a location fix, the
     * timeout or onDestroy. It ensures only one of those acts.
     */
    private boolean locationPending;
    /**
     * Static and set in onCreateView; onWebPageFinished reads it to save cookies.
     */
    private static CookieManager cookieManager;

    /**
     * Resets locationUrl to the residence-based default and loads it. If the WebView is already
     * gone, the URL is still stored but nothing loads.
     */
    private void loadLocationUrl() {
        locationUrl = handleAppScheme(getResidenceCode(getSEJApplication()));
        Logger.debug("LocationUrl"+locationUrl);

        if (getWebView() == null) {
            return;
        }

        loadPage(locationUrl);
    }
    private void updateBottomButtons() {
        // Before API 23 permissions are granted at install time, so no runtime request is made.
        // Request code 400 is matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (LocationUtils.isLocationPermissionDenied(getContext())) {
                requestPermissions(locationPermissions, 400);
                return;
            }
        }
        requestSsoUrl(zenrinUrl);
    }

    public static Bundle createArguments(SEJApplication sejApplication, Context context, String baseUrl) {
        Bundle args = new Bundle();
        // A null residence code is concatenated as the text null.
        args.putString("url", baseUrl + "?pref=" + getResidenceCode(sejApplication));
        try {
            // If the package lookup fails, the userAgent key is left out and the other arguments
            // are still filled.
            args.putString("userAgent", context.getString(R.string.user_agent_sms, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
        args.putString("refererUrl", context.getString(R.string.url_referer_sms));
        args.putString("requestUrl", baseUrl);
        return args;
    }

    /**
     * When a member record with OVO data exists, the source depends on the registration type. SNS
     * uses the common-info residence code, Omni uses address code 1, and any other type gives
     * null. Without such a record, the stored residence is used.
     */
    private static String getResidenceCode(SEJApplication sejApplication) {
        if (sejApplication == null)
            return null;

        String rezidenceCode = null;
        final MemberInfo memberInfo = AppPrefs.getMemberInfo(sejApplication);
        if (memberInfo != null && memberInfo.getOVO() != null) {
            if (OmniRequest.isSnsRegistration(memberInfo.getOVO())) {
                if (memberInfo.getOVO().getAppCmnInfoMstInfo() != null) {
                    rezidenceCode = memberInfo.getOVO().getAppCmnInfoMstInfo().getResidenceCd();
                }
            } else if (OmniRequest.isOmniRegistration(memberInfo.getOVO())) {
                rezidenceCode = memberInfo.getOVO().getMemberBasicInfo().getAddressCd1();
            }
        } else {
            rezidenceCode = sejApplication.getStoredResidence();
        }
        return rezidenceCode;
    }


    private String handleAppScheme(String param) {
        // Index 0 is the fallback when the code is null or matches no entry. Codes are compared as
        // integers: with param "05" and prefectureCodes[4] "5", both parse to 5 and the URL uses
        // storeLatitudes[4] and storeLongitudes[4]. A non-numeric param makes Integer.parseInt
        // throw NumberFormatException.
        String locationUrl = zenrinUrl + "?p_s1=" + mapParam + "&lat=" + storeLatitudes[0] + "&lon=" + storeLongitudes[0];
        //find the data index
        if (param != null) {
            int count = prefectureCodes.length;
            for (int i = 0; i < count; i++) {
                if (Integer.parseInt(param) == Integer.parseInt(prefectureCodes[i])) {
                    return zenrinUrl + "?p_s1=" + mapParam + "&lat=" + storeLatitudes[i] + "&lon=" + storeLongitudes[i];
                }
            }
        }

        return locationUrl;
    }


    private void requestSsoUrl(String url) {

        // without location permission or with location turned off, the prefecture's default position is used
        boolean useDefaultLocation = false;
        int locationMode = LocationUtils.getLocationMode(getContext());

        // Falls back only when both coarse and fine are missing; either one is enough to try the
        // device location.
        if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            useDefaultLocation = true;
        else if (LocationUtils.isLocationModeOff(locationMode))
            useDefaultLocation = true;


        if (useDefaultLocation) {
            loadLocationUrl();
        } else {
            // locationUrl holds the plain map URL until onLocationChanged replaces it with one
            // carrying coordinates.
            locationUrl = url;
            showLoading();
            connectGoogleApi(this, this);
        }
    }


    @Override
    public String getTrackingScreenName() {
        return getString(R.string.screen_name_sms);
    }

    @Override
    protected void onWebPageFinished(WebView view, String url) {
        try {
            // The cookie is saved only when the finished page has the same host as the url
            // argument. A malformed URL ends in the catch, and nothing is saved.
            URL url1 = new URL(url);
            URL url2 = new URL(targetUrl);
            if (url1.getHost().equals(url2.getHost())) {
                Logger.debug("onWebPageFinished Save Cookie");
                AppPrefs.saveSmsCookie(getContext(), cookieManager.getCookie(url));
            }
        } catch (Exception e) {
            Logger.debug("onWebPageFinished Save Cookie error");
        }
        super.onWebPageFinished(view, url);
    }


    protected void connectGoogleApi(GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
        Logger.debug("=>connectGoogleApi:");
        //connect google api
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(callbacks)
                    .addOnConnectionFailedListener(listener)
                    .build();
        } else if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        apiClient.connect();
    }

    protected void disconnectGoogleApi() {
        Logger.debug("=>disconnectGoogleApi:");
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }

            // Dropping the reference makes late callbacks return early and forces the next
            // connectGoogleApi to build a new client.
            apiClient = null;
        }
    }

    @Override
    protected boolean handleUrl(WebView view, String url) {
        Logger.debug("=>handleOverrideUrlLoading:" + url);

        boolean isShopOrLocation = url.startsWith(getString(R.string.url_zenrin_sms_shop)) || url.startsWith(getString(R.string.url_zenrin_sms_location));

        if (isShopOrLocation) {
            if (url.contains("?p_s1=")) {
                // Takes everything after ?p_s1= to the end of the URL, so ...?p_s1=abc&x=1 gives
                // mapParam abc&x=1.
                mapParam = url.substring(url.indexOf("?p_s1=") + "?p_s1=".length());
                Logger.debug("handleOverrideUrlLoading map param = " + mapParam);
            } else {
                mapParam = getString(R.string.url_zenrin_sms_default_map_param);
                Logger.debug("handleOverrideUrlLoading default map param = " + mapParam);
            }
            updateBottomButtons();
            // Returns true without calling super.handleUrl. The map page is loaded later through
            // loadPage with coordinates.
            return true;
        }

        return super.handleUrl(view, url);
    }

    @Override
    public void setupToolbar(SEJToolbar sejToolbar) {
        sejToolbar.setBrowserButtons(false, false, false, null);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.debug("=>onConnected");

        // The client may already have been cleared by disconnectGoogleApi after a failure, a timeout
        // or destroy.
        if (getActivity() == null || apiClient == null) { return; }

        // Permission may have changed since requestSsoUrl. Without it, the loading indicator is
        // hidden and the current page stays.
        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            hideLoading();
            return;
        }

        locationPending = true;

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000); //1 seconds
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

        // Fallback after 45000 ms: if no fix has cleared locationPending, the default position is
        // loaded. A fix or onDestroy clears the flag first, so the timer then does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (locationPending) {
                    Logger.debug("=> Timeout requestLocationUpdates");
                    locationPending = false;
                    hideLoading();
                    disconnectGoogleApi();
                    loadLocationUrl();
                }
            }
        }, 45000);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logs; a pending request is still ended by the timeout.
        Logger.debug("=>onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.debug("=>onConnectionFailed " + connectionResult);
        if (getActivity() == null) return;

        // The client is released before the error dialog, so a later connectGoogleApi starts
        // fresh. 299 is the request code handed to the dialog.
        hideLoading();
        disconnectGoogleApi();
        int errorCode1 = connectionResult.getErrorCode();
        // Cancelling the error dialog, or having no dialog to show, falls back to the default prefecture position.
        if (!GooglePlayServicesUtil.showErrorDialogFragment(errorCode1, getActivity(), this, 299, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                loadLocationUrl();
            }
        })) {
            loadLocationUrl();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isCreated = false;
        // The url argument built by createArguments is used both for cookie host matching and as
        // the cookie restore target.
        targetUrl = getArguments().getString("url");
        zenrinUrl = getString(R.string.url_zenrin_sms_url);
        mapParam = "";
        locationPending = false;

        prefectureCodes = getResources().getStringArray(R.array.prefectures_code);
        storeLatitudes = getResources().getStringArray(R.array.store_prefectures_latitude);
        storeLongitudes = getResources().getStringArray(R.array.store_prefectures_longitude);

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The saved cookie is set before super.onCreateView creates the WebView. Third-party
        // cookies can be enabled only once that WebView exists.
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookieValue = AppPrefs.getSmsCookie(getContext());
        if (!cookieValue.isEmpty()) {
            Logger.debug("onCreateView Set Cookie");
            cookieManager.setCookie(targetUrl, cookieValue);
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        WebView webView = view.findViewById(R.id.webView);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        return view;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag before disconnecting makes a pending timeout or a late fix do nothing.
        locationPending = false;
        disconnectGoogleApi();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (getActivity() == null) return;
        // Only the first fix while pending is used: the flag is cleared and updates stop on
        // disconnect. For example, latitude 35.5 and longitude 139.5 give &lat=35.5&lon=139.5
        // after the p_s1 value.
        if (locationPending) {
            locationPending = false;
            hideLoading();
            disconnectGoogleApi();
            Logger.debug("=>locationUrl:" + locationUrl);
            Logger.debug("=>location:" + location);
            // A null fix falls back to the residence-based default.
            if (location == null) {
                loadLocationUrl();
                return;
            }

            locationUrl = zenrinUrl + "?p_s1=" + mapParam
                    + "&lat=" + location.getLatitude() + "&lon=" + location.getLongitude();

            Logger.debug("=>reloadUrl:" + locationUrl);

            if (getWebView() == null) {
                return;
            }
            loadPage(locationUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 400) {
            AppPrefs.setLocationPermissionFlag(getContext());
            // Any denied result falls back to the default position. An empty result array denies
            // nothing and goes on to requestSsoUrl, which checks the permissions again itself.
            for (int grantResult : grantResults) {
                if (PackageManager.PERMISSION_DENIED == grantResult) {
                    loadLocationUrl();
                    return;
                }
            }
            requestSsoUrl(zenrinUrl);
        }
    }
}
