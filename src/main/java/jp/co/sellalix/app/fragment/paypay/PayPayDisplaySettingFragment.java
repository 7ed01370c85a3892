/*
 * Settings screen for PayPay display, with a switch for showing PayPay contents and a pair of
 * radio buttons choosing the centre footer button. In this file, type 1 means the pay button and 0
 * the user ID. onViewCreated fills the controls from a copy of the stored settings, enables one
 * control group according to the PayPay authentication state, and attaches listeners only
 * afterwards. Each change reads the settings from the application, changes one value and writes
 * them back, sending an analytics event only for the direct user choice.
 */
package jp.co.sellalix.app.fragment.paypay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.annotation.NonNull;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.app.member.PayPayDisplaySettingInfo;
import jp.co.sellalix.app.view.SEJToolbar;
import jp.dalronex.android.ext.sdk.PayPay;

public class PayPayDisplaySettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Kept as fields so onCheckedChanged can read and set the other button; both are assigned in
     * onViewCreated before the listeners are attached.
     */
    RadioButton payRadioButton;
    RadioButton userIdRadioButton;

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_home_setting);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.pay_pay_setting);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SEJApplication sejApplication = getSejApplication();
        // Read-modify-write on every callback. A nested callback triggered by setChecked below
        // writes its own copy before the outer call writes again, with the same value.
        PayPayDisplaySettingInfo payPayDisplaySettingInfo = sejApplication.getPayPaySettings();
        switch (buttonView.getId()) {
            case R.id.pay_pay_show_switch:
                payPayDisplaySettingInfo.setPayPayContentsDisplay(isChecked);
                if (isChecked) {
                    getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_home_setting), getString(R.string.event_action_pay_pay_contents_on), null);
                } else {
                    getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_home_setting), getString(R.string.event_action_pay_pay_contents_off), null);
                }
                break;
            case R.id.pay_pay_pay_checked:
                // Trace: the user checks pay while user ID is checked. This call stores type 1 and
                // unchecks user ID, which fires this listener again for user ID. That call takes
                // the else branch, stores 1 again and sends no event. The pay button is unchanged,
                // so no further callback follows.
                if (payRadioButton.isChecked()) {
                    payPayDisplaySettingInfo.setCenterButtonType(1);
                    payRadioButton.setChecked(true);
                    userIdRadioButton.setChecked(false);
                    getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_home_setting), getString(R.string.event_action_footer_display_pay_pay), null);
                } else {
                    payPayDisplaySettingInfo.setCenterButtonType(0);
                    payRadioButton.setChecked(false);
                    userIdRadioButton.setChecked(true);
                }
                break;
            case R.id.pay_pay_user_id_checked:
                if (userIdRadioButton.isChecked()) {
                    payPayDisplaySettingInfo.setCenterButtonType(0);
                    payRadioButton.setChecked(false);
                    userIdRadioButton.setChecked(true);
                    getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_home_setting), getString(R.string.event_action_footer_display_member_code), null);
                } else {
                    payPayDisplaySettingInfo.setCenterButtonType(1);
                    payRadioButton.setChecked(true);
                    userIdRadioButton.setChecked(false);
                }
                break;
        }
        // Written back after every branch, including for an unknown ID, where the unchanged
        // settings are stored.
        sejApplication.setPayPaySettings(payPayDisplaySettingInfo);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paypay_display_setting, container ,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SEJApplication sejApplication = getSejApplication();
        PayPayDisplaySettingInfo payPayDisplaySettingInfo;

        // The clone is only read here to set the initial control states; later changes go through
        // getPayPaySettings again.
        payPayDisplaySettingInfo = sejApplication.getPayPaySettings().clone();
        Switch showSwitch = view.findViewById(R.id.pay_pay_show_switch);

        showSwitch.setChecked(payPayDisplaySettingInfo.isPayPayContentsDisplay());
        showSwitch.setOnCheckedChangeListener(this);

        ImageView switchOverlayImageView = view.findViewById(R.id.pay_pay_show_switch_overlay);
        ImageView payOverlayImageView = view.findViewById(R.id.pay_pay_pay_checked_overlay);
        ImageView userIdOverlayImageView = view.findViewById(R.id.pay_pay_user_id_checked_overlay);
        payRadioButton = view.findViewById(R.id.pay_pay_pay_checked);
        userIdRadioButton = view.findViewById(R.id.pay_pay_user_id_checked);

        // When linked, the radio buttons are usable and the switch is covered and disabled; when
        // not linked, the reverse holds.
        if (PayPay.INSTANCE.isAuthenticated()) {
            // 連携済の場合
            payOverlayImageView.setVisibility(View.GONE);
            userIdOverlayImageView.setVisibility(View.GONE);
            switchOverlayImageView.setVisibility(View.VISIBLE);
            payRadioButton.setEnabled(true);
            userIdRadioButton.setEnabled(true);
            showSwitch.setEnabled(false);
        } else {
            // 連携していない場合
            payOverlayImageView.setVisibility(View.VISIBLE);
            userIdOverlayImageView.setVisibility(View.VISIBLE);
            switchOverlayImageView.setVisibility(View.GONE);
            payRadioButton.setEnabled(false);
            userIdRadioButton.setEnabled(false);
            showSwitch.setEnabled(true);
        }

        // Any value other than 1 selects the user ID button.
        if (payPayDisplaySettingInfo.getCenterButtonType() == 1) {
            payRadioButton.setChecked(true);
            userIdRadioButton.setChecked(false);
        } else {
            payRadioButton.setChecked(false);
            userIdRadioButton.setChecked(true);
        }
        // Attached after the initial setChecked calls so that filling in the saved state does not
        // count as a change or send analytics.
        payRadioButton.setOnCheckedChangeListener(this);
        userIdRadioButton.setOnCheckedChangeListener(this);
    }
}
