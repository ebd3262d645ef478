package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

/** Stand-in for the Cast SDK's CastOptions (no cast device here): the receiver application id. */
public final class CastOptions {
    private String receiverApplicationId;
    private CastMediaOptions castMediaOptions;

    public String getReceiverApplicationId() {
        return receiverApplicationId;
    }

    public static final class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            options.receiverApplicationId = receiverApplicationId;
            return this;
        }

        /**
         * Kept but never read in this stub; the Cast SDK builds its media notification and
         * controls from these options.
         */
        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            options.castMediaOptions = castMediaOptions;
            return this;
        }

        public CastOptions build() {
            return options;
        }
    }
}
