/*
 * Converts HTML-tagged text in legacy mode, which separates block elements with blank lines.
 */
package jp.co.sellalix.app.common;

import androidx.core.text.HtmlCompat;

/**
 * HTMLタグを含む文言を表示用の文字列に変換する.
 */
public class TextFormatter {

    public static CharSequence format(String text) {
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
