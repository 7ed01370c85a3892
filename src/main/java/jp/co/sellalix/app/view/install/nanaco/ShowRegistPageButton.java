/*
 * Framed view that inflates an icon-and-label layout, fills both parts from XML attributes in its
 * constructor and gives itself a rounded background. The two public setters can change the icon
 * and label later. Each setter looks up its child view in the inflated layout on every call rather
 * than keeping a reference.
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

/**
 * Rounded button showing an icon and a label, both read from the AttrIds.showRegistPageButtonAttrs indexes in
 * XML.
 */
public class ShowRegistPageButton extends BaseFrameView {

    public ShowRegistPageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowRegistPageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.showRegistPageButtonAttrs);
        // An unset icon gives resource id 0, and an unset label gives null text.
        setButtonIcon(typedArray.getResourceId(0, 0));
        setButtonText(typedArray.getString(1));
        typedArray.recycle();

        // Set after the attributes are applied, so it replaces any background given in XML.
        setBackgroundResource(R.drawable.app_myseven_round_rect_background);
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.view_show_nanaco_regist_page_button, this);
    }

    public void setButtonIcon(int resId) {
        ImageView imageView = (ImageView) findViewById(R.id.buttonIcon);
        imageView.setImageResource(resId);
    }

    public void setButtonText(String value) {
        TextView textView = (TextView) findViewById(R.id.buttonText);
        textView.setText(value);
    }
}
