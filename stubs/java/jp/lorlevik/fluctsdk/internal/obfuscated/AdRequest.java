// Stand-in for a part of the ad SDK (ads are not rebuilt here): an ad request to an endpoint of the ad server.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.MediaId;

public abstract class AdRequest {

    private final RequestContext context;

    public AdRequest(RequestContext context) {
        this.context = context;
    }

    protected abstract String getEndpointUrl();

    public AdLoadTask createLoadTask(Context context, MediaId mediaId, LorlevikAdRequestTargeting targeting) {
        HttpRequest.Builder builder = new HttpRequest.Builder(getEndpointUrl())
                .addQueryParam("G", mediaId.getGroupId())
                .addQueryParam("U", mediaId.getUnitId())
                .addQueryParam("sv", this.context.sdkVersion);
        if (targeting != null && targeting.getPublisherProvidedId() != null) {
            builder.addQueryParam("ppid", targeting.getPublisherProvidedId());
        }
        return new AdLoadTask(builder.build());
    }
}
