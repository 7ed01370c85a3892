/*
 * Listener with tap and long-tap callbacks, extending the empty BaseListener.
 */
package jp.co.sellalix.app.common;

public interface ProductListener extends BaseListener {
    void onTap();

    void onLongTap();
}
