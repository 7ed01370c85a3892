/*
 * Framed view that groups a money balance, a point balance, two deadline texts and two more
 * number-with-unit fields. setupView inflates the layout and caches all six child views, and each
 * public setter forwards its string to one of them. No XML attributes are read here, so the units
 * and text sizes of the number fields come from how the layout declares its TextWithUnitView
 * children.
 */
package jp.co.sellalix.app.view.myseven;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.view.BaseFrameView;

public class NanacoBalanceView extends BaseFrameView {

    public NanacoBalanceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NanacoBalanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.view_nanaco_balance, this);

        moneyBalanceView = (TextWithUnitView) findViewById(R.id.moneyBalanceText);
        pointBalanceView = (TextWithUnitView) findViewById(R.id.pointBalanceTextView);
        deadlineView1 = (TextView) findViewById(R.id.deadlineText1);
        deadlineView2 = (TextView) findViewById(R.id.deadlineText2);

        textWithUnitView1 = (TextWithUnitView) findViewById(R.id.textWithUnitView1);
        textWithUnitView2 = (TextWithUnitView) findViewById(R.id.textWithUnitView2);
    }

    public void setMoneyBalanceText(String text) {
        // Only the number part is set; the unit text stays as the layout's TextWithUnitView chose
        // it.
        moneyBalanceView.setNumberText(text);
    }

    public void setPointBalanceText(String text) {
        pointBalanceView.setNumberText(text);
    }

    public void setDeadlineText1(String text) {
        // Deadline texts are plain text views, so the string is shown as given, with no unit.
        deadlineView1.setText(text);
    }

    public void setDeadlineText2(String text) {
        deadlineView2.setText(text);
    }

    public void setTextWithUnit1(String value) {
        textWithUnitView1.setNumberText(value);
    }

    public void setTextWithUnit2(String value) {
        textWithUnitView2.setNumberText(value);
    }

    private TextWithUnitView moneyBalanceView;
    private TextWithUnitView pointBalanceView;
    private TextView deadlineView1;
    private TextView deadlineView2;
    private TextWithUnitView textWithUnitView1;
    private TextWithUnitView textWithUnitView2;
}
