/*
 * Returns true when a string parses as a java.net.URL with a non-empty protocol. Null, empty or
 * unparsable input returns false, and parse failures are logged at debug level.
 */
package jp.co.sellalix.app.common;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlValidator {
    public static boolean isValidUrl(String url) {
        try{
            if(url!=null && !url.isEmpty()){
                URL requestUrl = new URL(url);
                String protocol = requestUrl.getProtocol();
                if(protocol!=null && !protocol.isEmpty()){
                    return true;
                }
            }
        }
        catch (MalformedURLException e) {
            Logger.logDebug("MalformedURLException:" + e.toString());
        }
        catch (Exception e) {
            Logger.logDebug("Exception:" + e.toString());
        }
        return false;
    }
}
