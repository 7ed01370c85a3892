/*
 * Full-screen nanaco promotion shown without the toolbar. The close button finishes the whole host
 * activity. The two info buttons share onClick, which maps each button to a link key and a title
 * and opens the linked page in a web view.
 */
package jp.co.sellalix.app.fragment.install.nanaco;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.view.SEJToolbar;

/**
 * nanaco登録PR画面
 *
 */
public class RegistAppealFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Returns null, like the button type and title type below, because isToolbarEnabled turns the
     * toolbar off.
     */
    @Override
    public String getToolbarTitle() {
        return null;
    }

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_nanaco_merit);
    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return null;
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_regist_appeal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Finishes the activity rather than popping this fragment, and does nothing once the
        // fragment is detached.
        view.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        view.findViewById(R.id.badgeAbout).setOnClickListener(this);
        view.findViewById(R.id.nanacoAbout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        String url;
        String title;
        // Each button picks its own URL key and screen title; any other id returns without opening
        // a page.
        switch (view.getId()) {
            case R.id.badgeAbout:
                url = getAppProperty().getLinkURL(getActivity(), "sejapp_about_badge");
                title = getString(R.string.screen_name_myseven_badge_about);
                break;
            case R.id.nanacoAbout:
                url = getAppProperty().getLinkURL(getActivity(), "nanaco_about");
                title = getString(R.string.screen_name_nanaco_about);
                break;
            default:
                return;
        }
        // Both pages open with the same options: this screen as the referrer, no extra data, and
        // both flags false.
        openInWebViewWithOptions(url, title, getTrackingScreenName(), null, false, false);
    }
}
