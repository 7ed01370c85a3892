// Stand-in for a part of the push SDK (push service not rebuilt here): nothing beyond PopinfoManager.init is set up here.
package jp.quavalor.popinfo.sdk.manager;

import android.app.Application;

public final class SdkInitializer {

    public static void initialize(Application app) {
    }
}
