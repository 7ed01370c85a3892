/*
 * Lets the user turn PayPay contents on or off and choose whether the centre button shows PayPay
 * (type 1) or the user ID (type 0). Each change is saved through the application and logged as a
 * tracking event. onViewCreated picks which controls are usable from the PayPay authentication
 * state, fills them from the stored setting, and only then registers this fragment as their
 * listener. onCheckedChanged keeps the two radio buttons mutually exclusive by hand and writes the
 * matching centre button type.
 */
package jp.co.sellalix.app.fragment.menu.paypay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.app.member.PayPayDisplaySettingInfo;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.dalronex.android.ext.sdk.PayPay;

public class PayPayDisplaySettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned in onViewCreated and read by onCheckedChanged. They must be set before the radio
     * listeners are attached.
     */
    RadioButton payPayRadio;
    RadioButton userIdRadio;

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_home_setting);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.pay_pay_setting);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    /**
     * Reads the setting from the application on every call, updates it according to the view id,
     * and saves it at the end. A call can come from a user tap or from the setChecked calls made
     * inside this method.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        SEJApplication sejApplication = getSEJApplication();
        PayPayDisplaySettingInfo payPayDisplaySetting = sejApplication.getPayPaySettings();
        switch (compoundButton.getId()) {
            case R.id.pay_pay_show_switch:
                payPayDisplaySetting.setPayPayContentsDisplay(b);
                if (b) {
                    getSEJApplication().trackEvent(getString(R.string.event_category_home_setting), getString(R.string.event_action_pay_pay_contents_on), null);
                } else {
                    getSEJApplication().trackEvent(getString(R.string.event_category_home_setting), getString(R.string.event_action_pay_pay_contents_off), null);
                }
                break;
            // Both radio cases rely on nested callbacks. For example, when userIdRadio becomes
            // checked while payPayRadio is checked, the user-id case sets type 0 and calls
            // payPayRadio.setChecked(false). That re-enters here through this case's unchecked
            // branch, which sets type 0 again and saves; the outer call then saves type 0 too.
            // Only the branch for the newly checked radio tracks an event, so one switch logs one
            // event.
            case R.id.pay_pay_pay_checked:
                if (!payPayRadio.isChecked()) {
                    payPayDisplaySetting.setCenterButtonType(0);
                    payPayRadio.setChecked(false);
                    userIdRadio.setChecked(true);
                } else {
                    payPayDisplaySetting.setCenterButtonType(1);
                    payPayRadio.setChecked(true);
                    userIdRadio.setChecked(false);
                    getSEJApplication().trackEvent(getString(R.string.event_category_home_setting), getString(R.string.event_action_footer_display_pay_pay), null);
                }
                break;
            case R.id.pay_pay_user_id_checked:
                if (!userIdRadio.isChecked()) {
                    payPayDisplaySetting.setCenterButtonType(1);
                    payPayRadio.setChecked(true);
                    userIdRadio.setChecked(false);
                } else {
                    payPayDisplaySetting.setCenterButtonType(0);
                    payPayRadio.setChecked(false);
                    userIdRadio.setChecked(true);
                    getSEJApplication().trackEvent(getString(R.string.event_category_home_setting), getString(R.string.event_action_footer_display_member_code), null);
                }
                break;
        }

        sejApplication.setPayPaySettings(payPayDisplaySetting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return (LinearLayout) inflater.inflate(R.layout.fragment_paypay_display_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PayPayDisplaySettingInfo payPayDisplaySetting = getSEJApplication().getPayPaySettings();
        final PayPayDisplaySettingInfo newSetting = payPayDisplaySetting.clone();
        Switch showScreenSwitch = view.findViewById(R.id.pay_pay_show_switch);
        showScreenSwitch.setChecked(newSetting.isPayPayContentsDisplay());
        showScreenSwitch.setOnCheckedChangeListener(this);
        ImageView showScreenSwitchOverLay = view.findViewById(R.id.pay_pay_show_switch_overlay);
        ImageView payPayCheckedOverLay = view.findViewById(R.id.pay_pay_pay_checked_overlay);
        ImageView userIdCheckedOverLay = view.findViewById(R.id.pay_pay_user_id_checked_overlay);

        payPayRadio = view.findViewById(R.id.pay_pay_pay_checked);
        userIdRadio = view.findViewById(R.id.pay_pay_user_id_checked);
        // When authenticated, the radios are usable and the show switch is disabled under its
        // overlay. Otherwise, the radios are disabled under their overlays and only the switch is
        // usable.
        if (PayPay.INSTANCE.isAuthenticated()) {
            payPayCheckedOverLay.setVisibility(View.GONE);
            userIdCheckedOverLay.setVisibility(View.GONE);
            showScreenSwitchOverLay.setVisibility(View.VISIBLE);
            payPayRadio.setEnabled(true);
            userIdRadio.setEnabled(true);
            showScreenSwitch.setEnabled(false);
        } else {
            payPayCheckedOverLay.setVisibility(View.VISIBLE);
            userIdCheckedOverLay.setVisibility(View.VISIBLE);
            showScreenSwitchOverLay.setVisibility(View.GONE);
            payPayRadio.setEnabled(false);
            userIdRadio.setEnabled(false);
            showScreenSwitch.setEnabled(true);
        }

        // Type 1 selects the PayPay radio; any other value, including 0, selects the user ID
        // radio.
        if (newSetting.getCenterButtonType() == 1) {
            payPayRadio.setChecked(true);
            userIdRadio.setChecked(false);
        } else {
            payPayRadio.setChecked(false);
            userIdRadio.setChecked(true);
        }
        // Registered after the initial setChecked calls, so filling the screen neither saves the
        // setting nor sends tracking events. The switch above follows the same order.
        payPayRadio.setOnCheckedChangeListener(this);
        userIdRadio.setOnCheckedChangeListener(this);

    }
}
