/*
 * Builds a RewardedVideoAdapter through its short constructor, so each adapter gets a new Handler,
 * the NOT_LOADED state and a default TimeoutPolicy. Reflection exceptions from creating the custom
 * event pass straight to the caller.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;

public class RewardedVideoAdapterFactory {
    RewardedVideoAdapter createAdapter(@NonNull AdConfig config, @NonNull Activity activity, @NonNull Boolean sandbox, @NonNull Boolean enableDebugLog, @NonNull RewardedVideoAdapter.RewardedVideoCallback callback, LorlevikAdRequestTargeting target, FullscreenVideoSettings settings)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // target is passed as the adRequestTargeting argument, and enableDebugLog as
        // enableLogging.
        return new RewardedVideoAdapter(
                config,
                activity,
                sandbox,
                enableDebugLog,
                callback,
                target,
                settings);
    }
}
