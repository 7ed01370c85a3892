/*
 * Sends one device location to the location service and returns the interval the server answers
 * with. The constructor builds the JSON body once from the Location, the app ID, stored analytics
 * and the granted location permission. loadData posts that body to a URL keyed by the popinfo ID.
 */
package jp.quavalor.popinfo.sdk.net;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import java.io.IOException;

import jp.quavalor.popinfo.sdk.common.AppConfig;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoStorage;
import jp.quavalor.popinfo.sdk.exception.SdkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Set location
 */
public class LocationUpsertApiRequest extends ApiRequest<Long>{
    private JSONObject body;

    public LocationUpsertApiRequest(Context context, Location location) throws JSONException {
        super(context);
        PLog.d ("<GPS_DBG> LocationUpsertApiRequest()");

        body = new JSONObject();
        fillBody(context, location);
    }

    private void fillBody(Context context, Location location) throws JSONException {
        body.put("appli_id", AppConfig.getString(context, "POPINFO_APP_ID"));
        body.put("latitude", location.getLatitude());
        body.put("longitude", location.getLongitude());
        body.put("provider", location.getProvider());
        body.put("accuracy", location.getAccuracy());
        // Formats the fix time in the default time zone as a four-digit year, two-digit month and
        // day, then HH:MM:SS, in the shape yyyy/mm/dd hh:mm:ss.
        body.put("timestamp", String.format("%1$tY/%1$tm/%1$td %1$tT", location.getTime()));
        body.put("analytics", PopinfoStorage.getAnalytics(context));

        // Fine permission is checked first, so it wins when both are granted; with neither, the
        // accuracy_level key is absent.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            body.put("accuracy_level", "android_fine");
        }
        else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            body.put("accuracy_level", "android_coarse");
        }
        PLog.logger.log("<GPS_DBG> sendLocation(): APP_ID=" + AppConfig.getString(context, "POPINFO_APP_ID") + " LAT=" + location.getLatitude() + " LNG=" + location.getLongitude() + " PROVIDER=" + location.getProvider()+ " ACCURACY=" + location.getAccuracy()+ " ALTITUDE=" + location.getAltitude());
    }

    @Override
    protected Long loadData(Context context) throws IOException {
        String endpoint = String.format(UrlHelper.resolve(context, "https://gpskeeper.service.example/api/2.0/location/upsert/android/%s/"), PopinfoStorage.getPopinfoId(context));

        try {
            // A response without a numeric interval throws JSONException, which is rethrown as
            // SdkException.
            JSONObject res = postJsonDefault(endpoint, body);
            return res.getLong("interval");
        } catch (JSONException e) {
            throw new SdkException(e);
        }
    }
}
