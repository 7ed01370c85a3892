/*
 * Shows two switches that control whether the nanaco money balance and the nanaco point balance
 * are displayed, and stores each change in the application-wide setting. onCreateView builds the
 * screen by inserting the point-balance row directly after the money-balance switch. onViewCreated
 * then fills both switches from the stored setting and wires them to onCheckedChanged. When no
 * stored member has a nanaco card, both switches show off and are disabled, so no change can be
 * saved.
 */
package jp.co.sellalix.app.fragment.menu.lordania;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.app.member.MySevenDisplaySettingInfo;
import jp.co.sellalix.app.view.SEJToolbar;

public class MySevenDisplaySettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected String getTrackingScreenName() {
        return super.getTrackingScreenName();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.seven_pay_setting);
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    /**
     * Fetches the current setting from the application, changes only the field tied to the toggled
     * switch's view id, and then saves the whole object. A call from any other id still re-saves
     * the setting unchanged.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        SEJApplication sejApplication = getSEJApplication();
        MySevenDisplaySettingInfo mySevenDisplaySetting = sejApplication.getMySevenDisplaySetting();

        switch (compoundButton.getId()) {
            case R.id.nanaco_money_balance_switch:
                mySevenDisplaySetting.setShownNanacoMoneyBalance(b);
                break;
            case R.id.nanaco_point_balance_switch:
                mySevenDisplaySetting.setShownNanacoPointBalance(b);
                break;
        }

        sejApplication.saveMySevenDisplaySetting(mySevenDisplaySetting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_my_seven_display_setting, container, false);
        View nanacoMoneyBalanceSwitch = linearLayout.findViewById(R.id.nanaco_money_balance_switch);
        // indexOfChild counts only direct children of the LinearLayout. If the switch sat deeper,
        // it would return -1 and the point row would be inserted at index 0.
        int position = linearLayout.indexOfChild(nanacoMoneyBalanceSwitch);
        View nanacoPointBalanceLayout = inflater.inflate(R.layout.fragment_my_seven_display_setting_nanaco_point, container, false);
        linearLayout.addView(nanacoPointBalanceLayout, position + 1);

        return linearLayout;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SEJApplication sejApplication = getSEJApplication();

        MySevenDisplaySettingInfo mySevenDisplaySettingInfo = sejApplication.getMySevenDisplaySetting();
        // The nanaco overrides below are applied to newSetting. That object is used only to set
        // the switches and is never passed to saveMySevenDisplaySetting here.
        final MySevenDisplaySettingInfo newSetting = mySevenDisplaySettingInfo.clone();

        // A missing stored member is treated the same as a member without a nanaco card.
        boolean isNanacoEnabled = sejApplication.getStoredMemberInfo() != null && sejApplication.getStoredMemberInfo().hasNanacoCard();
        if (!isNanacoEnabled) {
            newSetting.setShownNanacoMoneyBalance(false);
            newSetting.setShownNanacoPointBalance(false);
        }

        Switch nanacoMoneyBalanceSwitch = view.findViewById(R.id.nanaco_money_balance_switch);
        nanacoMoneyBalanceSwitch.setChecked(newSetting.isShownNanacoMoneyBalance());    // switch to initial value
        Switch nanacoPointBalanceSwitch = view.findViewById(R.id.nanaco_point_balance_switch);
        nanacoPointBalanceSwitch.setChecked(newSetting.isShownNanacoPointBalance());    // switch to initial value

        // Listeners are attached only after setChecked, so the initial values do not trigger
        // onCheckedChanged and a save. Disabled switches get no listener at all.
        if (isNanacoEnabled) {
            nanacoMoneyBalanceSwitch.setOnCheckedChangeListener(this);
            nanacoPointBalanceSwitch.setOnCheckedChangeListener(this);
        } else {
            nanacoMoneyBalanceSwitch.setEnabled(false);
            nanacoPointBalanceSwitch.setEnabled(false);
        }
    }
}
