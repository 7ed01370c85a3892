/*
 * Framed view that shows a price next to a unit label, styled from XML attributes. The constructor
 * stores the price's text size, color, style and value in fields before setupPriceTextView reads
 * them, then styles the unit label directly from its own attribute slots. setScaledPrice sets the
 * text and shrinks the font when the digits exceed a given count. setPrice is the unscaled form.
 * showNoData and showDash replace the text without touching the stored price.
 */
package jp.co.sellalix.app.view.myseven;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.ui.attr.AttrIds;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.view.BaseFrameView;

/*
  残高を表示するカスタムビュー
 */
public class BalancePriceView extends BaseFrameView {
    public BalancePriceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BalancePriceView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.balancePriceViewAttrs);

        // Indexes 0 to 3 describe the price (value, color, size, style) and indexes 4 to 7
        // describe the unit (text, color, size, style). Sizes and colors are resource ids with
        // defaults.
        textSize = typedArray.getResourceId(2, R.dimen.default_text_size);
        textColor = typedArray.getResourceId(1, R.color.sejTextColor);
        price = typedArray.getInt(0, 0);
        textStyle = typedArray.getInt(3, 0);

        setupPriceTextView(context);
        setupUnitView(
                typedArray.getResourceId(6, R.dimen.default_text_size_small),
                typedArray.getResourceId(5, R.color.sejTextColor),
                typedArray.getString(4),
                typedArray.getInt(7, 0)
        );

        typedArray.recycle();
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.view_balance_price, this);
    }

    private void setupPriceTextView(Context context) {
        priceView = (TextView) findViewById(R.id.price);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(textSize));
        priceView.setTextColor(ResourcesCompat.getColor(getResources(), textColor, null));
        // Keeps the current typeface and applies the style flags; style 0 is normal.
        priceView.setTypeface(priceView.getTypeface(), textStyle);
        priceView.setSingleLine();
        setPrice(price);
    }

    private void setupUnitView(int textSize, int textColor, String unit, int textStyle) {
        TextView unitView = (TextView) findViewById(R.id.unit);
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(textSize));
        unitView.setTextColor(ResourcesCompat.getColor(getResources(), textColor, null));
        unitView.setText(unit);
        unitView.setTypeface(unitView.getTypeface(), textStyle);
    }

    private int price;
    private int textSize;
    private int textColor;
    private int textStyle;
    private TextView priceView;

    public void setPrice(int price) {
        setScaledPrice(price, 0);
    }

    public void setScaledPrice(int price, int maxLength) {
        this.price = price;
        priceView.setText(getContext().getString(R.string.format_scale_price, price));

        // The base size is reapplied on each call, so a later call with a shorter number or with
        // maxLength 0 restores the full size.
        float textSize = getResources().getDimensionPixelSize(this.textSize);
        String intStr = String.valueOf(price);
        int currentLength = intStr.length();
        if(maxLength > 0 && currentLength > maxLength) {
            // Scales linearly by the length ratio and takes off one more pixel. For example, base
            // 60 px, maxLength 5 and price 1234567 give 5 * 60 / 7 - 1, about 41.9 px.
            textSize = ((float) maxLength * textSize) / ((float) currentLength) - 1.0f;
        }
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void showNoData() {
        TextView priceView = (TextView) findViewById(R.id.price);
        priceView.setText(getContext().getString(R.string.myseven_seven_no_data));
    }

    public void showDash() {
        TextView priceView = (TextView) findViewById(R.id.price);
        priceView.setText("-");
    }
}
