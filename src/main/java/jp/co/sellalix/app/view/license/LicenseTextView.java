/*
 * Framed view showing a name and a license body, both read from XML attributes. setupView inflates
 * the layout and caches the two text views in fields. Every setter writes through those fields, so
 * the setters only work after setupView has run.
 */
package jp.co.sellalix.app.view.license;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.attr.AttrIds;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.view.BaseFrameView;

public class LicenseTextView extends BaseFrameView {

    public LicenseTextView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LicenseTextView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.licenseTextViewAttrs);

        // Index 1 holds the name and index 0 holds the license text; unset values give null.
        setNameText(typedArray.getString(1));
        setLicenseText(typedArray.getString(0));

        typedArray.recycle();
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.view_license_text, this);

        nameView = (TextView) findViewById(R.id.nameText);
        licenseView = (TextView) findViewById(R.id.licenseText);
    }

    public void setNameText(String name) {
        nameView.setText(name);
    }

    public void setLicenseText(String text) {
        licenseView.setText(text);
    }

    /**
     * Only the license body changes visibility; the name view is left as it is.
     */
    public void setLicenseTextViewVisibility(final int visibility) {
        licenseView.setVisibility(visibility);
    }

    private TextView nameView;
    private TextView licenseView;
}
