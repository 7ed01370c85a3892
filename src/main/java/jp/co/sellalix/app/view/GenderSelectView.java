/*
 * Two buttons that act as a male/female toggle. setupView inflates the layout and makes this view
 * the click handler for both buttons. A click stores the chosen Gender, restyles both buttons, and
 * then tells the listener. setSelect can also be called directly to show a preset value without
 * notifying anyone.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import jp.co.sellalix.app.R;

public class GenderSelectView extends BaseFrameView implements View.OnClickListener {

    private Button maleButton;
    private Button femaleButton;
    /**
     * Stays null until a button is clicked or setSelect is called, so getSelect can return null.
     */
    private Gender selectedGender;
    private GenderSelectListener listener;

    public GenderSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenderSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupView(Context context) {
        FrameLayout.inflate(context, R.layout.view_select_gender, this);
        maleButton = findViewById(R.id.maleButton);
        maleButton.setOnClickListener(this);
        femaleButton = findViewById(R.id.femaleButton);
        femaleButton.setOnClickListener(this);
    }

    public Gender getSelect(){
        return this.selectedGender;
    }
    @Override
    public void onClick(View view) {
        // The listener is called without a null check, so setListener must be called before the
        // user can click.
        switch (view.getId()) {
            case R.id.maleButton:
                setSelect(Gender.MALE);
                listener.onGenderSelected();
                break;
            case R.id.femaleButton:
                setSelect(Gender.FEMALE);
                listener.onGenderSelected();
                break;
        }
    }
    public void setListener(GenderSelectListener listener) {
        this.listener = listener;
    }
    /**
     * Marks the chosen button selected with white text and gives the other one
     * textColorNotSelect01. The gender must not be null, because equals is called on it.
     */
    public void setSelect(Gender gender){
        this.selectedGender = gender;
        if(this.selectedGender.equals(Gender.FEMALE)){
            femaleButton.setSelected(true);
            maleButton.setSelected(false);
            femaleButton.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
            maleButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.textColorNotSelect01, null));
        }else if(this.selectedGender.equals(Gender.MALE)) {
            femaleButton.setSelected(false);
            maleButton.setSelected(true);
            femaleButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.textColorNotSelect01, null));
            maleButton.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        }
    }
    /**
     * Each constant holds the string resource id of its label, which getLabelResId returns.
     */
    public enum Gender {
        MALE(R.string.gender_male), FEMALE(R.string.gender_female);

        private final int gender;

        Gender(int gender) {
            this.gender = gender;
        }

        public int getLabelResId() {
            return gender;
        }
    }
    public interface GenderSelectListener {
        void onGenderSelected();
    }
}
