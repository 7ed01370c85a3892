/*
 * Explains nanaco pre-order before the order form. Both next buttons replace this fragment with
 * PreOrderFragment. The about link opens the nanaco_about page in a web view, tagged with this
 * screen's tracking name. For members under 15, a dialog with id 200 appears as soon as the view
 * is created. This fragment is its callback, and any result from that dialog finishes the
 * activity.
 */
package jp.co.sellalix.app.fragment.install.nanaco;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.TextFormatter;
import jp.co.sellalix.app.dialog.CommonDialogFactory;
import app.dialog.ActivityResultCallback;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.SEJToolbar;

public class PreOrderDescriptionFragment extends BaseFragment implements View.OnClickListener, ActivityResultCallback {

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_nanaco_register_description);
    }

    @Override
    public void onResult(int dialogId, int resultCode, Bundle data) {
        finishActivity();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_pre_order_description);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The upper and lower next buttons act the same, so the user can continue without
            // scrolling.
            case R.id.nextButtonUpper:
            case R.id.nextButton:
                replaceFragment(new PreOrderFragment());
                break;
            case R.id.nanacoAbout:
                openInWebViewWithOptions(getAppProperty().getLinkURL(getActivity(), "nanaco_about"), getString(R.string.screen_name_nanaco_about), getTrackingScreenName(), null, false, false);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pre_order_description, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.nextButtonUpper).setOnClickListener(this);
        view.findViewById(R.id.nextButton).setOnClickListener(this);
        view.findViewById(R.id.nanacoAbout).setOnClickListener(this);
        MemberInfo memberInfo = getSEJApplication().getMemberInfo();
        // With no member info the dialog is skipped and the description is shown normally.
        if(memberInfo != null && memberInfo.isUnder15year()){
            CommonDialogFactory.showPreOrderDescription(200, this, getFragmentManager());
        }
        TextView textView = (TextView) view.findViewById(R.id.headerTextView);
        // The header string goes through TextFormatter.format before display, not set as raw text.
        textView.setText(TextFormatter.format(getString(R.string.pre_order_description_header_text1)));
    }
}
