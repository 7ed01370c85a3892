/*
 * Lays out a RecyclerView grid in which items whose adapter view type is 1 fill a whole row and
 * all other items take one column each. An IndexOutOfBoundsException thrown while laying out
 * children is logged and does not leave onLayoutChildren.
 */
package jp.co.sellalix.app.fragment;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellalix.app.fragment.adapter.ProductAdapter;

public class GridWithProgressLayoutManager extends GridLayoutManager {

    private int spanCount;
    private ProductAdapter adapter;

    public GridWithProgressLayoutManager(Context context, int spanCount, ProductAdapter adapter) {
        super(context, spanCount);
        // Kept in its own field because the anonymous lookup below reads it through the outer
        // instance to size full-width rows.
        this.spanCount = spanCount;
        this.adapter = adapter;
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanIndex(int position, int spanCount) {
                // Full-width items start at column 0. Other items take their position modulo the
                // span count, so with 2 spans position 5 lands in column 1.
                if ((adapter != null) && (adapter.getItemViewType(position) == 1)) {
                    return 0;
                } else {
                    return position % spanCount;
                }
            }

            @Override
            public int getSpanSize(int position) {
                if ((adapter != null) && (adapter.getItemViewType(position) == 1)) {
                    // view type 1 spans the full width
                    return GridWithProgressLayoutManager.this.spanCount;
                } else {
                    return 1;
                }
            }
        });
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("GridWithProgressLayoutManager", " : " + e.toString());
        }
    }

}
