// Stand-in for the Marketing Cloud notification options: holds the app's notification builder.
package com.salesforce.marketingcloud.notifications;

public class NotificationCustomizationOptions {

    public final NotificationManager.NotificationBuilder builder;

    private NotificationCustomizationOptions(NotificationManager.NotificationBuilder builder) {
        this.builder = builder;
    }

    public static NotificationCustomizationOptions create(NotificationManager.NotificationBuilder builder) {
        return new NotificationCustomizationOptions(builder);
    }
}
