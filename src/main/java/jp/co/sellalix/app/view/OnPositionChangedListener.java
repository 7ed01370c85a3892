/*
 * Callback for a position change, receiving doc_pos and doc_running.
 */
package jp.co.sellalix.app.view;

public interface OnPositionChangedListener {
    void onPositionChanged(int doc_pos, int doc_running);
}
