/*
 * Starts a modal screen for a result. It picks TransModalActivity or ModalActivity by
 * isTransparent, and puts the fragment class to show, an optional close animation and the caller's
 * extras into the Intent.
 */
package jp.co.sellalix.app.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.sellalix.app.activity.ModalActivity;
import jp.co.sellalix.app.activity.TransModalActivity;
import jp.co.sellalix.app.fragment.myseven.badge.BadgeAchieveFragment;

public class ModalLauncher {
    public static void startModal(final Activity activity, int requestCode, Class fragmentClass,
                                  Bundle bundle, boolean isTransparent, int closeAnimId) {
        Intent startIntent;

        if (isTransparent) {
            startIntent = new Intent(activity, TransModalActivity.class);
        } else {
            // 背景を透明に出来ない場合、この遷移を使う
            startIntent = new Intent(activity, ModalActivity.class);
        }

        startIntent.putExtra("fragmentClass", fragmentClass);
        // -1 means no close animation, so the extra is left out.
        if (closeAnimId != -1) {
            startIntent.putExtra("closeAnim", closeAnimId);
        }

        if (fragmentClass == BadgeAchieveFragment.class) {
            startIntent.putExtra("show_badge_achieve", false);
        }

        // The bundle's extras are added last, so a key in it named fragmentClass, closeAnim or
        // show_badge_achieve overrides the value set above.
        startIntent.putExtras(bundle);
        activity.startActivityForResult(startIntent, requestCode);
    }
}
