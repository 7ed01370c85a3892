/*
 * Converts between bytes and US-ASCII Base64 strings with the NO_WRAP flag, so encode never
 * inserts line breaks into its output.
 */
package sinm.oc.mz;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Base64変換。改行を含まない同じ入力には常に同じ文字列を返します（暗号化した設定キーの検索に使うため）。
 */
class Base64Util {

    private Base64Util() {
    }

    static String encode(byte[] bytes) throws IOException {
        return new String(Base64.encode(bytes, Base64.NO_WRAP), "US-ASCII");
    }

    static byte[] decodeToBytes(String str) throws UnsupportedEncodingException {
        return Base64.decode(str.getBytes("US-ASCII"), Base64.NO_WRAP);
    }
}
