/*
 * Collects prefecture, gender and birthday for sign-up and forwards them, with an auto-login
 * choice, to MemberConfirmFragment. The password views of the layout are hidden for this flow. On
 * each resume the shared MemberInfo is read from SEJApplication, its values are put back into the
 * widgets, and updateMemberInfo runs. The widget listeners all call updateMemberInfo, which copies
 * the current selections into MemberInfo, stores it back in SEJApplication, and enables next only
 * when the form is complete.
 */
package jp.co.sellalix.app.fragment.install.member.registration;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.Date;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.model.app.member.MemberInfo;
import jp.co.sellalix.app.view.AddScrollView;
import jp.co.sellalix.app.view.BirthdayButtonView;
import jp.co.sellalix.app.view.GenderSelectView;
import jp.co.sellalix.app.view.PrefectureSpinner;
import jp.co.sellalix.app.view.SEJToolbar;


public class MemberRegistSNSFragment extends BaseFragment implements TextWatcher, View.OnClickListener,
        BirthdayButtonView.BirthdayListener, GenderSelectView.GenderSelectListener, PrefectureSpinner.OnPrefectureSelectedListener {

    private MemberInfo memberInfo;
    private PrefectureSpinner prefectureSpinner;
    private GenderSelectView genderSelectView;
    private BirthdayButtonView birthdayButtonView;

    private void restoreFormFields() {
        if (getView() == null) {
            return;
        }

        // A stored gender equal to the MALE label selects MALE, and any other non-empty value
        // selects FEMALE; this matches updateMemberInfo storing the label string.
        if (memberInfo.birthDay != null) {
            birthdayButtonView.setBirthday(memberInfo.getBirthYear(getActivity()), memberInfo.getBirthMouth(getActivity()), memberInfo.getBirthDay(getActivity()));
        }

        if (!TextUtils.isEmpty(memberInfo.gender)) {
            genderSelectView.setSelect(memberInfo.gender.equals(getString(GenderSelectView.Gender.MALE.getLabelResId())) ?
                    GenderSelectView.Gender.MALE : GenderSelectView.Gender.FEMALE);
        }

        if (!TextUtils.isEmpty(memberInfo.prefecture)) {
            prefectureSpinner.setPrefecture(memberInfo.prefecture);
        }
    }

    private void updateMemberInfo() {
        if (getView() == null) {
            return;
        }
        memberInfo.prefecture = prefectureSpinner.getSelectedItem();
        memberInfo.prefectureNo = prefectureSpinner.getSelectedNo();
        // validBirthYear means a birthday has been chosen; the month and day flags both mean the
        // date is not after now. A date later than the current time fails, so any earlier valid
        // birthDay in memberInfo is kept.
        boolean validBirthYear, validBirthMonth, validBirthDay;
        validBirthYear = birthdayButtonView.hasBirthday();
        Date nowDate = new Date();
        
        if(!(birthdayButtonView.getBirthday().after(nowDate))){
            validBirthMonth = true ;
            validBirthDay = true;
        }
        else{
            validBirthMonth = false;
            validBirthDay = false;
        }
        if(validBirthYear && validBirthMonth && validBirthDay){
            memberInfo.birthDay = birthdayButtonView.getBirthday();
        }

        
        // Gender is written only when one is selected, so an empty selection does not clear a
        // stored value.
        boolean validGender = false;
        if (genderSelectView.getSelect() != null) {
            validGender = true;
        }
        if (validGender) {
            memberInfo.gender = getString(genderSelectView.getSelect().getLabelResId());
        }
        // Stored back on every change so the holder always has the latest selections.
        SEJApplication.setMemberInfo(memberInfo);
        boolean validPrefecture = !TextUtils.isEmpty(memberInfo.prefecture);

        // Next is enabled only when the prefecture is non-empty, a birthday is chosen and not in
        // the future, and a gender is selected.
        if (validPrefecture && validBirthYear && validGender && validBirthDay && validBirthMonth) {
            getView().findViewById(R.id.nextButton).setEnabled(true);
        } else {
            getView().findViewById(R.id.nextButton).setEnabled(false);
        }
    }

    @Override
    protected String getTrackingScreenName() {
        return getString(R.string.screen_name_register_input_social);
    }

    @Override
    public void onGenderSelected() {
        updateMemberInfo();
    }

    @Override
    public void onBirthdayChanged() {
        updateMemberInfo();
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateMemberInfo();
    }

    @Override
    public void onPrefectureSelected() {
        updateMemberInfo();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_member_confirm);
    }

    @Override
    public SEJToolbar.TitleType getTitleType() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }
    
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.detailButton: {
                // Opens the auto-login guide in a web view, using the link stored under
                // "sejapp_auto_login".
                openInWebViewWithOptions(getAppProperty().getLinkURL(getActivity(),
                        "sejapp_auto_login"),
                        getString(R.string.screen_name_auto_login_guide),
                        getTrackingScreenName(),
                        null, false, false);
                break;
            }

            case R.id.nextButton: {
                if (getView() == null) {
                    return;
                }
                // The checkbox becomes the auto-login flag. All fields are copied again without
                // checks, relying on next being enabled only for a complete form, so
                // genderSelectView.getSelect() must not be null here.
                boolean isAutoLogin = ((CheckBox) getView().findViewById(R.id.checkbox)).isChecked();
                memberInfo.prefecture = prefectureSpinner.getSelectedItem();
                memberInfo.prefectureNo = prefectureSpinner.getSelectedNo();
                memberInfo.birthDay = birthdayButtonView.getBirthday();
                memberInfo.gender = getString(genderSelectView.getSelect().getLabelResId());
                SEJApplication.setMemberInfo(memberInfo);
                replaceFragment(MemberConfirmFragment.newInstance(isAutoLogin, memberInfo));
                break;
            }

            default:
                break;
        }
    }
    
    @Override
    public View onCreateView(
            final LayoutInflater inflater, 
            final ViewGroup container, 
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_regist, container, false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (host != null) {
            host.setSecure(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (host != null) {
            host.setSecure(true);
        }

        // setSecure(true) here pairs with setSecure(false) in onDestroyView.
        memberInfo = SEJApplication.getMemberInfo();

        restoreFormFields();

        updateMemberInfo();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AddScrollView addScrollView = (AddScrollView) view.findViewById(R.id.scrollView);
        addScrollView.setTargetView(view.findViewById(R.id.bottomArea));

        // The shared layout also holds password inputs; its three password views are hidden here.
        view.findViewById(R.id.passwordLabel).setVisibility(View.GONE);
        view.findViewById(R.id.passwordInputLayout).setVisibility(View.GONE);
        view.findViewById(R.id.passwordInputHint).setVisibility(View.GONE);

        prefectureSpinner = (PrefectureSpinner) view.findViewById(R.id.prefectureSpinner);
        genderSelectView = (GenderSelectView) view.findViewById(R.id.selectView);
        prefectureSpinner.setListener(this);
        genderSelectView.setListener(this);

        birthdayButtonView = (BirthdayButtonView) view.findViewById(R.id.birthdayButton);
        // The birthday button is given this fragment, its FragmentManager and this listener, so
        // onBirthdayChanged refreshes the form.
        birthdayButtonView.setFragment(this);
        birthdayButtonView.setFragmentManager(getFragmentManager());
        birthdayButtonView.setListener(this);

        View detailButton = view.findViewById(R.id.detailButton);
        detailButton.setOnClickListener(this);

        View nextButton = view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
    }

}
