/*
 * Holds the parts of the coupon use screen, looked up once in setupView, and switches them between
 * two states. showUnused shows the title, barcodes and information areas and removes the
 * used-state views. showAlreadyUsed makes those same parts INVISIBLE, keeping their space, and
 * shows the used-state views. The title and discount setters write to both the normal and the
 * used-state text views, so the values are correct in either state whatever the call order.
 * setDisplayPayPayButton separately toggles the pay layout, its placeholder view and an attention
 * text.
 */
package jp.co.sellalix.app.view.coupon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.view.BarcodeView;
import jp.co.sellalix.app.view.BaseFrameView;

public class CouponUseView extends BaseFrameView {
	
	/** タイトル */
    private TextView titleTextView;
    /** タイトル上のエリア */
    private FrameLayout titleArea;
    /** ディスカウント額表示 */
    private TextView discountTextView;
    /** バーコードエリア */
    private View barcodeArea;
    /** 会員用バーコードView */
    private BarcodeView memberBarcodeView;
    /** バーコードView */
    private BarcodeView barcodeView;
    /**
	 * 情報のエリア (インフォメーション 領域)
	 */
    private FrameLayout infoTextArea;
    /** Info テキスト*/
    private TextView infoTextView;
    /** Info  テキストエリア1*/
    private LinearLayout infoDetailTextArea1;
    /** Info  テキストエリア2*/
    private LinearLayout infoDetailTextArea2;

    /** Info  注意事項テキストエリア*/
    private View infoCaution;

    /** 使用済みエリア */
    private View alreadyUsedArea;
    /**
     * Used-state background and title area. Both are toggled together with alreadyUsedArea in the
     * two state methods.
     */
    private View alreadyUsedAreaBackground;
    private View alreadyUsedTitleArea;
    private TextView alreadyUsedTitleTextView;
    private TextView alreadyUsedDiscountTextView;

    /**
     * Placeholder that stays INVISIBLE, still taking space, while the pay layout is shown, and is
     * GONE with it when hidden.
     */
    private View payPayDummyView;
    private RelativeLayout payPayLayout;

    private TextView couponUseAttentionText;

	public CouponUseView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}

	public CouponUseView(Context context, AttributeSet attrs, int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
	}

	@Override
	protected void setupView(Context context) {
		// Viewを読み込む
		inflate(context, R.layout.view_coupon_use, this);
		
        titleArea = (FrameLayout) findViewById(R.id.titleArea);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        discountTextView = (TextView) findViewById(R.id.discountTextView);

        memberBarcodeView = (BarcodeView) findViewById(R.id.memberBarcodeView);
        barcodeView = (BarcodeView) findViewById(R.id.barcodeView);
        barcodeArea = findViewById(R.id.barcodeArea);

        infoTextArea = (FrameLayout) findViewById(R.id.infoTextArea);
        infoTextView = (TextView) findViewById(R.id.infoTextView);
        infoDetailTextArea1 = (LinearLayout)findViewById(R.id.infoDetailTextArea1);
        infoDetailTextArea2 = (LinearLayout)findViewById(R.id.infoDetailTextArea2);
        // Looked up as a LinearLayout but stored as a plain View, since only its visibility is
        // changed.
        infoCaution = (LinearLayout)findViewById(R.id.infoCaution);

        alreadyUsedArea = findViewById(R.id.alreadyUsedArea);
        alreadyUsedAreaBackground = findViewById(R.id.alreadyUsedAreaBackground);
        alreadyUsedTitleArea = findViewById(R.id.alreadyUsedTitleArea);
        alreadyUsedTitleTextView = (TextView) findViewById(R.id.alreadyUsedTitleTextView);
        alreadyUsedDiscountTextView = (TextView) findViewById(R.id.alreadyUsedDiscountTextView);

        payPayLayout = (RelativeLayout) findViewById(R.id.pay_pay_layout);
        payPayDummyView = findViewById(R.id.pay_pay_dummy_view);
        couponUseAttentionText = (TextView) findViewById(R.id.couponUseAttentionText);
	}

    /**
     * 使用済みのデザイン
     */
    public void showAlreadyUsed() {

        // INVISIBLE rather than GONE keeps these parts' layout space, so the surrounding layout
        // keeps its size while the used-state views are shown.
        titleArea.setVisibility(INVISIBLE);

        memberBarcodeView.setVisibility(INVISIBLE);
        barcodeView.setVisibility(INVISIBLE);
        barcodeArea.setVisibility(INVISIBLE);

        infoTextArea.setVisibility(INVISIBLE);
        infoTextView.setVisibility(INVISIBLE);
        infoDetailTextArea1.setVisibility(INVISIBLE);
        infoDetailTextArea2.setVisibility(INVISIBLE);
        infoCaution.setVisibility(INVISIBLE);

        alreadyUsedArea.setVisibility(VISIBLE);
        alreadyUsedAreaBackground.setVisibility(VISIBLE);
        alreadyUsedTitleArea.setVisibility(VISIBLE);
    }

    /**
     * 未使用のデザイン
     */
    public void showUnused() {
        titleArea.setVisibility(VISIBLE);

        memberBarcodeView.setVisibility(VISIBLE);
        barcodeView.setVisibility(VISIBLE);
        barcodeArea.setVisibility(VISIBLE);

        infoTextArea.setVisibility(VISIBLE);
        infoTextView.setVisibility(VISIBLE);
        infoDetailTextArea1.setVisibility(VISIBLE);
        infoDetailTextArea2.setVisibility(VISIBLE);
        infoCaution.setVisibility(VISIBLE);

        // The used-state views are GONE here and take no space, unlike the parts made INVISIBLE in
        // showAlreadyUsed.
        alreadyUsedArea.setVisibility(GONE);
        alreadyUsedAreaBackground.setVisibility(GONE);
        alreadyUsedTitleArea.setVisibility(GONE);
    }


    /**
     * 値引額を表示する
     * @param discountText 値引額
     */
    public void setDiscountText(String discountText) {
    	// Both text views get the value, so a later switch to showAlreadyUsed shows the same
    	// amount without another call.
    	discountTextView.setText(discountText);
    	alreadyUsedDiscountTextView.setText(discountText);
    }

    /**
     * PayPayボタンの表示を、表示/非表示に切り替える
     * @param show  true: 表示 false: 非表示
     */
    public void setDisplayPayPayButton (boolean show) {
    	if (show) {
    		payPayLayout.setVisibility(VISIBLE);
			// The placeholder is INVISIBLE rather than GONE, so it still occupies layout space
			// while the pay layout is shown.
			payPayDummyView.setVisibility(INVISIBLE);
			couponUseAttentionText.setVisibility(VISIBLE);
		} else {
			payPayLayout.setVisibility(GONE);
			payPayDummyView.setVisibility(GONE);
			couponUseAttentionText.setVisibility(GONE);
		}
    }	
    
    /**
     * Like setDiscountText, this writes both the normal and the used-state titles.
     */
    public void setTitleText(String title) {
    	titleTextView.setText(title);
    	alreadyUsedTitleTextView.setText(title);
    }

}
