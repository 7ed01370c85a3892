/*
 * Records, for the life of the process and through one shared instance, which home screen content
 * areas have already been tracked.
 */
package jp.co.sellalix.app.common;

import java.util.EnumSet;
import java.util.Set;

/**
 * ホーム画面のコンテンツエリアのスクロール計測済み状態（セッション中に一度だけ送信する）.
 */
public class ContentAreaTracker {

    /**
     * ホーム画面のコンテンツエリア。表示を計測するビューIDとイベントラベルの文字列IDを持つ.
     */
    public enum ContentArea {
        ;

        private final int viewId;
        private final int titleRes;

        ContentArea(int viewId, int titleRes) {
            this.viewId = viewId;
            this.titleRes = titleRes;
        }

        public int getViewId() {
            return viewId;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    private static final ContentAreaTracker instance = new ContentAreaTracker();

    /**
     * Areas are only added and never removed, so isTracked stays true once an area has been
     * marked.
     */
    private final Set<ContentArea> trackedAreas = EnumSet.noneOf(ContentArea.class);

    public static ContentAreaTracker getInstance() {
        return instance;
    }

    /**
     * Both accessors lock on the shared instance, so reads and writes from different threads do
     * not interleave.
     */
    public synchronized boolean isTracked(ContentArea area) {
        return trackedAreas.contains(area);
    }

    public synchronized void markTracked(ContentArea area) {
        trackedAreas.add(area);
    }
}
