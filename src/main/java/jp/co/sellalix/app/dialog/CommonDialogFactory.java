/*
 * Builds AlertDialogs from an argument Bundle and reports button and key results to an
 * ActivityResultCallback. Each static helper creates a new instance, fills keys such as title or
 * title_id, message or message_id, button text ids, has_negative_button and is_cancelable,
 * attaches a listener and shows it under the tag DialogFragment or PropertyErrorDialogFragment.
 * onCreate copies the arguments into fields and onCreateDialog turns those fields into the dialog,
 * so arguments must be set before the fragment is shown. The show override adds nothing while a
 * fragment already holds the tag, keeping at most one dialog per tag. isErrorDialogShowing and
 * showNetworkAwareError find dialogs again through those same two tags.
 */
package jp.co.sellalix.app.dialog;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dialog.ActivityResultCallback;
import app.dialog.KeyResultCallback;
import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;

public class CommonDialogFactory extends DialogFragment  {



    /**
     * Set after construction and kept outside the arguments. onResult receives BUTTON_POSITIVE for
     * the positive button and 0 for the negative button or a handled back key; a KeyResultCallback
     * also takes over every key event of the dialog.
     */
    private ActivityResultCallback listener;
    private String title, message;
    /**
     * A titleId or messageId of 0 means no resource, and the matching string field is used
     * instead.
     */
    private int titleId, messageId, requestCode, positiveButtonTextId, negativeButtonTextId;
    private Bundle requestData;
    /**
     * isCancelable only decides whether onCreateDialog installs a back-key listener that dismisses
     * and reports 0; the fragment's own cancelable flag is set separately through setCancelable in
     * the helpers, and the two often differ.
     */
    private boolean hasNegativeButton, isCancelable;

    public void setListener(ActivityResultCallback listener) {
        this.listener = listener;
    }

    public void showFragment(FragmentManager manager) {
        // Every dialog shown this way shares one tag, so while one is attached further ones are
        // dropped by show.
        show(manager, "DialogFragment");
    }


    public static int getErrorTitleForMessage(String errorMessage, Resources resources) {

        // Only an exact match with the network error string gives the network title; an empty
        // message or missing resources fall back to the common error title.
        if (TextUtils.isEmpty(errorMessage) || resources == null || !resources.getString(R.string
                .network_error_message).equals(errorMessage)) {

            return R.string.common_error_title;

        } else {

            return R.string.network_error_title;

        }

    }

    public static void showSimpleError(FragmentManager supportFragmentManager, String message) {
        // Request code 0, no listener and cancelable, so the button and back only close the
        // dialog.
        showErrorWithTitle(0, null, supportFragmentManager, message, true);
    }

    public static void showDefaultError(FragmentManager manager) {
        // Shows the network error title and message with request code 0 and no listener.
        showNetworkErrorDialog(0, null, manager);
    }

    public static void showPropertyError(int requestCode, String title, String message, AppCompatActivity activity) {
        // With no listener, the negative button falls back to BaseActivity.handleNetworkError when
        // the activity is one.
        showPropertyErrorWithActions(requestCode, title, message, activity, null);
    }

    /**
     * A listener that is not a KeyResultCallback is wrapped so that back clears the session. The
     * wrapper calls the listener without a null check, so it must be non-null.
     */
    public static void showPropertyErrorDialog(int requestCode, String title, String message, AppCompatActivity activity,
                                               ActivityResultCallback listener) {
        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putString("title", title);
        data.putString("message", message);
        // With is_cancelable false no dismiss-on-back listener is built, and setCancelable(false)
        // below keeps system back and outside touches from closing the dialog; only the buttons
        // close it.
        data.putBoolean("is_cancelable", false);
        // A second button labelled member_barcode, reporting 0, appears only when the application
        // holds a non-empty barcode number.
        if (activity != null && !TextUtils.isEmpty(((SEJApplication) activity.getApplication()).getBarcodeNo())) {
            data.putInt("negative_button_text_id", R.string.member_barcode);
            data.putBoolean("has_negative_button", true);
        }
        dialog.setArguments(data);


        // The wrapper is itself a KeyResultCallback, so in either branch onCreateDialog hands
        // every key event of the dialog to an onKey method.
        if ((listener instanceof KeyResultCallback)) {
            dialog.setListener(listener);
        } else {
            dialog.setListener(new KeyResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Bundle requestData) {
                    listener.onResult(requestCode, resultCode, requestData);
                }

                @Override
                public boolean onKey(int requestCode, int keyCode, KeyEvent event) {
                    // Only the release of back is consumed, and the dialog stays open because it
                    // is not cancelable; other keys return false and follow default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        ((SEJApplication) activity.getApplication()).notifyPopInfoRefresh();
                        return true;
                    }

                    return false;
                }
            });
        }

        dialog.setCancelable(false);
        // Shares the property-error tag with the other property helpers, so this is skipped while
        // any of them is attached.
        dialog.show(activity.getSupportFragmentManager(), "PropertyErrorDialogFragment");
    }

    public static void showStoreUpdateDialog(int requestCode, String title, String message, final AppCompatActivity
            activity,
                                             final ActivityResultCallback listener, boolean isAlreadyUpdated) {
        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putString("title", title);
        data.putString("message", message);
        data.putBoolean("has_negative_button", true);
        // Cancelable only when isAlreadyUpdated; then back and outside touches close the dialog
        // without a result for a plain listener, since onKey below returns false. Otherwise only
        // the buttons close it.
        data.putBoolean("is_cancelable", isAlreadyUpdated);
        dialog.setCancelable(isAlreadyUpdated);
        dialog.setArguments(data);
        dialog.setListener(new KeyResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Bundle requestData) {
                // 更新ボタンでストアのアプリページを開く
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    String appPackageName =activity.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_play, appPackageName)));
                    activity.startActivity(intent);



                }
                // Every result, 0 from the negative button included, is forwarded, and for the
                // positive button only after the store page has been launched.
                if (listener != null ) {
                    listener.onResult(requestCode, resultCode, requestData);
                }
            }

            @Override
            public boolean onKey(int requestCode, int keyCode, KeyEvent event) {
                // Key events reach the caller only when it is a KeyResultCallback; for any other
                // listener this returns false and the dialog's default back handling applies.
                return listener != null && listener instanceof KeyResultCallback && ((KeyResultCallback) listener).onKey(requestCode, keyCode, event);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "PropertyErrorDialogFragment");
    }


    /**
     * Positive opens the store page, clears the session and then informs the listener. Negative,
     * which reports 0, goes to the listener, or to BaseActivity.handleNetworkError when there is no
     * listener.
     */
    public static void showPropertyErrorWithActions(int requestCode, String title, String message, AppCompatActivity activity, final ActivityResultCallback listener) {
        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putString("title", title);
        data.putString("message", message);
        // The negative button exists only when the barcode check below switches it on.
        data.putBoolean("has_negative_button", false);
        data.putBoolean("is_cancelable", false);

        if (activity != null && !TextUtils.isEmpty(((SEJApplication) activity.getApplication()).getBarcodeNo())) {
            data.putInt("negative_button_text_id", R.string.member_barcode);
            data.putBoolean("has_negative_button", true);
        }

        dialog.setArguments(data);

        dialog.setListener(new KeyResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Bundle requestData) {

                if (resultCode == DialogInterface.BUTTON_POSITIVE) {

                    String appPackageName =activity.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_play, appPackageName)));
                    activity.startActivity(intent);
                    ((SEJApplication) activity.getApplication()).notifyPopInfoRefresh();

                    if (listener != null) {
                        listener.onResult(requestCode, resultCode, requestData);
                    }
                } else if (resultCode == 0) {
                    if (listener == null) {
                        if (activity != null && activity instanceof BaseActivity) {
                            ((BaseActivity) activity).handleNetworkError(requestCode);
                        }
                    } else {
                        listener.onResult(requestCode, resultCode, requestData);
                    }

                }
            }

            @Override
            public boolean onKey(int requestCode, int keyCode, KeyEvent event) {
                // The caller's key handling runs first; only when it does not consume the event
                // does the back release trigger notifyPopInfoRefresh, and the dialog remains open
                // because it is not cancelable.
                if (listener != null && listener instanceof KeyResultCallback && ((KeyResultCallback) listener).onKey(requestCode, keyCode, event)) {
                    return true;
                }

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    ((SEJApplication) activity.getApplication()).notifyPopInfoRefresh();
                    return true;
                }

                return false;
            }
        });
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), "PropertyErrorDialogFragment");
    }

    public static void showPositiveDialog(int requestCode, FragmentManager supportFragmentManager, int titleId, int messageId, int positiveButtonTextId, int negativeButtonTextId, ActivityResultCallback listener) {
        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putInt("title_id", titleId);
        data.putInt("message_id", messageId);
        data.putInt("positive_button_text_id", positiveButtonTextId);
        data.putInt("negative_button_text_id", negativeButtonTextId);
        data.putBoolean("is_cancelable", false);
        data.putBoolean("has_negative_button", true);
        dialog.setArguments(data);
        dialog.setListener(listener);

        // is_cancelable false skips the dismiss-and-report back listener, yet setCancelable(true)
        // lets system back and outside touches close the dialog, in that case without any result
        // for a plain listener.
        dialog.setCancelable(true);
        dialog.showFragment(supportFragmentManager);
    }

    /**
     * The title comes from a resource id and the message from a string; isCancelable drives both
     * the back listener and the fragment's cancelable flag, so back closes the dialog and reports
     * 0.
     */
    public static void showDialogWithTitleId(int requestCode, ActivityResultCallback listener, FragmentManager manager,
                                             int titleId, String message, boolean isCancelable) {

        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putInt("title_id", titleId);
        data.putString("message", message);
        data.putBoolean("is_cancelable", isCancelable);

        dialog.setArguments(data);
        dialog.setListener(listener);
        dialog.setCancelable(isCancelable);
        dialog.showFragment(manager);
    }

    /**
     * One positive button and no title; is_cancelable is left at its default of true, so back
     * dismisses and reports 0.
     */
    public static void showSnsError(int requestCode, ActivityResultCallback listener, FragmentManager manager) {
        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putInt("message_id", R.string.sns_error_dialog);
        data.putBoolean("has_negative_button", false);
        dialog.setArguments(data);
        dialog.setListener(listener);
        dialog.showFragment(manager);
    }

    /**
     * No request code is put, so onResult receives 0 as the request code.
     */
    public static void showSmsCloseConfirm(FragmentManager manager, ActivityResultCallback listener) {

        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("message_id", R.string.sms_close_confirm);
        data.putBoolean("has_negative_button", true);
        data.putBoolean("is_cancelable", true);
        dialog.setArguments(data);
        dialog.setListener(listener);
        dialog.showFragment(manager);
    }
    public static void showPreOrderDescription (int requestCode, ActivityResultCallback listener, FragmentManager
            manager) {
        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putInt("message_id", R.string.pre_order_description_dialog);
        data.putBoolean("has_negative_button", false);
        data.putBoolean("is_cancelable", true);
        dialog.setArguments(data);
        dialog.setListener(listener);
        // The is_cancelable listener still dismisses on back and reports 0, because the dialog's
        // key listener runs before its own cancel logic; setCancelable(false) only keeps outside
        // touches from closing it.
        dialog.setCancelable(false);
        dialog.showFragment(manager);
    }
    public static void showNetworkMessage(int requestCode, ActivityResultCallback listener, FragmentManager
            manager,String message) {
        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putInt("title_id", R.string.network_error_title);
        data.putString("message", message);
        data.putBoolean("is_cancelable", false);
        // Adds a negative button with the platform cancel label; back does nothing because both
        // cancel flags are off.
        data.putBoolean("has_negative_button", true);
        dialog.setArguments(data);
        dialog.setListener(listener);
        dialog.setCancelable(false);
        dialog.showFragment(manager);
    }

    public static void showErrorMessage(int requestCode, FragmentManager
            manager, String message, ActivityResultCallback listener) {
        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putInt("title_id", R.string.common_error_title);
        data.putString("message", message);
        data.putBoolean("is_cancelable", false);
        dialog.setArguments(data);
        dialog.setListener(listener);

        dialog.setCancelable(false);
        dialog.showFragment(manager);
    }
    public static void showBrariLixError(FragmentManager
            manager, String message) {
        // No listener and no request code, so the single OK button and back only close the dialog.
        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("title_id", R.string.seven_spot_error_title);
        data.putString("message", message);
        data.putBoolean("is_cancelable", true);
        dialog.setArguments(data);
        dialog.showFragment(manager);
    }

       public static boolean isErrorDialogShowing(FragmentManager manager) {

        // A dialog that is added but not yet visible counts as not showing under either tag.
        Fragment fragment = manager.findFragmentByTag("DialogFragment");
        if (fragment != null && fragment.isVisible()) {
            return true;
        }

        fragment = manager.findFragmentByTag("PropertyErrorDialogFragment");
        if (fragment != null) {
            return fragment.isVisible();
        }

        return false;
    }
    public static void showErrorWithTitle(int requestCode, ActivityResultCallback listener, FragmentManager manager, String message,
                                          boolean isCancelable) {


        showDialogWithTitleId(requestCode, listener, manager, R.string.common_error_title, message, isCancelable);
    }

    public static void showOfflineError(int requestCode, ActivityResultCallback listener, FragmentManager manager,
                                        boolean isCancelable) {

        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putInt("title_id", R.string.common_error_title);
        data.putInt("message_id", R.string.offline_error_message);
        data.putBoolean("is_cancelable", isCancelable);
        // The only button is labelled member_barcode and reports BUTTON_POSITIVE.
        data.putInt("positive_button_text_id", R.string.member_barcode);
        data.putBoolean("has_negative_button", false);
        dialog.setArguments(data);
        dialog.setListener(listener);
        dialog.setCancelable(isCancelable);
        dialog.showFragment(manager);
    }

    public static void showDefaultDialog(int requestCode, ActivityResultCallback listener, FragmentManager manager, String message) {
        showErrorWithTitle(requestCode, listener, manager, message, true);
    }
    public static void showNetworkAwareError(int requestCode, ActivityResultCallback listener, FragmentManager manager, String networkErrorMessage,
                                             Resources resources) {


        // Without resources nothing is shown and no other dialog is closed.
        if (resources == null) {
            return;
        }

        // Same choice as getErrorTitleForMessage; a null message also gives the common error
        // title.
        int titleId = resources.getString(R.string.network_error_message).equals(networkErrorMessage) ? R.string
                .network_error_title : R.string.common_error_title;

        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putInt("title_id", titleId);
        data.putString("message", networkErrorMessage);
        data.putBoolean("is_cancelable", false);
        dialog.setArguments(data);
        dialog.setListener(listener);

        dialog.setCancelable(false);
        // Shown under the property-error tag, so it is dropped while another property dialog is
        // attached, and a network dialog under DialogFragment can be closed below without touching
        // this one.
        dialog.show(manager, "PropertyErrorDialogFragment");



        if (resources != null) {

            // 表示中の通常ダイアログがネットワークエラーなら閉じる
            Fragment fragment = manager.findFragmentByTag("DialogFragment");
        if (fragment != null && fragment instanceof CommonDialogFactory) {

            CommonDialogFactory commonDialogFactory = (CommonDialogFactory) fragment;

            Bundle arguments = commonDialogFactory.getArguments();
            String message = arguments.getString("message");
            int messageId = arguments.getInt("message_id");

            // A plain network error dialog is recognised either by its message text or by its
            // message id; showNetworkErrorDialog uses the id form.
            if ((!TextUtils.isEmpty(message) && message.equals(resources.getString(R.string.network_error_message))) ||
                    messageId ==     R.string.network_error_message) {

                try {
                    // A failure while dismissing is logged, and the new dialog shown above is
                    // kept.
                    commonDialogFactory.dismiss();
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }

            }

        }

    }


    /**
     * Title and message are resource ids, which is the form the id check in showNetworkAwareError
     * matches.
     */
    public static void showNetworkErrorDialog(int requestCode, ActivityResultCallback listener, FragmentManager
            manager) {
        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putInt("title_id", R.string.network_error_title);
        data.putInt("message_id", R.string.network_error_message);
        data.putBoolean("is_cancelable", true);
        dialog.setArguments(data);
        dialog.setListener(listener);
        dialog.showFragment(manager);
    }
    public static void showNotificationSettingNotice(int requestCode, ActivityResultCallback listener, FragmentManager manager) {
        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putInt("message_id", R.string.menu_notification_setting_notice_dialog_message);
        data.putBoolean("has_negative_button", false);
        data.putBoolean("is_cancelable", false);
        // Neither back nor outside touches close it; only the positive button does.
        dialog.setCancelable(false);
        dialog.setArguments(data);
        dialog.setListener(listener);
        dialog.showFragment(manager);
    }

    public static void showLogoutConfirm(int requestCode, ActivityResultCallback listener, FragmentManager
            manager) {
        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putInt("message_id", R.string.menu_logout_dialog_message);
        data.putBoolean("has_negative_button", true);
        data.putBoolean("is_cancelable", true);
        dialog.setArguments(data);
        dialog.setListener(listener);
        dialog.showFragment(manager);
    }

    public static void showConfirmDialog(int requestCode, FragmentManager supportFragmentManager, int titleId, int messageId, int positiveButtonTextId, ActivityResultCallback listener) {
        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putInt("title_id", titleId);
        data.putInt("message_id", messageId);
        data.putInt("positive_button_text_id", positiveButtonTextId);
        data.putBoolean("is_cancelable", false);
        data.putBoolean("has_negative_button", false);
        dialog.setArguments(data);
        dialog.setListener(listener);

        // As in showPositiveDialog, back and outside touches close it through the fragment flag
        // without a result for a plain listener; there is no negative button.
        dialog.setCancelable(true);
        dialog.showFragment(supportFragmentManager);
    }


    public static void showMessageDialog(int requestCode, FragmentManager supportFragmentManager, String message ) {
        CommonDialogFactory dialog = new CommonDialogFactory();
        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        data.putInt("title_id", R.string.common_error_title);
        data.putString("message", message);
        data.putBoolean("is_cancelable", true);
        dialog.setArguments(data);
        // Without a listener the button only closes the dialog.
        dialog.setListener(null);

        dialog.setCancelable(true);
        dialog.showFragment(supportFragmentManager);
    }


    @Override
    public void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their Java defaults of 0, null and false.
        Bundle arguments = getArguments();

        if (arguments != null) {
            title = arguments.getString("title", null);
            titleId = arguments.getInt("title_id", 0);
            message = arguments.getString("message", null);
            messageId = arguments.getInt("message_id", 0);
            requestCode = arguments.getInt("request_code");
            hasNegativeButton = arguments.getBoolean("has_negative_button", false);
            // is_cancelable defaults to true, so helpers that omit it get the dismiss-on-back
            // listener.
            isCancelable = arguments.getBoolean("is_cancelable", true);
            requestData = arguments.getBundle("request_data");
            // Button labels default to the platform OK and Cancel strings when no id is put.
            positiveButtonTextId = arguments.getInt("positive_button_text_id", android.R.string.ok);
            negativeButtonTextId = arguments.getInt("negative_button_text_id", android.R.string.cancel);

        }


    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {


        AlertDialog.Builder builder;
        // From API 21 the platform Material light alert theme is used; older versions get the
        // activity's default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        // A resource id takes precedence over a plain string; with neither, the dialog has no
        // title, and the message follows the same rule.
        if (titleId != 0) {
            builder.setTitle(titleId);
        } else if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        if (messageId != 0) {
            builder.setMessage(messageId);
        } else if (message != null && !message.isEmpty()) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(getString(positiveButtonTextId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // BUTTON_POSITIVE is -1; callers tell it apart from the 0 that the negative button
                // and a handled back key report.
                if (listener != null) {
                    listener.onResult(requestCode, DialogInterface.BUTTON_POSITIVE, requestData);
                }
            }
        });

        if (hasNegativeButton) {
            builder.setNegativeButton(getString(negativeButtonTextId), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onResult(requestCode, 0, requestData);
                    }
                }
            });
        }

        // Dismisses on release of back and reports 0, the same result as the negative button.
        if (isCancelable) {
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        dismiss();
                        if (listener != null) {
                            listener.onResult(requestCode, 0, requestData);
                        }
                        return true;
                    }

                    return false;
                }

            });
        }

        // キー処理を持つリスナーの場合はキー操作をリスナーに任せる
        if (listener != null && listener instanceof KeyResultCallback) {

            // AlertDialog.Builder keeps a single key listener, so this replaces the back listener
            // above; back then closes the dialog only if onKey leaves the event unconsumed and the
            // fragment is cancelable.
            final KeyResultCallback keyListener = (KeyResultCallback) listener;
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyListener != null && keyListener.onKey(requestCode, keyCode, event);
                }
            });
        }

        return builder.create();
    }

    /**
     * A target implementing ActivityResultCallback becomes the listener. A later setListener call
     * overrides it.
     */
    @Override
    public void setTargetFragment( Fragment fragment, int requestCode) {
        super.setTargetFragment(fragment, requestCode);
        if (fragment != null && fragment instanceof ActivityResultCallback) {
            listener = (ActivityResultCallback) fragment;
        }
    }

    @Override
    public void show( FragmentManager manager,  String tag) {
        // Skips when the manager is null or the tag is already in use, so repeated calls with one
        // tag show a single dialog.
        if (manager != null && manager.findFragmentByTag(tag) == null) {
            try {
                // show commits a fragment transaction, which throws IllegalStateException once the
                // host has saved its state; the error is logged and nothing is shown.
                super.show(manager, tag);
            } catch (IllegalStateException e) {
                Logger.logError(e);
            }
        }
    }
}
