// Stand-in for the Marketing Cloud SDK configuration: holds the values the app sets.
package com.salesforce.marketingcloud;

import android.content.Context;

import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;

public class MarketingCloudConfig {

    public String applicationId;
    public String accessToken;
    public String senderId;
    public String serverUrl;
    public String mid;
    public boolean analyticsEnabled;
    public boolean inboxEnabled;
    public NotificationCustomizationOptions notificationCustomizationOptions;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final MarketingCloudConfig config = new MarketingCloudConfig();

        public Builder setApplicationId(String id) {
            config.applicationId = id;
            return this;
        }

        public Builder setAccessToken(String token) {
            config.accessToken = token;
            return this;
        }

        public Builder setSenderId(String id) {
            config.senderId = id;
            return this;
        }

        public Builder setNotificationCustomizationOptions(NotificationCustomizationOptions options) {
            config.notificationCustomizationOptions = options;
            return this;
        }

        public Builder setAnalyticsEnabled(boolean enabled) {
            config.analyticsEnabled = enabled;
            return this;
        }

        public Builder setMarketingCloudServerUrl(String url) {
            config.serverUrl = url;
            return this;
        }

        public Builder setInboxEnabled(boolean enabled) {
            config.inboxEnabled = enabled;
            return this;
        }

        public Builder setMid(String mid) {
            config.mid = mid;
            return this;
        }

        /**
         * Returns this builder's one mutable config without checking anything, so later setter
         * calls still change it; the Marketing Cloud SDK validates required fields such as
         * application ID and access token.
         */
        public MarketingCloudConfig build(Context context) {
            return config;
        }
    }
}
