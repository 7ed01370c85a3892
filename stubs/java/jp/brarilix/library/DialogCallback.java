// Stand-in for a part of the Wi-Fi spot sign-in library (sign-in is not rebuilt here): what its dialogs ask of the host activity.
package jp.brarilix.library;

import java.util.Map;

public interface DialogCallback {
    void sendScreenName(String screenName);

    String getHowToConnectUrl();

    Map<String, String> getLoginParams();
}
