package jp.co.sellalix.app.common;

/**
 * 親となるインターフェイスを表します。
 * 特にメソッドの定義を行いません。
 */
public interface BaseListener {
}
