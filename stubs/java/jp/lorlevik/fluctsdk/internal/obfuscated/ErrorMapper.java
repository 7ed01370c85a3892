// Stand-in for a part of the ad SDK (ads are not rebuilt here): the error code of a failed ad request.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.net.SocketTimeoutException;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;

public final class ErrorMapper {

    public static LorlevikErrorCode toErrorCode(AdResponse response, Exception e) {
        if (response == null) {
            return e instanceof SocketTimeoutException ? LorlevikErrorCode.CONNECTION_TIMEOUT : LorlevikErrorCode.LOAD_FAILED;
        }
        if (response.getStatusCode() == 204) {
            return LorlevikErrorCode.NO_ADS;
        }
        return response.getStatusCode() / 100 == 4 ? LorlevikErrorCode.BAD_REQUEST : LorlevikErrorCode.SERVER_ERROR;
    }
}
