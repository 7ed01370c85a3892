package app.security.gizmo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.co.qualabex.library.codroegremlin.internal.Gizmo;

/**
 * 端末改変（Root化など）の検知.
 * check runs the native Gizmo check once; isTampered then tells whether the device was found
 * modified. When the native library is not present the check cannot run and nothing counts as
 * detected.
 */
public class GizmoChecker {

    private final Activity activity;
    private boolean tampered = false;

    public GizmoChecker(Activity activity) {
        this.activity = activity;
    }

    public void check() {
        try {
            tampered = new Gizmo().check(activity);
        } catch (LinkageError e) {
            tampered = false;
        }
    }

    public boolean isTampered() {
        return tampered;
    }

    /**
     * Runs the check. On a modified device a dialog that cannot be dismissed is shown, and with
     * finish true its button closes the activity.
     */
    public void checkAndFinish(final boolean finish) {
        check();
        if (!tampered) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("エラー");
        builder.setMessage(
                "お使いの端末において特定の改変(Root化など)が検出されたためアプリを起動できません。\n(エラーコード：000062)");
        builder.setPositiveButton("アプリを終了",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (finish) {
                            activity.finish();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
