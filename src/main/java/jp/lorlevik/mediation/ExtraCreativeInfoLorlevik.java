/*
 * Carries diagnostic details about the chosen VAST ad and media file, plus optional OMSDK and VAST
 * error info, and renders them as a JSONObject for the fullscreen video log event. The public
 * constructor flattens the nullable ad and media file into plain lists and a URL. toJsonObject
 * then writes those values and nests the helper classes' own JSON.
 */
package jp.lorlevik.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastMediaFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtraCreativeInfoLorlevik extends FullscreenVideoLogEventBuilder.ExtraCreativeInfo {
    @NonNull
    public final List<String> adSystems;
    @NonNull
    public final List<String> creativeIds;
    public final String selectedVastMediaFileUrl;
    private final OmsdkInfo omsdkInfo;
    private final VastErrorInfo vastErrorInfo;

    public ExtraCreativeInfoLorlevik(@Nullable VastAd selectedVastAd,
                                  @Nullable VastMediaFile selectedVastMediaFile,
                                  @Nullable OmsdkInfo omsdkInfo,
                                  VastErrorInfo vastErrorInfo) {
        // A null ad becomes two empty lists and a null media file becomes a null URL, so adSystems
        // and creativeIds are never null when built through this constructor.
        this(selectedVastAd != null ? selectedVastAd.getAdSystems() : new ArrayList<String>(),
             selectedVastAd != null ? selectedVastAd.getCreativeIds() : new ArrayList<String>(),
             selectedVastMediaFile != null ? selectedVastMediaFile.uri : null,
             omsdkInfo,
             vastErrorInfo);
    }

    @NonNull
    @Override
    public JSONObject toJsonObject() {
        final JSONObject json = new JSONObject();
        try {
            // These two arrays are always written, even when empty; each remaining key appears
            // only when its value is non-null.
            json.put("adSystems", new JSONArray(this.adSystems));
            json.put("creativeIds", new JSONArray(this.creativeIds));

            if (this.selectedVastMediaFileUrl != null) {
                json.put("selectedVastMediaFileUrl", this.selectedVastMediaFileUrl);
            }
            if (omsdkInfo != null) {
                json.put("omsdkInfo", omsdkInfo.toJsonObject());
            }
            if (vastErrorInfo != null) {
                json.put("vastErrorInfo", vastErrorInfo.toJsonObject());
            }
        } catch (JSONException e) {
            // On a JSON failure the error is printed, and the keys already added are still
            // returned.
            e.printStackTrace();
        }
        return json;
    }

    private ExtraCreativeInfoLorlevik(@NonNull List<String> adSystems,
                                   @NonNull List<String> creativeIds,
                                   String selectedVastMediaFileUrl,
                                   OmsdkInfo omsdkInfo,
                                   VastErrorInfo vastErrorInfo) {
        this.adSystems = adSystems;
        this.creativeIds = creativeIds;
        this.selectedVastMediaFileUrl = selectedVastMediaFileUrl;
        this.omsdkInfo = omsdkInfo;
        this.vastErrorInfo = vastErrorInfo;
    }

    /**
     * Serialises an ErrorContainer as {"code": the error code's own JSON, "message": the message}.
     */
    public static class VastErrorInfo {
        @NonNull
        private final ErrorContainer error;

        public VastErrorInfo(@NonNull ErrorContainer error) {
            this.error = error;
        }

        @NonNull
        public JSONObject toJsonObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("code", error.errorCode.toJsonObject());
                // org.json's put removes the key when the value is null, so a null message leaves
                // only "code".
                json.put("message", error.message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    public static class OmsdkInfo {
        private final String msg;

        public OmsdkInfo(String msg) {
            this.msg = msg;
        }

        /**
         * A null msg makes put remove the key, so the result is then an empty object.
         */
        public JSONObject toJsonObject() {
            JSONObject json = new JSONObject();
            try {
                json.put("msg", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
