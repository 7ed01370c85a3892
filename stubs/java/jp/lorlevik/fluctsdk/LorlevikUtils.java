// Stand-in for a part of the ad SDK (ads are not rebuilt here): small helpers of its internals.
package jp.lorlevik.fluctsdk;

import android.view.View;

import org.w3c.dom.Document;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public final class LorlevikUtils {

    public static boolean objectsEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isDetached(View view) {
        return !view.isAttachedToWindow();
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String documentToString(Document document) {
        try {
            StringWriter writer = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            return null;
        }
    }
}
