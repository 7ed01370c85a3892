/*
 * Shows a single message in a snackbar that appears over an otherwise bare layout. The message
 * travels from the bundle built by newArguments under the "snackbarText" key, is read into the
 * message field in onCreate, and is shown in onViewCreated. A dismissal callback registered before
 * show() ends the host activity.
 */
package jp.co.sellalix.app.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.view.SEJToolbar;

/**
 * Shows a snackbar message and closes the activity once it is dismissed.
 */
public class SnackbarFragment extends BaseFragment {

    private String message;

    /**
     * Setup fragment with appropriate message
     *
     * @param message message for snackbar to show
     * @return Bundle containing the snackbar message
     */
    public static Bundle newArguments(String message) {
        Bundle args = new Bundle();
        // A null message is stored as "", so arguments built here always carry a string. If the
        // fragment is created without arguments, message stays null when the snackbar is made.
        args.putString("snackbarText", message == null ? "" : message);
        return args;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    protected String getScreenName() {
        return null;
    }


    @Override
    public boolean isToolbarEnabled() {
        // The toolbar is turned off, so the null title is not shown.
        return false;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getString("snackbarText");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_snackbar_modal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The duration is a custom 2000 milliseconds rather than a LENGTH constant. The snackbar
        // hides itself after about two seconds, and its dismissal callback then finishes the
        // activity.
        Snackbar snackbar = Snackbar
                .make(view.findViewById(R.id.snackbarContainer), message, 2000);

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundResource(R.drawable.bg_favorite_regist);

        TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(Color.BLACK);
        // The cast requires the snackbar's parent to be a CoordinatorLayout, which the layout's
        // snackbarContainer must provide.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
        params.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
        // With WRAP_CONTENT width and both centering flags, the snackbar shows as a centered box
        // instead of a full-width bar.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        snackbarView.setLayoutParams(params);

        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // This runs on any dismissal, whether by timeout or by other means. If the
                // fragment is no longer attached to an activity, nothing is finished.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });

        snackbar.show();
    }
}
