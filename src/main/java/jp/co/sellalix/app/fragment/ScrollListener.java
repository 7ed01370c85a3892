/*
 * Reports two RecyclerView events to optional listeners: the start of a user drag, and each
 * vertical scroll step that ends with the bottom of the content in view. The bottom listener is
 * fixed at construction, while the dragging listener can be set or replaced later.
 */
package jp.co.sellalix.app.fragment;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView で最下部へスクロールされた際のイベントを扱う.
 */
public class ScrollListener extends RecyclerView.OnScrollListener {
    private DraggingListener draggingListener;
    private BottomReachedListener bottomListener;

    /**
     * 最下部へスクロールされた際のイベントを受け取るリスナのインターフェイス.
     */
    public interface BottomReachedListener {
        void onReachedBottom();
    }

    /**
     * ドラッグ開始の際のイベントを受け取るリスナのインターフェイス.
     */
    public interface DraggingListener {
        void onDragging();
    }

    /**
     * リスナを指定し、ScrollListener を生成する.
     * @param listener 最下部へスクロールされた際のイベントの受取先のリスナを指定する.
     */
    public ScrollListener(BottomReachedListener listener) {
        bottomListener = listener;
    }

    /**
     * ドラッグ開始の際のイベントの受取先のリスナを設定する.
     * @param draggingListener ドラッグ開始の際のイベントの受取先のリスナ
     */
    public void setDraggingListener(DraggingListener draggingListener) {
        this.draggingListener = draggingListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (RecyclerView.SCROLL_STATE_DRAGGING == newState && null != draggingListener) {
            draggingListener.onDragging();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.computeVerticalScrollExtent();
        int firstVisible = recyclerView.computeVerticalScrollOffset();
        int totalItemCount = recyclerView.computeVerticalScrollRange();

        // Fires when scroll range <= extent + offset; for example, range 1000, extent 400 and
        // offset 600 fire. dy != 0 skips the onScrolled calls that RecyclerView makes after layout
        // without scrolling, but every further scroll step at the bottom fires again.
        if (null != bottomListener && dy != 0 && totalItemCount <= (visibleItemCount + firstVisible)) {
            bottomListener.onReachedBottom();
        }
    }
}
