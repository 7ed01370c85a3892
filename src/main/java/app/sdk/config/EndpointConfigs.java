/*
 * Picks the server addresses and certificate pin strings for the environment named in the merchant
 * configuration held in SdkState. getEndpoints reads SdkState.merchantConfiguration on every call
 * and falls back to Environment.PRD when the configuration or its environment is null. It then
 * returns a new Endpoints subclass chosen by the environment's ordinal. Each subclass is a fixed
 * table of an API base, a web base, a notification base, a primary pin and a backup pin.
 */
package app.sdk.config;

import jp.dalronex.android.ext.sdk.Environment;
import jp.dalronex.android.ext.sdk.PayPayConfiguration;

import kotlin.NoWhenBranchMatchedException;

public final class EndpointConfigs {
    public static final EndpointConfigs INSTANCE = new EndpointConfigs();

    /**
     * Nothing is cached here, so a change to SdkState.merchantConfiguration takes effect on the
     * next call, and each caller gets a fresh object.
     */
    public static Endpoints getEndpoints() {
        PayPayConfiguration payPayConfiguration = SdkState.merchantConfiguration;

        Environment environment;
        if (payPayConfiguration == null) {
            environment = null;
        } else {
            environment = payPayConfiguration.getEnvironment();
        }

        if (environment == null) {
            environment = Environment.PRD;
        }

        // Selected by the declaration order of Environment
        switch (environment.ordinal()) {
            case 0:
                return new ProductionEndpoints();
            case 1:
                return new StagingEndpoints();
            case 2:
                return new CanaryEndpoints();
            case 3:
                return new SandboxEndpoints();
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Table for ordinal 1; its primary pin string equals the production one, while its backup pin
     * differs.
     */
    public static final class StagingEndpoints extends Endpoints {
        @Override
        public String getApiUrl() {
            return "https://stg-app4.internal-host.example";
        }

        @Override
        public String getWebUrl() {
            return "https://stg-www.internal-host.example/sdk/v2";
        }

        @Override
        public String getNotificationUrl() {
            return "https://stg-notification.internal-host.example/";
        }

        /**
         * Pin strings take the sha256/ prefix followed by a base64 digest.
         */
        @Override
        public String getPrimaryPin() {
            return "sha256/hETpgVvaLC0bvcGG3t0cuqiHvr4XyP2MTwCiqhgRWwU=";
        }

        @Override
        public String getBackupPin() {
            return "sha256/z9OvyLtDRiYe91YTBjEQMAACOHWp3GQPyt7ejt+RphI=";
        }
    }

    /**
     * Table for ordinal 0; it shares its primary pin string with StagingEndpoints.
     */
    public static final class ProductionEndpoints extends Endpoints {
        @Override
        public String getApiUrl() {
            return "https://app4.payment-app.example";
        }

        @Override
        public String getWebUrl() {
            return "https://www.payment-app.example/sdk/v2";
        }

        @Override
        public String getNotificationUrl() {
            return "https://notification.payment-app.example/";
        }

        @Override
        public String getPrimaryPin() {
            return "sha256/hETpgVvaLC0bvcGG3t0cuqiHvr4XyP2MTwCiqhgRWwU=";
        }

        @Override
        public String getBackupPin() {
            return "sha256/TuEVepJuO4lJwdPg0IIH8OBl5sAUypV5WWDcxpX2gBo=";
        }
    }

    /**
     * Table for ordinal 2, a canary variant of the production hosts.
     */
    public static final class CanaryEndpoints extends Endpoints {
        @Override
        public String getApiUrl() {
            return "https://app4-prod-canary.payment-app.example";
        }

        @Override
        public String getWebUrl() {
            return "https://www-prod-canary.payment-app.example/sdk/v2";
        }

        @Override
        public String getNotificationUrl() {
            return "https://notification.prod-canary.payment-app.example/";
        }

        @Override
        public String getPrimaryPin() {
            return "";
        }

        @Override
        public String getBackupPin() {
            return "";
        }
    }

    /**
     * Table for ordinal 3.
     */
    public static final class SandboxEndpoints extends Endpoints {
        @Override
        public String getApiUrl() {
            return "https://stg-app4.sandbox.payment-app.example";
        }

        @Override
        public String getWebUrl() {
            return "https://stg-www.sandbox.payment-app.example/sdk/v2";
        }

        @Override
        public String getNotificationUrl() {
            return "https://stg-notification.sandbox.payment-app.example/";
        }

        @Override
        public String getPrimaryPin() {
            return "";
        }

        @Override
        public String getBackupPin() {
            return "";
        }
    }

    /**
     * Contract that each environment table fills: three base addresses and two pin strings, each a
     * constant per subclass.
     */
    public static abstract class Endpoints {
        public abstract String getApiUrl();

        public abstract String getWebUrl();

        public abstract String getNotificationUrl();

        public abstract String getPrimaryPin();

        public abstract String getBackupPin();
    }
}
