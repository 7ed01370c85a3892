// Stand-in for a part of the ad SDK (ads are not rebuilt here): a VAST error, with the codes of the VAST
// specification and the SDK's own ones.
package jp.lorlevik.fluctsdk.shared.vast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class ErrorContainer {

    public enum Code {
        NO_ERROR(0, false, false, "No error"),
        VAST_ERROR_XML_PARSING_ERROR(100, true, false, "XML parsing error"),
        VAST_ERROR_SCHEMA_VALIDATION_ERROR(101, true, false, "VAST schema validation error"),
        VAST_ERROR_UNSUPPORTED_VERSION(102, true, false, "VAST version of response not supported"),
        VAST_ERROR_GENERAL_WRAPPER_ERROR(300, true, false, "General Wrapper error"),
        VAST_ERROR_WRAPPER_TIMEOUT(301, true, false, "Timeout of VAST URI provided in Wrapper element"),
        VAST_ERROR_WRAPPER_LIMIT_REACHED(302, true, false, "Wrapper limit reached"),
        VAST_ERROR_NO_RESPONSE_AFTER_ONE_OR_MORE_WRAPPER(303, true, false, "No VAST response after one or more Wrappers"),
        VAST_ERROR_NO_AD(303, true, false, "No ads"),
        VAST_ERROR_FAILED_TO_FIND_SUPPORTED_MEDIA_FILE(403, true, false, "Couldn't find MediaFile that is supported"),
        VAST_ERROR_PROBLEM_DISPLAYING_MEDIA_FILE(405, true, false, "Problem displaying MediaFile"),
        VAST_ERROR_COULD_NOT_GET_VAST_FROM_AD_SERVER(10001, true, true, "Could not get VAST from the ad server");

        public final int value;
        public final boolean isError;
        public final boolean isCustom;
        final String message;

        Code(int value, boolean isError, boolean isCustom, String message) {
            this.value = value;
            this.isError = isError;
            this.isCustom = isCustom;
            this.message = message;
        }

        public String getValueString() {
            return String.format(Locale.ROOT, "%d", value);
        }

        public JSONObject toJsonObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("value", value);
            json.put("name", name());
            json.put("isCustom", isCustom);
            return json;
        }
    }

    public final Code errorCode;
    public final String message;

    public ErrorContainer(Code errorCode) {
        this(errorCode, errorCode.message);
    }

    public ErrorContainer(Code errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
