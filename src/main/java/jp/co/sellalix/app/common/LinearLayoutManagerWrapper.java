/*
 * LinearLayoutManager that logs any IndexOutOfBoundsException thrown while laying out children and
 * swallows it instead of letting it propagate. All other behavior is inherited unchanged.
 */
package jp.co.sellalix.app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    /**
     * This four-argument signature is the one RecyclerView uses when a layout manager is named in
     * XML layout attributes.
     */
    public LinearLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("LinearLayoutManagerWrapper", " : " + e.toString());
        }
    }
}
