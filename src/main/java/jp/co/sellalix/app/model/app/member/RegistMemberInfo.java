/*
 * Static helper, which cannot be instantiated because of its private constructor. It reports
 * whether the app whose package name is stored in a string resource is installed by asking
 * PackageManager for its ApplicationInfo. NameNotFoundException is treated as not installed and
 * yields false.
 */
package jp.co.sellalix.app.model.app.member;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.co.sellalix.app.R;

public class RegistMemberInfo {

    private RegistMemberInfo () {
    }

    public static boolean isInstalledLineApplication(final Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getString(R.string.package_line_app), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }
}
