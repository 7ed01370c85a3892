// Stand-in for a part of the ad SDK (ads are not rebuilt here): sets up the measurement session of a video
// ad. The Open Measurement stand-in loads no verification script, so none is left unexecuted.
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.content.Context;

import com.iab.omid.library.lorlevik.adsession.AdSessionContext;

import java.util.Collections;

import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.omsdk.LorlevikOpenMeasurement;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

public class OmsdkSessionInitializer {

    public interface Callback {
        void onInitializeResult(Result result);
    }

    public abstract static class Result {
        public static class Succeeded extends Result {
            public final OmsdkSession session;

            Succeeded(OmsdkSession session) {
                this.session = session;
            }
        }

        public static class Failed extends Result {
            public final Exception error;

            Failed(Exception error) {
                this.error = error;
            }
        }
    }

    private final VastAd vastAd;
    private final AdEventTracker tracker;
    private final LogWriter logWriter;
    private final Callback callback;

    public OmsdkSessionInitializer(Context context, VastAd vastAd, AdEventTracker tracker, LogWriter logWriter, Callback callback) {
        this.vastAd = vastAd;
        this.tracker = tracker;
        this.logWriter = logWriter;
        this.callback = callback;
    }

    public void initialize() {
        LorlevikOpenMeasurement.NativeAdSession nativeSession =
                new LorlevikOpenMeasurement.NativeAdSession(new AdSessionContext(), Collections.<String>emptyList());
        callback.onInitializeResult(new Result.Succeeded(
                new OmsdkSession(new VideoOmsdkSession(vastAd, nativeSession, logWriter, tracker))));
    }
}
