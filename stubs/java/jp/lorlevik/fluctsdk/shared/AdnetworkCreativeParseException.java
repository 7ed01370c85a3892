// Stand-in for a part of the ad SDK (ads are not rebuilt here): an adapter refuses the parameters of its creative.
package jp.lorlevik.fluctsdk.shared;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;

public class AdnetworkCreativeParseException extends RuntimeException {

    public final LorlevikErrorCode errorCode;

    public AdnetworkCreativeParseException(LorlevikErrorCode errorCode) {
        super(errorCode.label);
        this.errorCode = errorCode;
    }
}
