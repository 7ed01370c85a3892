/*
 * Dialog for one-time-token login that asks for location permission when the user selects this
 * option. Once permission is granted, it sends the token from its arguments through
 * BrariLixLoginClient and dismisses itself at once. The login result and the loading state go to
 * the host activity's AuthCallback. The dialog also has buttons for a how-to-connect web view and
 * a terms page, each disabled for one second after a tap.
 */
package jp.brarilix.library.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import jp.brarilix.library.AuthCallback;
import jp.brarilix.library.ResourceIds;
import jp.tordatra.brarilix.BrariLixLoginClient;
import jp.tordatra.brarilix.BrariLixWrapper;

import sinm.oc.mz.exception.MbaasException;

public class AuthDialog2OmniFragment extends PermissionCheckDialogFragment {

    /**
     * Host activity cast in onAttach; it receives both the loading state and the one-time-token
     * login result.
     */
    private AuthCallback callback2;
    private String oneTimeToken;

    /**
     * The token travels in the arguments under "OneTimeToken" so it survives recreation of the
     * fragment.
     */
    public static AuthDialog2OmniFragment newInstance(String oneTimeToken) {
        AuthDialog2OmniFragment fragment = new AuthDialog2OmniFragment();
        Bundle args = new Bundle();
        args.putString("OneTimeToken", oneTimeToken);
        fragment.setArguments(args);
        return fragment;
    }

    private void openAppSettings() {
        // Shows the how-to-connect URL in an in-app web view rather than opening system settings.
        WebViewDialogFragment.newInstance(callback2.getHowConnectUrl())
                .show(getFragmentManager(), getTag());
    }

    private void openTermsPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://wifi-terms.example/terms/"));
        ExternalIntents.start(getActivity(), intent);
    }

    private void submitOmniAuth() {
        // Loading is turned on here and turned off only in the login listener, which also forwards
        // the error message and exception unchanged.
        callback2.setLoading(true);
        new BrariLixLoginClient(getActivity()).login(oneTimeToken, new BrariLixLoginClient.LoginListener() {
            @Override
            public void onLoginResult(BrariLixWrapper wrapper, String errorMessage, MbaasException e) {
                callback2.setLoading(false);
                callback2.onOmniAuthResult(errorMessage, e);
            }
        });
        // Dismissed without waiting for the result; the listener reports through the activity
        // callback, not through this fragment.
        dismiss();

    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        // Login starts only after permission is granted, so a denied request never reaches
        // submitOmniAuth.
        submitOmniAuth();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        // If the argument is missing, oneTimeToken stays null and is still passed to the login
        // call.
        if (args != null && args.containsKey("OneTimeToken")) {
            oneTimeToken = args.getString("OneTimeToken");
        }
        // The arguments are read before the activity cast, so the token is available even if the
        // cast throws.
        callback2 = (AuthCallback) activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceIds.LayoutIds.seven_spot_dialog_auth_omni2, null);

        return new AlertDialog.Builder(getActivity())
                .setTitle(ResourceIds.StringIds.seven_spot_title)
                .setView(view)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        final View howConnectView = getDialog().findViewById(ResourceIds.ViewIds.seven_spot_how_connect);
        howConnectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for 1000 ms to ignore double taps, then re-enabled
                // through a main-thread Handler.
                howConnectView.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        howConnectView.setEnabled(true);
                    }
                }, 1000L);
                openAppSettings();
            }
        });

        // 利用規約ボタン
        final View showTermsView = getDialog().findViewById(ResourceIds.ViewIds.seven_spot_show_terms);
        showTermsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermsView.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTermsView.setEnabled(true);
                    }
                }, 1000L);
                openTermsPage();
            }
        });

        // Selecting this option does not log in directly; it asks for location permission, and
        // login follows from onPermissionGranted.
        final View selectOmniView = getDialog().findViewById(ResourceIds.ViewIds.select_omni);
        selectOmniView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOmniView.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectOmniView.setEnabled(true);
                    }
                }, 1000L);
                requestLocationPermission();
            }
        });
    }
}
