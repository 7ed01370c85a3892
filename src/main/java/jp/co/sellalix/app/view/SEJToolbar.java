/*
 * Builds the app's top bar on a collapsing toolbar layout. It has a title shown as text or as a
 * logo, left and right buttons whose icons come from ButtonType, browser back, forward and reload
 * buttons, a badge on the right button, and an indicator. The indicator depends on three flags:
 * hasMenuButton, set only by setLeftButton, and resumed and shown, set by the NavigationListener
 * callbacks. setRightButton reads hasMenuButton, so setLeftButton should run first when a screen
 * sets up its bar. Browser buttons are tinted through RoundedDrawables with the white active color
 * and R.color.disableColor, both loaded in the constructor.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.NavigationListener;
import jp.co.sellalix.app.common.RoundedDrawables;

public class SEJToolbar extends CollapsingToolbarLayout implements NavigationListener {

    /**
     * Set true by onBack and false by onClose.
     */
    private boolean resumed;
    private boolean hasMenuButton;
    /**
     * Set true by onSearch and false by onHome.
     */
    private boolean shown;
    private Drawable forwardIcon;
    private Drawable backIcon;
    private int disabledColor;
    private int activeColor;

    public SEJToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SEJToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.toolbar, this);

        resumed = false;
        hasMenuButton = false;
        shown = false;

        forwardIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.toolbar_button_forward,null);
        backIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.toolbar_button_back,null);
        activeColor = ResourcesCompat.getColor(context.getResources(), android.R.color.white,null);
        disabledColor = ResourcesCompat.getColor(context.getResources(), R.color.disableColor,null);
        // Pads the indicator's top and right by a quarter of the action bar size, truncated to
        // whole pixels; a 58 px bar gives 14.5, so 14 px.
        this.findViewById(R.id.indicator).setPadding(
                0, (int) (getResources().getDimensionPixelSize(R.dimen.app_action_bar_size) * 0.25),
                (int) (getResources().getDimensionPixelSize(R.dimen.app_action_bar_size) * 0.25), 0);
    }

    public enum TitleType {
        TEXT,
        LOGO,
    }

    public enum ButtonType {
        NONE,
        MENU,
        BACK,
        CLOSE,
        BARCODE,
        COUPON
    }

    public void showIndicator() {
    }

    public void hideIndicator() {
        this.findViewById(R.id.indicator).setVisibility(View.GONE);
    }

    /**
     * The logo case ignores the title argument.
     */
    public void setTitleContent(TitleType titleType, String title) {
        switch (titleType) {
            case LOGO:
                findViewById(R.id.toolbarTitleText).setVisibility(View.GONE);
                findViewById(R.id.toolbarTitleIcon).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.toolbarTitleIcon)).setImageResource(R.drawable.sej_logo);
                break;
            case TEXT:
            default:
                findViewById(R.id.toolbarTitleText).setVisibility(View.VISIBLE);
                findViewById(R.id.toolbarTitleIcon).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.toolbarTitleText)).setText(title);
                break;
        }
    }


    /**
     * Resets everything first, so only MENU leaves hasMenuButton true, and BARCODE or COUPON leave
     * the container visible with no image. The text view always stays hidden.
     */
    public void setLeftButton(ButtonType buttonType, String title) {
        findViewById(R.id.leftButton).setVisibility(buttonType == ButtonType.NONE ? View.GONE : View.VISIBLE);
        findViewById(R.id.leftButtonText).setVisibility(View.GONE);
        findViewById(R.id.leftButtonImage).setVisibility(View.GONE);
        hasMenuButton = false;
        switch (buttonType) {
            case MENU:
                hasMenuButton = true;
                findViewById(R.id.leftButtonImage).setVisibility(VISIBLE);
                ((ImageView) findViewById(R.id.leftButtonImage)).setImageResource(R.drawable.toolbar_button_menu);
                break;
            case BACK:
                findViewById(R.id.leftButtonImage).setVisibility(VISIBLE);
                ((ImageView) findViewById(R.id.leftButtonImage)).setImageResource(R.drawable.toolbar_button_back);
                break;
            case CLOSE:
                findViewById(R.id.leftButtonImage).setVisibility(VISIBLE);
                ((ImageView) findViewById(R.id.leftButtonImage)).setImageResource(R.drawable.toolbar_button_close);
                break;
        }
    }

    public void setRightButton(ButtonType buttonType, String title) {
        findViewById(R.id.rightButton).setVisibility(buttonType == ButtonType.NONE ?
                View.GONE : View.VISIBLE);
        findViewById(R.id.rightButtonImage).setVisibility(View.GONE);
        findViewById(R.id.rightButtonText).setVisibility(View.GONE);
        // A null type passes the NONE check above, so the container stays visible with no image;
        // this guard keeps the switch from throwing.
        if (buttonType != null) {
            switch (buttonType) {
                case BARCODE:
                    findViewById(R.id.rightButtonImage).setVisibility(VISIBLE);
                    ((ImageView) findViewById(R.id.rightButtonImage)).setImageResource(R.drawable.toobar_button_member_barcode);
                    ((ImageView) findViewById(R.id.rightButtonImage)).setImageResource(R.drawable.header_new_info_green);
                    break;
                case COUPON:
                    findViewById(R.id.rightButtonImage).setVisibility(VISIBLE);
                    ((ImageView) findViewById(R.id.rightButtonImage)).setImageResource(R.drawable.toolbar_button_multiple_coupon_use);
                    break;
                case CLOSE:
                    findViewById(R.id.rightButtonImage).setVisibility(VISIBLE);
                    ((ImageView) findViewById(R.id.rightButtonImage)).setImageResource(R.drawable.toolbar_button_close);
                    break;
                default:
                    break;
            }
        }
        // Uses the hasMenuButton value from the latest setLeftButton call.
        if (hasMenuButton && (resumed || shown)) {
            showIndicator();
        } else {
            hideIndicator();
        }
    }

    /**
     * A null listener hides the whole group. With forwardBack true, back and forward show and
     * reload hides. Otherwise back and forward are hidden, lose the listener and are disabled,
     * while reload shows. One listener serves all three buttons, so it has to tell them apart by
     * the clicked view. Each button is tinted after its enabled state is set.
     */
    public void setBrowserButtons(boolean forwardBack, boolean backEnabled, boolean forwardEnabled,
                                  View.OnClickListener onClickListener) {
        findViewById(R.id.browserButton).setVisibility(onClickListener != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.browserBack).setOnClickListener(forwardBack ? onClickListener : null);
        findViewById(R.id.browserBack).setVisibility(forwardBack ? View.VISIBLE : View.GONE);
        findViewById(R.id.browserBack).setEnabled(forwardBack && backEnabled);
        tintButton((ImageButton)findViewById(R.id.browserBack), backIcon);
        findViewById(R.id.browserForward).setOnClickListener(forwardBack ? onClickListener : null);
        findViewById(R.id.browserForward).setVisibility(forwardBack ? View.VISIBLE : View.GONE);
        findViewById(R.id.browserForward).setEnabled(forwardBack && forwardEnabled);
        tintButton((ImageButton)findViewById(R.id.browserForward), forwardIcon);
        findViewById(R.id.browserReload).setVisibility(forwardBack ? View.GONE : View.VISIBLE);
        findViewById(R.id.browserReload).setOnClickListener(onClickListener);
    }

    /**
     * Only updates the enabled state and tint; visibility and listeners stay as setBrowserButtons
     * left them.
     */
    public void setBrowserEnabled(boolean backEnabled, boolean forwardEnabled) {
        ImageButton backButton = (ImageButton)findViewById(R.id.browserBack);
        backButton.setEnabled(backEnabled);
        tintButton(backButton, backIcon);
        ImageButton forwardButton = (ImageButton)findViewById(R.id.browserForward);
        forwardButton.setEnabled(forwardEnabled);
        tintButton(forwardButton, forwardIcon);
    }

    public void resetBrowserButtons() {
        // The null listener hides the group and clears the reload button's listener.
        setBrowserButtons(false, false, false, null);
    }

    @Override
    public void onBack() {
        // Each callback updates one flag and rechecks the indicator. With a menu button, onSearch
        // followed by onHome hides it while resumed is false. If an earlier onBack set resumed,
        // onHome keeps it, and it stays until onClose clears resumed.
        resumed = true;
        if (hasMenuButton && (resumed || shown)) {
            showIndicator();
        }
    }

    @Override
    public void onHome() {
        shown = false;
        if (hasMenuButton && !resumed && !shown) {
            hideIndicator();
        }
    }

    @Override
    public void onSearch() {
        shown = true;
        if (hasMenuButton && (resumed || shown)) {
            showIndicator();
        }
    }

    @Override
    public void onClose() {
        resumed = false;
        if (hasMenuButton && !shown) {
            hideIndicator();
        }
    }

    public void setLeftButtonListener(OnClickListener listener) {
        findViewById(R.id.leftButton).setOnClickListener(listener);
    }

    public void setRightButtonListener(OnClickListener listener) {
        findViewById(R.id.rightButton).setOnClickListener(listener);

    }

    public void setRightButtonEnable(boolean enable) {
        findViewById(R.id.rightButton).setEnabled(enable);
    }

    public void setRightBadgeCount(int count){
        TextView badgeTextView = findViewById(R.id.rightButtonBadgeText);
        badgeTextView.setVisibility(View.VISIBLE);

        int valueBefore = 0;        // 以前の数値

        // An empty badge, as clearBadge leaves it, counts as 0. The badge is made visible on every
        // call, including a count of 0.
        if(!TextUtils.isEmpty(badgeTextView.getText().toString())) {
            valueBefore = Integer.parseInt(badgeTextView.getText().toString());
        }

        // 数値の設定
        badgeTextView.setText(String.valueOf(count));
        // An unchanged count, such as 3 followed by 3, gets no animation.
        if(count == valueBefore){
            return;
        }
        // アニメーション
        if(count == 1 && valueBefore == 0) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_0_120_100);
            badgeTextView.startAnimation(animation);
            return;
        }
        // Going from 0 to 1 uses scale_0_120_100 above; any other change, such as 3 to 5, uses
        // scale_100_120_100.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_100_120_100);
        badgeTextView.startAnimation(animation);
    }

    /**
     * Emptying the text makes the next setRightBadgeCount treat the previous count as 0.
     */
    public void clearBadge(){
        ((TextView)findViewById(R.id.rightButtonBadgeText)).setText(null);
        findViewById(R.id.rightButtonBadgeText).setVisibility(View.GONE);
    }

    /**
     * Every browser button tint goes through here with the same two colors loaded in the
     * constructor.
     */
    private void tintButton(ImageButton imageButton, Drawable image) {
        RoundedDrawables.tintButton(imageButton, image, activeColor, disabledColor);
    }
}
