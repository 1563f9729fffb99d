/*
 * Stand-in for the Airship (Urban Airship) SDK (com.urbanairship.android is not served): the app's
 * Airship settings.
 */
package com.urbanairship;

public class AirshipConfigOptions {
    public final boolean inProduction;
    public final String productionAppKey;
    public final String productionAppSecret;
    public final int notificationAccentColor;
    public final int notificationIcon;
    public final String notificationChannel;

    private AirshipConfigOptions(Builder builder) {
        inProduction = builder.inProduction;
        productionAppKey = builder.productionAppKey;
        productionAppSecret = builder.productionAppSecret;
        notificationAccentColor = builder.notificationAccentColor;
        notificationIcon = builder.notificationIcon;
        notificationChannel = builder.notificationChannel;
    }

    /**
     * This Builder takes only the production key and secret. Airship's Builder also takes a
     * development key and secret, and uses those instead when inProduction is false.
     */
    public static class Builder {
        private boolean inProduction;
        private String productionAppKey;
        private String productionAppSecret;
        private int notificationAccentColor;
        private int notificationIcon;
        private String notificationChannel;

        public Builder setInProduction(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public Builder setProductionAppKey(String appKey) {
            productionAppKey = appKey;
            return this;
        }

        public Builder setProductionAppSecret(String appSecret) {
            productionAppSecret = appSecret;
            return this;
        }

        public Builder setNotificationAccentColor(int color) {
            notificationAccentColor = color;
            return this;
        }

        public Builder setNotificationIcon(int icon) {
            notificationIcon = icon;
            return this;
        }

        public Builder setNotificationChannel(String channel) {
            notificationChannel = channel;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
