/*
 * Checks whether some installed activity can handle a VIEW intent for a fixed URI, and only then
 * allows it to be launched. prepare builds the intent, resolves it through the package manager,
 * and returns either Failed or Succeeded; only Succeeded holds the context and intent, so launch
 * can be reached only after a successful resolution.
 */
package jp.lorlevik.fluctsdk.shared;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;

public class ActivityStarter {

    public class Failed extends Result {
        private Failed() {
        }
    }

    public class Succeeded extends Result {

        public void launch() {
            launchFrom.startActivity(intent);
        }

        @NonNull
        private final Context launchFrom;

        @NonNull
        private final Intent intent;

        private Succeeded(@NonNull Context launchFrom, @NonNull Intent intent) {
            this.launchFrom = launchFrom;
            this.intent = intent;
        }
    }

    /**
     * The private constructor means only classes nested in ActivityStarter can extend it, so
     * callers tell the two outcomes apart with instanceof.
     */
    public abstract class Result {
        private Result() {
        }
    }

    @NonNull
    private final Uri uri;

    @NonNull
    private final Context context;

    public ActivityStarter(@NonNull Context context, @NonNull Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    private PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public Result prepare(Integer flags) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (flags != null) {
            intent.addFlags(flags);
        }
        // A null component means no installed activity resolves the intent, so nothing can be
        // launched.
        final ComponentName maybeLaunchable = intent.resolveActivity(getPackageManager());
        if (maybeLaunchable == null) {
            return new Failed();
        }
        return new Succeeded(context, intent);
    }
}
