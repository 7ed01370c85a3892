// Stand-in for a part of the ad SDK (ads are not rebuilt here): the device, app and user fields of a
// banner request.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.logevent.LogEventDataProvider;

public class AdRequestFactory {

    private final FrameLayout layout;
    private final LogWriter logWriter;

    public AdRequestFactory(FrameLayout layout, LogWriter logWriter) {
        this.layout = layout;
        this.logWriter = logWriter;
    }

    public AdRequestParams create(String advertisingId, boolean limitAdTracking, LorlevikAdRequestTargeting targeting) {
        Context context = layout.getContext();
        LogEventDataProvider data = LogEventDataProvider.getInstance(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String mcc = data.getMobileCountryCode();
        return new AdRequestParams("banner", advertisingId, limitAdTracking, context.getPackageName(), data.getSdkVersion(),
                Build.VERSION.RELEASE, data.getAppVersion(), Build.MODEL, data.getNetwork(), "text/html", "", "",
                String.valueOf(metrics.widthPixels), String.valueOf(metrics.heightPixels), null, mcc.isEmpty() ? null : mcc,
                targeting != null ? targeting.getPublisherProvidedId() : null, null, null);
    }
}
