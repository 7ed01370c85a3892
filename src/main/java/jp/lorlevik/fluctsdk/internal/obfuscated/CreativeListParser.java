/*
 * Turns a response body into the list of ad creatives that may be served. parseCreatives reads the
 * "creatives" array. Each element is checked against the allowed adapter class names and then
 * handed to CreativeParser. An element that fails is reported to the optional error listener and
 * skipped, so one bad creative does not drop the rest. The survivors are then kept only if the
 * settings mark their adapter as active.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreativeListParser {
    @NonNull
    private final FullscreenVideoSettings settings;

    @NonNull
    private final List<NetworkParamsProvider> paramProviders;

    @NonNull
    private final Set<String> allowedClassNames;

    /**
     * Optional; while it is null, per-creative parse failures are dropped without any report.
     */
    private ParseErrorListener errorListener;

    private final CreativeParser parser = new CreativeParser();

    public CreativeListParser(
            @NonNull FullscreenVideoSettings settings,
            @NonNull List<NetworkParamsProvider> paramProviders,
            @NonNull Set<String> allowedClassNames
    ) {
        this.settings = settings;
        this.paramProviders = paramProviders;
        this.allowedClassNames = allowedClassNames;
    }

    public interface ParseErrorListener {
        void onParseError(JSONObject creativeJson, Exception e);
    }

    /**
     * Throws JSONException only when the text is not a JSON object or has no "creatives" array.
     * Errors inside individual creatives never reach the caller.
     */
    public List<AdConfig> parseCreatives(String jsonText) throws JSONException {
        JSONObject responseJson = new JSONObject(jsonText);
        JSONArray creativeJsonArray = responseJson.getJSONArray("creatives");

        return parseCreativeArray(creativeJsonArray);
    }

    private List<AdConfig> parseCreativeArray(JSONArray jsonArray) {
        final List<AdConfig> allCreatives = new ArrayList<>();
        final int length = jsonArray.length();
        for (int i = 0; i < length; ++i) {
            // Declared outside the try so the catch can pass it to the listener. It stays null
            // when element i itself is not a JSON object.
            JSONObject creativeJson = null;
            try {
                creativeJson = jsonArray.getJSONObject(i);
                String className = creativeJson.getString("class_name");

                // An unknown class name is raised as a JSONException, so it is reported and
                // skipped through the same catch as malformed JSON.
                if (!allowedClassNames.contains(className)) {
                    throw new JSONException("invalid class_name");
                }

                final AdConfig creative = parser.parseCreative(creativeJson, paramProviders);
                allCreatives.add(creative);
            } catch (JSONException e) {
                if (errorListener != null) {
                    errorListener.onParseError(creativeJson, e);
                }
            }
        }

        // The second pass keeps the parsed order. For example, three parsed creatives whose middle
        // adapter is inactive yield a two-element list.
        final List<AdConfig> creatives = new ArrayList<>();
        for (AdConfig creative : allCreatives) {
            if (settings.isActive(creative.getAdapterClassName())) {
                creatives.add(creative);
            }
        }

        return creatives;
    }

    /**
     * Must be set before parseCreatives is called for failures of that call to be reported.
     */
    public void setErrorListener(ParseErrorListener errorListener) {
        this.errorListener = errorListener;
    }
}
