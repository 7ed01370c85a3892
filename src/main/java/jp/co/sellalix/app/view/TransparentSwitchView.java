package jp.co.sellalix.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jp.co.sellalix.app.R;

/**
 * 透過ボタンスイッチ
 */
public class TransparentSwitchView extends BaseFrameView implements View.OnClickListener {

    private TextView leftText, rightText;
    private View leftImage, rightImage;
    private Side select;
    private OnSwitchListener listener;

    public interface OnSwitchListener {
        void onSideChanged(Side side);
    }

    public enum Side {
        LEFT, RIGHT
    }

    /**
     * Uses 0 so no default style attribute is applied.
     */
    public TransparentSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransparentSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TransparentSwitchView);

        // Indexes 0 and 1 follow the attribute order in the TransparentSwitchView styleable. The
        // text views must already exist when these setters run.
        setLeftText(typedArray.getString(0));
        setRightText(typedArray.getString(1));

        // TypedArray instances are pooled and must be recycled after reading.
        typedArray.recycle();
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.view_switch_transparent, this);
        findViewById(R.id.leftButton).setOnClickListener(this);
        leftImage = findViewById(R.id.leftImage);
        leftText = (TextView) findViewById(R.id.leftTextView);
        findViewById(R.id.rightButton).setOnClickListener(this);
        rightImage = findViewById(R.id.rightImage);
        rightText = (TextView) findViewById(R.id.rightTextView);
    }

    /**
     * Returns null until setSelect is called or a button is clicked.
     */
    public Side getSelect() {
        return select;
    }

    @Override
    public void onClick(View view) {
        // The highlight is redrawn on every click, but the listener only fires when the side
        // actually changes.
        switch (view.getId()) {
            case R.id.leftButton:
                leftImage.setVisibility(VISIBLE);
                rightImage.setVisibility(INVISIBLE);
                leftText.setSelected(true);
                rightText.setSelected(false);
                if (select != Side.LEFT) {
                    select = Side.LEFT;
                    // setListener must be called before the user can click, since a side change
                    // calls the listener directly.
                    listener.onSideChanged(select);
                }
                break;
            case R.id.rightButton:
                rightImage.setVisibility(VISIBLE);
                leftImage.setVisibility(INVISIBLE);
                rightText.setSelected(true);
                leftText.setSelected(false);
                if (select != Side.RIGHT) {
                    select = Side.RIGHT;
                    listener.onSideChanged(select);
                }
                break;
        }
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public void setListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    /**
     * Updates the visuals without calling the listener, so code can set the starting side
     * silently. The argument must be non-null.
     */
    public void setSelect(Side select) {
        this.select = select;
        if (this.select.equals(Side.RIGHT)) {
            rightImage.setVisibility(VISIBLE);
            leftImage.setVisibility(INVISIBLE);
            rightText.setSelected(true);
            leftText.setSelected(false);
        } else if (this.select.equals(Side.LEFT)) {
            leftImage.setVisibility(VISIBLE);
            rightImage.setVisibility(INVISIBLE);
            leftText.setSelected(true);
            rightText.setSelected(false);
        }
    }
}
