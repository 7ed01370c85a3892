package jp.co.sellalix.app.fragment.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The decoration class that generate headers with shadow sticky like list view.
 */
public class ShadowStickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private ShadowStickyHeaderAdapter adapter;
    private View currentHeader;
    /**
     * Class initializer.
     * @param adapter The adapter which provides the headers.
     */
    public ShadowStickyHeaderDecoration(@NonNull ShadowStickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The shadow rectangle is drawn first and the header over it, both at the list's top edge and
     * inside one save/restore.
     */
    private void drawHeaderWithShadow(Canvas c, View header) {
        c.save();

        // ヘッダーを画面内の上部に固定させる.
        c.translate(0, 0);

        // ヘッダーの影を書く.
        drawShadow(header, c);

        // ヘッダーを書く.
        header.draw(c);

        c.restore();
    }

    private void drawShadow(View view, Canvas c) {
        // The shadow has a blur radius of 10 px, is shifted 0 px across and 2 px down, and is
        // opaque black.
        Paint p = new Paint();

        // 独自でシャドウを設定する
        p.setShadowLayer(10.0f, 0.0f, 2.0f,
                Color.BLACK);

        // ヘッダーの左上
        float x = 0;
        float y = 0;
        // ヘッダーの右下(ヘッダーサイズそのまま)
        int w = view.getWidth();
        int h = view.getHeight();
        // ヘッダー領域に影付きの矩形を書く
        c.drawRect(x, y, x + w, y + h, p);
    }

    private void measureAndLayout(ViewGroup parent, View header) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // The width is the list's exact width less its horizontal padding. The height is
        // unspecified, so the header takes its own height. The layout params exist because the
        // header is inflated against the list.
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
        // Example: a header 100 px high and a next child at top 60 give a shift of -40, so the
        // header's bottom meets that child's top.
        c.translate(0, nextChild.getTop() - header.getHeight());
        header.draw(c);
        c.restore();
    }

    /**
     * Decorate an item in the view.
     * @param outRect A {@link Rect} which include the margin of the view.
     * @param view The item's view.
     * @param parent The {@link RecyclerView} parent.
     * @param state The {@link RecyclerView} state information.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The base call leaves all offsets at 0, so this class adds no space around items.
        super.getItemOffsets(outRect, view, parent, state);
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

        // If the child under the header's bottom edge is itself a header row, the header is pushed
        // up by it. Otherwise the header is drawn fixed with its shadow.
        View childInContact = findHeaderAtOffset(parent, currentHeader.getBottom());

        // When no child spans the header's bottom edge, the header is drawn fixed with its shadow.
        if (childInContact == null) {
            drawHeaderWithShadow(c, currentHeader);
            return;
        }

        // ヘッダーが押し出されている場合.
        if (adapter.isBarcodePosition(parent.getChildAdapterPosition(childInContact))) {
            drawPushedHeader(c, currentHeader, childInContact);
            return;
        }

        // ヘッダーを上部に固定表示する.
        drawHeaderWithShadow(c, currentHeader);
    }

    /**
     * The interface as adapter when decorating.
     */
    public interface ShadowStickyHeaderAdapter {
        /**
         * Return whether position is head position or not.
         * @param position The position to judge.
         * @return Whether position is head position or not.
         */
        boolean isBarcodePosition(int position);

        /**
         * Return layout will be displayed in the row.
         * @param headerPosition The head position.
         * @return Layout id will be displayed in the row.
         */
        int getItemLayoutId(int headerPosition);

        /**
         * Bind item in view path.
         * @param headerView The view which is the row.
         * @param headerPosition The head position.
         */
        void bindItem(View headerView, int headerPosition);

        /**
         * Return the header position for the given position.
         * @param position The position to refer to.
         * @return The header position, or -1 if there is none.
         */
        int findBarcodePosition(int position);
    }
}
