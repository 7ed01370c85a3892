/*
 * Framed view for one step of a description: a header icon, a description icon and a text, all
 * filled once from XML attributes in the constructor. The three setters are private, so the
 * content can't be changed from outside after construction. Each setter finds its child in the
 * layout inflated by setupView.
 */
package jp.co.sellalix.app.view.install.nanaco;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.attr.AttrIds;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.view.BaseFrameView;

public class StepDescriptionView extends BaseFrameView {

    public StepDescriptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // AttrIds.stepDescriptionViewAttrs indexes: 2 header icon, 0 description icon, 1 text. Unset icons
        // give resource id 0, unset text gives null.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.stepDescriptionViewAttrs);
        setHeaderIcon(typedArray.getResourceId(2, 0));
        setDescIcon(typedArray.getResourceId(0, 0));
        setDescText(typedArray.getString(1));
        // Recycled only after all three values are read, since the typed array can't be used after
        // recycling.
        typedArray.recycle();
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.view_step_description, this);
    }

    private void setHeaderIcon(int resId) {
        ImageView imageView = (ImageView) findViewById(R.id.stepHeaderIcon);
        imageView.setImageResource(resId);
    }

    private void setDescIcon(int resId) {
        ImageView imageView = (ImageView) findViewById(R.id.stepDescIcon);
        imageView.setImageResource(resId);
    }

    /**
     * A null text from an unset attribute shows as empty text.
     */
    private void setDescText(String value) {
        TextView textView = (TextView) findViewById(R.id.stepDescText);
        textView.setText(value);
    }
}
