package jp.co.sellalix.app.fragment.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellalix.app.R;

/**
 * The decoration class that generate headers with sticky like list view.
 */
public class StickyHeaderDecoration extends PaddingItemDecoration {
    /**
     * Built with the parent's no-argument constructor, so the inherited paddings are 0 and only
     * headerPadding on the first item adds space.
     */
    private StickyHeaderAdapter adapter;
    private View currentHeader;
    private int headerPadding;
    private boolean paddingEnabled;

    /**
     * Class initializer.
     *
     * @param context The context to read the header padding from.
     * @param adapter The adapter which provides the headers.
     */
    public StickyHeaderDecoration(Context context, @NonNull StickyHeaderAdapter adapter) {
        // headerPadding is applied only after setPaddingEnabled(true), and padding is off by
        // default.
        this.adapter = adapter;
        this.headerPadding = context.getResources().getDimensionPixelSize(R.dimen.default_margin_5);
    }

    private void drawHeader(Canvas c, View header) {
        c.save();
        // A zero translation, so the header is drawn at the top edge of the list.
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    private void measureAndLayout(ViewGroup parent, View header) {
        // The width is the list's exact width less its horizontal padding, within the header's
        // layout params. The height is unspecified, so the header takes its own height. The layout
        // params exist because the header is inflated against the list.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
        header.measure(childWidthSpec, childHeightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    private View findHeaderAtOffset(RecyclerView recyclerView, int offset) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // The match is the child whose span holds the offset, with the top inclusive and the
            // bottom exclusive. Null comes back when the offset falls in a gap or below all
            // children.
            if (child.getBottom() > offset && child.getTop() <= offset) {
                return child;
            }
        }
        return null;
    }

    private View createHeaderView(int position, RecyclerView recyclerView) {
        // ヘッダーとなる位置を求める.
        position = adapter.findBarcodePosition(position);
        // onDrawOver returns early when the lookup gives -1, so -1 never gets here.
        int headerPosition = position;
        int layoutResId = adapter.getItemLayoutId(headerPosition);
        View header = LayoutInflater.from(recyclerView.getContext()).inflate(layoutResId, recyclerView, false);
        adapter.bindItem(header, headerPosition);
        return header;
    }

    private void drawPushedHeader(Canvas c, View header, View nextChild) {
        c.save();
        // Moves the header up so its bottom meets the top of the next header row. Example: a
        // header 100 px high and a next child at top 60 give a shift of -40.
        c.translate(0, nextChild.getTop() - header.getHeight());
        header.draw(c);
        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getBindingAdapterPosition();

        // The base call sets top and bottom to 0, since the inherited paddings are 0 here. It must
        // run first, or it would overwrite the top set below.
        super.getItemOffsets(outRect, view, parent, state);

        // 先頭要素に余白を付ける
        if (paddingEnabled && position == 0) {
            outRect.top = headerPadding;
        }
    }

    /**
     * Set whether to show the first item with padding or not.
     *
     * @param enabled Whether to show the first item with padding or not.
     */
    public void setPaddingEnabled(boolean enabled) {
        this.paddingEnabled = enabled;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }

        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // ヘッダーが無い位置では描画しない.
        if (adapter.findBarcodePosition(topChildPosition) == -1) {
            return;
        }

        // A new header is inflated, bound and measured on every draw pass.
        currentHeader = createHeaderView(topChildPosition, parent);

        measureAndLayout(parent, currentHeader);

        // The child under the header's bottom edge decides the mode. If that child is itself a
        // header row, the header is pushed up by it. Otherwise, and also when no child is there,
        // the header is drawn fixed at the top.
        View childInContact = findHeaderAtOffset(parent, currentHeader.getBottom());
        if (childInContact != null && adapter.isBarcodePosition(parent.getChildAdapterPosition(childInContact))) {
            drawPushedHeader(c, currentHeader, childInContact);
            return;
        }

        drawHeader(c, currentHeader);
    }

    /**
     * The interface as adapter when decorating.
     */
    public interface StickyHeaderAdapter {
        /**
         * Return whether position is head position or not.
         *
         * @param position The position to judge.
         * @return Whether position is head position or not.
         */
        boolean isBarcodePosition(int position);

        /**
         * Return layout will be displayed in the row.
         *
         * @param headerPosition The head position.
         * @return Layout id will be displayed in the row.
         */
        int getItemLayoutId(int headerPosition);

        /**
         * Bind item in view path.
         *
         * @param headerView The view which is the row.
         * @param headerPosition The head position.
         */
        void bindItem(View headerView, int headerPosition);

        /**
         * Return the header position for the given position.
         *
         * @param position The position to refer to.
         * @return The header position, or -1 if there is none.
         */
        int findBarcodePosition(int position);
    }
}
