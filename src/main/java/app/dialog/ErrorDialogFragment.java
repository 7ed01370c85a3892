/*
 * Builds and shows configurable alert dialogs for errors and confirmations. Each static factory
 * fills an arguments bundle with title, message, button, text and cancelable settings, attaches a
 * callback, and shows the fragment under TAG_NAME or TAG_PROPERTY_NAME. onCreate copies the
 * arguments into fields with defaults: positive button on, negative off, cancelable on.
 * onCreateDialog turns those fields into an AlertDialog whose buttons report
 * DialogInterface.BUTTON_POSITIVE or 0 to the listener. The overridden show skips a tag that is
 * already present, which keeps duplicates from stacking. The "property" variants wrap the caller's
 * callback in a KeyResultCallback that opens a store page or refreshes application state first.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;

/**
 * エラーダイアログを表示する
 */
public class ErrorDialogFragment extends DialogFragment {
    // ----------------------------
    // Constants
    // ----------------------------
    /**
     * 引数のキー
     */
    private static final String KEY_TITLE = "title";

    private static final String KEY_TITLE_ID = "title_id";

    private static final String KEY_MESSAGE = "message";

    private static final String KEY_MESSAGE_ID = "message_id";

    private static final String KEY_REQUEST_CODE = "request_code";

    private static final String KEY_POSITIVE_BUTTON = "has_positive_button";

    private static final String KEY_NEGATIVE_BUTTON = "has_negative_button";

    /**
     * None of the factories in this class put this key, so requestData, which every listener call
     * passes on, is null for dialogs they create.
     */
    private static final String KEY_DATA = "request_data";

    private static final String KEY_POSITIVE_BUTTON_TEXT = "positive_button_text_id";

    private static final String KEY_NEGATIVE_BUTTON_TEXT = "negative_button_text_id";

    private static final String KEY_CANCELABLE = "is_cancelable";

    /**
     * Tag used by showFragment. dismissDialog and showNetworkErrorIfNeeded look up this tag to
     * find the dialog on screen.
     */
    public static final String TAG_NAME = "DialogFragment";

    /**
     * A separate tag for the property dialogs and showNetworkErrorIfNeeded, so they can appear
     * while a TAG_NAME dialog is shown, and each tag is checked on its own for duplicates.
     */
    public static final String TAG_PROPERTY_NAME = "PropertyErrorDialogFragment";

    // ----------------------------
    // Member Fields
    // ----------------------------
    /** エラーダイアログのタイトル */
    private String title;

    /** エラーダイアログのタイトルID */
    private int titleId;

    /** エラーダイアログのメッセージ */
    private String message;

    /** エラーダイアログのメッセージID */
    private int messageId;

    /** requestCode */
    private int requestCode;

    /** エラーダイアログにOKボタンを付けるかを設定 */
    private boolean hasPositiveButton;

    /** エラーダイアログにCancelボタンを付けるかを設定 */
    private boolean hasNegativeButton;

    /** エラーダイアログをキャンセル可能にするかを設定 */
    private boolean cancelable;

    /** リクエストデータ */
    private Bundle requestData;

    /** ボタンのテキストID */
    private int positiveButtonTextId ;

    /** ボタンのテキストID */
    private int negativeButtonTextId;

    /** リスナー */
    private ActivityResultCallback listener;

    /**
     * Show default error message
     * @param mFragmentManager
     */
    public static void showDefaultError(FragmentManager mFragmentManager) {
        // Request code 0 with no listener, so pressing OK only closes the network-error dialog.
        showNetworkErrorDialogDefault(0, null, mFragmentManager);
    }
    /**
     * 通信エラー
     * リクエストコード: 0
     */
    public static void showNetworkErrorDialog(FragmentManager fragmentManager, final ActivityResultCallback callback) {
        // Only a positive button with the default OK text is shown, because the negative flag
        // defaults to false.
        ErrorDialogFragment func = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, 0);
        b.putInt(KEY_TITLE_ID, R.string.network_error_title);
        b.putInt(KEY_MESSAGE_ID, R.string.network_error_message);
        b.putBoolean(KEY_CANCELABLE, false);
        func.setArguments(b);
        // setCancelable(false) stops back and outside touches from cancelling at the framework
        // level. With KEY_CANCELABLE false, no back-key listener is installed either, so only OK
        // closes it.
        func.setCancelable(false);
        func.setListener(callback);
        func.showFragment(fragmentManager);
    }

    /**
     * オフラインエラー
     */
    public static void showOfflineErrorDialog(int reqCode, ActivityResultCallback callback, FragmentManager fragmentManager, boolean dismissOnTouchOuside) {
        ErrorDialogFragment func = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, reqCode);
        b.putInt(KEY_TITLE_ID, R.string.common_error_title);
        b.putInt(KEY_MESSAGE_ID, R.string.offline_error_message);
        b.putBoolean(KEY_CANCELABLE, dismissOnTouchOuside);
        // Replaces the default OK label on the single positive button with the member_barcode
        // string resource. A press still reports BUTTON_POSITIVE.
        b.putInt(KEY_POSITIVE_BUTTON_TEXT, R.string.member_barcode);
        //Do not show negative button for offline error dialog
        b.putBoolean(KEY_NEGATIVE_BUTTON, false);

        func.setArguments(b);
        func.setListener(callback);
        // The same flag drives both the framework cancel behaviour and the back-key handler in
        // onCreateDialog.
        func.setCancelable(dismissOnTouchOuside);
        func.showFragment(fragmentManager);
    }

    /**
     * 通知設定をするメッセージ
     * ボタン: 「OK」
     */
    public static void showNotificationSettingDialog(int reqCode, ActivityResultCallback callback, FragmentManager fragmentManager) {
        ErrorDialogFragment func = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, reqCode);
        // No title key is set, so titleId stays 0, title stays null, and the dialog shows only the
        // message and OK.
        b.putInt(KEY_MESSAGE_ID, R.string.menu_notification_setting_notice_dialog_message);
        //Do not show negative button
        b.putBoolean(KEY_NEGATIVE_BUTTON, false);
        b.putBoolean(KEY_CANCELABLE, false);

        func.setCancelable(false);
        func.setArguments(b);
        func.setListener(callback);
        func.showFragment(fragmentManager);
    }

    /**
     * エラーダイアログを表示
     *
     * @param msg
     * @param activity
     */
    public static void showPropertyErrorDialog(int requestCode, String title, String msg, final AppCompatActivity activity,final ActivityResultCallback callback, boolean cancelable) {
        // The negative button uses the default cancel text and reports 0.
        final ErrorDialogFragment func = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, requestCode);
        b.putString(KEY_TITLE, title);
        b.putString(KEY_MESSAGE, msg);
        b.putBoolean(KEY_NEGATIVE_BUTTON, true);
        b.putBoolean(KEY_CANCELABLE,cancelable);
        func.setCancelable(cancelable);
        func.setArguments(b);
        // Wraps the caller's callback in a KeyResultCallback. onCreateDialog therefore installs
        // this wrapper's key handler, which replaces any back-key handler the cancelable flag
        // would add.
        func.setListener(new KeyResultCallback() {

            /**
             * ダイアログで押されたボタンによって処理を分岐する。
             * - OKの場合はアプリのダウンロードサイトに移動する。
             *
             * @see app.dialog.ActivityResultCallback#onResult(int, int, android.os.Bundle)
             */
            @Override
            public void onResult(int requestCode, int resultCode, Bundle data) {
                // On the positive button, opens a view intent for the url_play string formatted
                // with this app's package name. The caller's callback then runs for every result
                // code.
                if(resultCode == DialogInterface.BUTTON_POSITIVE) {
                    //OKの場合はアプリのダウンロードサイトに移動
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(activity.getString(R.string.url_play, activity.getPackageName())));
                    activity.startActivity(intent);
                }
                if(callback != null) {
                    callback.onResult(requestCode, resultCode, data);
                }
            }

            /**
             * キーダウン時の処理.
             */
            @Override
            public boolean onKey(int requestCode, int keyCode, KeyEvent event) {
                /* キー押下時処理 */
                return callback != null && callback instanceof KeyResultCallback
                        && ((KeyResultCallback) callback).onKey(requestCode, keyCode, event);
            }
        });
        // Shown under TAG_PROPERTY_NAME through the guarded show. A property dialog already shown
        // blocks this one, while an open TAG_NAME dialog does not.
        func.show(activity.getSupportFragmentManager(), TAG_PROPERTY_NAME);
    }

    /**
     * ErrorDialogFragmentのdismiss処理
     *
     * @param fragmentManager
     */
    public static void dismissDialog(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            // Looks only under TAG_NAME, so property dialogs are not dismissed here.
            DialogFragment fragment = (DialogFragment) fragmentManager
                    .findFragmentByTag(ErrorDialogFragment.TAG_NAME);
            if (fragment != null) {
                try {
                    // dismissNow removes the fragment synchronously. An IllegalStateException from
                    // the fragment manager is logged instead of propagating.
                    fragment.dismissNow();
                } catch (IllegalStateException e) {
                    Logger.logError(e);
                }
            }
        }
    }

    public static int getErrorTitleId(String message, Resources resource) {
        //Network error title only if message is network error, else common error title.
        if(!TextUtils.isEmpty(message)) {
            // The title switches only when the message exactly equals the network_error_message
            // string. A null or empty message, or null resources, falls through to the common
            // title.
            if (resource != null && resource.getString(R.string.network_error_message).equals(message)) {
                return R.string.network_error_title;
            }
        }

        return R.string.common_error_title;
    }

    /**
     * Check if Error Dailog is showing.
     *
     * @param supportFragmentManager
     * @return True if error dialogs, otherwise false
     */
    public static boolean isErrorDialogShowing(final FragmentManager supportFragmentManager) {
        //check normal error Dailog
       final Fragment fragment =  supportFragmentManager.findFragmentByTag(ErrorDialogFragment.TAG_NAME);
       // The TAG_NAME dialog counts only while visible. If it is absent or hidden, the answer is
       // the visibility of the TAG_PROPERTY_NAME dialog, or false when neither exists.
       if(fragment != null && fragment.isVisible()) {
           return true;
       }
       final Fragment fragment2 =  supportFragmentManager.findFragmentByTag(ErrorDialogFragment.TAG_PROPERTY_NAME);
       if(fragment2 != null) {
           return fragment2.isVisible();
       }
        return false;
    }

    /**
     * Show dialog with common error title.
     * @param requestCode
     * @param callback
     * @param fragmentManager
     * @param msg
     */
    public static void showCommonErrorDialog(int requestCode, ActivityResultCallback callback, FragmentManager fragmentManager, String msg, boolean cancelable) {
        // Same as showErrorWithTitleId with the common error title fixed.
        showErrorWithTitleId(requestCode, callback,fragmentManager,R.string.common_error_title,msg,cancelable);
    }

    // ----------------------------

    /**
     * Show network error with message.
     * @param requestCode
     * @param callback
     * @param fragmentManager
     * @param msg
     */
    public static void showNetworkErrorWithMessage(int requestCode, ActivityResultCallback callback, FragmentManager fragmentManager, String msg) {
        ErrorDialogFragment func = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, requestCode);
        b.putInt(KEY_TITLE_ID, R.string.network_error_title);
        b.putString(KEY_MESSAGE, msg);
        b.putBoolean(KEY_CANCELABLE, false);
        // Adds a negative button with the default cancel text, which reports 0 next to OK's
        // BUTTON_POSITIVE.
        b.putBoolean(KEY_NEGATIVE_BUTTON, true);
        func.setArguments(b);
        func.setListener(callback);
        func.setCancelable(false);
        func.showFragment(fragmentManager);
    }
    
    public static void showErrorWithTitleId(int requestCode, ActivityResultCallback callback, FragmentManager fragmentManager, int titleId, String msg, boolean cancelable) {
        ErrorDialogFragment func = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, requestCode);
        b.putInt(KEY_TITLE_ID, titleId);
        b.putString(KEY_MESSAGE, msg);
        b.putBoolean(KEY_CANCELABLE, cancelable);
        func.setArguments(b);
        func.setListener(callback);
        func.setCancelable(cancelable);
        func.showFragment(fragmentManager);
    }

    public static void showErrorDialog(int requestCode, ActivityResultCallback callback, FragmentManager fragmentManager, String msg) {
        // Always cancelable, so back key-up dismisses the dialog and reports 0 to the callback.
        showCommonErrorDialog(requestCode, callback, fragmentManager, msg,true);
    }

    /**
     * エラーダイアログを表示する
     *
     * @param msg
     * @param mFragmentManager
     */
    public static void showCommonErrorMessage(FragmentManager mFragmentManager, String msg) {
        showCommonErrorDialog(0, null, mFragmentManager, msg,true);
    }

    /**
     * エラーダイアログを表示する
     *
     * @param msg
     * @param mFragmentManager
     */
    public static void showErrorDialogWithMessage(int requestCode, FragmentManager mFragmentManager, String msg) {

        ErrorDialogFragment func = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, requestCode);
        b.putInt(KEY_TITLE_ID, R.string.common_error_title);
        b.putString(KEY_MESSAGE, msg);
        b.putBoolean(KEY_CANCELABLE, true);
        func.setArguments(b);
        // With no listener, both OK and back only close the dialog, and nothing is reported.
        func.setListener(null);
        func.setCancelable(true);
        func.showFragment(mFragmentManager);
    }

    /**
     * エラーダイアログを表示
     *
     * @param callback
     * @param fragmentManager
     * @param msg
     */
    public static void showCommonErrorWithListener(int requestCode, FragmentManager fragmentManager, String msg, final ActivityResultCallback callback) {
        ErrorDialogFragment errDialog = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, requestCode);
        b.putInt(KEY_TITLE_ID, R.string.common_error_title);
        b.putString(KEY_MESSAGE, msg);
        b.putBoolean(KEY_CANCELABLE,false);
        errDialog.setArguments(b);
        errDialog.setListener(callback);
        errDialog.setCancelable(false);
        errDialog.showFragment(fragmentManager);
    }

    /**
     * 生体認証の設定を促すダイアログ。The positive button reports DialogInterface.BUTTON_POSITIVE
     * (-1, the same value as Activity.RESULT_OK), on which the caller opens the biometric settings.
     */
    public static void showBiometricSettingDialog(FragmentManager fragmentManager, final ActivityResultCallback callback) {
        // Passing title resource 0 leaves the dialog untitled, and request code 0 is what the
        // callback receives.
        showTwoButtonDialog(0, fragmentManager, 0, R.string.biometric_setting_dialog_message,
                R.string.biometric_setting_dialog_open, R.string.cancel, callback);
    }

    /**
     * ２ボタンのダイアログを表示
     *
     * @param requestCode
     * @param mFragmentManager
     * @param titleRes
     * @param msgRes
     * @param btnTxtRes1
     * @param btnTxtRes2
     * @param callback
     */
    public static void showTwoButtonDialog(int requestCode, FragmentManager mFragmentManager, int titleRes, int msgRes, int btnTxtRes1, int btnTxtRes2,
            final ActivityResultCallback callback) {
        ErrorDialogFragment errorDialog = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, requestCode);
        // A titleRes of 0 makes onCreateDialog skip the title, because a zero id is treated as
        // unset.
        b.putInt(KEY_TITLE_ID, titleRes);
        b.putInt(KEY_MESSAGE_ID, msgRes);
        b.putInt(KEY_POSITIVE_BUTTON_TEXT, btnTxtRes1);
        b.putInt(KEY_NEGATIVE_BUTTON_TEXT, btnTxtRes2);
        b.putBoolean(KEY_CANCELABLE,false);
        b.putBoolean(KEY_NEGATIVE_BUTTON, true);
        errorDialog.setArguments(b);
        errorDialog.setListener(callback);
        errorDialog.setCancelable(false);
        errorDialog.showFragment(mFragmentManager);
    }

    /**
     * 1ボタンのダイアログを表示
     *
     * @param requestCode
     * @param titleRes
     * @param msgRes
     * @param btnTxtRes
     * @param callback
     * @param mFragmentManager
     */
    public static void showOneButtonDialog(int requestCode, FragmentManager mFragmentManager, int titleRes, int msgRes, int btnTxtRes,
            final ActivityResultCallback callback) {
        ErrorDialogFragment errorDialog = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, requestCode);
        b.putInt(KEY_TITLE_ID, titleRes);
        b.putInt(KEY_MESSAGE_ID, msgRes);
        b.putInt(KEY_POSITIVE_BUTTON_TEXT, btnTxtRes);
        b.putBoolean(KEY_CANCELABLE,false);
        b.putBoolean(KEY_NEGATIVE_BUTTON, false);
        errorDialog.setArguments(b);
        errorDialog.setListener(callback);
        // KEY_CANCELABLE is false, so no back-key listener reports 0. setCancelable(true) still
        // lets the framework cancel on back or an outside touch, and that cancel calls no
        // listener.
        errorDialog.setCancelable(true);
        errorDialog.showFragment(mFragmentManager);
    }

    /**
     * showPropertyErrorWithMessage
     */
    public static void showPropertyErrorWithMessage(int requestCode, String title, String msg, final AppCompatActivity activity) {
        showPropertyErrorWithListener(requestCode,title,msg,activity,null);
    }
    /**
     * エラーダイアログを表示
     *
     * @param msg
     * @param activity
     */
    public static void showPropertyErrorWithListener(int requestCode, String title, String msg,
            final AppCompatActivity activity,final ActivityResultCallback callback) {
        final ErrorDialogFragment func = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, requestCode);
        b.putString(KEY_TITLE, title);
        b.putString(KEY_MESSAGE, msg);
        // Starts with only the positive button. The negative button is added below only when the
        // application holds a non-empty barcode number.
        b.putBoolean(KEY_NEGATIVE_BUTTON, false);
        b.putBoolean(KEY_CANCELABLE, false);

        //Add barcode button
        if (activity != null) {
            // When shown, the negative button carries the member_barcode label and reports result
            // code 0.
            if (!TextUtils.isEmpty(((SEJApplication) activity.getApplication()).getBarcodeNo())) {
                b.putInt(KEY_NEGATIVE_BUTTON_TEXT, R.string.member_barcode);
                b.putBoolean(KEY_NEGATIVE_BUTTON, true);
            }
        }
        func.setArguments(b);
        func.setListener(new KeyResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Bundle data) {
                // On the positive button, opens the store page, asks the application to refresh
                // its popup info, and then forwards to the callback if there is one.
                if(resultCode == DialogInterface.BUTTON_POSITIVE) {
                    //OKの場合はアプリのダウンロードサイトに移動
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(activity.getString(R.string.url_play, activity.getPackageName())));
                    activity.startActivity(intent);
                    ((SEJApplication) activity.getApplication()).notifyPopInfoRefresh();
                    if(callback != null) {
                        callback.onResult(requestCode, resultCode, data);
                    }
                } else if(resultCode == 0) {
                // On the negative button (0), the callback takes precedence. Without one, a
                // BaseActivity host gets handleNetworkError with the same request code, and other
                // hosts get nothing.
                if(callback != null) {
                    callback.onResult(requestCode, resultCode, data);
                } else {
                    if (activity!=null && activity instanceof BaseActivity) {
                        ((BaseActivity)activity).handleNetworkError(requestCode);
                    }
                }
              }
            }

            /**
             * キーダウン時の処理.
             */
            @Override
            public boolean onKey(int requestCode, int keyCode, KeyEvent event) {
                /* キー押下時処理 */
                boolean isHandled = false;
                // The caller's own key handling runs first, but only when its callback is a
                // KeyResultCallback. A true result ends processing.
                if (callback != null && callback instanceof KeyResultCallback) {
                    isHandled = ((KeyResultCallback) callback).onKey(requestCode, keyCode, event);
                }
                if (isHandled) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        // キーアップ以外は処理しない
                        return false;
                    }
                    ((SEJApplication) activity.getApplication()).notifyPopInfoRefresh();
                    // A back key-up is consumed after the refresh, and the dialog is not
                    // dismissed. Key-down returns false, but setCancelable(false) keeps it from
                    // closing the dialog.
                    return true;
                }
               return false;
            }
        });
        func.setCancelable(false);
        func.show(activity.getSupportFragmentManager(), TAG_PROPERTY_NAME);
    }

    /**
     * エラーダイアログを表示
     * メッセージが通信エラーの場合は通信エラーのタイトルにする。
     * 
     * @param message
     * @param fragmentManager
     */
    public static void showNetworkErrorIfNeeded(int requestCode, ActivityResultCallback callback,
            FragmentManager fragmentManager, String message, Resources r) {
        // Null resources mean nothing is shown and no existing dialog is dismissed.
        if(r == null ) {
            return;
        }
        final int titleId;
        //Network error title only if message is network error, else common error title.
        if(r.getString(R.string.network_error_message).equals(message)) {
            titleId = R.string.network_error_title;
        }else {
            titleId = R.string.common_error_title;
        }
        ErrorDialogFragment func = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, requestCode);
        b.putInt(KEY_TITLE_ID, titleId);
        b.putString(KEY_MESSAGE, message);
        b.putBoolean(KEY_CANCELABLE, false);
        func.setArguments(b);
        func.setListener(callback);
        func.setCancelable(false);
        // The new dialog goes under TAG_PROPERTY_NAME so it is not blocked by a network-error
        // dialog that may already hold TAG_NAME.
        func.show(fragmentManager, TAG_PROPERTY_NAME);
        //Dismiss 通信エラーダイアログ
        if(r != null) {
            // Looks for a TAG_NAME dialog that is a network-error dialog, so the new dialog
            // replaces it instead of sitting on top of it.
            final Fragment fragment = fragmentManager.findFragmentByTag(ErrorDialogFragment.TAG_NAME);
            if(fragment != null && fragment instanceof ErrorDialogFragment) {
                final ErrorDialogFragment reqFragment = (ErrorDialogFragment) fragment;
                final Bundle fragBundle = reqFragment.getArguments();
                String reqMessage = fragBundle.getString(ErrorDialogFragment.KEY_MESSAGE);
                int reqMessageId = fragBundle.getInt(ErrorDialogFragment.KEY_MESSAGE_ID);
                // A dialog counts as a network-error dialog if its message string matches the
                // network_error_message text or its message id is that resource. Both forms are
                // used by the factories above.
                if((!TextUtils.isEmpty(reqMessage) && reqMessage.equals(r.getString(R.string.network_error_message))) 
                        || reqMessageId == R.string.network_error_message /*Network dialog*/) {
                    try {
                        reqFragment.dismiss();
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            }
        }
        
    }
    
    /**
     * メニューのログアウトダイアログを表示
     * @param requestCode
     * @param callback
     */
    public static void showLogoutDialog(int requestCode, ActivityResultCallback callback, FragmentManager fragmentManager) {
        ErrorDialogFragment func = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, requestCode);
        // Message only, no title. The negative flag adds the default cancel button, which reports
        // 0.
        b.putInt(KEY_MESSAGE_ID, R.string.menu_logout_dialog_message);
        b.putBoolean(KEY_NEGATIVE_BUTTON, true);
        b.putBoolean(KEY_CANCELABLE, true);
        func.setArguments(b);
        func.setListener(callback);
        func.showFragment(fragmentManager);
    }
    
    /**
     * エラーダイアログを表示
     * Show only Negative button and dont show Positive button
     * @param msg
     * @param activity
     */
    public static void showPropertyErrorWithoutPositive(int requestCode, String title, String msg,
            final AppCompatActivity activity,final ActivityResultCallback callback) {
        final ErrorDialogFragment func = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, requestCode);
        b.putString(KEY_TITLE, title);
        b.putString(KEY_MESSAGE, msg);
        b.putBoolean(KEY_CANCELABLE, false);
        // The positive button is turned off, so the barcode negative button, when added below, is
        // the only button. Without a barcode number the dialog has no buttons.
        b.putBoolean(KEY_POSITIVE_BUTTON, false);
        //Add barcode button
        if (activity != null) {
            if (!TextUtils.isEmpty(((SEJApplication) activity.getApplication()).getBarcodeNo())) {
                b.putInt(KEY_NEGATIVE_BUTTON_TEXT, R.string.member_barcode);
                b.putBoolean(KEY_NEGATIVE_BUTTON, true);
            }
        }
        func.setArguments(b);
        // A KeyResultCallback is used as is, so its own onKey fully controls key handling. Other
        // callbacks are wrapped, and the wrapper calls callback.onResult without a null check, so
        // a non-null callback is required.
        if(callback instanceof KeyResultCallback) {
            func.setListener(callback);
        }else {
            func.setListener(new KeyResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Bundle data) {
                    // Forwards the result unchanged; the wrapper exists only to supply the
                    // back-key handling below.
                    callback.onResult(requestCode, resultCode, data);
                }

                /**
                 * キーダウン時の処理.
                 */
                @Override
                public boolean onKey(int requestCode, int keyCode, KeyEvent event) {
                    /* キー押下時処理 */
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            // キーアップ以外は処理しない
                            return false;
                        }
                        ((SEJApplication) activity.getApplication()).notifyPopInfoRefresh();
                        return true;
                    }
                    return false;
                }
            });
        }
        func.setCancelable(false);
        func.show(activity.getSupportFragmentManager(), TAG_PROPERTY_NAME);
    }
    // ----------------------------
    // Public Methods
    // ----------------------------
    /**
     * 指定のrequestCodeでエラーダイアログを表示
     * Show Network error with title and msg
     *
     * @param requestCode
     * @param listener
     * @param fragmentManager
     */
    public static void showNetworkErrorDialogDefault(int requestCode, ActivityResultCallback listener,
            FragmentManager fragmentManager) {
        // Shared by showDefaultError. It is the only network-error factory here that leaves the
        // dialog cancelable.
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_REQUEST_CODE, requestCode);
        b.putInt(KEY_TITLE_ID, R.string.network_error_title);
        b.putInt(KEY_MESSAGE_ID, R.string.network_error_message);
        // Installs the back-key handler that dismisses the dialog and reports 0. setCancelable is
        // not called, so the fragment keeps its default cancelable state.
        b.putBoolean(KEY_CANCELABLE,true);
        fragment.setArguments(b);
        fragment.setListener(listener);
        fragment.showFragment(fragmentManager);
    }


    /**
     * Activity callback
     *
     * @param listener
     */
    public void setListener(final ActivityResultCallback listener) {
        // The listener lives only in this field, not in the arguments, so onCreate does not
        // restore it. setTargetFragment can replace it later.
        this.listener = listener;
    }

    /**
     * ダイアログ表示呼び出し
     *
     * @param fragmentManager
     */
    public void showFragment(final FragmentManager fragmentManager) {
        // All showFragment callers share TAG_NAME, so while one such dialog is registered, later
        // ones are dropped by show.
        show(fragmentManager, TAG_NAME);
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, every field keeps its Java default: false flags, 0 ids and null
        // strings. The dialog then has no buttons and no back-key handler.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString(KEY_TITLE, null);
            titleId = args.getInt(KEY_TITLE_ID, 0);
            message = args.getString(KEY_MESSAGE, null);
            messageId = args.getInt(KEY_MESSAGE_ID, 0);
            requestCode = args.getInt(KEY_REQUEST_CODE);
            hasNegativeButton = args.getBoolean(KEY_NEGATIVE_BUTTON, false);
            // The positive button defaults to shown. Only showPropertyErrorWithoutPositive turns
            // it off.
            hasPositiveButton = args.getBoolean(KEY_POSITIVE_BUTTON, true);
            cancelable = args.getBoolean(KEY_CANCELABLE, true);
            requestData = args.getBundle(KEY_DATA);
            // Button labels default to the platform OK and Cancel strings. They apply only when
            // the matching button flag is on.
            positiveButtonTextId = args.getInt(KEY_POSITIVE_BUTTON_TEXT, android.R.string.ok);
            negativeButtonTextId = args.getInt(KEY_NEGATIVE_BUTTON_TEXT, android.R.string.cancel);
        }
    }

    /**
     * onCreateDialog
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = null;
        // On API 21 and above, the dialog uses the platform Material light alert theme. Older
        // versions use the activity's default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            // Lower SDK, use default builder
            builder = new AlertDialog.Builder(getActivity());
        }

        // A non-zero resource id takes precedence over a literal string. An empty or null string
        // with id 0 leaves the title unset. The message below follows the same rule.
        if (titleId != 0) {
            builder.setTitle(titleId);
        } else if((title != null) && !(title.isEmpty())) {
            builder.setTitle(title);
        }

        if (messageId != 0) {
            builder.setMessage(messageId);
        } else if((message != null) && !(message.isEmpty())){
            builder.setMessage(message);
        }

        if (hasPositiveButton) {
            // The positive button always reports DialogInterface.BUTTON_POSITIVE (-1) with the
            // stored request code and requestData, whatever its label.
            builder.setPositiveButton(getString(positiveButtonTextId), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onResult(requestCode, DialogInterface.BUTTON_POSITIVE, requestData);
                    }
                }
            });
        }

        if (hasNegativeButton) {
            builder.setNegativeButton(getString(negativeButtonTextId), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // The negative button reports 0, the same code as a back-key dismissal, so
                        // listeners cannot tell the two apart.
                        listener.onResult(requestCode, 0, requestData);
                    }
                }
            });
        }
        
        // Back is handled on key-up only. Key-down returns false, so it reaches the dialog's
        // normal handling.
        if (cancelable) {
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        // キーアップでバックならキャンセル可能
                        dismiss();
                        if (listener != null) {
                            // The dialog is dismissed before the listener runs, so a listener that
                            // shows another dialog does so after this one is gone.
                            listener.onResult(requestCode, 0, requestData);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        // The builder holds a single key listener, so for a KeyResultCallback this replaces the
        // back-key handler above. All key handling, including back, then depends on the callback's
        // onKey result.
        if (listener != null && listener instanceof KeyResultCallback) {
            final KeyResultCallback callback = (KeyResultCallback) listener;
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (callback != null) {
                        return callback.onKey(requestCode, keyCode, event);
                    }
                    return false;
                }
            });
        }
        return builder.create();
    }

    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        super.setTargetFragment(fragment, requestCode);
        // A target that implements ActivityResultCallback becomes the listener and replaces any
        // listener set earlier. A later setListener call overrides it in turn.
        if (fragment != null && fragment instanceof ActivityResultCallback) {
            this.listener = (ActivityResultCallback)fragment;
        }
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // Nothing is shown for a null manager or when a fragment with the same tag is already
        // registered. Shows are therefore de-duplicated per tag.
        if (fm != null && fm.findFragmentByTag(tag) == null) {
            try {
                super.show(fm, tag);
            } catch (IllegalStateException e) {
                // An IllegalStateException from showing is logged and swallowed, so the dialog is
                // silently not shown.
                Logger.logError(e);
            }
        }
    }
}
