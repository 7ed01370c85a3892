// Stand-in for a part of the ad SDK (ads are not rebuilt here): reads a VAST document. A given XML text is
// parsed; a VAST URL is not fetched here (no ad server), so loading one fails.
package jp.lorlevik.fluctsdk.internal.obfuscated;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class VastDocumentLoader {

    /** errorCode 1 is a timeout, 2 a document that is no VAST; any other a failed load. */
    public interface DocumentCallback {
        void parsedSuccessfully(Document document);

        void failedToParse(int errorCode, Throwable cause);
    }

    public Document parseXml(String xml) throws IOException, XmlPullParserException, ParserConfigurationException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (SAXException e) {
            throw new XmlPullParserException(e.getMessage());
        }
    }

    public void loadFromUrl(String url, DocumentCallback callback) {
        callback.failedToParse(0, new IOException("VAST not fetched: " + url));
    }
}
