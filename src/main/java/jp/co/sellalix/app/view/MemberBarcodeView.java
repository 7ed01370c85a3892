/*
 * Inflates a layout with a title text and a separate layout block, then lets callers set the title
 * and show or hide that block. Both setters use views that setupView looks up, so they assume it
 * has already run.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.sellalix.app.R;

public class MemberBarcodeView extends BaseFrameView{
    private TextView titleText;
    private RelativeLayout payPayLayout;

    public MemberBarcodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemberBarcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.view_member_barcode, this);
        titleText = findViewById(R.id.titleTextView);
        BarcodeView barcodeView = findViewById(R.id.barcodeView);

        findViewById(R.id.barcodeArea);

        payPayLayout = findViewById(R.id.pay_pay_layout);
    }

    public void setDisplayPayPayButton(boolean isDisplay) {
        if (isDisplay) {
            payPayLayout.setVisibility(VISIBLE);
        } else {
            // GONE also removes the block's space from the layout, unlike INVISIBLE.
            payPayLayout.setVisibility(GONE);
        }
    }

    public void setTitleText(String text){
        titleText.setText(text);
    }
}
