package jp.co.sellalix.app.fragment.myseven;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import app.api.news.GetNewsUnreadNumberTask;
import jp.co.sellalix.app.common.AppPrefs;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.install.member.LoginFragment;
import jp.co.sellalix.app.fragment.install.member.registration.MemberRegistMailInputFragment;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.news.GetNewsUnreadNumberResponse;
import jp.co.sellalix.app.view.SEJToolbar;

/**
 * Home tab for guests. It wires registration, login and the badge explanation link, plus the
 * new-store and FAQ shortcuts in the activity header, and keeps the news badge count in sync.
 */
public class MySevenGuestsFragment extends BaseFragment implements View.OnClickListener {
    private String className;

    /**
     * Both fields are set in onViewCreated and again in onResume. The header shortcut cases in
     * onClick use mainActivity.
     */
    Activity activity;
    MainActivity mainActivity;
    private String newsRequestKey;

    public MySevenGuestsFragment() {
        className = this.getClass().getName();
    }

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_myseven_guest);
    }

    @Override
    public void onResponseSuccess(int requestCode, int resultCode, ResponseModel responseModel) {
        if (requestCode == 300) { // APIを呼び出した時に付与したキー
            Logger.logWithTag("GetNewsUnreadNumberResponse", responseModel);
            // The response can arrive after detaching, so the activity is checked before it is
            // cast.
            if (getActivity() != null && responseModel != null && responseModel.getServiceInfo() != null) {
                GetNewsUnreadNumberResponse res = (GetNewsUnreadNumberResponse) responseModel;
                MainActivity act = ((MainActivity) getActivity());
                // A count of zero or less hides the badge; a positive count, e.g. 3, is passed to
                // showNewsBadge.
                int unreadCount = res.getServiceInfo().getOsrseUnreadNumb();
                if (unreadCount > 0) {
                    act.showNewsBadge(unreadCount);
                } else {

                    act.hideNewsBadge();
                }
                // Stored even when zero, so the saved count always matches the badge just set.
                AppPrefs.setNewsUnread(getContext(), unreadCount);
            }
        }
    }

    @Nullable
    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Nullable
    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.LOGO;
    }

    @Nullable
    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.MENU;
    }

    @Nullable
    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.BARCODE;
    }

    @Override
    public int getMainTabIndex() {
        // Index 0 matches the home tab icon that onResume switches on.
        return 0;
    }

    @Override
    public void refreshToolbarAndLoading() {
        super.refreshToolbarAndLoading();

        // onApiResponse only handles request code 300, so this code must stay in step with it.
        newsRequestKey = "0";
        GetNewsUnreadNumberTask.create(
                getActivity(),
                300,
                newsRequestKey,
                this);
        // Sent on every refresh, whereas onResume sends it only when this is the current main tab.
        getSEJApplication().sendScreenView(getTrackingScreenName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registrationButton:
                startFragment(0, MemberRegistMailInputFragment.class);
                break;
            case R.id.loginButton:
                startFragment(0, LoginFragment.class);
                break;

            case R.id.badgeAbout:
                String keyBadge = "sejapp_about_badge"; // プロパティの「バッジって？」ボタンに対応するキー
                String url = getAppProperty().getLinkURL(getActivity(), keyBadge);
                openInWebViewWithOptions(url, getString(R.string.screen_name_myseven_badge_about),
                        getTrackingScreenName(), null, false, false);

                break;
            case R.id.new_store_for_guest:
                // mainActivity is assigned in onViewCreated, where these header listeners are also
                // set, so it is set before any click arrives.
                mainActivity.showNewStore();
                break;
            case R.id.faq_for_guest:
                mainActivity.showFaq();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_seven_guests, container, false); // 直接xmlから
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).findViewById(R.id.header_new_borderline).setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_home).setBackground(getResources().getDrawable(R.drawable.tab_new_home_on));
        ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_coupon).setBackground(getResources().getDrawable(R.drawable.tab_new_coupon_off));
        ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_topics).setBackground(getResources().getDrawable(R.drawable.tab_new_topics_off));
        ((MainActivity) getActivity()).findViewById(R.id.iv_tab_new_mile).setBackground(getResources().getDrawable(R.drawable.tab_new_mile_off));

        // The unread count is fetched again on every resume.
        Logger.log("start GetNewsUnreadNumber");
        newsRequestKey = "0";
        GetNewsUnreadNumberTask.create(
                getActivity(),
                300,
                newsRequestKey,
                this);

        if (isOnMainTabSelected()) {
            getSEJApplication().sendScreenView(getTrackingScreenName());
        }
        {
            Logger.log(this.getClass().getSimpleName() + " onViewCreated rightButtonImage header_new_info set");
            // Re-read on each resume so the fields refer to the current activity.
            activity = getActivity();
            mainActivity = (MainActivity) activity;
            ((MainActivity) activity).findViewById(R.id.rightButton).setVisibility(View.VISIBLE);
            ((MainActivity) activity).findViewById(R.id.rightButtonImage).setVisibility(View.VISIBLE);
            ((ImageView) ((MainActivity) activity).findViewById(R.id.rightButtonImage)).setImageResource(R.drawable.header_new_info);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.registrationButton).setOnClickListener(this);
        view.findViewById(R.id.loginButton).setOnClickListener(this);
        view.findViewById(R.id.badgeAbout).setOnClickListener(this);

        {

            activity = getActivity();
            mainActivity = (MainActivity) activity;
            // The guest header belongs to the activity layout, not this fragment's view, so its
            // listeners are set through the activity.
            mainActivity.findViewById(R.id.Header_for_guest).setVisibility(View.VISIBLE);
            mainActivity.findViewById(R.id.new_store_for_guest).setOnClickListener(this);
            mainActivity.findViewById(R.id.faq_for_guest).setOnClickListener(this);
        }

    }
}
