// Stand-in for a part of the ad SDK (ads are not rebuilt here): gives the adapter parameters of one network from a creative.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public interface NetworkParamsProvider {
    String getAdapterClassName();

    Map<String, String> parseParams(JSONObject json) throws JSONException;
}
