/*
 * Builds and sends the request that links an SSO auth URL for a user token. create copies the
 * token, chooses an SSO app ID and the URL to send from the call target, and may append UTM
 * parameters through UtmUrlHelper. It then stores state. coordinateAuthUrl logs the request,
 * stores the callback and calls EcMemberService with this instance as the SDK callback.
 * resolveSsoAppId classifies a URL by its host.
 */
package app.member.token;

import androidx.annotation.NonNull;

import java.net.URI;

import jp.co.sellalix.app.common.CallTarget;
import jp.co.sellalix.app.common.UtmUrlHelper;

import sinm.oc.mz.EcMemberService;
import sinm.oc.mz.bean.member.io.SSOAuthUrlCoordinateIVO;
import sinm.oc.mz.bean.member.io.SSOAuthUrlCoordinateOVO;
import sinm.oc.mz.exception.MbaasParamException;

import app.omni.OmniRequest;
import app.omni.OmniResultCallback;

import jp.co.sellalix.app.common.Logger;

/**
 * MAPI_OMZ0004_024 SSO認証URL連携
 */
public class SsoAuthUrlRequest extends OmniRequest<SSOAuthUrlCoordinateOVO> {

    // ===========================================================================================
    // Static variable
    // ===========================================================================================

    public static SsoAuthUrlRequest create(@NonNull String token, CallTarget callTarget, @NonNull String accessUrl, String state) {
        SsoAuthUrlRequest instance = new SsoAuthUrlRequest();
        instance.request = new SSOAuthUrlCoordinateIVO();
        instance.request.setOmniToken(token);

        // A null target is treated as the plain URL case, so create(token, null, url, state)
        // behaves like CALL_OMNI_WITHOUT_UTM_PARAM.
        if (callTarget == null) {
            callTarget = CallTarget.CALL_OMNI_WITHOUT_UTM_PARAM;
        }

        String ssoAppId = null;
        switch (callTarget) {
            case CALL_OMNI_WITHOUT_UTM_PARAM:
                // URL判定
                ssoAppId = resolveSsoAppId(accessUrl);
                break;

            case CALL_OMNI_WITH_ADD_OMNI_UTM_PARAM:
                // URL判定
                boolean isAuth7id = false;
                // resolveSsoAppId never returns null, so calling equals on its result is safe. A
                // URL classified as "idp" gets the auth-host UTM set; every other result,
                // including "7ptl" and "omni7", gets the other set.
                ssoAppId = resolveSsoAppId(accessUrl);
                if (ssoAppId.equals("idp")) {
                    isAuth7id = true;
                }
                if (isAuth7id) {
                    // UTMパラメーター付与（認証ホスト）
                    accessUrl = UtmUrlHelper.appendAcc7idParams(accessUrl);
                }
                else {
                    // UTMパラメーター付与
                    accessUrl = UtmUrlHelper.appendOmni7Params(accessUrl);
                }
                break;

            // For this case and the two that follow, the app ID is fixed and the URL is cleared,
            // so the caller's accessUrl is ignored. Only this case adds a UTM query to the
            // request.
            case CALL_MILE:
                // UTMパラメーター設定
                instance.request.setUtmParam(UtmUrlHelper.buildDefaultQuery());
                ssoAppId = "bpc";
                accessUrl = null;
                break;

            case CALL_NANACO_HISTORY:
                ssoAppId = "nn";
                accessUrl = null;
                break;
            case CALL_IDP_OIDC:
                ssoAppId = "idp_oidc";
                accessUrl = null;
                break;
            // Any other target makes create return null before the request fields are filled, so
            // callers must check the result before calling coordinateAuthUrl.
            default:
                return null;
        }

        instance.request.setSsoAppId(ssoAppId);
        instance.request.setAccessUrl(accessUrl);
        instance.request.setState(state);
        return instance;
    }

    /**
     * SSO判定
     * @param accessUrl URL
     * @return SSOアプリID
     */
    public static String resolveSsoAppId(String accessUrl) {
        // A host must contain all three tested fragments to match, and the "idp" test runs first,
        // so a host that matches both rules gets "idp". A null or unparsable URL, or one with no
        // host, throws inside the try and falls through to "omni7".
        try {
            URI uri = new URI(accessUrl);
            String host = uri.getHost();
            if (host.contains("auth") && host.contains("login") && host.contains("shop.example")) {
                return "idp";
            } else if (host.contains("account") && host.contains("login") && host.contains("shop.example")) {
                return "7ptl";
            }
        } catch (Exception ignored) {}
        // それ以外はオムニ
        return "omni7";
    }

    // ===========================================================================================
    // Instance variable
    // ===========================================================================================

    private SSOAuthUrlCoordinateIVO request;

    // ===========================================================================================
    // Call API
    // ===========================================================================================

    /**
     * {@inheritDoc}
     */
    @Override
    protected void logRequestNone() {
        Logger.logWithTag(requestLogPrefix(), request);
    }

    /**
     * SSO認証URL連携API呼び出し
     * @param callback コールバック
     */
    public void coordinateAuthUrl(OmniResultCallback<SSOAuthUrlCoordinateOVO> callback) {
        // Parameter errors are logged and swallowed without calling the callback.
        try {
            logRequestNone();
            setCallback(callback);
            EcMemberService.coordinateSSOAuthUrl(request, this);
        } catch (MbaasParamException e) {
            Logger.logDebug("omniSDK Exception requestID: "+e.getRequestId());
            Logger.logError(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getApiTitle() {
        return "MAPI_OMZ0004_024 SSO認証URL連携";
    }

}
