/*
 * Framed view pairing a number with a unit label. The constructor reads the number text and two
 * integer modes from XML. The size mode picks one of two dimension resources for the number, and
 * the unit mode picks yen, point or mile text for the label. Both modes are applied only in the
 * constructor and have no setters, so only setNumberText changes the view afterwards.
 */
package jp.co.sellalix.app.view.myseven;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.ui.attr.AttrIds;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.view.BaseFrameView;

public class TextWithUnitView extends BaseFrameView {
    public TextWithUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextWithUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // AttrIds.textWithUnitViewAttrs indexes: 0 number text, 1 size mode, 2 unit mode; both modes default
        // to 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.textWithUnitViewAttrs);
        setNumberText(typedArray.getString(0));
        sizeMode = typedArray.getInteger(1, 0);

        // Runs right after sizeMode is read, since applyTextSize reads the field rather than
        // taking an argument.
        applyTextSize();

        unitMode = typedArray.getInteger(2,0);

        applyUnit();

        typedArray.recycle();
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.view_text_with_unit, this);

        numberView = (TextView) findViewById(R.id.numberText);
        unitView = (TextView) findViewById(R.id.unitText);
    }

    public void setNumberText(String text) {
        numberView.setText(text);
    }

    private void applyTextSize() {
        // A size mode other than 0 or 1 leaves the size the layout gives the number.
        switch (sizeMode) {
            case 0:
                numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.myseven_blance_text_size));
                break;
            case 1:
                numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.myseven_blance_text_size_small));
                break;
        }
    }

    private void applyUnit() {
        // A unit mode outside 0 to 2 leaves the unit text from the layout unchanged.
        switch (unitMode) {
            case 0:
                unitView.setText(R.string.unit_yen);
                break;
            case 1:
                unitView.setText(R.string.unit_point);
                break;
            case 2:
                unitView.setText(R.string.unit_mile);
                break;
        }
    }

    private int sizeMode;
    private int unitMode;

    private TextView numberView;
    private TextView unitView;
}
