/*
 * Round image button that gives itself the black circle background, a square size of the platform
 * app icon size, and padding of a third of that size on each side.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;

import jp.co.sellalix.app.R;

public class CircleBlackButton extends AppCompatImageButton {
    public CircleBlackButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBlackButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAdjustViewBounds(true);
        setBackgroundResource(R.drawable.circle_black_btn_background);
        int size = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        // The cast truncates, so an icon size of 48 px gives 48 * 0.33 = 15.84, or 15 px of
        // padding.
        int padding = (int)(size * 0.33f);
        setPadding(padding, padding, padding, padding);

        setLayoutParams(new ViewGroup.LayoutParams(size, size));
    }
}
