/*
 * An AdRequest that differs from its parent only by returning the fixed rewarded-video endpoint
 * URL.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import androidx.annotation.NonNull;

public class RewardedVideoRequest2 extends AdRequest {

    public RewardedVideoRequest2(RequestContext context) {
        super(context);
    }

    @NonNull
    @Override
    protected String getEndpointUrl() {
        return "https://ads.example/sdk/a/rv/";
    }
}
