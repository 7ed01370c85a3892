// Stand-in for a Marketing Cloud push message (the members the app's notification builder reads).
package com.salesforce.marketingcloud.notifications;

import java.util.Map;

public class NotificationMessage {

    private final int notificationId;
    private final String mediaUrl;
    private final Map<String, String> customKeys;

    public NotificationMessage(int notificationId, String mediaUrl, Map<String, String> customKeys) {
        this.notificationId = notificationId;
        this.mediaUrl = mediaUrl;
        this.customKeys = customKeys;
    }

    public int notificationId() {
        return notificationId;
    }

    public String mediaUrl() {
        return mediaUrl;
    }

    public Map<String, String> customKeys() {
        return customKeys;
    }
}
