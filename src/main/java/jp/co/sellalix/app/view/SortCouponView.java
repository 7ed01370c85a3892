/*
 * Coupon sort and filter panel with five buttons that behave as two radio groups: NEW/LIMIT for
 * sorting and ALL/DISCOUNT/FREE for filtering. Each button toggles the matching RadioOn indicator
 * views. A click updates the single selected type and calls the listener only when the type
 * changes. Sort clicks also store the type name through AppPreferences. setSelect applies a type
 * to the indicators without calling the listener, and setSelectType reveals the sort or filter
 * layout. onClick uses listener without a null check, so setListener must run before the first
 * click that changes the type.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;

/**
 * The base constructor calls setupView, so click listeners are wired before this class's
 * constructor body runs.
 */
public class SortCouponView extends BaseFrameView implements View.OnClickListener {

    /**
     * NEW and LIMIT are sort orders and ALL, DISCOUNT and FREE are filters, but all five share the
     * one selected field.
     */
    public static enum CouponSortType {
        NEW,
        LIMIT,
        ALL,
        DISCOUNT,
        FREE
    }

    /**
     * Called only when a click changes the selected type; setSelect never calls it.
     */
    public interface SortCouponListener {
        void onSortChanged(CouponSortType sortType);
    }
    private TextView leftText;
    private TextView rightText;
    /**
     * Assigned only inside setSelectType, so it stays null until setSelectType("sort") runs.
     */
    public RelativeLayout sortLayout;
    /**
     * Likewise null until setSelectType("filter") runs.
     */
    public RelativeLayout filterLayout;

    public SortCouponView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private SortCouponListener listener;
    /**
     * Null until setSelect or a click. Both groups share it, so choosing a filter replaces a sort
     * choice in this field and vice versa, even though both indicators stay lit.
     */
    private CouponSortType selected;

    public SortCouponView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setupView(Context context) {
        inflate(context, R.layout.view_sort_coupon, this);
        findViewById(R.id.newButton).setOnClickListener(this);
        findViewById(R.id.limitButton).setOnClickListener(this);
        findViewById(R.id.allButton).setOnClickListener(this);
        findViewById(R.id.discountButton).setOnClickListener(this);
        findViewById(R.id.freeButton).setOnClickListener(this);
    }

    /**
     * Logs only release events and always delegates, so touch handling itself is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.d("ACTION_UP", "" + event.getAction());
        }
        return super.dispatchTouchEvent(event);
    }

    public CouponSortType getSelect() {
        return selected;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newButton:
                findViewById(R.id.newRadioOn).setVisibility(View.VISIBLE);
                findViewById(R.id.limitRadioOn).setVisibility(View.INVISIBLE);
                // Checking first means a repeated click on the already selected button does not
                // notify the listener again.
                if (selected != CouponSortType.NEW) {
                    selected = CouponSortType.NEW;
                    listener.onSortChanged(selected);
                }
                // Written on every sort click, even an unchanged one. For example, tapping NEW
                // twice stores "NEW" twice but notifies once.
                AppPreferences.setSortCouponList(getContext(), selected.toString());
                break;
            case R.id.limitButton:
                findViewById(R.id.newRadioOn).setVisibility(View.INVISIBLE);
                findViewById(R.id.limitRadioOn).setVisibility(View.VISIBLE);
                if (selected != CouponSortType.LIMIT) {
                    selected = CouponSortType.LIMIT;
                    listener.onSortChanged(selected);
                }
                AppPreferences.setSortCouponList(getContext(), selected.toString());
                break;


            // Filter clicks update the selection and the listener but, unlike the sort cases,
            // store nothing in preferences.
            case R.id.allButton:
                findViewById(R.id.allRadioOn).setVisibility(View.VISIBLE);
                findViewById(R.id.discountRadioOn).setVisibility(View.INVISIBLE);
                findViewById(R.id.freeRadioOn).setVisibility(View.INVISIBLE);
                if (selected != CouponSortType.ALL) {
                    selected = CouponSortType.ALL;
                    listener.onSortChanged(selected);
                }
                break;
            case R.id.discountButton:
                findViewById(R.id.allRadioOn).setVisibility(View.INVISIBLE);
                findViewById(R.id.discountRadioOn).setVisibility(View.VISIBLE);
                findViewById(R.id.freeRadioOn).setVisibility(View.INVISIBLE);
                if (selected != CouponSortType.DISCOUNT) {
                    selected = CouponSortType.DISCOUNT;
                    listener.onSortChanged(selected);
                }
                break;
            case R.id.freeButton:
                findViewById(R.id.allRadioOn).setVisibility(View.INVISIBLE);
                findViewById(R.id.discountRadioOn).setVisibility(View.INVISIBLE);
                findViewById(R.id.freeRadioOn).setVisibility(View.VISIBLE);
                if (selected != CouponSortType.FREE) {
                    selected = CouponSortType.FREE;
                    listener.onSortChanged(selected);
                }
                break;
        }
    }

    public void setLeftText(String s) {
        leftText.setText(s);
    }

    public void setListener(SortCouponListener listener) {
        this.listener = listener;
    }

    public void setRightText(String s) {
        rightText.setText(s);
    }

    /**
     * Touches only the indicator group the type belongs to and leaves the other group as it was. A
     * null sortType throws at the first equals call.
     */
    public void setSelect(CouponSortType sortType) {
        selected = sortType;
        if (selected.equals(CouponSortType.NEW)) {
                findViewById(R.id.newRadioOn).setVisibility(View.VISIBLE);
                findViewById(R.id.limitRadioOn).setVisibility(View.INVISIBLE);
        }else if (selected.equals(CouponSortType.LIMIT)) {
                findViewById(R.id.newRadioOn).setVisibility(View.INVISIBLE);
                findViewById(R.id.limitRadioOn).setVisibility(View.VISIBLE);
        }else if (selected.equals(CouponSortType.ALL)) {
            findViewById(R.id.allRadioOn).setVisibility(View.VISIBLE);
            findViewById(R.id.discountRadioOn).setVisibility(View.INVISIBLE);
            findViewById(R.id.freeRadioOn).setVisibility(View.INVISIBLE);
        }else if (selected.equals(CouponSortType.DISCOUNT)) {
            findViewById(R.id.allRadioOn).setVisibility(View.INVISIBLE);
            findViewById(R.id.discountRadioOn).setVisibility(View.VISIBLE);
            findViewById(R.id.freeRadioOn).setVisibility(View.INVISIBLE);
        }else if (selected.equals(CouponSortType.FREE)) {
            findViewById(R.id.allRadioOn).setVisibility(View.INVISIBLE);
            findViewById(R.id.discountRadioOn).setVisibility(View.INVISIBLE);
            findViewById(R.id.freeRadioOn).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the layout for "sort" or "filter". Any other string does nothing, and neither branch
     * hides the other layout.
     */
    public void setSelectType(String select) {
        if ("sort".equals(select)) {
            sortLayout = (RelativeLayout) findViewById(R.id.sortLayout);
            sortLayout.setVisibility(View.VISIBLE);
        } else if ("filter".equals(select)) {
            filterLayout = (RelativeLayout) findViewById(R.id.filterLayout);
            filterLayout.setVisibility(View.VISIBLE);
        }
    }

}
