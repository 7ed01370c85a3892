/*
 * Holds the values for one ad request and turns them into a flat JSON object keyed by short wire
 * names. The constructor only stores its arguments. toJson always writes the twelve fields marked
 * @NonNull. It adds each of the seven nullable fields only when that field is non-null. toString
 * returns the same JSON as text.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestParams {
    /**
     * Device dimensions are optional, like the fields below: when one is null its key is left out
     * of the JSON, and no null value is written.
     */
    public final String deviceWidth;
    public final String deviceHeight;

    @NonNull
    public final String deliveryType;
    @NonNull
    public final String advertisingId;
    public final boolean limitAdTracking;
    @NonNull
    public final String bundleId;
    @NonNull
    public final String sdkVersion;
    @NonNull
    public final String osVersion;
    @NonNull
    public final String appVersion;
    @NonNull
    public final String deviceModel;
    @NonNull
    public final String networkStatus;
    @NonNull
    public final String mimeTypes;
    @NonNull
    public final String apiFramework;
    @NonNull
    public final String lorlevikUid;

    /**
     * These optional values follow the same rule: a null here means toJson writes no key at all
     * for it.
     */
    public final String mnc;
    public final String mcc;
    public final String ppid;
    public final String yearOfBirth;
    public final String gender;

    public AdRequestParams(@NonNull String deliveryType,
                              @NonNull String advertisingId,
                              boolean limitAdTracking,
                              @NonNull String bundleId,
                              @NonNull String sdkVersion,
                              @NonNull String osVersion,
                              @NonNull String appVersion,
                              @NonNull String deviceModel,
                              @NonNull String networkStatus,
                              @NonNull String mimeTypes,
                              @NonNull String apiFramework,
                              @NonNull String lorlevikUid,
                              String deviceWidth,
                              String deviceHeight,
                              String mnc,
                              String mcc,
                              String ppid,
                              String yearOfBirth,
                              String gender) {
        this.deliveryType = deliveryType;
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
        this.bundleId = bundleId;
        this.sdkVersion = sdkVersion;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.deviceModel = deviceModel;
        this.networkStatus = networkStatus;
        this.mimeTypes = mimeTypes;
        this.apiFramework = apiFramework;
        this.lorlevikUid = lorlevikUid;
        this.deviceWidth = deviceWidth;
        this.deviceHeight = deviceHeight;
        this.mnc = mnc;
        this.mcc = mcc;
        this.ppid = ppid;
        this.yearOfBirth = yearOfBirth;
        this.gender = gender;
    }

    @NonNull
    JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        // The twelve required keys are written without null checks, because the constructor
        // contract promises those values are present.
        json.put("deliveryType", deliveryType);
        json.put("ifa", advertisingId);
        // The boolean goes out as a string flag: true becomes "1" and false becomes "0".
        json.put("lmt", limitAdTracking ? "1" : "0");
        json.put("bundle", bundleId);
        json.put("sv", sdkVersion);
        json.put("osv", osVersion);
        json.put("apv", appVersion);
        json.put("dm", deviceModel);
        json.put("ns", networkStatus);
        json.put("mimes", mimeTypes);
        json.put("api", apiFramework);
        json.put("lorlevik_uid", lorlevikUid);

        // Each nullable field is checked on its own, so any mix of present and absent optional
        // values produces a JSON object with just the present keys.
        if (deviceWidth != null) {
            json.put("devicew", deviceWidth);
        }
        if (deviceHeight != null) {
            json.put("deviceh", deviceHeight);
        }
        if (mnc != null) {
            json.put("mnc", mnc);
        }
        if (mcc != null) {
            json.put("mcc", mcc);
        }
        if (ppid != null) {
            json.put("ppid", ppid);
        }
        if (yearOfBirth != null) {
            json.put("yob", yearOfBirth);
        }
        if (gender != null) {
            json.put("gender", gender);
        }

        return json;
    }

    @NonNull
    @Override
    public String toString() {
        // toJson declares the checked JSONException, but toString cannot. Any such failure is
        // rethrown as an unchecked RuntimeException that wraps the cause.
        try {
            return toJson().toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
