/*
 * Home-tab screen offering registration, login and a link to a badge explanation page. One onClick
 * handles taps on all three buttons and tells them apart by view id. Each resume restyles the
 * shared MainActivity chrome (tab icons, header line, right header button) and requests the unread
 * news count as request 300. The reply comes back in onResponseSuccess, which updates the news
 * badge on MainActivity and stores the count in preferences.
 */
package jp.co.sellalix.app.fragment.myseven;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.api.news.GetNewsUnreadNumberTask;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.login.LoginFragment;
import jp.co.sellalix.app.fragment.member.regist.RegisterMailFragment;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.news.GetNewsUnreadNumberResponse;
import jp.co.sellalix.app.view.SEJToolbar;

/**
 * Several methods cast getActivity to MainActivity, so this fragment must be hosted by
 * MainActivity or a ClassCastException is thrown.
 */
public class GuestFragment extends BaseFragment implements View.OnClickListener {

    Activity activity;
    MainActivity mainActivity;

    public GuestFragment() {
        getClass().getName();
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_myseven_guest);
    }

    @Override
    public int getMainTabIndex() {
        return 0;
    }

    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.MENU;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.BARCODE;
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.LOGO;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isCreated = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_my_seven_guests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This fragment is the listener for all three buttons, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.registrationButton).setOnClickListener(this);
        view.findViewById(R.id.loginButton).setOnClickListener(this);
        view.findViewById(R.id.badgeAbout).setOnClickListener(this);

        activity = getActivity();
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.badgeAbout) {
            // Looks up the link under the property key sejapp_about_badge and opens it in a new
            // tab, passing the badge screen name and this screen's name.
            openUrlNewTab(getAppProperty().getLinkURL(getActivity(), "sejapp_about_badge"), getString(R.string.screen_name_myseven_badge_about), getScreenName(), null, false, false);
        } else if (id == R.id.loginButton) {
            // Login and registration both start their modal for a result under the same request
            // code 0.
            startModalForResult(0, LoginFragment.class);
        } else if (id == R.id.registrationButton) {

            // Application-wide member info is cleared before the registration modal opens; the
            // login path leaves it untouched.
            SEJApplication.clearMemberInfo();
            startModalForResult(0, RegisterMailFragment.class);
        }
    }


    /**
     * Holds the value handed to the unread-count task and is reset to "0" before each request.
     */
    private String newsUnreadCount;

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).findViewById(R.id.header_new_borderline).setVisibility(View.VISIBLE);
        ((ImageView) ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_home)).setImageResource(R.drawable.fthomeact);
        ((ImageView) ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_coupon)).setImageResource(R.drawable.ftcupon);
        ((ImageView) ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_product)).setImageResource(R.drawable.ftproducts);
        ((ImageView) ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_mypage)).setImageResource(R.drawable.ftmypage);
        ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_coupon_badge).setVisibility(View.GONE);

        Logger.logInfo("start GetNewsUnreadNumber");

        // The task uses request code 300, which matches the check in onResponseSuccess, with this
        // fragment as listener. It is re-run on every resume, so the badge refreshes each time the
        // screen returns.
        newsUnreadCount = "0";
        GetNewsUnreadNumberTask.create(getActivity(), 300, newsUnreadCount, this);


        // The screen name is reported only when this fragment's main tab is selected, so a resume
        // in a tab that is not selected records nothing.
        if (isOnMainTabSelected()) {
            getApp().sendScreenName(getScreenName());
        }

        Logger.logInfo(getClass().getSimpleName() + " onViewCreated rightButtonImage header_new_info set");

        activity = getActivity();
        mainActivity = (MainActivity) activity;
        // Both the right button container and its image are made visible, because a visible image
        // would still not show inside a hidden container.
        mainActivity.findViewById(R.id.rightButton).setVisibility(View.VISIBLE);
        mainActivity.findViewById(R.id.rightButtonImage).setVisibility(View.VISIBLE);
        ((ImageView) mainActivity.findViewById(R.id.rightButtonImage)).setImageResource(R.drawable.header_new_info_green);  // お知らせアイコン
    }

    @Override
    public void onResponseSuccess(int requestCode, int subCode, ResponseModel response) {

        // Only request 300 is handled. A positive count sets the badge. Zero or less calls
        // clearNewsBadge instead. The count is saved either way.
        if (requestCode == 300) {
            Logger.logWithTag("GetNewsUnreadNumberResponse", response);


            // The reply can arrive after the fragment is detached. With no activity, the badge and
            // the stored count are left as they were.
            if (getActivity() != null) {
                // A null reply or missing service info is ignored, so a failed lookup keeps the
                // previous badge and stored count.
                if (response != null && response.getServiceInfo() != null) {
                    GetNewsUnreadNumberResponse newsResponse = (GetNewsUnreadNumberResponse) response;
                    MainActivity tabActivity = (MainActivity) getActivity();
                    int osrseUnreadNumb = newsResponse.getServiceInfo().getOsrseUnreadNumb();
                    if (osrseUnreadNumb > 0) {
                        tabActivity.setNewsBadgeCount(osrseUnreadNumb);
                    } else {
                        tabActivity.clearNewsBadge();
                    }
                    // getContext is non-null here because getActivity was just checked on the same
                    // fragment.
                    AppPreferences.setNewsUnread(getContext(), osrseUnreadNumb);
                }
            }
        }
    }
}
