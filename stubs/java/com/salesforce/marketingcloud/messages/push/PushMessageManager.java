// Stand-in for the Marketing Cloud push manager: keeps the token it is given.
package com.salesforce.marketingcloud.messages.push;

public class PushMessageManager {

    private static String pushToken;

    public String getPushToken() {
        return pushToken;
    }

    static void setPushToken(String token) {
        pushToken = token;
    }
}
