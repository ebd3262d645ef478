package com.google.android.gms.cast.framework.media;

/** Stand-in for the Cast SDK's NotificationOptions (no cast device, no media notification here). */
public final class NotificationOptions {
    private String targetActivityClassName;

    public static final class Builder {
        private final NotificationOptions options = new NotificationOptions();

        /**
         * Only the target activity can be set here, unlike the Cast SDK builder.
         */
        public Builder setTargetActivityClassName(String targetActivityClassName) {
            options.targetActivityClassName = targetActivityClassName;
            return this;
        }

        public NotificationOptions build() {
            return options;
        }
    }
}
