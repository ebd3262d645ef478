package com.google.android.gms.cast.framework.media;

/** Stand-in for the Cast SDK's CastMediaOptions (no cast device, no media notification here). */
public final class CastMediaOptions {
    private NotificationOptions notificationOptions;

    public static final class Builder {
        private final CastMediaOptions options = new CastMediaOptions();

        /**
         * Only notification options can be set here, unlike the Cast SDK builder.
         */
        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            options.notificationOptions = notificationOptions;
            return this;
        }

        public CastMediaOptions build() {
            return options;
        }
    }
}
