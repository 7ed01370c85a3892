/*
 * Registers a device-to-user binding with the AppCenter API in two variants. createPrimary and
 * createSecondary each fill the five request fields in a fixed pattern, with the Popinfo SDK user
 * id in the first slot and an ack flag of "0", and then call execute. The constructor passes its
 * fourth argument to the base class as the user token and pads a one-character cert id.
 * updateOmniToken copies each one-time token into the request model, and the timeout hook returns
 * 245 seconds.
 */
package app.api.login;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.api.AppCenterApiRequest;
import app.api.ApiResponseListener;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.model.api.request.login.RegistTerminalInfoRequest;
import jp.co.sellalix.app.model.api.response.login.RegistTerminalInfoResponse;
import jp.quavalor.popinfo.sdk.Popinfo;

/**
 * AppCenter、ユーザID紐付け通信クラス
 */
public class RegistTerminalInfo extends AppCenterApiRequest<RegistTerminalInfoRequest, RegistTerminalInfoResponse> {

    private RegistTerminalInfoRequest request;

    private RegistTerminalInfo(@NonNull Context context, String userToken, String certNoFlag, String certId, String userToken2, String ackFlag, ApiResponseListener listener) {
        // The base class receives userToken2, not userToken: null for createPrimary, and the
        // caller's certId for createSecondary.
        super(context, listener, userToken2);

        //リクエストパラメータ設定
        buildRequest(userToken, certNoFlag, certId, userToken2, ackFlag);
    }

    /**
     * AppCenter ユーザ紐付け通信実行
     *
     * @param context 呼び出し元Context
     * @param requestId リクエストID
     * @param userToken ユーザトークン
     * @param listener  リクエストレスポンスリスナーインタフェース
     */
    public static RegistTerminalInfo createPrimary(Context context, int requestId,  String userToken, ApiResponseListener listener) {
        // Primary: certNoFlag "1", and the caller's userToken goes into the certId slot, so it is
        // padded if one character long; userToken2 stays null.
        RegistTerminalInfo request = new RegistTerminalInfo(context, Popinfo.getUserId(context), "1", userToken, null, "0", listener);
        request.execute(requestId);
        return request;
    }

    /**
     * AppCenter 副端末ユーザ紐付け通信実行
     *
     * @param context       呼び出し元Context
     * @param requestId     リクエストID
     * @param certId        副端末ユーザ紐付けID
     * @param listener      リクエストレスポンスリスナーインタフェース
     */
    public static RegistTerminalInfo createSecondary(Context context, int requestId, String certId, ApiResponseListener listener) {
        // Secondary: certNoFlag "0" and a null certId slot, while the caller's certId goes into
        // the userToken2 slot and therefore also becomes the base-class token; padding never
        // applies here.
        RegistTerminalInfo request = new RegistTerminalInfo(context, Popinfo.getUserId(context), "0", null, certId, "0", listener);
        request.execute(requestId);
        return request;
    }

    private void buildRequest(String userToken, String certNoFlag, String certId, String userToken2, String ackFlg) {
        // 1桁の場合は先頭に0を付けて2桁にする
        if (certId != null && certId.length() == 1) {
            // Example: "7" becomes "07", while null, "" and "12" skip this branch and are sent as
            // given.
            certId = "0" + certId;
        }
        this.request = new RegistTerminalInfoRequest(userToken, certNoFlag, certId, userToken2, ackFlg);
    }

    @Override
    protected void updateOmniToken(String uniqueToken) {
        super.updateOmniToken(uniqueToken);
        // The base update runs first, then the token is also stored on the request model.
        request.setOnetimeToken(uniqueToken);
    }

    @Override
    protected RegistTerminalInfoRequest getRequestModel() {
        return request;
    }

    @Override
    protected RegistTerminalInfoResponse parseResponse(String text) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(text, RegistTerminalInfoResponse.class);
        } catch (JsonSyntaxException e) {
            Logger.logError(e);
            // Logged and rethrown, so the parse failure still reaches the caller.
            throw e;
        }
    }

    @Override
    protected int getUrlResId() {
        return R.string.url_api_regist_terminal_info;
    }

    @Override
    protected int getTimeoutSeconds() {
        return 245;
    }
}
