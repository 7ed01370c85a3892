/*
 * Receives a scanned barcode's display value as a plain string.
 */
package app.scanner.animated;

/**
 * スキャン結果返却リスナー
 */
public interface ResultCallback {
    void onResult(String result);
}
