/*
 * Shows the coupon action row: setupView inflates view_coupon_button, caches its areas and sends
 * every button's clicks to this view's onClick, and setMODE picks which area is visible. setMODE
 * stores the mode and calls applyMode. applyMode first hides every area and restores the
 * multiple-use button's default look, then shows the one area the mode needs. The delete and
 * reopen modes also set the row's top margin to zero. Clicks become the four ButtonListener
 * callbacks, and nothing happens while no listener is set. updateCautionText separately controls a
 * caution line whose text comes from the hosting BaseActivity's app properties.
 */
package jp.co.sellalix.app.view.coupon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.BaseActivity;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.view.BaseFrameView;

/**
 * クーポン系のボタンを表示するView
 */
public class CouponButtonView extends BaseFrameView implements View.OnClickListener {
    /** リスナ */
    private ButtonListener listener;

    /** ViewのModeを保持する */
    private ButtonMode mode;

    /**
     * Root of the button row. setMarginsDp casts its layout params to MarginLayoutParams, so the
     * enclosing layout must supply margin-capable params.
     */
    private View buttonView; // ボタンエリア

    /** 期間説明 */
    private TextView termExplainTextView;

    /**
     * Caution line below the buttons. It stays hidden unless updateCautionText(true) finds a
     * BaseActivity context and reads its text without an exception.
     */
    private TextView cautionTextView;

    private View useArea; // ボタン： 使用エリア
    /**
     * Kept as a field, unlike the other buttons, because applyMode changes its text, selected
     * state, enabled state and background on every mode switch.
     */
    private Button multipleUseButton; // ボタン： 使用エリア 複数選択ボタン

    private View deleteUsedArea; // ボタン：使用済みを削除ボタンエリア
    private View deleteExpiredArea; // ボタン：有効期限切れを削除ボタンエリア
    private View reopenArea; // ボタン：再オープンボタンエリア


    /**
     * コンストラクタ
     *
     * @param context 　コンテキスト
     * @param attrs 　アトリビュート
     */
    public CouponButtonView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponButtonView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // クーポンボタンView の button の モード
    public enum ButtonMode {
        DETAIL,             // クーポン詳細
        /**
         * Both USE_ modes show the use area; they differ only in the multiple-use button's text
         * and selected state.
         */
        USE_SELECTED,       // 複数ボタン"選択済み"
        USE_UNSELECTED,     // 複数ボタン"未選択"
        /**
         * Shows the use area with a selected, disabled multiple-use button drawn on a grey rounded
         * background built in code.
         */
        NOT_SELECTABLE,     // 複数ボタン"選択不可"

        /**
         * DELETE_USED, DELETE_EXPIRED and REOPEN each show their own area and set the row's top
         * margin to 0 dp.
         */
        DELETE_USED,        // 使用済みクーポン削除
        DELETE_EXPIRED,     // 有効期限切れクーポン削除

        REOPEN,             // クーポン再オープン
    }

    /**
     * 保持しているModeに合わせて表示を切り替える
     */
    private void applyMode() {
        // With no mode set, the current visibility is left as it is, so setMODE(null) changes
        // nothing on screen.
        if (mode == null) {
            return;
        }

        // 　すべて非表示にし、下記にて表示させる
        termExplainTextView.setVisibility(View.GONE);
        useArea.setVisibility(View.GONE);
        deleteUsedArea.setVisibility(View.GONE);
        deleteExpiredArea.setVisibility(View.GONE);
        // The text colour and background resources are restored on every call because
        // NOT_SELECTABLE replaces them with a plain drawable and black text. Without this, moving
        // from NOT_SELECTABLE to a USE_ mode would keep the grey look.
        multipleUseButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.coupon_multiple_use_button_text));
        multipleUseButton.setBackgroundResource(R.drawable.coupon_multiple_use_button_background);
        reopenArea.setVisibility(View.GONE);

        switch (mode) {
            case DETAIL: // 期間説明を表示
                termExplainTextView.setVisibility(View.VISIBLE);
                break;


            case USE_SELECTED: // 選択済み
            case USE_UNSELECTED: // 未選択
                useArea.setVisibility(View.VISIBLE);

                // Example: USE_SELECTED gives isSelected true, so the button reads button_cancel
                // and is in selected state. USE_UNSELECTED gives button_use_multiple and not
                // selected.
                boolean isSelected = mode == ButtonMode.USE_SELECTED;
                // ボタンのテキスト変更（選択/選択解除）
                multipleUseButton.setText(isSelected ? R.string.button_cancel : R.string.button_use_multiple);

                // ボタンのSelected状態を設定する
                multipleUseButton.setSelected(isSelected);
                // Enabled explicitly because NOT_SELECTABLE leaves the button disabled and the
                // reset at the top of this method does not touch the enabled state.
                multipleUseButton.setEnabled(true);
                break;


            case NOT_SELECTABLE: // 選択不可
                useArea.setVisibility(View.VISIBLE);
                multipleUseButton.setText(R.string.button_not_selectable);
                // Selected and disabled together. The text colour and background set below
                // override whatever the selector resources would show for that state.
                multipleUseButton.setSelected(true);
                multipleUseButton.setEnabled(false);

                // 角丸のグレーの状態にする (Selectorの外から実現)
                GradientDrawable mainBackground = new GradientDrawable();
                mainBackground.mutate();
                // 左右に角丸の半径
                mainBackground.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.app_button_corner_radius));
                // グレー
                mainBackground.setColor(ContextCompat.getColor(getContext(), R.color.coupon_multiple_not_selectable_button_selected));
                // setBackground replaces the selector resource while this mode is held; the next
                // applyMode call puts the resource back.
                this.multipleUseButton.setBackground(mainBackground);
                // 文字黒
                multipleUseButton.setTextColor(Color.BLACK);
                break;


            case DELETE_USED: // 使用済のクーポン削除する
                deleteUsedArea.setVisibility(View.VISIBLE);
                // Only these three modes call resetTopMargin, and no mode sets the top margin back
                // to a non-zero value.
                resetTopMargin();
                break;


            case DELETE_EXPIRED: // 有効期限切れのクーポン削除する
                deleteExpiredArea.setVisibility(View.VISIBLE);
                resetTopMargin();
                break;


            case REOPEN: // 再オープンボタンを表示する
                reopenArea.setVisibility(View.VISIBLE);
                resetTopMargin();
                break;
        }
    }

    /**
     * ボタン表示のTopMarginを0にする
     */
    private void resetTopMargin() {
        // Only the top margin is given. Left, right and bottom are passed as null and keep their
        // existing values.
        setMarginsDp(null, 0, null, null);
    }

    /**
     * 指定されたLeft, Top, Right, BottomのDpを換算して、指定されたMarginをセットする
     *
     * @param leftDp left dp
     * @param topDp top　dp
     * @param rightDp right　dp
     * @param bottomDp bottom　dp
     */
    private void setMarginsDp(Integer leftDp, Integer topDp, Integer rightDp, Integer bottomDp) {
        // Each non-null dp value is multiplied by the screen density and truncated to whole
        // pixels; null leaves that side untouched. Example: 0 dp gives 0 at any density, and 5 dp
        // at density 2.625 gives 13.125, stored as 13.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)buttonView.getLayoutParams();
        float density = getResources().getDisplayMetrics().density;
        params.setMargins(
          leftDp == null ? params.leftMargin : (int)(leftDp*density),
          topDp == null ? params.topMargin : (int)(topDp*density),
          rightDp == null ? params.rightMargin : (int)(rightDp*density),
          bottomDp == null ? params.bottomMargin : (int)(bottomDp*density));
        // Setting the params again makes the layout pick up the changed margins.
        buttonView.setLayoutParams(params);
    }

    @Override
    protected void setupView(Context context) {
        // Viewを読み込む
        inflate(context, R.layout.view_coupon_button, this);

        // All lookups assume view_coupon_button defines these ids. applyMode and setMarginsDp use
        // the fields without null checks, so setMODE must only be called after this method has
        // run.
        buttonView = findViewById(R.id.coupon_button_view);

        termExplainTextView = (TextView) findViewById(R.id.coupon_term_explain_textview);

        cautionTextView = (TextView) findViewById(R.id.all_coupon_caution_textview);

        useArea = findViewById(R.id.useArea);
        deleteUsedArea = findViewById(R.id.deleteUsedArea);
        deleteExpiredArea = findViewById(R.id.deleteExpiredArea);
        reopenArea = findViewById(R.id.reopenArea);

        // The single-use button needs no field because no mode changes it; it only forwards
        // clicks.
        Button singleUseButton=(Button)findViewById(R.id.useAreaSingleUse);
        singleUseButton.setOnClickListener(this);

        multipleUseButton=(Button)findViewById(R.id.useAreaMultipleUse);
        multipleUseButton.setOnClickListener(this);

        Button deleteUsedAreaButton=(Button)findViewById(R.id.deleteUsedAreaDelete);
        deleteUsedAreaButton.setOnClickListener(this);

        Button deleteExpiredAreaButton=(Button)findViewById(R.id.deleteExpiredAreaDelete);
        deleteExpiredAreaButton.setOnClickListener(this);

        Button reopenButton=(Button)findViewById(R.id.reopenAreaReopen);
        reopenButton.setOnClickListener(this);
    }


    /**
     * オカイモノクーポンの注意文言を設定する
     *
     * @param isOkaimono true:注意文言を表示する
     */
    public void updateCautionText(boolean isOkaimono) {

        // Hidden first, so false, a non-BaseActivity context or an exception all leave the caution
        // line hidden.
        cautionTextView.setVisibility(View.GONE);
        if (isOkaimono) {
            try {
                Context context = this.getContext();
                if (context instanceof BaseActivity) {
                    // Visibility is set only after the text has been read and applied. An
                    // exception anywhere in this chain is caught below before the line is shown.
                    String text = ((BaseActivity) context).getSEJApplication().getAppProperty().getOkaimonoCouponText();
                    cautionTextView.setText(text);
                    cautionTextView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Only the exception's localized message is logged; the caller is not told that
                // the text was not shown.
                Logger.logInfo(e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each case returns early when there is no listener, so clicks before setListener are
        // dropped.
        switch (v.getId()) {
            // 以下はボタンが押されているとみなす
            case R.id.useAreaSingleUse: {  // ボタン　単数選択
                if (this.listener == null) {
                    return;
                }

                this.listener.onSingleUseClick();
                break;
            }

            case R.id.useAreaMultipleUse: {// ボタン　複数選択
                if (this.listener == null) {
                    return;
                }
                this.listener.onMultipleUseClick();
                break;
            }

            // Both delete buttons report through the same onDeleteClick, so the call does not say
            // which was pressed. The current mode decides which of the two areas is visible.
            case R.id.deleteUsedAreaDelete: // 使用済みクーポン・クーポン履歴削除 エリア
            case R.id.deleteExpiredAreaDelete: // 有効期限切れクーポン削除 エリア
                if (this.listener == null) {
                    return;
                }
                this.listener.onDeleteClick();
                break;

            case R.id.reopenAreaReopen:  // 再オープンボタン エリア
                if (this.listener == null) {
                    return;
                }
                this.listener.onReopenClick();
                break;
        }
    }


    /**
     * ボタン用リスナ
     */
    public interface ButtonListener {
        void onSingleUseClick();                   // 使用
        void onMultipleUseClick();                 // 複数使用
        void onDeleteClick();                      // 削除 (使用済。有効期限切れ)
        void onReopenClick();                      // 再オープン
    }

    /**
     * Listenerを設定する
     * @param listener
     */
    public void setListener(ButtonListener listener) {
        // Passing null turns every button click into a no-op.
        this.listener = listener;
    }

    /**
     * ViewのModeを設定する
     * @param mode ViewのMode
     */
    public void setMODE(ButtonMode mode) {
        // The mode is applied immediately, so this must follow setupView. Setting the same mode
        // again redraws it the same way.
        this.mode = mode;
        applyMode();
    }
}
