/*
 * Single callback that lets a fragment turn secure display of its screen on or off.
 */
package jp.co.sellalix.app.fragment;

/**
 * 画面のセキュア表示を切り替えるリスナのインターフェイス.
 */
public interface SecureScreenListener {
    void setSecure(boolean secure);
}
