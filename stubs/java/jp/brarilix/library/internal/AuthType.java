// Stand-in for a part of the Wi-Fi spot sign-in library (sign-in is not rebuilt here): the two sign-in kinds its dialogs offer; with no sign-in service, each check, login and linkage answers "not connected".
package jp.brarilix.library.internal;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

import jp.brarilix.library.R;
import jp.tordatra.brarilix.BrariLixApi;
import jp.tordatra.brarilix.BrariLixLoginClient;
import jp.tordatra.brarilix.BrariLixWrapper;

enum AuthType {
    SEVEN_SPOT(R.string.seven_spot_label_id_seven_spot),
    OMNI(R.string.seven_spot_label_id_omni);

    interface IsLoginFunc {
        void check(BrariLixWrapper wrapper, AuthResultCallback callback);
    }

    interface AsyncLinkageFunc {
        void execute(BrariLixWrapper wrapper, ResultCallback callback);
    }

    interface AsyncLoginFunc {
        void execute(BrariLixWrapper wrapper, String id, String password, String termsVersion, String termsDivision,
                Map<String, String> loginParams, ResultCallback callback);
    }

    final int idStringId;
    final int authLayoutId = R.layout.seven_spot_dialog_auth_seven_spot2;
    final String createAccountUrl = "http://wifi-terms.example/account/";
    final IsLoginFunc isLoginFunc = (wrapper, callback) -> callback.onResult(BrariLixApi.RESULT_NOT_CONNECTED, null);
    final AsyncLinkageFunc asyncLinkageFunc = (wrapper, callback) -> callback.onResult(BrariLixApi.RESULT_NOT_CONNECTED, null);
    final AsyncLoginFunc asyncLoginFunc = (wrapper, id, password, termsVersion, termsDivision, loginParams, callback) ->
            callback.onResult(BrariLixApi.RESULT_NOT_CONNECTED, null);

    AuthType(int idStringId) {
        this.idStringId = idStringId;
    }

    BrariLixWrapper createWrapper(Activity activity) {
        return this == SEVEN_SPOT ? new BrariLixApi(activity) : new BrariLixLoginClient(activity);
    }

    void toBundle(String key, Bundle args) {
        args.putString(key, name());
    }

    static AuthType fromBundle(String key, Bundle args) {
        return valueOf(args.getString(key));
    }
}
