/*
 * Shows a registration prompt modal whose text comes from an HTML string resource. While this
 * fragment is resumed it sets the host to secure, and it clears that flag only when its view is
 * destroyed. The main button sends an analytics hit, logs out, finishes the activity, clears
 * member info and starts the secondary modal. The close button resets the property time and
 * finishes. API errors end any loading indicator before the base class handles them.
 */
package jp.co.sellalix.app.fragment.myseven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.view.SEJToolbar;

import app.api.ApiResponseListener;

import sinm.oc.mz.exception.MbaasException;

public class InducedModalFragment extends BaseFragment implements ApiResponseListener, View.OnClickListener  {

    /**
     * 引数生成メソッド
     */
    public static Bundle createArguments(String isOpen) {

        Bundle args = new Bundle();

        return args;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_register_induction);
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public void onResponseSuccess(int apiId, int responseCode, ResponseModel response) {
        super.onResponseSuccess(apiId,responseCode,response);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            default:
                // Every request code is handed to the base class unchanged.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_induced_modal, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag is cleared here rather than in onPause, so it stays set while the fragment is
        // only paused and is reset once the view goes away.
        if (host != null) {
            host.setSecure(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null) {
            // Set on each resume, so the flag is back on after any return to the foreground.
            host.setSecure(true);
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The screen name is sent on every view creation, separately from any handling in the base
        // class.
        getSejApplication().sendScreenName(getScreenName());

        //中段の文言の表示
        TextView textView = view.findViewById(R.id.induced_center_text);
        // The resource is parsed as HTML so markup inside the string is rendered as styled text.
        textView.setText(Html.fromHtml(getResources().getString(R.string.induced_center_description)));

        view.findViewById(R.id.image_induced_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    // The analytics hit goes out before logout, while the member session still
                    // exists. Member info is cleared after logout and finish, and the secondary
                    // modal is started last.
                    getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_register_induction), getString(R.string.event_action_register_induction), null);
                    //ログアウト処理
                    SEJApplication application = ((SEJApplication) activity.getApplication());
                    // finish() only schedules the activity's end, so clearing member info and
                    // startSecondaryModal still run afterwards in this callback.
                    application.logout(getActivity(),false);
                    activity.finish();
                    SEJApplication.clearMemberInfo();
                    startSecondaryModal();
                }
            }
        });
        view.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    SEJApplication application = ((SEJApplication) activity.getApplication());
                    // Closing without registering makes a property refresh due before
                    // finishing.
                    application.resetPropertyTime();
                    activity.finish();
                }
            }
        });

    }

    @Override
    public void onResponseError(int apiId, int responseCode, CommonInfo commonInfo, MbaasException exception) {
        // The loading indicator is closed before the base class runs its error handling.
        endLoading();
        super.onResponseError(apiId, responseCode, commonInfo, exception);
    }

}
